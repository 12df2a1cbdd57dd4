// Stand-in for fbcore's FLog (React Native's logger): writes to the Android log.
package com.facebook.common.logging;

import android.util.Log;

public class FLog {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
