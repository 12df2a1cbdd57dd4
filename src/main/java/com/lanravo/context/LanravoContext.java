package com.lanravo.context;

import android.content.Intent;

import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

/**
 * The match being played, its tournament, and the screen capture permission for replays.
 */
public class LanravoContext {

    private static Match sMatch;
    private static Tournament sTournament;
    private static Tournament sMostRecentTournament;
    private static Intent sReplayResultData;

    public static void setCurrentMatch(Tournament tournament, Match match) {
        sTournament = tournament;
        sMostRecentTournament = tournament;
        sMatch = match;
    }

    public static Match getCurrentMatch() {
        return sMatch;
    }

    public static Tournament getCurrentTournament() {
        return sTournament;
    }

    /** Kept after clearCurrentMatch, for the results screen. */
    public static Tournament getMostRecentTournament() {
        return sMostRecentTournament;
    }

    public static void clearCurrentMatch() {
        sMatch = null;
        sTournament = null;
    }

    /** The capture permission's data is what a recording needs; its result code is not kept. */
    public static void setReplayPermissions(int resultCode, Intent data) {
        sReplayResultData = data;
    }

    public static Intent getReplayResultData() {
        return sReplayResultData;
    }
}
