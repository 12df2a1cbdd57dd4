/*
 * A stream row with no data: its view type marks the Ticketz entry, and a parcel round trip just
 * makes a fresh instance.
 */
package com.lanravo.stream;

import android.os.Parcel;

import com.lanravo.widget.AdapterItem;

/**
 * The row that leads to the Ticketz screen.
 */
public class TicketzProgressItem implements AdapterItem {

    @Override
    public int getViewType() {
        // Kept apart from the values 1 to 4 that MatchStreamItem returns, so the adapter can tell
        // this row from match rows.
        return 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Creator<TicketzProgressItem> CREATOR = new Creator<TicketzProgressItem>() {
        @Override
        public TicketzProgressItem createFromParcel(Parcel in) {
            return new TicketzProgressItem();
        }

        @Override
        public TicketzProgressItem[] newArray(int size) {
            return new TicketzProgressItem[size];
        }
    };
}
