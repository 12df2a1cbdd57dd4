/*
 * Tests the match stream that HomeActivity shows when the React side asks for it through
 * LanravoModule.gotoDestination("Stream", …). openStream signs in, launches Home, requests the
 * stream in a 360×5000 frame and waits for the "Pending" group. The tests then read row view
 * types, group headers and "more" counts, the number of matches saved in the database,
 * pull-to-refresh reloads, the filtered full list of one group, and each row button's target.
 * homeScreen is kept so that tests can drive Home's lifecycle directly.
 */
package com.lanravo;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lanravo.activity.EventScoreboardActivity;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.FilteredStreamFragment;
import com.lanravo.fragment.MatchStreamFragment;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.VersusFragment;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.model.Match;
import com.lanravo.react.LanravoModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The match stream, its filtered lists and its row actions, and the group counts. */
public class StreamTest extends Harness {
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;

    /** Signs in, opens Home and asks for the stream as the JS side does; the frame fits every row. */
    private RecyclerView openStream() {
        signIn();
        homeScreen = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        home = homeScreen.get();
        Map<String, Object> frame = new HashMap<>();
        frame.put("x", 0);
        frame.put("y", 0);
        frame.put("width", 360);
        frame.put("height", 5000);
        home.getReactInstanceManager().getCurrentReactContext().getNativeModule(LanravoModule.class)
                .gotoDestination("Stream", new ReadableMap(frame), null);
        MatchStreamFragment[] stream = new MatchStreamFragment[1];
        // Assigns the fragment inside the condition, which is met once the "stream" fragment
        // exists and its list shows the Pending group.
        waitFor(() -> (stream[0] = (MatchStreamFragment) home.getSupportFragmentManager().findFragmentByTag("stream")) != null
                && texts(stream[0].getRecyclerView()).contains("Pending"));
        return stream[0].getRecyclerView();
    }

