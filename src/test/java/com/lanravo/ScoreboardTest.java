/*
 * Tests EventScoreboardActivity, the live event's scoreboard, reached from the results screen or
 * opened directly with a "plow_match" extra, using ResultsTest's play, report and shown. The first
 * test follows live event 206 from its results to the board, then checks the rules dialog, the
 * share chooser, spectating, and the result code that closes both screens. The others check that a
 * non-live tournament hides Share and stops its countdown with the screen, and how the list pages
 * and trims a large player set. opened treats the recycler view getting an adapter as the board
 * being loaded.
 */
package com.lanravo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanravo.activity.EventScoreboardActivity;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.model.Match;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A live event's scoreboard after its results, and the scoreboard's paging and trimming. */
public class ScoreboardTest extends Harness {

    /**
     * The adapter is only checked for being non-null here; the paging test later compares the
     * instance to see that a new page was loaded.
     */
    private static EventScoreboardActivity opened(EventScoreboardActivity board) {
        waitFor(() -> ((RecyclerView) board.findViewById(R.id.custom_items_recycler_view)).getAdapter() != null);
        return board;
    }

    @Test
    public void liveEventNextOpensScoreboard_rulesShareSpectate_nextClosesBoth() throws Exception {
        signIn();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ResultsTest.play(app, "12", "206");
        PLOWActivity plow = ResultsTest.report(game, "800");
        // Live event 206's results start with the event name rather than the waiting line used for
        // plain tournaments.
        assertTrue(ResultsTest.shown(plow), ResultsTest.shown(plow).startsWith("Results\nWeekend Cup\n"));
        plow.findViewById(R.id.plow_btn_next).performClick();
        EventScoreboardActivity board = opened(next(plow));
        // (?s) lets . match newlines, so the changing "Ends in …" countdown text can be matched
        // loosely while the rows stay exact: place, player and score, under a cup label.
        assertTrue(ResultsTest.shown(board), ResultsTest.shown(board).matches("(?s)Weekend Cup\nEnds in .*\nGolden cup\n"
                + "1\nace\n990\nGolden cup\n2\ndemo\n800\nSilver cup\n3\nrival\n500\nRules\nSpectate\nShare\nPlay again\nNext\n"));

        board.findViewById(R.id.see_more_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The rules dialog lists the match rules one per line as "key: value".
        assertEquals("time_limit: 90\nlevel: 3\n", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        board.findViewById(R.id.share_button).performClick();
        // Share starts a chooser, and the text to share travels as the chooser's EXTRA_INTENT.
        Intent share = shadowOf(board).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I entered the Weekend Cup!", share.getStringExtra(Intent.EXTRA_TEXT));
        board.findViewById(R.id.spectate_button).performClick();
        assertEquals("http://127.0.0.1:1/stream", shadowOf(board).getNextStartedActivity().getDataString());

        board.findViewById(R.id.next_button).performClick();
        assertTrue(board.isFinishing());
        // Next finishes the board with result code 3812.
        assertEquals(3812, shadowOf(board).getResultCode());
        // Passing that code back to the results screen makes it finish as well and start Home.
        shadowOf(plow).receiveResult(board.getIntent(), shadowOf(board).getResultCode(), null);
        assertTrue(plow.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(plow).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tournamentWithoutLiveEventHasNoShare_countdownStopsWithTheScreen() throws Exception {
        signIn();
        Object[] m = new Object[1];
        com.lanravo.api.ApiClient.getInstance(app).user().getMatch("1", "204", callback(m));
        waitFor(() -> m[0] != null);
        ActivityController<EventScoreboardActivity> board = launch(EventScoreboardActivity.class,
                new Intent(app, EventScoreboardActivity.class).putExtra("plow_match", (Match) m[0]));
        // Match 204 is not a live event, so the Share button is not shown.
        assertFalse(opened(board.get()).findViewById(R.id.share_button).isShown());
        // The private countdown is read by reflection; it is running while the board is open and
        // is no longer running after destroy.
        ShadowCountDownTimer countdown = Shadow.extract(field(EventScoreboardActivity.class, "liveEventCountDownTimer", board.get()));
        assertTrue(countdown.hasStarted());
        board.pause().stop().destroy();
        assertFalse(countdown.hasStarted());
    }

    @Test
    public void pagesAtEnds_keepAtMostHundredRows_dropUserRowAwayFromNeighbour() throws Exception {
        signIn();
        // 119 other players at places 1, 3..120 and the user far below at 200.
        JsonArray players = server.stored("/v1/users/1/matches/206/players").getAsJsonArray();
        // Moves players[1], the user, to place 200; the loop then adds p4 to p120 at places 4 to
        // 120, which is 117 more rows.
        players.get(1).getAsJsonObject().addProperty("position", 200);
        for (int i = 4; i <= 120; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", "p" + i);
            p.addProperty("user_id", "u" + i);
            p.addProperty("state", "FINISHED");
            p.addProperty("position", i);
            players.add(p);
        }
        Object[] m = new Object[1];
        com.lanravo.api.ApiClient.getInstance(app).user().getMatch("1", "206", callback(m));
        waitFor(() -> m[0] != null);
        EventScoreboardActivity board = opened(launch(EventScoreboardActivity.class,
                new Intent(app, EventScoreboardActivity.class).putExtra("plow_match", (Match) m[0])).get());
        RecyclerView list = board.findViewById(R.id.custom_items_recycler_view);
        RecyclerView.Adapter<?> first = list.getAdapter();
        // The first page is not trimmed, but the user's detached row at the end is dropped.
        assertEquals(119, first.getItemCount());

        // Scrolling far past the end loads another page, which arrives as a new adapter instance.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter() != first);
        // Down at the end: of the 120 rows the first 50 go, then the user's row again.
        assertEquals(69, list.getAdapter().getItemCount());
        // Row 0 is read from its scoreboard_position text to show where the trimmed page begins.
        assertEquals("52", row(list, 0));

        list.scrollBy(0, 50);
        list.scrollBy(0, -100000);
        // After scrolling back to the top, the page settles at exactly 100 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 100);
        // Up at the start: the first 100 rows are kept.
        assertEquals("1", row(list, 0));
    }

    /**
     * Scrolls to the position first so that a view holder is bound for it, then reads that row's
     * scoreboard_position text.
     */
    private static String row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.scoreboard_position)).getText().toString();
    }
}
