// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: createView is how React's
// UI manager makes a view of this manager.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * Only calls createViewInstance, unlike React Native's fuller createView.
     */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }
}
