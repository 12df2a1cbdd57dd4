/*
 * Starts the welcome flow. If the launch intent carries startup errors, it only lists them and
 * exits on OK. Otherwise it sets up MatchManager, the preferences and the fragment manager,
 * registers on SingletonBus and picks the first fragment through checkUserState. A
 * MatchSummaryEvent from the bus can then swap in the welcome-back fragment, and back always
 * exits.
 */
package com.lanravo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.api.MatchManager;
import com.lanravo.api.SingletonBus;
import com.lanravo.fragment.WelcomeBackFragment;
import com.lanravo.fragment.WelcomeFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Main host of our fragments, orchestrating the navigation between them.
 */
public class WelcomeActivity extends PassthroughActivity implements ForgotLoginDialog.ResetPasswordListener {
	/**
	 * Intent key for a list of startup error strings; a non-empty list skips normal setup, leaving
	 * mManager, mFragMan and the preferences null.
	 */
	public static String STARTUP_ERRORS = "lanravo_startup_errors";
	public static String EMULATOR_ERROR = "lanravo_emulator_error";
	public MatchManager mManager;
	public FragmentManager mFragMan;
	public User mUser;
	private LanravoUserPreferences mPref;
	private LanravoPreferences globalPref;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ArrayList<String> errors = getIntent().getStringArrayListExtra(STARTUP_ERRORS);
		if (errors != null && errors.size() > 0) {
			// The list text is reshaped to one error per line: a list of "A" and "B" prints as
			// "[A, B]" and becomes "A", a newline, then " B", keeping the space after the comma.
			new AlertDialog.Builder(this)
					.setTitle(R.string.skz_integration_menu_alert)
					.setMessage(
							getString(R.string.skz_integration_menu_failure_dialog)
					                + "\n"
							+ errors.toString().replace("[", "").replace("]", "").replace(",", "\n"))
					.setPositiveButton(R.string.skz_debug_menu_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GameUtils.exitLanravo(WelcomeActivity.this);
						}
					}).show();
		} else {
			mManager = new MatchManager(this);
			SingletonBus.INSTANCE.register(this);
			SingletonBus.INSTANCE.setPaused(false);
			mPref = LanravoUserPreferences.instance(this);
			globalPref = LanravoPreferences.instance(this);
			mUser = mPref.getUser();
			mFragMan = getSupportFragmentManager();

			// on the first creation of the activity, check the user state to decide what to display
			if (savedInstanceState == null) {
				checkUserState();
			}
		}
	}

	public void checkUserState() {
		// A logged-out user with a stored grant gets a connection-error notice whose only button
		// is OK, and OK runs this check again, so it repeats until login succeeds or the grant is
		// gone.
		if (!mPref.isLoggedIn() && (globalPref.getGrant() != null)) {
			GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
				@Override
				public void onDialogPositiveClick(DialogFragment dialog) {
					checkUserState();
				}

				@Override
				public void onDialogNegativeClick(DialogFragment dialog) {
				}
			};
			GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(null, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
			// Listener and button flags are set through static setters on GeneralAlertDialog
			// before the dialog is shown.
			GeneralAlertDialog.setListener(listener);
			GeneralAlertDialog.setShowCancelButton(false);
			GeneralAlertDialog.setShowOkButton(true);
			dialog.show(getSupportFragmentManager());
		} else {
			setFragment(new WelcomeFragment());
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Registers again after onStop unregistered; the error path never registered.
		if (mManager != null) {
			SingletonBus.INSTANCE.register(this);
			SingletonBus.INSTANCE.setPaused(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Caught because the startup-error path never registered, so unregistering can throw; the
		// exception is only printed.
		try {
			SingletonBus.INSTANCE.unregister(this);
			SingletonBus.INSTANCE.setPaused(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mManager = null;
	}

	/**
	 * Null on the startup-error path and after onDestroy.
	 */
	public MatchManager getManager() {
		return mManager;
	}

	@Subscribe
	public void launchWelcomeBack(final MatchSummaryEvent event) {
		Timber.d("EVENT = " + event.matches);
		mUser = LanravoUserPreferences.instance(this).getUser();
		// Only a non-empty match list shows the welcome-back fragment and marks those matches as
		// seen; a null or empty list only logs.
		if (event.matches != null && event.matches.size() != 0) {
			setFragment(WelcomeBackFragment.newInstance(event));
			mManager.markAsSeen(event.matches);
			Timber.d("EVENT LAUNCH SECOND!");
		} else {
			Timber.d("EVENT LAUNCH FIRST!");
		}
	}

	private void setFragment(final Fragment fragment) {
		mFragMan.beginTransaction().replace(R.id.contents_container, fragment).addToBackStack("welcome").commit();
	}

	@Override
	public void onBackPressed() {
		// Back exits Lanravo from any fragment.
		GameUtils.exitLanravo(this);
	}

	@Override
	public void resetPasswordRequestSent() {
		final GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, false, true, false);

		dialog.show(getSupportFragmentManager());

	}
}
