/*
 * Exercises FCMModule.isDeviceRooted, which answers through a callback, against two signals: an
 * installed root-manager package and the debuggable flag of the app. start launches MainActivity
 * and idles the main looper so the React context exists, then takes the module from that context
 * and gives the device an ANDROID_ID. AppConfig.allowDebugger is static and so outlives each test
 * instance, which is why restore sets it back to false.
 */
package com.galsavik.jiomotiv.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CallbackImpl;
import com.galsavik.jiomotiv.AppConfig;
import com.galsavik.jiomotiv.MainActivity;
import com.galsavik.jiomotiv.fcm.FCMModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FCMModule.isDeviceRooted through RootDetector. The device has an ANDROID_ID, as every real one
 * does; the test JVM's PATH is a device's (pom: surefire environmentVariables), so `which su` finds
 * no su of the build machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {
    private Application app;
    private FCMModule module;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        module = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(FCMModule.class);
        // Written through the shadow content resolver, so the module reads this value when it
        // queries Settings.Secure.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @After
    public void restore() {
        AppConfig.allowDebugger = false;
    }

    /**
     * Reads the first argument of the first callback call right after isDeviceRooted returns, so
     * the module must invoke the callback before returning; a later call would leave calls empty
     * and throw here.
     */
    private Object rooted() {
        CallbackImpl cb = new CallbackImpl();
        module.isDeviceRooted(cb);
        return cb.calls.get(0)[0];
    }

    @Test
    public void rootManagerMeansRooted() {
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(app.getPackageManager()).installPackage(magisk);
        // Installing the package makes the answer true, and deleting it turns it back to false, so
        // the check runs afresh on every call.
        assertEquals(true, rooted());
        shadowOf(app.getPackageManager()).deletePackage("com.topjohnwu.magisk");
        assertEquals(false, rooted());
    }

    @Test
    public void debuggableAppCountsOnlyWhileDebuggerNotAllowed() {
        // Sets the flag on the live ApplicationInfo; on its own it reports rooted, yet with
        // allowDebugger true the same flag no longer counts.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(true, rooted());
        AppConfig.allowDebugger = true;
        assertEquals(false, rooted());
    }
}
