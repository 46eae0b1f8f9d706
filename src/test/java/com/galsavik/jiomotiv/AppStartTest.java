/*
 * Boots the app as a launcher would. It takes the launch intent from the package manager, loads
 * and sets up the activity class that intent names, and checks the application class, the React
 * component "JCC" and its "whichScreen" launch option. The second test reads the React Native
 * host's package list through reflection, because the host's `getPackages` is protected, and fails
 * on any package class listed twice.
 */
package com.galsavik.jiomotiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Starts the app as Android does: the manifest's application, then its launcher activity. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsReactComponentJcc() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is taken from the manifest's launch intent, so the test follows any change in
        // which activity launches.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent gives the activity the same intent a launcher would send.
        ReactActivity activity = (ReactActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        ReactActivityDelegate delegate = activity.getReactActivityDelegate();
        Bundle options = delegate.getAppProperties();
        // Prints the resolved names, so the test output shows what actually started.
        System.out.println("application " + app.getClass().getName() + ", launcher " + launcher.getName());
        System.out.println("component " + delegate.getJSModuleName() + ", launch options " + options);
        assertTrue(app instanceof MainApplication);
        assertEquals("JCC", delegate.getJSModuleName());
        assertEquals("default", options.getString("whichScreen"));
    }

    /** React Native rejects a native module registered twice, so no package may be listed twice. */
    @Test
    public void hostListsEachPackageOnce() {
        Object host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(host, "getPackages");
        Set<Class<?>> listed = new HashSet<>();
        for (ReactPackage p : packages) {
            // `add` returns false for a class already seen, which fails the test with that class's
            // name.
            assertTrue(p.getClass().getName() + " listed twice", listed.add(p.getClass()));
        }
    }
}
