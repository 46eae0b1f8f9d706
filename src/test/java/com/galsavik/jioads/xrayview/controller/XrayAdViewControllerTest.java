/*
 * Serves Xray ad images and tracker URLs from a local HTTP server and drives XrayAdViewController
 * inside a JioAdView hosted by a Robolectric activity. The server records every request URI in
 * `hits` and holds image requests until `imagesReleased` opens, so the placeholder image can be
 * observed. It also answers 500 once for any path placed in `failOnce`. `start` builds the
 * activity, view, player and controller; `ad` and `response` build the nested JSON the controller
 * parses, and `count` tallies recorded requests by prefix. The tests cover rendered rows and
 * prices, impressions firing as rows become visible, CTA handling with its trackers, rotation, and
 * reported errors.
 */
package com.galsavik.jioads.xrayview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.jioads.R;
import com.galsavik.jioads.adinterfaces.AdError;
import com.galsavik.jioads.adinterfaces.JioAdView;
import ads.request.LocalServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.player.AdPlayer;

/** Xray ads rendered in a JioAdView by XrayAdViewController. */
@RunWith(RobolectricTestRunner.class)
public class XrayAdViewControllerTest {
    /**
     * Server threads append while the test thread reads, so the list must tolerate concurrent use.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    /**
     * Handler threads remove paths from this set, so access goes through a synchronized wrapper.
     */
    private final Set<String> failOnce = Collections.synchronizedSet(new java.util.HashSet<>());
    /**
     * Image responses wait on this latch; a test opens it to release images, and teardown opens it
     * so no handler stays blocked.
     */
    private final CountDownLatch imagesReleased = new CountDownLatch(1);
    private final List<AdError> errors = new ArrayList<>();
    private final List<Integer> events = new ArrayList<>();
    private HttpServer server;
    private String base;
    private ActivityController<Activity> activityController;
    private Activity activity;
    private JioAdView adView;
    private AdPlayer player;

