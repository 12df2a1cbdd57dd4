/*
 * Persists the signed-in user as Gson JSON in the private "lanravo_user" preferences, along with
 * first-launch and seen-screen flags. Each instance() call builds a new wrapper over the same
 * preferences file, so instances share state through that file rather than through fields. Signing
 * out goes through updateUser(null), which also clears the grant kept by LanravoPreferences, and
 * isLoggedIn needs both the user and that grant.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanravo.Lanravo;
import com.lanravo.model.User;

/**
 * The signed-in user (Gson JSON) and per-user flags.
 */
public class LanravoUserPreferences {

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private LanravoUserPreferences(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("lanravo_user", Context.MODE_PRIVATE);
    }

    public static LanravoUserPreferences instance(Context context) {
        return new LanravoUserPreferences(context);
    }

    public User getUser() {
        // With no stored user the string is null, and Gson returns null for a null string, so
        // callers get null instead of an exception.
        return Lanravo.GSON.fromJson(mPrefs.getString("user", null), User.class);
    }

    /** Stores the user; null signs out, which drops the grant too. */
    public void updateUser(User user) {
        mPrefs.edit().putString("user", user == null ? null : Lanravo.GSON.toJson(user)).apply();
        if (user == null) {
            LanravoPreferences.instance(mContext).setGrant(null);
        }
    }

    public boolean isLoggedIn() {
        return getUser() != null && LanravoPreferences.instance(mContext).getGrant() != null;
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a user is on first launch until setFirstLaunch(false) has been
        // written.
        return mPrefs.getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        mPrefs.edit().putBoolean("first_launch", firstLaunch).apply();
    }

    public boolean hasSeenTicketz() {
        return mPrefs.getBoolean("seen_ticketz", false);
    }

    public void setSeenTicketz(boolean seen) {
        mPrefs.edit().putBoolean("seen_ticketz", seen).apply();
    }

    public boolean hasSeenTrophies() {
        return mPrefs.getBoolean("seen_trophies", false);
    }

    public void setSeenTrophies(boolean seen) {
        mPrefs.edit().putBoolean("seen_trophies", seen).apply();
    }
}
