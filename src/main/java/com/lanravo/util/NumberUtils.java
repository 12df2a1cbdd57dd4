package com.lanravo.util;

public class NumberUtils {

    /** Groups thousands in the device's locale, e.g. 12,500. */
    public static String formatTicketz(long ticketz) {
        return String.format("%,d", ticketz);
    }
}
