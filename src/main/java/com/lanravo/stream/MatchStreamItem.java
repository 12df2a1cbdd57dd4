package com.lanravo.stream;

import android.os.Parcel;

import com.lanravo.model.Match;
import com.lanravo.widget.AdapterItem;

/**
 * A match row; its view type comes from the match's category, not from the group it is listed in,
 * so cancelled matches listed under COMPLETED get their own row.
 */
public class MatchStreamItem implements AdapterItem {
    public final Match match;
    public final boolean last;

    public MatchStreamItem(Match match, MatchType type, boolean last) {
        this.match = match;
        this.last = last;
    }

    @Override
    public int getViewType() {
        switch (match.getCategory()) {
            case "PENDING":
                return 1;
            case "COMPLETED":
                return 2;
            case "CANCELED":
                return 3;
            default:
                return 4;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(match, flags);
        out.writeInt(last ? 1 : 0);
    }

    public static final Creator<MatchStreamItem> CREATOR = new Creator<MatchStreamItem>() {
        @Override
        public MatchStreamItem createFromParcel(Parcel in) {
            return new MatchStreamItem(in.readParcelable(Match.class.getClassLoader()), null, in.readInt() == 1);
        }

        @Override
        public MatchStreamItem[] newArray(int size) {
            return new MatchStreamItem[size];
        }
    };
}
