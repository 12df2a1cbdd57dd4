/*
 * Calls Lanravo.launch from a plain activity and reads the intent it started for a result. A fresh
 * install goes to Welcome, a signed-in user goes to Home, and missing .game_id metadata goes to
 * Welcome with startup errors that its dialog then shows.
 */
package com.lanravo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lanravo.launch routes to Welcome or Home, or to the startup-error dialog. */
public class LaunchTest extends Harness {

    /**
     * launch starts its activity for a result, so the intent is read from the calling activity's
     * next started-for-result record.
     */
    private Intent launchFromGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Lanravo.launch(game);
        waitFor(() -> true);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        return intent;
    }

    @Test
    public void firstLaunchOpensWelcome_signedInUserOpensHome() {
        assertEquals(WelcomeActivity.class.getName(), launchFromGame().getComponent().getClassName());
        signIn();
        assertEquals(HomeActivity.class.getName(), launchFromGame().getComponent().getClassName());
    }

    @Test
    public void missingGameIdShowsStartupErrorDialog() {
        // Without the .game_id metadata, launch still goes to Welcome, but it lists that key in
        // STARTUP_ERRORS.
        setMetaData(".game_id", null);
        Intent intent = launchFromGame();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS).toString().contains(".game_id"));
        // Launching Welcome with that intent shows the errors in an alert.
        launch(WelcomeActivity.class, intent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(".game_id"));
    }
}
