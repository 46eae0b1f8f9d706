// Stand-in for React Native's com.facebook.react.ReactInstanceManager. There is no JS engine on the
// JVM: creating the React context (posted to the main looper, as RN finishes it off the caller's
// stack) builds a ReactApplicationContext holding the packages' native modules, gives it the resumed
// activity and tells the ReactInstanceEventListeners. Activity results handed to React are kept in
// activityResults ({requestCode, resultCode}) where a run can read them.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    public final List<int[]> activityResults = new ArrayList<>();
    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final List<ReactInstanceEventListener> mListeners = new ArrayList<>();
    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private Activity mCurrentActivity;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        mApplicationContext = applicationContext;
        mPackages = packages;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public void createReactContextInBackground() {
        // A second call posts another context build in this stub. React Native asserts that it is
        // called only once, for the first context.
        mHasStartedCreatingInitialContext = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
                for (ReactPackage reactPackage : mPackages) {
                    context.addNativeModules(reactPackage.createNativeModules(context));
                }
                if (mCurrentActivity != null) {
                    context.onHostResume(mCurrentActivity);
                }
                mCurrentReactContext = context;
                for (ReactInstanceEventListener listener : new ArrayList<>(mListeners)) {
                    listener.onReactContextInitialized(context);
                }
            }
        });
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostDestroy(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }

    /** The view managers of all packages, as React's UI manager gets them. */
    public List<ViewManager> createAllViewManagers(ReactApplicationContext context) {
        List<ViewManager> managers = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            managers.addAll(reactPackage.createViewManagers(context));
        }
        return managers;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        activityResults.add(new int[]{requestCode, resultCode});
    }
}
