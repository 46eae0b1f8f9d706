/*
 * Stateless static helpers used across the SDK: URL macro filling with cache busters, user agent
 * and error logging, screen and device checks, network type, intents, and values kept in the
 * common_prefs SharedPreferences file. The media cache pair works together: storeCachedFileDetail
 * writes an "expiry|path" record and isFileCached reads it back, returning the path only while the
 * expiry lies ahead and the file exists.
 */
package com.galsavik.jioads.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import com.galsavik.jioads.adinterfaces.JioAdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import app.timer.Logger;
import model.ErrorInfo;

/**
 * Helpers of the SDK: macros, device and network checks, intents, stored ids and the media cache
 * records.
 */
public final class Utility {
    private static final String COMMON_PREFS = "common_prefs";
    /**
     * One Random serves all cache busters; java.util.Random is thread-safe, so concurrent callers
     * may share it.
     */
    private static final Random RANDOM = new Random();

    private Utility() {
    }

    /**
     * Every stored id, ccb and tracking key below lives in this one private file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Null gives an empty string; otherwise the full trace, causes included, as printStackTrace
     * writes it.
     */
    public static String printStacktrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Fills the macros of a tracking URL: [ADSPOT_ID], [CCB], [ADVID], [UID], [ERRORCODE],
     * [AD_TYPE], [AD_SIZE], [PACKAGE_NAME], [CLICK_ID], [TIMESTAMP], [CACHEBUSTING] and [key] for
     * each entry of metaData. encode 1 URL-encodes the values; a macro without a value becomes empty
     * unless keepUnfilled.
     */
    public static String replaceMacros(Context context, String url, String adSpotId, String ccb, String advid,
                                       String uid, Map<String, String> metaData, String errorCode,
                                       JioAdView.AdType adType, String adSize, int encode, boolean keepUnfilled,
                                       String packageName, String clickId, JioAdView adView, boolean isClick) {
        if (url == null) {
            return null;
        }
        // metaData goes in first, so a metadata key equal to a built-in name such as CCB is
        // overwritten by the built-in value; LinkedHashMap keeps metadata entries in their order,
        // then the built-ins.
        Map<String, String> values = new LinkedHashMap<>();
        if (metaData != null) {
            values.putAll(metaData);
        }
        values.put("ADSPOT_ID", adSpotId);
        values.put("CCB", ccb);
        values.put("ADVID", advid);
        values.put("UID", uid);
        values.put("ERRORCODE", errorCode);
        values.put("AD_TYPE", adType == null ? null : adType.name());
        values.put("AD_SIZE", adSize);
        values.put("PACKAGE_NAME", packageName);
        values.put("CLICK_ID", clickId);
        // TIMESTAMP and CACHEBUSTING are new on each call, so two calls on the same URL give
        // different results.
        values.put("TIMESTAMP", String.valueOf(System.currentTimeMillis()));
        values.put("CACHEBUSTING", getCCBString());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String macro = "[" + entry.getKey() + "]";
            String value = entry.getValue();
            // A null value with keepUnfilled leaves the macro text, such as [UID], in the URL;
            // without keepUnfilled it becomes empty.
            if (!url.contains(macro) || (value == null && keepUnfilled)) {
                continue;
            }
            value = value == null ? "" : value;
            if (encode == 1) {
                try {
                    // Spaces become + and reserved characters %XX, so "a b&c" gives "a+b%26c"; on
                    // UnsupportedEncodingException the raw value is used.
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            // replace swaps every occurrence, so a macro written twice is filled twice.
            url = url.replace(macro, value);
        }
        return url;
    }

    /** A new eight-digit cache buster. */
    public static String getCCBString() {
        // nextInt(90000000) gives 0 to 89999999, so the sum runs 10000000 to 99999999: always
        // eight digits with no leading zero.
        return String.valueOf(10000000 + RANDOM.nextInt(90000000));
    }

    /** The cache buster kept for an ad spot, made on first use. */
    public static String getCcbValue(Context context, String adSpotId) {
        String key = "ccb_" + adSpotId;
        String ccb = prefs(context).getString(key, null);
        // Only the first call for an ad spot makes a value; apply updates the in-memory
        // preferences at once, so later calls return the same string even before the disk write
        // ends.
        if (ccb == null) {
            ccb = getCCBString();
            prefs(context).edit().putString(key, ccb).apply();
        }
        return ccb;
    }

    public static String getUserAgent(Context context) {
        // Comes from the JVM's http.agent property; context is not read, and an unset property
        // gives an empty string.
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    public static Map<String, String> getUserAgentHeader(Context context) {
        return Collections.singletonMap("User-Agent", getUserAgent(context));
    }

    public static void logError(Context context, String adSpotId, ErrorInfo.Priority priority, String title,
                                String description, Object csl, String adId, String method, String className,
                                Boolean enabled, String campaignId) {
        // Builds one line such as "s1: Load failed (LOW) timeout at Player.prepare adId=a
        // campaignId=c".
        Logger.writer.error(adSpotId + ": " + title + " (" + priority + ") " + description + " at " + className
                + "." + method + " adId=" + adId + " campaignId=" + campaignId);
    }

    public static int getCurrentUIModeType(Context context) {
        // The mask keeps only the type bits, so night mode flags don't affect a comparison with a
        // constant such as UI_MODE_TYPE_TELEVISION.
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
    }

    public static boolean isDeviceTypeTablet(Context context) {
        // Size buckets are ordered, so >= LARGE covers both large and xlarge screens.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The app's own package on a device of the given UI mode type. */
    public static boolean isPackage(Context context, String packageName, int uiModeType) {
        // Both must hold; packageName must be non-null since equals is called on it.
        return packageName.equals(context.getPackageName()) && getCurrentUIModeType(context) == uiModeType;
    }

    public static boolean isInPIPMode(Context context) {
        // isInPictureInPictureMode exists from API 24; an older device or a non-Activity context
        // gives false.
        return Build.VERSION.SDK_INT >= 24 && context instanceof Activity
                && ((Activity) context).isInPictureInPictureMode();
    }

    /** How many items of itemWidth pixels fit across the screen, at least one. */
    public static int calculateNoOfColumns(Activity activity, int itemWidth, boolean isWebApp) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // 1080 px across with itemWidth 320 gives 1080/320 = 3; an itemWidth of 0 or less gives 1
        // instead of dividing by zero.
        return itemWidth > 0 ? Math.max(1, width / itemWidth) : 1;
    }

    public static int convertDpToPixel(float dp) {
        // Uses the system resources' density, not an app context; 10 dp at density 2.75 gives
        // round(27.5) = 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in whole seconds; 0 when absent or unreadable. */
    public static int convertTimeToSec(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            int seconds = 0;
            for (String part : time.trim().split(":")) {
                // Each part is truncated as it is added, so "00:01:30.5" goes 0, 1, then 1*60+30 =
                // 90; any count of parts works, so "1:30" is also 90.
                seconds = seconds * 60 + (int) Double.parseDouble(part);
            }
            return seconds;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True when the view is shown and at least percent of its area is on screen. */
    public static boolean checkVisibility(View view, int percent) {
        Rect rect = new Rect();
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Areas are compared in long so 100 times a large area can't overflow; a 100x100 view
        // showing 100x50 gives 500000 >= 500000 at 50 percent.
        return 100L * rect.width() * rect.height() >= (long) percent * view.getWidth() * view.getHeight();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "1" ethernet, "7" wifi, "3" 2G, "4" 3G, "5" 4G, "6" 5G, "2" other mobile; null offline.
     */
    public static String getNetworkConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Wifi and ethernet are checked before the subtype, which is only read for other networks.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "7";
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "1";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN: case TelephonyManager.NETWORK_TYPE_GSM:
                return "3";
            case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA: case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA: case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD: case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "4";
            case TelephonyManager.NETWORK_TYPE_LTE: case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "5";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "6";
            default:
                return "2";
        }
    }

    private static TelephonyManager telephony(Context context) {
        // A null context or missing telephony service gives null, which the two callers below pass
        // on.
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's MCC+MNC. */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? null : tm.getSimOperator();
    }

    /** The name of the network operator the device is on. */
    public static String getISPName(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNo() {
        return Build.SERIAL;
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        // Asks the PackageManager for matching activities; a null context or intent gives false
        // rather than an exception.
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isIntentActivityPresent(Context context, String url) {
        // An empty or null URL gives false before any intent is built.
        return !TextUtils.isEmpty(url) && canHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A CustomTabsIntent when a browser offering custom tabs is installed, else a plain view
     * Intent for the URL.
     */
    public static Object isCustomChromeTabAvailable(Context context, String url, Object openInApp) {
        // A null package list lets getPackageName consider any installed browser with custom tabs;
        // the caller must check which type came back.
        if (CustomTabsClient.getPackageName(context, null) != null) {
            return new CustomTabsIntent.Builder().build();
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static void storeSIMIdentifier(Context context) {
        // A null operator, as when there is no telephony service, is stored as null, which
        // SharedPreferences treats as a removal.
        prefs(context).edit().putString("simIdentifier", getSimOperator(context)).apply();
    }

    public static void storeAdTrackingKeys(Context context, String advid, boolean limitAdTracking) {
        // Both keys go in one edit, so they are saved together.
        prefs(context).edit().putString("advid", advid).putBoolean("limitAdTracking", limitAdTracking).apply();
    }

    public static String getAdvidFromPreferences(Context context) {
        return prefs(context).getString("advid", null);
    }

    public static boolean isLimitTrackingEnabled(Context context) {
        // False until storeAdTrackingKeys has run.
        return prefs(context).getBoolean("limitAdTracking", false);
    }

    public static void storeSubscriberID(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void storeFetchedFromCPValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void storeUidData(Context context, String key, String value) {
        // A null context writes nothing instead of failing.
        if (context != null) {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static String getUidFromPreferences(Context context) {
        // Reads the fixed key subscriberId_key, so a value stored by storeSubscriberID or
        // storeUidData under that key is what comes back.
        return prefs(context).getString("subscriberId_key", null);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads to end of stream in 8 KB chunks; the stream is left open for the caller to close.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The last segment of a path. */
    public static String getName(String path) {
        // lastIndexOf gives -1 without a slash, so "a.mp4" is returned whole and "dir/a.mp4" gives
        // "a.mp4"; a trailing slash gives "".
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Records a cached file under key as "expiry|path" (expiry in epoch milliseconds). */
    public static void storeCachedFileDetail(String fileName, long expiry, SharedPreferences preferences, String key) {
        // Expiry 1700 and "/c/a.mp4" store "1700|/c/a.mp4"; isFileCached splits it at the first
        // '|'.
        preferences.edit().putString(key, expiry + "|" + fileName).apply();
    }

    /**
     * The stored path of a cached file for cacheKey (else the URL without its query), or null; an
     * expired or missing file is deleted and forgotten.
     */
    public static String isFileCached(String url, SharedPreferences preferences, String cacheKey) {
        String key = cacheKey;
        if (TextUtils.isEmpty(key)) {
            // Without a cache key the URL minus its query is the key, so "v.mp4?t=1" and
            // "v.mp4?t=2" share the record under "v.mp4".
            key = url != null && url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        }
        String record = key == null ? null : preferences.getString(key, null);
        if (record == null) {
            return null;
        }
        int split = record.indexOf('|');
        // The path is everything after the first '|', so a path that itself contains '|' stays
        // whole.
        File file = new File(record.substring(split + 1));
        if (Long.parseLong(record.substring(0, split)) > System.currentTimeMillis() && file.exists()) {
            return file.getAbsolutePath();
        }
        // Deleting an absent file just returns false, so a record whose file is gone is still
        // removed.
        file.delete();
        preferences.edit().remove(key).apply();
        return null;
    }

    /** Decodes the bytes scaled down by a power of two toward the requested size. */
    public static Bitmap decodeSampledBitmapFromStream(byte[] data, int offset, int length, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are decoded.
        BitmapFactory.decodeByteArray(data, offset, length, options);
        int sample = 1;
        // Doubles while both halved sides still reach the request: 4000x3000 asked for 1000x750
        // goes 1, 2, 4 and stops before 8, decoding about 1000x750; a zero or negative request
        // keeps 1.
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (sample * 2) >= reqWidth
                && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, offset, length, options);
    }
}
