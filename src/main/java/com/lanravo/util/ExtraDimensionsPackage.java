/*
 * A React Native package that registers one native module, ExtraDimensions, which reports the full
 * display size and the status bar height from the activity it was given, converted from pixels to
 * density-independent units.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives JS the real screen size and the status bar height, in dips.
 */
public class ExtraDimensionsPackage implements ReactPackage {
    private final Activity mActivity;

    public ExtraDimensionsPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        return Collections.<NativeModule>singletonList(new Module(context, mActivity));
    }

    public static class Module extends ReactContextBaseJavaModule {
        private final Activity mActivity;

        Module(ReactApplicationContext context, Activity activity) {
            super(context);
            mActivity = activity;
        }

        @Override
        public String getName() {
            // The name under which JS finds the module among NativeModules.
            return "ExtraDimensions";
        }

        /** Values React Native hands to JS once, when the module is set up. */
        public Map<String, Object> getConstants() {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics covers the whole display, including areas taken by system bars,
            // unlike getMetrics.
            mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            Resources res = mActivity.getResources();
            // getIdentifier returns 0 when the platform has no such dimen, which makes the height
            // 0 below.
            int statusBar = res.getIdentifier("status_bar_height", "dimen", "android");
            Map<String, Object> constants = new HashMap<>();
            // Pixels over density give dips; 2340px high at density 2.75 gives about 850.9.
            constants.put("REAL_WINDOW_HEIGHT", metrics.heightPixels / metrics.density);
            constants.put("REAL_WINDOW_WIDTH", metrics.widthPixels / metrics.density);
            constants.put("STATUS_BAR_HEIGHT", statusBar > 0 ? res.getDimensionPixelSize(statusBar) / metrics.density : 0);
            return constants;
        }
    }
}
