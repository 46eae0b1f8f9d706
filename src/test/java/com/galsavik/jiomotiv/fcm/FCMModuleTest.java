/*
 * Exercises FCMModule's React methods on the instance taken from the React context after
 * MainActivity launches, so the module sees the same activity and application the app uses.
 * Answers sent to JavaScript callbacks are read from the CallbackImpl's calls list. result()
 * returns the first argument of the latest call, so each assertion reads the answer to the call
 * just made. Other effects are checked through Robolectric shadows: toasts, started activities and
 * their transitions, permission requests, alert dialogs, logged analytics events and the shared
 * events list, which is cleared before each test.
 */
package com.galsavik.jiomotiv.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.galsavik.jiomotiv.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.volkswagenindia.myvolkswagenconnect.R;

import mediashare.MediaShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** FCMModule's React methods, run on the module the app's FCMReactPackage registers. */
@RunWith(RobolectricTestRunner.class)
public class FCMModuleTest {
    private Application app;
    private MainActivity activity;
    private FCMModule module;
    /**
     * JUnit builds a fresh instance for each test, so recorded calls never carry over between
     * tests.
     */
    private final CallbackImpl cb = new CallbackImpl();

    @Before
    public void start() {
        DeviceEventManagerModule.events.clear();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ReactContext context = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        module = context.getNativeModule(FCMModule.class);
    }

    private Object result() {
        // Fails with an index error when no call was made, which surfaces a missing answer.
        return cb.calls.get(cb.calls.size() - 1)[0];
    }

    private static JavaOnlyMap point(double lat, double lng) {
        // Builds the latitude/longitude map the module reads for a point or a polygon vertex.
        return JavaOnlyMap.of("latitude", lat, "longitude", lng);
    }

    @Test
    public void showToastsTheText() {
        module.show("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkAppVersionGivesRemoteConfigValueOrEmpty() {
        // With no "app_version" default the callback gets an empty string; once a default of
        // "2.4.1" is set, that value comes back.
        module.checkAppVersion(cb);
        assertEquals("", result());
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("app_version", "2.4.1"));
        module.checkAppVersion(cb);
        assertEquals("2.4.1", result());
    }

