/*
 * Tests JioInterstitialAdView with the controller and player that a real JioAdView creates. It
 * covers HTML, companion and native interstitials, which start JioInterstitalAdActivity, and VAST
 * video, which starts JioVastInterstitialActivity or plays over the native ad view. The html and
 * video helpers first feed a response through controller.parseAdResponse, so header values such as
 * skd, im and mdt reach the view through the controller. Each test then builds the started
 * activity from its recorded intent and drives the WebView client and the main looper clock by
 * hand. Results land in got, where player error codes and timer callback strings keep their order,
 * and VAST error beacons reach the recorder server in hits.
 */
package app.interstitial.html;

import static org.junit.Assert.*;
import static app.interstitial.html.JioInterstitialAdView.InterstitialType.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adcontroller.AdViewController;
import adcontroller.JioVastAdController;
import app.interstitial.html.JioInterstitialAdView.InterstitialType;
import app.player.AdPlayer;
import app.player.TimerCallback;
import com.galsavik.jioads.R;
import com.galsavik.jioads.adinterfaces.AdError.ErrorCode;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.adinterfaces.JioAds;
import com.galsavik.jioads.interstitial.JioInterstitalAdActivity;
import com.galsavik.jioads.interstitial.JioVastInterstitialActivity;
import ads.request.LocalServer;
import com.sun.net.httpserver.HttpServer;
import companion2.CompanionWebView;
import companion2.WebViewControllerContainer;
import player.ExoPlayerView;
import player.VideoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

/** JioInterstitialAdView with the AdViewController and PlayerControl the SDK creates for a JioAdView. */
@RunWith(RobolectricTestRunner.class)
public class JioInterstitialAdViewTest {
    /**
     * A minimal page given to showAd, which the HTML tests expect to see loaded unchanged in the
     * WebView.
     */
    private static final String HTML = "<html><body><a href='https://brand.example/'>ad</a></body></html>";
    /**
     * A blocking queue, so a test can wait up to a timeout for a beacon sent from another thread.
     */
    private final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
    /**
     * Error codes and timer callback strings share one list, so assertions also check the order
     * between them.
     */
    private final List<Object> got = new ArrayList<>();
    private HttpServer server;
    private String base;
    private Activity activity;
    private JioAdView view;
    private AdViewController controller;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.recorder(hits);
        base = LocalServer.url(server, "");
        // The held-WebView controller comes from a companion object and lives beyond a single
        // test, so it is released here before each test.
        WebViewControllerContainer.Companion.getController().release();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new JioAdView(activity, "spot", JioAdView.AdType.INTERSTITIAL);
        controller = view.getAdViewController();
        controller.getAdPlayer().addErrorListener((v, e) -> got.add(e.getErrorCode()));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private JioInterstitialAdView html(InterstitialType type, String header, String value) {
        // Only the header map is filled in, and a null header name passes a null map rather than
        // an empty one.
        controller.parseAdResponse(null, false, null, null, null, null, header == null ? null : Collections.singletonMap(header, value));
        JioInterstitialAdView ad = new JioInterstitialAdView(activity, "spot", type, controller, controller.getAdPlayer(), "ccb");
        ad.setAdSpot(view);
        return ad;
    }

