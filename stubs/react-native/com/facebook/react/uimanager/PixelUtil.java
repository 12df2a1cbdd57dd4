// Stand-in for React Native's PixelUtil: dips to pixels at the screen density.
package com.facebook.react.uimanager;

import android.content.res.Resources;

public class PixelUtil {
    public static float toPixelFromDIP(double value) {
        return (float) (value * Resources.getSystem().getDisplayMetrics().density);
    }
}
