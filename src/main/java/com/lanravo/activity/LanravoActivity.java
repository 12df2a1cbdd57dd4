package com.lanravo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanravo.R;
import com.lanravo.util.LanravoUserPreferences;

/**
 * Base of the SDK's activities.
 */
public abstract class LanravoActivity extends FragmentActivity {
	// Started SDK activities: 0 means the app is in the background.
	private static int sStarted;
	private static boolean sWasStarted;
	private static boolean sCameBack;

	protected LanravoUserPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = LanravoUserPreferences.instance(this);
		// Holds contents_container; subclasses that set their own layout replace it.
		setContentView(R.layout.activity_lanravo);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (sStarted++ == 0) {
			sCameBack = sWasStarted;
			sWasStarted = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		sStarted--;
	}

	/**
	 * True once after the app came back from the background.
	 */
	protected boolean didApplicationComeToForeground() {
		boolean cameBack = sCameBack;
		sCameBack = false;
		return cameBack;
	}

	public View byId(int id) {
		return findViewById(id);
	}

	public abstract void navigateTo(Fragment fragment);
}
