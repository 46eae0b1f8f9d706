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
        CompanionWebView.CompanionAdListener listener = new CompanionWebView.CompanionAdListener() {
            public void onAdError(String message) { events.add(message); }
            public void onAdReady() { events.add("ready"); }
        };
        CompanionWebView web = new CompanionWebView(activity, view.getAdViewController().getAdPlayer(), false);
        web.setAdView(view);
        web.loadCompanionHtml(" <p>ad</p> ", listener);
        assertEquals("<p>ad</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertTrue(events.isEmpty());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "about:blank");
        assertEquals(View.VISIBLE, web.getVisibility());
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse("https://ads-cdn.example/x") : m.getReturnType() == boolean.class ? false : null);
        client.onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(Arrays.asList("ready", "Error in loading Interstitial Ad.net::ERR_NAME_NOT_RESOLVED"), events);

        web.loadCompanionHtml("https://ads-cdn.example/c.html", listener);
        assertEquals("https://ads-cdn.example/c.html", shadowOf(web).getLastLoadedUrl());
    }
}
