package com.lanravo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import br.com.vizir.rn.paypal.PayPalPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.common.logging.FLog;
import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.PixelUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanravo.BuildConfig;
import com.lanravo.R;
import com.lanravo.advertisement.interstitial.AdProviderMoPub;
import com.lanravo.api.ApiClient;
import com.lanravo.api.MatchManager;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.LeaderboardFragment;
import com.lanravo.fragment.MatchStreamFragment;
import com.lanravo.fragment.MenuDrawerFragment;
import com.lanravo.fragment.MyAccountFragment;
import com.lanravo.fragment.ProfileFragment;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.TicketzHomeFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.UserTransactionsFragment;
import com.lanravo.fragment.WelcomeBackFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.fragment.dialog.PromoClaimedDialog;
import com.lanravo.model.Match;
import com.lanravo.model.PromoCode;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.push.PushRoutingService;
import com.lanravo.react.LanravoModule;
import com.lanravo.react.LanravoReactPackage;
import com.lanravo.util.AppUtils;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ExtraDimensionsPackage;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoMainReactPackage;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.UserUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.SkillzError;
import retrofit.client.Response;

/**
 * HomeActivity provides the main content and navigation control for the app
 */
public class HomeActivity extends LanravoActivity implements MenuDrawerFragment.NavigationDrawerCallbacks, ForgotLoginDialog.ResetPasswordListener, InAppNotification.NotificationCallback, DrawerLayout.DrawerListener, DefaultHardwareBackBtnHandler {

    /**
     * Store page indexes; STORE_CASH_PAGE is the target of the showStore deep link.
     */
    public static final int STORE_Z_PAGE  = 0;
    public static final int STORE_HOME_PAGE = 1;
    public static final int STORE_CASH_PAGE = 2;
    public static final String HOME       = "home";

    /**
     * This is the intent extra key read by handleDeepLinking. Its value is parsed as a Uri.
     */
    public static final String EXTRA_DEEP_LINK = ".lanravo_deep_link";
    public static final String DEEP_LINK_STORE = "showStore";

    private static final int GMS_REQUEST  = 12345;

    public static final String HIDE_WELCOME_SCREEN = "hide_welcome_screen";
    public static final String USER_DID_LOGIN = "USER_DID_LOGIN";

