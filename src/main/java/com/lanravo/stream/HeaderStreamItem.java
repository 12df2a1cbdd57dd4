/*
 * Immutable stream header that parcels its three int fields and its match type as ints, and the
 * creator reads them back in the same order.
 */
package com.lanravo.stream;

import android.os.Parcel;

import com.lanravo.widget.AdapterItem;

/**
 * Heads a group of the stream; hiddenCount is the number of its matches not shown.
 */
public class HeaderStreamItem implements AdapterItem {
    public final int title;
    public final int icon;
    public final int hiddenCount;
    public final MatchType type;

    public HeaderStreamItem(int title, int icon, int hiddenCount, MatchType type) {
        this.title = title;
        this.icon = icon;
        this.hiddenCount = hiddenCount;
        this.type = type;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(title);
        out.writeInt(icon);
        out.writeInt(hiddenCount);
        // The enum is written as its ordinal, so reordering the MatchType constants changes what a
        // parceled header decodes to.
        out.writeInt(type.ordinal());
    }

    public static final Creator<HeaderStreamItem> CREATOR = new Creator<HeaderStreamItem>() {
        @Override
        public HeaderStreamItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order: title,
            // icon, hiddenCount, then type.
            return new HeaderStreamItem(in.readInt(), in.readInt(), in.readInt(), MatchType.values()[in.readInt()]);
        }

        @Override
        public HeaderStreamItem[] newArray(int size) {
            return new HeaderStreamItem[size];
        }
    };
}
