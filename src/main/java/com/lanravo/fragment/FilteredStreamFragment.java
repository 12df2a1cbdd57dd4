/*
 * Shows one category of matches (completed with cancelled, your-turn, or pending) as a full-screen
 * list, with the category passed in as a parcelable argument. The argument bundle goes to the
 * loader, whose StreamLoader queries the local database on a background thread, attaches each
 * match's players and wraps the matches as stream items. onLoadFinished then swaps in a new
 * MatchStreamAdapter built from those items. The fragment is also the listener for every row
 * action, turning taps into activity launches, navigation, a match start, or a delete followed by
 * a reload.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.EventScoreboardActivity;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.events.UserUpdateEvent;
import com.lanravo.stream.CancelledViewHolder;
import com.lanravo.stream.CompleteViewHolder;
import com.lanravo.stream.MatchStreamItem;
import com.lanravo.stream.MatchType;
import com.lanravo.stream.PendingViewHolder;
import com.lanravo.stream.YourTurnViewHolder;
import com.lanravo.util.BusProvider;
import com.lanravo.util.MatchJoinController;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;
import com.squareup.picasso.Picasso;

import io.vokal.soong.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FilteredStreamFragment extends RecyclerViewFragment implements LoaderManager.LoaderCallbacks<ArrayList<AdapterItem>>, StreamAdapter.MatchListener, StreamAdapter.ReplayListener, CompleteViewHolder.StreamButtonsListener, YourTurnViewHolder.CustomLeaderboardListener {

    /**
     * The type is stored under the key "type", which onCreateView and onCreateLoader both read
     * back, so the key must match in all three places.
     */
    public static FilteredStreamFragment newInstance(MatchType type) {
        FilteredStreamFragment frag = new FilteredStreamFragment();

        Bundle b = new Bundle();
        b.putParcelable("type", type);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void showReplays(Match match) {
        // Row callbacks can arrive after the fragment is detached; with no activity the tap is
        // ignored.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), PLOWActivity.class);
            intent.putExtra(PLOWActivity.PLOW_MATCH, match);
            intent.putExtra(PLOWActivity.PLOW_TYPE, PLOWActivity.SHOW_REPLAY);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void launchReplay(Match match) {
        // Acts only when the host is HomeActivity, since both navigation calls belong to that
        // class; it navigates home first and only then pushes the replay fragment.
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).navigateHome();
            ((HomeActivity) getActivity()).navigateTo(WatchReplayFragment.newInstance(match));
        }
    }

    @Override
    public void showTournamentsList(Match match) {
        // Switches the home screen to its PLAY tab, then pops this fragment through dismissSelf.
        ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.PLAY, null, true);
        dismissSelf();
    }

    @Override
    public void showLeaderboards(Match match) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), EventScoreboardActivity.class);
            intent.putExtra(EventScoreboardActivity.MATCH, match);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Being a static nested class, the loader holds no reference to the fragment; it keeps only
     * the database helper and the type to load.
     */
    private static class StreamLoader extends AsyncTaskLoader<ArrayList<AdapterItem>> {
        private LanravoDBHelper mDb;
        private MatchType type;

        public StreamLoader(Context context, MatchType type) {
            super(context);
            mDb = LanravoDBHelper.getInstance(context);
            this.type = type;
        }

        @Override
        public ArrayList<AdapterItem> loadInBackground() {
            ArrayList<AdapterItem> contents = new ArrayList<>();
            QueryBuilder all = mDb.query(Match.class);

            // COMPLETED also takes CANCELED rows. A type not listed here adds no where clause, so
            // the query is left unfiltered.
            switch (type) {
                case COMPLETED:
                    all.where("category = ?", "COMPLETED")
                            .or("category = ?", "CANCELED");
                    break;
                case YOUR_TURN:
                    all.where("category = ?", "YOUR_TURN");
                    break;
                case PENDING:
                    all.where("category = ?", "PENDING");
                    break;
            }

            addGroup(contents, all, type);
            return contents;
        }

        /**
         * Runs the built query and reverses the order of its results. For each match it then runs
         * one more query for the players whose matchRemoteId equals the match id, and stores them
         * on the match before wrapping it.
         */
        public void addGroup(ArrayList<AdapterItem> contents, QueryBuilder builder, MatchType type) {
            List<Match> matches = builder.list();
            Collections.reverse(matches);
            Iterator<Match> iterator = matches.listIterator();
            while (iterator.hasNext()) {
                Match m = iterator.next();
                List<Player> players = mDb.query(Player.class).where("matchRemoteId = ?", m.getId()).list();
                m.setPlayers(players);
                // !iterator.hasNext() is true only for the final match, so three matches get the
                // flags false, false, true. The item type is the loader's MatchType, even for
                // CANCELED rows in the completed list.
                contents.add(new MatchStreamItem(m, type, !iterator.hasNext()));
            }
        }

        @Override
        protected void onStartLoading() {
            // Loads every time the loader starts, with no cached result kept, so each start reads
            // the database again.
            forceLoad();
        }

        @Override
        public void forceLoad() {
            super.forceLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        // The view returned by super is not used; this fragment inflates and returns its own
        // layout.
        super.onCreateView(aInflater, aContainer, aSavedState);
        View result = aInflater.inflate(R.layout.fragment_match_stream_filtered, aContainer, false);
        ImageView bg = byId(result, R.id.skz_stream_filtered_bg);
        Picasso.with(getActivity())
                .load(R.drawable.bg_app)
                .fit()
                .into(bg);

        TextView title = byId(result, R.id.title);
        MatchType type = getArguments().getParcelable("type");
        // Only the three listed types set a title; any other value leaves the layout's own text.
        switch (type) {
            case COMPLETED:
                title.setText(R.string.skz_complete);
                break;
            case YOUR_TURN:
                title.setText(R.string.skz_your_turn);
                break;
            case PENDING:
                title.setText(R.string.skz_pending);
                break;
        }

        byIdWithClick(result, R.id.close, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismissSelf();
            }
        });

        setRecyclerView(byId(result, R.id.match_stream));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // With saved state the first adapter is built from that bundle; otherwise it starts with
        // no items. Either way, onLoadFinished later replaces it with one built from freshly
        // loaded data.
        if (aSavedState != null) {
            setAdapter(new MatchStreamAdapter(aSavedState, this, this, this, this));
        } else {
            setAdapter(new MatchStreamAdapter(this, this, this, this));
        }

        return result;
    }

    public void dismissSelf() {
        if (getActivity() != null) {
            // popBackStackImmediate pops the top back-stack entry at once rather than scheduling
            // it.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onActivityCreated(Bundle aState) {
        super.onActivityCreated(aState);
        // Loader id 0 is the only loader here, and deleteAndRefreshMatches restarts it. initLoader
        // keeps an existing loader with that id, and the arguments carry the match type into
        // onCreateLoader.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void launchMatch(Match match) {
        // The first argument to startMatch is passed as null, and the HomeActivity host is handed
        // over as the last.
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            // Start the game.
            MatchJoinController.startMatch(null, match, ((HomeActivity) getActivity()));
        }
    }

    @Override
    public void deleteAndRefreshMatches(String matchId) {
        // Asks the server to delete the match and to refresh the user's matches. It then restarts
        // loader 0 so the list is read again from the database, and posts UserUpdateEvent on the
        // bus for its subscribers.
        ApiClient client = ApiClient.getInstance(getActivity());
        client.deleteMatch(matchId);
        client.updateUserMatches(null);
        getLoaderManager()
                .restartLoader(0, getArguments(), this);
        BusProvider.getInstance().post(new UserUpdateEvent());
    }

    @Override
    public Loader<ArrayList<AdapterItem>> onCreateLoader(int id, Bundle args) {
        // The bundle is always getArguments(), as passed by both initLoader and restartLoader.
        MatchType type = args.getParcelable("type");
        return new StreamLoader(getActivity(), type);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AdapterItem>> loader, ArrayList<AdapterItem> data) {
        setAdapter(new MatchStreamAdapter(data, this, this, this, this));
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AdapterItem>> loader) {
        // After a reset the old data must not stay on screen, so an empty adapter replaces it.
        setAdapter(new MatchStreamAdapter(this, this, this, this));
    }

    /**
     * Holds the four listeners that are handed to the row holders. The three constructors store
     * them the same way and differ only in the initial contents given to StreamAdapter: none, a
     * list of items, or a saved bundle.
     */
    private static class MatchStreamAdapter extends StreamAdapter {

        StreamAdapter.MatchListener matchListener;
        StreamAdapter.ReplayListener replayListener;
        CompleteViewHolder.StreamButtonsListener streamButtonsListener;
        YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener;

        public MatchStreamAdapter(StreamAdapter.MatchListener match, StreamAdapter.ReplayListener replayListener, CompleteViewHolder.StreamButtonsListener streamButtonsListener, YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener) {
            matchListener = match;
            this.replayListener = replayListener;
            this.streamButtonsListener = streamButtonsListener;
            this.customLeaderboardListener = customLeaderboardListener;
        }

        public MatchStreamAdapter(ArrayList<AdapterItem> aBundle, StreamAdapter.MatchListener match, StreamAdapter.ReplayListener replayListener, CompleteViewHolder.StreamButtonsListener streamButtonsListener, YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener) {
            super(aBundle);
            matchListener = match;
            this.replayListener = replayListener;
            this.streamButtonsListener = streamButtonsListener;
            this.customLeaderboardListener = customLeaderboardListener;
        }

        public MatchStreamAdapter(Bundle aBundle, StreamAdapter.MatchListener match, StreamAdapter.ReplayListener replayListener, CompleteViewHolder.StreamButtonsListener streamButtonsListener, YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener) {
            super(aBundle);
            matchListener = match;
            this.replayListener = replayListener;
            this.streamButtonsListener = streamButtonsListener;
            this.customLeaderboardListener = customLeaderboardListener;
        }

        @Override
        public StreamAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // View type 1 is pending, 2 completed, 3 cancelled and 4 your-turn; any other type
            // returns null. Each holder overrides setBackground with an empty body, so the
            // last-item flag changes no background here. The pending holder gets only the buttons
            // listener, and the cancelled holder gets none.
            switch (type) {
                case 1:
                    return new PendingViewHolder(inflate(parent, R.layout.stream_match_pending), streamButtonsListener) {
                        @Override
                        public void setBackground(boolean last) {
                        }
                    };
                case 2:
                    return new CompleteViewHolder(inflate(parent, R.layout.stream_match_completed), matchListener, replayListener, streamButtonsListener, customLeaderboardListener) {
                        @Override
                        public void setBackground(boolean last) {
                        }
                    };
                case 3:
                    return new CancelledViewHolder(inflate(parent, R.layout.stream_match_cancelled)) {
                        @Override
                        public void setBackground(boolean last) {
                        }
                    };
                case 4:
                    return new YourTurnViewHolder(inflate(parent, R.layout.stream_match_rematch), matchListener, customLeaderboardListener) {
                        @Override
                        public void setBackground(boolean last) {
                        }
                    };
            }
            return null;
        }
    }
}
