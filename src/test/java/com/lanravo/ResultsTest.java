/*
 * Tests what the game's start, report and abort calls lead to on the results screen
 * (PLOWActivity), checked against the screen's text, its medal drawable and what the test server
 * stored. play makes a match current through the API client, either by joining a new one or by
 * fetching a stored one by id. report then starts the match and reports a score from a bare
 * Activity, and results picks up the activity that call started. shown, alert, medal and seat each
 * read one side of the outcome. ScoreboardTest reuses play, report and shown.
 */
package com.lanravo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.PLOWFragment;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.util.LanravoPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCountDownTimer;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the game's match calls lead to on the results screen, and its rules. */
public class ResultsTest extends Harness {
    /**
     * The activity that every Lanravo call in these tests is made from; a fresh one is built
     * before each test.
     */
    private Activity game;

    /**
     * Signs in first, then builds the activity, so each test starts with a user and an activity
     * that has been set up.
     */
    @Before
    public void signInAndOpenGame() {
        signIn();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Makes a match current as the versus screen does: a new one joined, or a stored one by id. */
    static Match play(android.content.Context app, String tournamentId, String matchId) {
        // One-element arrays hold the replies, because the lambdas given to waitFor can read a
        // slot of an effectively final array; callback(t) is the reply handler that fills t[0].
        Object[] t = new Object[1], m = new Object[1];
        ApiClient api = ApiClient.getInstance(app);
        api.api().getTournament(tournamentId, callback(t));
        waitFor(() -> t[0] != null);
        // A null matchId joins a new match in the tournament for user "1"; any other id fetches
        // that stored match, so tests can replay prepared opponents and scores.
        if (matchId == null) {
            api.user().joinMatch("1", "tx", new UserApi.JoinMatch(app, (Tournament) t[0]), callback(m));
        } else {
            api.user().getMatch("1", matchId, callback(m));
        }
        waitFor(() -> m[0] != null);
        // Pairs the tournament with the match as the current one, which is what the following
        // Lanravo calls act on.
        LanravoContext.setCurrentMatch((Tournament) t[0], (Match) m[0]);
        return (Match) m[0];
    }

    /** The game plays the match and reports the score; the results screen it opened. */
    static PLOWActivity report(Activity game, String score) throws Exception {
        // startMatch comes before reportScore; reportWithoutStartMatchWarns shows that reporting
        // without it raises the "Match not started" alert.
        Lanravo.startMatch(game);
        Lanravo.reportScore(game, new BigDecimal(score));
        return results(game);
    }

    static PLOWActivity results(Activity game) throws Exception {
        // next(game) gives the activity the game started, which is the results screen.
        PLOWActivity plow = next(game);
        // Ready when either the results layout (marked by "Entry fee") or an alert dialog appears;
        // waiting on only one of them would stall on the warning paths such as "Match not started"
        // or "Score not sent".
        waitFor(() -> shown(plow).contains("Entry fee") || alert(plow) != null);
        return plow;
    }

    /**
     * All the text in the window's view tree as texts returns it; the assertions expect one item
     * per line, as in "Results\n…".
     */
    static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Looks up the GeneralAlertDialog fragment by its tag; this returns null when no dialog is
     * shown, so assertNull(alert(…)) means no warning.
     */
    private static AlertDialog alert(PLOWActivity a) {
        GeneralAlertDialog d = (GeneralAlertDialog) a.getSupportFragmentManager().findFragmentByTag("GeneralAlertDialog");
        return d == null ? null : (AlertDialog) d.getDialog();
    }

    /**
     * The resource id that the place_icon drawable was created from, compared with the R.drawable
     * medal ids.
     */
    private static int medal(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.place_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The server's stored record for the match's first listed player, read here as the user's own
     * seat, at users/1/matches/<match>/players/<player>.
     */
    private JsonObject seat(Match m) {
        return server.stored("/v1/users/1/matches/" + m.getId() + "/players/" + m.getPlayers().get(0).getId()).getAsJsonObject();
    }

    @Test
    public void reportWithoutStartMatchWarns_startedMatchDoesNot() throws Exception {
        // The first join reports without starting, which is expected to end in the warning dialog.
        play(app, "11", null);
        Lanravo.reportScore(game, BigDecimal.ONE);
        assertEquals("Match not started", shadowOf(alert(results(game))).getTitle());
        // A second, fresh join goes through report, which starts the match first, so no dialog
        // appears.
        play(app, "11", null);
        assertNull(alert(report(game, "1")));
    }

    @Test
    public void reportedScoreIsSubmittedAndPendingResultShown() throws Exception {
        Match m = play(app, "11", null);
        PLOWActivity plow = report(game, "1234");
        // The server got the exact score, and the seat moved to FINISHED.
        assertEquals(1234, seat(m).get("score").getAsInt());
        assertEquals("FINISHED", seat(m).get("state").getAsString());
        // Tournament 11's new match has no opponent yet, so it shows the pending medal and the
        // searching line; the score 1234 is shown grouped as "1,234".
        assertEquals(R.drawable.ic_medal_pending_lrg, medal(plow));
        assertTrue(shown(plow), shown(plow).startsWith("Results\nWaiting for opponents. First place wins\n10\n"
                + "demo\n1,234\nSearching for an opponent…\n"));
    }

    @Test
    public void refusedScoreShowsTimeoutDialogWhoseOkSubmitsAgain() throws Exception {
        Match m = play(app, "13", null);
        // Clearing the grant makes the score submission fail, so the seat stays STARTED and the
        // "Score not sent" dialog opens.
        LanravoPreferences.instance(app).setGrant(null);
        PLOWActivity plow = report(game, "77");
        assertEquals("Score not sent", shadowOf(alert(plow)).getTitle());
        assertEquals("STARTED", seat(m).get("state").getAsString());
        // Signing in again before pressing OK lets the resubmission succeed; the same score 77
        // arrives and the screen shows tournament 13's prize of "$1.80".
        signIn();
        alert(plow).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(plow).contains("Entry fee"));
        assertEquals(77, seat(m).get("score").getAsInt());
        assertTrue(shown(plow), shown(plow).contains("First place wins\n$1.80\n"));
    }

    @Test
    public void abortedMatchShowsCancelledResult() throws Exception {
        Match m = play(app, "13", null);
        // The abort comes after startMatch; the seat turns ABORTED, and the row shows that word in
        // place of a score.
        Lanravo.startMatch(game);
        Lanravo.abortMatch(game);
        PLOWActivity plow = results(game);
        assertEquals("ABORTED", seat(m).get("state").getAsString());
        assertEquals(R.drawable.ic_medal_cancelled_lrg, medal(plow));
        assertTrue(shown(plow), shown(plow).startsWith("Match cancelled\n"));
        assertTrue(shown(plow), shown(plow).contains("demo\nABORTED\n"));
    }

    @Test
    public void replayOpensReplaysAndBack_nextReturnsHome() throws Exception {
        // Home is opened first so that the activity started by Next can be checked against it.
        launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        play(app, "11", "204");
        PLOWActivity plow = report(game, "900");
        // Watch replay swaps WatchReplayFragment into contents_container; its back button brings
        // the results back, seen by "Entry fee" reappearing.
        plow.findViewById(R.id.watchReplayButton).performClick();
        waitFor(() -> plow.getSupportFragmentManager().findFragmentById(R.id.contents_container) instanceof WatchReplayFragment);
        plow.findViewById(R.id.replay_back_button).performClick();
        waitFor(() -> shown(plow).contains("Entry fee"));
        // Next finishes the results screen and starts Home with hide_welcome_screen set to true.
        plow.findViewById(R.id.plow_btn_next).performClick();
        assertTrue(plow.isFinishing());
        Intent home = shadowOf(plow).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("hide_welcome_screen", false));
    }

