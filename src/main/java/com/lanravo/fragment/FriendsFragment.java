/*
 * Reuses the generic info layout: the text shows the invitation message and the button becomes the
 * invite button. The button starts disabled and gets its click handler only when the invitation
 * request for the stored user succeeds, so it cannot be pressed before there is something to
 * share. A tap builds a plain-text send intent from the invitation and opens the system chooser.
 * If the request fails, the error is logged and the button stays disabled.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.FriendInvitation;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the user's friend invitation and shares it through the system chooser.
 */
public class FriendsFragment extends BaseHomeFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        final TextView text = byId(view, R.id.info_text);
        final Button share = byId(view, R.id.info_button);
        share.setText(R.string.skz_friends_invite);
        share.setEnabled(false);
        String userId = LanravoUserPreferences.instance(getActivity()).getUser().getId();
        ApiClient.getInstance(getActivity()).user().getFriendInvitation(userId, new Callback<FriendInvitation>() {
            @Override
            public void success(final FriendInvitation invitation, Response response) {
                text.setText(invitation.getImessage());
                share.setEnabled(true);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The subject and text both come from the invitation captured on success.
                        // The text is the same message shown in the text view.
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_SUBJECT, invitation.getEmailSubject())
                                .putExtra(Intent.EXTRA_TEXT, invitation.getImessage());
                        // The chooser offers every app that accepts plain text, under the title
                        // from the string resource.
                        startActivity(Intent.createChooser(send, getString(R.string.skz_share_title)));
                    }
                });
            }

            @Override
            public void failure(RetrofitError e) {
                Timber.e(e, "Friend invitation failed");
            }
        });
        return view;
    }
}
