package com.lanravo.stream;

import android.view.View;

/**
 * Row of a cancelled match; it has no controls.
 */
public class CancelledViewHolder extends MatchViewHolder {

    public CancelledViewHolder(View view) {
        super(view);
    }
}
