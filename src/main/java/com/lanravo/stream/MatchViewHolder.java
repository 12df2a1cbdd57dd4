package com.lanravo.stream;

import android.view.View;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

import java.text.DecimalFormat;

/**
 * Base of the match rows: shows the match name and its players with their scores, offers Leaders
 * only for a live event, marks a group's last row, and sends clicks on the given controls to onClick.
 */
public class MatchViewHolder extends StreamAdapter.ViewHolder implements View.OnClickListener {
    protected Match match;

    public MatchViewHolder(View view, int... controls) {
        super(view);
        for (int id : controls) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void bind(AdapterItem item) {
        MatchStreamItem row = (MatchStreamItem) item;
        match = row.match;
        setText(R.id.stream_match_name, match.getName());
        StringBuilder players = new StringBuilder();
        for (Player p : match.getPlayers()) {
            players.append(p.getName()).append("  ").append(new DecimalFormat("0.##").format(p.getScore())).append('\n');
        }
        setText(R.id.stream_match_players, players.toString().trim());
        View leaders = itemView.findViewById(R.id.stream_btn_leaders);
        if (leaders != null) {
            // The leaders' scoreboard is a live event's.
            leaders.setVisibility(match.isLiveEvent() ? View.VISIBLE : View.GONE);
        }
        setBackground(row.last);
    }

    @Override
    public void setBackground(boolean last) {
        itemView.setBackgroundColor(last ? 0xFF2E4A6B : 0xFF24344F);
    }

    @Override
    public void onClick(View v) {
    }

    protected void setText(int id, CharSequence text) {
        ((TextView) itemView.findViewById(id)).setText(text);
    }
}
