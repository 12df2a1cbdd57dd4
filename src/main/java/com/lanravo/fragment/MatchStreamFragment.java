/*
 * Shows the user's matches as a scrolling stream that is read from the local database on a
 * background loader. onActivityCreated starts loader 0 and calls refresh, which asks the API
 * client to update the user's matches and posts a UserUpdateEvent. The fragment listens on
 * SingletonBus only between onResume and onPause. Each MatchesLoadedEvent, pull-to-refresh or
 * delete reruns the loader, and every finished load replaces the adapter with one holding the new
 * items. Row actions come back through the listener interfaces this fragment implements, which
 * open replays, leaderboards, matches, filtered lists or the play tab.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.activity.EventScoreboardActivity;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.SingletonBus;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.events.MatchesLoadedEvent;
import com.lanravo.model.events.UserUpdateEvent;
import com.lanravo.stream.CancelledViewHolder;
import com.lanravo.stream.CompleteViewHolder;
import com.lanravo.stream.HeaderStreamItem;
import com.lanravo.stream.HeaderStreamItemViewHolder;
import com.lanravo.stream.MatchStreamItem;
import com.lanravo.stream.MatchType;
import com.lanravo.stream.PendingViewHolder;
import com.lanravo.stream.TicketzProgressItem;
import com.lanravo.stream.TicketzProgressViewHolder;
import com.lanravo.stream.YourTurnViewHolder;
import com.lanravo.util.BusProvider;
import com.lanravo.util.MatchJoinController;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.SpacerItem;
import com.lanravo.widget.StreamAdapter;
import com.squareup.otto.Subscribe;

import io.vokal.soong.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MatchStreamFragment extends RecyclerViewFragment
		implements LoaderManager.LoaderCallbacks<ArrayList<AdapterItem>>, StreamAdapter.MatchListener,
		StreamAdapter.ReplayListener, StreamAdapter.MoreListener, CompleteViewHolder.StreamButtonsListener,
				SwipeRefreshLayout.OnRefreshListener, YourTurnViewHolder.CustomLeaderboardListener {

	/**
	 * Assigned in onCreateView, so refresh and deleteAndRefreshMatches can only run after the view
	 * has been created.
	 */
	private ApiClient mAPIClient;
    /**
     * Kept as a field so the delayed runnable in onRefresh can stop its spinner.
     */
    private SwipeRefreshLayout refreshLayout;


	@Override
	public void showReplays(Match match) {
		// getActivity returns null once the fragment is detached; in that case the tap does
		// nothing.
		if(this.getActivity () != null) {
			Intent replayIntent = new Intent(this.getActivity (), PLOWActivity.class);
			replayIntent.putExtra(PLOWActivity.PLOW_MATCH, match);
			replayIntent.putExtra(PLOWActivity.PLOW_TYPE, PLOWActivity.SHOW_REPLAY);
			this.getActivity().startActivity(replayIntent);
		}
	}

	@Override
	public void showTournamentsList(Match match){
		// The match argument is not used; every call switches to the PLAY tab.
		ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.PLAY, null, true);
	}

	@Override
	public void showLeaderboards(Match match) {
		if(this.getActivity () != null) {
			Intent intent = new Intent(getActivity(),
					EventScoreboardActivity.class);
			intent.putExtra(EventScoreboardActivity.MATCH, match);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
		super.onCreateView(aInflater, aContainer, aSavedState);
		
		View result = aInflater.inflate(R.layout.fragment_match_stream, aContainer, false);

		// The stream list and the swipe layout both come from the inflated fragment_match_stream
		// layout.
		setRecyclerView(
				byId(result, R.id.match_stream)
		);
		getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshLayout = byId(result, R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        mAPIClient = ApiClient.getInstance(getActivity());

		// After a configuration change the adapter is rebuilt from the saved Bundle, so rows can
		// appear before the loader delivers. Otherwise the adapter starts empty.
		if (aSavedState != null) {
			setAdapter(new MatchStreamAdapter(aSavedState, this, this, this, this, this));
		} else {
			setAdapter(new MatchStreamAdapter(this, this, this, this, this));
		}

		return result;
	}
	
	@Override
	public void onActivityCreated(Bundle aState) {
		super.onActivityCreated(aState);
		// Loader id 0 must match the id passed to restartLoader in onMatchesUpdated and onRefresh,
		// or those calls would start a second loader.
		getLoaderManager().initLoader(0, null, this);
		// Runs after initLoader, so the stored matches are loaded while the network update is
		// requested.
		refresh();
	}

	@Override
	public void launchMore(MatchType type) {

		FragmentActivity parentActivity = this.getActivity();

		if(parentActivity != null && (parentActivity instanceof HomeActivity)){

			HomeActivity homeActivity = (HomeActivity)parentActivity;
			// Opens the list only when this fragment is the HomeActivity's current tab, so a tap
			// from a hidden tab has no effect.
			if(homeActivity.mCurrentFragmentTab == this){
				showList(type);
			}

		}

	}

	public void showList(MatchType type){
		FilteredStreamFragment frag = FilteredStreamFragment.newInstance(type);

		// Uses the static home activity's manager, not this fragment's, and hides the fragment
		// tagged "stream" under the new list.
		FragmentManager manager = HomeActivity.getHomeActivity().getSupportFragmentManager();

		Fragment stream = manager.findFragmentByTag("stream");

		FragmentTransaction transaction = manager.beginTransaction();
		// The list slides up when it enters and slides down when it is popped. The "LIST"
		// back-stack entry lets Back remove it and show the stream again.
		transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.none, 0, R.anim.slide_out_down)
				.add(R.id.inner_fragment_content, frag, "LIST")
				.hide(stream)
				.addToBackStack("LIST")
				.commit();
	}
	
	
	@Override
	public void launchMatch(Match match) {
        if (this.getActivity() != null && (this.getActivity() instanceof HomeActivity)) {
            // Only starts a match when hosted by HomeActivity; the first argument is passed as
            // null.
            MatchJoinController.startMatch(null, match, (HomeActivity)this.getActivity());
        }
	}

	@Override
	public void launchReplay(Match match) {
		// Navigates to home first, then pushes a WatchReplayFragment for the match.
		if (this.getActivity() != null && (this.getActivity() instanceof HomeActivity)) {
			((HomeActivity)this.getActivity()).navigateHome();
			((HomeActivity)this.getActivity()).navigateTo(WatchReplayFragment.newInstance(match));
		}
	}
    
    @Override
	public void deleteAndRefreshMatches(String matchId) {
		// The delete request and the refresh are both issued here; the visible list changes only
		// when the loader runs again.
		mAPIClient.deleteMatch(matchId);
		refresh();
	}
	
	/**
	 * Carries the five listeners into the view holders it creates. The three constructors start
	 * the adapter empty, from a loaded item list, or from a saved Bundle.
	 */
	private class MatchStreamAdapter extends StreamAdapter {

		StreamAdapter.MatchListener matchListener;
		StreamAdapter.ReplayListener replayListener;
		StreamAdapter.MoreListener moreListener;
        CompleteViewHolder.StreamButtonsListener streamButtonsListener;
        YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener;

		public MatchStreamAdapter(MatchListener match, ReplayListener replayListener,
                                  MoreListener moreListener,
                                  CompleteViewHolder.StreamButtonsListener streamButtonsListener,
                                  YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener) {
			matchListener = match;
			this.replayListener = replayListener;
			this.moreListener = moreListener;
            this.streamButtonsListener = streamButtonsListener;
            this.customLeaderboardListener = customLeaderboardListener;
		}
		
		public MatchStreamAdapter(ArrayList<AdapterItem> aBundle, MatchListener match,
                                  ReplayListener replayListener,
                                  MoreListener moreListener,
                                  CompleteViewHolder.StreamButtonsListener streamButtonsListener,
                                  YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener) {
			super(aBundle);
			matchListener = match;
			this.replayListener = replayListener;
			this.moreListener = moreListener;
            this.streamButtonsListener = streamButtonsListener;
            this.customLeaderboardListener = customLeaderboardListener;
		}
		
		public MatchStreamAdapter(Bundle aBundle, MatchListener match,
                                  ReplayListener replayListener,
                                  MoreListener moreListener,
                                  CompleteViewHolder.StreamButtonsListener streamButtonsListener,
                                  YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener) {
			super(aBundle);
			matchListener = match;
			this.replayListener = replayListener;
			this.moreListener = moreListener;
            this.streamButtonsListener = streamButtonsListener;
            this.customLeaderboardListener = customLeaderboardListener;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			// Each view type code selects a layout and a holder: 0 header, 1 pending, 2 completed,
			// 3 cancelled, 4 your turn, 100 spacer, 1000 ticketz progress. Any other code returns
			// null.
			switch (type) {
                case 0:
                    return new HeaderStreamItemViewHolder(inflate(parent, R.layout.stream_header), this.moreListener);
				case 2:
					return new CompleteViewHolder(inflate(parent, R.layout.stream_match_completed), matchListener,
                            replayListener, streamButtonsListener, customLeaderboardListener);
				case 3:
					return new CancelledViewHolder(inflate(parent, R.layout.stream_match_cancelled));
				case 1:
					return new PendingViewHolder(inflate(parent, R.layout.stream_match_pending), streamButtonsListener);
                case 4:
                    return new YourTurnViewHolder(inflate(parent, R.layout.stream_match_rematch),
                            matchListener, customLeaderboardListener);
				case 100:
					return new ViewHolder(inflate(parent, R.layout.spacer));
				case 1000:
					return getTicketzViewHolder(parent);
			}
			return null;
		}

		private ViewHolder getTicketzViewHolder(ViewGroup parent){
			View view = inflate(parent, R.layout.layout_ticketz_progress);
			// Tapping the ticketz progress row replaces contents_container with the ticketz home
			// screen, and the back-stack entry lets Back return to the stream.
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					TicketzHomeFragment ticketz = new TicketzHomeFragment();
					getFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.slide_in_right, R.anim.none, R.anim.none, R.anim.slide_out_right)
							.replace(R.id.contents_container, ticketz, "ticketz")
							.addToBackStack(null)
							.commit();
				}
			});

			return new TicketzProgressViewHolder(view);
		}
		
	}


	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means MatchesLoadedEvent is only handled
		// while the fragment is resumed.
		SingletonBus.INSTANCE.register(this);
		SingletonBus.INSTANCE.setPaused(false);
	}
	
	@Subscribe
	public void onMatchesUpdated(MatchesLoadedEvent event) {
		// restartLoader drops the current load and queries the database again under the same id 0.
		getLoaderManager().restartLoader(0, null, this);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		SingletonBus.INSTANCE.unregister(this);
		SingletonBus.INSTANCE.setPaused(true);
	}
		

	public Loader<ArrayList<AdapterItem>> onCreateLoader(int id, Bundle args) {
		return new StreamLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AdapterItem>> loader, ArrayList<AdapterItem> data) {
		// The whole adapter is replaced with one built from the new list.
		setAdapter(new MatchStreamAdapter(data, this, this, this, this, this));
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AdapterItem>> loader) {
		// On reset the adapter is replaced with an empty one, so no rows from the old data remain.
		setAdapter(new MatchStreamAdapter(this, this, this, this, this));
	}		
	
	/**
	 * Being static, the loader holds no reference to the fragment; it reads only through the
	 * database helper.
	 */
	private static class StreamLoader extends AsyncTaskLoader<ArrayList<AdapterItem>> {
		private LanravoDBHelper mDb;

		public StreamLoader(Context context) {
			super(context);
			mDb = LanravoDBHelper.getInstance(context);
		}
		
		public ArrayList<AdapterItem> loadInBackground() {
			ArrayList<AdapterItem> contents = new ArrayList<AdapterItem>();
			
			// Matches are grouped by their category column. The completed group also takes
			// CANCELED matches.
			QueryBuilder started = mDb.query(Match.class).where("category = ?", "PENDING");
			QueryBuilder challenge = mDb.query(Match.class).where("category = ?", "YOUR_TURN");
			QueryBuilder completed = mDb.query(Match.class).where("category = ?", "COMPLETED").or("category = ?", "CANCELED");
					
			// The spacer, ticketz progress row and spacer are always added, even when no group has
			// any matches.
			contents.add(new SpacerItem());

            contents.add(new TicketzProgressItem());

            contents.add(new SpacerItem());

            // Groups appear in this order: your turn, then completed, then pending.
            addGroup(contents, R.string.skz_your_turn, R.drawable.ic_streamtype_challenger, challenge, MatchType.YOUR_TURN);
			addGroup(contents, R.string.skz_complete, R.drawable.ic_streamtype_complete, completed, MatchType.COMPLETED);
			addGroup(contents, R.string.skz_pending, R.drawable.ic_streamtype_progress, started, MatchType.PENDING);

			return contents;
		}

		/**
		 * Adds a header, up to two matches and a spacer for one category, or nothing at all if the
		 * category is empty.
		 */
		public void addGroup(ArrayList<AdapterItem> contents, int title, int icon, QueryBuilder builder, MatchType type) {
			final int LIMIT = 2;
			List<Match> matches = builder.list();
			// Reversing puts the rows that the query returns last at the front before the list is
			// cut to two. For example, rows A to E become E, D.
			Collections.reverse(matches);
			if (matches.size() >= LIMIT) {
				matches = matches.subList(0, LIMIT);
			}
			
			// The header count is the total minus the rows shown, so 5 matches with 2 shown gives
			// 3. count is a second query, separate from list.
			long total = builder.count();
			
			if (matches.size() > 0) {
				contents.add(new HeaderStreamItem(title, icon, (int) (total - matches.size()), type));
			}
			for (Iterator<Match> iterator = matches.listIterator(); iterator.hasNext();) {
				Match m = iterator.next();
				
				// Each shown match gets its players attached from the Player rows whose
				// matchRemoteId equals the match id.
				List<Player> players = mDb.query(Player.class).where("matchRemoteId = ?", m.getId()).list();
				m.setPlayers(players);
				// The last flag is true only for the final match of the group.
				contents.add(new MatchStreamItem(m, type, !iterator.hasNext()));
			}
			if (matches.size() > 0) {
				contents.add(new SpacerItem());
			}
		}
		
		@Override
		protected void onStartLoading() {
			// Every start forces a new load, because this loader keeps no cached result to
			// deliver.
			forceLoad();    
		}
	}

	@Override
	public void onRefresh() {
		// Requests a network update and also reloads the stored matches right away.
		refresh();
		getLoaderManager().restartLoader(0, null, this);

        //this prevents the refresh spinner from spinning for ever
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }

	public void refresh(){
		// Passes null to the API client's match update.
		mAPIClient.updateUserMatches(null);
		// Posts through BusProvider, which is a different bus from the SingletonBus this fragment
		// subscribes on.
		BusProvider.getInstance().post(new UserUpdateEvent());
	}
}
