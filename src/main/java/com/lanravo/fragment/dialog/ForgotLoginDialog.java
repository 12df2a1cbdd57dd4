/*
 * Asks for an email or username in a plain text field, and Send posts the text to resetPassword
 * through ApiClient. On success the host activity is cast to ResetPasswordListener and told the
 * request was sent. On failure the error is only logged. The host activity must implement
 * ResetPasswordListener.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.util.Timber;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks for an email or username and requests a password reset; the host activity is told once
 * the request is sent.
 */
public class ForgotLoginDialog extends DialogFragment {
    public interface ResetPasswordListener {
        void resetPasswordRequestSent();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is built in code and placed into the alert with setView, so no layout resource
        // is needed.
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.skz_forgot_login_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_forgot_login)
                .setView(input)
                .setPositiveButton(R.string.skz_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is sent exactly as typed, with no trimming and no check for an
                        // empty value.
                        send(input.getText().toString());
                    }
                })
                .create();
    }

    private void send(String emailOrUsername) {
        // The host is captured before the request starts so the callback can reach it even after
        // the dialog has closed, when getActivity would return null.
        final FragmentActivity host = getActivity();
        UserApi.ResetData data = new UserApi.ResetData();
        data.email_or_username = emailOrUsername;
        ApiClient.getInstance(host).api().resetPassword(data, new Callback<Response>() {
            @Override
            public void success(Response response, Response raw) {
                ((ResetPasswordListener) host).resetPasswordRequestSent();
            }

            @Override
            public void failure(RetrofitError e) {
                // The user sees nothing on failure; the dialog has already closed.
                Timber.e(e, "Password reset failed");
            }
        });
    }
}
