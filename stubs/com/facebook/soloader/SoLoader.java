// Stand-in for Facebook's com.facebook.soloader.SoLoader, which loads React Native's native libraries
// (they do not load on the JVM): init has nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
