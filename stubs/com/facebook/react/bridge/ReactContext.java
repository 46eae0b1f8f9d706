// Stand-in for React Native's com.facebook.react.bridge.ReactContext: holds the native modules and
// the current (resumed) activity; getJSModule(RCTDeviceEventEmitter.class) gives the emitter that
// DeviceEventManagerModule records.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return (T) DeviceEventManagerModule.EMITTER;
        }
        // React Native returns a proxy for any registered JS module; this stub throws for
        // everything but the event emitter.
        throw new IllegalArgumentException("No JS module " + jsInterface.getName());
    }

    public void addNativeModules(Collection<NativeModule> modules) {
        mNativeModules.addAll(modules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : mNativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public void onHostResume(Activity activity) {
        // React Native also tells its LifecycleEventListeners; here only the activity is kept.
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
}
