// Stand-in for com.localz.PinchPackage, the React Native package of react-native-pinch (npm):
// registers nothing here.
package com.localz;

public class PinchPackage implements com.facebook.react.ReactPackage {
}
