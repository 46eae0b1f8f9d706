/*
 * Covers CompanionWebView on its own. loadCompanionHtml loads trimmed markup as data and keeps the
 * view invisible until the page finishes, then reports ready; later load errors reach the listener
 * only when they hit the main frame, and a URL is loaded as a URL. A click on an intent link with
 * a browser fallback opens that fallback, and destroy works on a view never attached to a layout.
 */
package companion2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.galsavik.jioads.adinterfaces.JioAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.*;

/** CompanionWebView.loadCompanionHtml tells its listener when the page is ready or fails to load. */
@RunWith(RobolectricTestRunner.class)
public class CompanionWebViewTest {
    @Test
    public void loadCompanionHtmlReportsReadyAfterThePageAndErrorOnALoadError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JioAdView view = new JioAdView(activity, "spot", JioAdView.AdType.INTERSTITIAL);
        List<String> events = new ArrayList<>();
        // Records both callbacks in one list, so their order can be checked.
        CompanionWebView.CompanionAdListener listener = new CompanionWebView.CompanionAdListener() {
            public void onAdError(String message) { events.add(message); }
            public void onAdReady() { events.add("ready"); }
        };
        CompanionWebView web = new CompanionWebView(activity, view.getAdViewController().getAdPlayer(), false);
        web.setAdView(view);
        web.loadCompanionHtml(" <p>ad</p> ", listener);
        // The spaces around the markup are trimmed before it is loaded as data.
        assertEquals("<p>ad</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Until the page finishes, the view stays invisible and the listener hears nothing.
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertTrue(events.isEmpty());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "about:blank");
        assertEquals(View.VISIBLE, web.getVisibility());
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        client.onReceivedError(web, request(false), error);   // an image of the page: the ad still shows
        // A main-frame error reaches onAdError as "Error in loading Interstitial Ad." followed by
        // the error description; the ad type in that message follows the ad view made above.
        client.onReceivedError(web, request(true), error);
        assertEquals(Arrays.asList("ready", "Error in loading Interstitial Ad.net::ERR_NAME_NOT_RESOLVED"), events);

        // A URL string is loaded with loadUrl rather than as markup.
        web.loadCompanionHtml("https://ads-cdn.example/c.html", listener);
        assertEquals("https://ads-cdn.example/c.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Builds a request whose getUrl returns a fixed URL; of the boolean methods only
     * isForMainFrame can be true, and only when mainFrame is set, while every other method returns
     * null.
     */
    private WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse("https://ads-cdn.example/x")
                        : m.getReturnType() == boolean.class ? m.getName().equals("isForMainFrame") && mainFrame : null);
    }

    @Test
    public void clickOpensAFallbackHoldingSAndDestroyReleasesAViewWithoutParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JioAdView view = new JioAdView(activity, "spot", JioAdView.AdType.INTERSTITIAL);
        CompanionWebView web = new CompanionWebView(activity, view.getAdViewController().getAdPlayer(), false);
        web.setAdView(view);
        web.loadCompanionHtml("<p>ad</p>", null);
        // No installed activity is registered here, so the handled click opens the
        // browser_fallback_url held in the intent URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://shop#Intent;scheme=https;S.browser_fallback_url=https://shop.example/US.html;end"));
        assertEquals("https://shop.example/US.html", shadowOf(activity).getNextStartedActivity().getDataString());

        web.destroy();   // never attached to a layout
        // destroy still reaches WebView.destroy even though the view has no parent.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
