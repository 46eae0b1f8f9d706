/*
 * Drives MainActivity through Robolectric lifecycles and checks what it does: foreground tracking,
 * splash dialog, crash handler, ad SDK logging, remote config fetch, SMS receiver registration and
 * the events sent to JavaScript. Events are read from the static DeviceEventManagerModule.events
 * list, which persists across tests, so @Before clears it along with
 * SmsRetrieverClient.consentRequests. The default exception handler is saved and restored because
 * every launch installs a new one. The SMS tests follow one flow: a broadcast carrying a status
 * and a consent intent, an activity started for result under request code 200, and its result
 * parsed into an SMS_Auto_Consume event.
 */
package com.galsavik.jiomotiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.galsavik.jioads.adinterfaces.JioAds;
import com.galsavik.jiomotiv.fcm.AppForegroundTracker;
import com.galsavik.jiomotiv.fcm.FCMModule;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.volkswagenindia.myvolkswagenconnect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.timer.Logger;

/** MainActivity started from the manifest's application, events read from the React stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void clear() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        DeviceEventManagerModule.events.clear();
        SmsRetrieverClient.consentRequests.clear();
        // Resets the ad SDK to silent before each launch, so the first test can show that
        // launching raises its level.
        JioAds.getInstance().setLogLevel(JioAds.LogLevel.NONE);
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible; the idle then runs whatever
     * those callbacks posted to the main looper.
     */
    private ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ReactInstanceManager react() {
        return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    }

    /** "name data" of each recorded JS event. */
    private static List<String> events() {
        List<String> out = new ArrayList<>();
        for (DeviceEventManagerModule.Event e : DeviceEventManagerModule.events) {
            // Turns the data into a hash map so assertions compare plain text such as "settings
            // {LogSwitch=true}"; events without data print as "null".
            out.add(e.name + " " + (e.data == null ? null : ((WritableMap) e.data).toHashMap()));
        }
        return out;
    }

    private boolean smsReceiverRegistered() {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Compares by identity with MainActivity's static receiver, so only that exact
            // instance counts as registered.
            if (w.broadcastReceiver == MainActivity.smsReceiver) return true;
        }
        return false;
    }

    private void smsBroadcast(int status, Intent consent) {
        // Builds the broadcast the SMS Retriever sends, with the status and consent intent as
        // extras; the idle delivers it on the main looper.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchSetsUpAppAndDestroyReleases() {
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class));

        assertTrue(AppForegroundTracker.isForeground());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The splash dialog's context must carry AppTheme; the theme id is read by reflection from
        // the context's mThemeResource field.
        assertEquals(R.style.AppTheme, (int) ReflectionHelpers.getField(splash.getContext(), "mThemeResource"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Logger.writer.debug("ad debug line"); // the SDK's log level is DEBUG now
        assertTrue(ShadowLog.getLogsForTag("merc").toString().contains("ad debug line"));
        assertTrue(ShadowLog.getLogsForTag("TAG").toString().contains("Fetch and activate succeeded"));
        assertTrue(smsReceiverRegistered());

        // Destroying must undo the launch: the foreground flag is cleared and the SMS receiver
        // unregistered.
        controller.pause().stop().destroy();
        assertFalse(AppForegroundTracker.isForeground());
        assertFalse(smsReceiverRegistered());
    }

    @Test
    public void alertLaunchOpensAlertScreenAndNotifiesOnceContextExists() {
        // An "Alerts" extra at launch becomes initial React props (whichScreen "alertScreen",
        // alertPayload the raw string), plus one "notification" event with null data once the
        // React context exists.
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("Alerts", "{\"id\":7}")).get();

        Bundle options = activity.getReactActivityDelegate().getAppProperties();
        assertEquals("alertScreen", options.getString("whichScreen"));
        assertEquals("{\"id\":7}", options.getString("alertPayload"));
        assertEquals(Arrays.asList("notification null"), events());
    }

    @Test
    public void newIntentSendsNotificationAndClickOnlyWithAlerts() {
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class));
        // A new intent without "Alerts" emits nothing; one with "Alerts" emits "notification" and
        // then "click_notification" carrying the same two props as a launch.
        controller.newIntent(new Intent(app, MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), events());

        controller.newIntent(new Intent(app, MainActivity.class).putExtra("Alerts", "p1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("notification null",
                "click_notification {whichScreen=alertScreen, alertPayload=p1}"), events());
    }

    @Test
    public void smsConsentResultEmitsSixDigitCode() {
        MainActivity activity = start(new Intent(app, MainActivity.class)).get();
        Intent consent = new Intent("test.CONSENT");
        // SUCCESS with a consent intent makes the activity start that intent for result under code
        // 200; filterEquals compares action, data, type, component and categories, not extras.
        smsBroadcast(CommonStatusCodes.SUCCESS, consent);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertTrue(consent.filterEquals(started.intent));
        // From "Your code is 483920, valid 5 min" only the six-digit run 483920 is emitted; the
        // lone "5" is ignored.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is 483920, valid 5 min"));
        assertEquals(Arrays.asList("SMS_Auto_Consume {data=483920}"), events());
    }

    @Test
    public void restartedActivityAsksConsentOncePerSms() {
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class));
        // Two full restarts: no resume may add a second receiver, otherwise the single broadcast
        // below would start the consent screen twice.
        controller.pause().stop().restart().start().resume();
        controller.pause().stop().restart().start().resume();
        smsBroadcast(CommonStatusCodes.SUCCESS, new Intent("test.CONSENT"));

        ShadowActivity activity = shadowOf(controller.get());
        assertEquals(200, activity.getNextStartedActivityForResult().requestCode);
        assertNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void smsWithoutCodeTimeoutOrCancelDoNothing() {
        MainActivity activity = start(new Intent(app, MainActivity.class)).get();
        // A TIMEOUT status starts no consent screen.
        smsBroadcast(CommonStatusCodes.TIMEOUT, new Intent("test.CONSENT"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // "12345" has only five digits, so no code is found; a RESULT_CANCELED result is ignored
        // even though its message holds six digits.
        activity.onActivityResult(200, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "code 12345, valid 5 min"));
        activity.onActivityResult(200, Activity.RESULT_CANCELED,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is 483920"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), events());
    }

    @Test
    public void fcmModuleStartsAndClosesSmsConsent() {
        MainActivity activity = start(new Intent(app, MainActivity.class)).get();
        FCMModule module = react().getCurrentReactContext().getNativeModule(FCMModule.class);

        // The consent request is recorded with a null sender filter.
        module.startSMSuserConsent();
        assertEquals(Arrays.asList((String) null), SmsRetrieverClient.consentRequests);

        module.closeSMSUserConsent();
        assertFalse(smsReceiverRegistered());
        // Closing a second time must not fail even though the receiver is already gone; after
        // that, a broadcast starts nothing.
        module.closeSMSUserConsent();
        smsBroadcast(CommonStatusCodes.SUCCESS, new Intent("test.CONSENT"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void activityResultsRouteByRequestCode() {
        MainActivity activity = start(new Intent(app, MainActivity.class)).get();
        // Request code 6 emits "settings" with LogSwitch set to whether WRITE_EXTERNAL_STORAGE is
        // granted at that moment, checked again on each call. Code 10 emits nothing and is passed
        // on to the React instance manager, whose last recorded result must be (10, RESULT_OK).
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onActivityResult(6, Activity.RESULT_OK, null);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onActivityResult(6, Activity.RESULT_OK, null);
        activity.onActivityResult(10, Activity.RESULT_OK, null);

        assertEquals(Arrays.asList("settings {LogSwitch=true}", "settings {LogSwitch=false}"), events());
        int[] last = react().activityResults.get(react().activityResults.size() - 1);
        assertEquals(10, last[0]);
        assertEquals(Activity.RESULT_OK, last[1]);
    }
}
