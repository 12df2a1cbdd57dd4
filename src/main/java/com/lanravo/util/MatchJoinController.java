package com.lanravo.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.lanravo.R;
import com.lanravo.activity.LanravoActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.VersusFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Starts playing a tournament by showing the versus screen, which joins the match on the server.
 */
public class MatchJoinController {

    /**
     * Shows the versus screen for the match; without a tournament, the match's one is fetched
     * first.
     */
    public static void startMatch(Tournament tournament, final Match match, final FragmentActivity activity) {
        if (tournament != null) {
            showVersus(tournament, match, activity);
            return;
        }
        ApiClient.getInstance(activity).api().getTournament(match.getTournamentId(), new Callback<Tournament>() {
            @Override
            public void success(Tournament t, Response response) {
                showVersus(t, match, activity);
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e(error, "Can't get tournament %s", match.getTournamentId());
            }
        });
    }

    private static void showVersus(Tournament tournament, Match match, FragmentActivity activity) {
        // On the back stack, so back and the join-failure dialog pop it (see VersusFragment).
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().addToBackStack("vs");
        VersusFragment.newInstance(tournament, match).show(transaction, "vs");
    }

    /**
     * Asks whether to play the tournament again; yes counts the play-again and shows the versus
     * screen over this activity for a new match (or a rematch of the given match).
     */
    public static void promptForPlayAgain(final LanravoActivity activity, final Tournament tournament, final Match match) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.skz_play_again_prompt)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LanravoPreferences.instance(activity).countPlayAgain(tournament.isZ());
                        startMatch(tournament, match, activity);
                    }
                }).show();
    }
}
