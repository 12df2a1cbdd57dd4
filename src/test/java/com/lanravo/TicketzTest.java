/*
 * Robolectric tests drive the Ticketz home fragment and the tier info fragment against the
 * server's stored JSON, reading each screen back as joined text and each medal image as a tier
 * string. The home test runs in order. The first open shows the tutorial and sets the seen flag,
 * then the prizes load. A claim goes through the "prize" details fragment and lowers the balance,
 * and a claim above the balance leaves it unchanged. A last claim is left while its follow-up
 * requests are held. info() writes ticketz_info into the stored user before signing in, so each
 * call shows its own figures.
 */
package com.lanravo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanravo.fragment.TicketzHomeFragment;
import com.lanravo.fragment.TicketzInfoFragment;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ticketz home with its header, prizes and claim, the tier info screen and the tutorial. */
public class TicketzTest extends OnHome {

    /** The tier of the medal an image shows, e.g. "2x", or "-" when hidden. */
    private String medal(View view, int id) {
        ImageView image = view.findViewById(id);
        // isShown also checks the parents, so a medal inside a hidden group reads "-"; otherwise
        // Robolectric's shadow gives the resource id the drawable was created from, and the
        // characters at indexes 3 and 4 of its entry name are kept.
        return image.isShown() ? app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()).substring(3, 5) : "-";
    }

    @Test
    public void homeShowsTierAndPrizes_aClaimedPrizeIsAnnouncedAndLowersTheBalance() {
        TicketzHomeFragment ticketz = new TicketzHomeFragment();
        View view = open(ticketz);
        // Only the first open shows the tutorial, which is why the info test marks Ticketz as seen
        // before opening home.
        assertTrue(dialog("ticketz_tutorial").isShowing());
        assertTrue(LanravoUserPreferences.instance(app).hasSeenTicketz());
        RecyclerView prizes = view.findViewById(R.id.skz_ticketz_recyclerview);
        waitFor(() -> prizes.getChildCount() == 2);
        // The figures fit a goal of 25,000: 25,000 − 12,500 = 12,500 reads "12K" and the bar is at
        // 50; after the 3,000 claim, 25,000 − 9,500 = 15,500 reads "15K", so the thousands are
        // cut, not rounded.
        assertTrue(texts(view).startsWith("12500 Ticketz\nEARN 12K MORE FOR\n"));
        assertEquals(50, ((ProgressBar) view.findViewById(R.id.skz_profile_ticketz_progressbar)).getProgress());
        assertEquals("2x 3x", medal(view, R.id.skz_ticketz_my_tier) + " " + medal(view, R.id.skz_ticketz_next_tier));
        assertEquals("Sticker pack\n3,000 Ticketz\n", texts(prizes.getChildAt(0)));
        prizes.getChildAt(0).performClick();
        // The details fragment is added under the tag "prize" only once its transaction runs, so
        // its view is read after the wait.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("prize") != null);
        View details = home.getSupportFragmentManager().findFragmentByTag("prize").getView();
        assertEquals("Sticker pack\nFive stickers\n3,000 Ticketz\nClaim\n", texts(details));
        details.findViewById(R.id.skz_ticketz_details_claim).performClick();
        waitFor(() -> texts(view).startsWith("9500 Ticketz\nEARN 15K MORE FOR\n"));
        // The claim is stored on the server with the first prize's id as prize_id.
        assertEquals("41", server.stored("/v1/users/1/ticketz_claims").getAsJsonArray().get(0).getAsJsonObject().get("prize_id").getAsString());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("prize"));
        // Six seconds of main-looper time let the claim message's timed animation finish; the
        // title keeps the claimed prize's name although its group ends hidden.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // the message has faded in and out again
        assertEquals("Sticker pack", ((TextView) view.findViewById(R.id.skz_ticketz_claimed_prize_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.skz_ticketz_claimed_group).getVisibility());
        assertTrue(texts(view).startsWith("9500 Ticketz\n"));
        // a prize above the balance is refused, as a failed request is shown
        prizes.getChildAt(1).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("prize") != null);
        home.getSupportFragmentManager().findFragmentByTag("prize").getView().findViewById(R.id.skz_ticketz_details_claim).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The refusal shows as a toast, and the stored balance stays at 9500.
        assertEquals(9500, server.stored("/v1/users/1/ticketz_info/balance").getAsLong());
        // the screen is left after a claim, before the reloaded user comes
        home.onBackPressed();
        // Back closes the details left open by the refused claim, so the first prize can be opened
        // again.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("prize") == null);
        prizes.getChildAt(0).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("prize") != null);
        home.getSupportFragmentManager().findFragmentByTag("prize").getView().findViewById(R.id.skz_ticketz_details_claim).performClick();
        // The latch is taken after the claim click and released only once Ticketz home is no
        // longer added; drain then lets the held answers reach a detached fragment.
        CountDownLatch hold = holdRequests();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("prize") == null);
        home.onBackPressed();
        waitFor(() -> !ticketz.isAdded());
        hold.countDown();
        drain();
    }

    /** Opens the info screen from Ticketz home for a user with this ticketz info; its text and medals. */
    private String info(String ticketzInfo) {
        // JsonObject.add replaces any ticketz_info already on the stored user, so each of the
        // three calls in a row starts from its own figures.
        server.stored("/v1/users/1").getAsJsonObject().add("ticketz_info", JsonParser.parseString(ticketzInfo));
        signIn();
        click(R.id.skz_ticketz_info_btn);
        String tag = TicketzInfoFragment.class.getCanonicalName();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View view = home.getSupportFragmentManager().findFragmentByTag(tag).getView();
        waitFor(() -> texts(view).contains("earn"));
        // Lines starting with "Tier resets" are cut out; the previous, own and next medals and the
        // bar's progress are appended on the last line, separated by spaces.
        String shown = texts(view).replaceAll("Tier resets.*\n", "") + medal(view, R.id.skz_ticketz_info_prev_tier) + " " + medal(view, R.id.skz_ticketz_info_my_tier)
                + " " + medal(view, R.id.skz_ticketz_info_next_tier) + " " + ((ProgressBar) view.findViewById(R.id.skz_ticketz_info_progressbar)).getProgress();
        view.findViewById(R.id.skz_ticketz_info_close).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) == null);
        // Everything up to and including the first newline is dropped, so the screen's first line
        // is never compared.
        return shown.substring(shown.indexOf('\n') + 1);
    }

    @Test
    public void infoShowsThePreviousOwnAndNextTierFigures() {
        LanravoUserPreferences.instance(app).setSeenTicketz(true);
        open(new TicketzHomeFragment());
        // The bar shows the percent of the goal reached: 12,500 of 25,000 gives 50, 20,000 of
        // 200,000 gives 10, and 500 of 10,000 gives 5.
        assertEquals("0\n10,000\n25,000\nMy Ticketz: 12500\nYou earn 2x Ticketz\n1x 2x 3x 50",
                info("{balance:12500,goal:25000,progress:12500,multiplier:2,next_multiplier:3}"));
        // top tier: no next tier; the one below is shown with the 4x medal and figure
        assertEquals("50,000\n100,000\nMy Ticketz: 120000\nYou earn 6x Ticketz\n4x 6x - 10",
                info("{balance:120000,goal:200000,progress:20000,multiplier:6,next_multiplier:0}"));
        // bottom tier: no previous tier
        assertEquals("0\n10,000\nMy Ticketz: 500\nYou earn 1x Ticketz\n- 1x 2x 5",
                info("{balance:500,goal:10000,progress:500,multiplier:1,next_multiplier:2}"));
    }
}
