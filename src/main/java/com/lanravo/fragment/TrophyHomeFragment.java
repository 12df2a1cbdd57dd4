/*
 * Shows one user's trophies as a list with two tabs, upcoming (anything not CLAIMED) and claimed,
 * and lets the signed-in user claim trophies in the AWARDED state. onCreate fixes whose trophies
 * these are. onActivityCreated then either restores the saved array or fetches it, moves awarded
 * trophies to the front and shows the upcoming tab, plus a tutorial dialog on a first visit when
 * something is awarded. The tutorial and claimed dialogs call back into this fragment as their
 * target fragment. Both tab buttons filter the shared trophyItems array. The header counts come
 * from a separately fetched profile that is fetched again after each claim.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.TrophyClaimedDialog;
import com.lanravo.fragment.dialog.TrophyTutorialDialog;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.trophies.TrophyAdapter;
import com.lanravo.trophies.TrophyClaimListener;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.SkillzError;

/**
 * Fragment which displays trophies/achievement filtered by user earned and available trophies
 *
 */

public class TrophyHomeFragment extends RecyclerViewFragment implements BackStackMonitor, TrophyAdapter.OnTrophyClickListener, TrophyClaimListener, TrophyTutorialListener {

    /**
     * Bundle keys: USER_ID is read from the incoming arguments and is also written to saved state,
     * while TROPHIES only ever appears in saved state.
     */
    private final static String USER_ID = ".userID";
    private final static String TROPHIES = ".userTrophies";
    /**
     * Full, unfiltered trophy list that every filter and the tutorial read from; it stays null
     * until a fetch succeeds or state is restored, which is why the tab buttons check it.
     */
    private Trophy[] trophyItems;
    private ProgressBar trophiesProgress;
    private FontTextView progressLbl;
    private TrophyAdapter trophiesItemAdapter;
    /**
     * Compared case-insensitively with the stored user's id in onTrophyClaim, so trophies can only
     * be claimed on the viewer's own collection.
     */
    private String userId;
    /**
     * Set only when no USER_ID argument was given; otherwise it stays null.
     */
    private User user;
    private FontButton completedBtn;
    private FontButton upcomingBtn;
    private LanravoUserPreferences prefs;
    private UserProfile userProfile;

    @Override
    public String getTitle() {
        return "TROPHY";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = LanravoUserPreferences.instance(getActivity());

        // Without a USER_ID argument the screen shows the stored user's own trophies, so
        // prefs.getUser() must return a user here.
        if (getArguments() != null && getArguments().containsKey(USER_ID)) {
            userId = getArguments().getString(USER_ID);
        } else {
            user = prefs.getUser();
            userId = user.getId();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_fragment_trophy_home, container, false);

        // Trophy background
        ImageView bg = byId(view, R.id.skz_trophy_bg);
        Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);

        trophiesProgress = byId(view, R.id.skz_trophy_progressbar);
        progressLbl = byId(view, R.id.skz_trophy_progress_lbl);

        setRecyclerView(byId(view, R.id.skz_trophy_recyclerview));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

