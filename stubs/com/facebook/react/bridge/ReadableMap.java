// Stand-in for React Native's com.facebook.react.bridge.ReadableMap.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * No getInt, getMap or isNull here.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    String getString(String name);

    HashMap<String, Object> toHashMap();
}
