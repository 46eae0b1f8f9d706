// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyArray: a list-backed ReadableArray.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only size and getMap; React Native's JavaOnlyArray is also writable.
 */
public class JavaOnlyArray implements ReadableArray {
    private final List<Object> mBackingList;

    private JavaOnlyArray(List<Object> values) {
        mBackingList = new ArrayList<>(values);
    }

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(Arrays.asList(values));
    }

    @Override public int size() { return mBackingList.size(); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) mBackingList.get(index); }
}
