/*
 * Drives the Help screen of a signed-in Home through each of its entries against the test server's
 * stored records, and waits on fragment tags, view text or stored data rather than on fixed times.
 * openHelp opens the Help fragment through the inherited open, then waits for the progress modal
 * to go, so later clicks land on a loaded screen. The contact test edits the stored user record in
 * place to steer the account and email checks. The tutorial test edits stored tournaments and then
 * opens a fresh Help so the edited data is read.
 */
package com.lanravo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanravo.fragment.ContactUsFragment;
import com.lanravo.fragment.GameTutorialFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.SupportMessagesFragment;
import com.lanravo.fragment.TicketzHomeFragment;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help entries, and the contact flow through the account and email checks. */
public class HelpTest extends OnHome {

    /**
     * Every test here starts with this; waiting for the progress_modal tag to disappear is what
     * lets the entries be clicked safely.
     */
    private void openHelp() {
        open(new HelpFragment());
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("progress_modal") == null);
    }

    /**
     * Sets the field's text directly, with no key events, so the screen sees only the final value.
     */
    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    @Test
    public void contactAsksForAnEmailThenItsVerificationThenSendsTheMessage() {
        // Edits to this stored object show up in the server's later answers, which the
        // verification step further down relies on.
        JsonObject user = server.stored("/v1/users/1").getAsJsonObject();
        // An empty email together with an unverified flag makes the contact entry go through both
        // the email capture and the verification dialogs.
        user.addProperty("email", "");
        user.addProperty("email_verified", false);
        openHelp();
        click(R.id.help_contact);
        // Confirming the account-required prompt leads on to the email capture dialog.
        ok("AccountRequiredDialog");
        ((EditText) shadowOf((AlertDialog) dialog("capture_email")).getView()).setText("new@example.com");
        ok("capture_email");
        dialog("VerifyEmailDialog");
        // The server wrote the captured address into this same user object.
        assertEquals("new@example.com", user.get("email").getAsString());
        String tokens = "/v1/users/1/email/verification_tokens";
        // The token request is sent in the background, so its record is awaited before the count
        // of exactly one is checked.
        waitFor(() -> server.stored(tokens) != null);
        assertEquals(1, server.stored(tokens).getAsJsonArray().size());
        // The email is marked verified on the server before OK is pressed, so the verify dialog
        // passes through to the contact form.
        user.addProperty("email_verified", true);
        ok("VerifyEmailDialog");
        waitFor(() -> screen() instanceof ContactUsFragment);
        type(R.id.contact_subject, "Hello");
        type(R.id.contact_message, "Where is my prize?");
        click(R.id.contact_send);
        // A non-empty status text is taken as the sign that the send has finished.
        waitFor(() -> ((TextView) home.findViewById(R.id.contact_status)).length() > 0);
        JsonArray tickets = server.stored("/v1/users/1/support_tickets").getAsJsonArray();
        // The new message is read at index 1 because the stored ticket list already holds one
        // seeded ticket.
        assertEquals("Where is my prize?", tickets.get(1).getAsJsonObject().get("body").getAsString());
        assertCovers(screen());
        home.navigateTo(SupportMessagesFragment.newInstance());
        // The support list shows a ticket as subject with its status in parentheses, then the body
        // on the next line.
        waitFor(() -> screen() instanceof SupportMessagesFragment && texts(screen().getView()).contains("Hello (open)\nWhere is my prize?"));
    }

    @Test
    public void gameTutorialShowsTheCheapestZTournamentsImageElseSaysNotAvailable() {
        openHelp();
        click(R.id.help_game_tutorial);
        // The image view is taken from the dialog found by the fragment's tag constant, before the
        // image has arrived.
        ImageView image = dialog(HelpFragment.IMAGE_GAME_TAG).findViewById(R.id.game_image);
        // Picasso hands images on in timed batches
        waitFor(() -> {
            // Each poll idles the main looper for 300 ms so queued image deliveries can run.
            shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(300));
            return image.getDrawable() != null;
        });
        // the cheapest Z tournament now has no image; the free cash one with an image is no Z one
        server.stored("/v1/tournaments/11").getAsJsonObject().addProperty("z_fee", 30);
        server.stored("/v1/tournaments/13").getAsJsonObject().addProperty("tutorial_image_url", "http://127.0.0.1:1/c.png");
        // A fresh Help fragment is needed so the tutorial entry reads the edited tournaments.
        home.navigateTo(new HelpFragment());
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("progress_modal") == null);
        click(R.id.help_game_tutorial);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The not-available text is searched for in the latest dialog's whole window.
        assertTrue(texts(alert.getWindow().getDecorView()).contains(app.getString(R.string.skz_game_tutorial_not_available)));
        // shown with no image address, it shows no image and still closes
        GameTutorialFragment.show(home.getSupportFragmentManager());
        dialog("GameTutorialFragment").findViewById(R.id.ok_button).performClick();
        // The tag disappearing shows that the OK button dismissed the fragment.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("GameTutorialFragment") == null);
    }

    @Test
    public void otherEntriesOpenTutorialsFaqContactAndSupportMessages() {
        // Ticketz is marked as already seen before Help opens.
        LanravoUserPreferences.instance(app).setSeenTicketz(true);
        openHelp();
        click(R.id.help_ticketz_tutorial);
        assertTrue(screen() instanceof TicketzHomeFragment);
        // The Ticketz tutorial entry both opens Ticketz home and shows the ticketz_tutorial dialog
        // over it.
        assertTrue(dialog("ticketz_tutorial").isShowing());
        home.onBackPressed();
        waitFor(() -> screen() instanceof HelpFragment);
        click(R.id.help_faq);
        assertCovers(screen());
        click(R.id.faq_contact);
        assertTrue(screen() instanceof ContactUsFragment);
        // Two backs are needed: the first leaves Contact Us, the second leaves the FAQ.
        home.onBackPressed();
        home.onBackPressed();
        waitFor(() -> screen() instanceof HelpFragment);
        click(R.id.help_support_messages);
        // Replies are shown with a "> " prefix; the seeded reply appearing means the thread has
        // loaded.
        waitFor(() -> texts(screen().getView()).contains("> We are looking into it."));
        assertCovers(screen());
        // The seeded ticket's subject, status and body come first in the screen's text.
        assertTrue(texts(screen().getView()).startsWith("Missing prize (open)\nMy prize did not arrive."));
        type(R.id.support_reply, "Thanks");
        click(R.id.support_send);
        // The sent reply appears in the thread with the same prefix.
        waitFor(() -> texts(screen().getView()).contains("> Thanks"));
        home.onBackPressed();
        waitFor(() -> screen() instanceof HelpFragment);
        click(R.id.help_tutorial);
        // The React context records each JS call as an array whose first element is the method
        // name; only the latest one is checked.
        List<Object[]> js = home.getReactInstanceManager().getCurrentReactContext().jsCalls;
        assertEquals("startTabTutorial", js.get(js.size() - 1)[0]);
        // Starting the tab tutorial leaves the Help screen.
        assertFalse(screen() instanceof HelpFragment);
    }
}
