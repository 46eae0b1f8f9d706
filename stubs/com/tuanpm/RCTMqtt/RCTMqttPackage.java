// Stand-in for react-native-mqtt's RCTMqttPackage (an npm React Native package): registers nothing here.
package com.tuanpm.RCTMqtt;

public class RCTMqttPackage implements com.facebook.react.ReactPackage {
}
