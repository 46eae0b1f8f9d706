/*
 * init must run before anything else: it builds the one tracker, keeps the Application in a static
 * field and registers for activity callbacks; before that isForeground is false and getApplication
 * is null. Started activities raise a counter and stopped ones lower it, so the app counts as
 * foreground while at least one is started.
 */
package com.galsavik.jiomotiv.fcm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps whether the app is in the foreground: at least one of its activities is started. Also keeps
 * the app's Application for code that is handed no context.
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static AppForegroundTracker instance;
    private static Application application;
    private int startedActivities = 0;

    public static void init(Application application) {
        instance = new AppForegroundTracker();
        AppForegroundTracker.application = application;
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isForeground() {
        return instance != null && instance.startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stops seen without a matching start, as for an activity started before init, would
        // otherwise drive the count below zero.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
