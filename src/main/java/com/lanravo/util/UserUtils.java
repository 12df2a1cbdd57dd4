/*
 * Refreshes the signed-in user from the server, stores it through LanravoUserPreferences, then
 * posts a UserUpdateEvent on BusProvider's bus. updateUser also shows a toast when the request
 * fails, and silentUpdateUser only logs.
 */
package com.lanravo.util;

import android.content.Context;
import android.widget.Toast;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.model.User;
import com.lanravo.model.events.UserUpdateEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the signed-in user, stores it and posts a UserUpdateEvent on BusProvider's bus.
 */
public class UserUtils {

    public static void updateUser(Context context) {
        update(context, true);
    }

    public static void silentUpdateUser(Context context) {
        update(context, false);
    }

    private static void update(Context context, final boolean toast) {
        // The callback holds the application context because it may run after the calling activity
        // is gone.
        final Context app = context.getApplicationContext();
        ApiClient.getInstance(context).user().getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                LanravoUserPreferences.instance(app).updateUser(user);
                // Posted after the store, so subscribers that read the preferences see the new
                // user.
                BusProvider.getInstance().post(new UserUpdateEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e("Update user failed", error);
                if (toast) {
                    Toast.makeText(app, R.string.skz_user_update_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