    @Test
    public void getDeviceInfoGivesAndroidIdAndBrandModel() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ShadowBuild.setBrand("Skoda");
        ShadowBuild.setModel("Slavia");
        module.getDeviceInfo(cb);
        JavaOnlyMap info = (JavaOnlyMap) result();
        assertEquals("a1b2c3d4", info.getString("identifierForVendor"));
        // The device name is brand and model joined with no separator, so "Skoda" and "Slavia"
        // give "SkodaSlavia".
        assertEquals("SkodaSlavia", info.getString("consumptionDeviceName"));
    }

    @Test
    public void isOnlineFollowsTheDeviceNetwork() {
        module.isOnline(cb);
        assertEquals(true, result());
        // With no active network info, isOnline answers false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        module.isOnline(cb);
        assertEquals(false, result());
    }

    @Test
    public void getMimeTypeKnownAndUnknown() {
        module.getMimeType("pdf", cb);
        assertEquals("application/pdf", result());
        // An unknown extension gives null rather than a generic type.
        module.getMimeType("zzqx", cb);
        assertNull(result());
    }

    @Test
    public void getFCMTokenDeviceIdGivesTheToken() {
        module.getFCMTokenDeviceId(cb);
        assertFalse(((String) result()).isEmpty());
    }

    @Test
    public void logFCMEventsLogsPropertiesBundle() {
        // The properties JSON is logged unparsed, as a string under the single "properties" key.
        module.logFCMEvents("trip_start", "{\"vin\":\"X1\"}");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        android.util.Pair<String, Bundle> event = analytics.loggedEvents.get(analytics.loggedEvents.size() - 1);
        assertEquals("trip_start", event.first);
        assertEquals("{\"vin\":\"X1\"}", event.second.getString("properties"));
    }

    @Test
    public void isPermissionGrantedEmitsSettingsWithLogSwitch() {
        // Each call emits one "settings" event whatever the outcome: the first call, made before
        // the grant, gives LogSwitch false and the second gives true.
        module.isPermissionGranted();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module.isPermissionGranted();
        assertEquals(2, DeviceEventManagerModule.events.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("settings", DeviceEventManagerModule.events.get(i).name);
            assertEquals(i == 1, ((JavaOnlyMap) DeviceEventManagerModule.events.get(i).data).getBoolean("LogSwitch"));
        }
    }

    @Test
    public void askPermissionRequestsStorageOnlyWhenNotGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // While the permission is granted nothing is requested; once it is denied,
        // WRITE_EXTERNAL_STORAGE is requested under code 112.
        module.askPermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module.askPermission();
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void openSettingsStartsSettings() {
        module.openSettings();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void openMySkodaAppLaunchesAppOrStore() {
        // With no launchable activity in the target package, the store page is opened through the
        // com.android.vending package; once a launcher activity is registered, that activity is
        // started instead.
        module.openMySkodaApp();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.skodaautoindia.myskoda", store.getDataString());

        ComponentName skoda = new ComponentName("com.skodaautoindia.myskoda", "com.skodaautoindia.myskoda.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(skoda);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(skoda, launcher);
        module.openMySkodaApp();
        assertEquals(skoda, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void openMessageNavigationSendsSmsOrReportsFailure() {
        // Success sends ACTION_SENDTO with smsto: data and an sms_body extra and never calls the
        // callback; only a failed start reports false.
        module.openMessageNavigation("9876543210", "Car alarm", cb);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9876543210", sms.getDataString());
        assertEquals("Car alarm", sms.getStringExtra("sms_body"));
        assertTrue(cb.calls.isEmpty());

        shadowOf(app).checkActivities(true); // no SMS app: the start throws
        module.openMessageNavigation("9876543210", "Car alarm", cb);
        assertEquals(false, result());
    }

    @Test
    public void navigationStartsMapIntentsOnlyWhenResolved() {
        // Until a maps activity can handle the intents, nothing resolves, so neither method starts
        // anything.
        module.openNavigation(18.5, 73.8, 19.0, 72.8, "driving");
        module.openNavigationWalktocar(19.0, 72.8, "w");
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        view.addDataScheme("google.navigation");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, view);
        module.openNavigation(18.5, 73.8, 19.0, 72.8, "driving");
        Intent drive = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", drive.getPackage());
        // directionsmode comes from the mode argument, saddr is the origin followed by a literal
        // "+", and daddr is the destination; the doubles print in Java's default form, so 19.0
        // rather than 19.
        assertEquals("http://maps.google.com/maps?directionsmode=driving&saddr=18.5,73.8+&daddr=19.0,72.8", drive.getDataString());
        module.openNavigationWalktocar(19.0, 72.8, "w");
        Intent walk = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", walk.getPackage());
        // The walking intent puts the mode first and the destination in q.
        assertEquals("google.navigation:mode=w&q=19.0,72.8", walk.getDataString());
    }

    @Test
    public void openMediaShareOpensTheMediaShareScreen() {
        module.openMediaShare("sso-token");
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Opening media share must request fade-in and fade-out transitions.
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        module.openMediaShareOnBack();
        // Both the first intent and the on-back intent must resolve to MediaShareActivity, whose
        // content is a text view reading "Media share".
        for (Intent intent : new Intent[]{share, shadowOf(activity).getNextStartedActivity()}) {
            ComponentName target = intent.resolveActivity(app.getPackageManager());
            assertEquals(MediaShareActivity.class.getName(), target.getClassName());
            MediaShareActivity screen = Robolectric.buildActivity(MediaShareActivity.class, intent.setComponent(target)).setup().get();
            assertEquals("Media share", ((TextView) shadowOf(screen).getContentView()).getText().toString());
        }
    }

    @Test
    public void containsLocationInsideAndOutside() {
        // An L-shaped polygon: its notch lies inside the bounding box but outside the shape.
        JavaOnlyArray polygon = JavaOnlyArray.of(point(0, 0), point(0, 4), point(2, 4), point(2, 2), point(4, 2), point(4, 0));
        // (1,1) lies in the lower-left arm of the L, while (3,3) lies in the notch spanning 2 to 4
        // on both axes.
        module.containsLocation(point(1, 1), polygon, cb);
        assertEquals(true, result());
        module.containsLocation(point(3, 3), polygon, cb);
        assertEquals(false, result());
    }

    @Test
    public void generateSignedUrlAppendsHmacSha1Signature() throws Exception {
        String key = "vNIXE0xscrmjlyV-12Nj_BvUPaw=";
        // The expected result below: the space in "New York" is dropped from the signed resource,
        // only the path and query are signed (not the host) with HMAC-SHA1 under the URL-safe
        // Base64-decoded key, and the URL-safe Base64 signature is appended as "&signature=".
        module.generateSignedUrl("https://maps.googleapis.com/maps/api/geocode/json?address=New York&client=clientID", key, cb);

        String resource = "/maps/api/geocode/json?address=NewYork&client=clientID";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(java.util.Base64.getUrlDecoder().decode(key), "HmacSHA1"));
        String signature = java.util.Base64.getUrlEncoder().encodeToString(mac.doFinal(resource.getBytes(StandardCharsets.UTF_8)));
        assertEquals("https://maps.googleapis.com" + resource + "&signature=" + signature, result());
    }

    @Test
    public void crcTestComparesPackageEntriesWithRemoteConfig() throws Exception {
        // Two package entries whose CRC32 values are computed here over the same bytes the zip
        // stores.
        byte[] dex = "dex\n035\0classes two".getBytes(StandardCharsets.UTF_8);
        byte[] manifest = "<manifest package=\"x\"/>".getBytes(StandardCharsets.UTF_8);
        File apk = File.createTempFile("base", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes2.dex"));
            zip.write(dex);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest);
        }
        // The app runs from this package file (getPackageCodePath() reads the loaded package's dir).
        ReflectionHelpers.setField(ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"), "mAppDir", apk.getPath());
        CRC32 crc = new CRC32();
        crc.update(dex);
        long dexCrc = crc.getValue();
        // The reset keeps the manifest checksum from accumulating on top of the dex bytes.
        crc.reset();
        crc.update(manifest);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaults(Collections.<String, Object>singletonMap("crcValueDex", dexCrc));
        config.setDefaults(Collections.<String, Object>singletonMap("crcValueManifest", crc.getValue()));

        // When both remote values match the entries' checksums the answer is false; moving the dex
        // value by one gives true, so true means a mismatch.
        module.crcTest(cb);
        assertEquals(false, result());
        config.setDefaults(Collections.<String, Object>singletonMap("crcValueDex", dexCrc + 1));
        module.crcTest(cb);
        assertEquals(true, result());
    }

    @Test
    public void crcTestOfflineShowsDialogThatFinishes() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, no answer is sent; an alert dialog appears instead, and its positive button
        // finishes the activity.
        module.crcTest(cb);
        assertTrue(cb.calls.isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Please check your internet connection", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
