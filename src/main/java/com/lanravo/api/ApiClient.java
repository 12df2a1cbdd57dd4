/*
 * Builds the SDK's REST client once per process from three Retrofit adapters that share one
 * request interceptor and one HTTP thread: a retrying adapter for the game and user APIs, a
 * retrying adapter set up for transactions for the payment API, and a plain OkHttp adapter used
 * only to refresh the token. The interceptor carries the headers: refreshHeaders fills device,
 * location, game and server values, and each API getter resets its Authorization value from the
 * stored grant before handing out the service. updateUserMatches and deleteMatch keep the local
 * match and player tables in step with the server.
 */
package com.lanravo.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanravo.Lanravo;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Grant;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchesLoadedEvent;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.Timber;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.SkillzError;
import retrofit.android.MainThreadExecutor;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * The SDK's REST client. All requests run on one HTTP thread, so they are sent in the order they
 * are made; callbacks run on the main thread.
 */
public class ApiClient extends ApiCommon {

    /**
     * Static, so the adapters of the one instance all queue their requests on this thread.
     */
    private static final Executor HTTP = Executors.newSingleThreadExecutor();
    private static ApiClient sInstance;

    private final Context mContext;
    private final LanravoPreferences mPrefs;
    // The instance LanravoInterceptor.Creator hands out, so every client shares one token.
    private final LanravoInterceptor mInterceptor =
            (LanravoInterceptor) new LanravoInterceptor.Creator().create();
    private final LanravoApi mApi;
    private final UserApi mUser;
    private final PaymentApi mPayment;
    // Token refresh goes through a client without the retry interceptor, so it cannot recurse.
    private final LanravoApi mTokenApi;

    private ApiClient(Context context) {
        // mContext and mPrefs are set before refreshHeaders, which reads both, and the interceptor
        // is filled before any adapter that uses it is built.
        mContext = context;
        mPrefs = LanravoPreferences.instance(context);
        refreshHeaders();

        // Each call to builder makes a new builder, so the three setups below do not share
        // settings other than the interceptor and executors.
        RestAdapter.Builder builder = builder(true);
        LanravoClient.setup(builder, mPrefs, context);
        RestAdapter game = builder.build();
        mApi = LanravoClient.getApiInstance(game);
        mUser = LanravoClient.getUserApiInstance(game);

        builder = builder(true);
        LanravoClient.setupTransactions(builder, mPrefs, context);
        mPayment = LanravoClient.getPaymentApiInstance(builder.build());

        // The same setup as the game adapter, but without the retry client; only refreshToken uses
        // it.
        builder = builder(false);
        LanravoClient.setup(builder, mPrefs, context);
        mTokenApi = LanravoClient.getApiInstance(builder.build());
    }

    /**
     * The application context is kept, so the singleton holds no Activity; after the first call
     * the context argument is ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiClient(context.getApplicationContext());
        }
        return sInstance;
    }

    private RestAdapter.Builder builder(boolean retry) {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setConverter(new GsonConverter(Lanravo.GSON))
                .setRequestInterceptor(mInterceptor)
                .setExecutors(HTTP, new MainThreadExecutor());
        // The retry setup is handed this instance and the preferences; without retry, requests go
        // through OkClient3 on a new OkHttpClient.
        if (retry) {
            LanravoClient.setClientRetry(builder, this, mPrefs);
        } else {
            builder.setClient(new OkClient3(new OkHttpClient()));
        }
        return builder;
    }

    /** The API getters take up the stored token, which sign-in and sign-out change. */
    public LanravoApi api() {
        // All three getters set the same shared interceptor, so the header applies to whichever
        // service sends next.
        mInterceptor.setAuthHeader(createAuthHeader());
        return mApi;
    }

    public UserApi user() {
        mInterceptor.setAuthHeader(createAuthHeader());
        return mUser;
    }

    public PaymentApi payment() {
        mInterceptor.setAuthHeader(createAuthHeader());
        return mPayment;
    }

