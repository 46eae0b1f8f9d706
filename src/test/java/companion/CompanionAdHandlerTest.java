/*
 * Drives the companion part of a VAST ad against a local HTTP recorder: hits receives the path and
 * query of every request the SDK sends, so tracking URLs can be checked after macro expansion. The
 * first test builds a companion web view for a size slot and follows its clicks to an in-app web
 * view, a deep-linked app, a plain browser and a custom tab, checking that the click tracker fires
 * only once. The second fires companion tracking parsed from a VAST response, then events handed
 * to a handler whose listener is the ad's renderer.
 */
package companion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import adcontroller.VastAdRenderer;
import app.videoselect.ClickUrl;
import app.videoselect.TrackingEvent2;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.util.AdUtil;
import com.galsavik.jioads.webviewhandler.InAppWebView;
import ads.request.LocalServer;
import com.sun.net.httpserver.HttpServer;
import companion2.CompanionWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.*;

/** The companion ad of a VAST ad: its web view for a slot, its clicks and its tracking events. */
@RunWith(RobolectricTestRunner.class)
public class CompanionAdHandlerTest {
    /**
     * A timed poll both waits for a request sent in the background and proves that none came, when
     * it returns null after a short wait.
     */
    private final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;
    private Activity activity;
    private JioAdView view;

    @Before
    public void setUp() throws Exception {
        // base is the recorder's root URL; every tracker URL in these tests is built from it, so
        // its hits show up in hits.
        server = LocalServer.recorder(hits);
        base = LocalServer.url(server, "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "spot" is the ad spot id that the [ADSPOT_ID] macro expands to below.
        view = new JioAdView(activity, "spot", JioAdView.AdType.INSTREAM_VIDEO);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Simulates a tap on a link: the request proxy answers getUrl with the given URL and every
     * other method with true, so boolean queries such as isForMainFrame report true; it returns
     * the next activity the tap started, or null if none.
     */
    private Intent click(WebViewClient client, CompanionWebView web, String url) {
        client.shouldOverrideUrlLoading(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : true));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers an installed activity pkg + ".Main" that accepts VIEW intents in the BROWSABLE
     * category for the given schemes, so intent resolution inside the handler finds it.
     */
    private void app(ShadowPackageManager pm, String pkg, String... schemes) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void companionViewOpensClicksAsTheSdkDoesAndFiresClickTrackersOnce() throws Exception {
        CompanionAdHandler handler = new CompanionAdHandler();
        handler.setAdSlot("<a href='https://brand.example/'>buy</a>");
        // The click map is keyed by the same size string passed to createCompanionView; the
        // tracker URL holds [ADSPOT_ID], expected to come back as s=spot.
        handler.getCompanionClickMap().put("300x250", new ArrayList<>(Arrays.asList(new ClickUrl(base + "/click?s=[ADSPOT_ID]"))));
        CompanionWebView web = (CompanionWebView) handler.createCompanionView(activity, view, "300x250");
        assertEquals("<a href='https://brand.example/'>buy</a>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The view only becomes visible once the page finishes loading.
        client.onPageFinished(web, "about:blank");
        assertEquals(View.VISIBLE, web.getVisibility());

        Intent inApp = click(client, web, "intent://brand.example/p#Intent;scheme=https;S.is_brand_page=1;end");
        assertEquals(InAppWebView.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://brand.example/p", inApp.getStringExtra("url"));
        assertEquals("/click?s=spot", hits.poll(5, TimeUnit.SECONDS));

        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        app(pm, "com.shop", "shop");
        assertEquals(Uri.parse("shop://open"), click(client, web, "intent://open#Intent;scheme=shop;package=com.shop;end").getData());

        app(pm, "com.browser", "https", "http");
        // A plain https link, with a browser registered, opens a VIEW intent without the
        // custom-tabs session extra.
        Intent browser = click(client, web, "https://brand.example/offer");
        assertEquals(Uri.parse("https://brand.example/offer"), browser.getData());
        assertFalse(browser.hasExtra("android.support.customtabs.extra.SESSION"));

        ComponentName tabs = new ComponentName("com.browser", "com.browser.Tabs");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        // Once the browser also offers a CustomTabsService and the ad response's map holds oia=1,
        // the same kind of link opens as a custom tab carrying the session extra.
        view.getAdViewController().parseAdResponse(null, false, null, null, null, null, Collections.singletonMap("oia", "1"));
        Intent tab = click(client, web, "https://brand.example/tab");
        assertEquals(Uri.parse("https://brand.example/tab"), tab.getData());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        // No further hits: the three clicks after the first fired no click tracker.
        assertNull(hits.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void trackingEventsAreFiredWithMacrosAndHandedToTheRenderer() throws Exception {
        // Ad view metadata feeds bracketed macros by key: [pg] becomes home.
        view.getMetaData().put("pg", "home");
        view.getAdViewController().parseAdResponse(null, false, null, null, null, "<VAST><Ad id=\"a1\"><InLine><Creatives>"
                + "<Creative><Linear><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">" + base + "/m.mp4"
                + "</MediaFile></MediaFiles></Linear></Creative><Creative><CompanionAds><Companion><TrackingEvents>"
                + "<Tracking event=\"creativeView\">" + base + "/cv?s=[ADSPOT_ID]&amp;pg=[pg]</Tracking>"
                + "<Tracking event=\"impression\">" + base + "/imp?p=[PACKAGE_NAME]</Tracking>"
                + "<Tracking event=\"start\">" + base + "/start</Tracking>"
                + "</TrackingEvents></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>", null);
        // Trackers are sent in the background in no fixed order, so the two hits are compared as a
        // set: [ADSPOT_ID] became spot, [pg] home and [PACKAGE_NAME] the package name; the start
        // tracker is not among them.
        view.getAdViewController().fireCompanionTracking();
        TreeSet<String> got = new TreeSet<>(Arrays.asList(hits.poll(5, TimeUnit.SECONDS), hits.poll(5, TimeUnit.SECONDS)));
        assertEquals(new TreeSet<>(Arrays.asList("/cv?s=spot&pg=home", "/imp?p=" + activity.getPackageName())), got);

        CompanionAdHandler handler = new CompanionAdHandler();
        handler.setListener((VastAdRenderer) view.getAdViewController().getStateBinding());
        handler.setTrackingEvents(Arrays.asList(new TrackingEvent2("creativeView", base + "/shown?sizes=[AD_SIZE]"),
                new TrackingEvent2("start", base + "/start2")));
        // [AD_SIZE] expands to the given sizes joined by commas, 300x250,728x90; only creativeView
        // fires, as the empty poll after it shows that start2 sent nothing.
        handler.notifyListener(Arrays.asList(AdUtil.AdSize.SIZE_300x250, AdUtil.AdSize.SIZE_728x90));
        assertEquals("/shown?sizes=300x250,728x90", hits.poll(5, TimeUnit.SECONDS));
        assertNull(hits.poll(300, TimeUnit.MILLISECONDS));
    }
}
