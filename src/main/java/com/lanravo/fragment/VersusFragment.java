/*
 * Shows a full-screen pre-match overlay that puts the current user against an opponent, or against
 * a live-event placeholder, with the tournament's fee, prize and player count. It then counts down
 * to joining or creating the match through UserApi. onAttach reads the arguments and the stored
 * user, which onCreateView needs to build the views and restore a saved countdown. onResume either
 * requests screen-capture permission, whose result starts the countdown, or starts it directly.
 * The countdown runnable is posted on the clock view, shrinks mTimeToStart, fades the screen and
 * calls startMatch at zero. Opening the details child dialog stops the countdown, and hideDetails
 * restarts it from the time that remains.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.FontManager;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.UserUtils;
import com.lanravo.widget.AvatarImageView;
import com.lanravo.widget.ClockViewGroup;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.UUID;

import retrofit.RetrofitError;
import retrofit.SkillzError;

public class VersusFragment extends OverlayDialogFragment implements BackStackMonitor, FragmentManager.OnBackStackChangedListener {

    public static final String TAG = VersusFragment.class.getCanonicalName();

    /**
     * Argument keys; the match key is only written when a match is given, so getParcelable returns
     * null for it in onAttach otherwise.
     */
    private static final String ARG_TOURNAMENT          = ".tournament";
    private static final String ARG_MATCH               = ".match";

    /**
     * Keys for the countdown and details state kept across recreation; they are written in
     * onSaveInstanceState and read back in onCreateView.
     */
    private static final String ICICLE_TIME_TO_START    = ".timeToStart";
    private static final String ICICLE_IS_DETAILS_SHOWN = ".detailsShown";

    /**
     * Request code for the screen-capture intent, matched again in onActivityResult.
     */
    private static final int PERMISSION_CODE = 1;

    // time-related constants
    private static final long SECOND = 1000;

    private Tournament  mTournament;
    private Match       mMatch;
    private User        mUser;
    private UserApi     mUserApi;
    private LanravoUserPreferences preference;
    /**
     * Created once per fragment instance and passed on every joinMatch call, so a retry from the
     * failure dialog sends the same id; a recreated fragment gets a new one.
     */
    private String requestTransactionId = UUID.randomUUID().toString();

    private FontButton      mBeginMatchButton;
    private View            mDetailsButton;
    private boolean         mDetailsShown;
    private VersusDetailsFragment mDetails;

    private ClockViewGroup  mClock;
    /**
     * Milliseconds left before the match starts, 10 s by default, replaced by the saved value
     * after recreation.
     */
    private long            mTimeToStart = 10 * SECOND;
    /**
     * elapsedRealtime of the last countdown tick; each tick subtracts the time since it from
     * mTimeToStart.
     */
    private long            mLastTick;

    private View            mFadeView;
    /**
     * Set only when the capture request returns RESULT_OK, so onResume does not ask again after
     * the permission activity closes.
     */
    private boolean          mPermissionsAcquired = false;
    // guards against starting the match more than once
    private boolean         mStartingMatch;

    private AutoResizeTextView mHeaderTitle;
    private AutoResizeTextView  mHeaderDescription;

    /**
     * Time of the last accepted details click, used for a one-second debounce.
     */
    private long lastClickTime = 0;
    /**
     * Creates a new instance for a specific tournament and optional match
     * @param aTournament the tournament object to use with this fragment
     * @param aMatch the match to use with this fragment, may be null
     * @return the new instance
     */
    public static VersusFragment newInstance(@NonNull Tournament aTournament, @Nullable Match aMatch) {
        // The arguments bundle is kept by the framework, so onAttach can read the tournament and
        // match again after the fragment is recreated.
        VersusFragment frag = new VersusFragment();
        // save state for rotations
        frag.setArguments(new Bundle());
        frag.getArguments().putParcelable(ARG_TOURNAMENT, aTournament);
        if (aMatch != null) frag.getArguments().putParcelable(ARG_MATCH, aMatch);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These fields must be set here, before onCreateView, which reads mTournament, mMatch and
        // mUser directly.
        mTournament     = getArguments().getParcelable(ARG_TOURNAMENT);
        mMatch          = getArguments().getParcelable(ARG_MATCH);
        mUserApi        = ApiClient.getInstance(activity).user();
        preference  = LanravoUserPreferences.instance(activity);
        mUser           = preference.getUser();
        // Registering on the child manager lets onBackStackChanged notice when the details dialog
        // leaves its back stack.
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // set the animation style - dialogs don't use the animation set for the activity
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationLeft;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        View view = inflater.inflate(R.layout.fragment_versus, container, false);

        // setup players
        ViewGroup playerFrameLeft = byId(view, R.id.skz_vs_player_left);
        View playerLeft = inflater.inflate(R.layout.layout_vs_player, playerFrameLeft, false);
        // The left side is always the signed-in user, aligned to the right edge of its frame.
        setupPlayer(playerLeft, mUser.getUsername(), mUser.getId(), mUser.getAvatarUrl(), mUser.getFlagUrl(), Gravity.RIGHT);
        // setup "YOU" tag for current player
        byId(playerLeft, R.id.skz_vs_avatar_you_tag).setVisibility(View.VISIBLE);
        playerFrameLeft.addView(playerLeft);

        ViewGroup playerFrameRight = byId(view, R.id.skz_vs_player_right);
        View playerRight = inflater.inflate(R.layout.layout_vs_player, playerFrameRight, false);
        // Live events show a generic "everyone" opponent. Otherwise every player whose id differs
        // from the user's is written into the same view, so with several opponents the last one
        // wins. With no match, the right view keeps its layout defaults.
        if(mTournament.isLiveEvent()) {
            setupEventPlayers(playerRight);
        } else {
            if(mMatch != null) {
                for (Player player : mMatch.getPlayers()) {
                    if (!player.getUserId().equals(mUser.getId())) {
                        setupPlayer(playerRight, player.getName(), player.getUserId(), player.getAvatarUrl(), player.getFlagUrl(), Gravity.LEFT);
                    }
                }
            }
        }

        playerFrameRight.addView(playerRight);

        // get some views
        mClock = byId(view, R.id.skz_clock_frame);
        mFadeView = byId(view, R.id.skz_vs_black_fade_layer);

        // button to view match details
        mDetailsButton = byId(view, R.id.skz_btn_match_rules);
        mDetailsButton.setOnClickListener(mMatchDetailsClickListener);

        // button to skip countdown
        mBeginMatchButton = byId(view, R.id.skz_btn_begin_match);
        mBeginMatchButton.setOnClickListener(mBeginMatchClickListener);

        // setup header title
        mHeaderTitle = byId(view, R.id.skz_vs_match_title);
        mHeaderTitle.setText(mTournament.getName());
        // setup header description
        mHeaderDescription = byId(view, R.id.skz_vs_match_description);
        // Live events show the description and a green title with the live gradient; other
        // tournaments hide the description and enlarge the title instead.
        if(mTournament.isLiveEvent()) {
            mHeaderDescription.setText(mTournament.getDescription());
            mHeaderTitle.setTextColor(0xFF00FF00);
            mHeaderTitle.setGradient(R.array.versus_title_live);

        } else {
            resizeHeader();
            mHeaderTitle.setGradient(R.array.versus_title);
        }

        // setup player count
        TextView players = byId(view, R.id.skz_game_type);
        // Integer.MAX_VALUE marks a tournament with no player limit.
        if(mTournament.getMaxPlayers() == Integer.MAX_VALUE) {
            // Unlimited # of players
            players.setText(R.string.skz_vs_unlimited_players);
        } else {
            players.setText(getString(R.string.skz_vs_players, mTournament.getMaxPlayers()));
        }

        // setup entry fee
        TextView fee = byId(view, R.id.skz_game_fee);
        // setup prize pool
        FontTextView prize = byId(view, R.id.skz_vs_prize);
        if(mTournament.isCash()) {
            // A cash live event with at least one ticket offer shows its entry count instead of a
            // cash fee. Non-cash tournaments show the Z fee with the symbol substituted and reveal
            // the Z prize icon.
            if(mTournament.isLiveEvent() && mTournament.getLiveEvent() != null && mTournament.getLiveEvent().getTicket_offers().size() > 0) {
                fee.setText(getString(R.string.skz_vs_fee_entry_fmt, mTournament.getLiveEvent().getEntries()));
            } else {
                fee.setText(getString(R.string.skz_vs_fee_cash_fmt, mTournament.getCashFee()));
            }

            prize.setText(getString(R.string.skz_tournament_cash_prize_double, mTournament.getTotalCashPrize()));
            prize.setGradient(R.array.cash_gradient_colors);
        } else {
            fee.setText(FontManager.instance(getActivity()).changeZStringToZSymbol(getString(R.string.skz_vs_fee_z_fmt, mTournament.getZFee())));
            byId(view, R.id.skz_vs_prize_z).setVisibility(View.VISIBLE);
            prize.setText("" + mTournament.getTotalZPrize());
            prize.setGradient(R.array.z_gradient_colors);
        }

        // Restoring here overrides the 10 s default. A restored mDetailsShown of true keeps
        // onResume from starting the countdown.
        if (savedInstanceState != null) {
            mTimeToStart    = savedInstanceState.getLong(ICICLE_TIME_TO_START);
            mDetailsShown   = savedInstanceState.getBoolean(ICICLE_IS_DETAILS_SHOWN);
        }
        return view;
    }

    /**
     * Converts dp to pixels with density and rounds by adding 0.5 before truncating. At density
     * 2.0 the margin is 4*2+0.5=8.5, giving 8 px, and the padding is 15*2+0.5=30.5, giving 30 px.
     * At density 1.5 they give 6 px and 23 px.
     */
    private void resizeHeader(){
        mHeaderDescription.setVisibility(View.GONE);
        int leftAndRightPadding = 15;
        int topAndBottomMargin = 4;

        float scale = getResources().getDisplayMetrics().density;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        int margin = (int) (topAndBottomMargin * scale + 0.5f);

        params.setMargins(0, margin, 0, margin);
        int padding = (int) (leftAndRightPadding * scale + 0.5f);

        mHeaderTitle.setLayoutParams(params);
        mHeaderTitle.setPadding(padding,0,padding,0);

    }

    /**
     * Turns the opponent slot into the live-event placeholder: transparent avatar frame, the
     * live-event icon, the "everyone" name and no flag.
     */
    private void setupEventPlayers(View rightPlayerView){
        View frame = byId(rightPlayerView, R.id.avatar_frame);
        frame.setBackgroundColor(Color.TRANSPARENT);

        AvatarImageView rightImage = byId(rightPlayerView, R.id.skz_vs_avatar);
        rightImage.setImageResource(R.drawable.liveevent_vs_icon);

        TextView username = byId(rightPlayerView, R.id.skz_vs_player_name);
        username.setText(R.string.skz_event_player_everyone);

        ImageView imageView = byId(rightPlayerView, R.id.skz_vs_player_flag);
        imageView.setVisibility(View.GONE);
    }


    /**
     * The cast requires the player frames to be FrameLayouts, because inflating with a parent
     * gives the view that parent's params type. Avatar and flag are only loaded when their URL is
     * non-null. The flag falls back to the unknown-flag drawable if Picasso fails to load it.
     */
    private void setupPlayer(View aPlayerView, String aName, String aPlayerId, String aAvatarUrl, String aFlagUrl, int aGravity) {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) aPlayerView.getLayoutParams();
        params.gravity = aGravity;
        aPlayerView.setLayoutParams(params);

        // setup username
        TextView username = byId(aPlayerView, R.id.skz_vs_player_name);
        username.setText(aName);

        // setup user avatar
        if (aAvatarUrl != null) {
            AvatarImageView avatar = byId(aPlayerView, R.id.skz_vs_avatar);
            avatar.setPlayerIdAndAvatar(aPlayerId, aAvatarUrl);
        }

        // setup user flag
        if (aFlagUrl != null) {
            ImageView flag = byId(aPlayerView, R.id.skz_vs_player_flag);
            Picasso.with(flag.getContext()).load(aFlagUrl).error(R.drawable.ic_flag_unknown).into(flag);
        }
    }

    //Click events for the match details button
    private View.OnClickListener mMatchDetailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Preventing duplication of screens for fast clicks
            long now = new Date().getTime();
            // Clicks within 1000 ms of the last accepted one are dropped. For example, with clicks
            // at 0, 600 and 1100 ms, the 600 ms click is ignored and the 1100 ms click is
            // accepted.
            if(now - lastClickTime < SECOND) return;
            lastClickTime = now;
            // The details fragment is created once and reused. The countdown is stopped and the
            // flag set before showing it. The back-stack entry makes the child back-stack count
            // nonzero, which onBackStackChanged relies on.
            if (!mDetailsShown) {
                if (mDetails == null) {
                    mDetails = VersusDetailsFragment.newInstance(mTournament);
                }
                stopCountdown();
                mDetailsShown = true;
                mDetails.setFullscreen(true);
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("details");
                mDetails.show(fragmentTransaction, "details");
            }
        }
    };

    private View.OnClickListener mBeginMatchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // While details are open this button closes them instead.
            if (mDetailsShown) {
                hideDetails();
                return;
            }
            // skip countdown if more than 3 seconds away
            if (mTimeToStart > 3000) {
                mTimeToStart = 3000;
                mBeginMatchButton.setOnClickListener(null);
                mBeginMatchButton.setBackgroundResource(R.drawable.btn_bg_orange_med);
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        Timber.d("Back Pressed..");
        if (mDetailsShown) {
            hideDetails();
            return true;
        }
        return false;
    }

    @Override
    public void onBackStackChanged() {
        // Covers the details dialog being removed some other way, such as by its own back press,
        // while the flag still says it is shown.
        boolean detailsVisible = getChildFragmentManager().getBackStackEntryCount() > 0;
        if (!detailsVisible && mDetailsShown) {
            hideDetails();
        }
    }

    /**
     * Clears the flag before popping, so the onBackStackChanged call the pop causes finds it false
     * and does not call hideDetails again. The countdown resumes from the time left.
     */
    public void hideDetails() {
        if (isAdded()) {
            mDetailsShown = false;
            startCountdown();
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On Lollipop and later, cash tournaments need screen capture permission before the
        // countdown may run, and the countdown then starts from onActivityResult. If LanravoContext
        // already holds a permission result, no request is made.
        if (
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && // 5.0 or later
                        (mTournament.isCash()) && // type is cash
                        (!mPermissionsAcquired) && // not already acquired
                        (LanravoContext.getReplayResultData() == null) // no permission on stack

                ) {
            MediaProjectionManager projectionManager =
                    (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            // The user's answer arrives in onActivityResult under PERMISSION_CODE.
            Intent intent = projectionManager.createScreenCaptureIntent();
            startActivityForResult(intent, PERMISSION_CODE);
        } else if (!mDetailsShown) {
            // confirm permission has been granted on APIs supporting them
            // before starting countdown
            startCountdown();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On approval the result is stored in LanravoContext for replay capture and the countdown
        // begins. A refusal dismisses the overlay when still added, so a cash match does not start
        // without the permission.
        if (requestCode == PERMISSION_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                LanravoContext.setReplayPermissions(resultCode, data);
                mPermissionsAcquired = true;
                startCountdown();
            } else if (isAdded()) {
                dismiss();
            }
        }
    }
    
    /**
     * Resetting mLastTick first keeps time spent paused from being subtracted. restart clears the
     * kill flag left by stopCountdown, so the match can start at zero again.
     */
    public void startCountdown() {
        mLastTick = SystemClock.elapsedRealtime();
        mCountdown.restart();
        mClock.post(mCountdown);
    }
    
    /**
     * Each tick subtracts the real time elapsed and shows whole seconds by truncation. The clock
     * only moves down: a one-second step animates through decrement, and a larger drop, such as 7
     * to 3 after a skip, jumps with setNumber. For example, 10000 ms minus a 100 ms tick leaves
     * 9900, so setTo is 9 and a clock showing 10 decrements.
     */
    private KillableRunnable mCountdown = new KillableRunnable() {
        @Override
        public void run() {
            mTimeToStart -= SystemClock.elapsedRealtime() - mLastTick;
            
            // update clock and time marches downward (don't allow it to go up)
            int setTo = (int) (mTimeToStart / SECOND);
            int current = mClock.getCurrentValue();
            if (setTo < current) {
                if (current - setTo == 1) {
                    mClock.decrement();
                } else {
                    mClock.setNumber(setTo);                        
                }
            }
            
            // fade to black as it's about to start
            long target = 100; // update frequency
            // Over the last 3 s the overlay darkens toward 0.9 alpha and ticks every 33 ms instead
            // of 100 ms; at 1500 ms left, alpha is 0.9*(1-0.5)=0.45.
            if (mTimeToStart < 3000) {
                float alpha = .9f * (1 - mTimeToStart / 3000f);
                mFadeView.setAlpha(alpha);
                target = 33;
            }
            
            // Because of integer division, setTo reaches 0 as soon as fewer than 1000 ms remain,
            // so the match starts then. The kill check stops a tick that was already running when
            // stopCountdown was called from starting the match.
            if (setTo > 0) {
                mLastTick = SystemClock.elapsedRealtime();
                mClock.postDelayed(this, target);
            } else if (!isKilled()){
                startMatch();
            }
        }
    };
    
    public void stopCountdown() {
        mClock.removeCallbacks(mCountdown);
        mCountdown.kill();
    }
    
    /**
     * Carries a kill flag that stopCountdown sets and startCountdown clears; mCountdown reads it
     * before starting the match.
     */
    private abstract class KillableRunnable implements Runnable {
        private boolean isKilled = false;
        @Override
        public void run() {               
        }
        public void restart() {
            isKilled = false;
        }
        public final void kill() {
            isKilled = true;
        }
        public boolean isKilled() {
            return isKilled;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal while the details are open closes the details and resumes the countdown
        // instead of taking the overlay down.
        if (mDetailsShown) {
            hideDetails();
        } else {
            super.onDismiss(dialog);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume restarts the countdown from the stored mTimeToStart, so no time passes while
        // paused.
        stopCountdown();
    }  
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the fragment is recreated.
        outState.putLong(ICICLE_TIME_TO_START, mTimeToStart);
        outState.putBoolean(ICICLE_IS_DETAILS_SHOWN, mDetailsShown);
    }
    
    /**
     * Starts the match once; further calls are ignored
     */
    public void startMatch() {
        // mStartingMatch is never reset here. Retries from the failure dialog therefore call
        // joinMatch directly rather than coming back through this method. Removing the listeners
        // stops the details and skip buttons from acting once joining has begun.
        if (mStartingMatch) {
            return;
        }
        mStartingMatch = true;
        mDetailsButton.setOnClickListener(null);
        mBeginMatchButton.setOnClickListener(null);
        joinMatch();
    }
    
    /**
     * Joins a match on the current tournament and starts the game
     */
    private void joinMatch() {
        // The replay settings are only logged here.
        ReplaySettings replaySettings = LanravoPreferences.instance(getActivity()).getReplaySetting();
        if (replaySettings != null) {
            Timber.d(replaySettings.toString());
        } else {
            Timber.d("Can't get replay settings");
        }

        // With no match, or a live-event match, the user joins by tournament using the transaction
        // id. A rematch whose category is "COMPLETED" creates a new rematch, and any other rematch
        // accepts the existing match by id. Every other existing match also goes through
        // createRematch.
        if(mMatch != null) {
            if (mMatch.isRematch()) {
                if(mMatch.getCategory().equals("COMPLETED")){
                    UserApi.Rematch rematch = new UserApi.Rematch(getActivity(), mTournament, mMatch);
                    mUserApi.createRematch(mUser.getId(), rematch, getJoinMatchCallback());
                } else {
                    UserApi.AcceptRematch rematch = new UserApi.AcceptRematch(getActivity());
                    mUserApi.acceptMatch(mUser.getId(), mMatch.getId(), rematch, getJoinMatchCallback());
                }

            } else if(mMatch.isLiveEvent()) {
                UserApi.JoinMatch join = new UserApi.JoinMatch(getActivity(), mTournament);
                mUserApi.joinMatch(mUser.getId(), requestTransactionId, join, getJoinMatchCallback());

            } else {
                UserApi.Rematch rematch = new UserApi.Rematch(getActivity(),mTournament, mMatch);
                mUserApi.createRematch(mUser.getId(), rematch, getJoinMatchCallback());
            }
        } else {
            UserApi.JoinMatch join = new UserApi.JoinMatch(getActivity(), mTournament);
            mUserApi.joinMatch(mUser.getId(), requestTransactionId, join, getJoinMatchCallback());
        }
    }
    
    /**
     * Callback to process a newly created match
     * @return the processed callback
     */
    private LanravoCallback<Match> getJoinMatchCallback() {
        // The activity is captured now, so the callback still holds it after the fragment
        // detaches. Both outcomes do nothing once the fragment is no longer added.
        final FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = getFragmentManager();

        return new LanravoCallback<Match>(activity.getApplicationContext(), fragmentManager, false, true) {
            @Override
            public void success(Match aMatch) {
                // make sure the fragment is still attached before starting the game
                if (!isAdded()){
                    return;
                }

                // The match is stored in LanravoContext before the game launches. A launch
                // exception is logged and shown as a toast, and the user is refreshed in finally
                // whatever the outcome.
                LanravoContext.setCurrentMatch(mTournament, aMatch);
                try {
                    GameUtils.startGame(activity);
                } catch (Exception e) {
                    Timber.e(e, getString(R.string.skz_vs_fail_join_match));
                    placeholderToast(getString(R.string.skz_vs_fail_join_match));

                } finally {
                    UserUtils.updateUser(activity);
                }
            }
            
            @Override
            public void failure(SkillzError error) {

                if (!isAdded()) {
                    return;
                }

                GeneralAlertDialog dialog;
                // Network errors get the timeout dialog with its listener passed in; other errors
                // use the generic dialog, whose listener is set statically. In both, the positive
                // button retries with the same transaction id.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    final GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                        @Override
                        public void onDialogPositiveClick(DialogFragment dialog) {
                            joinMatch();
                        }

                        @Override
                        public void onDialogNegativeClick(DialogFragment dialog) {
                            // Inside HomeActivity this returns to the play tab. Elsewhere it opens
                            // HomeActivity with the welcome screen hidden and finishes a
                            // WelcomeActivity host.
                            if (getActivity() instanceof HomeActivity) {
                                HomeActivity.getHomeActivity().navigateHomeToTab(ReactHomeFragment.Tab.PLAY);
                            } else {
                                Intent intent = new Intent(activity, HomeActivity.class);
                                intent.putExtra(HomeActivity.HIDE_WELCOME_SCREEN, true);
                                startActivity(intent);

                                if (activity instanceof WelcomeActivity) {
                                    activity.finish();
                                }
                            }
                        }
                    };

                    dialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.TIMEOUT_ON_JOIN_MATCH, listener);
                    dialog.show(getFragmentManager());
                } else {
                    final GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                        @Override
                        public void onDialogPositiveClick(DialogFragment dialog) {
                            joinMatch();
                        }

                        @Override
                        public void onDialogNegativeClick(DialogFragment dialog) {
                            // Unlike the network case, the home activity's back stack is popped
                            // first before moving to the play tab.
                            if (getActivity() instanceof HomeActivity) {
                                HomeActivity.getHomeActivity().getSupportFragmentManager().popBackStack();
                                HomeActivity.getHomeActivity().navigateHomeToTab(ReactHomeFragment.Tab.PLAY);
                            } else {
                                Intent intent = new Intent(activity, HomeActivity.class);
                                intent.putExtra(HomeActivity.HIDE_WELCOME_SCREEN, true);
                                startActivity(intent);

                                if (activity instanceof WelcomeActivity) {
                                    activity.finish();
                                }
                            }
                        }
                    };

                    dialog = GeneralAlertDialog.newInstance(error);
                    GeneralAlertDialog.setListener(listener);
                    dialog.show(getFragmentManager());
                }
            }
        };
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back on the dialog only pops the host manager's back stack while more than 3 s remain.
        // In the last 3 s, or after a skip, back does nothing, since the default dialog handling
        // is not called.
        return new Dialog(getActivity(), getTheme()) {
            public void onBackPressed() {

                if (mTimeToStart > 3000) {
                    getFragmentManager().popBackStackImmediate();
                }
            }
        };
    }

}
