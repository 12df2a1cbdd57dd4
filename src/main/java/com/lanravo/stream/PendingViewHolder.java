package com.lanravo.stream;

import android.view.View;

import com.lanravo.R;

/**
 * Row of a match waiting for its opponents: opens its replays or the tournaments.
 */
public class PendingViewHolder extends MatchViewHolder {
    private final CompleteViewHolder.StreamButtonsListener listener;

    public PendingViewHolder(View view, CompleteViewHolder.StreamButtonsListener listener) {
        super(view, R.id.stream_btn_results, R.id.stream_btn_tournaments);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stream_btn_results) {
            listener.showReplays(match);
        } else {
            listener.showTournamentsList(match);
        }
    }
}
