/*
 * Neither factory reads its context; both hand back the shared immutable empty list, so React
 * Native finds no module or view here, and adding to the returned lists throws.
 */
package com.galsavik.jiomotiv.encryption;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Listed in MainApplication.getPackages(); registers no native modules and no views.
 */
public class EncryptionReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
