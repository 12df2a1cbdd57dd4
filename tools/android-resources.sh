#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path and makes R.java and the resource apk
# with aapt, as Maven cannot. Called by exec-maven-plugin in generate-sources: $1 is the build dir.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml

rm -rf "$out/aar/unpacked" "$out/generated-sources/r"
mkdir -p "$out/aar/unpacked" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"

res=()
packages=()
for aar in "$out"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar/unpacked/$name
  unzip -qo "$aar" -d "$dir"
  # main-scope AARs go with the main classes, test-only ones (such as androidx.test monitor) with the tests
  dest=$out/test-classes
  if [ -f "$out/aar/main/$name.aar" ]; then dest=$out/classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit code 11: the jar has no META-INF to leave out
    [ -f "$jar" ] && { unzip -qqo "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ "$dest" = "$out/classes" ]; then
    # the androidx AARs (brought by Play services) repeat the support library's resources with
    # other attribute formats, so only their R classes are made, from the support library's ones
    case $name in androidx.*) ;; *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"

# how Robolectric (binary resources) finds our resources and manifest
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
PROPS
