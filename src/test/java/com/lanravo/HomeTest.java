/*
 * Launches Home as a signed-in user and checks what it does at start-up and afterwards: check-in,
 * stored settings, push registration, the side menu, the JS bridge module, pushes, promo and ad
 * calls, and the back key. open fills the controller, activity, React context and LanravoModule
 * fields that the tests then use, so it must come after signIn and before anything else. Calls
 * from native code to JS are read from the React context's jsCalls list; tab scans it for the
 * latest switchToTab, and map builds the ReadableMap arguments the bridge methods take.
 */
package com.lanravo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonElement;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.MatchManager;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.MatchStreamFragment;
import com.lanravo.fragment.MyAccountFragment;
import com.lanravo.fragment.ProfileFragment;
import com.lanravo.fragment.TicketzHomeFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.WelcomeBackFragment;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRoutingService;
import com.lanravo.react.LanravoModule;
import com.lanravo.util.GameSetting;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home screen, its side menu, the JS bridge, pushes, promo, ads and back. */
public class HomeTest extends Harness {
    /**
     * Kept so tests can pause, resume and recreate Home.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * The bridge module, called directly by the tests the way JS would call it.
     */
    private LanravoModule js;
    private ReactApplicationContext react;

    /** Opens Home for the signed-in user and waits until start-up has settled (welcome back shown). */
    private void open() {
        controller = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        home = controller.get();
        react = home.getReactInstanceManager().getCurrentReactContext();
        js = react.getNativeModule(LanravoModule.class);
        // Welcome back appearing is the sign that start-up has settled.
        waitFor(() -> shown() instanceof WelcomeBackFragment);
    }

