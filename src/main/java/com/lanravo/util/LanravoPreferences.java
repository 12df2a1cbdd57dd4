/*
 * Reads and writes the SDK's stored values in two SharedPreferences files. One holds lasting
 * state: the grant, play-again counts, push state, kept pushes and last-known environment. The
 * other caches server-sent settings, replay settings and the friend invitation, and
 * clearCachedSettings empties it in one step. Game id and server URL come from the host app's
 * meta-data through Lanravo, and JSON values go through Lanravo.GSON.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanravo.Lanravo;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.Grant;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.push.PushMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SDK-wide settings: the host app's meta-data, the grant, and values cached from the server.
 * Server-sent settings live in their own file so a version change can drop them at once.
 */
public class LanravoPreferences {

    private static final String PUSHES = "push_messages";

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final SharedPreferences mCache;

    private LanravoPreferences(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("lanravo_preferences", Context.MODE_PRIVATE);
        mCache = context.getSharedPreferences("lanravo_settings", Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper on every call; the platform hands back the same SharedPreferences objects for
     * each file name, so all wrappers see the same data.
     */
    public static LanravoPreferences instance(Context context) {
        return new LanravoPreferences(context);
    }

    public String getGameId() {
        return Lanravo.getMetadata(".game_id", mContext);
    }

    public String getServerUrl() {
        return Lanravo.getServerUrl(mContext);
    }

    public String getLanravoGameUrl() {
        return getServerUrl();
    }

    public String getLanravoPaymentUrl() {
        return getServerUrl() + "/payment";
    }

    /**
     * Any other server URL, a null one included, counts as custom.
     */
    public boolean isCustomEnvironment() {
        // The default hosts Lanravo.getServerUrl falls back to.
        return !Arrays.asList("https://ts.games.example", "https://sandbox.games.example").contains(getServerUrl());
    }

    public Grant getGrant() {
        // Gson turns a missing, null string into a null grant.
        return Lanravo.GSON.fromJson(mPrefs.getString("grant", null), Grant.class);
    }

    public void setGrant(Grant grant) {
        // Storing null removes the key, so a later getGrant returns null.
        mPrefs.edit().putString("grant", grant == null ? null : Lanravo.GSON.toJson(grant)).apply();
    }

    public void updateSettings(SettingCell[] cells) {
        SharedPreferences.Editor editor = mCache.edit();
        for (SettingCell cell : cells) {
            // Each cell is stored under its name; a name repeated in one array keeps its last
            // value, and names absent from the array keep their earlier values.
            editor.putString(cell.name, cell.value);
        }
        editor.apply();
    }

    public String getSetting(GameSetting setting) {
        return mCache.getString(setting.name(), null);
    }

    public void clearCachedSettings() {
        mCache.edit().clear().apply();
    }

    public boolean isExitAllowed() {
        // Exit is allowed unless the setting reads "false" in any case; a missing value allows it.
        return !"false".equalsIgnoreCase(getSetting(GameSetting.EXIT_ALLOWED));
    }

    public int getMaxPlayAgainNumber(boolean isZ) {
        String max = getSetting(isZ ? GameSetting.MAX_PLAY_AGAIN_Z : GameSetting.MAX_PLAY_AGAIN_CASH);
        // A missing limit means no limit; a non-numeric value throws NumberFormatException.
        return max == null ? Integer.MAX_VALUE : Integer.parseInt(max);
    }

    public int getPlayAgainNumber(boolean isZ) {
        return mPrefs.getInt(isZ ? "play_again_z" : "play_again_cash", 0);
    }

    public void countPlayAgain(boolean isZ) {
        // Counts live in the lasting file, so clearCachedSettings does not reset them.
        mPrefs.edit().putInt(isZ ? "play_again_z" : "play_again_cash", getPlayAgainNumber(isZ) + 1).apply();
    }

    public void updateReplaySettings(ReplaySettings settings) {
        // Kept in the cache file, so clearCachedSettings drops it too.
        mCache.edit().putString("replay_settings", Lanravo.GSON.toJson(settings)).apply();
    }

    public ReplaySettings getReplaySetting() {
        return Lanravo.GSON.fromJson(mCache.getString("replay_settings", null), ReplaySettings.class);
    }

    public boolean notificationSettingChosen() {
        // True once any choice was saved, whether enabled or not.
        return mPrefs.contains("push_enabled");
    }

    public void savePushTokenState(boolean enabled) {
        mPrefs.edit().putBoolean("push_enabled", enabled).apply();
    }

    public String getPushToken() {
        return mPrefs.getString("push_token", null);
    }

    public void setPushToken(String token) {
        mPrefs.edit().putString("push_token", token).apply();
    }

    /** Hands back the pushes kept while Home was paused, and forgets them. */
    public List<PushMessage> getPushMessages() {
        // With nothing kept, the default "[]" gives an empty array, not null.
        PushMessage[] kept = Lanravo.GSON.fromJson(mPrefs.getString(PUSHES, "[]"), PushMessage[].class);
        // Removal happens on every read, so a second call right after returns an empty list.
        mPrefs.edit().remove(PUSHES).apply();
        // Wrapped in an ArrayList so callers such as keepPushMessage can add to it.
        return new ArrayList<>(Arrays.asList(kept));
    }

    public void keepPushMessage(PushMessage push) {
        // Reading clears the stored list; the write below then stores the old pushes plus the new
        // one, and being applied after the removal it is the value that stays.
        List<PushMessage> kept = getPushMessages();
        kept.add(push);
        mPrefs.edit().putString(PUSHES, Lanravo.GSON.toJson(kept)).apply();
    }

    public FriendInvitation getFriendInvitation() {
        return Lanravo.GSON.fromJson(mCache.getString("friend_invitation", null), FriendInvitation.class);
    }

    public void saveFriendInvitation(FriendInvitation invitation) {
        mCache.edit().putString("friend_invitation", Lanravo.GSON.toJson(invitation)).apply();
    }

    public String getLastKnownServerUrl() {
        // Null until a launch has recorded it; AppUtils.checkEnvironment treats null as no change.
        return mPrefs.getString("last_server_url", null);
    }

    public void setLastKnownServerUrl(String url) {
        mPrefs.edit().putString("last_server_url", url).apply();
    }

    public String getLastKnownGameId() {
        return mPrefs.getString("last_game_id", null);
    }

    public void setLastKnownGameId(String gameId) {
        mPrefs.edit().putString("last_game_id", gameId).apply();
    }

    public String getLastKnownVersionCode() {
        // Compared against BuildConfig.VERSION_NAME by AppUtils.checkAppCodeVersion; null skips
        // that check.
        return mPrefs.getString("last_version", null);
    }

    public void setLastKnownVersionCode(String version) {
        mPrefs.edit().putString("last_version", version).apply();
    }

    public boolean getUseLocalJSServer() {
        return mPrefs.getBoolean("use_local_js_server", false);
    }

    public String getLocalJSServerIP() {
        return mPrefs.getString("local_js_server_ip", "10.0.2.2:8081");
    }
}
