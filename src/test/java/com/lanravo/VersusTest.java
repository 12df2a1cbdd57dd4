/*
 * Tests the versus dialog fragment tagged "vs" that Home shows for a match, and the join that ends
 * it. versus() signs in, launches Home as host, fetches the stored match through ApiClient and
 * starts it. shown() finds the dialog and idle() advances the main looper's clock. A join is
 * proven by the host finishing with RESULT_OK. One test pauses the countdown with the details
 * dialog and skips ahead with Begin. Another makes the join's POSTs fail by swapping the mock
 * server's dispatcher, and a third starts a new match from the results screen's play again.
 */
package com.lanravo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.MatchJoinController;
import com.lanravo.widget.ClockViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import server.TournamentServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The versus countdown, details, join and its failure dialogs; play again from the results. */
public class VersusTest extends Harness {
    /** Longer than any countdown: the fade's ticks lose a little time under Robolectric. */
    private static final long COUNTDOWN = 20000;
    /**
     * Set by versus() and by the play-again test; shown() and assertJoinedAndBackInGame() both
     * read it.
     */
    private FragmentActivity host;

    private Match match(String id) {
        Object[] result = new Object[1];
        ApiClient.getInstance(app).user().getMatch("1", id, callback(result));
        // The callback fills the one-element array; the wait ends only once a result arrives,
        // which is then cast to Match.
        waitFor(() -> result[0] != null);
        return (Match) result[0];
    }

    /** The stream's play action: Home shows the versus screen for the stored match. */
    private DialogFragment versus(String matchId) {
        host = home();
        MatchJoinController.startMatch(null, match(matchId), host);
        return shown();
    }

    private HomeActivity home() {
        signIn();
        return launch(HomeActivity.class, new Intent(app, HomeActivity.class)).get();
    }

    private DialogFragment shown() {
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("vs") != null
                && host.getSupportFragmentManager().findFragmentByTag("vs").getView() != null);
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("vs");
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private AlertDialog dialogAfter(AlertDialog previous) {
        // Dialogs are compared by identity: the wait ends on any dialog other than previous, or on
        // the first one when previous is null.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertJoinedAndBackInGame() {
        waitFor(host::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
    }

    @Test
    public void versusCountsDownPausesForDetailsAndJoins() {
        DialogFragment vs = versus("203");
        ClockViewGroup clock = vs.getView().findViewById(R.id.skz_clock_frame);
        idle(2000);
        assertEquals(8, clock.getCurrentValue());

        vs.getView().findViewById(R.id.skz_btn_match_rules).performClick();
        idle(30000);
        // Thirty seconds with the details open leave the reading at 8, and one second after they
        // close it drops to 7, so the details pause the count.
        assertEquals(8, clock.getCurrentValue());
        DialogFragment details = (DialogFragment) vs.getChildFragmentManager().findFragmentByTag("details");
        assertTrue(texts(details.getView()).contains("time_limit: 60"));
        details.getView().findViewById(R.id.skz_vs_details_close).performClick();
        idle(1000);
        assertEquals(7, clock.getCurrentValue());

        // Begin skips to three seconds: the match starts long before the seven left.
        vs.getView().findViewById(R.id.skz_btn_begin_match).performClick();
        idle(100);
        assertEquals(2, clock.getCurrentValue());
        // COUNTDOWN runs past whatever is left of the count, after which the join has finished the
        // host.
        idle(COUNTDOWN);
        assertJoinedAndBackInGame();
        // A challenged rematch is accepted: the user's seat in match 203 is started.
        assertEquals("203", LanravoContext.getCurrentMatch().getId());
        assertEquals("STARTED", server.stored("/v1/users/1/matches/203/players/305/state").getAsString());
    }

    @Test
    public void joinFailureShowsGeneralThenTimeoutDialog_retryJoinsAgain() throws Exception {
        // The one-element array lets the test change the outcome between retries: "500" answers
        // with status 500, "drop" sends a body and then cuts the connection, and null passes
        // everything through.
        final String[] fail = {"500"};
        ((MockWebServer) field(TournamentServer.class, "server", server)).setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest req) {
                // Only POSTs under /v1/users/1/matches are intercepted; every other request still
                // goes to server.dispatch.
                if (fail[0] == null || !req.getPath().startsWith("/v1/users/1/matches") || !req.getMethod().equals("POST")) {
                    return server.dispatch(req);
                }
                // The connection drops halfway through the answer: past the retry interceptor.
                return fail[0].equals("500") ? new MockResponse().setResponseCode(500)
                        : new MockResponse().setBody("{\"id\":\"0000\"}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
            }
        });
        versus("204");
        // Home's resume has asked for Play services, which Robolectric lacks.
        AlertDialog playServices = ShadowAlertDialog.getLatestAlertDialog();
        idle(COUNTDOWN);
        AlertDialog general = dialogAfter(playServices);
        // The 500 answer ends in the general error dialog.
        assertEquals(app.getString(R.string.skz_dialog_error_message), shadowOf(general).getMessage().toString());

        fail[0] = "drop";
        // The dialog's positive button sends the join again, now cut off mid-body, which ends in
        // the join-match message instead.
        general.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog timeout = dialogAfter(general);
        assertEquals(app.getString(R.string.skz_dialog_join_match_message), shadowOf(timeout).getMessage().toString());

        fail[0] = null;
        // The third try passes through to the server and joins.
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertJoinedAndBackInGame();
        // A finished match is played again as a new rematch of its tournament.
        Match rematch = LanravoContext.getCurrentMatch();
        assertEquals("11", rematch.getTournamentId());
        assertTrue(server.stored("/v1/users/1/matches/" + rematch.getId() + "/is_rematch").getAsBoolean());
    }

    @Test
    public void playAgainFromResultsStartsSameTournamentAgain() {
        home();
        // The results screen gets the finished match 201 as fetched from the server.
        Intent results = new Intent(app, PLOWActivity.class).putExtra("plow_type", 123).putExtra("score", "950")
                .putExtra("plow_match", match("201")).putExtra("plow_start_match", true);
        host = launch(PLOWActivity.class, results).get();
        // the results are built once the match's tournament has arrived
        waitFor(() -> host.findViewById(R.id.plow_group) != null && ((ViewGroup) host.findViewById(R.id.plow_group)).getChildCount() > 0);
        host.findViewById(R.id.plow_btn_play_again).performClick();
        // Play again asks for confirmation first; its positive button starts the new match, whose
        // versus dialog then counts down.
        dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown();
        idle(COUNTDOWN);
        assertJoinedAndBackInGame();
        Match next = LanravoContext.getCurrentMatch();
        assertEquals("11", next.getTournamentId());
        assertNotEquals("201", next.getId());
        assertEquals("YOUR_TURN", server.stored("/v1/users/1/matches/" + next.getId() + "/category").getAsString());
        assertEquals(1, LanravoPreferences.instance(app).getPlayAgainNumber(true));
    }
}
