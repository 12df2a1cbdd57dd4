/*
 * Binds a completed match row. After the base bind sets match, it scans the players for a winner
 * to build the result text. Each of the five buttons goes to one of the four listeners given at
 * construction.
 */
package com.lanravo.stream;

import android.view.View;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

/**
 * Row of a finished match: shows who won and offers replays, rematch, replay, leaderboard and
 * delete.
 */
public class CompleteViewHolder extends MatchViewHolder {
    private final StreamAdapter.MatchListener matchListener;
    private final StreamAdapter.ReplayListener replayListener;
    private final StreamButtonsListener buttonsListener;
    private final YourTurnViewHolder.CustomLeaderboardListener leaderboardListener;

    public interface StreamButtonsListener {
        void showReplays(Match match);

        void showTournamentsList(Match match);

        void deleteAndRefreshMatches(String matchId);
    }

    public CompleteViewHolder(View view, StreamAdapter.MatchListener matchListener,
                              StreamAdapter.ReplayListener replayListener, StreamButtonsListener buttonsListener,
                              YourTurnViewHolder.CustomLeaderboardListener leaderboardListener) {
        // These five ids are the clicks that onClick handles; any id not matched there falls
        // through to delete.
        super(view, R.id.stream_btn_results, R.id.stream_btn_rematch, R.id.stream_btn_replay,
                R.id.stream_btn_leaders, R.id.stream_btn_delete);
        this.matchListener = matchListener;
        this.replayListener = replayListener;
        this.buttonsListener = buttonsListener;
        this.leaderboardListener = leaderboardListener;
    }

    @Override
    public void bind(AdapterItem item) {
        super.bind(item);
        // Starts as the tie text and is replaced only when a player is an untied first place; if
        // no player qualifies, the tie text stays, and with several winners the last one in the
        // list is shown.
        String result = itemView.getContext().getString(R.string.skz_stream_tie);
        // Relies on super.bind having set match and on its players list being non-null.
        for (Player p : match.getPlayers()) {
            if (p.isWinner()) {
                result = itemView.getContext().getString(R.string.skz_stream_won_fmt, p.getName());
            }
        }
        setText(R.id.stream_match_result, result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stream_btn_results:
                buttonsListener.showReplays(match);
                break;
            case R.id.stream_btn_rematch:
                // Rematch reuses launchMatch and passes it the finished match.
                matchListener.launchMatch(match);
                break;
            case R.id.stream_btn_replay:
                replayListener.launchReplay(match);
                break;
            case R.id.stream_btn_leaders:
                leaderboardListener.showLeaderboards(match);
                break;
            // Default stands for the delete button, so a new button needs its own case or it would
            // delete the match.
            default:
                buttonsListener.deleteAndRefreshMatches(match.getId());
        }
    }
}
