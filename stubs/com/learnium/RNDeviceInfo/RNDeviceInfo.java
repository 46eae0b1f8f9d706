// Stand-in for react-native-device-info's RNDeviceInfo (an npm React Native package): registers nothing here.
package com.learnium.RNDeviceInfo;

public class RNDeviceInfo implements com.facebook.react.ReactPackage {
}