    /**
     * Null when the contents container is empty, as happens after backing out to the root.
     */
    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.contents_container);
    }

    /** The last tab sent to JS. */
    private String tab() {
        // Each switchToTab call overwrites the previous one, so the loop returns the argument of
        // the last such call, or null when there was none.
        String tab = null;
        for (Object[] call : react.jsCalls) {
            tab = "switchToTab".equals(call[0]) ? call[1].toString() : tab;
        }
        return tab;
    }

    private static ReadableMap map(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        // The arguments are read as key-value pairs in turn; for example, map("x", 10, "y", 20)
        // gives {x=10, y=20}, and a repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return new ReadableMap(m);
    }

    @Test
    public void startUpRegistersModulesChecksInStoresSettingsAndRegistersPush() {
        signIn();
        LanravoPreferences prefs = LanravoPreferences.instance(app);
        // The token is stored before Home opens, so start-up has one to register.
        prefs.setPushToken("tok-1");
        open();
        assertNotNull(js);
        // Check-in and token registration run in the background, so both records are awaited.
        waitFor(() -> server.stored("/v1/users/1/checkin") != null && server.stored("/v1/users/1/notification_tokens") != null);
        assertTrue(server.stored("/v1/users/1/notification_tokens").toString().contains("tok-1"));
        // Server settings are copied into preferences at start-up, and the seeded data holds 3 for
        // this one.
        assertEquals("3", prefs.getSetting(GameSetting.MAX_PLAY_AGAIN_Z));
        assertTrue(prefs.getReplaySetting().isEnabled());
        // Robolectric has no Play services: the user is told so
        AlertDialog playServices = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(playServices.isShowing() && shadowOf(playServices).getMessage().toString().contains("Google Play services"));
        // a recreated Home builds its own React manager, with its own packages
        ReactInstanceManager first = home.getReactInstanceManager();
        controller.recreate();
        // The recreated activity must build its own manager rather than reuse the first.
        assertNotSame(first, controller.get().getReactInstanceManager());
    }

    @Test
    public void sideMenuItemsOpenTheirScreens_exitReturnsToGame() {
        signIn();
        open();
        // The two arrays pair up by index: each menu item with the screen class it must open.
        int[] items = {R.id.menu_profile, R.id.menu_account, R.id.menu_help, R.id.menu_ticketz, R.id.menu_trophies, R.id.menu_friends};
        Class<?>[] screens = {ProfileFragment.class, MyAccountFragment.class, HelpFragment.class, TicketzHomeFragment.class, TrophyHomeFragment.class, FriendsFragment.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            waitFor(() -> true);
            assertEquals(screens[i], shown().getClass());
        }
        home.findViewById(R.id.menu_exit).performClick();
        // Exit finishes Home with RESULT_CANCELED.
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(home).getResultCode());
    }

    @Test
    public void exitItemHiddenWhenServerForbidsExit() {
        signIn();
        // The stored settings are a list of name/value cells, and the EXIT_ALLOWED cell is set to
        // false in place.
        for (JsonElement cell : server.stored("/v1/settings").getAsJsonArray()) {
            if ("EXIT_ALLOWED".equals(cell.getAsJsonObject().get("name").getAsString())) {
                cell.getAsJsonObject().addProperty("value", "false");
            }
        }
        open();
        // The Home opened before the setting reached preferences still shows the exit item; only a
        // Home launched after that hides the frame.
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu_exit_frame).getVisibility());
        waitFor(() -> !LanravoPreferences.instance(app).isExitAllowed());
        Activity next = launch(HomeActivity.class, new Intent(app, HomeActivity.class)).get();
        assertEquals(View.GONE, next.findViewById(R.id.menu_exit_frame).getVisibility());
    }

    @Test
    public void gotoDestinationCases() {
        signIn();
        open();
        FragmentManager fm = home.getSupportFragmentManager();
        // Stream takes its frame in dp, and the container's top margin becomes y scaled by the
        // display density; for example, y=20 at density 2 gives 40 px.
        js.gotoDestination("Stream", map("x", 10, "y", 20, "width", 100, "height", 200), null);
        waitFor(() -> true);
        Fragment stream = fm.findFragmentByTag("stream");
        assertTrue(stream instanceof MatchStreamFragment && stream.isVisible());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) home.findViewById(R.id.inner_fragment_content).getLayoutParams();
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals((int) (20 * density), lp.topMargin);
        // Switching to Leagues hides the stream fragment rather than removing it.
        js.gotoDestination("Leagues", map("x", 0, "y", 0, "width", 100, "height", 200), null);
        waitFor(() -> true);
        assertTrue(fm.findFragmentByTag("LEAGUES").isVisible());
        assertTrue(stream.isHidden());
        // Store goes to JS as a tab switch to page 1; if the assertion fails, its message is the
        // tab string.
        js.gotoDestination("Store", null, null);
        assertTrue(tab(), tab().contains("tab=STORE") && tab().contains("page=1"));
        js.gotoDestination("Profile", null, null);
        waitFor(() -> shown() instanceof ProfileFragment);
        js.gotoDestination("Ticketz", null, null);
        waitFor(() -> shown() instanceof TicketzHomeFragment);
        js.gotoDestination("SideMenu", null, null);
        waitFor(() -> true);
        // The drawer opens after a delay, so a second of looper time is run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.computeScroll(); // a step of the opening slide, which Robolectric does not draw
        assertTrue(drawer.isDrawerVisible(Gravity.END));
        js.gotoDestination("SignIn", null, null);
        waitFor(() -> fm.findFragmentByTag("signin") != null);
        // A name that is not a known destination is used as a fragment class name, and the map
        // becomes its arguments: numbers arrive as floats and null values are left out.
        js.gotoDestination(FriendsFragment.class.getName(), null, map("who", "demo", "first", true, "n", 3, "none", null));
        waitFor(() -> shown() instanceof FriendsFragment);
        assertEquals("demo", shown().getArguments().getString("who"));
        assertTrue(shown().getArguments().getBoolean("first"));
        assertEquals(3f, shown().getArguments().getFloat("n"), 0);
        assertFalse(shown().getArguments().containsKey("none"));
        // The back stack depth is recorded to show that an unknown class and an unknown name both
        // add nothing.
        int depth = fm.getBackStackEntryCount();
        js.gotoDestination("com.lanravo.NoSuchFragment", null, null);
        js.gotoDestination("Nowhere", null, null);
        waitFor(() -> true);
        assertEquals(depth, fm.getBackStackEntryCount());
    }

    @Test
    public void deepLinkAndBalanceTags() {
        signIn();
        open();
        // The deep link is put on the current intent; the first handleDeepLinking call reports its
        // host and opens the Store tab.
        home.getIntent().putExtra(HomeActivity.EXTRA_DEEP_LINK, "lanravo://showStore");
        Object[] host = new Object[2];
        js.handleDeepLinking(args -> host[0] = args[0]);
        assertEquals("showStore", host[0]);
        assertTrue(tab().contains("tab=STORE"));
        // A second call answers null, so the link is used only once.
        js.handleDeepLinking(args -> host[1] = args[0]);
        assertNull(host[1]);

        // Both the cash and z balance tags open the Store tab on resume; jsCalls is cleared each
        // round so tab sees only that round's call.
        for (String tag : new String[] {"cash", "z"}) {
            react.jsCalls.clear();
            home.setIntent(new Intent().putExtra("tag_balance", tag));
            controller.pause().resume();
            assertTrue(tab().contains("tab=STORE"));
        }
        // The ticketz tag opens Ticketz home instead.
        home.setIntent(new Intent().putExtra("tag_balance", "ticketz"));
        controller.pause().resume();
        waitFor(() -> shown() instanceof TicketzHomeFragment);
    }

    @Test
    public void pushShownAsNoticeRoutesOnTap_missedPushShownOnResume() {
        signIn();
        open();
        PushMessage push = new PushMessage();
        push.title = "Trophy!";
        push.message = "You won one";
        push.navigation = "trophies";
        // While Home is in the foreground, a routed push appears as a notice in the notification
        // container.
        PushRoutingService.route(app, push);
        View notices = home.findViewById(R.id.notification_container);
        waitFor(() -> texts(notices).contains("You won one"));
        ((ViewGroup) notices).getChildAt(0).performClick();
        waitFor(() -> shown() instanceof TrophyHomeFragment && texts(notices).isEmpty());
        assertTrue(tab().contains("tab=HOME"));

        // A push routed while Home is paused is not shown then; it appears only after resume.
        controller.pause();
        push.message = "Missed me";
        PushRoutingService.route(app, push);
        waitFor(() -> true);
        assertFalse(texts(notices).contains("Missed me"));
        controller.resume();
        waitFor(() -> texts(notices).contains("Missed me"));
    }

    @Test
    public void promoClaimedShowsDialogAndRefreshesUser() {
        signIn();
        open();
        // The stored balance is changed first so the refreshed user can be told apart from the
        // cached one.
        server.stored("/v1/users/1").getAsJsonObject().addProperty("cash_balance", 30.5);
        js.showPromoCodeCongrats(map("code", "WELCOME5", "amount", 5, "type", "cash"));
        // The promo call refreshes the user from the server; the wait ends when preferences hold
        // the new balance.
        waitFor(() -> LanravoUserPreferences.instance(app).getUser().getCashBalance() == 30.5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is built from the code, the amount and the type.
        assertEquals("WELCOME5: 5 cash added to your balance.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void interstitialWithoutAdServerAnswersFalse() {
        signIn();
        open();
        List<Object> answers = new ArrayList<>();
        js.showInsterstitialForAdUnit("home-unit", args -> answers.add(args[0]));
        // The first answer is read right after the call with no wait, so the false answer arrives
        // synchronously.
        assertEquals(false, answers.get(0));
    }

    @Test
    public void backClosesMonitoredDetailsThenPopsScreens_atRootMarksMatchesSeenAndExits() {
        signIn();
        open();
        // a match completed since the welcome back, stored by a refresh
        server.stored("/v1/users/1/matches/207").getAsJsonObject().addProperty("category", "COMPLETED");
        Object[] done = new Object[1];
        // The refresh stores the user's matches, so the newly completed one is counted as new.
        ApiClient.getInstance(app).updateUserMatches(callback(done));
        waitFor(() -> done[0] != null);
        MatchManager manager = new MatchManager(app);
        // Exactly one completed match is new before backing out.
        assertEquals(1, manager.getNewMatches("COMPLETED").size());

        home.findViewById(R.id.menu_ticketz).performClick();
        waitFor(() -> shown() instanceof TicketzHomeFragment);
        RecyclerView prizes = home.findViewById(R.id.skz_ticketz_recyclerview);
        waitFor(() -> prizes.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first prize opens the prize details fragment.
        prizes.findViewHolderForAdapterPosition(0).itemView.performClick();
        FragmentManager fm = home.getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag("prize") != null);
        home.onBackPressed(); // Ticketz closes its own prize details
        waitFor(() -> fm.findFragmentByTag("prize") == null);
        // The detail overlay stops taking taps once the details close.
        assertFalse(home.findViewById(R.id.skz_ticketz_detail_overlay).isClickable());
        // The next back pops Ticketz and returns to welcome back.
        home.onBackPressed();
        waitFor(() -> shown() instanceof WelcomeBackFragment);
        home.onBackPressed();
        // Popping welcome back leaves the container empty but does not finish Home.
        waitFor(() -> shown() == null);
        assertFalse(home.isFinishing());
        // Back at the empty root finishes Home with RESULT_CANCELED, and the new completed matches
        // are then marked as seen.
        home.onBackPressed();
        waitFor(home::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(home).getResultCode());
        assertTrue(manager.getNewMatches("COMPLETED").isEmpty());
    }
}
