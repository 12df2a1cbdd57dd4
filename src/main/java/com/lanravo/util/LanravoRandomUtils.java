package com.lanravo.util;

import com.lanravo.model.Match;

/**
 * Keeps one LanravoRandom per match, seeded from the match id, so repeated calls continue it.
 */
public class LanravoRandomUtils {

    private static LanravoRandomUtils sInstance;

    private final String mMatchId;
    private final LanravoRandom mRandom;

    private LanravoRandomUtils(String matchId) {
        mMatchId = matchId;
        // String.hashCode is specified, so the seed is the same on every device.
        mRandom = new LanravoRandom(matchId.hashCode());
    }

    public static synchronized LanravoRandomUtils getInstance(Match match) {
        if (sInstance == null || !sInstance.mMatchId.equals(match.getId())) {
            sInstance = new LanravoRandomUtils(match.getId());
        }
        return sInstance;
    }

    public LanravoRandom getRandom() {
        return mRandom;
    }
}
