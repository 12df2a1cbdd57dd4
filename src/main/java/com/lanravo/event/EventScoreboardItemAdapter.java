/*
 * Binds one scoreboard row per player in the held list, in list order. Each row shows the position
 * number, the name, and the score formatted through a pattern taken from a string resource. When
 * prizes are enabled it also shows the prize text matched to that position. The prize text comes
 * from the custom prize list when that list is non-empty and from the standard prize list
 * otherwise, so the two sources never mix. The row whose player user id equals the stored user's
 * id gets a highlight background. Every other row has its background cleared, which matters
 * because RecyclerView reuses row views.
 */
package com.lanravo.event;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Prize;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Scoreboard rows: position, name, score and the prize for that position; the user's row is
 * highlighted.
 */
public class EventScoreboardItemAdapter extends RecyclerView.Adapter<EventScoreboardItemAdapter.ViewHolder> {
    /**
     * Not final because setPlayers swaps the whole list; getItemCount and binding read whatever
     * list is held at the time.
     */
    private ArrayList<Player> mPlayers;
    private final List<Tournament.CustomPrize> mCustomPrizes;
    private final List<Prize> mPrizes;
    private final User mUser;
    private final boolean mShowPrizes;

    // The rows need neither the match, the user's player nor the activity.
    public EventScoreboardItemAdapter(Match match, ArrayList<Player> players, Player myPlayer,
                                      List<Tournament.CustomPrize> customPrizes, List<Prize> prizes,
                                      User user, boolean showPrizes, FragmentActivity activity) {
        mPlayers = players;
        mCustomPrizes = customPrizes;
        mPrizes = prizes;
        mUser = user;
        mShowPrizes = showPrizes;
    }

    /**
     * Only replaces the reference; rows already on screen keep their old contents until the
     * adapter is told that the data changed.
     */
    public void setPlayers(ArrayList<Player> players) {
        mPlayers = players;
    }

    @Override
    public int getItemCount() {
        return mPlayers.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.event_scoreboard_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int i) {
        Player p = mPlayers.get(i);
        Context c = h.itemView.getContext();
        h.position.setText(String.valueOf(p.getPosition()));
        h.name.setText(p.getName());
        // A new DecimalFormat is built on each bind from the pattern in the string resource, so
        // the shown digits follow that pattern.
        h.score.setText(new DecimalFormat(c.getString(R.string.skz_score_decimal_format)).format(p.getScore()));
        // An empty string rather than leaving the view alone, so a recycled row never keeps the
        // prize of an earlier player.
        h.prize.setText(mShowPrizes ? prizeFor(c, p.getPosition()) : "");
        // Resource 0 clears the background; without it a reused highlighted view would highlight a
        // different player. p.getUserId() must not be null here.
        h.itemView.setBackgroundResource(p.getUserId().equals(mUser.getId()) ? R.drawable.inner_content_highlight : 0);
    }

    /** Custom prizes, when the tournament has any, replace the prize list (as in the header). */
    private String prizeFor(Context c, int position) {
        // A position with no matching entry falls through to the empty string at the end. For
        // example, custom prizes for positions 1 and 2 leave position 3 blank, even if the prize
        // list has an entry for 3.
        if (!mCustomPrizes.isEmpty()) {
            for (Tournament.CustomPrize cp : mCustomPrizes) {
                if (cp.getPosition() == position) {
                    return cp.getName();
                }
            }
        } else {
            for (Prize prize : mPrizes) {
                if (prize.getPosition() == position) {
                    // Cash takes priority over Z: a prize with cash 0 shows the Z label string
                    // followed by its Z amount.
                    return prize.getCashPrize() > 0
                            ? c.getString(R.string.skz_tournament_cash_prize_double, prize.getCashPrize())
                            : c.getString(R.string.skz_user_balance_spinner_z) + prize.getZPrize();
                }
            }
        }
        return "";
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView position, name, score, prize;

        ViewHolder(View v) {
            super(v);
            position = v.findViewById(R.id.scoreboard_position);
            name = v.findViewById(R.id.scoreboard_name);
            score = v.findViewById(R.id.scoreboard_score);
            prize = v.findViewById(R.id.scoreboard_prize);
        }
    }
}
