// Stand-in for @react-native-community/geolocation's GeolocationPackage (an npm React Native package): registers nothing here.
package com.reactnativecommunity.geolocation;

public class GeolocationPackage implements com.facebook.react.ReactPackage {
}
