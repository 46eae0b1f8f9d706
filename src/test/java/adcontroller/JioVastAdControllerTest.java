/*
 * Feeds VAST XML to an instream-video ad view's controller. Each test then checks the parsed
 * model, the view's state, the listener events and the requests that reach a local recording
 * server. Every URL in the test XML points at that server, so tracking and error requests are read
 * back from the hits queue. tearDown stops the server and resets the shared UID controller.
 */
package adcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.videoselect.Creative;
import app.videoselect.MediaFileSelector;
import com.galsavik.jioads.adinterfaces.AdError;
import com.galsavik.jioads.adinterfaces.JioAdView;
import ads.request.LocalServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.concurrent.*;

/** A VAST response parsed by the ad view's controller fills the VAST model and readies the ad; VastErrorLogger sends its error URLs. */
@RunWith(RobolectricTestRunner.class)
public class JioVastAdControllerTest {
    /**
     * Holds each request's path and query, e.g. /ct?s=spot&a=adv9&u=sub9. It blocks, so a test can
     * wait for requests sent from other threads.
     */
    private final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;
    private JioAdView view;
    /**
     * Player events and error codes share this list, so their combined order is asserted.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.recorder(hits);
        base = LocalServer.url(server, "");
        view = new JioAdView(Robolectric.buildActivity(Activity.class).setup().get(), "spot", JioAdView.AdType.INSTREAM_VIDEO);
        view.getAdViewController().getAdPlayer().addListener((v, e) -> events.add(e));
        view.getAdViewController().getAdPlayer().addErrorListener((v, e) -> events.add(e.getErrorCode()));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Ids loaded during a test live in this shared instance, and the reset keeps them out of
        // the next test.
        UidFetchController.Companion.getInstance(false).reset();
    }

    /**
     * Builds ad a1 with sequence 2, a linear creative and a companion. The linear creative has a
     * 5-second skip offset, a 30-second duration, a click tracker with macros and one media file
     * of the given type. Each &amp; reads as &, so the click tracker has three query parameters.
     */
    private String vast(String type) {
        return "<VAST version=\"3.0\"><Ad id=\"a1\" sequence=\"2\"><InLine><AdTitle>Title</AdTitle>"
                + "<Error><![CDATA[" + base + "/err?c=[ERRORCODE]]]></Error><Creatives>"
                + "<Creative adId=\"c1\"><Linear skipoffset=\"00:00:05\"><Duration>00:00:30</Duration>"
                + "<VideoClicks><ClickThrough>https://brand.example/</ClickThrough>"
                + "<ClickTracking>" + base + "/ct?s=[ADSPOT_ID]&amp;a=[ADVID]&amp;u=[UID]</ClickTracking></VideoClicks><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"" + type + "\" bitrate=\"500\" width=\"640\" height=\"360\">"
                + base + "/m.mp4</MediaFile></MediaFiles></Linear></Creative>"
                + "<Creative><CompanionAds><Companion><HTMLResource><![CDATA[<p>c</p>]]></HTMLResource></Companion>"
                + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    @Test
    public void vastResponseFillsModelAndPreparesAd() throws Exception {
        view.getAdViewController().parseAdResponse(null, false, null, null, null, vast("video/mp4"), null);
        // PREPARED holds as soon as parseAdResponse returns, but AD_PREPARED reaches the listener
        // only after the main looper is idled.
        assertEquals(JioAdView.AdState.PREPARED, view.getAdState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(JioAdView.EventListener.AD_PREPARED), events);

        JioVastAdController vast = (JioVastAdController) view.getAdViewController().getStateBinding();
        MediaFileSelector selector = vast.getMediaFileSelector();
        Creative ad = selector.getAds().get(0);
        // Duration 00:00:30 comes out as 30 and sequence as the number 2, while the skip offset
        // keeps its text form.
        assertEquals(Arrays.asList("a1", 2, "00:00:05", "<p>c</p>", "Title", 30),
                Arrays.asList(ad.getId(), ad.getSequence(), ad.getSkipOffset(), ad.getCompanion(), ad.getInLine().getTitle(), ad.getDuration()));
        assertEquals("c1", ad.getInLine().getItems().get(0).getAdId());
        assertEquals(base + "/m.mp4", vast.getMediaUrl(0));
        // [ERRORCODE] stays in the stored URL, so a code is filled in only when an error is fired.
        assertEquals(base + "/err?c=[ERRORCODE]", vast.getErrorUrl(0));
        assertEquals("https://brand.example/", vast.getClickUrl("a1"));
        assertEquals("a1", view.getAdViewController().getVastAdId());

        // These entries become [ADVID] and [UID], and the view's spot id becomes [ADSPOT_ID].
        // startPhoneAdvidFetch falls back to the stored advid, as UidFetchControllerTest shows.
        view.getContext().getSharedPreferences("common_prefs", 0).edit().putString("advid", "adv9")
                .putString("subscriberId_key", "sub9").commit();
        UidFetchController.Companion.getInstance(false).startPhoneAdvidFetch(view.getContext());
        vast.trackClick(view.getContext(), "a1", "ccb", 1);
        assertEquals("/ct?s=spot&a=adv9&u=sub9", hits.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void vpaidScriptRowsAreNotHandedToThePlayer() {
        // substring(20) drops the 20-character opening <VAST version="3.0"> tag. The response
        // therefore holds ad v, whose only file is a VPAID script, and then ad a1.
        view.getAdViewController().parseAdResponse(null, false, null, null, null, "<VAST><Ad id=\"v\"><InLine><Creatives>"
                + "<Creative><Linear><MediaFiles><MediaFile apiFramework=\"VPAID\" type=\"application/javascript\">" + base
                + "/v.js</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>"
                + vast("video/mp4").substring(20), null);
        JioVastAdController vast = (JioVastAdController) view.getAdViewController().getStateBinding();
        // Index 0 is a1's mp4, so the script row is not among the player's media.
        assertEquals(base + "/m.mp4", vast.getMediaUrl(0));
    }

    @Test
    public void responsesWithoutAPlayableAdAreReported() {
        // An empty VAST gives no fill, a response whose only file is x-flv fails player
        // preparation, and truncated XML gives no fill. The codes are recorded without idling the
        // looper.
        view.getAdViewController().parseAdResponse(null, false, null, null, null, "<VAST version=\"3.0\"/>", null);
        view.getAdViewController().parseAdResponse(null, false, null, null, null, vast("video/x-flv"), null);
        view.getAdViewController().parseAdResponse(null, false, null, null, null, "<VAST><Ad>", null);
        assertEquals(Arrays.asList(AdError.ErrorCode.ERROR_NOFILL, AdError.ErrorCode.ERROR_PLAYER_PREPARATION_FAILED,
                AdError.ErrorCode.ERROR_NOFILL), events);
        assertEquals(JioAdView.AdState.FAILED, view.getAdState());
    }

    @Test
    public void errorLoggerFireCallsSendEachErrorUrlWithItsCode() throws Exception {
        String e = base + "/";
        JioVastAdController vast = new JioVastAdController(view.getContext(), view, view.getAdViewController().getAdPlayer());
        vast.loadVast("<VAST><Ad id=\"i\"><InLine><Error>" + e + "i?c=[ERRORCODE]&amp;s=[ADSPOT_ID]</Error></InLine></Ad>"
                + "<Ad id=\"w\"><Wrapper><Error>" + e + "w?c=[ERRORCODE]</Error></Wrapper></Ad></VAST>");
        MediaFileSelector selector = vast.getMediaFileSelector();
        Creative inLine = selector.getAds().get(0), wrapper = selector.getAds().get(1);

        VastErrorLogger logger = new VastErrorLogger(view.getContext(), false);
        // Paths t and p are used only by the two timeout calls, and both come back with 402.
        logger.fireMediaUriTimeoutError(e + "t?c=[ERRORCODE]", "spot", "ifa", "t", null, null, null, view);
        logger.fireMediaUriTimeoutErrorPostLog(e + "p?c=[ERRORCODE]", "spot", "ifa", "t", null, null, null, view);
        logger.fireWrapperError(wrapper, "spot", "ifa", "t", null, null, null, view);
        logger.fireWrapperRedirectError(wrapper, "spot", "ifa", "t", null, null, null, view);
        // The empty-wrapper call arrives with 303.
        logger.fireWrapperEmptyError(e + "e?c=[ERRORCODE]", "spot", "ifa", "t", null, null, null, view);
        // With a null spot id nothing is sent, so no never path is expected.
        logger.fireWrapperEmptyError(e + "never", null, "ifa", "t", null, null, null, view);
        logger.fireNotValidSchemaError(inLine, "spot", "ifa", "t", null, null, null, view);
        logger.fireNotValidSchemaError(wrapper, "spot", "ifa", "t", null, null, null, view);
        logger.fireErrorsForAds(selector, "spot", "ifa", "t", null, null, null, view);
        logger.fireMediaFileDisplayError(e + "d?c=[ERRORCODE]", "spot", "ifa", "t", null, null, null, view);

        TreeSet<String> got = new TreeSet<>();
        // Requests arrive unordered from other threads, so nine are compared as a set. The last
        // short wait proves that no tenth request was sent.
        for (int i = 0; i < 9; i++) got.add(hits.poll(5, TimeUnit.SECONDS));
        // The i and w error URLs are fired by several calls. In total w arrives with 300, 301 and
        // an empty code, i arrives with 101 and an empty code, and d also arrives with an empty
        // code.
        assertEquals(new TreeSet<>(Arrays.asList("/t?c=402", "/p?c=402", "/w?c=300", "/w?c=301", "/e?c=303",
                "/i?c=101&s=spot", "/i?c=&s=spot", "/w?c=", "/d?c=")), got);
        assertEquals(null, hits.poll(300, TimeUnit.MILLISECONDS));
    }
}
