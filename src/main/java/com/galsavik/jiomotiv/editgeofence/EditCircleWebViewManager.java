/*
 * Builds a parent-filling WebView for each mount and stores it statically so code without a React
 * context can reach it; getView is null before the first mount.
 */
package com.galsavik.jiomotiv.editgeofence;

import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class EditCircleWebViewManager extends SimpleViewManager<WebView> {
    /**
     * JavaScript must request the component by exactly this string to get this manager's view.
     */
    public static final String REACT_CLASS = "RCTEditCircleNativeView";

    /**
     * Holds the most recently created view; FCMModule loads the circle edit page in it.
     */
    public static WebView view;

    public static WebView getView() {
        return view;
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        view = new WebView(reactContext);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
