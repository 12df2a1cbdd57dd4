/*
 * Declares the Retrofit endpoints of the game server for tokens, password reset, settings,
 * tournaments and ticketz prizes. Methods that take a Callback run asynchronously on the adapter's
 * executors; refreshToken takes none, so Retrofit runs it on the calling thread and returns the
 * parsed Grant or throws RetrofitError.
 */
package com.lanravo.api;

import com.lanravo.model.Grant;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.TicketzPrize;
import com.lanravo.model.TicketzTierStatus;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface LanravoApi {

    /**
     * getToken and refreshToken post to the same path; the kind of grant depends on the
     * TokenRequest's grant_type, e.g. refresh_token with only refresh_token set, as
     * ApiClient.refreshToken sends it.
     */
    @POST("/oauth/token")
    void getToken(@Body TokenRequest request, Callback<Grant> callback);

    /**
     * Synchronous, for the token refresh that runs on an OkHttp thread.
     */
    @POST("/oauth/token")
    Grant refreshToken(@Body TokenRequest request);

    @POST("/v1/password_resets")
    void resetPassword(@Body UserApi.ResetData data, Callback<Response> callback);

    @GET("/v1/settings")
    void getSettings(Callback<SettingCell[]> callback);

    @GET("/v1/replay_settings")
    void getReplaySettings(Callback<ReplaySettings> callback);

    @GET("/v1/tournaments/{id}")
    void getTournament(@Path("id") String id, Callback<Tournament> callback);

    @GET("/v1/tournament_categories")
    void getTournamentCategories(Callback<TournamentCategory[]> callback);

    @GET("/v1/ticketz_prizes")
    void getTicketzPrizes(Callback<TicketzPrize[]> callback);

    @GET("/v1/ticketz_tiers")
    void getTicketzTierStatus(Callback<TicketzTierStatus> callback);

    /**
     * The {id} segment is filled from userId, so the claim is posted under that user's path.
     */
    @POST("/v1/users/{id}/ticketz_claims")
    void claimTicketzPrize(@Path("id") String userId, @Body TicketzClaim claim, Callback<TicketzClaim> callback);

    /**
     * Field names are kept in snake_case because they are serialized as the JSON keys.
     */
    class TokenRequest {
        public String grant_type;
        public String username;
        public String password;
        public String refresh_token;
    }

    class TicketzClaim {
        public String id;
        public String prize_id;
    }
}
