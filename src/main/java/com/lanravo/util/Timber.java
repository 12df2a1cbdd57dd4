/*
 * Writes to android.util.Log under the fixed tag "LANRAVO" at debug, info and error level, with an
 * error variant that also logs a throwable.
 */
package com.lanravo.util;

import android.util.Log;

/**
 * Logs under the SDK's tag; the message is formatted only when arguments are given.
 */
public final class Timber {

    private static final String TAG = "LANRAVO";

    private Timber() {
    }

    public static void d(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void i(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    public static void e(Throwable t, String fmt, Object... args) {
        Log.e(TAG, format(fmt, args), t);
    }

    private static String format(String fmt, Object[] args) {
        // Skipping String.format when there are no arguments means a plain message containing '%',
        // such as "100% done", is logged as written.
        return args.length == 0 ? fmt : String.format(fmt, args);
    }
}
