// Stand-in for react-native-safe-area-context's SafeAreaContextPackage (an npm React Native package): registers nothing here.
package com.th3rdwave.safeareacontext;

public class SafeAreaContextPackage implements com.facebook.react.ReactPackage {
}
