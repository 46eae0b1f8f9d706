// Stand-in for @react-native-community/picker's RNCPickerPackage (an npm React Native package): registers nothing here.
package com.reactnativecommunity.picker;

public class RNCPickerPackage implements com.facebook.react.ReactPackage {
}
