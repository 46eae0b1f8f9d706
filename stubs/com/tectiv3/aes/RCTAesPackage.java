// Stand-in for react-native-aes-crypto's RCTAesPackage (an npm React Native package): registers nothing here.
package com.tectiv3.aes;

public class RCTAesPackage implements com.facebook.react.ReactPackage {
}
