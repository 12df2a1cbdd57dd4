package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.model.Tournament;

/**
 * Shows the tournament's rules, one "name: value" line each.
 */
public class LiveEventRuleDialog extends DialogFragment {
    private Tournament mTournament;

    public static LiveEventRuleDialog newInstance() {
        return new LiveEventRuleDialog();
    }

    public void setTournament(Tournament tournament) {
        mTournament = tournament;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder rules = new StringBuilder();
        // The tournament is not kept when the dialog is recreated; it then shows no rules.
        if (mTournament != null && mTournament.getRules() != null) {
            for (Tournament.Rule rule : mTournament.getRules()) {
                rules.append(rule.getName()).append(": ").append(rule.getValue()).append('\n');
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_leader_rules)
                .setMessage(rules)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
