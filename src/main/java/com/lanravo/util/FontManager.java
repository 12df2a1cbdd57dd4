package com.lanravo.util;

import android.content.Context;

public class FontManager {

    private static final FontManager INSTANCE = new FontManager();

    public static FontManager instance(Context context) {
        return INSTANCE;
    }

    /**
     * Replaces the "Z" currency marker (a Z with no letter beside it, as in "%1$d Z") with the Z symbol.
     */
    public CharSequence changeZStringToZSymbol(String text) {
        return text.replaceAll("(?<![A-Za-z])Z(?![A-Za-z])", "\u01B5");
    }
}
