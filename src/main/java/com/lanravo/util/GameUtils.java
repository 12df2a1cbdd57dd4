package com.lanravo.util;

import android.app.Activity;

import com.lanravo.activity.EventScoreboardActivity;
import com.lanravo.fragment.PLOWFragment;

/**
 * Hands control back to the game, which gets the result in onActivityResult.
 */
public class GameUtils {

    /** The match to play is LanravoContext's current match. */
    public static void startGame(Activity activity) {
        // A scoreboard closes the results screen that opened it (PLOWFragment.onActivityResult).
        activity.setResult(activity instanceof EventScoreboardActivity ? PLOWFragment.CLOSE_PLOW : Activity.RESULT_OK);
        activity.finish();
    }

    public static void exitLanravo(Activity activity) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
