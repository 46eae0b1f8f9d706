/*
 * Static helpers that keep no state, each answering from a platform service: connectivity, the
 * MIME type map, or the package manager.
 */
package com.galsavik.jiomotiv.utils;

import android.content.pm.PackageManager;
import android.webkit.MimeTypeMap;

import com.galsavik.jioads.util.Utility;
import com.galsavik.jiomotiv.fcm.AppForegroundTracker;

public class CommonUtils {

    /**
     * Whether this device has a connected network, from the connectivity service of the app's
     * Application that AppForegroundTracker keeps (the callers hand no context).
     */
    public static boolean isOnline() {
        return Utility.isInternetAvailable(AppForegroundTracker.getApplication());
    }

    /**
     * MIME type for a file extension such as "pdf"; null when unknown.
     */
    public static String getMimeType(String fileExtension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }

    public static boolean isAppInstalled(String packageName, PackageManager packageManager) {
        // Asks for the package's info with flags 0; NameNotFoundException means not installed and
        // becomes false, while any other exception still propagates.
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
