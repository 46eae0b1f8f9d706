// Stand-in for react-native-splash-screen's org.devio.rn.splashscreen.SplashScreen: show puts up a
// full-screen dialog in the given theme over the activity (the app has no launch_screen layout).
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {
    private static Dialog mSplashDialog;

    public static void show(final Activity activity, final int themeResId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Built on the calling thread; the library does this through runOnUiThread.
        mSplashDialog = new Dialog(activity, themeResId);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
    }
}