    /**
     * Each call removes and returns the next intent the activity started, or null when none is
     * left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private JioInterstitalAdActivity show(JioInterstitialAdView ad) {
        ad.showAd(HTML);
        return Robolectric.buildActivity(JioInterstitalAdActivity.class, started()).setup().get();
    }

    private static View child(Activity shown, int id) {
        return ((ViewGroup) shown.findViewById(id)).getChildAt(0);
    }

    private static CompanionWebView loaded(Activity shown) {
        CompanionWebView web = (CompanionWebView) child(shown, R.id.jio_interstitial_html);
        // The shadow WebView never finishes a load by itself, so the test fires onPageFinished to
        // let the activity go on as if a load had ended.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        return web;
    }

    private JioInterstitialAdView video(InterstitialType type, String media, String timeout, List<Object[]> rows) {
        // The VAST holds one progressive mp4 and an Error URL on the recorder server with an
        // [ERRORCODE] macro. The mdt value is counted in seconds in these tests: "2" times out
        // after 2000 ms of looper time.
        controller.parseAdResponse(null, false, null, null, null, "<VAST><Ad id=\"a1\"><InLine><Error>" + base
                + "/err?c=[ERRORCODE]</Error><Creatives><Creative><Linear><MediaFiles><MediaFile delivery=\"progressive\""
                + " type=\"video/mp4\">" + base + media + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>",
                Collections.singletonMap("mdt", timeout));
        JioVastAdController vast = (JioVastAdController) controller.getStateBinding();
        JioInterstitialAdView ad = new JioInterstitialAdView(activity, "spot", type, controller,
                controller.getAdPlayer(), vast, rows != null ? rows : vast.getMediaFileSelector().buildQualifiedList(activity, view), 0L, "ccb");
        ad.setVideoListener(new TimerCallback() {
            // onProgress adds "position/duration", onFinish adds "skip", and onStart adds
            // "complete", which is the mapping the assertions below expect.
            public void onProgress(long position, long duration) { got.add(position + "/" + duration); }
            public void onStateChanged(boolean running) { }
            public void onFinish() { got.add("skip"); }
            public void onStart() { got.add("complete"); }
        });
        ad.setAdSpot(view);
        return ad;
    }

    private void media(String path, int preparationDelay) {
        // Gives the URL 2500 ms of media that is prepared after preparationDelay ms. In
        // ShadowMediaPlayer a delay of -1 means preparation never completes, and the timeout tests
        // rely on that.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + path), new MediaInfo(2500, preparationDelay));
    }

    private static View player(Intent intent) {
        // The player view is expected as the first child of the activity's content view.
        return child(Robolectric.buildActivity(JioVastInterstitialActivity.class, intent).setup().get(), android.R.id.content);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void htmlAdCountsDownThenClosesOnClick() {
        html(STATIC, "skd", "3").showAd(HTML);
        Intent intent = started();
        assertEquals(JioInterstitalAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("html", intent.getStringExtra("adType"));
        assertFalse(intent.getBooleanExtra("isEndCard", true));

        JioInterstitalAdActivity shown = Robolectric.buildActivity(JioInterstitalAdActivity.class, intent).setup().get();
        assertEquals(HTML, shadowOf(loaded(shown)).getLastLoadDataWithBaseURL().data);
        TextView close = shown.getWindow().getDecorView().findViewWithTag("NativeAdSkipElement");
        List<String> texts = new ArrayList<>();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // Takes a text sample right after showing and then after each of three seconds. With skd 3
        // this gives "Skip in 3", "Skip in 2" and "Skip in 1", and then the right-hand close icon
        // with empty text.
        for (long step : new long[]{0, 1000, 1000, 1000}) {
            idle(step);
            texts.add(close.getText() + (close.getCompoundDrawables()[2] != null ? "+icon" : ""));
        }
        assertEquals(Arrays.asList("Skip in 3", "Skip in 2", "Skip in 1", "+icon"), texts);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void companionAndNativeStartTheActivityWithTheirType() {
        html(COMPANION, null, null).showAd(HTML);
        Intent companion = started();
        assertEquals("html", companion.getStringExtra("adType"));
        // Companion ads start the same activity as static ones, but with isEndCard true.
        assertTrue(companion.getBooleanExtra("isEndCard", false));

        // A native ad shows no HTML, and the activity places the JioAdView itself in its content.
        html(NATIVE, null, null).showAd(null);
        Intent nativeAd = started();
        assertEquals("native", nativeAd.getStringExtra("adType"));
        assertSame(view, child(Robolectric.buildActivity(JioInterstitalAdActivity.class, nativeAd).setup().get(), android.R.id.content));
    }

    @Test
    public void impressionHeaderShowsTheHeldWebViewAtOnceAndCloseReleasesIt() {
        CompanionWebView held = new CompanionWebView(activity, controller.getAdPlayer(), false);
        WebViewControllerContainer.Companion.getController().setup(view, held);
        // The im header makes the activity show the WebView held in the container, and closing it
        // detaches that WebView and clears the container's reference.
        JioInterstitalAdActivity shown = show(html(STATIC, "im", "impression()"));
        assertSame(held, child(shown, R.id.jio_interstitial_html));
        shown.getWindow().getDecorView().findViewWithTag("NativeAdSkipElement").performClick();
        assertTrue(shown.isFinishing());
        assertNull(held.getParent());
        assertNull(WebViewControllerContainer.Companion.getController().getAdWebView());
    }

    @Test
    public void tvUsesTheStbLayoutWithABackArrowAndAFocusSkipView() {
        // With the television qualifier, the close view carries the back-arrow drawable and gives
        // way to the focused skip view when it takes focus.
        RuntimeEnvironment.setQualifiers("+television");
        JioInterstitalAdActivity shown = show(html(STATIC, null, null));
        loaded(shown);
        TextView close = shown.getWindow().getDecorView().findViewWithTag("NativeAdSkipElement");
        View skip = shown.getWindow().getDecorView().findViewWithTag("NativeAdSkipElementFocused");
        assertEquals(R.drawable.jio_back_arrow, shadowOf(close.getCompoundDrawables()[2]).getCreatedFromResId());
        close.getOnFocusChangeListener().onFocusChange(close, true);
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());
    }

    @Test
    public void tvCountdownEndsOnceSoTheFocusedSkipViewStays() {
        RuntimeEnvironment.setQualifiers("+television");
        JioInterstitalAdActivity shown = show(html(STATIC, "skd", "1"));
        loaded(shown);
        TextView close = shown.getWindow().getDecorView().findViewWithTag("NativeAdSkipElement");
        View skip = shown.getWindow().getDecorView().findViewWithTag("NativeAdSkipElementFocused");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        idle(1000);
        // The one-second countdown has already ended before focus moves, so two more seconds must
        // not bring the close view back.
        close.getOnFocusChangeListener().onFocusChange(close, true);
        idle(2000);
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());
    }

    @Test
    public void videoPlaysTheFirstMediaUrlAndReportsThroughTheTimerCallback() {
        media("/ad.mp4", 100);
        video(VIDEO, "/ad.mp4", "5", null).playVideo(-1, -1);
        Intent intent = started();
        assertEquals(JioVastInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(base + "/ad.mp4", intent.getStringExtra("video_url"));
        assertTrue(player(intent) instanceof VideoPlayerView);
        // The first 100 ms completes preparation, and 7500 ms more plays the 2500 ms clip to its
        // end. Progress is expected at 0, 1000 and 2000 before "complete".
        idle(100);
        idle(7500);
        assertEquals(Arrays.asList("0/2500", "1000/2500", "2000/2500", "complete"), got);

        ((AdPlayer) controller.getAdPlayer()).setPlayerType(JioAds.PlayerType.EXO_PLAYER);
        video(VIDEO, "/ad.mp4", "5", null).playVideo(-1, -1);
        assertTrue(player(started()) instanceof ExoPlayerView);
    }

    @Test
    public void nativeVideoAdPlaysItsPlayerOverTheAdView() {
        media("/ad.mp4", 100);
        JioInterstitalAdActivity shown = show(video(NATIVE, "/ad.mp4", "5", null));
        ViewGroup content = shown.findViewById(android.R.id.content);
        assertSame(view, content.getChildAt(0));
        idle(100);
        // The player is added over the ad view as the second child and is playing once the 100 ms
        // preparation has passed.
        assertTrue(((VideoPlayerView) content.getChildAt(1)).isPlaying());
    }

    @Test
    public void videoErrorsAreReported() throws Exception {
        media("/a.mp4", 100);
        video(VIDEO, "/a.mp4", "5", new ArrayList<>()).playVideo(-1, -1);
        // With an empty media list no activity starts, and preparation failure is reported at
        // once.
        assertNull(started());
        assertEquals(Arrays.asList(ErrorCode.ERROR_PLAYER_PREPARATION_FAILED), got);

        got.clear();
        // The data-source exception is reported while the view is being built, before any
        // playVideo call, and comes after a "skip" from onFinish.
        ShadowMediaPlayer.addException(DataSource.toDataSource(base + "/bad.mp4"), new IOException("bad"));
        video(VIDEO, "/bad.mp4", "5", null);
        assertEquals(Arrays.asList("skip", ErrorCode.ERROR_PLAYER_PREPARATION_FAILED), got);

        got.clear();
        media("/slow.mp4", -1);
        video(VIDEO, "/slow.mp4", "2", null);
        idle(2000);
        // Media that never prepares with mdt "2" reports ERROR_TIMEOUT after 2000 ms, and the
        // error URL is then requested with the macro replaced by 402.
        assertEquals(Arrays.asList(ErrorCode.ERROR_TIMEOUT), got);
        assertEquals("/err?c=402", hits.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void secondAdClosesTheFirstAndCleanUpDropsEverything() {
        JioInterstitialAdView ad = html(STATIC, null, null);
        JioInterstitalAdActivity first = show(ad);
        assertTrue(JioInterstitalAdActivity.Companion.isAdShowing());
        // Showing again while the first activity is up finishes that activity and starts a new
        // one.
        ad.showAd(HTML);
        assertTrue(first.isFinishing());
        assertNotNull(started());

        media("/slow.mp4", -1);
        JioInterstitialAdView videoAd = video(VIDEO, "/slow.mp4", "1", null);
        // After cleanUp, idling past the one-second mdt and then calling playVideo starts no
        // activity and adds no events.
        videoAd.cleanUp();
        idle(2000);
        videoAd.playVideo(-1, -1);
        assertNull(started());
        assertTrue(got.isEmpty());
    }
}
