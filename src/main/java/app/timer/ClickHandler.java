/*
 * Turns an ad click into an opened screen, a fired tracker and a listener call. handleClick picks
 * the URL, tries openDeepLink and openBrowser in a fixed order on it and on the fallback, and only
 * when one of them starts an activity does it fill the tracker's macros through
 * Utility.replaceMacros, send it with HttpRequestSender and call the listener. All inputs are
 * fixed in the constructor, so one instance serves one ad and can handle repeated clicks with the
 * same URLs.
 */
package app.timer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.browser.customtabs.CustomTabsIntent;

import com.galsavik.jioads.adinterfaces.AdError;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.util.Utility;

import ads.request.HttpRequestSender;
import app.player.PlayerControl;
import model.ErrorInfo;

/**
 * Opens an ad's CTA or click URL: as a deep link when an activity resolves it, else its fallback
 * URL, else in a browser. Then fires the click tracker and tells the listener. A URL nothing can
 * open is reported to the player as an error.
 */
public final class ClickHandler {
    private final Context context;
    private final JioAdView adView;
    private final PlayerControl playerControl;
    private final String ctaUrl;
    private final String clickUrl;
    private final String fallbackUrl;
    private final String ccb;
    private final String adSize;
    /**
     * 1 URL-encodes the tracker's macro values; any other number inserts them raw.
     */
    private final int encode;
    /**
     * When true, a tracker macro with no value stays in the URL as written instead of being
     * blanked.
     */
    private final boolean keepUnfilled;
    private final ClickListener listener;
    private final String trackerUrl;

    public interface ClickListener {
        void onClick();
    }

    public ClickHandler(Context context, JioAdView adView, PlayerControl playerControl, String ctaUrl, String clickUrl,
                        String fallbackUrl, String ccb, String adSize, int encode, boolean keepUnfilled,
                        ClickListener listener, String trackerUrl) {
        this.context = context;
        this.adView = adView;
        this.playerControl = playerControl;
        this.ctaUrl = ctaUrl;
        this.clickUrl = clickUrl;
        this.fallbackUrl = fallbackUrl;
        this.ccb = ccb;
        this.adSize = adSize;
        this.encode = encode;
        this.keepUnfilled = keepUnfilled;
        this.listener = listener;
        this.trackerUrl = trackerUrl;
    }

    public void handleClick() {
        // The CTA URL wins whenever it is non-empty; clickUrl is used only when ctaUrl is null or
        // empty.
        String url = !TextUtils.isEmpty(ctaUrl) ? ctaUrl : clickUrl;
        // The || chain stops at the first attempt that returns true, so deep links come before any
        // browser and the main URL before the fallback; a web URL that some installed activity
        // resolves already opens in openDeepLink as a plain view intent, and the custom tab runs
        // only when none does.
        boolean opened = openDeepLink(url) || openDeepLink(fallbackUrl) || openBrowser(url) || openBrowser(fallbackUrl);
        if (!opened) {
            Logger.writer.error("No app can open the click url: " + url);
            if (playerControl != null) {
                AdError error = AdError.create(AdError.ErrorCode.ERROR_UNKNOWN);
                error.setErrorDescription("No app can open the click url: " + url);
                playerControl.reportError(error, false, ErrorInfo.Priority.LOW, "", "handleClick", "ClickHandler");
            }
            // Returning here means neither the tracker nor the listener fires for a click that
            // opened nothing.
            return;
        }
        if (!TextUtils.isEmpty(trackerUrl)) {
            String tracker = Utility.replaceMacros(context, trackerUrl, adView.getAdSpotId(), ccb, null, null,
                    adView.getMetaData(), null, adView.getAdType(), adSize, encode, keepUnfilled,
                    adView.getPackageName(), null, adView, true);
            new HttpRequestSender(context).send(0, tracker.trim(), null, Utility.getUserAgentHeader(context), 0,
                    null, false, true);
        }
        if (listener != null) {
            listener.onClick();
        }
    }

    private boolean openDeepLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent;
        try {
            intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (Exception e) {
            return false;
        }
        // NEW_TASK lets startActivity run from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking for a resolving activity first keeps startActivity from throwing
        // ActivityNotFoundException.
        if (!Utility.canHandleIntent(context, intent)) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    private boolean openBrowser(String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        CustomTabsIntent tab = new CustomTabsIntent.Builder().build();
        tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            tab.launchUrl(context, Uri.parse(url));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