    @Test
    public void replaysListedAndOpened_backFinishes() throws Exception {
        Match m = play(app, "11", "204");
        // Opened with SHOW_REPLAY, the screen lists the replays of stored match 204 directly, with
        // no results behind it.
        PLOWActivity plow = launch(PLOWActivity.class, new Intent(app, PLOWActivity.class)
                .putExtra(PLOWActivity.PLOW_TYPE, PLOWActivity.SHOW_REPLAY).putExtra(PLOWActivity.PLOW_MATCH, m)).get();
        // No results to go back to: the back button is hidden.
        assertEquals("Replays\ndemo\nhttp://127.0.0.1:1/r307\nrival\nhttp://127.0.0.1:1/r308\n",
                texts(plow.getSupportFragmentManager().findFragmentById(R.id.contents_container).getView()));
        ((ViewGroup) plow.findViewById(R.id.replay_list)).getChildAt(1).performClick();
        // Child 1 of replay_list is rival's entry, so the click opens its replay URL, r308, as the
        // data of the started intent.
        assertEquals("http://127.0.0.1:1/r308", shadowOf(plow).getNextStartedActivity().getDataString());
        // Back finishes the activity, because there is no results view to return to.
        plow.onBackPressed();
        assertTrue(plow.isFinishing());
    }

