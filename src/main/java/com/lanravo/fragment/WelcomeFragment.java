/*
 * Shows the welcome title and one button whose label and action depend on whether preferences
 * report a signed-in user. A signed-in user's tap starts HomeActivity; anyone else's tap shows
 * SignInFragment. For a signed-in user, when there is no saved state, the view also asks the host
 * WelcomeActivity's manager to fetch a match summary. Checking for saved state means a recreated
 * view does not fetch again. The host must be a WelcomeActivity for that cast to succeed.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.util.LanravoUserPreferences;

/**
 * The welcome screen: a signed-in user continues to Home, anyone else gets a sign-in button.
 */
public class WelcomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        ((TextView) view.findViewById(R.id.info_text)).setText(R.string.skz_welcome_title);
        Button button = view.findViewById(R.id.info_button);
        final LanravoUserPreferences prefs = LanravoUserPreferences.instance(getActivity());
        // Read once when the view is created; the click listener keeps this value until the view
        // is created again.
        final boolean signedIn = prefs.isLoggedIn();
        button.setText(signedIn ? R.string.skz_continue : R.string.skz_sign_in);
        // New results replace this screen with welcome back (WelcomeActivity.launchWelcomeBack).
        if (signedIn && savedInstanceState == null) {
            ((WelcomeActivity) getActivity()).getManager().fetchSummary(prefs.getUser(), getActivity().getApplicationContext(), getFragmentManager());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the captured sign-in state, not a fresh read from preferences.
                if (signedIn) {
                    getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
                } else {
                    SignInFragment.show(getFragmentManager());
                }
            }
        });
        return view;
    }
}
