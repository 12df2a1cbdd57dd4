/*
 * Builds alerts from string resources, using static fields to carry the listener and button
 * choices from creation to showing. create sets sShowCancel and sShowOk, newInstance sets or
 * clears sListener, and the static setters may change them afterwards. show(FragmentManager) then
 * copies the listener into the instance and the button flags into the arguments. Calls therefore
 * need the order newInstance, then any setters, then show(FragmentManager); a second newInstance
 * before that show overwrites the shared values. Showing through the inherited show(manager, tag)
 * skips the copy, leaving no buttons and no listener.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.lanravo.R;

import retrofit.SkillzError;

/**
 * An alert with a message, an optional title and OK/Cancel buttons. Each newInstance resets the
 * listener and buttons; the static setters change them until show(FragmentManager).
 */
public class GeneralAlertDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Argument keys: title and message hold resource ids, while cancel and ok hold the button
     * flags written by show.
     */
    private static final String TITLE = "title", MESSAGE = "message", CANCEL = "cancel", OK = "ok";

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Shared by all instances; they are only read at show time.
     */
    private static NoticeDialogListener sListener;
    private static boolean sShowCancel;
    private static boolean sShowOk;
    /**
     * Per-instance copy taken in show, so later newInstance calls do not change the listener of a
     * dialog already shown.
     */
    private NoticeDialogListener mListener;

    public static void setListener(NoticeDialogListener listener) {
        sListener = listener;
    }

    public static void setShowCancelButton(boolean show) {
        sShowCancel = show;
    }

    public static void setShowOkButton(boolean show) {
        sShowOk = show;
    }

    /** An error dialog; a null type gives the general error text. */
    public static GeneralAlertDialog newInstance(SkillzError error, GeneralAlertDialogType type,
                                                 NoticeDialogListener listener) {
        // A null type gives the general error title and message; otherwise the type's own pair is
        // used. Both forms start with both buttons and cannot be cancelled by back or an outside
        // tap.
        GeneralAlertDialog dialog = type == null
                ? create(R.string.skz_dialog_error_title, R.string.skz_dialog_error_message, true, true, false)
                : create(type.title, type.message, true, true, false);
        sListener = listener;
        return dialog;
    }

    public static GeneralAlertDialog newInstance(SkillzError error, GeneralAlertDialogType type) {
        return newInstance(error, type, null);
    }

    public static GeneralAlertDialog newInstance(SkillzError error) {
        return newInstance(error, null, null);
    }

    public static GeneralAlertDialog newInstance(int messageRes, boolean showCancel, boolean showOk, boolean cancelable) {
        // Cleared so a listener left over from an earlier dialog is not attached to this one.
        sListener = null;
        // A title of 0 means onCreateDialog sets no title.
        return create(0, messageRes, showCancel, showOk, cancelable);
    }

    public static GeneralAlertDialog newInstance(int messageRes, boolean showCancel, boolean showOk) {
        return newInstance(messageRes, showCancel, showOk, true);
    }

    private static GeneralAlertDialog create(int title, int message, boolean showCancel, boolean showOk, boolean cancelable) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(MESSAGE, message);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        sShowCancel = showCancel;
        sShowOk = showOk;
        return dialog;
    }

    public void show(FragmentManager manager) {
        mListener = sListener;
        // Button flags go into the arguments, so a recreated dialog builds the same buttons.
        getArguments().putBoolean(CANCEL, sShowCancel);
        getArguments().putBoolean(OK, sShowOk);
        show(manager, GeneralAlertDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(args.getInt(MESSAGE));
        // 0 is the "no title" value used by the message-only newInstance.
        if (args.getInt(TITLE) != 0) {
            builder.setTitle(args.getInt(TITLE));
        }
        if (args.getBoolean(OK)) {
            builder.setPositiveButton(android.R.string.ok, this);
        }
        if (args.getBoolean(CANCEL)) {
            builder.setNegativeButton(android.R.string.cancel, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener the buttons just close the dialog.
        if (mListener == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mListener.onDialogPositiveClick(this);
        } else {
            mListener.onDialogNegativeClick(this);
        }
    }
}
