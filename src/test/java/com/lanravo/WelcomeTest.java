/*
 * Tests WelcomeActivity through five cases: a stored grant with no user, signing in with a wrong
 * then a right password, a sign in whose user fetch fails, the forgot-login dialog, and
 * welcome-back results shown once across Welcome and Home. The helpers read the latest dialog,
 * press its positive button, click a view and read the text of the fragment in contents_container,
 * where both activities show their screens.
 */
package com.lanravo;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.model.Grant;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Welcome and the connection-error retry, sign in and forgot login, welcome back. */
public class WelcomeTest extends Harness {

    private static AlertDialog dialog() {
        // Callers use this only when the latest dialog is an AlertDialog; any other dialog would
        // fail the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private static void click(View view) {
        view.performClick();
        waitFor(() -> true);
    }

    private static String shown(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.contents_container);
        // An empty container reads as "" rather than failing.
        return f == null ? "" : texts(f.getView());
    }

    @Test
    public void storedGrantWithoutUserShowsConnectionErrorWhoseOkChecksAgain() {
        // An empty Grant with no stored user is enough for the start to end in the connection
        // dialog.
        LanravoPreferences.instance(app).setGrant(new Grant());
        WelcomeActivity welcome = launch(WelcomeActivity.class, null).get();
        AlertDialog first = dialog();
        assertEquals(app.getString(R.string.skz_dialog_connection_message), shadowOf(first).getMessage().toString());
        ok();
        // OK checks again and, with the grant still stored, fails into a new dialog; clearing the
        // grant lets the next check reach the welcome text.
        assertTrue(dialog() != first && dialog().isShowing());
        LanravoPreferences.instance(app).setGrant(null);
        ok();
        assertEquals("Welcome! Sign in to play tournaments.\nSign in\n", shown(welcome));
    }

    private View signInScreen(WelcomeActivity welcome) {
        click(welcome.findViewById(R.id.info_button));
        // The info button opens the sign-in fragment, which is looked up by its "signin" tag.
        return welcome.getSupportFragmentManager().findFragmentByTag("signin").getView();
    }

    @Test
    public void signInReachesHomeOnlyWithTheRightPassword() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null).get();
        View view = signInScreen(welcome);
        ((EditText) view.findViewById(R.id.sign_in_username)).setText("demo");
        EditText password = view.findViewById(R.id.sign_in_password);
        TextView error = view.findViewById(R.id.sign_in_error);
        password.setText("wrong");
        click(view.findViewById(R.id.sign_in_button));
        waitFor(() -> error.length() > 0);
        assertEquals("INVALID_GRANT", error.getText().toString());
        // A wrong password shows the server's error code and starts no activity.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        password.setText("demo1234");
        click(view.findViewById(R.id.sign_in_button));
        Intent[] home = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so it is kept from
        // inside the wait rather than asked for again.
        waitFor(() -> (home[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(home[0].getBooleanExtra(HomeActivity.USER_DID_LOGIN, false));
        assertTrue(LanravoUserPreferences.instance(app).isLoggedIn());
    }

    @Test
    public void failedUserFetchAfterTheGrantLeavesNoGrant_nextLaunchShowsWelcome() {
        // Removing the stored user from /v1/users makes the fetch after the grant fail, while the
        // password is still accepted.
        server.stored("/v1/users").getAsJsonArray().remove(server.stored("/v1/users/1"));
        View view = signInScreen(launch(WelcomeActivity.class, null).get());
        ((EditText) view.findViewById(R.id.sign_in_username)).setText("demo");
        ((EditText) view.findViewById(R.id.sign_in_password)).setText("demo1234");
        click(view.findViewById(R.id.sign_in_button));
        waitFor(() -> ((TextView) view.findViewById(R.id.sign_in_error)).length() > 0);
        // A fresh launch that shows plain Welcome proves the failed sign in left no grant behind.
        assertEquals("Welcome! Sign in to play tournaments.\nSign in\n", shown(launch(WelcomeActivity.class, null).get()));
    }

    @Test
    public void forgotLoginSendsResetAndShowsResetSent() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null).get();
        click(signInScreen(welcome).findViewById(R.id.sign_in_forgot));
        AlertDialog forgot = dialog();
        ((EditText) ((ViewGroup) forgot.findViewById(android.R.id.custom)).getChildAt(0)).setText("demo@example.com");
        ok();
        waitFor(() -> dialog() != forgot);
        assertEquals("demo@example.com", server.stored("/v1/password_resets").getAsJsonArray().get(0)
                .getAsJsonObject().get("email_or_username").getAsString());
        // The reset is stored with the typed text as email_or_username, and a new dialog says it
        // was sent.
        assertEquals(app.getString(R.string.skz_password_reset_sent), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void newCompletedMatchesShowWelcomeBackOnce_inWelcomeThenInHome() throws Exception {
        signIn();
        ActivityController<WelcomeActivity> welcome = launch(WelcomeActivity.class, null);
        waitFor(() -> shown(welcome.get()).startsWith("Welcome back"));
        assertEquals("Welcome back! Your results:\nZ Duel: Won\nCash Duel: Won\nWeekend Cup: Lost\nContinue\n",
                shown(welcome.get()));
        click(welcome.get().findViewById(R.id.info_button));
        // The rival finishes match 207 meanwhile; only that one is new to Home.
        server.stored("/v1/users/1/matches/207").getAsJsonObject().addProperty("category", "COMPLETED");
        welcome.pause().stop();
        HomeActivity home = next(welcome.get());
        waitFor(() -> shown(home).startsWith("Welcome back"));
        // The three results Welcome already showed are not repeated, so Home lists only the match
        // that finished afterwards.
        assertEquals("Welcome back! Your results:\nZ Duel: Lost\nContinue\n", shown(home));
    }
}