        upcomingBtn = byIdWithClick(view, R.id.skz_trophy_upcoming_btn, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Tapping a tab before trophies arrive does nothing at all, so the button
                // selection does not change either.
                if (trophyItems != null) {
                    completedBtn.setSelected(false);
                    upcomingBtn.setSelected(true);

                    // false selects every trophy whose state is not CLAIMED, so AWARDED trophies
                    // and trophies not yet earned share this tab.
                    filterTrophiesCollectionByClaimState(false);
                }
            }
        });
        //Start with upcoming button selected
        upcomingBtn.setSelected(true);

        completedBtn = byIdWithClick(view, R.id.skz_trophy_completed_btn, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (trophyItems != null) {
                    completedBtn.setSelected(true);
                    upcomingBtn.setSelected(false);

                    filterTrophiesCollectionByClaimState(true);
                }
            }
        });
        completedBtn.setSelected(false);

        return view;
    }

    //Update trophies building fresh new trophies array moving Awarded trophies to the top
    private Trophy[] moveAwardedTrophiesTop (Trophy[] trophies)
    {
        // Each AWARDED item is inserted at index 0, so awarded trophies end up first but in
        // reverse order, and the rest keep their order; for example [A1, X, A2] becomes [A2, A1,
        // X]. Every item's getState() must be non-null.
        java.util.List<Trophy> trophiesList = new ArrayList<>();
        for (Trophy trophyItem : trophies) {
            if (trophyItem.getState().equalsIgnoreCase("AWARDED"))
                trophiesList.add(0, trophyItem);
            else
                trophiesList.add(trophyItem);
        }

        Trophy[] result = new Trophy[trophiesList.size()];
        trophiesList.toArray(result);

        return result;
    }

    /**
     * Builds a new array in which every item whose id equals aTrophy's id (ignoring case) is
     * replaced by aTrophy. If no id matches, the contents are unchanged.
     */
    private void updateClaimedTrophy (Trophy aTrophy) {
        java.util.List<Trophy> trophiesList = new ArrayList<>();
        for (Trophy trophyItem : trophyItems)
        {
            if (trophyItem.getId().equalsIgnoreCase(aTrophy.getId()))
                trophiesList.add(aTrophy);
            else
                trophiesList.add(trophyItem);
        }

        trophyItems = new Trophy[trophiesList.size()];
        trophiesList.toArray(trophyItems);
    }

    //Filter trophies by claimed state either looking for those claimed or those ready to be claimed
    private void filterTrophiesCollectionByClaimState(boolean aState)
    {
        java.util.List<Trophy> trophiesList = new ArrayList<Trophy>();
        for (Trophy trophyItem : trophyItems)
        {
            // Only CLAIMED counts as claimed; any other state falls to the upcoming side.
            boolean state = (trophyItem.getState().equalsIgnoreCase("CLAIMED"));
            if (aState == state)
                trophiesList.add(trophyItem);
        }

        Trophy[] filteredTrophies = new Trophy[trophiesList.size()];
        trophiesList.toArray(filteredTrophies);

        // Update adapter
        trophiesItemAdapter = new TrophyAdapter(getActivity(), filteredTrophies, this);

        if (trophiesItemAdapter != null)
        {
            setAdapter(trophiesItemAdapter);
        }
    }

    /**
     * Checked only after a fresh fetch, to decide whether the tutorial has anything to claim.
     */
    private boolean hasAvailableTrophiesCollection ()
    {
        for (Trophy trophyItem : trophyItems)
        {
            if (trophyItem.getState().equalsIgnoreCase("AWARDED"))
                return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle aState) {

        // Save the loaded trophies and the user they belong to

        if (trophyItems != null) {
            // Both keys are written only once trophies have loaded, so a fragment recreated
            // earlier has no TROPHIES key and fetches again.
            aState.putParcelableArray(TROPHIES, trophyItems);
            aState.putString(USER_ID, userId);
        }

        super.onSaveInstanceState(aState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.skz_trophies_title);

        // Trophies are saved only once loaded; a fragment recreated before that loads them again.
        if (savedInstanceState != null && savedInstanceState.containsKey(TROPHIES))
        {
            // This gets called when a fragment is being recreated so we load the previously saved fragment here
            Parcelable[] saved = savedInstanceState.getParcelableArray(TROPHIES);
            // getParcelableArray returns a Parcelable[], which cannot be cast to Trophy[]; copyOf
            // with Trophy[].class builds a correctly typed array holding the same elements.
            trophyItems = Arrays.copyOf(saved, saved.length, Trophy[].class);
            userId = savedInstanceState.getString(USER_ID);

            // Update adapter
            setAdapter(new TrophyAdapter(getActivity(), trophyItems, this));
        }
        else
        {
            // The fragment manager and activity are captured before the asynchronous call so the
            // callback can show the tutorial with them.
            final FragmentManager fragmentManager = getFragmentManager();

            final FragmentActivity activity = getActivity();
            final UserApi userApi = ApiClient.getInstance(activity).user();

            userApi.getTrophies(userId, new LanravoCallback<Trophy[]>(activity) {
                @Override
                public void success(Trophy[] trophies) {

                    trophyItems = moveAwardedTrophiesTop (trophies);
                    // The list starts on the upcoming tab, matching the button that onCreateView
                    // marks as selected.
                    filterTrophiesCollectionByClaimState(false);

                    // Check if tutorial needs to be shown
                    if (!prefs.hasSeenTrophies() && hasAvailableTrophiesCollection()) {
                        TrophyTutorialDialog dialog = TrophyTutorialDialog.newInstance();
                        dialog.setTargetFragment(TrophyHomeFragment.this, 0);
                        dialog.show(fragmentManager, "tutorial");
                    }
                }

                @Override
                public void failure(SkillzError error) {
                    // Ignore the error for now
                }

            });
        }

        // Update user profile
        getUserProfile();
    }

    /**
     * Runs on every activity creation and after each successful claim, so the header's
     * earned/total counts follow claims.
     */
    private void getUserProfile ()
    {
        final UserApi userApi = ApiClient.getInstance(getActivity()).user();
        userApi.getUserProfile(userId, new LanravoCallback<UserProfile>(getActivity()) {
            @Override
            public void success(UserProfile userProf) {
                userProfile = userProf;
                updateHeader();
            }

            @Override
            public void failure(SkillzError error) {
                // Ignore the error for now
            }
        });
    }

    //OnTrophyClaim
    @Override
    public void onTrophyClaim(Trophy aTrophy) {
        // Only claim if this is your own trophy collection
        if (userId.equalsIgnoreCase(prefs.getUser().getId())) {
            // Claim trophy only if it is AWARDED
            if (aTrophy.getState().equalsIgnoreCase("AWARDED")) {
                // The claim sends the body from Trophy.createClaimTrophy() for this trophy id; the
                // trophy the server returns is what flows on to the dialog.
                final UserApi userApi = ApiClient.getInstance(getActivity()).user();
                Trophy claimedTrophy = Trophy.createClaimTrophy();
                FragmentActivity activity = getActivity();
                final FragmentManager fragmentManager = getFragmentManager();
                userApi.claimTrophy(userId, aTrophy.getId(), claimedTrophy, new LanravoCallback<Trophy>(activity) {
                    @Override
                    public void success(final Trophy trophy) {
                        // Closes the progress modal through the manager captured before the
                        // request.
                        ProgressModalDialog.dismiss(fragmentManager);

                        getUserProfile();

                        // The claimed dialog targets this fragment; when the user acts on it,
                        // onTrophyClaimClicked receives the trophy and swaps it into the list.
                        TrophyClaimedDialog dialog = TrophyClaimedDialog.newInstance(trophy);
                        dialog.setTargetFragment(TrophyHomeFragment.this, 0);
                        dialog.show(fragmentManager, "claimed");
                    }

                    @Override
                    public void failure(SkillzError error) {
                        // Ignore the error for now
                    }

                });
            }
        }
    }


    /**
     * Example: 3 earned of 12 total gives 0.25, so the progress is set to 25 and the label reads
     * "3/12"; the int cast truncates, so 1 of 3 gives 33.
     */
    private void updateHeader() {

        int trophiesEarnedInt = userProfile.getTrophiesEarned();
        int trophiesTotalInt = userProfile.getTrophiesTotal();

        float percentage = (float)trophiesEarnedInt / (float)trophiesTotalInt;
        trophiesProgress.setProgress((int)(percentage * 100));
        progressLbl.setText(trophiesEarnedInt + "/" + trophiesTotalInt);
    }

    /**
     * Returning false leaves the back press to the host.
     */
    @Override
    public boolean onBackPressed() {

        // Let the parent handle the back action
        return false;
    }

    /**
     * The claimed copy replaces the old entry, and the upcoming list is rebuilt, so a trophy now
     * in CLAIMED state drops out of it.
     */
    @Override
    public void onTrophyClaimClicked(final Trophy trophy) {
        // Update trophy in the collection after claiming moving from upcoming to locker
        updateClaimedTrophy(trophy);

        filterTrophiesCollectionByClaimState(false);
    }

    //After showing tutorial claim first awarded trophy found on the collection
    @Override
    public void onTrophyTutorialClicked() {
        //Trophies array already ordered with AWARDED on first level
        if (trophyItems.length > 0 && trophyItems[0].getState().equalsIgnoreCase("AWARDED"))
            onTrophyClaim(trophyItems[0]);
    }
}
