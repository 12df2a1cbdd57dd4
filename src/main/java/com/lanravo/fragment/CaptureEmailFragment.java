/*
 * Shows an alert dialog with one email field. Save sends a user patch carrying that email to the
 * API. On success the returned user is stored in the user preferences and the target fragment is
 * called, so the target must implement CaptureEmailListener. Cancel only closes the dialog, and a
 * failed request leaves the stored user unchanged without calling the target.
 */
package com.lanravo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;

import retrofit.SkillzError;

/** Asks for an email, saves it on the account and tells the target fragment. */
public class CaptureEmailFragment extends DialogFragment {

    public interface CaptureEmailListener {
        void onAccountSaved();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.skz_email);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_add_email)
                .setView(input)
                .setPositiveButton(R.string.skz_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read at click time, so whatever it holds then is sent as
                        // is, including an empty string.
                        save(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void save(String email) {
        // kept now: the dialog is gone when the answer comes
        final FragmentActivity activity = getActivity();
        final Fragment target = getTargetFragment();
        final LanravoUserPreferences prefs = LanravoUserPreferences.instance(activity);
        // Only the email field of the patch is set; its other fields keep their defaults.
        UserApi.UserPatch patch = new UserApi.UserPatch();
        patch.email = email;
        ApiClient.getInstance(activity).user().updateUser(prefs.getUser().getId(), patch,
                new LanravoCallback<User>(activity) {
                    @Override
                    public void success(User user) {
                        // The server's copy replaces the stored user before the target is told, so
                        // a listener reading the preferences sees the new email.
                        prefs.updateUser(user);
                        ((CaptureEmailListener) target).onAccountSaved();
                    }

                    @Override
                    public void failure(SkillzError error) {
                    }
                });
    }
}
