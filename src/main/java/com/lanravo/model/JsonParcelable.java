/*
 * Subclasses become Parcelable without writing any fields: writeToParcel stores the whole object
 * as one JSON string, and the Creator built by creator() reads that string back with the same Gson
 * instance.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.Lanravo;

import java.lang.reflect.Array;

/**
 * A Gson model that parcels itself as its Lanravo.GSON JSON text.
 */
public abstract class JsonParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(Lanravo.GSON.toJson(this));
    }

    /**
     * Each subclass passes its own class, so createFromParcel rebuilds the right type; newArray
     * uses reflection because a generic array can't be created directly.
     */
    public static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                return Lanravo.GSON.fromJson(in.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
