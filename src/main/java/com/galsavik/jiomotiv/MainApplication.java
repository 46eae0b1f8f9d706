/*
 * Supplies the app's single ReactNativeHost, which lists every native package exposed to
 * JavaScript and loads the bundle entry "index" with developer support off. attachBaseContext
 * installs MultiDex first and then initializes the foreground tracker. onCreate initializes
 * SoLoader so that React's native libraries can load.
 */
package com.galsavik.jiomotiv;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.galsavik.jiomotiv.ads.AdsPackage;
import com.galsavik.jiomotiv.currentLocation.CurrentLocationPackage;
import com.galsavik.jiomotiv.editgeofence.EditCircleReactPackage;
import com.galsavik.jiomotiv.editgeofence.EditPolygonReactPackage;
import com.galsavik.jiomotiv.editgeofence.EditRectangleReactPackage;
import com.galsavik.jiomotiv.encryption.EncryptionReactPackage;
import com.galsavik.jiomotiv.fcm.AppForegroundTracker;
import com.galsavik.jiomotiv.fcm.FCMReactPackage;
import com.galsavik.jiomotiv.geofence.GeoFencePackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.localz.PinchPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.geolocation.GeolocationPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.picker.RNCPickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.tectiv3.aes.RCTAesPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.tuanpm.RCTMqtt.RCTMqttPackage;

import io.tradle.reactlocalauth.LocalAuthPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.reactnative.camera.RNCameraPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {


  /**
   * Created with the Application, so every activity shares one host and one React instance manager
   * through getReactNativeHost.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // false means the JavaScript comes from the packaged bundle rather than a development
          // server, and the in-app developer menu is off.
          return false;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Each package contributes native modules and view managers. If two packages register a
          // module of the same name, React Native fails at startup unless one is marked as allowed
          // to override.
          return Arrays.<ReactPackage>asList(
              new MainReactPackage(),
              new AsyncStoragePackage(),
              new RNCPickerPackage(),
              new LocalAuthPackage(),
              new RNFetchBlobPackage(),
              new RNDeviceInfo(),
              new RNDateTimePickerPackage(),
              new ARTPackage(),
              new SafeAreaContextPackage(),
              new ReanimatedPackage(),
              new RNGestureHandlerPackage(),
              new SplashScreenReactPackage(),
              new RCTMqttPackage(),
              new ReactVideoPackage(),
              new RCTAesPackage(),
              new MapsPackage(),
              new VectorIconsPackage(),
              new RNCameraPackage(),
              new RNCWebViewPackage(),
              new GeolocationPackage(),
              new PickerPackage(),
                new NetInfoPackage(),
              new GeoFencePackage(),
              new EditCircleReactPackage(),
              new EditRectangleReactPackage(),
              new EditPolygonReactPackage(),
              new PinchPackage(),
              new FCMReactPackage(),
              new CurrentLocationPackage(),
              new AdsPackage(),
                new EncryptionReactPackage()
          );
        }
      };


  @Override

  public ReactNativeHost getReactNativeHost() {
        // MainActivity casts the application to ReactApplication and calls this to reach the
        // instance manager.
        return mReactNativeHost;
      }

      @Override
     protected void attachBaseContext(Context base) {
         super.attachBaseContext(base);
         // Must run before any code from secondary dex files is touched, which is why it comes
         // before the tracker init.
         MultiDex.install(this);
          AppForegroundTracker.init(this);
      }

      @Override
      public void onCreate() {
        super.onCreate();

        // false selects the plain library loading mode; this must run before React loads any
        // native library.
        SoLoader.init(this, false);
      }

      @Override
      public void onTerminate() {
        // The platform calls onTerminate only in emulated processes, never on production devices.
        super.onTerminate();
      }
}
