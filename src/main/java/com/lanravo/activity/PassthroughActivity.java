package com.lanravo.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lanravo.Lanravo;
import com.lanravo.advertisement.interstitial.AdProviderMoPub;
import com.lanravo.util.Timber;

/**
 * This is to simply pass on the results further up the chain of onActivityResult
 */
public abstract class PassthroughActivity extends LanravoActivity {
	@Override
	public void startActivity(Intent newIntent) {
		newIntent.putExtras(getIntent());
		// Every launch adds this activity's extras and uses request code START_LANRAVO_CODE, so
		// the child's result returns to onActivityResult below.
		startActivityForResult(newIntent, Lanravo.START_LANRAVO_CODE);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Lanravo.START_LANRAVO_CODE) {
			Timber.d("START_LANRAVO_CODE result: %s", resultCode);
			// The child's result becomes this activity's result, passing it on to whoever started
			// this one.
			setResult(resultCode, data);
			if (!AdProviderMoPub.readyToDisplayAds) {
				finish();
			}
		}
	}

	@Override
	public void navigateTo(final Fragment fragment) {
		Timber.d("navigateTo(%s) -> NULL OP", fragment.getClass().getSimpleName());
	}
}