    @Before
    public void setUp() throws Exception {
        // A 30×25 PNG; one test later reads width 30 from the decoded bitmap, which proves the
        // downloaded image replaced the placeholder.
        Bitmap bitmap = Bitmap.createBitmap(30, 25, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, and `base` is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.add(ex.getRequestURI().toString());
            byte[] body = new byte[0];
            if (path.endsWith(".png")) {
                try {
                    // The wait is bounded at 5 s, so an image the test never releases is still
                    // answered.
                    imagesReleased.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                body = png.toByteArray();
            }
            // `remove` returns true only the first time, so a listed path fails once with 500 and
            // then succeeds. A length of -1 tells the server there is no body when nothing is
            // written.
            ex.sendResponseHeaders(failOnce.remove(path) ? 500 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A cached pool lets tracker requests run while an image request sits blocked on the
        // latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Opening the latch before stopping frees any handler still waiting on an image.
        imagesReleased.countDown();
        server.stop(0);
    }

    /** An SDK caller's activity (handling rotation itself) holding the ad spot. */
    private XrayAdViewController start(String qualifiers) {
        // The "port" or "land" qualifier fixes the orientation before the activity is built.
        RuntimeEnvironment.setQualifiers(qualifiers);
        ActivityInfo info = new ActivityInfo();
        info.name = Activity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Declaring orientation and screen-size changes makes a rotation reach the running
        // activity as a configuration change instead of recreating it, so the same view and
        // controller survive.
        info.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        activityController = Robolectric.buildActivity(Activity.class).setup();
        activity = activityController.get();
        adView = new JioAdView(activity, "xray-spot", JioAdView.AdType.CUSTOM_NATIVE);
        activity.setContentView(adView);
        // The player comes from the view's own controller, so the listeners below hear whatever
        // errors and events the Xray controller reports through it.
        player = (AdPlayer) adView.getAdViewController().getAdPlayer();
        player.addErrorListener((view, error) -> errors.add(error));
        player.addListener((view, event) -> events.add(event));
        // The 300×250 size matches the "300x250" image key that `ad` writes.
        return new XrayAdViewController(adView, activity, player, new int[]{300, 250});
    }

    private String ad(String name, String primary, int discount) {
        // Every image and tracker path carries the ad's name, so counts can tell ads apart. The
        // tests expect "[ADSPOT_ID]" to be replaced with the spot id "xray-spot".
        String ad = "{\"title\":\"" + name + "\",\"ctaText\":\"Buy " + name + "\",\"amount\":1500,\"price\":\"1875\","
                + "\"discount\":" + discount + ",\"images\":{\"300x250\":\"" + base + "/" + name + ".png\"},"
                + "\"primaryUrl\":\"" + primary + "\",\"fallbackUrl\":\"" + base + "/fallback-" + name + "\","
                + "\"ctaTracker\":\"" + base + "/cta-" + name + "?s=[ADSPOT_ID]\",\"clickTrackingUrl\":\"" + base + "/ct-" + name + "\","
                + "\"impTrackers\":[\"" + base + "/imp-" + name + "?spot=[ADSPOT_ID]\"],"
                + "\"clickTrackers\":[\"" + base + "/clk-" + name + "\"]}";
        // The ad object is stored as a JSON string inside its entry, so it is quoted and escaped
        // here.
        return "\"" + name + "\":{\"ad\":" + JSONObject.quote(ad) + "}";
    }

    private String response(String... ads) {
        // Wraps the ad entries in the fixed chain of nested keys the controller reads, with
        // success set to "true".
        return "{\"success\":\"true\",\"result\":{\"asi\":{\"s\":{\"cmps\":{\"dd\":{\"k\":{\"ads\":{"
                + String.join(",", ads) + "}}}}}}}}";
    }

    /**
     * Prefixes that include a query part also check that the spot id was substituted.
     */
    private long count(String prefix) {
        return hits.stream().filter(h -> h.startsWith(prefix)).count();
    }

    private RecyclerView list() {
        return (RecyclerView) adView.getChildAt(0);
    }

    private View row(int position) {
        // Returns null while the row is not laid out, which the `awaitClock` conditions rely on.
        return list().getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void loadAdRendersRowsFiresImpressionsAndHandlesCta() throws Exception {
        XrayAdViewController controller = start("port");
        // Layout 0 is passed here; the landscape test passes a row layout resource instead.
        controller.loadAd(response(ad("a", base + "/primary-a", 20), ad("b", base + "/primary-b", 0)), 0);
        LocalServer.awaitClock(() -> adView.getChildCount() > 0 && row(0) != null);

        RecyclerView list = list();
        assertEquals(1, adView.getChildCount());
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());
        assertEquals(2, list.getAdapter().getItemCount());
        View row = row(0);
        // The row width comes from the 300 in the size given to the controller.
        assertEquals(300, row.getWidth());
        assertEquals("a", ((TextView) row.findViewWithTag("NativeTitle")).getText().toString());
        assertEquals("Buy a", ((TextView) row.findViewWithTag("NativeCTA")).getText().toString());
        // An amount of 1500 is shown with grouping as "Rs. 1,500". The price "1875" becomes "Rs.
        // 1,875" followed by the discount text.
        assertEquals("Rs. 1,500", ((TextView) row.findViewWithTag("Price")).getText().toString());
        Spanned discount = (Spanned) ((TextView) row.findViewWithTag("Discount")).getText();
        assertEquals("Rs. 1,875 (20% Off)", discount.toString());
        StrikethroughSpan strike = discount.getSpans(0, discount.length(), StrikethroughSpan.class)[0];
        // The strike covers "Rs. 1,875", characters 0 to 9, and the colour starts at 10, after the
        // space, so only "(20% Off)" takes the CTA colour.
        assertEquals(9, discount.getSpanEnd(strike));
        ForegroundColorSpan color = discount.getSpans(0, discount.length(), ForegroundColorSpan.class)[0];
        assertEquals(10, discount.getSpanStart(color));
        assertEquals(activity.getColor(R.color.jio_xray_cta_color), color.getForegroundColor());

        ImageView image = (ImageView) row.findViewWithTag("NativeCustomImageLayout");
        // The image shows the placeholder until the held PNG response is released on the next
        // line.
        assertEquals(R.drawable.placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
        imagesReleased.countDown();
        LocalServer.awaitClock(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Row a is on screen, row b only 20 px of 300 until the list scrolls.
        LocalServer.awaitClock(() -> count("/imp-a") > 0);
        // Only ad a's impression has fired, once, with the spot id filled in.
        assertEquals(List.of(1L, 0L), List.of(count("/imp-a?spot=xray-spot"), count("/imp-b")));
        // Scrolling 200 px brings row b into view and fires its impression. Scrolling back and
        // forward again must not fire either impression a second time.
        list.scrollBy(200, 0);
        LocalServer.awaitClock(() -> count("/imp-b") > 0);
        list.scrollBy(-200, 0);
        list.scrollBy(200, 0);
        LocalServer.settle();
        // Each impression is sent once per ad, however often its row comes back into view.
        assertEquals(List.of(1L, 1L), List.of(count("/imp-a"), count("/imp-b")));

        row(0).findViewWithTag("NativeCTA").performClick();
        // The CTA opens the ad's primaryUrl as the intent data, and the player records the same
        // URL.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(base + "/primary-a", opened.getDataString());
        assertEquals(base + "/primary-a", player.getCtaUrl());
        assertTrue(events.contains(JioAdView.EventListener.AD_CTA_CLICKED));
        // One click fires three requests: the clickTrackers entry, the ctaTracker with the spot
        // id, and the clickTrackingUrl.
        LocalServer.awaitClock(() -> count("/clk-a") > 0 && count("/cta-a?s=xray-spot") > 0 && count("/ct-a") > 0);
        assertEquals(1, count("/clk-a"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void ctaUsesFallbackAndClickTrackersFireOnceWhileFailedImpressionsRetry() throws Exception {
        // Ad a's first impression request gets a 500.
        failOnce.add("/imp-a");
        XrayAdViewController controller = start("port");
        // Ad a has an empty primaryUrl, so its CTA must fall back to fallbackUrl.
        controller.loadAd(response(ad("a", "", 0), ad("b", base + "/p", 0)), 0);
        LocalServer.awaitClock(() -> count("/imp-a") > 0);
        LocalServer.settle();
        // A 1 px scroll makes the controller re-check visibility, and the failed impression is
        // sent again. Scrolling back after that success sends nothing more, so a has exactly two
        // requests.
        list().scrollBy(1, 0);
        LocalServer.awaitClock(() -> count("/imp-a") > 1);
        list().scrollBy(-1, 0);
        LocalServer.settle();
        assertEquals(2, count("/imp-a"));

        View cta = row(0).findViewWithTag("NativeCTA");
        cta.performClick();
        assertEquals(base + "/fallback-a", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(base + "/fallback-a", player.getCtaUrl());
        LocalServer.awaitClock(() -> count("/clk-a") > 0);
        // A second click fires the clickTrackingUrl again, but the clickTrackers entry still only
        // once.
        cta.performClick();
        LocalServer.awaitClock(() -> count("/ct-a") > 1);
        assertEquals(1, count("/clk-a"));
    }

    @Test
    public void decimalPriceShowsWithItsDiscountAndAFailedClickTrackerRetries() throws Exception {
        // Ad a's click tracker fails once.
        failOnce.add("/clk-a");
        XrayAdViewController controller = start("port");
        // The price gets decimals, and the click tracker gets a spot placeholder so the retry can
        // be checked for substitution.
        controller.loadAd(response(ad("a", base + "/p", 20).replace("1875", "1875.50").replace("/clk-a", "/clk-a?s=[ADSPOT_ID]")), 0);
        LocalServer.awaitClock(() -> adView.getChildCount() > 0 && row(0) != null);
        // A decimal price is shown as given, without grouping, unlike the whole-number "Rs.
        // 1,875".
        assertEquals("Rs. 1875.50 (20% Off)", ((TextView) row(0).findViewWithTag("Discount")).getText().toString());

        View cta = row(0).findViewWithTag("NativeCTA");
        cta.performClick();
        LocalServer.awaitClock(() -> count("/clk-a") > 0);
        LocalServer.settle();
        // Because the first click tracker request failed, the next click sends it again, and both
        // requests carry the substituted spot id.
        cta.performClick();
        LocalServer.awaitClock(() -> count("/clk-a") > 1);
        assertEquals(2, count("/clk-a?s=xray-spot"));
    }

    @Test
    public void landscapeListsVerticallyAndRotationReLaysOutAndMeasuresByWidth() throws Exception {
        XrayAdViewController controller = start("land");
        // In landscape the rows come from the passed layout resource and the list runs vertically.
        controller.loadAd(response(ad("a", base + "/p", 0), ad("b", base + "/p", 0)), R.layout.default_xray_item_livetv);
        LocalServer.awaitClock(() -> adView.getChildCount() > 0 && row(0) != null);
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) list().getLayoutManager()).getOrientation());
        assertNotNull(row(0).findViewWithTag("NativeTitle"));

        // "+port" changes only the orientation. The activity receives the change without being
        // recreated, and `updateLayout` must rebuild the list horizontally while the view still
        // holds one child.
        RuntimeEnvironment.setQualifiers("+port");
        activityController.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        controller.updateLayout();
        LocalServer.awaitClock(() -> row(0) != null && count("/imp-a") > 0);
        assertEquals(1, adView.getChildCount());
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) list().getLayoutManager()).getOrientation());
        // Rows of the caller's layout are 320 px wide: row b, 100 px in, is less than half shown.
        list().scrollBy(100, 0);
        LocalServer.settle();
        // At 100 px of scroll, b has no impression yet; a further 100 px shows enough of it to
        // fire exactly one.
        assertEquals(0, count("/imp-b"));
        list().scrollBy(100, 0);
        LocalServer.awaitClock(() -> count("/imp-b") > 0);
        assertEquals(1, count("/imp-b"));
    }

    @Test
    public void noAdsReportsNoFillAndRendersNothing() throws Exception {
        XrayAdViewController controller = start("port");
        // A response with success "false" is reported as the first error. The second response has
        // an ad whose only image is 320x50, so no 300×250 image matches.
        controller.loadAd("{\"success\":\"false\"}", 0);
        controller.loadAd(response("\"x\":{\"ad\":" + JSONObject.quote("{\"images\":{\"320x50\":\"u\"}}") + "}"), 0);
        LocalServer.settle();
        assertEquals(0, adView.getChildCount());
        // Both loads report an error and draw nothing; the second is a no-fill with the
        // description "No Ad in Inventory".
        assertEquals(2, errors.size());
        assertEquals(AdError.ErrorCode.ERROR_NOFILL, errors.get(1).getErrorCode());
        assertEquals("No Ad in Inventory", errors.get(1).getErrorDescription());
    }
}
