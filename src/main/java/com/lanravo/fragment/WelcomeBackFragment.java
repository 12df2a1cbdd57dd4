/*
 * Lists each match of a MatchSummaryEvent as "match name: result", with the result worked out for
 * the user stored in preferences. newInstance copies the event's matches into the arguments, and
 * onCreateView turns each one into a row of a plain list adapter. The continue button pops the
 * back stack when the host is already HomeActivity; otherwise it starts HomeActivity.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.util.LanravoUserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the newly finished matches with the user's result in each; continue goes on to Home.
 */
public class WelcomeBackFragment extends Fragment {
    public static WelcomeBackFragment newInstance(MatchSummaryEvent event) {
        WelcomeBackFragment fragment = new WelcomeBackFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList takes only that type.
        args.putParcelableArrayList("matches", new ArrayList<>(event.matches));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        ((TextView) view.findViewById(R.id.info_text)).setText(R.string.skz_welcome_back);
        // The stored user is matched against each match with getPlayerByUser to find that user's
        // own player.
        User user = LanravoUserPreferences.instance(getActivity()).getUser();
        ArrayAdapter<String> rows = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        List<Match> matches = getArguments().getParcelableArrayList("matches");
        // Rows appear in the order of the matches in the arguments.
        for (Match match : matches) {
            rows.add(match.getName() + ": " + getString(result(match, match.getPlayerByUser(user))));
        }
        ((ListView) view.findViewById(R.id.info_list)).setAdapter(rows);
        Button next = view.findViewById(R.id.info_button);
        next.setText(R.string.skz_continue);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside HomeActivity, popping the back stack returns to the screen below; from
                // any other host a new HomeActivity is started.
                if (getActivity() instanceof HomeActivity) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
                }
            }
        });
        return view;
    }

    /**
     * Picks the result string in a fixed priority: canceled first, then tied, then won or lost. A
     * canceled match reads canceled even if the player won. A null player, meaning the user was
     * not found in the match, reads lost unless the match was canceled.
     */
    private static int result(Match match, Player player) {
        if ("CANCELED".equals(match.getCategory())) {
            return R.string.skz_result_canceled;
        }
        if (player != null && player.isTie()) {
            return R.string.skz_result_tied;
        }
        return player != null && player.isWinner() ? R.string.skz_result_won : R.string.skz_result_lost;
    }
}
