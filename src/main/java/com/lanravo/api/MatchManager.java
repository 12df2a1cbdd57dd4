/*
 * Builds a partial match update, with the score for submit or the ABORTED state for abort, sends
 * it for the user's player in that match, and posts a MatchEvent carrying the returned match or
 * null. fetchSummary reloads all matches through ApiClient.updateUserMatches, which rewrites the
 * local tables, then reads back the completed ones whose ids are not in the seen set kept in
 * SharedPreferences. markAsSeen adds ids to that set, so later summaries leave those matches out.
 */
package com.lanravo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchEvent;
import com.lanravo.model.events.MatchSummaryEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.SkillzError;

/**
 * Sends a match's result and tells the screens about it on SingletonBus; keeps which completed
 * matches the user has already seen.
 */
public class MatchManager {

    /**
     * Key of the string set of seen match ids in the lanravo_matches preferences.
     */
    private static final String SEEN = "seen_matches";

    private final Context mContext;

    public MatchManager(Context context) {
        mContext = context;
    }

    public void submit(User user, Match match, BigDecimal score) {
        UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.score = score;
        update(user, match, patch);
    }

    public void abort(User user, Match match) {
        UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.state = "ABORTED";
        update(user, match, patch);
    }

    /** Posts a MatchEvent with the server's match, or with null when the call failed. */
    private void update(User user, Match match, UserApi.MatchPatch patch) {
        // The user must be a player in the match, because the player id sent is read from
        // match.getPlayerByUser(user).
        ApiClient.getInstance(mContext).user().updateScore(user.getId(), match.getId(),
                match.getPlayerByUser(user).getId(), null, patch, new LanravoCallback<Match>(mContext, false) {
                    @Override
                    public void success(Match result) {
                        SingletonBus.INSTANCE.post(new MatchEvent(result));
                    }

                    @Override
                    public void failure(SkillzError error) {
                        SingletonBus.INSTANCE.post(new MatchEvent(null));
                    }
                });
    }

    /** Refreshes the user's matches, then posts a MatchSummaryEvent of the unseen completed ones. */
    public void fetchSummary(User user, Context context, FragmentManager fragmentManager) {
        // A null user posts nothing; updateUserMatches also returns without calling back when no
        // user is stored, so then no summary event follows.
        if (user == null) {
            return;
        }
        ApiClient.getInstance(context).updateUserMatches(new LanravoCallback<Match[]>(context, false) {
            @Override
            public void success(Match[] matches) {
                // The summary is read from the database that updateUserMatches has just replaced,
                // not from the matches array; e.g. three completed matches with one id already
                // seen give a summary of two.
                SingletonBus.INSTANCE.post(new MatchSummaryEvent(
                        new ArrayList<>(getNewMatches("COMPLETED").values())));
            }

            @Override
            public void failure(SkillzError error) {
            }
        });
    }

    /** The stored matches of the category that were not marked as seen, with their players, by id. */
    public Map<String, Match> getNewMatches(String category) {
        LanravoDBHelper db = LanravoDBHelper.getInstance(mContext);
        // The set returned by getStringSet must not be changed in place, so markAsSeen copies it
        // before adding; here it is only read.
        Set<String> seen = prefs().getStringSet(SEEN, Collections.<String>emptySet());
        // LinkedHashMap keeps the query's row order in the summary.
        Map<String, Match> matches = new LinkedHashMap<>();
        for (Match m : db.query(Match.class).where("category = ?", category).list()) {
            if (!seen.contains(m.getId())) {
                m.setPlayers(db.query(Player.class).where("matchRemoteId = ?", m.getId()).list());
                matches.put(m.getId(), m);
            }
        }
        return matches;
    }

    public void markAsSeen(List<Match> matches) {
        // Ids are only ever added, so the set grows with each match marked.
        Set<String> seen = new HashSet<>(prefs().getStringSet(SEEN, Collections.<String>emptySet()));
        for (Match m : matches) {
            seen.add(m.getId());
        }
        prefs().edit().putStringSet(SEEN, seen).apply();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("lanravo_matches", Context.MODE_PRIVATE);
    }
}
