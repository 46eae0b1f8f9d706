// Stand-in for react-native-image-crop-picker's PickerPackage (an npm React Native package): registers nothing here.
package com.reactnative.ivpusic.imagepicker;

public class PickerPackage implements com.facebook.react.ReactPackage {
}
