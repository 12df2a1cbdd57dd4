/*
 * Shows a one-button alert dialog built in onCreateDialog from the trophy title and tutorial
 * string resources; newInstance takes no arguments, so the dialog keeps no state of its own.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.LanravoUserPreferences;

/** Explains trophies; OK marks them as seen and tells the target fragment. */
public class TrophyTutorialDialog extends DialogFragment {

    public static TrophyTutorialDialog newInstance() {
        return new TrophyTutorialDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_trophies_title)
                .setMessage(R.string.skz_trophy_tutorial)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The seen flag is stored before the callback, so the listener already
                        // reads it as set; the target fragment must have been set with
                        // setTargetFragment and must implement TrophyTutorialListener, or the cast
                        // fails.
                        LanravoUserPreferences.instance(getActivity()).setSeenTrophies(true);
                        ((TrophyTutorialListener) getTargetFragment()).onTrophyTutorialClicked();
                    }
                })
                .create();
    }
}
