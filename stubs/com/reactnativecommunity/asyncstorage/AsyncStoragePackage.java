// Stand-in for @react-native-community/async-storage's AsyncStoragePackage (an npm React Native package): registers nothing here.
package com.reactnativecommunity.asyncstorage;

public class AsyncStoragePackage implements com.facebook.react.ReactPackage {
}
