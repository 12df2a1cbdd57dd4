/*
 * Hosts the screens shown after a match. onCreate reads a request type, score, match and player
 * list from the launch intent. It then submits the score or aborts the match through MatchManager,
 * or shows a replay fragment at once. Answers arrive as MatchEvent posts on SingletonBus;
 * matchSubmitted turns each one into a PLOWFragment or a timeout dialog with a retry. The last
 * event is kept and saved across recreation, and showPLOW and showReplays swap fragments using its
 * match.
 */
package com.lanravo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.api.MatchManager;
import com.lanravo.api.SingletonBus;
import com.lanravo.fragment.PLOWFragment;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchEvent;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PLOWActivity extends PassthroughActivity implements PLOWFragment.onChangeFragmentsListener, WatchReplayFragment.onChangeFragmentsListener {
	public static final String TAG = PLOWActivity.class.getSimpleName();

	/**
	 * Request types read from PLOW_TYPE; onCreate acts only on SUBMIT_SCORE, CANCEL_MATCH,
	 * SHOW_CUSTOM_REPLAY and SHOW_REPLAY, and any other value leaves the container empty.
	 */
	public static final int SUBMIT_SCORE = 123;
	public static final int CANCEL_MATCH = 321;
	public static final int CANCEL_TURN = 111;
	public static final int REPORT_TURN = 333;
	public static final int SHOW_REPLAY = 323;
	public static final int SHOW_CUSTOM_REPLAY = 322;
	/**
	 * Static, so one flag is shared by every PLOWActivity instance; onCreate sets it after
	 * registering so the onStart that follows does not register the same object again.
	 */
	private static boolean isRegistered = false;

	public static final String PLOW_TYPE = "plow_type";
	public static final String PLOW_MATCH = "plow_match";
	public static final String PLOW_PLAYERS = "plow_players";
	public static final String PLOW_START_MATCH = "plow_start_match";
	public static final String SCORE = "score";

	public FragmentManager mFragMan;
	public MatchManager mManager;
	public User mUser;
	/**
	 * Last MatchEvent from the bus, saved under the key "match"; showReplays and showPLOW
	 * dereference it, so an event must have arrived or been restored first.
	 */
	public MatchEvent event;

	@Override
	public void showReplays() {
		setFragment(WatchReplayFragment.newInstance(event.match));
	}

	@Override
	public void showPLOW() {
		setFragment(PLOWFragment.newInstance(event.match));
	}

	/**
	 * Lets the anonymous listener in matchSubmitted hand the activity to MatchManager, where a
	 * plain this would mean the listener.
	 */
	public PLOWActivity getSelf() {
		return this;
	}

	@Override
	public void onCreate(Bundle s) {
		super.onCreate(s);
		setContentView(R.layout.activity_plow);

		ImageView bg = (ImageView) byId(R.id.skz_plow_bg);
		Picasso.with(this).load(R.drawable.bg_app).fit().into(bg);

		mManager = new MatchManager(this);
		mUser = LanravoUserPreferences.instance(this).getUser();
		mFragMan = getSupportFragmentManager();

		SingletonBus.INSTANCE.register(this);
		SingletonBus.INSTANCE.setPaused(false);
		isRegistered = true;

		if (s == null) {
			if (mUser == null) {
				// With no user there is nothing to submit or abort.
				finish();
				return;
			}

			// A missing type defaults to CANCEL_MATCH, so an intent without PLOW_TYPE aborts the
			// match.
			int type = getIntent().getIntExtra(PLOW_TYPE, CANCEL_MATCH);
			String stringScore = getIntent().getStringExtra(SCORE);
			// A missing score becomes -1; a string that is not a decimal makes BigDecimal throw
			// NumberFormatException, e.g. "12.50" parses but "12,5" fails.
			final BigDecimal score = new BigDecimal(stringScore == null ? "-1" : stringScore);
			final Match match = getIntent().getParcelableExtra(PLOW_MATCH);
			final ArrayList<Player> playerList = getIntent().getParcelableArrayListExtra(PLOW_PLAYERS);
			final boolean calledStartMatch = getIntent().getBooleanExtra(PLOW_START_MATCH, false);

			switch (type) {
			case SUBMIT_SCORE:
				// The error notice has no-op buttons and does not stop the submit below, which
				// runs either way.
				if (!calledStartMatch) {
					GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
						@Override
						public void onDialogPositiveClick(DialogFragment dialog) {
						}

						@Override
						public void onDialogNegativeClick(DialogFragment dialog) {
						}
					};
					GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(null,
							GeneralAlertDialogType.START_MATCH_ERROR, listener);
					dialog.show(getSupportFragmentManager());
				}
				mManager.submit(mUser, match, score);
				break;
			case CANCEL_MATCH:
				mManager.abort(mUser, match);
				break;
			case SHOW_CUSTOM_REPLAY:
				setFragment(WatchReplayFragment.newInstance(playerList, match));
				break;
			case SHOW_REPLAY:
				setFragment(WatchReplayFragment.newInstance(match));
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isRegistered) {
			SingletonBus.INSTANCE.register(this);
			SingletonBus.INSTANCE.setPaused(false);
			isRegistered = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isRegistered) {
			SingletonBus.INSTANCE.unregister(this);
			SingletonBus.INSTANCE.setPaused(true);
			isRegistered = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("match", event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		event = savedInstanceState.getParcelable("match");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mManager = null;
	}

	@Subscribe
	public void matchSubmitted(MatchEvent event) {
		this.event = event;
		// A null match is handled as a submit timeout; the retry re-reads score and match from the
		// launch intent and is skipped, only logged, once the activity is finishing.
		if (event.match == null) {
			GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
				@Override
				public void onDialogPositiveClick(DialogFragment dialog) {
					String stringScore = getIntent().getStringExtra(SCORE);
					BigDecimal score = new BigDecimal(stringScore == null ? "-1" : stringScore);
					Match match = getIntent().getParcelableExtra(PLOW_MATCH);

					try {
						// onDestroy nulls the manager, so a retry after that builds a new one.
						if (mManager == null) {
							mManager = new MatchManager(getSelf());
						}
						SingletonBus.INSTANCE.register(this);
						SingletonBus.INSTANCE.setPaused(false);
					} catch (Exception e) {
						Timber.d("match manager already registered the PLOWActivity");
					}

					if (!isFinishing()) {
						mManager.submit(mUser, match, score);
					} else {
						Timber.d("Can't submit match score!!!");
					}
				}

				@Override
				public void onDialogNegativeClick(DialogFragment dialog) {
				}
			};
			GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(null,
					GeneralAlertDialogType.TIMEOUT_ON_SUBMIT_SCORE, listener);
			dialog.show(getSupportFragmentManager());
		} else {
			// A match arrived: hide the progress views and show the post-match fragment.
			findViewById(R.id.progress_group).setVisibility(View.GONE);
			setFragment(PLOWFragment.newInstance(event.match));
		}
	}

	private void setFragment(final Fragment fragment) {
		// Each change replaces the whole container and is pushed onto the back stack named "plow".
		mFragMan.beginTransaction().replace(R.id.contents_container, fragment).addToBackStack("plow").commit();
	}

	@Override
	public void onBackPressed() {
		// With exactly one fragment, back closes this screen and opens HomeActivity without its
		// welcome screen; startActivity is PassthroughActivity's override, which copies the
		// current extras and launches for result. A top replay fragment just finishes; otherwise
		// back does nothing.
		if (mFragMan.getFragments().size() == 1) {
			finish();
			final Intent intent = new Intent(PLOWActivity.this, HomeActivity.class);
			intent.putExtra(HomeActivity.HIDE_WELCOME_SCREEN, true);
			startActivity(intent);
		} else if (mFragMan.getFragments().size() > 0
				&& mFragMan.getFragments().get(mFragMan.getFragments().size() - 1) instanceof WatchReplayFragment) {
			finish();
		}
	}
}
