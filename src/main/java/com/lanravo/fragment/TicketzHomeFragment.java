package com.lanravo.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.TicketzTutorial1Dialog;
import com.lanravo.model.TicketzPrize;
import com.lanravo.model.User;
import com.lanravo.ticketz.TicketzAdapter;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.SkillzError;
import retrofit.client.Response;

/**
 * The fragment that represents the main Ticketz portal UI
 */
public class TicketzHomeFragment extends RecyclerViewFragment implements BackStackMonitor,
  TicketzAdapter.OnTicketzPrizeClickListener, TicketzDetailsFragment.TicketzDetailListener {

  /**
   * Message stays for this long before fading out; the list fades back 300 ms later, and the
   * balance count-down runs 2000 ms shorter (3000 ms).
   */
  private static final long CLAIMED_VISIBLE_MILLIS = 5000L;  // length of time to show the prize claimed message

  /**
   * Holds mIsDetailsShown across recreation; written in onSaveInstanceState and read back in
   * onCreateView.
   */
  private static final String ARG_DETAILS_SHOWN = ".detailsShown";  // bundle key for ticketz details fragment shown

  private LanravoUserPreferences mPrefs;  // the application preferences
  private User mUser;                    // the current user information

  private TextView mBalance;             // ticketz balance, used to animate when the balance decreases
  private ImageView mMyTier;             // quick reference view to desired tier object
  private ImageView mNextTier;           // quick reference view to desired tier object
  private ProgressBar mNextProgress;     // quick reference view to the progress bar object
  private TextView mEarnMore;            // quick reference view to the earn more text

  /**
   * Built in onCreateView, started in onResume and cancelled in onPause, so the pulsing only runs
   * while the fragment is resumed.
   */
  private AnimatorSet mAnimation;        // a reference to the animation bundle so we can stop it in onPause

  private View mDetailsOverlay;          // a reference to the details overlay to show when viewing ticketz details
  /**
   * Must stay in step with the back stack: true only while the details entry added in
   * onTicketzPrizeClicked has not been popped.
   */
  private boolean mIsDetailsShown;       // is the details overlay visible

  private View mClaimedGroup;            // a reference to the compound view holding the prize-claimed text objects
  private TextView mClaimedTitle;        // a reference to the prize claimed title view
  private ImageView mClaimedImage;       // a reference to the prize claimed image view

  /**
   * Called to do initial creation of a fragment.  This is called after {@link #onAttach(Activity)} and before
   * {@link #onActivityCreated(Bundle)} or {@link #onViewStateRestored(Bundle)}.
   */
  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mPrefs = LanravoUserPreferences.instance(getActivity());
    // updateHeader in onCreateView reads this cached user, so it must be loaded here first.
    mUser = mPrefs.getUser();
  }

  /**
   * Called to have the fragment instantiate its user interface view.
   */
  @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
    final Bundle savedInstanceState) {

    final View view = inflater.inflate(R.layout.skz_fragment_ticketz_home, container, false);

    ImageView bg = byId(view, R.id.skz_ticketz_bg);
    Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);

    byIdWithClick(view, R.id.skz_ticketz_info_btn, new View.OnClickListener() {
      @Override public void onClick(final View view) {
        TicketzInfoFragment.show(getFragmentManager(), R.id.contents_container);
      }
    });

    byIdWithClick(view, R.id.skz_ticketz_progress_bar, new View.OnClickListener() {
      @Override public void onClick(final View view) {
        TicketzInfoFragment.show(getFragmentManager(), R.id.contents_container);
      }
    });

    mBalance = byId(view, R.id.skz_ticketz_balance);
    mMyTier = byId(view, R.id.skz_ticketz_my_tier);
    mNextTier = byId(view, R.id.skz_ticketz_next_tier);
    mNextProgress = byId(view, R.id.skz_profile_ticketz_progressbar);
    mEarnMore = byId(view, R.id.skz_ticketz_earn_more);
    // Must follow the lookups above because it writes into those views.
    updateHeader();

    // setup the contained recyclerview
    setRecyclerView(byId(view, R.id.skz_ticketz_recyclerview));
    getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

    // setup the marquee animation
    final View starL = byId(view, R.id.skz_ticketz_start_left);
    final View starR = byId(view, R.id.skz_ticketz_start_right);
    final View marquee = byId(view, R.id.skz_ticketz_prizes_marquee);

    // Each view pulses from opaque to clear and back, forever.
    final ObjectAnimator fadeStarLeft = ObjectAnimator.ofFloat(starL, "alpha", 1f, 0f);
    final ObjectAnimator fadeStarRight = ObjectAnimator.ofFloat(starR, "alpha", 1f, 0f);
    final ObjectAnimator fadeMarquee = ObjectAnimator.ofFloat(marquee, "alpha", 1f, 0f);

    fadeStarLeft.setRepeatMode(ValueAnimator.REVERSE);
    fadeStarLeft.setRepeatCount(ValueAnimator.INFINITE);
    fadeStarRight.setRepeatMode(ValueAnimator.REVERSE);
    fadeStarRight.setRepeatCount(ValueAnimator.INFINITE);
    fadeMarquee.setRepeatMode(ValueAnimator.REVERSE);
    fadeMarquee.setRepeatCount(ValueAnimator.INFINITE);

    mAnimation = new AnimatorSet();
    mAnimation.playTogether(fadeMarquee, fadeStarLeft, fadeStarRight);
    // The set's duration applies to every child, so each half of a pulse takes 500 ms and a full
    // fade-out-and-back takes 1 s.
    mAnimation.setDuration(500L);

    // save a reference to the details overlay object so it can appear/disappear as necessary
    mDetailsOverlay = byId(view, R.id.skz_ticketz_detail_overlay);

    // determine if the details fragment was shown prior to rotation and update the overlay state appropriately
    if (savedInstanceState != null) {
      mIsDetailsShown = savedInstanceState.getBoolean(ARG_DETAILS_SHOWN);
      // The overlay is set straight to its shown state, with no fade, to match the restored flag.
      if (mIsDetailsShown) {
        mDetailsOverlay.setClickable(true);
        mDetailsOverlay.setAlpha(1f);
      }
    }

    // setup the prize-claimed group objects
    mClaimedGroup = byId(view, R.id.skz_ticketz_claimed_group);
    mClaimedTitle = byId(view, R.id.skz_ticketz_claimed_prize_title);
    mClaimedImage = byId(view, R.id.skz_ticketz_claimed_prize_image);

    // check if the user hasn't seen the first ticketz tutorial dialog and show if appropriate
    if (!mPrefs.hasSeenTicketz()) TicketzTutorial1Dialog.show(getFragmentManager());
    return view;
  }

  /**
   * Updates the header UI objects to represent the user's current ticketz tier
   */
  private void updateHeader() {
    final User.TicketzInfo info = mUser.getTicketzInfo();
    mBalance.setText(getString(R.string.skz_ticketz_balance_fmt, info.getBalance()));
    mMyTier.setImageResource(ViewUtils.getTierImage(info.getMultiplier()));
    mNextTier.setImageResource(ViewUtils.getTierImage(info.getNextMultiplier()));
    // A next multiplier of 0 means there is no next tier; the next-tier image is hidden and the
    // earn-more text is left as is.
    if (info.getNextMultiplier() == 0) {
      mNextTier.setVisibility(View.GONE);
    }

    // Float division, so a goal of 0 gives a non-finite value instead of throwing. Progress 750 of
    // goal 1000 gives 0.75, shown as 75.
    final float percent = (float) info.getProgress() / info.getGoal();
    mNextProgress.setProgress((int) (percent * 100f));

    if (info.getNextMultiplier() != 0) {
      mEarnMore.setText("EARN " + getTicketzProgress(info) + "K MORE FOR");
    }
  }

  private int getTicketzProgress(final User.TicketzInfo info) {
    // Goal 25,000 and balance 18,500 give 6500 / 1000 = 6, shown as "EARN 6K MORE FOR"; the
    // remainder is dropped.
    return (int) Math.floor((info.getGoal() - info.getBalance()) / 1000L);
  }

  /**
   * Called when the fragment's activity has been created and this fragment's view hierarchy instantiated.
   */
  @SuppressWarnings("ConstantConditions") @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    getActivity().setTitle(R.string.skz_ticketz_title);

    // setup the adapter for the recycler view
    final FragmentActivity activity = getActivity();
    // After recreation the adapter is rebuilt from the bundle and the server is not queried; on a
    // fresh start the list comes from the server.
    if (savedInstanceState != null) {
      // restore the existing adapter state
      setAdapter(new TicketzAdapter(activity, savedInstanceState, this));
    } else {
      // fetch a new list of prizes from the server
      ApiClient.getInstance(activity).api()
        .getTicketzPrizes(new LanravoCallback<TicketzPrize[]>(activity) {
          @Override public void success(TicketzPrize[] prizes) {
            setAdapter(new TicketzAdapter(activity, prizes, TicketzHomeFragment.this));
          }

          // On failure no adapter is set.
          @Override public void failure(SkillzError error) {
          }
        });
    }
  }

  /**
   * Called when the Fragment is visible to the user.
   */
  @Override public void onResume() {
    super.onResume();
    mAnimation.start();
  }

  /**
   * Called when the Fragment is no longer started.
   */
  @Override public void onPause() {
    super.onPause();
    mAnimation.cancel();
  }

  /**
   * Responds to click events from subscribers to this view's adapter
   * @param aPrize the prize that was clicked
   */
  @Override public void onTicketzPrizeClicked(final TicketzPrize aPrize) {
    final TicketzDetailsFragment details = TicketzDetailsFragment.newInstance(aPrize);
    // Gives the details fragment a reference to this fragment, which implements its listener
    // interface.
    details.setTargetFragment(this, 0);

    // Slides up on entry and down on pop; the back stack entry lets removeDetails pop it.
    getFragmentManager().beginTransaction()
      .setCustomAnimations(R.anim.slide_in_up, R.anim.none, R.anim.none, R.anim.slide_out_down)
      .add(R.id.skz_ticketz_detail_container, details, "prize")
      .addToBackStack("prize")
      .commit();

    mDetailsOverlay.animate().alpha(1f).start();
    // A clickable overlay consumes touches, so the list beneath cannot be tapped while details are
    // shown.
    mDetailsOverlay.setClickable(true);
    mIsDetailsShown = true;
  }

  /**
   * Called to retrieve per-instance state from an fragment before being killed so that the fragment's state can be
   * restored in {@link #onCreate(Bundle)} or {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
   * @param aState the bundle to hold the saved state information
   */
  @Override public void onSaveInstanceState(final Bundle aState) {
    super.onSaveInstanceState(aState);
    aState.putBoolean(ARG_DETAILS_SHOWN, mIsDetailsShown);
  }

  /**
   * Removes the details fragment from the backstack and cleans up the overlay as necessary
   */
  private void removeDetails() {
    // Pops whatever entry is on top; this relies on the details entry being the latest one.
    getFragmentManager().popBackStack();
    mDetailsOverlay.animate().alpha(0f).start();
    mDetailsOverlay.setClickable(false);
    mIsDetailsShown = false;
  }

  /**
   * Removes the details fragment and overlay on back button if they are shown
   * @return true if the back button event was consumed
   */
  @Override public boolean onBackPressed() {
    // Only consumes back while details are shown; otherwise default handling proceeds.
    if (mIsDetailsShown) {
      removeDetails();
      return true;
    }
    return false;
  }

  /**
   * Called when a prize has been claimed; shows the prize-claimed message and animates the balance
   */
  @Override public void onTicketzPrizeClaimed(TicketzPrize aPrize) {
    // Details are closed first so the claimed message is not shown under them.
    removeDetails();

    final View stars = byId(mClaimedGroup, R.id.skz_ticketz_claimed_prize_stars);
    final ObjectAnimator fadeStars = ObjectAnimator.ofFloat(stars, "alpha", 1f, 0f);
    fadeStars.setRepeatMode(ValueAnimator.REVERSE);
    fadeStars.setRepeatCount(ValueAnimator.INFINITE);
    fadeStars.start();

    mClaimedGroup.setVisibility(View.VISIBLE);
    mClaimedTitle.setText(aPrize.getTitle());
    Picasso.with(getActivity()).load(aPrize.getImageUrl()).into(mClaimedImage);
    // Starts clear so the fade-in below is visible. The start delay and listener persist on a
    // view's animator, so every call here sets both explicitly.
    mClaimedGroup.setAlpha(0f);
    mClaimedGroup.animate().alpha(1f).setStartDelay(1L).setListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        // The list returns 300 ms after the message starts fading out.
        getRecyclerView().animate().alpha(1f).setStartDelay(CLAIMED_VISIBLE_MILLIS + 300L).start();
        mClaimedGroup.animate().alpha(0f).setStartDelay(CLAIMED_VISIBLE_MILLIS).setListener(
          new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(final Animator animation) {
              // GONE only once fully faded, and the star pulse is stopped so it does not run
              // forever while hidden.
              mClaimedGroup.setVisibility(View.GONE);
              fadeStars.cancel();
            }
          }
        ).start();
      }
    }).start();
    // The list fades out while the message fades in.
    getRecyclerView().animate().alpha(0f).setStartDelay(1L).start();

    final int balBefore = (int) mUser.getTicketzInfo().getBalance();
    // Balance 12,000 and cost 3,000 animate the text from 12000 to 9000.
    final int balAfter = (int) (mUser.getTicketzInfo().getBalance() - aPrize.getTicketzCost());
    final ValueAnimator balAnim = ValueAnimator.ofInt(balBefore, balAfter);
    balAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(final ValueAnimator animation) {
        // The animation can outlive the fragment, and getString needs an attached fragment.
        if (isAdded()) {
          int val = (int) animation.getAnimatedValue();
          mBalance.setText(getString(R.string.skz_ticketz_balance_fmt, val));
        }
      }
    });
    balAnim.setDuration(CLAIMED_VISIBLE_MILLIS - 2000L).start();

    // Reloads the user so the header reflects server values and overwrites the animated balance;
    // on failure the cached user and animated text stay.
    ApiClient.getInstance(getActivity()).user().getUser(new Callback<User>() {
      @Override public void success(final User user, final Response response) {
        mUser = user;
        mPrefs.updateUser(user);
        // getString in updateHeader needs an attached fragment.
        if (isAdded()) {
          updateHeader();
        }
      }

      @Override public void failure(final RetrofitError error) {
      }
    });
  }
}
