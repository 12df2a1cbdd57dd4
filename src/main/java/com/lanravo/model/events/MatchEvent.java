package com.lanravo.model.events;

import com.lanravo.model.JsonParcelable;
import com.lanravo.model.Match;

/**
 * Posted after a score submit or abort; match is null when it failed.
 */
public class MatchEvent extends JsonParcelable {
    public static final Creator<MatchEvent> CREATOR = creator(MatchEvent.class);

    public Match match;

    public MatchEvent(Match match) {
        this.match = match;
    }
}
