// Stand-in for React Native's ReadableMapKeySetIterator: walks a ReadableMap's keys.
package com.facebook.react.bridge;

import java.util.Iterator;

public class ReadableMapKeySetIterator {
    private final Iterator<String> mKeys;

    ReadableMapKeySetIterator(Iterator<String> keys) {
        mKeys = keys;
    }

    public boolean hasNextKey() {
        return mKeys.hasNext();
    }

    public String nextKey() {
        return mKeys.next();
    }
}
