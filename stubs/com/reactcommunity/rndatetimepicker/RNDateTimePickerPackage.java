// Stand-in for @react-native-community/datetimepicker's RNDateTimePickerPackage (an npm React Native package): registers nothing here.
package com.reactcommunity.rndatetimepicker;

public class RNDateTimePickerPackage implements com.facebook.react.ReactPackage {
}
