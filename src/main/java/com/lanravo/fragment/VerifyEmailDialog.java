/*
 * When first created, the dialog asks the API to send a verification email for the stored user and
 * shows a message naming the stored email. Pressing Verified fetches the user again, stores the
 * fresh copy and then calls the target fragment, which must implement VerifyEmailListener; Cancel
 * only closes. The verified state itself is not checked here, so the listener is called whenever
 * the reload succeeds.
 */
package com.lanravo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;

import retrofit.SkillzError;
import retrofit.client.Response;

/**
 * Sends a verification email; once the user says it is verified, reloads the user and tells the
 * target fragment.
 */
public class VerifyEmailDialog extends DialogFragment {

    public interface VerifyEmailListener {
        void onEmailVerified();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final LanravoUserPreferences prefs = LanravoUserPreferences.instance(activity);
        final UserApi api = ApiClient.getInstance(activity).user();
        final User user = prefs.getUser();
        // Only on first creation: a dialog rebuilt after a configuration change has a saved state
        // and sends no second email.
        if (savedInstanceState == null) {
            // The request body is an empty placeholder object. The result is not used, and the
            // dialog shows either way.
            api.sendEmailVerification(user.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(activity) {
                @Override
                public void success(Response result) {
                }

                @Override
                public void failure(SkillzError error) {
                }
            });
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.skz_verify_email_title)
                .setMessage(getString(R.string.skz_verify_email_message, user.getEmail()))
                .setPositiveButton(R.string.skz_verified, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read when the button is pressed, while the dialog is still attached, and
                        // used later in the callback.
                        final Fragment target = getTargetFragment();
                        api.getUser(new LanravoCallback<User>(activity) {
                            @Override
                            public void success(User fresh) {
                                prefs.updateUser(fresh);
                                ((VerifyEmailListener) target).onEmailVerified();
                            }

                            @Override
                            public void failure(SkillzError error) {
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
