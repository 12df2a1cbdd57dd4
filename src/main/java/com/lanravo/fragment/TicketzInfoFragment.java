package com.lanravo.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.TicketzTierStatus;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit.SkillzError;

/**
 * Fragment class which shows a modal dialog explaining the tier progression.
 */
public class TicketzInfoFragment extends BaseLanravoFragment {
  /**
   * Also the fragment tag used in show to detect an existing instance.
   */
  private static final String TAG = TicketzInfoFragment.class.getCanonicalName();
  private User.TicketzInfo mInfo;

  /**
   * Show the tier progression dialog
   * @param aMgr a FragmentManager instance
   * @param aContainer The id to attach the fragment to
   */
  public static void show(FragmentManager aMgr, @IdRes int aContainer) {
    if (aMgr == null) return;
    // Returns if already shown, so repeated taps on the home screen's info controls do not stack
    // copies.
    if (aMgr.findFragmentByTag(TAG) != null) return;

    // Added to the back stack so activity back handling, which the close button also calls,
    // removes it.
    aMgr.beginTransaction()
        .setCustomAnimations(R.anim.slide_in_up, R.anim.none, R.anim.none, R.anim.slide_out_down)
        .add(aContainer, new TicketzInfoFragment(), TAG)
        .addToBackStack(null)
        .commit();
  }

  /**
   * Called to do initial creation of a fragment.  This is called after {@link #onAttach(Activity)} and before
   * {@link #onActivityCreated(Bundle)} or {@link #onViewStateRestored(Bundle)}.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LanravoUserPreferences preferences = LanravoUserPreferences.instance(getActivity());
    User user = preferences.getUser();
    // A snapshot from the cached user; it is not refreshed while this fragment lives.
    mInfo = user.getTicketzInfo();
  }

  /**
   * Called to have the fragment instantiate its user interface view.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.skz_fragment_ticketz_info, container, false);
    // Shown before the request; both success and failure hide it.
    showProgressModal();
    getTicketzTierStatus(view);
    return view;
  }

  /**
   * Gets the correct logo for the UI from the multiplier value
   *
   * @param aTierImage ImageView for the tier image
   * @param aMultiplier tier multiplier value
   */
  private void setTierLarge(ImageView aTierImage, final int aMultiplier) {
    // Multipliers 4 and 5 share the 4x art; any other value, including 0 and 1, gets the 1x art.
    switch(aMultiplier) {
      case 2:
        aTierImage.setImageResource(R.drawable.ic_2x_tier_medal_lrg);
        break;
      case 3:
        aTierImage.setImageResource(R.drawable.ic_3x_tier_medal_lrg);
        break;
      case 4:
      case 5:
        aTierImage.setImageResource(R.drawable.ic_4x_tier_medal_lrg);
        break;
      case 6:
        aTierImage.setImageResource(R.drawable.ic_6x_tier_medal_lrg);
        break;
      default:
        aTierImage.setImageResource(R.drawable.ic_1x_tier_medal_lrg);
        break;
    }
  }

  /**
   * Uses the server API to get the ticket tier status for the user
   *
   * @param aView the inflated fragment view
   */
  private void getTicketzTierStatus(final View aView) {
    ApiClient.getInstance(getActivity()).api()
      .getTicketzTierStatus(new LanravoCallback<TicketzTierStatus>(getActivity()) {
        /**
         * On success get the users ticket tier status and setup the UI
         *
         * @param aTicketzTierStatus The current tiers and their cutoff values
         */
        @Override
        public void success(TicketzTierStatus aTicketzTierStatus) {
          setupUI(aView, aTicketzTierStatus);
          hideProgressModal();
          Timber.i("TicketzTierStatus");
        }

        /**
         * On failure report the failure
         *
         * @param aError retrofit SkillzError object
         */
        @Override
        public void failure(SkillzError aError) {
          hideProgressModal();
          Timber.i(aError.toString());
        }
      });
  }

  /**
   * Gets the ticketz value from the previous tier for the information UI
   *
   * @param aTierStatus received from the server API
   *
   * @return value from the previous tier, or 0 if none exists
   */
  private int previousTierValue(TicketzTierStatus aTierStatus) {
    // Assumes the tier list is ordered 1x, 2x, 3x, 4x, 6x. A multiplier of 5 falls to the default
    // and returns 0.
    switch(mInfo.getMultiplier()) {
      case 2:
        // if tier 2x return 1x
        return aTierStatus.getTiers().get(0).getTicketz();
      case 3:
        // if tier 3x return 2x
        return aTierStatus.getTiers().get(1).getTicketz();
      case 4:
        // if tier 4x return 3x
        return aTierStatus.getTiers().get(2).getTicketz();
      case 6:
        // if tier 6x return 4x
        return aTierStatus.getTiers().get(3).getTicketz();
      default:
        return 0;
    }
  }

  /**
   * Gets the ticketz value from the current tier for the information UI
   *
   * @param aTierStatus received from the server API
   *
   * @return value from the current tier
   */
  private int currentTierValue(TicketzTierStatus aTierStatus) {
    // Same ordering as previousTierValue, one index higher; a 6x user needs at least five entries.
    switch(mInfo.getMultiplier()) {
      case 2:
        // if tier 2x return 2x
        return aTierStatus.getTiers().get(1).getTicketz();
      case 3:
        // if tier 3x return 3x
        return aTierStatus.getTiers().get(2).getTicketz();
      case 4:
        // if tier 4x return 4x
        return aTierStatus.getTiers().get(3).getTicketz();
      case 6:
        // if tier 6x return 6x
        return aTierStatus.getTiers().get(4).getTicketz();
      default:
        // else return 0
        return 0;
    }
  }