    /** The rows' view types: 100 spacer, 1000 ticketz, 0 header, 1 pending, 2 complete, 3 cancelled, 4 your turn. */
    private static String types(RecyclerView list) {
        // Collects each adapter position's view type in order, giving strings such as "[100, 1000,
        // 100, …]".
        int[] types = new int[list.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        return Arrays.toString(types);
    }

    /**
     * An id of 0 clicks the whole row; any other id clicks that child view. The row must be laid
     * out at that position.
     */
    private static void tap(RecyclerView list, int position, int id) {
        View row = list.getLayoutManager().findViewByPosition(position);
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /**
     * Calls the refresh listener taken from SwipeRefreshLayout's private mListener field directly,
     * without a swipe gesture.
     */
    private void pull() {
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", home.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    /**
     * Takes the next started activity, so each call consumes one intent; checks its target class
     * and returns its plow_match id.
     */
    private String startedMatchId(Class<?> activity) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return ((Match) intent.getParcelableExtra("plow_match")).getId();
    }

    @Test
    public void streamGroupsServerMatchesAndCountsTheRest_pullReloads() throws Exception {
        RecyclerView list = openStream();
        // Server: 3 your turn, 3 complete + 1 cancelled, 3 pending; two of each shown, newest first.
        assertEquals("[100, 1000, 100, 0, 4, 4, 100, 0, 3, 2, 100, 0, 1, 1, 100]", types(list));
        assertTrue(texts(list).matches("(?s).*Your Turn\n1 more\n.*Complete\n2 more\n.*Pending\n1 more\n.*"));
        // All 10 server matches are saved in the database, including those not shown.
        assertEquals(10, LanravoDBHelper.getInstance(app).query(Match.class).count());

        // The server drops all pending matches and one of your turn; the user pulls to refresh.
        JsonArray matches = server.stored("/v1/users/1/matches").getAsJsonArray();
        // After these four are removed, the database holds 6 and Your Turn is down to 2.
        for (String id : new String[] {"201", "207", "208", "209"}) {
            matches.remove(server.stored("/v1/users/1/matches/" + id));
        }
        pull();
        waitFor(() -> !texts(list).contains("Pending"));
        // A group of exactly two hides its count; an empty group has no header.
        assertEquals("[100, 1000, 100, 0, 4, 4, 100, 0, 3, 2, 100]", types(list));
        assertTrue(texts(list).matches("(?s).*Your Turn\nZ Duel.*Complete\n2 more\n.*"));
        assertEquals(6, LanravoDBHelper.getInstance(app).query(Match.class).count());
    }

    @Test
    public void aPullAfterTheResultsScreenClosedOverHomeIsListed() throws Exception {
        RecyclerView list = openStream();
        // Row 9 is the Weekend Cup's Replays button, which starts the results screen.
        tap(list, 9, R.id.stream_btn_results);
        homeScreen.pause();
        ActivityController<PLOWActivity> results = Robolectric.buildActivity(PLOWActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Android resumes Home before it stops the finishing results screen.
        results.pause();
        homeScreen.resume();
        results.stop().destroy();
        // A new YOUR_TURN match is added on the server; if the pull after the reordered lifecycle
        // lists it, the stream still reloads.
        server.stored("/v1/users/1/matches").getAsJsonArray().add(JsonParser.parseString("{id:'299',name:'Fresh Duel',tournament_id:'11',"
                + "category:'YOUR_TURN',created_at:'2026-02-01T00:00:00Z',players:[{id:'399',user_id:'1',name:'demo',state:'STARTED',score:0}]}"));
        pull();
        waitFor(() -> texts(list).contains("Fresh Duel"));
    }

    @Test
    public void headerOpensFullListOfItsType_deleteThereRemovesMatch() {
        // Row 7 is the Complete header; clicking it opens the full list of that group as the
        // "LIST" fragment.
        tap(openStream(), 7, 0);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("LIST") != null);
        FilteredStreamFragment filtered = (FilteredStreamFragment) home.getSupportFragmentManager().findFragmentByTag("LIST");
        RecyclerView list = filtered.getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The filtered list has no spacers or headers: the cancelled match first, then three
        // complete ones.
        assertEquals("[3, 2, 2, 2]", types(list));
        assertTrue(texts(filtered.getView()).startsWith("Complete\n"));

        // Deleting row 3 removes match 204 from the server and from the list.
        tap(list, 3, R.id.stream_btn_delete);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertNull(server.stored("/v1/users/1/matches/204"));

        // Close removes the list fragment and shows the stream again.
        filtered.getView().findViewById(R.id.close).performClick();
        assertFalse(filtered.isAdded());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("stream").isHidden());
    }

    @Test
    public void rowActions() {
        RecyclerView list = openStream();
        // Leaders only on a live event's row (the Weekend Cup at 9); the replay list's button says so.
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(4).findViewById(R.id.stream_btn_leaders).getVisibility());
        assertEquals("Replays", ((TextView) list.getLayoutManager().findViewByPosition(9).findViewById(R.id.stream_btn_results)).getText().toString());
        tap(list, 9, R.id.stream_btn_results);
        // peek leaves the intent in place, so startedMatchId can still take it next.
        Intent results = shadowOf(home).peekNextStartedActivity();
        // The results screen is opened with plow_type 323.
        assertEquals(323, results.getIntExtra("plow_type", 0));
        assertEquals("206", startedMatchId(PLOWActivity.class));
        tap(list, 9, R.id.stream_btn_leaders);
        assertEquals("206", startedMatchId(EventScoreboardActivity.class));
        // Row 12, a pending match, switches Home to the PLAY tab through its tournaments button.
        tap(list, 12, R.id.stream_btn_tournaments);
        assertEquals(ReactHomeFragment.Tab.PLAY, ReactHomeFragment.sCurrentTab);

        // Deleting the Weekend Cup removes match 206 from the server and its row from the stream.
        tap(list, 9, R.id.stream_btn_delete);
        waitFor(() -> !texts(list).contains("Weekend Cup"));
        assertNull(server.stored("/v1/users/1/matches/206"));

        // Play opens VersusFragment under the "vs" tag; replay puts WatchReplayFragment in
        // contents_container.
        tap(list, 4, R.id.stream_btn_play);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("vs") instanceof VersusFragment);
        tap(list, 9, R.id.stream_btn_replay);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.contents_container) instanceof WatchReplayFragment);
    }
}
