package com.lanravo.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A spinner that blocks the screen while a request runs.
 */
public class ProgressModalDialog extends DialogFragment {
    private static final String TAG = "progress_modal";

    public static void show(FragmentManager manager) {
        new ProgressModalDialog().show(manager, TAG);
    }

    /** Does nothing when none is shown or the manager is null. */
    public static void dismiss(FragmentManager manager) {
        DialogFragment dialog = manager == null ? null : (DialogFragment) manager.findFragmentByTag(TAG);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new ProgressDialog(getActivity());
    }
}
