/*
 * Shows the result screen for one match. It reads the match from its arguments and finds its
 * tournament, either from the shared context or by a server call. It then builds either a
 * live-event panel with a countdown or a result panel with a place medal, winnings and prizes,
 * followed by one row per player and a share/replay bar. Friend-invitation and user-profile
 * requests run alongside the UI setup, and the invitation result decides whether sharing stays
 * visible. While a player is still playing, a runnable polls the match every two seconds and swaps
 * in a new instance once it completes.
 */
package com.lanravo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.EventScoreboardActivity;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.LanravoActivity;
import com.lanravo.advertisement.interstitial.AdProviderMoPub;
import com.lanravo.api.ApiClient;
import com.lanravo.api.MatchManager;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.util.DateUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.FontManager;
import com.lanravo.util.MatchJoinController;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.UserUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.SkillzError;
import retrofit.client.Response;

/**
 * Built through newInstance so the match travels as a parcelable argument; onAttach casts the host
 * activity to onChangeFragmentsListener, so attaching to any other activity throws.
 */
public class PLOWFragment extends Fragment {
    /**
     * A fresh random identifier is made for each fragment instance, including each one created by
     * the polling swap.
     */
    private String requestTransactionId = UUID.randomUUID().toString();

    /**
     * The match being shown; read from the arguments in onCreate and not replaced afterwards,
     * since a completed poll result gets a new fragment instead.
     */
    private Match mMatch;
    /**
     * Filled in onCreateView, either from the shared most-recent tournament or from a server call;
     * most setup methods read it without null checks, so they must run after it is set.
     */
    private Tournament mCurrentTournament;
    private LanravoUserPreferences mPrefs;
    private LanravoPreferences prefGlobal;
    private User mUser;
    /**
     * The current user's player, found in onCreate; used for replay URLs, the large place medal
     * and the fallback ticketz prize.
     */
    private Player mMyPlayer;
    private UserProfile mUserProfile;

    //Imageviews
    private ImageView mPlace;

    //fonttextviews
    private FontTextView mDescription;
    private FontTextView mTitle;
    private FontTextView mWinnings;
    private ImageView winningsIcon;
    private FontTextView infoMatchDate;
    private FontTextView infoMatchId;
    private FontTextView infoMatchTitle;

    //buttons
    private Button mPlayAgain;
    private Button mNext;
    private Button replayButton;
    private Button shareButton;

    //info
    private FontTextView infoEntryFee;
    private FontTextView infoEntryFeeCost;

    //viewgroups
    private ViewGroup plowGroup;
    private LinearLayout winnerGroup;
    private LinearLayout winningsGroup;
    private LinearLayout ticketzGroup;
    private ImageView prizesDivider;

    private FontTextView ticketzPrize;

    private LinearLayout mPlayerList;

    private UserApi userAPI;
    /**
     * Share texts; taken from the global cache in onCreate or filled by the invitation callback,
     * and read by the share listener when there is no live-event share message.
     */
    private FriendInvitation friendInvitation;
    // Set when the invitation fetch failed with nothing cached: there is then nothing to share.
    private boolean mNoInvitation;
    /**
     * Entry count label in the live-event player row; set to null when the event has no ticket
     * offers, so setupUI skips updating it.
     */
    private TextView liveEventEntries;

    private FontTextView mEventName;
    private FontTextView mEventRemainingTime;
    private LinearLayout mPrizesGroup;
    /**
     * Filled by getPlayerByUser at the start of setupUI, before any code that reads it.
     */
    private Player mUserAsPlayer;
    private View mRootView;
    /**
     * Non-null only once the live-event panel has started a countdown; onPause cancels it and
     * onResume restarts it from the current time.
     */
    private CountDownTimer mLiveEventCountDownTimer;
    public static final String PLOW_TAG = "plow_tag";
    public static final String PLOW_VALUE = "plow_leagues";
    /**
     * A Handler made with no arguments binds to the looper of the thread that creates the
     * fragment; repeated polls are posted through it.
     */
    private Handler handler = new Handler();
    /**
     * The polling runnable, kept in a field so the handler can remove pending posts, including in
     * onDestroy.
     */
    private Runnable checkDone;
    onChangeFragmentsListener changeFragmentsListener;

    /**
     * Result codes, not request codes, that onActivityResult acts on; the scoreboard is also
     * started with CLOSE_SCOREBOARD as its request code.
     */
    public static final int CLOSE_SCOREBOARD = 3812;
    public static final int CLOSE_PLOW = 3813;

    /**
     * Stores the match under the "match" key that onCreate reads back; arguments survive fragment
     * re-creation, so building through this method keeps the match available.
     */
    public static PLOWFragment newInstance(Match match) {
        PLOWFragment frag = new PLOWFragment();
        Bundle args = new Bundle();
        args.putParcelable("match", match);
        frag.setArguments(args);
        return frag;
    }

