/*
 * Static view helpers: a typed findViewById, an orientation check, and the medal drawable for a
 * Ticketz tier multiplier.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.lanravo.R;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * T is inferred from the caller's assignment, so no cast is written; a mismatched type fails
     * with ClassCastException there.
     */
    public static <T extends View> T byId(View root, int id) {
        return root.findViewById(id);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Medal of a Ticketz tier; 5 shares the 4x art, anything else (0 too) gets the 1x art.
     */
    public static int getTierImage(int multiplier) {
        // For example, 5 returns the 4x medal, while 7 or -1 falls to the default 1x medal.
        switch (multiplier) {
            case 2:
                return R.drawable.ic_2x_tier_medal_lrg;
            case 3:
                return R.drawable.ic_3x_tier_medal_lrg;
            case 4:
            case 5:
                return R.drawable.ic_4x_tier_medal_lrg;
            case 6:
                return R.drawable.ic_6x_tier_medal_lrg;
            default:
                return R.drawable.ic_1x_tier_medal_lrg;
        }
    }
}