    @Test
    public void tieMedalWinningsReplayAndPlayerOrderRules() throws Exception {
        launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        play(app, "11", "201");
        PLOWActivity plow = report(game, "840");
        assertEquals(R.drawable.ic_medal_tied_lrg, medal(plow));
        assertTrue(shown(plow), shown(plow).startsWith("You tied!\n"));
        // Only the opponent has a replay: share, but no replays.
        assertTrue(shown(plow), shown(plow).contains("Share\nTournament"));
        play(app, "11", "201");
        plow = report(game, "500");
        assertEquals(R.drawable.ic_medal_2nd_place_lrg, medal(plow));
        assertTrue(shown(plow), shown(plow).startsWith("You placed\nTicketz won:\n0\nrival\n840\ndemo\n500\n"));
        // Match 205 in tournament 13 has ace at 600, so 950 places first and shows the "$1.80"
        // prize and 300 Ticketz.
        play(app, "13", "205");
        plow = report(game, "950");
        assertEquals(R.drawable.ic_medal_1st_place_lrg, medal(plow));
        assertTrue(shown(plow), shown(plow).startsWith("You placed\n$1.80\nTicketz won:\n300\ndemo\n950\nace\n600\n"));

        PLOWFragment f = (PLOWFragment) plow.getSupportFragmentManager().findFragmentById(R.id.contents_container);
        // Unfinished last; at equal places the user first.
        List<Player> players = new ArrayList<>(Arrays.asList(Lanravo.GSON.fromJson("[{user_id:'9',state:'STARTED'},"
                + "{user_id:'2',state:'FINISHED',position:2},{user_id:'1',state:'FINISHED',position:2},"
                + "{user_id:'3',state:'FINISHED',position:1}]", Player[].class)));
        // Sorts the list in place. Traced: user 3 at place 1 comes first; users 1 and 2 share
        // place 2, and the signed-in user 1 goes before 2; user 9 is still STARTED and goes last,
        // giving "3129".
        f.sortPlayersByPosition(players);
        StringBuilder order = new StringBuilder();
        for (Player p : players) {
            order.append(p.getUserId());
        }
        assertEquals("3129", order.toString());
    }

    /**
     * Reads the fragment's private countdown field by reflection through field.
     */
    private static CountDownTimer timer(Fragment results) {
        return (CountDownTimer) field(PLOWFragment.class, "mLiveEventCountDownTimer", results);
    }

    @Test
    public void liveEventCountdownStartedAgainOnResumeReplacesTheFirst() throws Exception {
        play(app, "12", "206");
        // The latch returned by holdRequests is counted down below, so the results screen's server
        // replies arrive only after the lifecycle callback has been registered.
        CountDownLatch hold = holdRequests();
        Lanravo.startMatch(game);
        Lanravo.reportScore(game, new BigDecimal("800"));
        PLOWActivity plow = next(game);
        List<CountDownTimer> firsts = new ArrayList<>();
        // Records the timer each time a fragment view is created, so the first timer can be
        // compared with the one the fragment holds after it resumes.
        plow.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                firsts.add(timer(f));
            }
        }, false);
        hold.countDown();
        waitFor(() -> shown(plow).contains("Entry fee"));
        // The first recorded timer is not running, while the fragment's current timer is; so
        // starting again on resume did not leave the earlier countdown going.
        ShadowCountDownTimer first = Shadow.extract(firsts.get(0));
        assertFalse(first.hasStarted());
        assertTrue(((ShadowCountDownTimer) Shadow.extract(timer(plow.getSupportFragmentManager().findFragmentById(R.id.contents_container)))).hasStarted());
    }

    @Test
    public void opponentStillPlayingIsPolledOnlyWhileTheScreenLasts() throws Exception {
        play(app, "11", "207");
        Lanravo.startMatch(game);
        Lanravo.reportScore(game, new BigDecimal("300"));
        // Built through a controller so that the test can pause, stop and destroy the screen
        // itself.
        ActivityController<PLOWActivity> plow = Robolectric.buildActivity(PLOWActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Match 207's rival is still STARTED, so the screen shows "Playing now" and keeps polling.
        waitFor(() -> shown(plow.get()).contains("rival\nPlaying now"));
        drain();
        // the next poll is out when the match completes and the screen goes
        CountDownLatch hold = holdRequests();
        // Advancing the main looper by two seconds sends the next poll, whose reply is held by the
        // latch.
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(2));
        JsonObject match = server.stored("/v1/users/1/matches/207").getAsJsonObject();
        match.getAsJsonArray("players").get(1).getAsJsonObject().addProperty("state", "FINISHED");
        match.addProperty("category", "COMPLETED");
        // The screen is destroyed before the held reply comes back; no assertion follows, so the
        // test passes as long as handling that late reply and draining throw nothing.
        plow.pause().stop().destroy();
        hold.countDown();
        drain();
    }

    @Test
    public void noShareWhenTheInvitationFailedBeforeTheTournamentCame() throws Exception {
        // Replaces the stored invitation's imessage entry with an empty object before Home loads
        // it.
        server.stored("/v1/users/1/friend_invitation").getAsJsonObject().add("imessage", new JsonObject()); // unreadable
        launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        Object[] m = new Object[1];
        ApiClient.getInstance(app).user().getMatch("1", "204", callback(m));
        waitFor(() -> m[0] != null);
        // Opens the results directly as SUBMIT_SCORE with score "900" and PLOW_START_MATCH set,
        // using match 204 fetched without a current tournament.
        PLOWActivity plow = launch(PLOWActivity.class, new Intent(app, PLOWActivity.class).putExtra(PLOWActivity.PLOW_TYPE, PLOWActivity.SUBMIT_SCORE)
                .putExtra(PLOWActivity.SCORE, "900").putExtra(PLOWActivity.PLOW_MATCH, (Match) m[0]).putExtra(PLOWActivity.PLOW_START_MATCH, true)).get();
        waitFor(() -> shown(plow).contains("Entry fee"));
        // With the invitation failed, no Share button appears on the results.
        assertFalse(shown(plow), shown(plow).contains("Share"));
    }
}
