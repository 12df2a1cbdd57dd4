/*
 * Shows the leaderboard for one match of a tournament and pages more players in as the user
 * scrolls to either end. onCreate reads the match from the launching intent and refetches it with
 * 50 players. When that returns, it fetches the tournament, and createList then builds the header,
 * the buttons and the adapter and scrolls to the user's own row. A scroll listener fetches another
 * page of 50 when the first or last row is visible, and loadingDirection allows only one such
 * request at a time. getPlayersCallback merges each page through sortAndRemoveExtraPlayers, which
 * removes duplicates, sorts and trims the list.
 */
package com.lanravo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.event.EventScoreboardItemAdapter;
import com.lanravo.fragment.PLOWFragment;
import com.lanravo.fragment.dialog.LiveEventRuleDialog;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.DateUtils;
import com.lanravo.util.MatchJoinController;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.SkillzError;
import retrofit.client.Response;

public class EventScoreboardActivity extends LanravoActivity {
    /**
     * Values for loadingDirection: LOAD_UP while a page above the list is pending, LOAD_DOWN for
     * one below, LOAD_NONE when idle. The same value tells sortAndRemoveExtraPlayers which end of
     * the list to trim.
     */
    private static final int LOAD_UP = -1;
    private static final int LOAD_NONE = 0;
    private static final int LOAD_DOWN = 1;
    private String requestTransactionId = UUID.randomUUID().toString();
    /**
     * Intent extra key for the Match parcel; onCreate uses only its id before the fetched match
     * replaces it.
     */
    public static final String MATCH = "plow_match";
    private User mUser;
    private Match mMatch;
    private Tournament mTournament;
    private UserApi userAPI;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutMgr;
    private int loadingDirection = LOAD_NONE;
    /**
     * The rows currently shown, kept sorted and free of duplicates by sortAndRemoveExtraPlayers;
     * page loads replace this list, so each adapter is handed the new list.
     */
    private ArrayList<Player> mPlayers = new ArrayList<Player>();
    /**
     * The signed-in user's entry in the first fetched match, or null if the user is not among the
     * returned players.
     */
    private Player mPlayer;
    /**
     * Created only once the tournament has started, and cancelled in onDestroy so ticks stop after
     * the activity is destroyed.
     */
    private CountDownTimer liveEventCountDownTimer;
    Handler mHandler;
    private Button playAgainButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_leaderboard);
        mMatch = getIntent().getParcelableExtra(MATCH);
        mUser = LanravoUserPreferences.instance(this).getUser();

        ApiClient apiClient = ApiClient.getInstance(this);
        userAPI = apiClient.user();
        mLayoutMgr = new LinearLayoutManager(this);
        mLayoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = findViewById(R.id.custom_items_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutMgr);
        mRecyclerView.setOnScrollListener(getScrollListener());
        // Created on the main thread, so runnables posted from the scroll listener run there after
        // the current onScrolled call returns.
        mHandler = new Handler();

        // Starts the chain match, then tournament, then createList; nothing is filled in until
        // both requests succeed, and a failure at either step is only logged, leaving the list
        // empty.
        userAPI.getMatch("application/json", mUser.getId(), mMatch.getId(), 50, null, null, true, new Callback<Match>() {
            @Override
            public void success(Match match, Response response) {
                mMatch = match;
                // The tournament id comes from the refreshed match, not from the parcel in the
                // intent.
                ApiClient.getInstance(getApplicationContext()).api().getTournament(mMatch.getTournamentId(), getTournamentCallback());
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e("Error getting match: " + error);
            }
        });

    }

    @Override
    public void navigateTo(Fragment aFragment) {
        // The back-stack entry lets Back return to the previous fragment; the four animations are
        // enter, exit, pop-enter and pop-exit in that order.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_qtr_left,
                        R.anim.slide_in_qtr_left,
                        R.anim.slide_out_right
                );

        trans.replace(R.id.contents_container, aFragment).commit();
    }

    private Callback<Tournament> getTournamentCallback() {
        return new Callback<Tournament>() {
            @Override
            public void success(Tournament tournament, Response response) {
                createList(tournament, mMatch, mUser);
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e("Error getting tournament: " + error);
            }
        };
    }

    /**
     * Runs once, from the tournament callback. loadingDirection is still LOAD_NONE here, so the
     * first page is only deduplicated, sorted and checked at its edges, never trimmed.
     */
    private void createList(final Tournament tour, final Match match, User user) {
        mPlayer = getMyPlayer(mMatch.getPlayers());
        mPlayers.addAll(sortAndRemoveExtraPlayers(mUser.getId(), mMatch.getPlayers(), loadingDirection));

        mTournament = tour;
        mUser = user;

        TextView league = findViewById(R.id.skz_leaderboard_league);
        TextView endsText = findViewById(R.id.skz_leaderboard_ends);
        // launchTimerEndDate reads mTournament, so the assignment above must come first; once the
        // countdown runs, each tick overwrites the text set just below.
        launchTimerEndDate(endsText);

        if (tour != null && tour.getLiveEvent() != null && tour.getLiveEvent().getEnd() != null) {
            endsText.setText(getString(R.string.skz_leaderboard_ends_little) + tour.getLiveEvent().getEnd());
        } else {
            endsText.setText("");
        }

        AutoResizeTextView prizeText = findViewById(R.id.leader_header_guaranteed);
        String mainPrize = "";

        // Set main prize text
        if (tour.getCustomPrizes().size() != 0) {
            for (Tournament.CustomPrize currentCustomPrize : tour.getCustomPrizes()) {
                if (currentCustomPrize.getPosition() == 1) {
                    mainPrize = currentCustomPrize.getName();
                    break;
                }
            }
        } else if (tour.getPrizes().size() != 0) {
            if (tour.getTotalCashPrize() == 0) {
                mainPrize = getString(R.string.skz_user_balance_spinner_z) + tour.getTotalZPrize();
            } else {
                mainPrize = getString(R.string.skz_leader_winnings_cash_fmt, tour.getTotalCashPrize());
            }
        }
        prizeText.setText(mainPrize);

        league.setText(match.getName());

        Button seeMoreButton = findViewById(R.id.see_more_button);
        Button spectateButton = findViewById(R.id.spectate_button);

        seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                LiveEventRuleDialog liveEventRuleDialog = LiveEventRuleDialog.newInstance();
                liveEventRuleDialog.setTournament(mTournament);
                liveEventRuleDialog.show(fm, "rules");
            }
        });

        // Spectate appears only for a live event that has a stream URL; tapping it hands the URL
        // to any app that can view it.
        if (tour.isLiveEvent()) {
            if (tour.getLiveEvent().getStream_url() == null) {
                spectateButton.setVisibility(View.GONE);
            } else {
                spectateButton.setVisibility(View.VISIBLE);
                spectateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri address = Uri.parse(tour.getLiveEvent().getStream_url());
                        Intent openLink = new Intent(Intent.ACTION_VIEW, address);
                        startActivity(openLink);
                    }
                });
            }
        } else {
            spectateButton.setVisibility(View.GONE);
        }

        EventScoreboardItemAdapter customItemAdapter = new EventScoreboardItemAdapter(match, mPlayers, mPlayer, tour.getCustomPrizes(), tour.getPrizes(), mUser, true, this);
        mRecyclerView.setAdapter(customItemAdapter);

        Button shareButton = findViewById(R.id.share_button);
        // Only a live event has a share message.
        shareButton.setVisibility(tour.isLiveEvent() ? View.VISIBLE : View.GONE);
        Button nextButton = findViewById(R.id.next_button);
        playAgainButton = findViewById(R.id.play_again_button);

        // Without a non-empty live-event end string, the Play Again visibility is left as the
        // layout sets it. If the end has not passed, Play Again is hidden only while required
        // entries are unmet: with entries_required 3 and 2 entries it is hidden, and with
        // entries_required 0 it is shown. After the end, both Spectate and Play Again are hidden.
        if (tour.getLiveEvent() != null && tour.getLiveEvent().getEnd() != null && tour.getLiveEvent().getEnd().length() > 0) {
            Date endDate = DateUtils.getServerDate(mTournament.getLiveEvent().getEnd());
            Date currentDate = DateUtils.getUtcDatetimeAsDate();
            if (!endDate.before(currentDate) || endDate.equals(currentDate)) {

                if (mTournament.getEntries_required() != 0
                        && mTournament.isLiveEvent()
                        && mTournament.getLiveEvent().getEntries() < mTournament.getEntries_required()) {
                    playAgainButton.setVisibility(View.GONE);
                } else {
                    playAgainButton.setVisibility(View.VISIBLE);
                }
            } else {
                spectateButton.setVisibility(View.GONE);
                playAgainButton.setVisibility(View.GONE);
            }
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sharingText = mTournament.getLiveEvent().getShare_message();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                try {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.skz_share_title)));
                } catch (ActivityNotFoundException ex) {
                    Timber.e("Sharing error", ex);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A caller that tagged the launch PLOW_VALUE gets result CLOSE_SCOREBOARD instead
                // of a plain back navigation.
                if (getIntent().getExtras().getString(PLOWFragment.PLOW_TAG, "").equalsIgnoreCase(PLOWFragment.PLOW_VALUE)) {
                    setResult(PLOWFragment.CLOSE_SCOREBOARD);
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchJoinController.promptForPlayAgain(EventScoreboardActivity.this, mTournament, null);
            }
        });

        // Brings the user's own row into view, 50 pixels below the top of the list.
        mLayoutMgr.scrollToPositionWithOffset(mPlayers.indexOf(mPlayer), 50);

    }

    /**
     * Linear scan that returns the first player whose user id matches the signed-in user, or null
     * when none does.
     */
    private Player getMyPlayer(List<Player> players) {
        for (Player player : players) {
            if (player.getUserId().equals(mUser.getId())) {
                return player;
            }
        }
        return null;
    }

    /**
     * A negative dy means scrolling up. An upward scroll with row 0 visible requests the page
     * before the first player's id, and a downward scroll with the last row visible requests the
     * page after the last player's id. Because the state check runs in a posted runnable, it sees
     * loadingDirection after any earlier runnable has set it.
     */
    private RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (loadingDirection == LOAD_NONE) {
                            if (dy < 0 && mLayoutMgr.findFirstVisibleItemPosition() == 0) {
                                loadingDirection = LOAD_UP;
                                userAPI.getMatch("application/json", mUser.getId(), mMatch.getId(), 50, null, mPlayers.size() > 0 ? mPlayers.get(0).getId() : null, null, getPlayersCallback());
                            } else if (dy > 0 && mLayoutMgr.findLastVisibleItemPosition() == mPlayers.size() - 1) {
                                loadingDirection = LOAD_DOWN;
                                userAPI.getMatch("application/json", mUser.getId(), mMatch.getId(), 50, mPlayers.size() > 0 ? mPlayers.get(mPlayers.size() - 1).getId() : null, null, null, getPlayersCallback());
                            }
                        }
                    }
                });
            }
        };
    }

    private Callback<Match> getPlayersCallback() {
        // get the current activity to use as the context when the adapter is instantiated
        final FragmentActivity activity = this;
        return new LanravoCallback<Match>(activity) {
            @Override
            public void success(Match match) {
                // Remembers the top visible player before prepending, then scrolls back to that
                // player, so the rows inserted above do not shift what the user sees.
                if (loadingDirection == LOAD_UP) {
                    Player oldTop = mPlayers.get(mLayoutMgr.findFirstVisibleItemPosition());
                    mPlayers.addAll(0, match.getPlayers());
                    // With LOAD_UP, trimming keeps the first 100 players, which drops rows from
                    // the bottom.
                    mPlayers = sortAndRemoveExtraPlayers(mUser.getId(), mPlayers, loadingDirection);
                    ((EventScoreboardItemAdapter) mRecyclerView.getAdapter()).setPlayers(mPlayers);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mLayoutMgr.scrollToPositionWithOffset(mPlayers.indexOf(oldTop), 0);
                } else if (loadingDirection == LOAD_DOWN) {
                    Player oldTop = mPlayers.get(mLayoutMgr.findFirstVisibleItemPosition());
                    mPlayers.addAll(match.getPlayers());
                    mPlayers = sortAndRemoveExtraPlayers(mUser.getId(), mPlayers, loadingDirection);
                    EventScoreboardItemAdapter customItemAdapter = new EventScoreboardItemAdapter(match, mPlayers, mPlayer, mTournament.getCustomPrizes(), mTournament.getPrizes(), mUser, true, activity);
                    customItemAdapter.setPlayers(mPlayers);
                    mRecyclerView.swapAdapter(customItemAdapter, true);
                    mLayoutMgr.scrollToPositionWithOffset(mPlayers.indexOf(oldTop), -60);
                }
                // Resetting to idle, here and on failure, lets the next scroll to an edge issue a
                // new request, including a retry after an error.
                loadingDirection = LOAD_NONE;
            }

            @Override
            public void failure(SkillzError error) {
                loadingDirection = LOAD_NONE;
            }
        };
    }

    /**
     * The LinkedHashSet removes duplicates using Player equality and keeps the first occurrence;
     * the sort then uses Player's natural ordering. With 130 players, LOAD_UP keeps indices 0 to
     * 99 and LOAD_DOWN keeps indices 50 to 129 (80 players); LOAD_NONE never trims.
     */
    private ArrayList<Player> sortAndRemoveExtraPlayers(String userId, List<Player> players, int loadingDirection) {
        // Sort player's list
        // Check to ensure players aren't duplicated
        Set<Player> set = new LinkedHashSet<Player>();
        set.addAll(players);
        ArrayList<Player> sortedPlayers = new ArrayList<Player>();
        sortedPlayers.addAll(set);
        Collections.sort(sortedPlayers);

        if (sortedPlayers.size() > 100) {
            if (loadingDirection == LOAD_UP) {
                sortedPlayers = new ArrayList<Player>(sortedPlayers.subList(0, 100));
            } else if (loadingDirection == LOAD_DOWN) {
                sortedPlayers = new ArrayList<Player>(sortedPlayers.subList(50, sortedPlayers.size()));
            }
        }

        // The user's own row can sit at an edge without being adjacent in position. If the user is
        // first at position 3 and the next row is position 40, the user's row is dropped. Only one
        // end is changed per call, the first end taking precedence, and a list of at most one
        // player is left as it is.
        if (sortedPlayers.size() > 1) {
            Player first = sortedPlayers.get(0);
            Player last = sortedPlayers.get(sortedPlayers.size() - 1);
            if (first.getUserId().equals(userId) && (first.getPosition() + 1) != sortedPlayers.get(1).getPosition()) {
                sortedPlayers.remove(0);
            } else if (last.getUserId().equals(userId) && (last.getPosition() - 1) != sortedPlayers.get(sortedPlayers.size() - 2).getPosition()) {
                sortedPlayers.remove(sortedPlayers.size() - 1);
            }
        }

        return sortedPlayers;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only if the tournament had started when createList ran, hence the null
        // check.
        if (liveEventCountDownTimer != null) {
            liveEventCountDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // finish() follows the default handling, so the activity closes even when that handling
        // only popped a fragment.
        super.onBackPressed();
        finish();
    }

    /**
     * Starts a countdown to the tournament end only when the start is now or earlier; otherwise
     * the label is hidden. Ticks arrive every 1000 ms.
     */
    private void launchTimerEndDate(final TextView endsDate) {
        Date startDate = DateUtils.getServerDate(mTournament.getStart());
        Date endDate = DateUtils.getServerDate(mTournament.getEnd());
        Date currentDate = DateUtils.getUtcDatetimeAsDate();

        if (!startDate.after(currentDate)) {

            liveEventCountDownTimer = new CountDownTimer(endDate.getTime() - currentDate.getTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 3,725,000 ms gives hours 1, minutes 62 − 60 = 2 and seconds 3725 − 3720 = 5,
                    // so "01:02:05". Hours do not wrap at 24, so two days shows "48:00:00".
                    String timeStr = String.format("%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    endsDate.setText(getString(R.string.skz_tournament_ends_in, timeStr));
                }

                @Override
                public void onFinish() {
                    endsDate.setText(getString(R.string.skz_no_time_left));
                    endsDate.setVisibility(View.GONE);
                    // playAgainButton is assigned in createList only after this timer starts,
                    // hence the null check.
                    if (playAgainButton != null) playAgainButton.setVisibility(View.GONE);
                }
            };

            liveEventCountDownTimer.start();

        } else {
            endsDate.setVisibility(View.GONE);
        }
    }

}
