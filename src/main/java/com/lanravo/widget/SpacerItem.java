/*
 * Empty spacer row for a StreamAdapter list; it carries no data, so it writes nothing to a parcel
 * and CREATOR builds a new instance.
 */
package com.lanravo.widget;

import android.os.Parcel;

/**
 * An empty row between stream groups.
 */
public class SpacerItem implements AdapterItem {
    public static final Creator<SpacerItem> CREATOR = new Creator<SpacerItem>() {
        @Override
        public SpacerItem createFromParcel(Parcel in) {
            return new SpacerItem();
        }

        @Override
        public SpacerItem[] newArray(int size) {
            return new SpacerItem[size];
        }
    };

    @Override
    public int getViewType() {
        // getItemViewType returns this 100, and the subclass adapter uses it to create a spacer
        // holder.
        return 100;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
