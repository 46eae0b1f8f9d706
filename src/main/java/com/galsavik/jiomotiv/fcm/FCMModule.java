/*
 * Exposes a React Native native module that gives the JavaScript side device services: toasts,
 * permission checks, notifications, device and token lookups, analytics, external navigation and
 * SMS intents, URL signing and an APK checksum comparison. Most of the code drives the geofence
 * WebViews held by WebViewManager and the Edit*WebViewManager classes. A setup call
 * (setGeoFenceLocation or an edit* method) installs a WebViewClient, which injects the script and
 * starting values once the page loads, and a JavaScript bridge named "AndroidInterface". A later
 * getCordinatesGeoFence call stores the React callback in the shared callback field and asks the
 * page for its data; the bridge answers through that field. Every WebView call is posted to the
 * view or main looper, because WebView methods must run on the UI thread.
 */
package com.galsavik.jiomotiv.fcm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galsavik.jiomotiv.DefaultValues;
import com.galsavik.jiomotiv.MainActivity;
import com.galsavik.jiomotiv.RequestSigner;
import com.galsavik.jiomotiv.editgeofence.EditCircleWebViewManager;
import com.galsavik.jiomotiv.editgeofence.EditPolygonWebViewManager;
import com.galsavik.jiomotiv.editgeofence.EditRectangleWebViewManager;
import com.galsavik.jiomotiv.geofence.WebViewManager;
import com.galsavik.jiomotiv.utils.CommonUtils;
import com.galsavik.jiomotiv.utils.ContactPicker;
import com.galsavik.jiomotiv.utils.IntentActions;
import com.galsavik.jiomotiv.utils.ReactEventUtils;
import com.galsavik.jiomotiv.utils.RootDetector;
import com.volkswagenindia.myvolkswagenconnect.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMModule extends ReactContextBaseJavaModule {

    /**
     * Request code handed to ActivityCompat.requestPermissions; the permission result reaches the
     * current activity's onRequestPermissionsResult carrying this code.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * The ReactApplicationContext given to the constructor, which is application-scoped rather
     * than an activity, so activities started from it need FLAG_ACTIVITY_NEW_TASK.
     */
    Context mContext;
    /**
     * Callback shared by every geofence bridge: getCordinatesGeoFence sets it and the bridges'
     * getCoordinates methods invoke it. A React Native callback may be invoked only once, so each
     * stored callback can answer a single bridge call.
     */
    private Callback callback;
    Callback callbackFinal;
    String myssoToken;
    /**
     * Static, so the values set by getMobileNumAndVersion are visible process-wide and outlive
     * this module instance.
     */
    public static String user_mobile_number = "test123";
    public static String user_version_number = "test";

    /**
     * Replaced with a fresh main-looper Handler by every geofence setup call; only used to hop
     * onto the UI thread.
     */
    private Handler handler;

    public FCMModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @ReactMethod
    public void show(String message) {
        // Uses the application context, so the toast shows even when no activity is current.
        Toast.makeText(getReactApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads whatever value Remote Config currently has active for "app_version"; no fetch or
     * activation is triggered here, so the result depends on earlier activation elsewhere.
     */
    @ReactMethod
    public void checkAppVersion(Callback callback) {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        String app_version = firebaseRemoteConfig.getString("app_version");
        Log.d("TAG", "app_version updated: " + app_version);
        callback.invoke(app_version);

    }

    /**
     * Only writes the two static fields; nothing is returned to JavaScript.
     */
    @ReactMethod
    public void getMobileNumAndVersion(String mobileNumberValue, String appVersionValue) {
        user_mobile_number = mobileNumberValue;
        user_version_number = appVersionValue;
    }

    /**
     * Needs a current activity; cancelAll removes every notification this app has posted.
     */
    @ReactMethod
    public void clearNotificationTray() {
        Activity currentActivity = getCurrentActivity();
        NotificationManager notificationManager = (NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Gives no callback: the result goes out as the "settings" event through sendEvent, so
     * JavaScript must listen for that event to learn the status.
     */
    @ReactMethod
    public void isPermissionGranted() {
        int permission = ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean status = (permission == PackageManager.PERMISSION_GRANTED);
        sendEvent(status);
    }

    /**
     * Reaches the ReactInstanceManager through the current activity's Application, which must
     * implement ReactApplication. The boolean is sent under key "LogSwitch" in a "settings" event.
     */
    public void sendEvent(boolean status) {
        Activity activity = getCurrentActivity();
        ReactApplication application = (ReactApplication) activity.getApplication();
        final ReactInstanceManager reactInstanceManager = application.getReactNativeHost().getReactInstanceManager();
        WritableMap map = Arguments.createMap();
        map.putBoolean("LogSwitch", status);
        ReactEventUtils.sendEvent(reactInstanceManager, "settings", map);
    }

    /**
     * Prompts only when the permission is missing; the outcome is not reported back here. Any
     * exception, for example when there is no current activity, is printed and swallowed.
     */
    public void checkPermissions() {
        try {
            boolean hasPermission = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                //REQUEST PERMISSIONS
                ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void askPermission() {
        checkPermissions();
    }

    @ReactMethod
    public void sendLogsManually() {
    }

    /**
     * Answers through the callback whether the point lies inside the polygon formed by the array's
     * vertices. The last vertex joins back to the first through the j index, so the ring is closed
     * implicitly. An empty array never enters the loop and yields false.
     */
    @ReactMethod
    public void containsLocation(ReadableMap readableMap, ReadableArray readableArray, Callback callback) {
        LatLng point = new LatLng(readableMap.getDouble("latitude"), readableMap.getDouble("longitude"));
        List<LatLng> polyPoints = new ArrayList<LatLng>();
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableMap geofence1 = readableArray.getMap(i);
            polyPoints.add(new LatLng(geofence1.getDouble("latitude"), geofence1.getDouble("longitude")));
        }
        // Ray casting: count the polygon edges crossed by a ray from the point towards growing latitude.
        boolean isLocation = false;
        // j trails i by one vertex, starting at the last, so each iteration tests the edge between
        // vertex j and vertex i.
        for (int i = 0, j = polyPoints.size() - 1; i < polyPoints.size(); j = i++) {
            LatLng a = polyPoints.get(i), b = polyPoints.get(j);
            // The first test is true only when the edge spans the point's longitude, which also
            // means b.longitude differs from a.longitude, so the division cannot be by zero.
            // Example with square (0,0),(0,2),(2,2),(2,0) and point (1,1): edge (0,2)-(0,0)
            // crosses at latitude 0, not above 1, so no toggle. Edge (2,0)-(2,2) crosses at
            // latitude 2, and 1 < 2 toggles the result to true. The other two edges do not span
            // longitude 1, so the answer is true.
            if ((a.longitude > point.longitude) != (b.longitude > point.longitude)
                    && point.latitude < a.latitude + (b.latitude - a.latitude) * (point.longitude - a.longitude) / (b.longitude - a.longitude)) {
                isLocation = !isLocation;
            }
        }
        // An odd crossing count leaves isLocation true, which means the point is inside.
        callback.invoke(isLocation);
    }

    /**
     * Asks the page in the chosen view to report its data. "CreateGeoFence" targets the creation
     * view, and the upper-case "CIRCLE", "RECTANGLE" and "POLYGON" target the edit views. Any
     * other string stores the callback but never triggers a request. The answer arrives only if
     * the page calls AndroidInterface.getCoordinates, which exists only after the matching setup
     * method has installed its bridge.
     */
    @ReactMethod
    public void getCordinatesGeoFence(String geoFenceType, Callback callback) {
        this.callback = callback;
        // Overwrites any earlier pending callback first, so the bridge answers the most recent
        // request.
        if (geoFenceType.equals("CreateGeoFence")) {
            WebViewManager.getView().post(new Runnable() {
                @Override
                public void run() {
                    WebViewManager.getView().loadUrl("javascript:getDataAndroid()");
                }
            });
        } else if (geoFenceType.equals("CIRCLE")) {
            EditCircleWebViewManager.getView().post(new Runnable() {
                @Override
                public void run() {
                    EditCircleWebViewManager.getView().loadUrl("javascript:getDataAndroid()");
                }
            });
        } else if (geoFenceType.equals("RECTANGLE")) {
            EditRectangleWebViewManager.getView().post(new Runnable() {
                @Override
                public void run() {
                    EditRectangleWebViewManager.getView().loadUrl("javascript:getDataAndroid()");
                }
            });
        } else if (geoFenceType.equals("POLYGON")) {
            EditPolygonWebViewManager.getView().post(new Runnable() {
                @Override
                public void run() {
                    EditPolygonWebViewManager.getView().loadUrl("javascript:getDataAndroid()");
                }
            });
        }
    }

    /**
     * ANDROID_ID is scoped per app signing key and user on recent Android versions, so the value
     * differs between apps on the same device.
     */
    @ReactMethod
    public void getDeviceInfo(Callback deviceInfoCallBack) {
        String deviceUniqueID = Settings.Secure.getString(this.getReactApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Brand and model are joined with no separator, for example brand "acme" and model "X1"
        // give "acmeX1".
        String consumptionDeviceName = (Build.BRAND != null && Build.MODEL != null) ? (Build.BRAND + Build.MODEL) : "android";
        WritableMap params = Arguments.createMap();
        params.putString("identifierForVendor", deviceUniqueID);
        params.putString("consumptionDeviceName", consumptionDeviceName);
        deviceInfoCallBack.invoke(params);
    }

    /**
     * Delegates to RootDetector and passes its boolean straight to the callback.
     */
    @ReactMethod
    public void isDeviceRooted(Callback callback) {
        RootDetector rootDetector = new RootDetector(mContext);
        boolean data = rootDetector.isDeviceRooted();
        callback.invoke(data);
    }

    /**
     * Sets up the rectangle edit WebView. parameters is later inserted into JavaScript unquoted,
     * so it must already be a valid JavaScript expression such as a JSON literal. script is
     * wrapped in single quotes, so it must not contain one.
     */
    @ReactMethod
    public void editRectangleGeoFence(String parameters, String script) {
        final String parametersValue = parameters;
        final String scriptValue = script;

        try {
            // Blocks the calling native-module thread for a second before checking the view; an
            // interrupt only shortens the wait.
            Thread.sleep(1000); // waits a second
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // When the view is still null after the wait, no client, bridge or page is set up and the
        // call does nothing.
        if (EditRectangleWebViewManager.getView() != null) {
            handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The client and the interface are set before loadUrl, because
                    // addJavascriptInterface takes effect only on the next page load; reversing
                    // the order would leave AndroidInterface undefined in the page.
                    EditRectangleWebViewManager.getView().setWebViewClient(new RectangleWebViewClient(parametersValue, scriptValue));
                    EditRectangleWebViewManager.getView().addJavascriptInterface(new RectangleCoordinatesBridge(), "AndroidInterface");
                    EditRectangleWebViewManager.getView().getSettings().setJavaScriptEnabled(true);
                    EditRectangleWebViewManager.getView().getSettings().setDomStorageEnabled(true);
                    EditRectangleWebViewManager.getView().getSettings().setGeolocationEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (DefaultValues.DEFAULT_FLAG) {
                            EditRectangleWebViewManager.getView().setWebContentsDebuggingEnabled(true);
                        }
                    }
                    // Loading this asset triggers RectangleWebViewClient.onPageFinished, which
                    // injects the script and parameters.
                    EditRectangleWebViewManager.getView().loadUrl("file:///android_asset/GeoFenceRectangleEdit.html"); // load web app
                }
            });
        }
    }

    /**
     * Same setup pattern as the edit methods, applied to the creation WebView. The coordinates and
     * address are stored in GeoFenceWebViewClient and pushed into the page once it finishes
     * loading.
     */
    @ReactMethod
    public void setGeoFenceLocation(double latitude, double longitude, String address, String script) {
        final double latValue = latitude;
        final double lngValue = longitude;
        final String addValue = address;
        final String scriptValue = script;

        try {
            Thread.sleep(1000); // waits a second
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A null creation view after the wait means the call is dropped without setup.
        if (WebViewManager.getView() != null) {
            handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Client, bridge and settings are installed before the asset load so that
                    // onPageFinished and AndroidInterface apply to that load.
                    WebViewManager.getView().setWebViewClient(new GeoFenceWebViewClient(latValue, lngValue, addValue, scriptValue));
                    WebViewManager.getView().addJavascriptInterface(new GeoFenceCoordinatesBridge(), "AndroidInterface");
                    WebViewManager.getView().getSettings().setJavaScriptEnabled(true);
                    WebViewManager.getView().getSettings().setDomStorageEnabled(true);
                    WebViewManager.getView().getSettings().setGeolocationEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (DefaultValues.DEFAULT_FLAG) {
                            WebViewManager.getView().setWebContentsDebuggingEnabled(true);
                        }
                    }
                    WebViewManager.getView().loadUrl("file:///android_asset/GeoFenceCreate.html"); // load web app
                }
            });
        }
    }

    /**
     * Keeps the starting location and script until the creation page finishes loading, then hands
     * them to the page.
     */
    public class GeoFenceWebViewClient extends WebViewClient {

        double latitude;
        double longitude;
        String label;
        String script;

        public GeoFenceWebViewClient(double latRefer, double lngRefer, String address, String scriptValue) {
            this.latitude = latRefer;
            this.longitude = lngRefer;
            this.label = address;
            this.script = scriptValue;
        }

        /**
         * Runs after every finished load in this view, including navigations kept in-view by
         * shouldOverrideUrlLoading, so the script and location are injected again each time.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            WebViewManager.getView().post(new Runnable() {
                @Override
                public void run() {
                    // The script string is wrapped in single quotes without escaping, so a single
                    // quote inside it would end the JavaScript string early.
                    WebViewManager.getView().loadUrl("javascript:createScript(" + "'" + script + "'" + ")");
                    // Coordinates are passed as quoted strings, for example latitude 12.5 becomes
                    // '12.5'. JSONObject.quote escapes the address, so an address containing a
                    // double quote becomes a valid JavaScript string literal.
                    WebViewManager.getView().evaluateJavascript("setGeoFenceLocation(" + "'" + latitude + "'" + "," + "'" + longitude + "'" + "," + JSONObject.quote(label) + ")", null);
                }
            });
        }

        /**
         * Loads every requested URL in this same WebView and returns true, so links never open in
         * an external browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Cancelling aborts any load whose certificate fails validation.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /**
     * Object exposed to the page as AndroidInterface; its method runs on a WebView background
     * thread, not the UI thread.
     */
    public class GeoFenceCoordinatesBridge {
        @JavascriptInterface
        public void getCoordinates(String reportInput) {
            // Both an empty string and unparseable JSON answer with "". Valid input is parsed and
            // re-serialised, so only well-formed JSON reaches JavaScript.
            if (!reportInput.equals("")) {
                JSONObject obj;
                try {
                    obj = new JSONObject(reportInput);
                    callback.invoke(obj.toString());
                } catch (JSONException e) {
                    callback.invoke("");
                    e.printStackTrace();
                }
            } else {
                callback.invoke("");
            }

        }
    }

    /**
     * Circle edit setup: centre and radius are kept by CircleWebViewClient and set in the page
     * after it loads. A null view after the one-second wait drops the call.
     */
    @ReactMethod
    public void editCircleGeoFence(double latitude, double longitude, double radius, String script) {
        final double latValue = latitude;
        final double lngValue = longitude;
        final double radiusValue = radius;
        final String scriptValue = script;

        try {
            Thread.sleep(1000); // waits a second
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (EditCircleWebViewManager.getView() != null) {
            handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EditCircleWebViewManager.getView().setWebViewClient(new CircleWebViewClient(latValue, lngValue, radiusValue, scriptValue));
                    EditCircleWebViewManager.getView().addJavascriptInterface(new CircleCoordinatesBridge(), "AndroidInterface");
                    EditCircleWebViewManager.getView().getSettings().setJavaScriptEnabled(true);
                    EditCircleWebViewManager.getView().getSettings().setDomStorageEnabled(true);
                    EditCircleWebViewManager.getView().getSettings().setGeolocationEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (DefaultValues.DEFAULT_FLAG) {
                            EditCircleWebViewManager.getView().setWebContentsDebuggingEnabled(true);
                        }
                    }
                    EditCircleWebViewManager.getView().loadUrl("file:///android_asset/GeoFenceCircleEdit.html"); // load web app
                }
            });
        }
    }

    /**
     * Holds the circle centre, radius and script until the circle edit page finishes loading.
     */
    public class CircleWebViewClient extends WebViewClient {

        double latitude;
        double longitude;
        double radius;
        String script;

        public CircleWebViewClient(double latRefer, double lngRefer, double radiusRefer, String scriptValue) {
            this.latitude = latRefer;
            this.longitude = lngRefer;
            this.radius = radiusRefer;
            this.script = scriptValue;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            EditCircleWebViewManager.getView().post(new Runnable() {
                @Override
                public void run() {
                    // createScript runs before setParameters because both go through loadUrl on
                    // the same view, in posting order.
                    EditCircleWebViewManager.getView().loadUrl("javascript:createScript(" + "'" + script + "'" + ")");
                    // All three numbers are passed as quoted strings, for example radius 250.0
                    // becomes '250.0'.
                    EditCircleWebViewManager.getView().loadUrl("javascript:setParameters(" + "'" + latitude + "'" + "," + "'" + longitude + "'" + "," + "'" + radius + "'" + ")");
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /**
     * Unlike GeoFenceCoordinatesBridge, this bridge does not answer on bad input: an empty or
     * malformed string throws JSONException, nothing is invoked and the stored callback stays
     * unused.
     */
    public class CircleCoordinatesBridge {
        @JavascriptInterface
        public void getCoordinates(String reportInput) {
            JSONObject obj;
            try {
                // Parsing only validates the input; the re-serialised JSON text is what the
                // callback receives.
                obj = new JSONObject(reportInput);
                callback.invoke(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the raw parameters expression and the script until the rectangle edit page finishes
     * loading.
     */
    public class RectangleWebViewClient extends WebViewClient {

        private String script;
        private String parameters;

        public RectangleWebViewClient(String parametersValue, String scriptValue) {
            this.script = scriptValue;
            this.parameters = parametersValue;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            EditRectangleWebViewManager.getView().post(new Runnable() {
                @Override
                public void run() {
                    EditRectangleWebViewManager.getView().loadUrl("javascript:createScript(" + "'" + script + "'" + ")");
                    // parameters is inserted verbatim as the argument, so the page receives
                    // whatever JavaScript value the string spells.
                    EditRectangleWebViewManager.getView().loadUrl("javascript:setParameters(" + parameters + ")");
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /**
     * Same contract as CircleCoordinatesBridge: valid JSON is forwarded re-serialised, and
     * anything else is only printed.
     */
    public class RectangleCoordinatesBridge {
        @JavascriptInterface
        public void getCoordinates(String reportInput) {
            JSONObject obj;
            try {
                obj = new JSONObject(reportInput);
                callback.invoke(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polygon edit setup, following the rectangle pattern: parameters must be a JavaScript
     * expression, script must not contain a single quote, and a null view after the wait drops the
     * call.
     */
    @ReactMethod
    public void editPolygonGeoFence(String parameters, String script) {
        final String parametersValue = parameters;
        final String scriptValue = script;

        try {
            Thread.sleep(1000); // waits a second
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (EditPolygonWebViewManager.getView() != null) {
            handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EditPolygonWebViewManager.getView().setWebViewClient(new PolygonWebViewClient(parametersValue, scriptValue));
                    EditPolygonWebViewManager.getView().addJavascriptInterface(new PolygonCoordinatesBridge(), "AndroidInterface");
                    EditPolygonWebViewManager.getView().getSettings().setJavaScriptEnabled(true);
                    EditPolygonWebViewManager.getView().getSettings().setDomStorageEnabled(true);
                    EditPolygonWebViewManager.getView().getSettings().setGeolocationEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (DefaultValues.DEFAULT_FLAG) {
                            EditPolygonWebViewManager.getView().setWebContentsDebuggingEnabled(true);
                        }
                    }
                    EditPolygonWebViewManager.getView().loadUrl("file:///android_asset/GeoFencePolygonEdit.html"); // load web app
                }
            });
        }
    }

    /**
     * Holds the polygon parameters and script until the polygon edit page finishes loading.
     */
    public class PolygonWebViewClient extends WebViewClient {

        private String parameters;
        private String script;

        public PolygonWebViewClient(String parametersValue, String scriptValue) {
            this.parameters = parametersValue;
            this.script = scriptValue;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            EditPolygonWebViewManager.getView().post(new Runnable() {
                @Override
                public void run() {
                    EditPolygonWebViewManager.getView().loadUrl("javascript:createScript(" + "'" + script + "'" + ")");
                    // Runs after createScript in posting order, so the script is in place before
                    // the parameters are set.
                    EditPolygonWebViewManager.getView().loadUrl("javascript:setParameters(" + parameters + ")");
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /**
     * Forwards valid JSON to the shared callback and silently ignores anything else.
     */
    public class PolygonCoordinatesBridge {
        @JavascriptInterface
        public void getCoordinates(String reportInput) {
            JSONObject obj;
            try {
                obj = new JSONObject(reportInput);
                callback.invoke(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only lower-case "rectangle", "circle" and "polygon" are recognised, unlike the upper-case
     * names in getCordinatesGeoFence. Any other value posts a runnable that does nothing. Requires
     * the creation view to exist.
     */
    @ReactMethod
    public void setGeoFenceType(String geofenceType) {
        final String type = geofenceType;
        WebViewManager.getView().post(new Runnable() {
            @Override
            public void run() {
                if (type.equals("rectangle")) {
                    WebViewManager.getView().loadUrl("javascript:setdrawingmoderectangle()");
                }
                if (type.equals("circle")) {
                    WebViewManager.getView().loadUrl("javascript:setdrawingmodecircle()");
                }
                if (type.equals("polygon")) {
                    WebViewManager.getView().loadUrl("javascript:setdrawingmodepolygon()");
                }

            }
        });
    }

    /**
     * Posted to the creation view's thread; requires WebViewManager.getView() to be non-null when
     * called.
     */
    @ReactMethod
    public void deleteShape() {
        WebViewManager.getView().post(new Runnable() {
            @Override
            public void run() {
                WebViewManager.getView().loadUrl("javascript:deleteShape()");
            }
        });
    }

    /**
     * Launches a fixed companion package when it is installed. Otherwise it opens that package's
     * listing in the store app, pinned by setPackage so no chooser appears.
     */
    @ReactMethod
    public void openMySkodaApp() {
        PackageManager pm = mContext.getPackageManager();

        Intent launchIntent = pm.getLaunchIntentForPackage("com.skodaautoindia.myskoda");
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.skodaautoindia.myskoda"));
            launchIntent.setPackage("com.android.vending");
        }

        getCurrentActivity().startActivity(launchIntent);
    }

    /**
     * Only a success listener is registered, so if the instance-ID task fails the callback is
     * never invoked.
     */
    @ReactMethod
    public void getFCMTokenDeviceId(Callback callback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String getAccessToken = instanceIdResult.getToken();
                callback.invoke(getAccessToken);
            }
        });

    }

    /**
     * Passes CommonUtils.getMimeType's result straight through, null included.
     */
    @ReactMethod
    public void getMimeType(String fileExtension, Callback callback) {
        String mimeType = CommonUtils.getMimeType(fileExtension);
        callback.invoke(mimeType);
    }

    /**
     * The whole obj string is logged as one "properties" parameter; it is not parsed into separate
     * parameters.
     */
    @ReactMethod
    public void logFCMEvents(String event, String obj) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getCurrentActivity());
        Bundle bundle = new Bundle();
        bundle.putString("properties", obj);
        firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Recentres the creation page through evaluateJavascript; coordinates are quoted numbers and
     * the place name is escaped with JSONObject.quote, as in setGeoFenceLocation.
     */
    @ReactMethod
    public void changePlace(double lat, double lng, String place) {
        final double latitude = lat;
        final double longitude = lng;
        final String locationName = place;
        WebViewManager.getView().post(new Runnable() {
            @Override
            public void run() {
                WebViewManager.getView().evaluateJavascript("changePlace(" + "'" + latitude + "'" + "," + "'" + longitude + "'" + "," + JSONObject.quote(locationName) + ")", null);
            }
        });
    }

    @ReactMethod
    public void getSSOToken(String ssoToken) {
    }

    @ReactMethod
    public void logoutFromMediaShare() {
    }

    /**
     * Delegates to CommonUtils.isOnline and returns its value unchanged.
     */
    @ReactMethod
    public void isOnline(Callback callback) {
        callback.invoke(CommonUtils.isOnline());
    }

    /**
     * Unregisters the receiver held in MainActivity.smsReceiver. The field is left set, so a
     * second call throws IllegalArgumentException inside the try, which is printed and ignored.
     */
    @ReactMethod
    public void closeSMSUserConsent() {
        try {
            if (MainActivity.smsReceiver != null) {
                getCurrentActivity().unregisterReceiver(MainActivity.smsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void startSMSuserConsent() {
        // A null sender argument makes the consent request match a message from any sender.
        SmsRetrieverClient client = SmsRetriever.getClient(getCurrentActivity());

        // Starts listening for an incoming SMS through the user consent API.
        com.google.android.gms.tasks.Task<Void> task = client.startSmsUserConsent(null);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Starts the activity for MEDIA_SHARE_ACTION with a fade transition; any failure, such as
     * having no current activity, is printed and swallowed.
     */
    @ReactMethod
    public void openMediaShare(String ssoToken) {
        this.myssoToken = ssoToken;
        try {
            // Restricting the intent to this app's own package keeps resolution inside the app, so
            // no other app can handle the action.
            Intent mediaShareIntent = new Intent(IntentActions.MEDIA_SHARE_ACTION);
            mediaShareIntent.setPackage(getCurrentActivity().getPackageName());
            getCurrentActivity().startActivity(mediaShareIntent);
            getCurrentActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch as openMediaShare but without overridePendingTransition, so the default
     * transition plays and the token field is untouched.
     */
    @ReactMethod
    public void openMediaShareOnBack() {
        try {
            Intent mediaShareIntent = new Intent(IntentActions.MEDIA_SHARE_ACTION);
            mediaShareIntent.setPackage(getCurrentActivity().getPackageName());
            getCurrentActivity().startActivity(mediaShareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online, compares the stored CRC-32 of two entries in the installed APK with values from
     * Remote Config and returns true when either differs. Offline, the callback is never invoked;
     * a dialog is shown instead.
     */
    @ReactMethod
    public void crcTest(Callback callback) {
        if (CommonUtils.isOnline()) {
            // true when the APK entries differ from the expected checksums
            boolean isCRCMatched = false;
            try {
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                String mCrcDex = firebaseRemoteConfig.getString("crcValueDex");
                // An empty or non-numeric config value throws NumberFormatException here; the
                // catch then leaves the result false.
                long crcDex = Long.parseLong(mCrcDex);
                Log.i("crcDex>>>", "" + crcDex);

                String mcrcManifest = firebaseRemoteConfig.getString("crcValueManifest");
                long crcManifest = Long.parseLong(mcrcManifest);
                Log.i("crcManifest>>>", "" + crcManifest);

                // getPackageCodePath points to the installed base APK, whose ZIP central directory
                // holds a CRC-32 for each entry.
                ZipFile zf = new ZipFile(getReactApplicationContext().getPackageCodePath());

                ZipEntry ze1 = zf.getEntry("classes2.dex");
                Log.i("zeCrcDex>>>", "" + ze1.getCrc());

                ZipEntry ze2 = zf.getEntry("AndroidManifest.xml");
                Log.i("zeCrcManifest>>>", "" + ze2.getCrc());

                // A missing entry gives a null ZipEntry and the NullPointerException lands in the
                // catch, so the result stays false.
                if (ze1.getCrc() != crcDex || ze2.getCrc() != crcManifest) {
                    isCRCMatched = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every failure path inside the try reports false, the same answer as a full match.
            callback.invoke(isCRCMatched);
        } else {
            // Without a current activity nothing is shown and nothing is reported.
            Activity activity = getCurrentActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
                builder.setTitle("Alert");
                builder.setMessage("Please check your internet connection");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Pressing Ok closes whichever activity is current at click time.
                        getCurrentActivity().finish();
                    }
                });
                builder.show();
            }
        }

    }

    /**
     * JavaScript reaches this module as NativeModules.FCMModule.
     */
    @Override
    public String getName() {
        return "FCMModule";
    }

    /**
     * Rebuilds the URL from protocol, host and the signer's output, so a port, user info or
     * fragment in the input is not carried over. Any failure, including a malformed URL, answers
     * with "".
     */
    @ReactMethod
    public void generateSignedUrl(String url, String secretKey, Callback callback) {
        try {
            // Removes every space anywhere in the string before parsing, not only at the ends.
            url = url.replaceAll(" ", "");
            URL info = new URL(url);
            String path = info.getPath();
            String query = info.getQuery();
            RequestSigner signer = new RequestSigner(secretKey);
            String signedPath = signer.sign(path, query);
            // signedPath must carry its leading slash, because nothing is inserted between host
            // and path.
            url = info.getProtocol() + "://" + info.getHost() + signedPath;
            callback.invoke(url);
        } catch (Exception e) {
            callback.invoke("");
            e.printStackTrace();
        }
    }

    /**
     * Opens the system Settings screen; needs a current activity.
     */
    @ReactMethod
    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getCurrentActivity().startActivity(intent);

    }

    /**
     * Opens an SMS composer addressed to phoneNo with errMsg prefilled. The callback is invoked
     * only on failure, with false, and is never invoked on success.
     */
    @ReactMethod
    public void openMessageNavigation(String phoneNo, String errMsg, Callback callback) {
        try {
            Uri sms_uri = Uri.parse("smsto:" + phoneNo);
            Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
            // Required because mContext is not an activity; starting an activity from it without a
            // new task throws.
            sms_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sms_intent.putExtra("sms_body", errMsg);
            mContext.startActivity(sms_intent);
        } catch (Exception e) {
            callback.invoke(false);
            e.printStackTrace();
        }

    }

    /**
     * Opens driving directions from the start to the destination coordinates, preferring the maps
     * app when installed.
     */
    @ReactMethod
    public void openNavigation(double slat, double slng, double dlat, double dlng, String modeOfTransport) {

        PackageManager packageManager = mContext.getPackageManager();
        Log.d("Inside that method slat", "" + slat);
        Log.d("Inside that method slng", "" + slng);
        Log.d("Inside that method dlat", "" + dlat);
        Log.d("Inside that method dlng", "" + dlng);
        // Double values are concatenated with Java's default formatting, for example 12.5 stays
        // "12.5".
        String uri = "http://maps.google.com/maps?directionsmode=driving&saddr=" + slat + "," + slng + "+&daddr=" + dlat + "," + dlng;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pins the intent to the maps app only when it is installed; otherwise any handler of the
        // URI may open it.
        if (CommonUtils.isAppInstalled("com.google.android.apps.maps", mContext.getPackageManager()))
            intent.setPackage("com.google.android.apps.maps");
        // When nothing can handle the intent, the call does nothing and JavaScript is not told.
        if (intent.resolveActivity(packageManager) != null) {
            mContext.startActivity(intent);
        }
    }

    /**
     * Starts turn-by-turn navigation to the destination; modeOfTransport is placed in the URI
     * verbatim.
     */
    @ReactMethod
    public void openNavigationWalktocar(double dlat, double dlng, String modeOfTransport) {

        PackageManager packageManager = mContext.getPackageManager();
        Log.d("Inside that method dlat", "" + dlat);
        Log.d("Inside that method dlng", "" + dlng);
        // Uses the google.navigation scheme, which only the maps app handles, so resolveActivity
        // fails without it and the call does nothing.
        String uri = "google.navigation:mode=" + modeOfTransport + "&q=" + dlat + "," + dlng;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (CommonUtils.isAppInstalled("com.google.android.apps.maps", mContext.getPackageManager()))
            intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(packageManager) != null) {
            mContext.startActivity(intent);
        }
    }

    /**
     * No reference to the ContactPicker is kept, so any answer to the callback comes from what its
     * constructor sets up.
     */
    @ReactMethod
    public void pickContact(Callback callback) {
        new ContactPicker(callback, getCurrentActivity());
    }

}
