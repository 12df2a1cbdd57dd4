/*
 * Alert saying an email is needed, with an add-email button and a cancel button. Add email opens
 * CaptureEmailFragment and passes this dialog's own target fragment on as its target, so the
 * capture reports to whoever targeted this dialog. Cancel only closes the alert.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.fragment.CaptureEmailFragment;

/** Says an email is needed; leads to CaptureEmailFragment, which reports to this dialog's target. */
public class AccountRequiredDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_account_required_title)
                .setMessage(R.string.skz_account_required_message)
                .setPositiveButton(R.string.skz_add_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CaptureEmailFragment capture = new CaptureEmailFragment();
                        // Hands on the target so results skip this dialog, which has already
                        // closed by the time the capture finishes.
                        capture.setTargetFragment(getTargetFragment(), 0);
                        // Shown under the tag "capture_email" on the same fragment manager as this
                        // dialog.
                        capture.show(getFragmentManager(), "capture_email");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
