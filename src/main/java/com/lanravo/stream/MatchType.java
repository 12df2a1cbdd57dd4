/*
 * The stream's groups, sent through a Parcel as their ordinal.
 */
package com.lanravo.stream;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The groups of the match stream.
 */
public enum MatchType implements Parcelable {
    COMPLETED, YOUR_TURN, PENDING;

    public static final Creator<MatchType> CREATOR = new Creator<MatchType>() {
        @Override
        public MatchType createFromParcel(Parcel in) {
            // Maps the ordinal back by position, so writer and reader must share the constant
            // order; an unknown number throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public MatchType[] newArray(int size) {
            return new MatchType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ordinal());
    }
}