    @Override
    public synchronized void refreshToken() {
        Grant grant = mPrefs.getGrant();
        // With no stored grant there is nothing to refresh, and the current header is left as it
        // is.
        if (grant == null) {
            return;
        }
        LanravoApi.TokenRequest request = new LanravoApi.TokenRequest();
        request.grant_type = "refresh_token";
        request.refresh_token = grant.getRefreshToken();
        try {
            // The call blocks the calling thread; because the method is synchronized, concurrent
            // refreshes run one after another, each using the refresh token stored by then.
            mPrefs.setGrant(mTokenApi.refreshToken(request));
        } catch (RetrofitError e) {
            Timber.e("Token refresh failed", e);
        }
        mInterceptor.setAuthHeader(createAuthHeader());
    }

    @Override
    public String createAuthHeader() {
        Grant grant = mPrefs.getGrant();
        // For example, a stored access token abc gives the header value Bearer abc.
        return grant == null ? null : "Bearer " + grant.getAccessToken();
    }

    @Override
    public void refreshHeaders() {
        DeviceUtils device = new DeviceUtils(mContext);
        LocationUtils location = new LocationUtils(mContext);
        // The location is read once, right after updates start, and the callback does nothing; the
        // interceptor gets a newer location only when this method runs again.
        location.startLocationUpdates(new Runnable() {
            @Override
            public void run() {
            }
        });
        // The interceptor gets this client as its ApiCommon, through which it reaches refreshToken
        // and refreshHeaders.
        mInterceptor.setApiCommon(this);
        mInterceptor.setGameId(mPrefs.getGameId());
        mInterceptor.setServerURL(mPrefs.getServerUrl());
        mInterceptor.setLocation(location.getLocation());
        mInterceptor.setDeviceId(device.getDeviceId());
        mInterceptor.setFingerPrint(device.getFingerprint());
        mInterceptor.setMACAddress(device.getMacAddress());
        mInterceptor.setAcceptLanguage(Locale.getDefault().toLanguageTag());
        mInterceptor.setAuthHeader(createAuthHeader());
    }

    /** Removes the match and its players here, then deletes it on the server. */
    public void deleteMatch(String matchId) {
        // Local rows are removed without waiting for the server, so screens that read the database
        // stop showing the match even if the decline call fails.
        LanravoDBHelper db = LanravoDBHelper.getInstance(mContext);
        db.delete(Match.class, "id = ?", matchId);
        db.delete(Player.class, "matchRemoteId = ?", matchId);
        User me = LanravoUserPreferences.instance(mContext).getUser();
        // With no signed-in user only the local copy is removed.
        if (me != null) {
            // Both outcomes are ignored; with toast false a failure is only logged.
            user().declineMatch(me.getId(), matchId, new LanravoCallback<Response>(mContext, false) {
                @Override
                public void success(Response response) {
                }

                @Override
                public void failure(SkillzError error) {
                }
            });
        }
    }

    /**
     * Loads the user's matches, stores them with their players in place of the stored ones, posts
     * MatchesLoadedEvent, then calls callback (may be null).
     */
    public void updateUserMatches(final Callback<Match[]> callback) {
        User me = LanravoUserPreferences.instance(mContext).getUser();
        // No stored user: returns without calling the callback, so callers waiting on it get
        // neither success nor failure.
        if (me == null) {
            return;
        }
        user().getMatches(me.getId(), new Callback<Match[]>() {
            @Override
            public void success(Match[] matches, Response response) {
                LanravoDBHelper db = LanravoDBHelper.getInstance(mContext);
                SQLiteDatabase sql = db.getWritableDatabase();
                // The delete and the re-insert run in one transaction; if anything throws before
                // setTransactionSuccessful, endTransaction rolls back and the old rows stay.
                sql.beginTransaction();
                try {
                    db.delete(Match.class, null);
                    db.delete(Player.class, null);
                    for (Match m : matches) {
                        db.save(m);
                        if (m.getPlayers() != null) {
                            for (Player p : m.getPlayers()) {
                                // Players are linked to their match through matchRemoteId, the
                                // column that deleteMatch and MatchManager.getNewMatches query on.
                                p.setMatchRemoteId(m.getId());
                                db.save(p);
                            }
                        }
                    }
                    sql.setTransactionSuccessful();
                } finally {
                    sql.endTransaction();
                }
                // The event is posted after the transaction has ended, so subscribers that read
                // the database see the new rows.
                SingletonBus.INSTANCE.post(new MatchesLoadedEvent());
                if (callback != null) {
                    callback.success(matches, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the stored matches are kept and no MatchesLoadedEvent is posted.
                Timber.e("Matches not loaded", error);
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }
}
