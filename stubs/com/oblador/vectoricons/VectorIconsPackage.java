// Stand-in for react-native-vector-icons's VectorIconsPackage (an npm React Native package): registers nothing here.
package com.oblador.vectoricons;

public class VectorIconsPackage implements com.facebook.react.ReactPackage {
}
