// Stand-in for react-native-gesture-handler's RNGestureHandlerPackage (an npm React Native package): registers nothing here.
package com.swmansion.gesturehandler.react;

public class RNGestureHandlerPackage implements com.facebook.react.ReactPackage {
}
