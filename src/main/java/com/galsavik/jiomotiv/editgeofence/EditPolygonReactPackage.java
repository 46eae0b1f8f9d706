/*
 * createViewManagers builds a fresh EditPolygonWebViewManager per call inside an immutable
 * single-element list; the static view field the managers write is one slot for all of them, so
 * whichever manager created a view last decides what getView returns.
 */
package com.galsavik.jiomotiv.editgeofence;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers no native modules. It only exposes the EditPolygonWebViewManager view to React Native.
 */
public class EditPolygonReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new EditPolygonWebViewManager());
    }
}
