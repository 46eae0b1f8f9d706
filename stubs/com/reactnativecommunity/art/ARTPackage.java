// Stand-in for @react-native-community/art's ARTPackage (an npm React Native package): registers nothing here.
package com.reactnativecommunity.art;

public class ARTPackage implements com.facebook.react.ReactPackage {
}
