/*
 * Sends a named event with a map payload to JavaScript listeners through RCTDeviceEventEmitter. If
 * React is not running yet, it queues the event until React starts. It also reports whether the
 * device runs Android O or later.
 */
package com.galsavik.jiomotiv.utils;

import android.os.Build;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactEventUtils {
  public static void sendEvent(final ReactInstanceManager reactContextHost,
                               final String eventName,
                               final WritableMap params) {
      ReactContext reactContext = reactContextHost.getCurrentReactContext();
      Log.d("response","sending event 2");
    if(reactContext != null) {
        Log.d("response","sending event 3");
      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit(eventName, params);

    } else {
        Log.d("response","sending event 4");
      // With no context yet, a one-shot listener waits for initialization, emits the event, then
      // removes itself so later contexts do not resend it.
      reactContextHost.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
          @Override
          public void onReactContextInitialized(ReactContext reactContext) {
              Log.d("response","sending event 5");
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
            reactContextHost.removeReactInstanceEventListener(this);
          }
        });

        // Creation is started only if nothing has begun it, so an app woken just for this event
        // still delivers it, and a creation already in progress is not started twice.
        if(!reactContextHost.hasStartedCreatingInitialContext()) {
            Log.d("response","sending event 6");
            reactContextHost.createReactContextInBackground();
        }
    }
  }

  public static boolean isOreoOrLater(){
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }
}