  /**
   * Updates the UI with the the tier user has and values, colors fade for the other tiers
   *
   * @param aView the inflated fragment view
   */
  private void setupUI(final View aView, TicketzTierStatus aTierStatus) {
    {
      ImageView myTier = byId(aView, R.id.skz_ticketz_info_my_tier);
      setTierLarge(myTier, mInfo.getMultiplier());

      TextView myTierGoal = byId(aView, R.id.skz_ticketz_info_my_tier_goal);
      // "%,d" groups digits for the default locale, so 25000 becomes "25,000".
      myTierGoal.setText(String.format("%,d", currentTierValue(aTierStatus)));
    }

    {
      byIdWithClick(aView, R.id.skz_ticketz_info_close, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getActivity().onBackPressed();
        }
      });
    }

    // fade for the other values
    // Translucent dark tint, changes color of image
    final int darkOverlay = 0xE62C363B;

    // fade the previous tier
    {
      ImageView prevTier = byId(aView, R.id.skz_ticketz_info_prev_tier);
      TextView prevTierVal = byId(aView, R.id.skz_ticketz_info_prev_tier_goal);

      // For a 6x user this shows multiplier 5, which maps to the 4x art, matching the value
      // previousTierValue returns.
      if (mInfo.getMultiplier() > 1) {
        // set image and value
        setTierLarge(prevTier, (mInfo.getMultiplier() - 1));
        prevTier.setColorFilter(darkOverlay, PorterDuff.Mode.MULTIPLY);
        prevTierVal.setText(String.format("%,d", previousTierValue(aTierStatus)));
      }
      else {
        // if no previous tier just hide the object
        prevTier.setVisibility(View.GONE);
        prevTierVal.setVisibility(View.GONE);
      }
    }

    // fade the next tier
    {
      ImageView nextTier = byId(aView, R.id.skz_ticketz_info_next_tier);
      TextView nextTierVal = byId(aView, R.id.skz_ticketz_info_next_tier_goal);

      if (mInfo.getNextMultiplier() > 0) {
        // set image and value
        setTierLarge(nextTier, mInfo.getNextMultiplier());
        nextTier.setColorFilter(darkOverlay, PorterDuff.Mode.MULTIPLY);
        // The next tier's figure is the user's own goal, not a value from the server's tier list.
        nextTierVal.setText(String.format("%,d", mInfo.getGoal()));
      }
      else {
        // if no next tier just hide the object
        nextTier.setVisibility(View.GONE);
        nextTierVal.setVisibility(View.GONE);
      }
    }


    {
      TextView myTicketz = byId(aView, R.id.skz_ticketz_info_my_ticketz);
      myTicketz.setText(getString(R.string.skz_ticketz_my_bal_fmt, mInfo.getBalance()));
    }

    {
      ImageView nextTier = byId(aView, R.id.skz_ticketz_info_progress_next_tier);
      nextTier.setImageResource(ViewUtils.getTierImage(mInfo.getNextMultiplier()));

      // if no next tier, hide the images
      if (mInfo.getNextMultiplier() == 0) {
        nextTier.setVisibility(View.GONE);
        final TextView nextTierVal = byId(aView, R.id.skz_ticketz_info_next_tier_goal);
        nextTierVal.setVisibility(View.GONE);
      }
    }

    {
      // Same calculation as the home header: progress 300 of goal 1200 gives 25.
      final int p = (int) (((float) mInfo.getProgress() / mInfo.getGoal()) * 100f);
      Timber.d ("Ticketz Progress: %d / %d => %d / 100", mInfo.getProgress(), mInfo.getGoal(), p);
      ProgressBar progressBar = byId(aView, R.id.skz_ticketz_info_progressbar);
      progressBar.setProgress(p);
    }

    // People's status as ticketz multiplier
    {
      TextView status = byId(aView, R.id.skz_ticketz_info_multiplier);
      status.setText(getString(R.string.skz_ticketz_status_fmt, mInfo.getMultiplier()));
    }

    // Expire date should be end of the month
    {
      Calendar cal = Calendar.getInstance(); // creates current calendar
      // Sets the last day of the current month in the default time zone, for example the 30th in
      // April; the time of day is kept.
      cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE)); // set to max day of month
      // The pattern comes from resources and formats in the default locale.
      SimpleDateFormat fmt = new SimpleDateFormat(getString(R.string.skz_ticketz_exp_date_fmt));
      TextView expiration = byId(aView, R.id.skz_ticketz_info_expiration);
      expiration.setText(getString(R.string.skz_ticketz_exp_fmt,
          fmt.format(cal.getTime())));
    }
  }

  /**
   * Implement BaseLanravoFragment and showProgressModal
   */
  @Override
  public void showProgressModal() {
    ProgressModalDialog.show(getFragmentManager());
  }

  /**
   * Implement BaseLanravoFragment and hideProgressModal
   */
  @Override
  public void hideProgressModal() {
    ProgressModalDialog.dismiss(getFragmentManager());
  }
}
