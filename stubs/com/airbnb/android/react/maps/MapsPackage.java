// Stand-in for react-native-maps's MapsPackage (an npm React Native package): registers nothing here.
package com.airbnb.android.react.maps;

public class MapsPackage implements com.facebook.react.ReactPackage {
}
