/*
 * A match row whose play button starts the match through the MatchListener and whose Leaders
 * button opens the match's leaderboards; the base class registers both buttons and keeps the bound
 * match in its match field.
 */
package com.lanravo.stream;

import android.view.View;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.widget.StreamAdapter;

/**
 * Row of a match the user has still to play: plays it or opens its leaderboard.
 */
public class YourTurnViewHolder extends MatchViewHolder {
    private final StreamAdapter.MatchListener matchListener;
    private final CustomLeaderboardListener leaderboardListener;

    public interface CustomLeaderboardListener {
        void showLeaderboards(Match match);
    }

    public YourTurnViewHolder(View view, StreamAdapter.MatchListener matchListener,
                              CustomLeaderboardListener leaderboardListener) {
        super(view, R.id.stream_btn_play, R.id.stream_btn_leaders);
        this.matchListener = matchListener;
        this.leaderboardListener = leaderboardListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stream_btn_play) {
            matchListener.launchMatch(match);
        } else {
            leaderboardListener.showLeaderboards(match);
        }
    }
}
