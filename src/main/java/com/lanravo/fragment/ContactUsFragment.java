/*
 * Inflates a form with subject and message fields and a status line. Send builds a support ticket
 * from the two fields and posts it for the stored user's id. The fields are read when Send is
 * tapped, not when the view is built. On success both fields are cleared and the status line shows
 * the sent message; on failure nothing in the form changes, so the user can send again.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.SupportTicket;
import com.lanravo.util.LanravoUserPreferences;

import retrofit.SkillzError;

/** A message form; the message is sent as a support ticket. */
public class ContactUsFragment extends BaseHomeFragment {

    /**
     * Takes no arguments; the form needs nothing passed in.
     */
    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        final EditText subject = byId(view, R.id.contact_subject);
        final EditText message = byId(view, R.id.contact_message);
        final TextView status = byId(view, R.id.contact_status);
        byIdWithClick(view, R.id.contact_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportTicket ticket = new SupportTicket();
                ticket.subject = subject.getText().toString();
                ticket.body = message.getText().toString();
                // The user id is read from the stored user on every tap, so a stored user must
                // exist before the form is used.
                String userId = LanravoUserPreferences.instance(getActivity()).getUser().getId();
                ApiClient.getInstance(getActivity()).user().sendSupportTicket(userId, ticket,
                        new LanravoCallback<SupportTicket>(getActivity()) {
                            @Override
                            public void success(SupportTicket result) {
                                subject.setText(null);
                                message.setText(null);
                                status.setText(R.string.skz_contact_sent);
                            }

                            @Override
                            public void failure(SkillzError error) {
                            }
                        });
            }
        });
        return view;
    }
}
