/*
 * Fetches the stored user's support tickets and builds one text row per ticket in a linear layout.
 * It then asks for each ticket's comments separately and appends them to that row as they arrive,
 * so comments may fill in after the rows show. Selection is held in mTicketId and mSelected: a tap
 * selects a row, and each rebuild reselects the row matching the kept id, or the first row when
 * none was kept. Send posts the reply as a comment on the selected ticket; on success it clears
 * the field and reloads the whole list.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.SupportTicketComment;
import com.lanravo.util.LanravoUserPreferences;

import retrofit.SkillzError;

/** The user's support tickets with their comments; a reply goes to the selected ticket. */
public class SupportMessagesFragment extends BaseHomeFragment {

    /**
     * Set in onCreateView before load runs; load and every callback rely on these.
     */
    private UserApi mApi;
    private String mUserId;
    private LinearLayout mList;
    private String mTicketId;  // the tapped ticket, else the first one
    private View mSelected;

    public static SupportMessagesFragment newInstance() {
        return new SupportMessagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support_messages, container, false);
        mApi = ApiClient.getInstance(getActivity()).user();
        mUserId = LanravoUserPreferences.instance(getActivity()).getUser().getId();
        mList = byId(view, R.id.support_list);
        final EditText reply = byId(view, R.id.support_reply);
        byIdWithClick(view, R.id.support_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the tickets arrive, or when there are none, there is nothing to reply to
                // and the tap is ignored.
                if (mTicketId == null) {
                    return;
                }
                SupportTicketComment comment = new SupportTicketComment();
                comment.body = reply.getText().toString();
                mApi.addSupportTicketComment(mUserId, mTicketId, comment,
                        new LanravoCallback<SupportTicket>(getActivity()) {
                            @Override
                            public void success(SupportTicket result) {
                                reply.setText(null);
                                load();
                            }

                            @Override
                            public void failure(SkillzError error) {
                            }
                        });
            }
        });
        load();
        return view;
    }

    private void load() {
        mApi.getSupportTickets(mUserId, new LanravoCallback<SupportTicket[]>(getActivity()) {
            @Override
            public void success(SupportTicket[] tickets) {
                // Old rows are removed only when the new list arrives, so a failed request leaves
                // the previous rows in place.
                mList.removeAllViews();
                for (SupportTicket ticket : tickets) {
                    addTicket(ticket);
                }
            }

            @Override
            public void failure(SkillzError error) {
            }
        });
    }

    private void addTicket(final SupportTicket ticket) {
        final TextView row = new TextView(getActivity());
        // Padding here is in raw pixels, not dp.
        row.setPadding(16, 16, 16, 16);
        row.setText(ticket.subject + " (" + ticket.status + ")\n" + ticket.body);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(row, ticket.id);
            }
        });
        // With no kept id, the first row is selected, which sets mTicketId, so later rows no
        // longer match. With a kept id, only its row is selected again; if that ticket is absent,
        // no row is highlighted and the old id stays.
        if (mTicketId == null || mTicketId.equals(ticket.id)) {
            select(row, ticket.id);
        }
        mList.addView(row);
        mApi.getSupportTicketComments(mUserId, ticket.id, new LanravoCallback<SupportTicket[]>(getActivity()) {
            @Override
            public void success(SupportTicket[] comments) {
                for (SupportTicket comment : comments) {
                    // Each comment adds a new line starting with "> " under the ticket text.
                    row.append("\n> " + comment.body);
                }
            }

            @Override
            public void failure(SkillzError error) {
            }
        });
    }

    private void select(View row, String ticketId) {
        if (mSelected != null) {
            // Clearing the previous row first keeps one highlighted row. After a reload, mSelected
            // can be a row already removed from the list.
            mSelected.setBackgroundResource(0);
        }
        row.setBackgroundResource(R.color.skz_highlight);
        mSelected = row;
        mTicketId = ticketId;
    }
}
