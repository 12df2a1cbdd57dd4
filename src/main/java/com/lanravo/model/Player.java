/*
 * One player entry in a match, parceled as JSON via JsonParcelable. The state checks compare the
 * raw state string with fixed uppercase constants. Because ordering uses position and equality
 * uses id, two different players at the same position compare as 0 while still being unequal,
 * which matters in sorted collections. matchRemoteId is the only field with a setter.
 */
package com.lanravo.model;

import java.util.Objects;

/**
 * A seat in a match; state is PENDING, STARTED, FINISHED or ABORTED. Ordered by position, equal
 * by id. Stored in the DB; matchRemoteId is the id of its match.
 */
public class Player extends JsonParcelable implements Comparable<Player> {
    public static final Creator<Player> CREATOR = creator(Player.class);

    private String id;
    private String userId;
    private String matchRemoteId;
    private String name;
    private String avatarUrl;
    private String thumbnailUrl;
    private String flagUrl;
    private String replayUrl;
    private String shoutout;
    private String state;
    private int position;
    private boolean tie;
    private double score;
    private double bestScore;
    private int zPrize;
    private double cashPrize;
    private int ticketzPrize;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setMatchRemoteId(String matchRemoteId) {
        this.matchRemoteId = matchRemoteId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAvailableThumbnailUrl() {
        // Falls back to the full avatar URL when no thumbnail is set; if both are null the result
        // is null.
        return thumbnailUrl != null ? thumbnailUrl : avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getReplayUrl() {
        return replayUrl;
    }

    public String getShoutout() {
        return shoutout;
    }

    public String getState() {
        return state;
    }

    public boolean isPending() {
        // The constant-first equals keeps a null state from throwing; a state outside the four
        // known values matches none of these checks.
        return "PENDING".equals(state);
    }

    public boolean isStarted() {
        return "STARTED".equals(state);
    }

    public boolean isFinished() {
        return "FINISHED".equals(state);
    }

    public boolean isAborted() {
        return "ABORTED".equals(state);
    }

    public int getPosition() {
        return position;
    }

    public boolean isWinner() {
        // Only an untied first place counts: position 1 with tie set gives false, as does any
        // position other than 1.
        return position == 1 && !tie;
    }

    public boolean isTie() {
        return tie;
    }

    public double getScore() {
        return score;
    }

    public double getBestScore() {
        return bestScore;
    }

    public int getZPrize() {
        return zPrize;
    }

    public double getCashPrize() {
        return cashPrize;
    }

    public int getTicketzPrize() {
        return ticketzPrize;
    }

    @Override
    public int compareTo(Player o) {
        // Ascending by position, e.g. players at 2 and 1 sort as 1 then 2; Integer.compare avoids
        // the overflow that subtraction could hit.
        return Integer.compare(position, o.position);
    }

    @Override
    public boolean equals(Object o) {
        // Two players whose ids are both null are equal, because Objects.equals treats a pair of
        // nulls as equal.
        return o instanceof Player && Objects.equals(id, ((Player) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: Objects.hashCode gives 0 for a null id.
        return Objects.hashCode(id);
    }
}
