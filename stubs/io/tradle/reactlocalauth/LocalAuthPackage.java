// Stand-in for react-native-local-auth's LocalAuthPackage (an npm React Native package): registers nothing here.
package io.tradle.reactlocalauth;

public class LocalAuthPackage implements com.facebook.react.ReactPackage {
}
