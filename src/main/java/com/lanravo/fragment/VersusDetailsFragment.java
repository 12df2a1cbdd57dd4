/*
 * Builds one block of text from the Tournament stored in the arguments and shows it in an overlay
 * dialog with a close button. The text holds the tournament's name, a rules heading with one
 * "name: value" line per rule, and then a prizes heading. Below that come one numbered line per
 * regular prize and then one per custom prize. onCreateView reads the tournament under
 * ARG_TOURNAMENT, so instances need to come from newInstance, which stores it there.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Prize;
import com.lanravo.model.Tournament;

/**
 * Overlay of the versus screen with the tournament's rules and prizes.
 */
public class VersusDetailsFragment extends OverlayDialogFragment {
    /**
     * Key of the tournament in the arguments bundle, written by newInstance and read back in
     * onCreateView.
     */
    private static final String ARG_TOURNAMENT = ".tournament";

    public static VersusDetailsFragment newInstance(Tournament tournament) {
        VersusDetailsFragment frag = new VersusDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TOURNAMENT, tournament);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Tournament t = getArguments().getParcelable(ARG_TOURNAMENT);
        View view = inflater.inflate(R.layout.fragment_versus_details, container, false);

        // Order of the text: tournament name, a blank line, then the rules heading with each rule
        // on its own line after it.
        StringBuilder text = new StringBuilder(t.getName()).append("\n\n").append(getString(R.string.skz_vs_rules));
        for (Tournament.Rule rule : t.getRules()) {
            text.append('\n').append(rule.getName()).append(": ").append(rule.getValue());
        }
        text.append("\n\n").append(getString(R.string.skz_vs_prizes));
        for (Prize prize : t.getPrizes()) {
            // Cash tournaments fill the cash prize into a format string, while other tournaments
            // prefix the Z prize with the balance label. Either way the line starts with the
            // position, for example "1. ".
            text.append('\n').append(prize.getPosition()).append(". ").append(t.isCash()
                    ? getString(R.string.skz_tournament_cash_prize_double, prize.getCashPrize())
                    : getString(R.string.skz_user_balance_spinner_z) + prize.getZPrize());
        }
        // Custom prizes are appended after all regular prizes, so if both lists use the same
        // position it shows up twice.
        for (Tournament.CustomPrize prize : t.getCustomPrizes()) {
            text.append('\n').append(prize.getPosition()).append(". ").append(prize.getName());
        }
        ((TextView) byId(view, R.id.skz_vs_details_text)).setText(text);

        // Close only dismisses this dialog; nothing is reported back to the caller.
        byId(view, R.id.skz_vs_details_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
