/*
 * Hosts the React root component "JCC" and passes native events on to JavaScript. onCreate shows
 * the splash screen, reports any alert intent, installs CrashHandler, starts the ad SDK and
 * fetches remote config. Each onStart registers an SMS consent receiver; its consent intent is
 * launched with request code 200, and the six-digit code in the result is sent to JavaScript.
 * onActivityResult handles request codes other than 10 locally, then forwards every result to the
 * React instance manager. An "Alerts" extra chooses the start screen at launch and triggers
 * notification events on later intents.
 */
package com.galsavik.jiomotiv;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galsavik.jioads.adinterfaces.JioAds;
import com.galsavik.jiomotiv.fcm.ActivityResultListener;
import com.galsavik.jiomotiv.utils.ContactPicker;
import com.galsavik.jiomotiv.utils.ReactEventUtils;
import com.galsavik.jiomotiv.utils.SmsRetrieverReceiver;
import com.volkswagenindia.myvolkswagenconnect.R;

import org.devio.rn.splashscreen.SplashScreen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends ReactActivity {


    private FirebaseRemoteConfig remoteConfig;
    /**
     * Static, so it outlives any single activity instance; registerSmsReceiver and onDestroy act
     * on whatever receiver it last held.
     */
    public static SmsRetrieverReceiver smsReceiver;

    ActivityResultListener resultHandler;
    /**
     * Zero seconds lets every fetch go to the server instead of being throttled by cached results.
     */
    int minFetchInterval  = 0;

    /**
     * An event sent before the JavaScript side exists would be lost, so with no current context
     * this waits for one.
     */
    private void emitEvent(final ReactInstanceManager instanceManager,final  String eventName,final WritableMap params) {
        ReactContext context = instanceManager.getCurrentReactContext();
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName,params);
        } else {
            // No React context yet: emit once it has been created
            instanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                        @Override
                        public void onReactContextInitialized(ReactContext context) {
                            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit(eventName,params);
                            // Removing itself makes the listener fire once; otherwise each later
                            // context reload would emit the same event again.
                            instanceManager.removeReactInstanceEventListener(this);
                        }
                    }
            );
            // Starts building the context only if no build has begun, since the initial context is
            // created only once.
            if (!instanceManager.hasStartedCreatingInitialContext()) {
                instanceManager.createReactContextInBackground();
            }
        }

    }

    private void handleSmsCode(String message) {
        // The empty alternative in the group matches nothing, so a match is just the first run of
        // six digits. "Code 123456 expires" gives "123456", "12345678" gives "123456", and "12345"
        // matches nothing, so no event is sent.
        Matcher matcher = Pattern.compile("(|^)\\d{6}").matcher(message);
        if (matcher.find()) {
            ReactInstanceManager instanceManager = ((ReactApplication) getApplicationContext()).getReactNativeHost().getReactInstanceManager();
            WritableMap params = Arguments.createMap();
                // group(0) is the whole match, which is the six digits.
                params.putString("data", matcher.group(0));
            ReactEventUtils.sendEvent(instanceManager, "SMS_Auto_Consume", params);

        }

    }

        /**
         * Runs on every onStart. Each call unregisters the receiver an earlier start registered,
         * then registers a new receiver and replaces the static reference.
         */
        private void registerSmsReceiver() {
        try {
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
        } catch (IllegalArgumentException e) {
            // Already unregistered, at destroy or by closeSMSUserConsent.
        }

        smsReceiver = new SmsRetrieverReceiver();

        // Timeouts are ignored; the consent intent is launched with code 200, which
        // onActivityResult routes to handleSmsCode.
        smsReceiver.listener = new SmsRetrieverReceiver.SmsRetrieverListener() {
            @Override
            public void onTimeout() { }

            @Override
            public void onConsentIntent(Intent consentIntent) {
                startActivityForResult(consentIntent, 200);
            }
        };

            IntentFilter smsFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsReceiver, smsFilter);
        }

    /**
     * Tells JavaScript whether logging may run, as a "settings" event with a boolean LogSwitch
     * field.
     */
    public void sendLogSwitch(boolean isEnable) {
        ReactInstanceManager instanceManager = ((ReactApplication) getApplicationContext()).getReactNativeHost().getReactInstanceManager();
        WritableMap eventData = Arguments.createMap();
        eventData.putBoolean("LogSwitch", isEnable);
        ReactEventUtils.sendEvent(instanceManager, "settings", eventData);
    }

    public void handleAlertIntent(Intent intent) {
        String extras = intent.getStringExtra("Alerts");
        // Only an intent with an "Alerts" string extra triggers an event. It goes through
        // emitEvent with null params, so it still arrives when called from onCreate before the
        // React context exists.
        if (extras != null) {
            ReactInstanceManager instanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
            emitEvent(instanceManager, "notification",null);
        }
    }


    @Override
    protected String getMainComponentName() {
        return "JCC";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {

            @Override
            protected Bundle getLaunchOptions() {
                Bundle bundle = new Bundle();
                // Reads the intent that started the activity: an "Alerts" extra selects
                // alertScreen and passes the payload on, and without it whichScreen is "default".
                String alertAct = MainActivity.this.getIntent().getStringExtra("Alerts");
                if (alertAct == null) {
                    bundle.putString("whichScreen", "default");
                } else {
                    bundle.putString("whichScreen", "alertScreen");
                    bundle.putString("alertPayload",alertAct);
                }
                return bundle;
            }


        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MODULE", "inside MainActivity*** " + requestCode);
        // Code 10 skips all local handling but is still forwarded to React below.
        if (requestCode != 10) {
            if (requestCode == 6) {
                // The permission's current state is reported instead of resultCode, so the switch
                // follows the actual grant.
                int storageCheck = ContextCompat.checkSelfPermission(this.getApplicationContext(),android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (storageCheck == PackageManager.PERMISSION_GRANTED) {
                    sendLogSwitch(true);
                }else{
                    sendLogSwitch(false);
                }

            } else if (requestCode == 200) {
                // Needs both an OK result and data; a denied consent sends nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String code = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                    handleSmsCode(code);
                }
            }else {
                // Any code other than 6, 200 and 10 goes to a new ContactPicker.
                resultHandler = new ContactPicker();
                resultHandler.onActivityResult(requestCode, resultCode, data);
            }
        }



        // Forwarded for every code, so native modules that started activities through React still
        // receive their results.
        ReactInstanceManager instanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        if (instanceManager != null)
          {
              instanceManager.onActivityResult(this, requestCode, resultCode, data);
           }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shown before super.onCreate so that the splash covers the startup of the React view.
        SplashScreen.show(this, R.style.AppTheme);
        super.onCreate(savedInstanceState);

        handleAlertIntent(getIntent());

        // Set on every creation; CrashHandler unwraps an earlier instance, so recreating the
        // activity does not stack handlers.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        JioAds.Companion.getInstance().setLogLevel(JioAds.LogLevel.DEBUG);
        JioAds.Companion.getInstance().init(this);
        minFetchInterval = 0;

        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(minFetchInterval)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Binding the listener to this activity removes it when the activity stops; the outcome is
        // only logged, and no config values are read here.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        String message;
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d("TAG", "Config params updated: " + updated);
                           message = "Fetch and activate succeeded";
                        } else {
                            message = "Fetch failed";
                        }
                        Log.d("TAG", message);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad SDK along with the activity, after super.onDestroy.
        JioAds.Companion.getInstance().release();
        try{
            // Any exception, including one for a receiver that is no longer registered, is printed
            // and ignored.
            if (smsReceiver != null)
            {
                unregisterReceiver(smsReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An alert intent therefore yields two events in order: "notification" with no data, then
        // "click_notification" with the screen name and payload.
        handleAlertIntent(intent);
        String extras = intent.getStringExtra("Alerts");
        if (extras != null) {
            ReactInstanceManager instanceManager = ((ReactApplication) getApplicationContext()).getReactNativeHost().getReactInstanceManager();
            WritableMap eventData = Arguments.createMap();
            eventData.putString("whichScreen","alertScreen");
            eventData.putString("alertPayload", extras);
            ReactEventUtils.sendEvent(instanceManager, "click_notification", eventData);

        }

    }

    /**
     * Declared native, so its library must be loaded before any call, or the call throws
     * UnsatisfiedLinkError.
     */
    public native String getKeyAWS();

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here, with registerSmsReceiver replacing the old receiver, keeps one
        // receiver registered per start.
        registerSmsReceiver();
    }

}
