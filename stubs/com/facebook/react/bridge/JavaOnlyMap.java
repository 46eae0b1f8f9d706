// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyMap: a map-backed WritableMap.
package com.facebook.react.bridge;

import java.util.HashMap;

public class JavaOnlyMap implements WritableMap {
    private final HashMap<String, Object> mBackingMap = new HashMap<>();

    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        // A trailing key without a value is dropped here. React Native's JavaOnlyMap throws
        // IllegalArgumentException for an odd count.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.mBackingMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override public boolean hasKey(String name) { return mBackingMap.containsKey(name); }
    @Override public double getDouble(String name) { return ((Number) mBackingMap.get(name)).doubleValue(); }
    @Override public boolean getBoolean(String name) { return (Boolean) mBackingMap.get(name); }
    @Override public String getString(String name) { return (String) mBackingMap.get(name); }
    @Override public HashMap<String, Object> toHashMap() { return new HashMap<>(mBackingMap); }
    @Override public void putString(String key, String value) { mBackingMap.put(key, value); }
    @Override public void putBoolean(String key, boolean value) { mBackingMap.put(key, value); }

    @Override
    public String toString() {
        return mBackingMap.toString();
    }
}
