package com.lanravo.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanravo.BuildConfig;

import java.util.ArrayList;

public class AppUtils {

    /** The required meta-data the host app does not set, as messages for the startup dialog. */
    public static ArrayList<String> checkVariables(Context context) {
        ArrayList<String> errors = new ArrayList<>();
        if (TextUtils.isEmpty(LanravoPreferences.instance(context).getGameId())) {
            errors.add("Missing <meta-data> .game_id");
        }
        return errors;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.startsWith("sdk");
    }

    /** Another server or game than at the last launch: its sign-in and settings do not apply. */
    public static void checkEnvironment(Context context) {
        LanravoPreferences prefs = LanravoPreferences.instance(context);
        String url = prefs.getLastKnownServerUrl();
        String gameId = prefs.getLastKnownGameId();
        if ((url != null && !url.equals(prefs.getServerUrl())) || (gameId != null && !gameId.equals(prefs.getGameId()))) {
            LanravoUserPreferences.instance(context).updateUser(null);
            prefs.clearCachedSettings();
        }
    }

    /** A new SDK version may read settings differently, so the cached ones are dropped. */
    public static void checkAppCodeVersion(Context context) {
        LanravoPreferences prefs = LanravoPreferences.instance(context);
        String version = prefs.getLastKnownVersionCode();
        if (version != null && !version.equals(BuildConfig.VERSION_NAME)) {
            prefs.clearCachedSettings();
        }
    }
}
