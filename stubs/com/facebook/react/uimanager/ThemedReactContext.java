// Stand-in for React Native's com.facebook.react.uimanager.ThemedReactContext (the context views
// are made in).
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        // React Native's constructor does not resume the host here.
        onHostResume(reactApplicationContext.getCurrentActivity());
    }
}
