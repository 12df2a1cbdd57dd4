/*
 * Tests the trophy home fragment. open() waits for the list adapter, names() reads the laid-out
 * rows as titles with "+" where the claim button shows, and restore() rebuilds the screen from the
 * state a shown one saved. Claiming through the tutorial's OK moves a trophy from the upcoming
 * list to the completed one, and the Completed and Upcoming buttons switch between the lists.
 * restore() reassigns list, so names() afterwards reads the restored screen.
 */
package com.lanravo;

import android.app.AlertDialog;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trophies, their filters, the claim of an awarded trophy, the tutorial and the header. */
public class TrophyTest extends OnHome {
    private RecyclerView list;

    private View open() {
        View view = open(new TrophyHomeFragment());
        list = view.findViewById(R.id.skz_trophy_recyclerview);
        waitFor(() -> list.getAdapter() != null);
        return view;
    }

    /** The names of the listed trophies, each followed by "+" when it can be claimed. */
    private String names() {
        // Only attached children are read, so the wait for a finished layout makes them match the
        // adapter's current data.
        waitFor(() -> !list.isLayoutRequested());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(texts(row.findViewById(R.id.skz_row_title)).trim())
                    .append(row.findViewById(R.id.skz_row_button).isShown() ? "+ " : " ");
        }
        return out.toString().trim();
    }

    @Test
    public void tutorialOkClaimsTheAwardedTrophyWhichMovesToCompleted() {
        View view = open();
        waitFor(() -> texts(view).startsWith("2/3"));
        // Two of three trophies give 200 / 3 = 66.67, cut to 66.
        assertEquals(66, ((ProgressBar) view.findViewById(R.id.skz_trophy_progressbar)).getProgress());
        assertEquals("First Win+ Champion", names());
        // OK on the tutorial claims the awarded trophy 31, First Win, and sets the seen flag; the
        // claimed dialog follows.
        ok("tutorial");
        assertTrue(LanravoUserPreferences.instance(app).hasSeenTrophies());
        AlertDialog claimed = dialog("claimed");
        assertEquals("Trophy claimed!", shadowOf(claimed).getTitle().toString());
        assertEquals("First Win\nWin a match", shadowOf(claimed).getMessage().toString());
        assertEquals("CLAIMED", server.stored("/v1/users/1/trophies/31").getAsJsonObject().get("state").getAsString());
        ok("claimed");
        assertEquals("Champion", names());
        click(R.id.skz_trophy_completed_btn);
        // Once claimed, First Win leaves the upcoming list and shows with Newcomer under
        // Completed.
        assertEquals("First Win Newcomer", names());
        assertTrue(view.findViewById(R.id.skz_trophy_completed_btn).isSelected());
    }

    @Test
    public void awardedTrophiesLeadInReverseOrder_claimedOnesOnlyUnderCompleted_tutorialOnlyOnce() {
        JsonArray trophies = server.stored("/v1/users/1/trophies").getAsJsonArray();
        trophies.add(JsonParser.parseString("{id:'34',name:'Streak',state:'AWARDED'}"));
        trophies.add(JsonParser.parseString("{id:'35',name:'Veteran',state:'claimed'}"));
        LanravoUserPreferences.instance(app).setSeenTrophies(true);
        open();
        // Streak was stored after First Win yet leads, so awarded trophies come first in reverse
        // order. State "claimed" in lower case still counts as claimed, so Veteran shows only
        // under Completed.
        assertEquals("Streak+ First Win+ Champion", names());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("tutorial"));
        click(R.id.skz_trophy_completed_btn);
        assertEquals("Newcomer Veteran", names());
        click(R.id.skz_trophy_upcoming_btn);
        assertEquals("Streak+ First Win+ Champion", names());
        assertFalse(home.findViewById(R.id.skz_trophy_completed_btn).isSelected());
    }

    /** Opens the screen as Android restores it, after the process was gone, from the state the given one saved. */
    private void restore(TrophyHomeFragment shown) {
        Parcel parcel = Parcel.obtain();
        home.getSupportFragmentManager().saveFragmentInstanceState(shown).writeToParcel(parcel, 0);
        // The read has to start from the beginning of what was written.
        parcel.setDataPosition(0);
        TrophyHomeFragment restored = new TrophyHomeFragment();
        // setInitialSavedState is only allowed before the fragment is added, so it comes before
        // navigateTo.
        restored.setInitialSavedState(Fragment.SavedState.CREATOR.createFromParcel(parcel));
        home.navigateTo(restored);
        waitFor(() -> restored.getView() != null);
        list = restored.getView().findViewById(R.id.skz_trophy_recyclerview);
    }

    @Test
    public void restoredScreenShowsTheSavedTrophies_orLoadsThemIfSavedBeforeTheyCame() throws Exception {
        LanravoUserPreferences.instance(app).setSeenTrophies(true);
        open();
        restore((TrophyHomeFragment) screen());
        // Newcomer appears among the restored rows, though a fresh load lists only First Win and
        // Champion, so these rows come from the saved state.
        assertEquals("First Win+ Newcomer Champion", names());

        CountDownLatch hold = holdRequests();
        TrophyHomeFragment early = new TrophyHomeFragment();
        home.navigateTo(early);
        waitFor(() -> early.getView() != null);
        // The state is saved while the trophy request is held, before any trophies came; the
        // restored screen then loads them itself once the latch is released.
        restore(early);
        hold.countDown();
        waitFor(() -> list.getAdapter() != null);
        assertEquals("First Win+ Champion", names());
    }
}
