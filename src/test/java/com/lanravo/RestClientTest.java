/*
 * Checks the REST client rules beneath the SDK calls, against either the Harness server or a local
 * MockWebServer that answers from a queue in order. useMock enqueues the answers, starts the mock
 * on a free loopback port, points the .server_url metadata at it and stores a grant with access
 * token "old", so headers and resend order can be read back with takeRequest. Other tests read the
 * HTTP client built by setClientRetry through reflection, or send requests through
 * LanravoInterceptor with an interceptor answering in place of the network.
 */
package com.lanravo;

import android.app.Activity;

import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoClient;
import com.lanravo.api.LanravoInterceptor;
import com.lanravo.api.OkClient3;
import com.lanravo.model.Grant;
import com.lanravo.model.Match;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit.RestAdapter;
import retrofit.client.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The REST client and the rules under the SDK calls: heartbeat gating, token refresh, resends, headers, pinning. */
public class RestClientTest extends Harness {
    private static final String USER = "{\"id\":\"1\"}";
    /**
     * stopMock shuts this down after each test, so the port is released even when a test fails.
     */
    private final MockWebServer mock = new MockWebServer();

    @After
    public void stopMock() throws Exception {
        mock.shutdown();
    }

    /** Points the SDK at a server of our own that gives these answers in turn, with token "old". */
    private void useMock(MockResponse... answers) throws Exception {
        for (MockResponse answer : answers) {
            mock.enqueue(answer);
        }
        // Port 0 lets the system pick a free port; the answers are queued before the start so the
        // first request finds them.
        mock.start(InetAddress.getByName("127.0.0.1"), 0);
        setMetaData(".server_url", "http://127.0.0.1:" + mock.getPort());
        // The grant is stored after the URL is set, so every request to the mock starts out with
        // Bearer old.
        LanravoPreferences.instance(app).setGrant(grant("old", "r"));
    }

