/*
 * Shows one row per player with the player's name and either the replay URL or a "no replay" text.
 * Only rows that have a URL react to a tap, opening it through an ACTION_VIEW intent. The players
 * come from the arguments, falling back to the match's own players when no list was passed. The
 * back button appears only when the host is a PLOWActivity whose event field is set. It then calls
 * showPLOW on the host, which must also implement onChangeFragmentsListener.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.model.Match;
import com.lanravo.model.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the players' replays; tapping one opens its URL. The back button returns to the results.
 */
public class WatchReplayFragment extends Fragment {

    /**
     * Passes no player list, so the match's own players are listed.
     */
    public static WatchReplayFragment newInstance(Match match) {
        return newInstance(null, match);
    }

    /** players may be null: the match's players are shown then. */
    public static WatchReplayFragment newInstance(ArrayList<Player> players, Match match) {
        WatchReplayFragment frag = new WatchReplayFragment();
        Bundle args = new Bundle();
        args.putParcelable("match", match);
        // A null list is stored as null, and onCreateView then falls back to the match's players.
        args.putParcelableArrayList("players", players);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View root = inflater.inflate(R.layout.fragment_watch_replay, container, false);
        LinearLayout list = root.findViewById(R.id.replay_list);
        List<Player> players = getArguments().getParcelableArrayList("players");
        if (players == null) {
            // Fallback taken when newInstance got no player list.
            players = ((Match) getArguments().getParcelable("match")).getPlayers();
        }
        for (Player p : players) {
            // Final so the click listener created below can capture it.
            final String url = p.getReplayUrl();
            TextView row = (TextView) inflater.inflate(R.layout.watch_replay_row, list, false);
            row.setText(p.getName() + "\n" + (url != null ? url : getString(R.string.skz_plow_no_replay)));
            // Rows without a URL get no listener, so tapping them does nothing.
            if (url != null) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
            }
            list.addView(row);
        }

        View back = root.findViewById(R.id.replay_back_button);
        // There are results to go back to only once PLOWActivity has received its MatchEvent.
        if (getActivity() instanceof PLOWActivity && ((PLOWActivity) getActivity()).event != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((onChangeFragmentsListener) getActivity()).showPLOW();
                }
            });
        } else {
            // GONE rather than hidden, so the button also takes up no space in the layout.
            back.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Implemented by the host activity; the back button calls showPLOW to return to the results.
     */
    public interface onChangeFragmentsListener {
        void showPLOW();
    }
}