    private ReactRootView mReactRootView;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // No-op
    }
    @Override
    public void onDrawerOpened(View drawerView) {
        // No-op
    }
    @Override
    public void onDrawerClosed(View drawerView) {
        // No-op
    }
    @Override
    public void onDrawerStateChanged(int newState) {
        // No-op
    }

    /**
     * Current Fragment being displayed on HomeActivity
     */
    public Fragment mCurrentFragmentTab = new Fragment();
    /**
     * Indicates if a recently finished match has just finished and pending results are highest
     * priority
     */
    private static boolean hasMatchResult = false;
    /**
     * Indicates if we've shown the welcome back popup.
     */
    private static boolean hasLaunchedWelcomeBack = false;
    /**
     * Indicates if this activity is currently active.
     */
    static boolean isActive = false;

    /**
     * This must differ from the other request codes used here, such as GMS_REQUEST.
     */
    private static final int PAY_PAL_REQUEST_ID = 9;

    private PayPalPackage payPalPackage;

    /**
     * Manager to obtain match summary information
     */
    private MatchManager mManager;
    /**
     * Indicates if this activity was just created or just returning to check on an Intent for
     * Push Notification routing
     */
    private boolean isActivityFirstCreated;

    /**
     * Singleton instance of this Activity
     */
    private static HomeActivity sHomeActivity = null;
    /**
     * Slide out menu to show user account etc
     */
    private MenuDrawerFragment mMenuDrawerFragment;
    /**
     * Object to acquire the lanravo info
     */
    private LanravoApi mLanravoApi;

    /**
     * Current react native screen
     */
    private ReactHomeFragment mReactHomeFragment;

    /*
     * React Native initialize vars
     */

    private static final String REDBOX_PERMISSION_MESSAGE =
            "Overlay permissions needs to be granted in order for react native apps to run in dev mode";

    /**
     * Each HomeActivity has its own manager, built once by getReactInstanceManager() with this
     * instance's payPalPackage, so a recreated activity does not use the packages of the one
     * it replaces.
     */
    @Nullable
    private ReactInstanceManager mReactInstanceManager;
    /**
     * This is only read as the builder's initial state, so a new manager starts in BEFORE_RESUME.
     */
    private LifecycleState mLifecycleState = LifecycleState.BEFORE_RESUME;

    /**
     * Returns the name of the bundle in assets, or null when running on an emulator
     * with useLocalJSServer set in LanravoPreferences.
     */
    protected @Nullable String getBundleAssetName() {
        final LanravoPreferences prefs = LanravoPreferences.instance(this);
        if (AppUtils.isEmulator() && prefs.getUseLocalJSServer()) {
            return null;
        }
        return "index_android_bundle";
    }

    /**
     * Returns a file path to the JS bundle in assets, or null when running on an emulator
     * with useLocalJSServer set in LanravoPreferences.
     */
    protected @Nullable String getJSBundleFile() {
        LanravoPreferences prefs = LanravoPreferences.instance(this);
        if (AppUtils.isEmulator() && prefs.getUseLocalJSServer()) {
            return null;
        }
        return "assets://index_android_bundle";
    }

    /**
     * Returns the name under which the module is registered in {@code index.android.js} (the
     * module that {@code index.android.js} requires). If that modules defines a root component
     * via {@code AppRegistry} than this is the name of that root component.
     */
    protected String getJSMainModuleName() {
        return "index.android";
    }

    /**
     * Returns whether dev mode should be enabled. This enables e.g. the dev menu.
     *
     * Always disabled.
     */
    protected boolean getUseDeveloperSupport() {
        Timber.d("BuildConfig.DEBUG %b", BuildConfig.DEBUG);
        return false;
    }

    /**
     * Returns a list of {@link ReactPackage} to use with {@link ReactInstanceManager}.
     */
    protected List<ReactPackage> getPackages() {
        // These are added after the PayPal and ExtraDimensions packages.
        return Arrays.<ReactPackage>asList(
                new LanravoMainReactPackage()
                ,new LanravoReactPackage()
                ,new LinearGradientPackage()
        );
    }
    /**
     * Returns launch option {@link Bundle}. This context will be available in JS via
     * {@code this.props} in the root component. By default this returns {@code null}.
     */
    public @Nullable Bundle getLaunchOptions() {
        return null;
    }

    /**
     * Returns the name of the root React component to start.
     */
    public String getMainComponentName() {
        return "LanravoSDK";
    }

    /**
     * Returns this activity's {@link ReactInstanceManager}, creating it if it does not exist yet.
     */
    public ReactInstanceManager getReactInstanceManager() {
        // Creation is lazy, on the first call from onCreate.
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    /**
     * Creates the react instance manager. Simply accesses the shared preferences
     * to check if we're building with a local server, if so, set it in devOption manager
     * else use the bundle built into the app.
     * @return the new react instance manager
     */
    protected ReactInstanceManager createReactInstanceManager() {

        LanravoPreferences prefGlobal = LanravoPreferences.instance(HomeActivity.this);

        // The host is written under React Native's "debug_http_host" key in the default
        // SharedPreferences. commit() is synchronous, so the value is stored before the instance
        // manager is built.
        if (prefGlobal.getUseLocalJSServer()) {
            SharedPreferences mPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this.getApplication());
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("debug_http_host", prefGlobal.getLocalJSServerIP());
            editor.commit();
        }

        ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModuleName(getJSMainModuleName())
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .addPackage(payPalPackage)
                .addPackage(new ExtraDimensionsPackage(this))
                .setInitialLifecycleState(mLifecycleState);

        for (ReactPackage reactPackage : getPackages()) {
            builder.addPackage(reactPackage);
        }
        // Build the bundle from the JS or one of our Assets
        String jsBundleFile = getJSBundleFile();
        // getJSBundleFile() and getBundleAssetName() use the same emulator and useLocalJSServer
        // check. A bundle file is therefore set in every other case.
        if (jsBundleFile != null) {
            builder.setJSBundleFile(jsBundleFile);
        } else {
            builder.setBundleAssetName(getBundleAssetName());
        }
        return builder.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The most recently created instance is the one returned by getHomeActivity() and used for
        // ads.
        sHomeActivity = this;

        // This must be set before getReactInstanceManager() runs at the end of onCreate, because
        // createReactInstanceManager() adds payPalPackage to the builder.
        payPalPackage = new PayPalPackage(this, PAY_PAL_REQUEST_ID);

        mLanravoApi = ApiClient.getInstance(this).api();

        setContentView(R.layout.activity_home);

        // onResume, onStop and launchWelcomeBack use mManager without null checks.
        if (mManager == null) {
            mManager = new MatchManager(this);
        }
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            fm.beginTransaction().add(mReactHomeFragment = new ReactHomeFragment(), HOME).addToBackStack(HOME).commit();
        }
        // Init the sidebar
        mMenuDrawerFragment = (MenuDrawerFragment) fm.findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawer = (DrawerLayout) byId(R.id.drawer_layout);
        drawer.setDrawerListener(this);

        mLanravoApi.getReplaySettings(replaySettingsCallback());

        // Push registration happens only until the user makes a notification choice. The token
        // state is saved as enabled first.
        if (!LanravoPreferences.instance(this).notificationSettingChosen()) {
            LanravoPreferences.instance(this).savePushTokenState(true);
            PushRegistrationService.register(getApplicationContext());
        }


        // Check-in runs only when a stored user exists. Failure is only logged.
        if (mPrefs.getUser() != null) {
            ApiClient.getInstance(this).user().userCheckin(mPrefs.getUser().getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(this, false) {
                @Override
                public void success(Response response) {
                    Timber.i("getUserCheckin success");
                }

                @Override
                public void failure(SkillzError error) {
                    Timber.e("getUserCheckin failure");
                }
            });
        }
        mMenuDrawerFragment.setUp(R.id.navigation_drawer, drawer);


        // This is cleared at the end of onResume, so only the first resume after creation counts
        // as first-created.
        isActivityFirstCreated = true;

        // handle overlay permission if dev mode is enabled
        if (getUseDeveloperSupport() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(HomeActivity.this)) {
            final Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            startActivity(serviceIntent);
            FLog.w("React", REDBOX_PERMISSION_MESSAGE);
            Toast.makeText(
                    this,
                    REDBOX_PERMISSION_MESSAGE,
                    Toast.LENGTH_LONG).show();
        }

        // The extra is removed so a later read of this intent does not reset tutorials again.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean(USER_DID_LOGIN, false)) {
            LanravoModule.resetTutorialsForLogin(getApplicationContext());
            getIntent().removeExtra(USER_DID_LOGIN);
        }

        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The root view fills react_container, and React rendering starts here with no launch
        // options.
        mReactRootView = new ReactRootView(this);
        mReactRootView.startReactApplication(getReactInstanceManager(), getMainComponentName(), getLaunchOptions());
        ViewGroup reactView = (ViewGroup)byId(R.id.react_container);
        reactView.addView(mReactRootView, layoutParams);
    }

    /**
     * Setup content view from layout parameters map
     * @param frame react frame with x, y, width and height in dips
     * @return layout params positioned by margins
     */
    private FrameLayout.LayoutParams getContentViewLayoutParams(ReadableMap frame) {
        // Frame values arrive in dips and are converted to pixels, then truncated by the int
        // casts. For example, x = 10.7 dp at density 2 gives 21.4 px, which becomes a 21 px left
        // margin. Only the left and top margins position the view.
        float y = PixelUtil.toPixelFromDIP(frame.getDouble("y"));
        float x = PixelUtil.toPixelFromDIP(frame.getDouble("x"));

        float width = PixelUtil.toPixelFromDIP(frame.getDouble("width"));
        float height = PixelUtil.toPixelFromDIP(frame.getDouble("height"));

        ViewGroup.MarginLayoutParams marginLayout = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams((int)width, (int)height));
        marginLayout.setMargins((int)x,(int)y,0,0);
        return new FrameLayout.LayoutParams(marginLayout);
    }

    /**
     * Shows the promo code claimed dialog and refreshes the user.
     * @param promoCodeMap react map describing the promo code
     */
    public void showPromoCodeCongrats(ReadableMap promoCodeMap) {
        // The user is refreshed after the dialog is shown so balances reflect the claimed promo.
        PromoCode promoCode = PromoCode.createFromReadableMap(promoCodeMap);
        PromoClaimedDialog dialog = PromoClaimedDialog.newInstance(promoCode);
        dialog.show(getSupportFragmentManager(), "claimed");
        // update user to handle type balance
        UserUtils.updateUser(this);
    }
    /*
        Params
        1.  Destination where destination is a fragment class name or a module name.
        2.  A react rect frame passed to layout a native UI component in terms of x,y,w,h
        3.  Optional arguments passed to a fragment created from a class name
     */
    public void gotoDestination(String destination, ReadableMap frame, ReadableMap params) {
        switch (destination) {
            case "Stream": {
                // Layout params are computed before posting. View changes run inside runOnUiThread
                // so they happen on the main thread whatever thread calls gotoDestination;
                // runOnUiThread runs at once when already on it.
                final FrameLayout.LayoutParams layoutParams = getContentViewLayoutParams(frame);
                clearFragments();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup contentView = (ViewGroup)byId(R.id.inner_fragment_content);
                        contentView.setLayoutParams(layoutParams);
                        gotoMatchStream();
                    }
                });
                break;
            }
            case "Store":
                clearFragments();
                // The Store case ignores frame and params.
                ReactHomeFragment.gotoStore(STORE_HOME_PAGE);
                break;

            case "Leagues": {
                final FrameLayout.LayoutParams layoutParams = getContentViewLayoutParams(frame);
                clearFragments();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup contentView = (ViewGroup)byId(R.id.inner_fragment_content);
                        contentView.setLayoutParams(layoutParams);
                        gotoLeagues();
                    }
                });
                break;
            }
            case "Profile": {
                // The profile is opened with a null argument.
                Fragment profile = ProfileFragment.newInstance(null);
                navigateTo(profile);
            }
            break;
            case "Ticketz":
            {
                TicketzHomeFragment ticketz = new TicketzHomeFragment();
                navigateTo(ticketz);
            }
            break;
            case "SideMenu":
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                        drawerLayout.openDrawer(Gravity.END);
                    }
                });
            }
            break;
            case "SignIn": {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SignInFragment.show(getSupportFragmentManager());
                    }
                });
            }
            break;

            default:
            {
                try {
                    // Only class names under the com.lanravo. prefix are instantiated; any other
                    // destination is ignored. The class must be a Fragment with a public
                    // no-argument constructor. Any lookup, construction or cast failure is caught
                    // and only logged, with no navigation.
                    if (destination.startsWith("com.lanravo.")) {
                        // instantiate the fragment from its class name
                        final Class fragmentClass = Class.forName(destination);
                        final Fragment fragment = (Fragment) fragmentClass.getConstructor()
                                .newInstance();
                        if (params != null) {
                            setArguments(fragment, params);
                        }
                        navigateTo(fragment);
                    }
                } catch (Exception e) {
                    Timber.d("exception thrown instatiating fragment");
                }
            }
        }
    }

    /**
     * The fragment is reused by its "stream" tag and shown or hidden rather than replaced, so its
     * state survives tab switches. A new one is added only the first time.
     */
    public void gotoMatchStream() {

        MatchStreamFragment matchStreamFragment =
                (MatchStreamFragment) getSupportFragmentManager().findFragmentByTag("stream");

        if (matchStreamFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(matchStreamFragment)
                    .hide(mCurrentFragmentTab).commit();
        } else {
            matchStreamFragment = new MatchStreamFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.inner_fragment_content, matchStreamFragment, "stream")
                    .hide(mCurrentFragmentTab).commit();
        }

        mCurrentFragmentTab = matchStreamFragment;

    }

    /**
     * This follows the same reuse pattern as gotoMatchStream, with the "LEAGUES" tag.
     */
    public void gotoLeagues() {

        Fragment frag = getSupportFragmentManager().findFragmentByTag("LEAGUES");

        if (frag != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(frag)
                    .hide(mCurrentFragmentTab).commit();
        } else {
            frag = LeaderboardFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.inner_fragment_content, frag, "LEAGUES")
                    .hide(mCurrentFragmentTab).commit();
        }

        mCurrentFragmentTab = frag;

    }

    /**
     * Any arguments already on the fragment are replaced with a fresh Bundle. Only String, Boolean
     * and Number entries are copied; Null, Map and Array entries are skipped. Numbers are stored
     * as float, so 3 reads back as 3.0f, and large integers lose precision (16777217 becomes
     * 16777216).
     */
    void setArguments(Fragment fragment, ReadableMap arguments) {
        fragment.setArguments(new Bundle());
        ReadableMapKeySetIterator iterator = arguments.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = arguments.getType(key);

            switch (type) {
                case String:
                    fragment.getArguments().putString(key, arguments.getString(key));
                    break;
                case Boolean:
                    fragment.getArguments().putBoolean(key, arguments.getBoolean(key));
                    break;
                case Number:
                    fragment.getArguments().putFloat(key, (float)arguments.getDouble(key));
                    break;
            }
        }
    }
    public void gotoHome() {
        clearFragments();
    }

    /**
     * Each hide is its own commit. The field is reset to an unattached placeholder so later hide()
     * calls in gotoMatchStream and gotoLeagues always have a non-null target.
     */
    public void clearFragments() {
        // hide the current fragment
        if (mCurrentFragmentTab != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(mCurrentFragmentTab).commit();
        }
        Fragment streamList = getSupportFragmentManager().findFragmentByTag("LIST");
        if (streamList != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(streamList).commit();
        }
        Fragment lbView = getSupportFragmentManager().findFragmentByTag("LEAGUESDETAIL");
        if (lbView != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(lbView).commit();
        }

        mCurrentFragmentTab = new Fragment();
    }

    /**
     * Each navigation is added to the back stack, so onBackPressed pops it. The animations are set
     * before replace() so they apply to this transaction.
     */
    @Override
    public void navigateTo(Fragment aFragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_qtr_left, R.anim.slide_in_qtr_left, R.anim.slide_out_right);

        trans.replace(R.id.contents_container, aFragment).commit();
    }

    /**
     * On Start updates whether this activity is active or not
     */

    @Override
    protected void onStart() {
        super.onStart();
        HomeActivity.isActive = true;
    }

    /**
     * On Stop updates whether this activity is active or not as well as set matches to be marked as
     * seen
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Completed matches are marked seen on every stop so they are not offered again in welcome
        // back.
        markMatchesAsSeen();

        HomeActivity.isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy();
        }
    }

    /**
     * Updates the saved game and app settings from the server
     */
    private void updateGameSettings() {
        // Settings are refreshed on every resume. On failure the stored settings stay as they
        // were.
        LanravoPreferences prefGlobal = LanravoPreferences.instance(HomeActivity.this);
        mLanravoApi.getSettings(new Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] settingCells, Response response) {
                prefGlobal.updateSettings(settingCells);
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e("Error getting Game Settings");
            }
        });
    }

    /**
     * Method is called when a MatchSummaryEvent is posted to the single bus from the match manager.
     *
     * @param event will contain the new match results to show in the welcome back fragment.
     */
    @Subscribe
    public void launchWelcomeBack(MatchSummaryEvent event) {
        Timber.d("EVENT LAUNCH WELCOME BACK = " + event.matches);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Check that a versus fragment isn't already being displayed.
        Fragment existingVersusFragment = fragmentManager.findFragmentByTag("vs");

        // Welcome back is shown only when no "vs" fragment exists, an activity instance is
        // registered, and at least one match is present.
        if (existingVersusFragment == null && sHomeActivity != null && event.matches != null && event.matches.size() > 0) {

            navigateToHomeThenFragment(WelcomeBackFragment.newInstance(event));

            // Mark these games as matches that have been seen, so as not to cause duplicates
            mManager.markAsSeen(event.matches);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Between onStop and onStart the push is kept on the current intent, and onResume routes
        // it through handleLaunchIntent. A null push still sets the key; navigatePushMessage
        // ignores null.
        PushMessage push = intent.getParcelableExtra("pushMessage");
        if (HomeActivity.isActive) {
            handleLaunchIntent(intent);
        } else if (getIntent() != null) {
            // Keep the push on the current intent so it is handled on resume
            getIntent().putExtra("pushMessage", push);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /// React Hooks
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }

        // Update game settings after resume
        updateGameSettings();

        Timber.d("RESUME HOME SCREEN");
        // This registration is paired with the unregister in onPause, so the subscribers here only
        // receive events while resumed.
        SingletonBus.INSTANCE.register(this);

        SingletonBus.INSTANCE.setPaused(false);

        // && binds tighter than ||, so this reads foreground || (!hasMatchResult &&
        // isActivityFirstCreated). The summary is fetched on every return to the foreground, and
        // on the first resume after onCreate unless a match result is pending.
        if (didApplicationComeToForeground() ||  !hasMatchResult && isActivityFirstCreated) {
            mManager.fetchSummary(LanravoUserPreferences.instance(this).getUser(), getApplicationContext(), getSupportFragmentManager());
        }

        // Clear match result information so it can only be processed once
        hasMatchResult = false;

        // Make sure that the user has google play services available
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            Timber.d(getResources().getString(R.string.skz_sign_in_google_services_available));
        } else {
            GooglePlayServicesUtil.getErrorDialog(result, this, GMS_REQUEST).show();
        }

        // Send any push that we missed while paused
        for (PushMessage message : LanravoPreferences.instance(this).getPushMessages()) {
            onPushAvailable(message);
        }
        PushRoutingService.PUSH_MESSAGE_BUS.register(this);

        // handleLaunchIntent removes the push extra before routing, so the same push is not routed
        // again on a later resume.
        handleLaunchIntent(getIntent());

        isActivityFirstCreated = false;


        // These extras are not removed here, so every resume with the same intent applies them
        // again.
        if ( getIntent().getExtras() != null) {
            if(getIntent().getExtras().getBoolean("isLaunchStore", false)) {
                  ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString(UserTransactionsFragment.BALANCE_TAG, "").equalsIgnoreCase(UserTransactionsFragment.CASH_VALUE_TAG)) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString(UserTransactionsFragment.BALANCE_TAG, "").equalsIgnoreCase(UserTransactionsFragment.Z_VALUE_TAG)) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString(UserTransactionsFragment.BALANCE_TAG, "").equalsIgnoreCase(UserTransactionsFragment.TICKETZ_VALUE_TAG)) {
                TicketzHomeFragment ticketz = new TicketzHomeFragment();
                navigateTo(ticketz);
            }
        }
    }

    /**
     * This returns the link host, or null when no deep link extra is present. Only the showStore
     * host navigates, to the cash page. The extra is removed so the link is handled once.
     */
    public String handleDeepLinking() {
        if (getIntent().hasExtra(EXTRA_DEEP_LINK)) {
            Uri link = Uri.parse(getIntent().getExtras().getString(EXTRA_DEEP_LINK));

            if (DEEP_LINK_STORE.equals(link.getHost())) {
                navigateToStore(STORE_CASH_PAGE);
            }

            // Remove deep linking
            getIntent().removeExtra(EXTRA_DEEP_LINK);

            // Return host
            return link.getHost();
        }
        return null;
    }

    /**
     * The extra is removed before navigating, so re-entering with the same intent does not route
     * twice.
     */
    private void handleLaunchIntent(final Intent intent) {
        if (intent.hasExtra("pushMessage")) {
            PushMessage push = intent.getParcelableExtra("pushMessage");
            intent.removeExtra("pushMessage");
            navigatePushMessage(push);
        }
    }

    @Override
    public void navigatePushMessage(PushMessage pushMessage) {
        if (pushMessage != null && pushMessage.navigation != null) {
            // The null check is needed because switching on a null String throws. Unknown
            // navigation values do nothing.
            switch (pushMessage.navigation) {
                case "trophies":
                    navigateToHomeThenFragment(new TrophyHomeFragment());
                    break;
                case "tournament":
                    navigateHomeToTab(ReactHomeFragment.Tab.HOME);
                    break;
                case "leaderboard":
                    navigateHomeToTab(ReactHomeFragment.Tab.LEAGUES);
                    break;
                case "tournamentResults":
                    navigateHome();
                    break;
                case "rematchChallenge":
                    navigateHome();
                default:
                    break;
            }
        }
    }

    public static HomeActivity getHomeActivity() {
        return sHomeActivity;
    }

    @Subscribe
    public void onPushAvailable(PushMessage aPush) {
        Timber.d("Push: %s", aPush);

        // The notification is shown in notification_container over the current screen.
        InAppNotification.show(getSupportFragmentManager(), R.id.notification_container, aPush);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
        }
        SingletonBus.INSTANCE.unregister(this);
        SingletonBus.INSTANCE.setPaused(true);
        PushRoutingService.PUSH_MESSAGE_BUS.unregister(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mReactInstanceManager != null) {
            // The menu key opens the dev options only while dev support is enabled.
            if (mReactInstanceManager.getDevSupportManager().getDevSupportEnabled() && keyCode == KeyEvent.KEYCODE_MENU) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNavItemSelected(int itemId) {
        // Exit returns before the drawer is closed or any transaction is made.
        Fragment fragment = null;
        if (itemId == R.id.menu_exit) {
            GameUtils.exitLanravo(this);
            return;
        } else if (itemId == R.id.menu_profile) {
            fragment = new ProfileFragment();
        } else if (itemId == R.id.menu_account) {
            fragment = new MyAccountFragment();
        } else if (itemId == R.id.menu_help) {
            fragment = new HelpFragment();
        } else if (itemId == R.id.menu_ticketz) {
            fragment = new TicketzHomeFragment();
        } else if (itemId == R.id.menu_trophies) {
            fragment = new TrophyHomeFragment();
        } else if (itemId == R.id.menu_friends) {
            fragment = new FriendsFragment();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.END);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .addToBackStack("sidemenu");
        trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_qtr_left,
                        R.anim.slide_in_qtr_left, R.anim.slide_out_right)
                .replace(R.id.contents_container, fragment);
        trans.commit();
    }


    /**
     * Replaces anything showing on the home screen in order to show the fragment on top. Call when
     * there is a need to force focus to one screen location.
     *
     * @param fragment will be shown immediately
     */
    private void navigateToHomeThenFragment(Fragment fragment) {
        // Make sure we are home
        navigateHome();
        if (fragment != null) {
            navigateTo(fragment);
        }
    }

    public void navigateHomeToTab(ReactHomeFragment.Tab aTab) {
        // in case we're in the React Native home sub-layer.
        try {
            // This pops every back stack entry above the one named HOME and keeps that entry.
            // popBackStackImmediate throws IllegalStateException once state is saved; that is
            // caught and logged, and the tab is still switched.
            getSupportFragmentManager().popBackStackImmediate(HOME, 0);
        } catch (IllegalStateException e) {
            Timber.e("Error on checking state");
        }
        ReactHomeFragment.switchToTab(aTab, false);
    }

    public void navigateToStore(int storeTab) {
        navigateHomeToTab(ReactHomeFragment.Tab.STORE);
        ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, storeTab, false);
    }

    public void navigateHome(){
        /**
         * The default tab for home is HOME fragment.
         *
         */
        navigateHomeToTab(ReactHomeFragment.Tab.HOME);
    }

    /**
     * The tutorial is started before the native fragments are hidden.
     */
    public void showMainTutorial() {
        LanravoModule.startTabTutorial();
        clearFragments();
    }

    @Override
    public void setTitle(CharSequence aTitle) {
        // no op
    }

    @Override
    public void setTitle(int titleId) {
        // no op
    }

    /**
     * The fragment back stack is unwound first. Only when it is empty does React Native get the
     * press, and it calls invokeDefaultOnBackPressed when JS does not handle it.
     */
    @Override
    public void onBackPressed() {
        if (checkBackMonitors()) {
            return;
        }
        int count = getSupportFragmentManager().getBackStackEntryCount();

        if (count > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * With an empty back stack, completed matches are marked seen before exiting, because onStop
     * may not run before the exit.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            markMatchesAsSeen();
            GameUtils.exitLanravo(this);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Marks the new completed matches as seen.
     */
    private void markMatchesAsSeen(){
        // Only matches under the "COMPLETED" key are marked; the map values are copied into a list
        // for markAsSeen.
        Map<String, Match> matches = mManager.getNewMatches("COMPLETED");
        final List<Match> matchesList = new ArrayList<Match>(matches.values());
        mManager.markAsSeen(matchesList);
    }

    private boolean checkBackMonitors() {
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        int len = frags.size();
        for (int i = len - 1; i >= 0; i--) {
            Fragment frag = frags.get(i);
            if (frag != null && frag.isVisible() && (frag instanceof BackStackMonitor)) {
                if (((BackStackMonitor) frag).onBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This uses the static instance, not this, as the ad host.
     */
    public void showInsterstitialForAdUnit(String adUnit, com.facebook.react.bridge.Callback callback) {
        MopubEventsDelegate delegate = new MopubEventsDelegate();
        delegate.callback = callback;
        AdProviderMoPub.displayAdForUnit(sHomeActivity, adUnit, delegate);
    }

    /**
     * One delegate is created per ad request, carrying that request's JS callback. Failure reports
     * false and a shown ad reports true. A click destroys the ad provider and finishes the
     * activity.
     */
    class MopubEventsDelegate implements MoPubInterstitial.InterstitialAdListener {
        public com.facebook.react.bridge.Callback callback;
        @Override
        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            AdProviderMoPub.readyToDisplayAds = true;
            // The ad is shown only when the loaded interstitial reports ready.
            if(moPubInterstitial.isReady()) {
                AdProviderMoPub.mInterstitial.show();
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
            Timber.d("Mopub failed to load %s", moPubErrorCode.toString());
            if (callback != null) {
                callback.invoke(false);
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            AdProviderMoPub.readyToDisplayAds = false;
            if (callback != null) {
                callback.invoke(true);
            }
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
            AdProviderMoPub.onDestroy();
            HomeActivity.sHomeActivity.finish();
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

        }
    }
    /**
     * Once a reset password request is sent the reset password dialog is closed and this method is
     * called to inform the user that their email was sent.
     */
    @Override
    public void resetPasswordRequestSent() {
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, false, true, false);
        dialog.show(getSupportFragmentManager());
    }

    private class StackListener implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {
        FragmentManager mManager;
        View mBack;
        View mLogo;
        View mTitle;

        public StackListener(FragmentManager aManager, View aBackButton, View aLogo, View aTitle) {
            mManager = aManager;
            mBack = aBackButton;
            mLogo = aLogo;
            mTitle = aTitle;

            mBack.setOnClickListener(this);
            onBackStackChanged();
        }

        @Override
        public void onClick(View aView) {
            onBackPressed();

        }

        @Override
        public void onBackStackChanged() {
            if (mManager.getBackStackEntryCount() <= 1) {
                mBack.setVisibility(View.GONE);
                mLogo.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
            } else {
                mBack.setVisibility(View.GONE);
                mLogo.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
            }
        }

    }

    private static class MenuListener implements View.OnClickListener {
        public static final int GRAV = Gravity.END;
        DrawerLayout mDrawer;

        public MenuListener(DrawerLayout aDrawer) {
            mDrawer = aDrawer;
        }

        @Override
        public void onClick(View aView) {
            if (mDrawer != null) {
                mDrawer.openDrawer(GRAV);
            }
        }

    }

    /**
     * Replay settings are stored only on success. A failure leaves the saved ones unchanged.
     */
    private Callback<ReplaySettings> replaySettingsCallback() {

        LanravoPreferences prefGlobal = LanravoPreferences.instance(HomeActivity.this);

        return new Callback<ReplaySettings>() {
            @Override
            public void success(ReplaySettings replaySettings, Response response) {
                Timber.d("Got reply settings");
                Timber.d(replaySettings.toString());
                prefGlobal.updateReplaySettings(replaySettings);
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.d("No response for replay settings");
            }
        };
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the PayPal request code is forwarded; other results go to super only.
        switch (requestCode) {
            case PAY_PAL_REQUEST_ID:
                payPalPackage.handleActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
