// Stand-in for React Native's ReadableMap (a JS object handed to native code), backed by a Map
// whose values are as JS sends them: String, Boolean, Number, Map, List or null.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class ReadableMap {
    private final Map<String, ?> mMap;

    public ReadableMap(Map<String, ?> map) {
        mMap = map;
    }

    public String getString(String key) {
        return (String) mMap.get(key);
    }

    public boolean getBoolean(String key) {
        return (Boolean) mMap.get(key);
    }

    public double getDouble(String key) {
        return ((Number) mMap.get(key)).doubleValue();
    }

    public ReadableType getType(String key) {
        Object value = mMap.get(key);
        if (value instanceof String) return ReadableType.String;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof Map) return ReadableType.Map;
        if (value instanceof List) return ReadableType.Array;
        return ReadableType.Null;
    }

    public ReadableMapKeySetIterator keySetIterator() {
        return new ReadableMapKeySetIterator(mMap.keySet().iterator());
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
