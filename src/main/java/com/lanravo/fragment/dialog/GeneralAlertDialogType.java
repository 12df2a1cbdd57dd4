/*
 * Pairs each error kind with a title and a message string resource; GeneralAlertDialog.newInstance
 * reads both fields to build its alert.
 */
package com.lanravo.fragment.dialog;

import com.lanravo.R;

/**
 * The kinds of error a GeneralAlertDialog tells about, each with its title and message.
 */
public enum GeneralAlertDialogType {
    HTTP_CONNECTION_ERROR(R.string.skz_dialog_connection_title, R.string.skz_dialog_connection_message),
    START_MATCH_ERROR(R.string.skz_dialog_start_match_title, R.string.skz_dialog_start_match_message),
    TIMEOUT_ON_SUBMIT_SCORE(R.string.skz_dialog_submit_score_title, R.string.skz_dialog_submit_score_message),
    TIMEOUT_ON_JOIN_MATCH(R.string.skz_dialog_join_match_title, R.string.skz_dialog_join_match_message);

    /**
     * String resource ids, set once by the constructor and passed by GeneralAlertDialog to the
     * alert builder.
     */
    public final int title;
    public final int message;

    GeneralAlertDialogType(int title, int message) {
        this.title = title;
        this.message = message;
    }
}
