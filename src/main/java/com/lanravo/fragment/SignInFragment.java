/*
 * Sign-in runs as two requests chained through callbacks. First a password token request runs;
 * once the grant is stored and the client's headers refreshed, a request for the user follows.
 * Only when both succeed is the user stored, the first-launch flag turned off, the dialog
 * dismissed and Home started with the login flag. A failure at either step shows an error in the
 * dialog's text view, and a failure at the second step also drops the stored grant.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.model.Error;
import com.lanravo.model.Grant;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Username and password sign-in: stores the grant and the user, then opens Home.
 */
public class SignInFragment extends DialogFragment {
    public static void show(FragmentManager fm) {
        new SignInFragment().show(fm, "signin");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        final EditText username = view.findViewById(R.id.sign_in_username);
        final EditText password = view.findViewById(R.id.sign_in_password);
        final TextView error = view.findViewById(R.id.sign_in_error);
        view.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(username.getText().toString(), password.getText().toString(), error);
            }
        });
        view.findViewById(R.id.sign_in_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ForgotLoginDialog().show(getFragmentManager(), "forgot");
            }
        });
        return view;
    }

    /**
     * The activity and client are captured up front, so both callbacks use them even after the
     * dialog is gone.
     */
    private void signIn(String username, String password, final TextView error) {
        final FragmentActivity host = getActivity();
        final ApiClient client = ApiClient.getInstance(host);
        LanravoApi.TokenRequest request = new LanravoApi.TokenRequest();
        // Password grant type, with the username and password sent exactly as typed.
        request.grant_type = "password";
        request.username = username;
        request.password = password;
        final Callback<User> userCallback = new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                LanravoUserPreferences prefs = LanravoUserPreferences.instance(host);
                prefs.updateUser(user);
                prefs.setFirstLaunch(false);
                // Allows state loss because the answer can arrive after the activity saved its
                // state, where a plain dismiss throws IllegalStateException.
                dismissAllowingStateLoss();
                Intent home = new Intent(host, HomeActivity.class).putExtra(HomeActivity.USER_DID_LOGIN, true);
                boolean fromHome = host instanceof HomeActivity;
                // From Home, a fresh Home replaces it and answers whoever started it.
                host.startActivity(home.addFlags(fromHome ? Intent.FLAG_ACTIVITY_FORWARD_RESULT : 0));
                if (fromHome) {
                    host.finish();
                }
            }

            @Override
            public void failure(RetrofitError e) {
                // A grant without its user would hold every later launch at the connection dialog.
                LanravoPreferences.instance(host).setGrant(null);
                showError(error, e);
            }
        };
        client.api().getToken(request, new Callback<Grant>() {
            @Override
            public void success(Grant grant, Response response) {
                // Order matters: the grant is saved and the headers refreshed before getUser is
                // sent, so the user request goes out after the new grant is in place.
                LanravoPreferences.instance(host).setGrant(grant);
                client.refreshHeaders();
                client.user().getUser(userCallback);
            }

            @Override
            public void failure(RetrofitError e) {
                showError(error, e);
            }
        });
    }

    /** Shows the server's error (message, else name), or the HTTP/network message without one. */
    private static void showError(TextView view, RetrofitError e) {
        // Every failure is logged first, whatever text ends up shown.
        Timber.e(e, "Sign in failed");
        Error error = null;
        try {
            error = (Error) e.getBodyAs(Error.class);
        } catch (RuntimeException ignored) {
            // not a JSON error body
        }
        // Precedence: the body's message, else its name; with no parsable body, the
        // RetrofitError's own message. For example, a body with a name and a null message shows
        // the name.
        view.setText(error == null ? e.getMessage() : error.message != null ? error.message : error.name);
    }
}
