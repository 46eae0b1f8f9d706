// Stand-in for react-native-splash-screen's SplashScreenReactPackage: registers nothing here.
package org.devio.rn.splashscreen;

import com.facebook.react.ReactPackage;

public class SplashScreenReactPackage implements ReactPackage {
}
