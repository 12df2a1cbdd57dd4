package com.lanravo.stream;

import android.view.View;

import com.lanravo.widget.StreamAdapter;

/**
 * The Ticketz row; the stream sets its click listener.
 */
public class TicketzProgressViewHolder extends StreamAdapter.ViewHolder {

    public TicketzProgressViewHolder(View view) {
        super(view);
    }
}
