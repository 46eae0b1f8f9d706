// Stand-in for react-native-webview's RNCWebViewPackage (an npm React Native package): registers nothing here.
package com.reactnativecommunity.webview;

public class RNCWebViewPackage implements com.facebook.react.ReactPackage {
}