    /**
     * A tournament set here before onCreateView is replaced there by the shared most-recent
     * tournament or the fetched one; the fetch callback also uses this setter.
     */
    public void setCurrentTournament(Tournament tournament) {
        mCurrentTournament = tournament;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            changeFragmentsListener = (onChangeFragmentsListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The arguments must hold a match under "match", as newInstance puts it, because the lines
        // below dereference it.
        mMatch = getArguments().getParcelable("match");
        mPrefs = LanravoUserPreferences.instance(getActivity());
        prefGlobal = LanravoPreferences.instance(getActivity());
        mUser = mPrefs.getUser();

        // Finds this user's player through the match model, so the user must already be stored in
        // the preferences.
        mMyPlayer = mMatch.getPlayerByUser(mUser);
        ApiClient apiClient = ApiClient.getInstance(getActivity());
        userAPI = apiClient.user();
        // Fetch the invitation only when none is cached; the modal progress dialog stays until the
        // callback dismisses it on success or failure.
        if(prefGlobal.getFriendInvitation() == null) {
            ProgressModalDialog.show(getFragmentManager());
            userAPI.getFriendInvitation(mUser.getId(), getFriendInviteCallback());
        }else{
            friendInvitation = prefGlobal.getFriendInvitation();
        }


    }

    private void setupInfoAboutMatch(){
        // An unfinished match has no finish time, so the current UTC time is shown in its place.
        Date matchDate = mMatch.getFinishedAt() != null ? mMatch.getFinishedAt() : DateUtils.getUtcDatetimeAsDate();

        // Each string resource is a format with one argument; the result is parsed as HTML so the
        // resource can carry styling.
        infoMatchDate.setText(Html.fromHtml(String.format(getString(R.string.skz_plow_info_date_format),
                DateUtils.toCurrentSystemDateFormat(getActivity(), matchDate))));
        infoMatchId.setText(Html.fromHtml(String.format(getString(R.string.skz_plow_info_id_format), mMatch.getId())));
        infoMatchTitle.setText(Html.fromHtml(String.format(getString(R.string.skz_plow_info_id_title_format), mMatch.getName())));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);

        mRootView = inflater.inflate(R.layout.fragment_plow, null); // we intentionally do not attach the root

        mTitle = ViewUtils.byId(mRootView, R.id.header);

        mPlayerList = ViewUtils.byId(mRootView, R.id.player_group);

        infoMatchDate = ViewUtils.byId(mRootView, R.id.info_date);
        infoMatchId = ViewUtils.byId(mRootView, R.id.info_id);
        infoMatchTitle = ViewUtils.byId(mRootView, R.id.info_title);


        mPlayAgain = ViewUtils.byId(mRootView, R.id.plow_btn_play_again);
        mNext = ViewUtils.byId(mRootView, R.id.plow_btn_next);
        // This first lookup comes from the root layout; setupPlayers later points the field at the
        // button inside the share/replay bar it inflates.
        shareButton = ViewUtils.byId(mRootView, R.id.shareReplayButton);

        infoEntryFee = ViewUtils.byId(mRootView, R.id.info_entry_fee);
        infoEntryFeeCost = ViewUtils.byId(mRootView, R.id.info_entry_fee_cost);

        mPlayAgain.setOnClickListener(playAgainListener);
        mNext.setOnClickListener(mNextListener);
        plowGroup = ViewUtils.byId(mRootView, R.id.plow_group);

        // The context tournament is reused only when its id matches the match's tournament id;
        // otherwise play-again and UI setup wait for the fetch, so the panels and player rows stay
        // empty until it answers.
        mCurrentTournament = LanravoContext.getMostRecentTournament();

        if(mCurrentTournament == null || !mCurrentTournament.getId().equals(mMatch.getTournamentId())) {
            ApiClient.getInstance(getActivity()).api().getTournament(mMatch.getTournamentId(), new LanravoCallback<Tournament>(getActivity()) {
                @Override
                public void success(Tournament tournament) {
                    setCurrentTournament(tournament);
                    setupPlayAgain();
                    setupUI();
                }

                @Override
                public void failure(SkillzError lanravoError) {
                    // A failed fetch only logs, leaving the panels, player rows and play-again
                    // button as the layout defines them.
                    Timber.e("Get Tournament error", lanravoError);
                }
            });
        } else {
            setupPlayAgain();
            setupUI();
        }

        // Runs right away in both paths because it needs only the match, not the tournament.
        setupInfoAboutMatch();

        return mRootView;
    }

    /**
     * Play-again stays visible only while the stored play-again count does not exceed its maximum
     * for this tournament kind, with the Z flag choosing the counter. Within that limit, it is
     * hidden for a rematch that can no longer be challenged. It is also hidden for a live event
     * whose entries minus required entries fall below the required count, that is, fewer than
     * twice the required count. With 3 entries and 2 required, 3 - 2 = 1 < 2 hides it; with 4
     * entries, 2 < 2 is false and it stays.
     */
    private void setupPlayAgain() {
        int maxNumber = prefGlobal.getMaxPlayAgainNumber(mCurrentTournament.isZ());
        int currentNumber = prefGlobal.getPlayAgainNumber(mCurrentTournament.isZ());
        if (currentNumber <= maxNumber) {
            mNext.setOnClickListener(mNextListener);
            mPlayAgain.setText(R.string.skz_play_again);
            if (!mMatch.canChallengeRematch() && mMatch.isRematch()) {
                mPlayAgain.setVisibility(View.GONE);
            } else if (mCurrentTournament.getEntries_required() != 0 && mCurrentTournament.isLiveEvent() && mCurrentTournament.getLiveEvent().getEntries()
                    - mCurrentTournament.getEntries_required() < mCurrentTournament.getEntries_required()) {
                mPlayAgain.setVisibility(View.GONE);
            }
        } else {
            mPlayAgain.setVisibility(View.GONE);
        }
    }

