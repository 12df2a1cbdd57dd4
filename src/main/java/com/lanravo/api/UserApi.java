/*
 * Retrofit 1 declaration of the user-facing REST endpoints under /v1: profile, matches,
 * transactions, support tickets, shoutouts, trophies, push tokens and withdrawal requests. Methods
 * that end in a Callback run asynchronously and deliver the result to that callback, while methods
 * that return a value block the calling thread until the call completes. The nested classes are
 * request bodies. JoinMatch and Rematch fill their final fields from a Context and tournament at
 * construction, while the patch classes are mutable and filled in by callers before sending.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.model.Device;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.Shoutout;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.SupportTicketComment;
import com.lanravo.model.Tournament;
import com.lanravo.model.Transaction;
import com.lanravo.model.TransactionCategory;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.model.UserProfile;
import com.lanravo.model.WithdrawalRequest;
import com.lanravo.push.PushToken;

import java.math.BigDecimal;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface UserApi {
    /*
 * User
 */

    @GET("/v1/user")
    User getUser();

    /**
     * Same /v1/user call as the blocking overload above, with the current user delivered to the
     * callback; /v1/users/{id} below fetches a user by id instead.
     */
    @GET("/v1/user")
    void getUser(Callback<User> callback);

    /**
     * Blocking variant that returns the user directly on the calling thread, so it must not run on
     * Android's main thread.
     */
    @GET("/v1/users/{id}")
    User getUser(@Path("id") String id);

    @GET("/v1/users/{id}")
    void getUser(@Path("id") String id, Callback<User> callback);

    @POST("/v1/users/{id}/email/verification_tokens")
    void sendEmailVerification(@Path("id") String id, @Body DummyRequest request, Callback<Response> callback);

    @GET("/v1/users/{id}/matches")
    void getMatches(@Path("id") String id, Callback<Match[]> callback);

    @GET("/v1/users/{id}/matches/{match_id}")
    void getMatch(@Path("id") String id, @Path("match_id") String matchId, Callback<Match> callback);

    /**
     * Overload of getMatch that sets Content-Type per call and adds paging queries; the boxed
     * Integer and Boolean allow null, which leaves that parameter out of the query.
     */
    @GET("/v1/users/{id}/matches/{match_id}")
    void getMatch(
        @Header("Content-Type") String contentType,
        @Path("id") String userId,
        @Path("match_id") String matchId,
        @Query("limit") Integer limit,
        @Query("starting_after") String startingAfter,
        @Query("ending_before") String endingBefore,
        @Query("centered") Boolean centered,
        Callback<Match> callback);

    /**
     * Same POST path as createRematch; the two differ in body, and joinMatch also passes
     * transactionId as a query.
     */
    @POST("/v1/users/{id}/matches")
    void joinMatch(@Path("id") String id, @Query("transactionId") String transactionId, @Body UserApi.JoinMatch join, Callback<Match> callback);

    @POST("/v1/users/{id}/matches")
    void createRematch(@Path("id") String id, @Body Rematch rematch, Callback<Match> callback);

    /**
     * Accepts a match by posting the caller's device to the match's players list.
     */
    @POST("/v1/users/{id}/matches/{match}/players")
    void acceptMatch(@Path("id") String id, @Path("match") String matchId, @Body AcceptRematch accept, Callback<Match> callback);

    /**
     * Declining is a DELETE on the user's match path.
     */
    @DELETE("/v1/users/{userId}/matches/{matchId}")
    void declineMatch(@Path("userId") String userId, @Path("matchId") String matchId, Callback<Response> callback);

    /**
     * PATCH with a MatchPatch carrying score and state; transactionId is sent as a query
     * parameter.
     */
    @PATCH("/v1/users/{id}/matches/{match}/players/{player}")
    void updateScore(@Path("id") String id, @Path("match") String matchId, @Path("player") String playerId, @Query("transactionId") String transactionId, @Body MatchPatch match, Callback<Match> callback);

    @POST("/v1/users/{id}/matches/{match}/players/{player}/heartbeats")
    void createHeartbeatScore(@Path("id") String id, @Path("match") String matchId, @Path("player") String playerId, @Body HeartbeatScore heartbeat, Callback<Heartbeat> callback);

    @GET("/v1/users/{id}/profile")
    void getUserProfile(@Path("id") String id, Callback<UserProfile> callback);

    @PATCH("/v1/users/{id}")
    void updateUser(@Path("id") String id, @Body UserApi.UserPatch user, Callback<User> callback);

    /**
     * Multipart upload whose file goes in the part named avatar; the callback receives the updated
     * user.
     */
    @Multipart
    @POST("/v1/users/{id}/avatar")
    void setAvatar(@Path("id") String userId, @Part("avatar") TypedFile file, Callback<User> callback);

    @GET("/v1/transaction_categories")
    void getTransactionCategories(Callback<ArrayList<TransactionCategory>> callback);

    /**
     * limit is a primitive, so it is always sent. A null startingAfter or category is left out of the
     * query.
     */
    @GET("/v1/users/{id}/transactions")
    void getTransactions(@Path("id") String userId, @Query("limit") int limit, @Query("starting_after") String startingAfter, @Query("category") String category, Callback<Transaction[]> callback);

    @GET("/v1/users/{id}/personal")
    void getUserPersonalInfo(@Path("id") String userId, Callback<UserPersonalInfo> callback);

    @PATCH("/v1/users/{id}/personal")
    void updateUserPersonalInfo(@Path("id") String userId, @Body UserPersonalInfo info, Callback<UserPersonalInfo> callback);

    @POST("/v1/users/{id}/support_tickets")
    void sendSupportTicket(@Path("id") String userId, @Body SupportTicket data, Callback<SupportTicket> callback);

    @GET("/v1/users/{id}/support_tickets")
    void getSupportTickets(@Path("id") String userId, Callback<SupportTicket[]> callback);

    @GET("/v1/users/{userId}/support_tickets/{ticketId}/comments")
    void getSupportTicketComments(@Path("userId") String userId, @Path("ticketId") String ticketId, Callback<SupportTicket[]> callback);

    @POST("/v1/users/{userId}/support_tickets/{ticketId}/comments")
    void addSupportTicketComment(@Path("userId") String userId, @Path("ticketId") String ticketId, @Body SupportTicketComment comment, Callback<SupportTicket> callback);

    @GET("/v1/users/{id}/shoutouts")
    void getShoutouts(@Path("id") String userId, Callback<Shoutout[]> callback);

    /**
     * Same PATCH path and parameters as updateUserShoutout; only the method name differs.
     */
    @PATCH("/v1/users/{userId}/shoutouts/{shoutoutId}")
    void purchaseShoutout(@Path("userId") String userId, @Path("shoutoutId") String shoutoutId, @Body Shoutout shoutout, Callback<Shoutout> callback);

    @PATCH("/v1/users/{userId}/shoutouts/{shoutoutId}")
    void updateUserShoutout(@Path("userId") String userId, @Path("shoutoutId") String shoutoutId, @Body Shoutout shoutout, Callback<Shoutout> callback);

    @GET("/v1/users/{id}/trophies")
    void getTrophies(@Path("id") String userId, Callback<Trophy[]> callback);

    @PATCH("/v1/users/{userId}/trophies/{trophyId}")
    void claimTrophy(@Path("userId") String userId, @Path("trophyId") String trophyId, @Body Trophy trophy, Callback<Trophy> callback);

    @POST("/v1/users/{id}/incentives/download_tokens")
    void createDownloadIncentiveToken(@Path("id") String userId, @Body Transaction transaction, Callback<Response> callback);

    /**
     * Blocking call that returns the server's PushToken, so callers must be off the main thread.
     */
    @POST("/v1/users/{id}/notification_tokens")
    PushToken registerPushToken(@Path("id") String userId, @Body PushToken payload);

    @DELETE("/v1/users/{user_id}/notification_tokens/{token_id}")
    void deletePushToken(@Path("user_id") String userId, @Path("token_id") String tokenId, Callback<Response> callback);

    @GET("/v1/users/{id}/friend_invitation")
    void getFriendInvitation(@Path("id") String userId, Callback<FriendInvitation> callback);

    @POST("/v1/users/{user_id}/checkin")
    void userCheckin(@Path("user_id") String userId, @Body DummyRequest request, Callback<Response> callback);

    @GET("/v1/users/{user_id}/withdrawal_requests")
    void getWithdrawalRequests(@Path("user_id") String userId, Callback<WithdrawalRequest[]> callback);

    @DELETE("/v1/users/{user_id}/withdrawal_requests/{id}")
    void cancelWithdrawalRequest(@Path("user_id") String userId, @Path("id") String id, Callback<Response> callback);

    /**
     * Every instance holds the same single constant field, so sendEmailVerification and
     * userCheckin send identical bodies.
     */
    @SuppressWarnings("unused")
    class DummyRequest {
        //Placeholder body for POST requests that carry no data
        public final String bar = "kat";
    }

    class JoinMatch {
        public final String tournament;
        public final Device device;
        public final String match_code;

        /**
         * tournament holds only the tournament id, and match_code is null when the tournament has
         * no live event, otherwise the code entered for it. A null tournament throws
         * NullPointerException.
         */
        public JoinMatch(Context context, Tournament tournament) {
            this.tournament = tournament.getId();
            this.device = Device.getDevice(context);
            this.match_code =
                tournament.getLiveEvent() == null ? null : tournament.getLiveEvent().getMatch_code_entered();
        }
    }

    /**
     * Adds is_rematch, always true, and the previous match id to the JoinMatch fields; the
     * superclass constructor runs first, so all five fields are set.
     */
    class Rematch extends JoinMatch {

        public final boolean is_rematch = true;
        public final String previous_match_id;

        public Rematch(Context context, Tournament tournament, Match previousMatch) {
            super(context, tournament);
            this.previous_match_id = previousMatch.getId();
        }
    }

    class AcceptRematch {
        public final Device device;

        public AcceptRematch(Context context) {
            this.device = Device.getDevice(context);
        }
    }

    class ResetData {
        public String email_or_username;
    }

    /**
     * Body for updateScore; BigDecimal keeps the score exact, and fields left unset stay null.
     */
    class MatchPatch {
        public BigDecimal score;
        public String state;
    }

    /**
     * Body for createHeartbeatScore; reportedAt is a plain string, so the caller chooses its
     * format.
     */
    class HeartbeatScore {
        public BigDecimal score;
        public String reportedAt;
    }

    /**
     * Body for updateUser; each field defaults to null, and email_opt_in is a Boolean so it can be
     * left unset rather than false.
     */
    class UserPatch {
        public String password;
        public String old_password;
        public String username;
        public String email;
        public String avatar_url;
        public Boolean email_opt_in;
    }
}
