// Stand-in for react-native-video's ReactVideoPackage (an npm React Native package): registers nothing here.
package com.brentvatne.react;

public class ReactVideoPackage implements com.facebook.react.ReactPackage {
}
