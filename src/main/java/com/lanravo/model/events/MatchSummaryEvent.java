/*
 * Event that carries a list of matches; the constructor stores the list as given, without copying
 * it.
 */
package com.lanravo.model.events;

import com.lanravo.model.Match;

import java.util.List;

/**
 * The user's newly completed matches.
 */
public class MatchSummaryEvent {
    public List<Match> matches;

    public MatchSummaryEvent(List<Match> matches) {
        this.matches = matches;
    }
}
