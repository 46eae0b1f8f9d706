// Stand-in for react-native-reanimated's ReanimatedPackage (an npm React Native package): registers nothing here.
package com.swmansion.reanimated;

public class ReanimatedPackage implements com.facebook.react.ReactPackage {
}
