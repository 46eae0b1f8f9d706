// Stand-in for react-native-camera's RNCameraPackage (an npm React Native package): registers nothing here.
package org.reactnative.camera;

public class RNCameraPackage implements com.facebook.react.ReactPackage {
}
