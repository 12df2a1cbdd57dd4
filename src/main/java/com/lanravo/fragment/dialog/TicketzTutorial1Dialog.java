/*
 * Alert explaining Ticketz with a single OK button that only closes it. Building the dialog also
 * records in preferences that Ticketz has been seen, so the flag is set as soon as the dialog is
 * created, not when it is closed.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.util.LanravoUserPreferences;

/** A short Ticketz tutorial; once shown, Ticketz counts as seen. */
public class TicketzTutorial1Dialog extends DialogFragment {

    public static void show(FragmentManager fm) {
        // Shown under the tag "ticketz_tutorial".
        new TicketzTutorial1Dialog().show(fm, "ticketz_tutorial");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This also runs when the dialog is recreated, which only sets the same flag to true
        // again.
        LanravoUserPreferences.instance(getActivity()).setSeenTicketz(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_ticketz_title)
                .setMessage(R.string.skz_ticketz_tutorial)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
