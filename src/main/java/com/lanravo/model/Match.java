/*
 * Match model that parcels itself as JSON through JsonParcelable. Its players list is the only
 * field with a setter, so code that loads players separately attaches them with setPlayers before
 * calling getPlayerByUser, which walks that list.
 */
package com.lanravo.model;

import com.lanravo.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * A match as one user sees it; category is per user: PENDING, YOUR_TURN, COMPLETED, CANCELED.
 * Stored in the DB (simple fields only; players are stored as their own rows).
 */
public class Match extends JsonParcelable {
    public static final Creator<Match> CREATOR = creator(Match.class);

    private String id;
    private String name;
    private String tournamentId;
    private String category;
    private String finishedAt;
    private boolean isRematch;
    private boolean canChallengeRematch;
    private boolean liveEvent;
    private List<Player> players;
    private List<Tournament.Rule> rules;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public String getCategory() {
        return category;
    }

    public boolean isCompleted() {
        // The constant-first equals means a null category simply counts as not completed; only the
        // exact uppercase text matches.
        return "COMPLETED".equals(category);
    }

    public Date getFinishedAt() {
        // Gives null for an unset finishedAt instead of parsing it, so unfinished matches have no
        // date.
        return finishedAt == null ? null : DateUtils.getServerDate(finishedAt);
    }

    public boolean isRematch() {
        return isRematch;
    }

    public boolean canChallengeRematch() {
        return canChallengeRematch;
    }

    public boolean isLiveEvent() {
        return liveEvent;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public List<Tournament.Rule> getRules() {
        return rules;
    }

    public Player getPlayerByUser(User user) {
        // Needs players to be set and each player's userId to be non-null; the first player whose
        // userId equals the user's id is returned, and null means the user is not in this match.
        for (Player p : players) {
            if (p.getUserId().equals(user.getId())) {
                return p;
            }
        }
        return null;
    }
}
