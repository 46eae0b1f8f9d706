/*
 * Registers nothing but a view manager with React Native: it exposes no native modules and one
 * WebViewManager, so the JavaScript side can render that manager's native view.
 */
package com.galsavik.jiomotiv.geofence;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class GeoFencePackage implements ReactPackage {


    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The empty list means this package adds no modules callable from JavaScript.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new WebViewManager());
    }

}
