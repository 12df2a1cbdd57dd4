/*
 * Tests the calls the game makes while a match runs: whether a match is in progress, the match
 * rules, the match's random sequence, score heartbeats and push token registration. Each test
 * signs in and uses play, which always joins a new match in the given tournament and makes it
 * current. Results are read either from what the calls return or from what the test server stored;
 * heartbeats reads the stored heartbeats for the user's seat.
 */
package com.lanravo;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Tournament;
import com.lanravo.util.LanravoPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.util.TreeMap;

import server.TournamentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The calls the game makes while a match runs, seen from what they return or the server got. */
public class SdkCallsTest extends Harness {

    /** Joins the tournament and makes the match current, as the versus screen does. */
    static Match play(Context app, String tournamentId) {
        // Unlike ResultsTest.play, this always joins a new match; the one-element arrays are
        // filled by the callbacks and read by the waitFor lambdas.
        Object[] t = new Object[1], m = new Object[1];
        ApiClient api = ApiClient.getInstance(app);
        api.api().getTournament(tournamentId, callback(t));
        waitFor(() -> t[0] != null);
        api.user().joinMatch("1", "tx", new UserApi.JoinMatch(app, (Tournament) t[0]), callback(m));
        waitFor(() -> m[0] != null);
        LanravoContext.setCurrentMatch((Tournament) t[0], (Match) m[0]);
        return (Match) m[0];
    }

    /** The heartbeats the server got for the user's seat in the match (null for none). */
    static JsonElement heartbeats(TournamentServer server, Match m) {
        // The seat is taken as the match's first listed player, as in ResultsTest.seat.
        return server.stored("/v1/users/1/matches/" + m.getId() + "/players/" + m.getPlayers().get(0).getId() + "/heartbeats");
    }

    @Test
    public void matchInProgressAndItsRules() {
        signIn();
        // False before any match has been made current after sign-in.
        assertFalse(Lanravo.isMatchInProgress());
        play(app, "12");
        assertTrue(Lanravo.isMatchInProgress());
        // A TreeMap orders the keys, so the string is fixed: level comes before time_limit.
        assertEquals("{level=3, time_limit=90}", new TreeMap<>(Lanravo.getMatchRules()).toString());
    }

    @Test
    public void randomIsTheMatchsOwnSequence() {
        signIn();
        Match first = play(app, "11");
        // Two draws from the first match's sequence; then a second match is made current and drawn
        // from once.
        int a = Lanravo.getRandom().nextInt(), b = Lanravo.getRandom().nextInt();
        play(app, "11");
        int other = Lanravo.getRandom().nextInt();
        // Making the first match current again gives a and b once more, so the sequence belongs to
        // the match and restarts from the same point when it is set again; the tournament may be
        // null here.
        LanravoContext.setCurrentMatch(null, first);
        assertEquals(a, Lanravo.getRandom().nextInt());
        assertEquals(b, Lanravo.getRandom().nextInt());
        assertNotEquals(a, b);
        assertNotEquals(a, other);
    }

    @Test
    public void scoreUpdateSendsHeartbeat() {
        signIn();
        Object[] cells = new Object[1];
        // Server settings are loaded into the preferences before the score update is made.
        ApiClient.getInstance(app).api().getSettings(callback(cells));
        waitFor(() -> cells[0] != null);
        LanravoPreferences.instance(app).updateSettings((SettingCell[]) cells[0]);
        Match m = play(app, "11");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Lanravo.updatePlayersCurrentScore(game, new BigDecimal("120"));
        waitFor(() -> heartbeats(server, m) != null);
        // The first stored heartbeat carries the reported score, 120, and a reported_at field.
        JsonObject beat = heartbeats(server, m).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(120, beat.get("score").getAsInt());
        assertTrue(beat.has("reported_at"));
    }

    @Test
    public void pushTokenIsRegistered() {
        signIn();
        // Registers the token for the signed-in user; the server stores it with platform
        // "android".
        Lanravo.registerPushToken(app, "token-7");
        waitFor(() -> server.stored("/v1/users/1/notification_tokens") != null);
        JsonObject sent = server.stored("/v1/users/1/notification_tokens").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("token-7", sent.get("token").getAsString());
        assertEquals("android", sent.get("platform").getAsString());
    }
}
