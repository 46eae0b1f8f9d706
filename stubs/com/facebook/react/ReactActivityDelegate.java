// Stand-in for React Native's com.facebook.react.ReactActivityDelegate. loadApp keeps the component
// name and the launch options it would hand to JS (getAppProperties(), as RN's ReactRootView keeps
// them) and starts the React context.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;
    private String mStartedComponentName;
    private Bundle mAppProperties;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    /** The component started by loadApp (null before). */
    public String getJSModuleName() {
        return mStartedComponentName;
    }

    /** The launch options handed to the started component. */
    public Bundle getAppProperties() {
        return mAppProperties;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            loadApp(mMainComponentName);
        }
    }

    /**
     * Unlike React Native, no ReactRootView is created or set as the activity's content view. The
     * name and options are only kept.
     */
    protected void loadApp(String appKey) {
        mStartedComponentName = appKey;
        mAppProperties = getLaunchOptions();
        if (!getReactInstanceManager().hasStartedCreatingInitialContext()) {
            getReactInstanceManager().createReactContextInBackground();
        }
    }

    protected void onResume() {
        getReactInstanceManager().onHostResume(mActivity);
    }

    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(mActivity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
    }
}
