/*
 * Robolectric tests of Home's profile, account, friends and leaderboard screens, run against the
 * harness's server. Before each test the user signs in, HomeActivity is launched, and the test
 * waits for the welcome-back fragment. Each test then opens a screen and compares all of its
 * visible text, one line per TextView, with the seeded user's data. Some tests then follow a
 * button or a list row and check the screen or intent it opens.
 */
package com.lanravo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.facebook.react.bridge.ReadableMap;
import com.lanravo.activity.EventScoreboardActivity;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.UserTransactionsFragment;
import com.lanravo.fragment.WelcomeBackFragment;
import com.lanravo.model.Match;
import com.lanravo.react.LanravoModule;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, my account, friends and leaderboard screens of Home. */
public class AccountScreensTest extends Harness {
    private HomeActivity home;

    /** Home for the signed-in user, settled once its match summary (and the local DB) is loaded. */
    @Before
    public void openHome() {
        signIn();
        home = launch(HomeActivity.class, null).get();
        // The welcome-back fragment in the contents container marks Home as fully loaded.
        waitFor(() -> shown() instanceof WelcomeBackFragment);
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.contents_container);
    }

    /** Taps a side-menu item and waits until its screen shows the expected text. */
    private void open(int item, String expected) {
        home.findViewById(item).performClick();
        // Waiting for the exact text, not just the fragment, gives the screen's server requests
        // time to answer.
        waitFor(() -> texts(shown().getView()).equals(expected));
    }

    @Test
    public void profileAndAccountShowTheUser_accountLeadsToTransactions() {
        open(R.id.menu_profile, "demo\nTrophies: 2 of 3\n");
        open(R.id.menu_account, "Username: demo\nEmail: demo@example.com\nCash: $25.50\nZ: 1200\nTransactions\n");
        // On the account screen the info button leads to the transaction list.
        shown().getView().findViewById(R.id.info_button).performClick();
        waitFor(() -> shown() instanceof UserTransactionsFragment);
    }

    @Test
    public void friendsSharesTheServersInvitation() {
        open(R.id.menu_friends, "Play me! Code DEMO1\nInvite friends\n");
        shown().getView().findViewById(R.id.info_button).performClick();
        // The share is started wrapped in a chooser, so the send intent itself is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play me! Code DEMO1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Come play with me", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void leaderboardListsLiveEvents_tapOpensScoreboard() {
        // gotoDestination takes a frame map with x, y, width and height; each is set to 100.0
        // here.
        Map<String, Object> frame = new HashMap<>();
        for (String k : new String[] {"x", "y", "width", "height"}) {
            frame.put(k, 100.0);
        }
        home.getReactInstanceManager().getCurrentReactContext().getNativeModule(LanravoModule.class)
                .gotoDestination("Leagues", new ReadableMap(frame), null);
        // One pass of idling runs the posted navigation before the LEAGUES fragment is looked up.
        waitFor(() -> true);
        Fragment leagues = home.getSupportFragmentManager().findFragmentByTag("LEAGUES");
        assertEquals("Your live events\nWeekend Cup\n", texts(leagues.getView()));
        ListView list = leagues.getView().findViewById(R.id.info_list);
        // Tapping the first row must open the scoreboard for match 206 with a plow_tag extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EventScoreboardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("206", ((Match) intent.getParcelableExtra(EventScoreboardActivity.MATCH)).getId());
        assertTrue(intent.hasExtra("plow_tag"));
    }
}
