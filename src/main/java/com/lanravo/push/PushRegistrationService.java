package com.lanravo.push;

import android.content.Context;

import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import retrofit.RetrofitError;

/**
 * Sends the device's push token to the server for the signed-in user.
 */
public class PushRegistrationService {

    public static void register(Context context, String pushToken) {
        LanravoPreferences.instance(context).setPushToken(pushToken);
        register(context);
    }

    /** Sends the stored token; nothing is sent without a token or a signed-in user. */
    public static void register(Context context) {
        final String token = LanravoPreferences.instance(context).getPushToken();
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(context);
        if (token == null || !userPrefs.isLoggedIn()) {
            return;
        }
        final String userId = userPrefs.getUser().getId();
        final UserApi api = ApiClient.getInstance(context).user();
        // registerPushToken is synchronous, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    api.registerPushToken(userId, new PushToken(token));
                } catch (RetrofitError e) {
                    Timber.e(e, "Push token not registered");
                }
            }
        }).start();
    }
}