    /**
     * Called only for a winner or tied player in the Z and cash branches of setupWinnings.
     */
    private void vibrate() {
        DeviceUtils deviceUtils = new DeviceUtils(getActivity().getApplicationContext());
        deviceUtils.vibrateThreeTimes();
    }

    private View.OnClickListener playAgainListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks the activity because a click can arrive after detach; the host is cast to
            // LanravoActivity, so this screen must live in one.
            if (getActivity() != null) {
                MatchJoinController.promptForPlayAgain((LanravoActivity) getActivity(), mCurrentTournament, null);
            }
        }
    };

    /**
     * Scans every player and keeps the last one whose user id matches; when none matches,
     * mUserAsPlayer keeps its earlier value, which is null on first setup.
     */
    private void getPlayerByUser() {
        for (Player player : mMatch.getPlayers()) {
            if (player.getUserId().equals(mUser.getId())) {
                mUserAsPlayer = player;
            }
        }
    }

    /**
     * Returns the first player whose user id differs from the current user's, so with more than
     * two players only that first one counts; with no user, or only the user's own player, it
     * returns null, and setupUI then hides both replay and share.
     */
    public Player getOpponent() {
        if (mUser != null) {
            for (Player p : mMatch.getPlayers()) {
                if (!p.getUserId().equals(mUser.getId()))
                    return p;
            }
        }

        return null;
    }


    private View.OnClickListener replayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() != null) {
                // Replays are shown by the host activity through the listener interface.
                changeFragmentsListener.showReplays();
            }
        }
    };


    /**
     * With a live-event share message, shares just that text through a plain chooser. Otherwise it
     * builds a chooser around an email intent and adds one labeled intent per app that handles
     * plain-text ACTION_SEND, each carrying invitation text chosen for that app.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View view) {
            if (getActivity() != null) {
                String sharingText;
                // The live-event message is used whenever it is present; the invitation texts are
                // used only without it.
                if (mCurrentTournament.getLiveEvent() != null && mCurrentTournament.getLiveEvent().getShare_message() != null) {
                    sharingText = mCurrentTournament.getLiveEvent().getShare_message();
                    final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingText);
                    try {
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.skz_share_title)));
                    } catch (ActivityNotFoundException ex) {
                        Timber.e("Sharing error", ex);
                    }
                } else {
                    sharingText = friendInvitation.getImessage();
                    Intent emailIntent = new Intent();
                    emailIntent.setAction(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(friendInvitation.getEmailBody()));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, friendInvitation.getEmailSubject());
                    emailIntent.setType("message/rfc822");

                    PackageManager pm = getActivity().getPackageManager();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    // The chooser wraps the email intent; the apps found below are offered as
                    // extra initial entries.
                    Intent openInChooser = Intent.createChooser(emailIntent, getString(R.string.skz_share_title));

                    // Queries against a plain-text send intent, so the list holds every activity
                    // that accepts text sharing.
                    List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
                    List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                    Intent targetIntent = new Intent();
                    for (int i = 0; i < resInfo.size(); i++) {
                        // Repackage each share target in a LabeledIntent
                        ResolveInfo ri = resInfo.get(i);
                        String packageName = ri.activityInfo.packageName;
                        // An app whose package name contains android.email handles the email
                        // intent directly, so that intent is pinned to its package.
                        if (packageName.contains("android.email")) {
                            emailIntent.setPackage(packageName);
                        } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
                            targetIntent = new Intent();
                            targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                            targetIntent.setAction(Intent.ACTION_SEND);
                            targetIntent.setType("text/plain");
                            if (packageName.contains("twitter")) {
                                targetIntent.putExtra(Intent.EXTRA_TEXT, friendInvitation.getTwitter());
                            } else if (packageName.contains("facebook")) {
                                targetIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                            } else if (packageName.contains("android.gm")) {
                                targetIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(friendInvitation.getEmailBody()));
                                targetIntent.putExtra(Intent.EXTRA_SUBJECT, friendInvitation.getEmailSubject());
                                targetIntent.setType("message/rfc822");
                            }
                        } else {
                            // Any other app gets the HTML email body as plain text, aimed at its
                            // exact component.
                            targetIntent = new Intent();
                            targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                            targetIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(friendInvitation.getEmailBody()));
                            targetIntent.setType("text/plain");
                        }
                        // The label and icon come from the resolved activity, so the chooser row
                        // matches that app's own entry.
                        intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
                    }

                    // convert intentList to array
                    LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                    // EXTRA_INITIAL_INTENTS adds these entries alongside the targets the chooser
                    // resolves for the email intent itself.
                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

                    try {
                        PLOWFragment.this.startActivity(openInChooser);
                    } catch (ActivityNotFoundException ex) {
                        Timber.e("Sharing error", ex);
                    }
                }
            }
        }
    };


    /**
     * For a live event, opens the event scoreboard for a result with the PLOW_TAG extra set to
     * PLOW_VALUE, and its result code then closes this screen in onActivityResult. For other
     * tournaments, finishes the host and opens the home screen with the welcome screen hidden.
     */
    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mCurrentTournament.isLiveEvent()) {
                Intent customLeaderboardActivity = new Intent(getActivity().getApplicationContext(), EventScoreboardActivity.class);
                customLeaderboardActivity.putExtra(EventScoreboardActivity.MATCH, mMatch);
                customLeaderboardActivity.putExtra(PLOW_TAG, PLOW_VALUE);
                startActivityForResult(customLeaderboardActivity, CLOSE_SCOREBOARD);

            } else if (getActivity() != null) {
                // finish only schedules the close, so the same activity can still start the home
                // activity on the next lines.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.putExtra(HomeActivity.HIDE_WELCOME_SCREEN, true);
                getActivity().startActivity(intent);
            }

        }
    };

    // Restarts the live event countdown when the fragment resumes
    @Override
    public void onResume() {
        super.onResume();
        // A null timer means no live-event panel was built, so only live-event screens restart a
        // countdown here.
        if (mLiveEventCountDownTimer != null) {
            startNewCountDownTimer();
        }
    }

    /**
     * Requests the user's profile; the answer only fills mUserProfile and nothing on screen waits
     * for it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserApi userApi = ApiClient.getInstance(getActivity()).user();

        userApi.getUserProfile(mUser.getId(), getUserProfileCallback());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes close the host activity, but only CLOSE_SCOREBOARD also opens the home
        // screen; any other code gets the default handling.
        if (resultCode == CLOSE_SCOREBOARD || resultCode == CLOSE_PLOW) {
            getActivity().finish();
            if (resultCode == CLOSE_SCOREBOARD) {
                startActivity(new Intent(getActivity().getApplicationContext(), HomeActivity.class));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Callback<UserProfile> getUserProfileCallback() {
        return new LanravoCallback<UserProfile>(getActivity()) {

            @Override
            public void success(UserProfile userProfile) {
                mUserProfile = userProfile;
            }

            @Override
            public void failure(SkillzError lanravoError) {
                Timber.e("Get User Profile error", lanravoError);
            }
        };
    }

    /**
     * A match counts as tied only when its category is COMPLETED and every player has the first
     * player's position. An empty list is not a tie, while a single player always is; for example,
     * positions 1,1 give true and 1,2 give false.
     */
    public boolean isTied() {
        if ("COMPLETED".equals(mMatch.getCategory())) {
            List<Player> players = mMatch.getPlayers();

            if (players.size() == 0) {
                return false;
            }

            int position = players.get(0).getPosition();

            for (Player p : players) {
                if (p.getPosition() != position)
                    return false;
            }

            return true;
        }

        return false;
    }


    /**
     * Sorts the match's own player list in place, then adds rows to mPlayerList. For a live event
     * it adds one row for the user; otherwise it adds one row per player, highlighting the user's
     * row, plus one searching row when fewer players than the tournament maximum have joined. An
     * empty player list returns before anything is added, including the share/replay bar.
     */
    public void setupPlayers() {
        List<Player> players = mMatch.getPlayers();

        if (players.size() == 0) {
            return;
        }

        // Sorting reorders mMatch's list itself, which getOpponent and the other scans also walk.
        sortPlayersByPosition(players);

        if (mCurrentTournament.isLiveEvent()) {
            int layoutId = R.layout.plow_player_live_event;
            View view = LayoutInflater.from(getActivity()).inflate(layoutId, mPlayerList, false);

            // Uses mUserAsPlayer, so getPlayerByUser must have run first, as setupUI ensures.
            setupLiveEventView(mUserAsPlayer, view);
            mPlayerList.addView(view);
        } else {
            for (Player p : players) {
                int layoutId = R.layout.plow_player;
                View view = LayoutInflater.from(getActivity()).inflate(layoutId, mPlayerList, false);

                if (p.getUserId().equals(mUser.getId())) {
                    ViewUtils.byId(view, R.id.background).setBackgroundResource(R.drawable.inner_content_highlight);
                }

                setupPlayerView(p, view);
                mPlayerList.addView(view);
            }

            // For example, one player in a four-player tournament gets a single searching row
            // below theirs; only one placeholder is added, whatever the gap.
            if (players.size() < mCurrentTournament.getMaxPlayers()) {
                int layoutId = R.layout.plow_player_searching;
                View view = LayoutInflater.from(getActivity()).inflate(layoutId, mPlayerList, false);

                mPlayerList.addView(view);
            }
        }

        // The share/replay bar is always the last row; its two buttons become the fields that
        // setupUI then shows or hides.
        View share_replay = LayoutInflater.from(getActivity()).inflate(R.layout.plow_share_replay, mPlayerList, false);
        shareButton = ViewUtils.byId(share_replay, R.id.shareReplayButton);
        replayButton = ViewUtils.byId(share_replay, R.id.watchReplayButton);

        mPlayerList.addView(share_replay);
    }

    /**
     * Hides the winnings group if a result panel made one, and loads the avatar and flag, with an
     * unknown-flag image on failure. It shows the live entry count only when the event has at
     * least one ticket offer; otherwise the frame is hidden and liveEventEntries is cleared so
     * setupUI leaves it alone.
     */
    public void setupLiveEventView(Player player, View view) {
        if (winningsGroup != null) {
            winningsGroup.setVisibility(View.GONE);
        }
        Picasso.with(view.getContext()).load(player.getAvailableThumbnailUrl()).into((ImageView) ViewUtils.byId(view, R.id.skz_plow_live_avatar));
        TextView name = ViewUtils.byId(view, R.id.skz_plow_live_name);
        TextView yourScore = ViewUtils.byId(view, R.id.skz_plow_live_your_score);
        TextView bestScore = ViewUtils.byId(view, R.id.skz_plow_live_best_score);

        Picasso.with(view.getContext()).load(player.getFlagUrl()).error(R.drawable.ic_flag_unknown).into((ImageView) ViewUtils.byId(view, R.id.skz_plow_live_flag));

        View liveEventEntriesFrame = ViewUtils.byId(view, R.id.skz_plow_live_entries_frame);

        liveEventEntries = ViewUtils.byId(view, R.id.skz_plow_live_entries_count);
        if (mCurrentTournament != null && mCurrentTournament.getLiveEvent() != null && mCurrentTournament.getLiveEvent().getTicket_offers() != null
                && mCurrentTournament.getLiveEvent().getTicket_offers().size() > 0) {
            liveEventEntriesFrame.setVisibility(View.VISIBLE);
            liveEventEntries.setText(String.valueOf(mCurrentTournament.getLiveEvent().getEntries()));
        } else {
            liveEventEntriesFrame.setVisibility(View.GONE);
            liveEventEntries = null;
        }

        name.setText(player.getName());

        // The decimal pattern comes from a string resource rather than the fixed pattern used in
        // setupPlayerView.
        DecimalFormat precision = new DecimalFormat(getString(R.string.skz_score_decimal_format));
        yourScore.setText(precision.format(player.getScore()));
        bestScore.setText(precision.format(player.getBestScore()));

        // The aborted check compares the player's state with that same resource string, and on a
        // match shows it in place of the score.
        if (player.getState().equals(getString(R.string.skz_state_aborted)))
            yourScore.setText(getString(R.string.skz_state_aborted));

    }

    /**
     * Fills one row with avatar, flag, name and score, then replaces the score according to state.
     * An aborted player shows the aborted label; a player still playing shows a playing-now label
     * and starts polling; a pending player in a rematch shows the challenged label. A placed
     * player in a completed match gets a medal.
     */
    public void setupPlayerView(Player p, View v) {
        Picasso.with(v.getContext()).load(p.getAvatarUrl()).into((ImageView) ViewUtils.byId(v, R.id.avatar));

        Picasso.with(v.getContext()).load(p.getFlagUrl()).error(R.drawable.ic_flag_unknown).into((ImageView) ViewUtils.byId(v, R.id.skz_plow_player_flag));

        TextView name = ViewUtils.byId(v, R.id.name);
        TextView score = ViewUtils.byId(v, R.id.score);

        View tauntBar = ViewUtils.byId(v, R.id.skz_plow_taunt_bar);


        name.setText(p.getName());

        // Uses grouping and at most two decimals; for example, 12345.678 becomes 12,345.68.
        DecimalFormat precision = new DecimalFormat("#,##0.##");
        score.setText(precision.format(p.getScore()));

        if (p.isAborted()) {
            score.setText(getString(R.string.skz_state_aborted));
        } else if (p.isStarted()) {
            score.setText(getString(R.string.skz_match_stream_playing_now));

            UserApi userApi = ApiClient.getInstance(v.getContext()).user();
            checkDone = getCheckDone(userApi, mMatch.getId());
            // The first poll runs on a new thread and later polls go through the handler; each
            // playing row starts its own thread and points checkDone at the newest runnable.
            Thread t = new Thread(checkDone);
            t.start();
        } else if (p.isPending() && mMatch.isRematch()) {
            score.setText(getString(R.string.skz_state_challenged));
        } else if (mMatch.isCompleted() && p.getPosition() > 0) {

            // Marks this match as seen, using the home activity as the manager's context.
            MatchManager manager = new MatchManager(HomeActivity.getHomeActivity());
            manager.markAsSeen(Arrays.asList(mMatch));

            int image = -1;
            switch (p.getPosition()) {
                case 1:
                    image = R.drawable.ic_medal_1st_place_avatar;
                    // Only the first-place row can show a shoutout, and only when it is non-empty.
                    if (p.getShoutout() != null && p.getShoutout().length() > 0) {
                        TextView taunt = ViewUtils.byId(v, R.id.skz_plow_taunt_text);
                        taunt.setText(p.getShoutout());
                        tauntBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    image = R.drawable.ic_medal_2nd_place_avatar;
                    break;
                case 3:
                    image = R.drawable.ic_medal_3rd_place_avatar;
                    break;
                case 4:
                    image = R.drawable.ic_medal_4th_place_avatar;
                    break;
            }
            Picasso.with(v.getContext()).load(image).into((ImageView) ViewUtils.byId(v, R.id.medal));
        }
    }

    /**
     * Polls the server for the match until it is completed or this screen is gone. The first run
     * happens on a new thread; later runs are posted to the handler every 2000 ms. Once the match
     * is completed, this fragment is popped and replaced by a new PLOWFragment built from the
     * finished match.
     */
    private Runnable getCheckDone(final UserApi userApi, final String matchId) {
        return new Runnable() {
            @Override
            public void run() {

                userApi.getMatch(mUser.getId(), matchId, new Callback<Match>() {
                    @Override
                    public void success(Match tempMatch, Response response) {
                        // No polling once the screen is gone.
                        if (!isAdded()) {
                            return;
                        }

                        if (tempMatch.isCompleted()) {
                            // Clearing pending posts before popping keeps a queued poll from
                            // running after the swap; the replacement is built from the fetched
                            // match, so it shows the final positions.
                            handler.removeCallbacks(checkDone);
                            getFragmentManager().popBackStack();
                            setFragment(PLOWFragment.newInstance(tempMatch));
                        } else {
                            // Removing before reposting leaves at most one pending post, even when
                            // several polls answer close together.
                            handler.removeCallbacks(checkDone);
                            handler.postDelayed(checkDone, 2000);

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Timber.e(error, "Could not get match");
                        // A failed poll is tried again, as an unfinished match is.
                        if (isAdded()) {
                            handler.removeCallbacks(checkDone);
                            handler.postDelayed(checkDone, 2000);
                        }
                    }
                });
            }
        };
    }

    /**
     * Replaces whatever is in contents_container with the given fragment and adds the transaction
     * to the back stack under the name "plow".
     */
    private void setFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.contents_container, fragment)
                .addToBackStack("plow")
                .commit();
    }


    /**
     * Inflates the live-event panel into plowGroup, then looks up its views from the root, which
     * finds them because the panel is already attached; mPlace must be set here for setupUI's
     * medal image.
     */
    private void setupLiveEventUI() {
        View matchResult = LayoutInflater.from(getActivity()).inflate(R.layout.plow_match_result_live_event, plowGroup, false);
        plowGroup.addView(matchResult);
        mEventName = ViewUtils.byId(mRootView, R.id.event_name);
        mEventRemainingTime = ViewUtils.byId(mRootView, R.id.remaining_time);
        mPlace = ViewUtils.byId(mRootView, R.id.place_icon);

        mEventName.setText(mCurrentTournament.getLiveEvent().getName());

        startNewCountDownTimer();
    }

    private void startNewCountDownTimer() {
        Timber.d("Start new Count Down Timer");
        // A timer started before (in onCreateView, then again in onResume) is replaced, not left
        // running.
        if (mLiveEventCountDownTimer != null) {
            mLiveEventCountDownTimer.cancel();
        }
        // The length is measured from now, so a restart in onResume continues from the real
        // remaining time.
        long nowMillis = new Date().getTime();
        long endMillis = mCurrentTournament.getLiveEvent().getEndDate().getTime();
        mLiveEventCountDownTimer = new CountDownTimer(endMillis - nowMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into days, hours, minutes and seconds by subtracting
                // the larger units already counted; for example, 90061000 ms is 1 day, 1 hour, 1
                // minute and 1 second and shows 01:01:01:01.
                String timeStr = String.format("%02d:%02d:%02d:%02d", TimeUnit.MILLISECONDS.toDays(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                mEventRemainingTime.setText(timeStr);
            }

            @Override
            public void onFinish() {
                // Checks the activity because getString needs an attached fragment.
                if (getActivity() != null) {
                    mEventRemainingTime.setText(getString(R.string.skz_no_time_left));
                }
            }
        };
        mLiveEventCountDownTimer.start();
    }

    /**
     * Inflates the result panel and looks up its views from the root; setupWinnings,
     * setupUIPotentialWinnings and reSizeWinnerGroup read these fields, so they run only after
     * this point.
     */
    private void setupMatchResultUI() {

        View matchResult = LayoutInflater.from(getActivity()).inflate(R.layout.plow_match_result, plowGroup, false);
        plowGroup.addView(matchResult);

        winningsGroup = ViewUtils.byId(mRootView, R.id.winnings_group);
        winnerGroup = ViewUtils.byId(mRootView, R.id.winner_group);

        ticketzGroup = ViewUtils.byId(mRootView, R.id.ticketzGroup);
        ticketzPrize = ViewUtils.byId(mRootView, R.id.ticketz_prize);

        prizesDivider = ViewUtils.byId(mRootView, R.id.prizes_divider);

        mPrizesGroup = ViewUtils.byId(mRootView, R.id.prizes_group);

        mPlace = ViewUtils.byId(mRootView, R.id.place_icon);
        mDescription = ViewUtils.byId(mRootView, R.id.winnings_description);
        mWinnings = ViewUtils.byId(mRootView, R.id.winnings);
        winningsIcon = ViewUtils.byId(mRootView, R.id.winnings_icon);


        // PENDING shows the potential first prize, and CANCELED hides the winner area and title.
        // Every other category is treated as a finished result whose title depends on the user's
        // tie flag.
        switch (mMatch.getCategory()) {
            case "PENDING":
                ticketzGroup.setVisibility(View.GONE);
                prizesDivider.setVisibility(View.GONE);
                setupUIPotentialWinnings();
                break;
            case "CANCELED":
                winnerGroup.setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
                mDescription.setText(R.string.skz_you_cancelled);
                break;
            default:
                if (!mUserAsPlayer.isTie()) {
                    mDescription.setVisibility(View.INVISIBLE);
                    mTitle.setText(R.string.skz_you_placed);
                } else {
                    mTitle.setVisibility(View.GONE);
                    mDescription.setText(R.string.skz_you_tied);
                }

                setupWinnings();
                break;
        }
    }


    // This will setup entire UI based on tournament data
    private void setupUI() {

        // Must come first, because both panels and the player rows read mUserAsPlayer.
        getPlayerByUser();

        if (mCurrentTournament.isLiveEvent()) {
            setupLiveEventUI();
        } else {
            setupMatchResultUI();
        }

        // mPlace was just set by whichever panel was inflated.
        int resourceId = getImageForMatch();
        mPlace.setImageResource(resourceId);


        // setupPlayers assigns replayButton and shareButton, which the lines below need.
        setupPlayers();

        Player opponentPlayer = getOpponent();
        if (opponentPlayer != null) {
            Timber.d("MY REPLAY URL = " + mMyPlayer.getReplayUrl() + "\nOPPONENT REPLAY URL = " + opponentPlayer.getReplayUrl());
            // Replay is offered only when both the user and the opponent have a replay URL;
            // sharing is offered whenever there is an opponent.
            if (mMyPlayer.getReplayUrl() != null && opponentPlayer.getReplayUrl() != null) {
                replayButton.setVisibility(View.VISIBLE);
                replayButton.setOnClickListener(replayListener);

                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(shareListener);
            } else {
                replayButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(shareListener);
            }
        } else {
            replayButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        // Applied after the opponent check, so a failed invitation fetch with no cache overrides
        // the visibility set above.
        if (mNoInvitation) {
            shareButton.setVisibility(View.GONE);
        }

        if (this.mCurrentTournament != null && this.mCurrentTournament.getLiveEvent() != null && this.liveEventEntries != null) {
            // Replaces the total entries set in setupLiveEventView with entries minus required
            // entries; for example, 5 entries and 2 required show 3.
            this.liveEventEntries.setText(String.valueOf(this.mCurrentTournament.getLiveEvent().getEntries() - this.mCurrentTournament.getEntries_required()));
        }

        setupTournamentFee();
    }

    /**
     * In landscape only, stretches the winner group to fill its parent and centres its content;
     * portrait keeps the layout's own sizes.
     */
    private void reSizeWinnerGroup() {
        if(ViewUtils.isPortrait(getActivity()))
            return;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        winnerGroup.setLayoutParams(layoutParams);
        winnerGroup.setGravity(Gravity.CENTER);
    }

    /**
     * Shows the tournament's first prize entry as what the user can win. Cash uses the cash format
     * and colours with no icon, while Z shows the number beside the Z icon and may request an ad.
     */
    private void setupUIPotentialWinnings() {
        reSizeWinnerGroup();
        if(mCurrentTournament.isCash()){
            winningsIcon.setVisibility(View.GONE);
            mWinnings.setText(getString(R.string.skz_tournament_cash_prize_double, mCurrentTournament.getPrizes().get(0).getCashPrize()));
            mWinnings.setGradient(R.array.cash_gradient_colors);
            mWinnings.setStrokeColor(R.color.cash_stroke_color);
        }else {
            winningsIcon.setVisibility(View.VISIBLE);
            mWinnings.setText(String.valueOf(mCurrentTournament.getPrizes().get(0).getZPrize()));
            mWinnings.setGradient(R.array.z_gradient_colors);
            mWinnings.setStrokeColor(R.color.z_top);
            displayAd();
        }

    }

    /**
     * While the first-launch flag is set, a call only clears it, so no interstitial is shown that
     * time. Any later call requests one keyed by the match id, and the nested delegate handles its
     * events.
     */
    private void displayAd() {
        if(!LanravoUserPreferences.instance(getActivity()).isFirstLaunch()) {
            AdProviderMoPub.displayAd(getActivity(), mMatch.getId(), AdProviderMoPub.INTERSTITIAL, new MopubEventsDelegate());
        }else{
            LanravoUserPreferences.instance(getActivity()).setFirstLaunch(false);
        }
    }

    /**
     * Z fees pass through FontManager so the Z text in the formatted string becomes the Z symbol.
     */
    private void setupTournamentFee() {
        infoEntryFee.setText(Html.fromHtml(getString(R.string.skz_plow_fee)));
        if (mCurrentTournament.isCash()) {

            infoEntryFeeCost.setText(getString(R.string.skz_plow_fee_cash_fmt, mCurrentTournament.getCashFee()));
        } else {

            infoEntryFeeCost.setText(FontManager.instance(getActivity()).changeZStringToZSymbol(getString(R.string.skz_plow_fee_z_fmt, mCurrentTournament.getZFee())));
        }
    }

    /**
     * For Z and cash tournaments, a player who neither won nor tied gets the winner group and
     * divider hidden and sees only a ticketz prize. A winner or tied player sees their prize
     * styled for the currency, the ticketz prize, and a triple vibration. Z results also request
     * an ad in both cases. Any other tournament kind only writes mMyPlayer's ticketz prize into
     * the winnings text.
     */
    @SuppressLint("ResourceAsColor")
    public void setupWinnings() {
        if (mCurrentTournament.isZ()) {
            if (!mUserAsPlayer.isWinner() && !mUserAsPlayer.isTie()) {

                winnerGroup.setVisibility(View.GONE);
                prizesDivider.setVisibility(View.GONE);
                ticketzPrize.setText(String.valueOf(mUserAsPlayer.getTicketzPrize()));

            } else {

                winningsIcon.setVisibility(View.VISIBLE);
                mWinnings.setText(String.valueOf(mUserAsPlayer.getZPrize()));
                mWinnings.setGradient(R.array.z_gradient_colors);
                mWinnings.setStrokeColor(R.color.z_top);

                ticketzPrize.setText(String.valueOf(mUserAsPlayer.getTicketzPrize()));

                vibrate();
            }
            displayAd();
        } else if (mCurrentTournament.isCash()) {
            if (!mUserAsPlayer.isWinner() && !mUserAsPlayer.isTie()) {
                // Not a winner
                winnerGroup.setVisibility(View.GONE);
                prizesDivider.setVisibility(View.GONE);

                ticketzPrize.setText(String.valueOf(mUserAsPlayer.getTicketzPrize()));
            } else {
                // Winner

                winningsIcon.setVisibility(View.GONE);
                mWinnings.setText(getString(R.string.skz_tournament_cash_prize_double, mUserAsPlayer.getCashPrize()));
                mWinnings.setGradient(R.array.cash_gradient_colors);
                mWinnings.setStrokeColor(R.color.cash_stroke_color);

                ticketzPrize.setText(String.valueOf(mUserAsPlayer.getTicketzPrize()));

                vibrate();
            }
        } else {
            mWinnings.setText(String.valueOf(mMyPlayer.getTicketzPrize()));
        }
    }


    /**
     * Picks the large medal: pending for a null or PENDING category, cancelled for CANCELED, and
     * tied when isTied holds. Otherwise it goes by the user's position 1 to 4, and any other
     * position falls back to pending; for example, position 5 shows the pending medal.
     */
    public int getImageForMatch() {
        if (mMatch.getCategory() == null)
            return R.drawable.ic_medal_pending_lrg;

        switch (mMatch.getCategory()) {
            case "PENDING":
                return R.drawable.ic_medal_pending_lrg;
            case "CANCELED":
                return R.drawable.ic_medal_cancelled_lrg;
            default:
                if (isTied()) {
                    return R.drawable.ic_medal_tied_lrg;
                }

                switch (mMyPlayer.getPosition()) {
                    case 1:
                        return R.drawable.ic_medal_1st_place_lrg;
                    case 2:
                        return R.drawable.ic_medal_2nd_place_lrg;
                    case 3:
                        return R.drawable.ic_medal_3rd_place_lrg;
                    case 4:
                        return R.drawable.ic_medal_4th_place_lrg;
                    default:
                        return R.drawable.ic_medal_pending_lrg;
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued poll so none runs after destruction, then releases the ad provider.
        handler.removeCallbacks(checkDone);
        AdProviderMoPub.onDestroy();
    }

    /**
     * Dismisses the progress dialog shown in onCreate in both outcomes; on success the invitation
     * is kept and written to the global cache for later screens.
     */
    private LanravoCallback<FriendInvitation> getFriendInviteCallback() {
        return new LanravoCallback<FriendInvitation>(getActivity()) {
            @Override
            public void success(FriendInvitation friendInvite) {
                ProgressModalDialog.dismiss(getFragmentManager());
                friendInvitation = friendInvite;
                if(mPrefs != null) {
                    prefGlobal.saveFriendInvitation(friendInvite);
                }
            }

            @Override
            public void failure(SkillzError lanravoError) {
                ProgressModalDialog.dismiss(getFragmentManager());
                Timber.e("Get Friend Invite Error", lanravoError);
                if (mPrefs != null) {
                    // Falls back to whatever invitation the global cache holds.
                    friendInvitation = prefGlobal.getFriendInvitation();
                }
                // Only remove this button if no cache exists; setupUI, if it runs later, keeps it
                // removed.
                if(friendInvitation == null) {
                    mNoInvitation = true;
                    shareButton.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Orders finished players by position and treats unfinished ones as Integer.MAX_VALUE, so they
     * sort last. When two players compare equal, the current user's value becomes 0 and the user
     * goes first. For example, another player finished 2nd, an unfinished player, and the user
     * finished 2nd sort as user, other, unfinished.
     */
    public void sortPlayersByPosition(List<Player> players) {
        Collections.sort(players, new Comparator<Player>() {
            @Override
            public int compare(Player lhs, Player rhs) {
                int pos1 = lhs.getPosition();
                if (!lhs.isFinished()) {
                    pos1 = Integer.MAX_VALUE;
                }

                int pos2 = rhs.getPosition();
                if (!rhs.isFinished()) {
                    pos2 = Integer.MAX_VALUE;
                }
                if (pos1 == pos2) {
                    if (lhs.getUserId().equals(mUser.getId())) {
                        pos1 = 0;
                    }
                    if (rhs.getUserId().equals(mUser.getId())) {
                        pos2 = 0;
                    }
                }

                if (pos1 < pos2) {
                    return -1;
                } else if (pos1 > pos2) {
                    return 1;
                } else {
                    return 0;
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown so it does not tick in the background; onResume builds a new one.
        if (this.mLiveEventCountDownTimer != null) {
            this.mLiveEventCountDownTimer.cancel();
        }
        FragmentActivity activity = getActivity();
        if (activity != null && this.isAdded()) {
            // Refreshes the stored user quietly, but only while the fragment is still attached to
            // an activity.
            UserUtils.silentUpdateUser(activity);
        }

    }


    /**
     * Shows the interstitial as soon as it loads and is ready, and tracks readiness in the
     * provider's shared flag. On a click it tears the ad down and closes the host activity.
     */
    class MopubEventsDelegate implements MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            // The shared flag is set on load and cleared once the ad is shown.
            AdProviderMoPub.readyToDisplayAds = true;
            if(moPubInterstitial.isReady()){
                AdProviderMoPub.mInterstitial.show();
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
            Timber.d("Mopub failed to load %s", moPubErrorCode.toString());
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            AdProviderMoPub.readyToDisplayAds = false;
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
            AdProviderMoPub.onDestroy();
            getActivity().finish();
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        }
    }

    /**
     * The host activity must implement this; onAttach enforces it, and the replay button calls
     * showReplays.
     */
    public interface onChangeFragmentsListener {
        void showReplays();
    }
}
