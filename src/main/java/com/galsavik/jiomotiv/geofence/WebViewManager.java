/*
 * Gives React Native a WebView that fills its parent for the view name RCTGeoFenceNativeView. It
 * keeps the most recently created WebView in a static field so other code can reach it through
 * getView.
 */
package com.galsavik.jiomotiv.geofence;

import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class WebViewManager extends SimpleViewManager<WebView> {
    public static final String REACT_CLASS = "RCTGeoFenceNativeView";

    /**
     * Null until the first createViewInstance call, then overwritten on every call, so with
     * several views only the newest is held.
     */
    public static WebView view;

    public static WebView getView() {
        return view;
    }
    private ThemedReactContext mContext;




    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        mContext = reactContext;
        view = new WebView(reactContext);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        return view;
    }

    @ReactProp(name = "adspotKey")
    public void setAdspotKey(WebView view, String adspotKey) {
    }
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