    private static MockResponse answer(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    private static Grant grant(String access, String refresh) {
        // Builds a grant through the SDK's own Gson instance, with only the two token fields set.
        return Lanravo.GSON.fromJson("{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh + "\"}", Grant.class);
    }

    private Object getUser() {
        Object[] result = new Object[1];
        // The result arrives through a callback and holds whatever it received, which is a User on
        // success.
        ApiClient.getInstance(app).user().getUser(callback(result));
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** A new match of the tournament under this heartbeat status, with one score update. */
    private Match beat(Activity game, String status, String tournament) {
        // Any running match is aborted first, so each call returns a new match.
        Lanravo.abortMatch(game);
        SettingCell[] cells = {new SettingCell(), new SettingCell()};
        cells[0].name = "HEARTBEAT_STATUS";
        cells[0].value = status;
        cells[1].name = "HEARTBEAT_SECONDS";
        cells[1].value = "5";
        // The heartbeat status and a 5-second interval are stored as settings before the match
        // starts.
        LanravoPreferences.instance(app).updateSettings(cells);
        Match m = SdkCallsTest.play(app, tournament);
        Lanravo.updatePlayersCurrentScore(game, BigDecimal.ONE);
        return m;
    }

    @Test
    public void heartbeatsFollowStatusTournamentAndInterval() {
        signIn();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Match off = beat(game, "OFF", "13");
        // Of these three matches, only tournament 13 under CASH is expected to send a heartbeat;
        // the second score update on it falls inside the 5-second interval and adds none.
        Match zUnderCash = beat(game, "CASH", "11");
        Match cash = beat(game, "CASH", "13");
        Lanravo.updatePlayersCurrentScore(game, BigDecimal.TEN);
        getUser(); // requests run in order, so the heartbeats have arrived
        assertNull(SdkCallsTest.heartbeats(server, off));
        assertNull(SdkCallsTest.heartbeats(server, zUnderCash));
        assertEquals(1, SdkCallsTest.heartbeats(server, cash).getAsJsonArray().size());
    }

    @Test
    public void unauthorizedRefreshesTokenAndResends() {
        signIn();
        LanravoPreferences prefs = LanravoPreferences.instance(app);
        // The access token is replaced with a dead one while the real refresh token is kept, so
        // the first answer forces a refresh and a resend.
        prefs.setGrant(grant("expired", prefs.getGrant().getRefreshToken()));
        assertTrue(getUser() instanceof User);
        assertNotEquals("expired", prefs.getGrant().getAccessToken());
    }

    @Test
    public void permissionDenied403IsResentAsIs_other403Refreshes() throws Exception {
        // The answers come in this order: a PERMISSION_DENIED 403 and then 200 for its resend;
        // then a FORBIDDEN 403, a token grant, and 200 for the resend.
        useMock(answer(403, "{\"name\":\"PERMISSION_DENIED\"}"), answer(200, USER),
                answer(403, "{\"name\":\"FORBIDDEN\"}"), answer(200, "{\"access_token\":\"new\"}"), answer(200, USER));
        assertTrue(getUser() instanceof User);
        // The first request is skipped; the resend must go to the same path with the old token and
        // with no refresh in between.
        mock.takeRequest();
        RecordedRequest resent = mock.takeRequest();
        assertEquals("/v1/user", resent.getPath());
        assertEquals("Bearer old", resent.getHeader("Authorization"));
        assertTrue(getUser() instanceof User);
        // For the other 403, the next request goes to /oauth/token, and the resend then carries
        // the new token.
        mock.takeRequest();
        assertEquals("/oauth/token", mock.takeRequest().getPath());
        assertEquals("Bearer new", mock.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void headersAndStaleLocationResend() throws Exception {
        // A 409 JOIN_STALE_LOCATION answer is met by resending the request.
        useMock(answer(409, "{\"name\":\"JOIN_STALE_LOCATION\"}"), answer(200, USER));
        assertTrue(getUser() instanceof User);
        RecordedRequest first = mock.takeRequest(), resent = mock.takeRequest();
        assertEquals("/v1/user", first.getPath());
        assertEquals("Bearer old", first.getHeader("Authorization"));
        assertEquals("42", first.getHeader("X-Lanravo-Game"));
        assertEquals("Android", first.getHeader("X-Lanravo-Platform"));
        assertEquals(Locale.getDefault().toLanguageTag(), first.getHeader("Accept-Language"));
        assertTrue(first.getHeader("X-Lanravo-Device-Id") != null && first.getHeader("X-Lanravo-Fingerprint") != null);
        assertNull(first.getHeader("X-Lanravo-Location")); // no location known: left out
        // The resend carries the location header, left empty when no location is known.
        assertEquals("", resent.getHeader("X-Lanravo-Location"));
    }

    @Test
    public void pinsCertificatesForDefaultHostsOnly() throws Exception {
        // While .server_url is set, nothing is pinned; once it is cleared, the client pins the
        // default hosts.
        assertFalse(pinned());
        setMetaData(".server_url", null);
        assertTrue(pinned());
    }

    /** Whether the HTTP client that setClientRetry gives the REST adapter pins any host. */
    private boolean pinned() {
        // Reads the private pins set of the client's CertificatePinner through reflection.
        return !((Set<?>) field(CertificatePinner.class, "pins", retryClient().certificatePinner())).isEmpty();
    }

    /** The HTTP client that setClientRetry gives the REST adapter. */
    private OkHttpClient retryClient() {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        LanravoClient.setClientRetry(builder, null, LanravoPreferences.instance(app));
        // The builder keeps its provider in a private field, and OkClient3 keeps its OkHttpClient
        // in mClient; both are read through reflection.
        Client.Provider provider = (Client.Provider) field(RestAdapter.Builder.class, "clientProvider", builder);
        return (OkHttpClient) field(OkClient3.class, "mClient", provider.get());
    }

    @Test
    public void networkDownThroughEveryResendEndsInItsError() throws Exception {
        // The network fails each send; the interrupt ends the 15-second pause between resends.
        OkHttpClient down = retryClient().newBuilder().addInterceptor(chain -> {
            Thread.currentThread().interrupt();
            throw new IOException("down");
        }).build();
        try {
            // The call must end with the interceptor's own IOException once the resends are used
            // up.
            down.newCall(new Request.Builder().url(server.url() + "/v1/settings").build()).execute();
            fail();
        } catch (IOException e) {
            assertEquals("down", e.getMessage());
        } finally {
            // Clears the interrupt flag so it does not carry over to later tests.
            Thread.interrupted();
        }
    }

    /** A JS request through LanravoInterceptor, as React Native's networking sends it, over a network that answers so. */
    private Response js(String url, Interceptor network) throws IOException {
        // LanravoInterceptor is added before the network interceptor, so every request that
        // reaches the network passes through it and can be resent by it.
        return new OkHttpClient.Builder().addInterceptor(new LanravoInterceptor.Creator().create()).addInterceptor(network)
                .build().newCall(new Request.Builder().url(url).build()).execute();
    }

    private static Response answer(Interceptor.Chain chain, int code) {
        // Builds a response with the given code and an empty body for the request being answered.
        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(null, "")).build();
    }

    @Test
    public void jsRequests_outsideTheGameDomainFailAsSent_401sGiveUpAfterFive() throws Exception {
        signIn();
        List<Request> sent = new ArrayList<>();
        try {
            // A host outside the game domain gets no Authorization header and no resend, so its
            // first failure reaches the caller.
            js("http://cdn.example.org/a.png", chain -> {
                sent.add(chain.request());
                if (sent.size() == 1) {
                    throw new IOException("down");
                }
                return answer(chain, 200);
            });
            fail();
        } catch (IOException e) {
            assertEquals("down", e.getMessage());
        }
        assertEquals(1, sent.size());
        assertNull(sent.get(0).header("Authorization"));

        sent.clear();
        // A 401 from the game domain is sent five times in all and then returned as it is; the
        // network here would answer 200 only on the twentieth send.
        assertEquals(401, js("https://api.gamehub.example/v1/user", chain -> {
            sent.add(chain.request());
            return answer(chain, sent.size() < 20 ? 401 : 200);
        }).code());
        assertEquals(5, sent.size());
    }
}
