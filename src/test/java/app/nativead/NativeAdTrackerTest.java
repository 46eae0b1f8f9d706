/*
 * Tests NativeAdTracker against a local recording HTTP server and a Robolectric activity. setUp
 * builds a JioAdView holding a container with a title and a call-to-action button, and subscribes
 * to the ad player's events and errors. tracker() then builds ad data whose click, fallback and
 * tracker URLs all point at that server. Each test registers a tracker on the container and drives
 * clicks, key events, shows and scroll callbacks. It then asserts on the recorded request paths,
 * started intents, player events, frequency counters and the event log. tearDown stops the server
 * and resets the shared UidFetchController instance so no fetch state reaches the next test.
 */
package app.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import adcontroller.AdViewController;
import adcontroller.UidFetchController;
import app.interstitial.html.JioInterstitialAdView.InterstitialType;
import app.interstitial.html.JioInterstitialAdView;
import app.timer.EventLogger;
import app.nativeads.model.NativeAdData;
import com.galsavik.jioads.adinterfaces.AdError;
import com.galsavik.jioads.adinterfaces.JioAdView;
import ads.request.LocalServer;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** NativeAdTracker wires clicks, impressions, viewability and refresh of a native ad. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTrackerTest {
    /**
     * Request paths with query that the recorder server received. It is a copy-on-write list
     * because server threads append to it while the test thread reads it.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    /**
     * Player event codes in arrival order. count() filters this list, so a repeated code is what
     * shows an event fired twice.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final List<AdError> errors = new ArrayList<>();
    private HttpServer server;
    private String base;
    private Activity activity;
    private JioAdView adView;
    private AdViewController controller;
    private FrameLayout container;
    private TextView title;
    private Button cta;

    @Before
    public void setUp() throws Exception {
        // The recorder appends each incoming request path to hits, which the tests read.
        server = LocalServer.recorder(hits);
        // Server root with no path, so every tracker URL is base plus exactly the path the server
        // records.
        base = LocalServer.url(server, "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "nat-spot" is the spot id that the [ADSPOT_ID] macro turns into, as the expected
        // /i1?s=nat-spot shows.
        adView = new JioAdView(activity, "nat-spot", JioAdView.AdType.CUSTOM_NATIVE);
        controller = adView.getAdViewController();
        controller.getAdPlayer().addListener((view, event) -> events.add(event));
        controller.getAdPlayer().addErrorListener((view, error) -> errors.add(error));
        container = new FrameLayout(activity);
        title = new TextView(activity);
        cta = new Button(activity);
        cta.setId(View.generateViewId());
        container.addView(title);
        container.addView(cta);
        adView.addView(container);
        activity.setContentView(adView);
        // Idling the main looper lets the view attach and any posted layout work run before a test
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void tearDown() {
        server.stop(0);
        UidFetchController.Companion.getInstance(false).reset();
    }

    /**
     * Builds a tracker whose data JSON ends with extra. A test can add keys such as vast or
     * customimage, or repeat clickurl with an empty value.
     */
    private NativeAdTracker tracker(String extra) throws Exception {
        // /both is listed in both imptrackers and viewableimptrackers. The first test expects it
        // to be requested only once.
        NativeAdData data = new NativeAdData(new JSONObject("{\"title\":\"Polo\",\"campaignid\":\"camp\","
                + "\"clickurl\":\"" + base + "/click\",\"fallbackurl\":\"" + base + "/fallback\","
                + "\"imptrackers\":[\"" + base + "/i1?s=[ADSPOT_ID]\",\"" + base + "/both\"],"
                + "\"viewableimptrackers\":[\"" + base + "/both\",\"" + base + "/v2\"],"
                + "\"clktrackers\":[\"" + base + "/k1?a=[ADVID]&u=[UID]&c=[CCB]&b=[brand]\",\"" + base + "/k2\"]"
                + extra + "}"));
        // ccb1, adv1, uid1 and the brand map fill the [CCB], [ADVID], [UID] and [brand] macros,
        // giving /k1?a=adv1&u=uid1&c=ccb1&b=vw.
        return new NativeAdTracker(activity, data, "nat-spot", "ccb1", "adv1", "uid1", Map.of("brand", "vw"), controller);
    }

    /**
     * Pops the next started intent, so each call consumes it. Null means nothing was opened since
     * the last call.
     */
    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /** What the window does after a scroll (Robolectric draws no frames). */
    private void scrolled() {
        // The dispatch method is not public API, so reflection calls it; this runs the scroll
        // listeners the tracker registered.
        ReflectionHelpers.callInstanceMethod(container.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    private int count(int event) {
        return (int) events.stream().filter(e -> e == event).count();
    }

    /**
     * A missing key reads as 0, so a value of 1 proves exactly one recorded impression or click.
     */
    private int fcap(String type) {
        SharedPreferences prefs = activity.getSharedPreferences("jio_ad_counters", Context.MODE_PRIVATE);
        return prefs.getInt("fcap_camp_" + type, 0);
    }

    @Test
    public void registeredClickOpensUrlNotifiesAndFiresTrackersOnceAndImpressionsFireOnceWhenShown() throws Exception {
        // The advid and subscriber id are stored before the UID fetch starts, so the log line
        // carries adv9 and sub9. The click macro [ADVID] still becomes adv1, the value given to
        // the tracker.
        activity.getSharedPreferences("common_prefs", 0).edit().putString("advid", "adv9").putString("subscriberId_key", "sub9").commit();
        UidFetchController.Companion.getInstance(false).startPhoneAdvidFetch(activity);
        NativeAdTracker tracker = tracker("");
        tracker.registerImpression(activity, adView, container, container, List.of(cta));
        // Only the listed cta becomes clickable; the title gets no listener.
        assertFalse(title.hasOnClickListeners());

        cta.performClick();
        assertEquals(base + "/click", opened());
        assertEquals(1, count(JioAdView.EventListener.AD_CLICKED));
        // Waits for the two click trackers, k1 and k2.
        LocalServer.awaitClock(() -> hits.size() >= 2);
        // A second click must not fire k1 and k2 again; the exact sorted list at the end proves
        // it.
        cta.performClick();
        JioInterstitialAdView shown = new JioInterstitialAdView(activity, "nat-spot", InterstitialType.NATIVE, controller, controller.getAdPlayer(), "ccb");
        shown.setAdSpot(adView);
        // Showing twice with viewable impressions fired in between must still give each impression
        // and viewable tracker once.
        shown.showAd(null);
        tracker.fireViewableImpressions();
        shown.showAd(null);
        LocalServer.awaitClock(() -> hits.size() >= 5);
        // settle gives any late duplicate request time to arrive, so the exact five-path list
        // proves none came.
        LocalServer.settle();
        assertEquals(List.of("/both", "/i1?s=nat-spot", "/k1?a=adv1&u=uid1&c=ccb1&b=vw", "/k2", "/v2"),
                hits.stream().sorted().toList());
        assertEquals(1, fcap("i"));
        assertEquals(1, fcap("c"));
        String log = new String(java.nio.file.Files.readAllBytes(new java.io.File(activity.getFilesDir(), EventLogger.FILE_NAME).toPath()));
        assertTrue(log, log.contains("AdvID: adv9 | SubscriberID: sub9 | Adspot:nat-spot | event: IMP_FIRED"));
    }

    @Test
    public void clickGoesToChildrenOrKeyOrFallbackOrVastUrl() throws Exception {
        // The listed view is not inside the container, so no child, not even cta, gets a click
        // listener.
        tracker("").registerImpression(activity, adView, container, container, List.of(new TextView(activity)));
        assertFalse(cta.hasOnClickListeners());

        // With no clickable list every child becomes clickable, and the empty clickurl makes the
        // title open the fallback URL.
        tracker(",\"clickurl\":\"\"").registerImpression(activity, adView, container, container, null);
        title.performClick();
        assertEquals(base + "/fallback", opened());

        // The adrt value from the ad response switches the tracker from click listeners to key
        // handling.
        controller.parseAdResponse(null, false, null, null, null, null, Map.of("adrt", "23"));
        tracker("").registerImpression(activity, adView, container, container, List.of(cta));
        // With adrt 23 the left key is not consumed and opens nothing, while the centre key is
        // consumed and opens the click URL.
        assertFalse(adView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertNull(opened());
        assertTrue(adView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertEquals(base + "/click", opened());

        // -1 names no key: a touch device gets its click listeners.
        controller.parseAdResponse(null, false, null, null, null, null, Map.of("adrt", "-1"));
        tracker("").registerImpression(activity, adView, container, container, List.of(cta));
        cta.performClick();
        assertEquals(base + "/click", opened());

        controller.parseAdResponse(null, false, null, null, null, "<VAST version=\"3.0\"><Ad id=\"v1\"><InLine>"
                + "<Creatives><Creative><Linear><Duration>00:00:10</Duration><VideoClicks>"
                + "<ClickThrough>" + base + "/vast-click</ClickThrough></VideoClicks><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"500\" width=\"640\" height=\"360\">"
                + base + "/m.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>", null);
        // Data with a vast key opens the VAST ClickThrough from the parsed response instead of the
        // data's clickurl.
        tracker(",\"vast\":\"v\"").registerImpression(activity, adView, container, container, List.of(cta));
        cta.performClick();
        assertEquals(base + "/vast-click", opened());
    }

    @Test
    public void customImageForViewSizeElseNoFillAndHiddenForNonVideoAd() throws Exception {
        NativeAdTracker tracker = tracker(",\"customimage\":{\"300x250\":\"" + base + "/img.png\"}");
        // The size 300 by 250 matches the "300x250" key of customimage; 320 by 50 has no entry and
        // gives null.
        tracker.setViewSize(new int[]{300, 250});
        assertEquals(base + "/img.png", tracker.getCustomImage());
        tracker.setViewSize(new int[]{320, 50});
        assertNull(tracker.getCustomImage());
        // The tracker was never registered, so a missing size raises no error.
        assertTrue(errors.isEmpty());

        NativeAdTracker video = tracker(",\"vast\":\"v\"");
        // For a registered video ad, a missing custom image is null but reports nothing.
        video.registerImpression(activity, adView, container, container, null);
        video.setViewSize(new int[]{300, 250});
        assertNull(video.getCustomImage());
        assertTrue(errors.isEmpty());

        NativeAdTracker plain = tracker("");
        plain.registerImpression(activity, adView, container, container, null);
        plain.setViewSize(new int[]{300, 250});
        assertNull(plain.getCustomImage());
        // A registered non-video ad with no image for its size reports ERROR_NOFILL and hides the
        // ad view.
        assertEquals(1, errors.size());
        assertEquals(AdError.ErrorCode.ERROR_NOFILL, errors.get(0).getErrorCode());
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void onDestroyDuringTheRefreshThreadsCheckDoesNotCrashIt() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads go to the default handler, so it is swapped to collect
        // them instead of losing them.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        // A one-slot array lets the anonymous data class reach the tracker, which is assigned only
        // after the data is built.
        NativeAdTracker[] tracker = new NativeAdTracker[1];
        // isVideoAdType destroys the tracker while answering, so onDestroy lands in the middle of
        // the refresh check.
        NativeAdData data = new NativeAdData(new JSONObject("{\"title\":\"Polo\"}")) {
            @Override
            public boolean isVideoAdType(JioAdView.AdType adType) {
                tracker[0].onDestroy();
                return false;
            }
        };
        tracker[0] = new NativeAdTracker(activity, data, "nat-spot", "ccb1", "adv1", "uid1", Map.of(), controller);
        try {
            tracker[0].registerImpression(activity, adView, container, container, null);
            scrolled();
            // Waits until either a refresh event arrives or a thread has died.
            LocalServer.awaitClock(() -> count(JioAdView.EventListener.AD_REFRESH) > 0 || !uncaught.isEmpty());
        } finally {
            // Restores the previous handler even when the wait fails, so later tests keep normal
            // crash reporting.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals(List.of(), uncaught);
    }

    @Test
    public void visibleContainerRefreshesNonVideoAdOnceAndOnDestroyStopsAll() throws Exception {
        // A video tracker is registered on the same container first; the single refresh counted
        // afterwards shows it adds none.
        tracker(",\"vast\":\"v\"").registerImpression(activity, adView, container, container, null);
        NativeAdTracker tracker = tracker("");
        tracker.registerImpression(activity, adView, container, container, null);
        scrolled();
        LocalServer.awaitClock(() -> count(JioAdView.EventListener.AD_REFRESH) > 0);
        LocalServer.settle();
        // After settling, one scroll has produced exactly one refresh and one visibility change.
        assertEquals(1, count(JioAdView.EventListener.AD_REFRESH));
        assertEquals(1, count(JioAdView.EventListener.AD_VISIBILITY_CHANGED));

        // After onDestroy, clicks, tracker calls and scrolls must all do nothing: no intent, no
        // requests and no new visibility event.
        tracker.onDestroy();
        title.performClick();
        tracker.fireImpressionUrls();
        tracker.fireViewableImpressions();
        tracker.fireClickTrackers();
        scrolled();
        LocalServer.settle();
        assertNull(opened());
        assertTrue(hits.isEmpty());
        assertEquals(1, count(JioAdView.EventListener.AD_VISIBILITY_CHANGED));
        assertNull(tracker.getNativeTitle());
    }
}
