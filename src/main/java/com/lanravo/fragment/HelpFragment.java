/*
 * Runs the help menu screen, where six rows share one click listener that dispatches by view id.
 * The rows open the app tutorial, a game tutorial image, contact, the FAQ, the Ticketz tutorial or
 * support messages. Each time the view is created, the fragment fetches tournament categories
 * behind a progress modal and keeps the cheapest tournament of category "Z"; the game tutorial
 * shows that tournament's image. Contact is gated on the user having an email and having verified
 * it, and the dialogs for both steps call back into the same check.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.AccountRequiredDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.TicketzTutorial1Dialog;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment to handle the items in the help menu
 */
public class HelpFragment extends BaseHomeFragment implements CaptureEmailFragment.CaptureEmailListener, VerifyEmailDialog.VerifyEmailListener {

    /**
     * Set in getTournaments and used only for that request.
     */
    private LanravoApi lanravoApi;
    private LanravoUserPreferences preference;
    private User user;
    /**
     * Null until the categories request succeeds, and set back to null on failure. A game tutorial
     * tap before the response arrives therefore shows the not-available alert.
     */
    private Tournament minCostTournament;
    public static final String IMAGE_GAME_TAG = "game_image_url";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cached user can go stale; contactLanravo reads it again before each check.
        user = LanravoUserPreferences.instance(activity).getUser();
        // Kept for showTicketzTutorial, which reads hasSeenTicketz from it.
        preference = LanravoUserPreferences.instance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        View result = aInflater.inflate(R.layout.fragment_help, aContainer, false);
        // The request runs on every view creation, so coming back to this screen fetches the
        // categories again.
        getTournaments();

        ImageView bg = byId(result, R.id.skz_help_bg);
        Picasso.with(getActivity())
                .load(R.drawable.bg_app)
                .fit()
                .into(bg);
        setup(result, R.id.help_tutorial);
        setup(result, R.id.help_game_tutorial);
        setup(result, R.id.help_contact);
        setup(result, R.id.help_ticketz_tutorial);
        setup(result, R.id.help_faq);
        setup(result, R.id.help_support_messages);
        return result;
    }

    /**
     * Each id must exist in the given view; a missing one makes findViewById return null and this
     * call throw.
     */
    public void setup(View aView, int aId) {
        aView.findViewById(aId)
                .setOnClickListener(mListener);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View aView) {
            int id = aView.getId();
            if (id == R.id.help_tutorial) {
                // Shows the main app tutorial.
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity)getActivity()).showMainTutorial();
                    getFragmentManager().popBackStack();
                }
            } else if (id == R.id.help_game_tutorial) {
                showGameTutorial();
            } else if (id == R.id.help_contact) {
                contactLanravo();
            } else if (id == R.id.help_faq) {
                showFAQ();
            } else if (id == R.id.help_ticketz_tutorial) {
                showTicketzTutorial();
            } else if (id == R.id.help_support_messages) {
                showSupportMessages();
            }
        }
    };

    private void showFAQ() {
        FAQFragment faqFragment = new FAQFragment();
        // The FAQ's contact action comes back to contactLanravo, so it passes through the same
        // email checks as the contact row.
        faqFragment.setContactLanraVoListener(new ContactLanraVoListener() {
            @Override
            public void onContactLanraVo() {
                contactLanravo();
            }
        });
        faqFragment.setTargetFragment(this, 0);
        navigateTo(faqFragment);
    }

    private void showGameTutorial() {
        //It is possible for a tournament's tutorial image not to be setup, yet. If
        //so, notify the user that the content isn't yet available.
        if (minCostTournament == null || minCostTournament.getTutorialImageUrl() == null ||
                "".equals(minCostTournament.getTutorialImageUrl())) {
            GeneralAlertDialog dialog =
                    GeneralAlertDialog.newInstance(R.string.skz_game_tutorial_not_available, false, true);
            dialog.show(getFragmentManager());

        } else {
            GameTutorialFragment gameTutorialFragment = new GameTutorialFragment();
            Bundle bundle = new Bundle();
            // GameTutorialFragment reads this key with its own constant of the same value; the
            // dialog is shown with that string as its tag.
            bundle.putString(IMAGE_GAME_TAG, minCostTournament.getTutorialImageUrl());
            gameTutorialFragment.setArguments(bundle);
            gameTutorialFragment.show(getFragmentManager(), IMAGE_GAME_TAG);
        }

    }

    private void showTicketzTutorial() {
        navigateTo(new TicketzHomeFragment());
        if (preference.hasSeenTicketz()) {
            TicketzTutorial1Dialog.show(getFragmentManager());
        }
    }

    private void showSupportMessages() {
        navigateTo(SupportMessagesFragment.newInstance());
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_help);
    }

    private void contactLanravo() {
        user = LanravoUserPreferences.instance(getActivity()).getUser();
        // The checks run in order: no email, then unverified email, then the contact screen. For
        // example, once the account dialog saves an email that is not yet verified, onAccountSaved
        // reruns this check and it now opens VerifyEmailDialog; after verification,
        // onEmailVerified reaches ContactUsFragment.
        if (TextUtils.isEmpty(user.getEmail())) {
            AccountRequiredDialog accountDialog = new AccountRequiredDialog();
            accountDialog.setTargetFragment(this, 0);
            showDialog(accountDialog);
        } else if (!user.isEmailVerified()) {
            VerifyEmailDialog verify = new VerifyEmailDialog();
            verify.setTargetFragment(this, 0);
            showDialog(verify);
        } else {
            navigateTo(ContactUsFragment.newInstance());
        }
    }

    @Override
    public void onAccountSaved() {
        contactLanravo();
    }

    @Override
    public void onEmailVerified() {
        contactLanravo();
    }

    private void getTournaments() {
        FragmentManager fragmentManager = getFragmentManager();
        // The modal is dismissed in both callbacks, through the fragment manager captured when the
        // callback was created.
        ProgressModalDialog.show(fragmentManager);
        lanravoApi = ApiClient.getInstance(getActivity()).api();
        lanravoApi.getTournamentCategories(this.getTournamentCategoryCallback());
    }

    private Callback<TournamentCategory[]> getTournamentCategoryCallback() {
        final FragmentManager fragmentManager = getFragmentManager();
        return new Callback<TournamentCategory[]>() {
            @Override
            public void success(TournamentCategory[] categories, Response response) {
                // Starts at Integer.MAX_VALUE once for all matching categories, so the cheapest of
                // them all is taken. The comparison is strict, so with fees 5, 3, 3 the first
                // tournament at 3 is kept.
                int entranceFee = Integer.MAX_VALUE;
                for (TournamentCategory category : categories) {
                    // The type is matched ignoring case, so "z" counts too; tournaments in other
                    // categories are never considered. If no tournament here has a fee below
                    // Integer.MAX_VALUE, minCostTournament keeps the value it had before this
                    // response.
                    if (category.getType().equalsIgnoreCase("Z")) {
                        for (Tournament tournament : category.getTournaments()) {
                            if (tournament.getZFee() < entranceFee) {
                                entranceFee = tournament.getZFee();
                                minCostTournament = tournament;
                            }
                        }
                    }
                }
                ProgressModalDialog.dismiss(fragmentManager);
            }

            @Override
            public void failure(RetrofitError error) {
                // Clearing the field makes the game tutorial show the not-available alert rather
                // than an image from an earlier response.
                minCostTournament = null;
                ProgressModalDialog.dismiss(fragmentManager);
            }
        };
    }


}
