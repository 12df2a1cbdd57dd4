package com.lanravo.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.Lanravo;

/**
 * A push notification; navigation names the screen it opens (e.g. "trophies").
 */
public class PushMessage implements Parcelable {

    public String title;
    public String message;
    public String navigation;

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return Lanravo.GSON.fromJson(in.readString(), PushMessage.class);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    @Override
    public String toString() {
        return Lanravo.GSON.toJson(this);
    }
}
