package com.lanravo.widget;

import android.os.Parcelable;

/**
 * A row of a StreamAdapter; Parcelable so the adapter can save its rows.
 */
public interface AdapterItem extends Parcelable {
    int getViewType();
}
