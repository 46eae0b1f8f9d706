// Stand-in for @react-native-community/netinfo's NetInfoPackage (an npm React Native package): registers nothing here.
package com.reactnativecommunity.netinfo;

public class NetInfoPackage implements com.facebook.react.ReactPackage {
}
