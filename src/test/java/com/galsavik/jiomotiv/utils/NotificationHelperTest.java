/*
 * Checks that two calls to NotificationHelper.showNotification post two separate notifications on
 * one channel, each opening MainActivity with its own payload, and that
 * FCMModule.clearNotificationTray removes them all. MainActivity is started and the main looper
 * drained first so that the React context and its native modules exist when the tray is cleared.
 * The static id counter is pinned to 100, so the ids of the two posts can be read back as 100 and
 * 101.
 */
package com.galsavik.jiomotiv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.facebook.react.ReactApplication;
import com.galsavik.jiomotiv.MainActivity;
import com.galsavik.jiomotiv.fcm.FCMModule;
import com.volkswagenindia.myvolkswagenconnect.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Notifications posted by NotificationHelper, cleared through FCMModule. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before the activity starts, so restoreHandler can
     * undo any default handler installed during the test and keep it from reaching later tests.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void postsTwoNotificationsOpeningAlertsAndTrayClears() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The assertions below expect the first post to get id 100 and the second 101, read back
        // as 100 + i.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationId", 100);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = app.getString(R.string.app_name);

        NotificationHelper.showNotification(app, "Service due", "{\"id\":1}");
        NotificationHelper.showNotification(app, "Door open", "{\"id\":2}");

        // The channel id is the package name and its user-visible name is the app_name string;
        // only one channel exists after two posts, so the second post reuses the channel that the
        // first one created.
        NotificationChannel channel = manager.getNotificationChannel(app.getPackageName());
        assertEquals(appName, channel.getName().toString());
        assertEquals(1, manager.getNotificationChannels().size());
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        String[] titles = {"Service due", "Door open"};
        for (int i = 0; i < 2; i++) {
            // Trace: i = 0 reads id 100 with text "Service due" and payload {"id":1}; i = 1 reads
            // id 101 with "Door open" and {"id":2}.
            Notification n = shadowOf(manager).getNotification(100 + i);
            assertEquals(app.getPackageName(), n.getChannelId());
            assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
            assertEquals(ContextCompat.getColor(app, R.color.notificationIconColor), n.color);
            // The title is always the app name, while the message passed in becomes both the
            // collapsed text and the expanded big text.
            assertEquals(appName, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(titles[i], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(titles[i], n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
            // Auto-cancel means a tap on the notification also dismisses it.
            assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            assertTrue(shadowOf(n.contentIntent).isActivityIntent());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            // The JSON string given to showNotification reaches the tapped activity unchanged as
            // the "Alerts" string extra.
            assertEquals("{\"id\":" + (i + 1) + "}", tap.getStringExtra("Alerts"));
        }

        ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getNativeModule(FCMModule.class).clearNotificationTray();
        // Clearing removes every notification the manager holds, both of the ones posted above
        // included.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
