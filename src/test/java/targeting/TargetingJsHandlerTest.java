/*
 * Drives TargetingJsHandler under Robolectric by reading its private webView field, faking the
 * WebViewClient page callbacks and calling its JsBridge directly. A request from
 * checkAdLevelTargeting shows up as a javascript: URL that calls cq.getTargettedAds once the page
 * has started and finished. The bridge's answers then reach the AdEventListener once per request.
 * When the page fails, no bridge answer comes or reset intervenes, the request is answered with
 * null after about three seconds. Every answer, whichever listener method carries it, lands in the
 * shared answers list, which each test polls.
 */
package targeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galsavik.jioads.adinterfaces.AdError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ads.request.LocalServer;
import app.player.AdEventListener;
import app.timer.TargetingJs;

@RunWith(RobolectricTestRunner.class)
public class TargetingJsHandlerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Synchronized because the listener may be called from another thread while the test thread
     * reads the list.
     */
    private final List<Object> answers = Collections.synchronizedList(new ArrayList<>());
    private final AdEventListener listener = new AdEventListener() {
        @Override public void onEvent(Object data) { answers.add(data); }
        @Override public void onAdReady(AdError error) { answers.add(error); }
    };

    /** The handler's WebView once the script has been put into it. */
    private ShadowWebView loaded(TargetingJsHandler handler) throws Exception {
        // The field is private, so it is read reflectively. Polling for loaded data shows the page
        // HTML was handed to loadDataWithBaseURL, not just that the view exists.
        Field f = TargetingJsHandler.class.getDeclaredField("webView");
        f.setAccessible(true);
        LocalServer.await(() -> {
            try {
                WebView view = (WebView) f.get(handler);
                return view != null && shadowOf(view).getLastLoadDataWithBaseURL() != null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw checked exceptions, so a reflection failure fails the
                // test as an AssertionError.
                throw new AssertionError(e);
            }
        });
        return shadowOf((WebView) f.get(handler));
    }

    private void check(TargetingJsHandler handler) throws Exception {
        // Every test reuses this single-ad request. Its content never decides the outcome because
        // the bridge answers are faked.
        handler.checkAdLevelTargeting("spot1", new JSONArray("[{\"id\":\"ad1\",\"expression\":\"g == m\"}]"),
                new JSONObject("{\"g\":\"m\"}"), listener);
    }

    @Test
    public void checkAdLevelTargetingAnswersOnceThroughTheBridge() throws Exception {
        TargetingJsHandler handler = new TargetingJsHandler(activity);
        ShadowWebView web = loaded(handler);
        // The asset script is already in the page before any request is made.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("getTargettedAds: function"));
        check(handler);
        // Page start and finish are faked with null views so that the request queued above can be
        // run in the page.
        web.getWebViewClient().onPageStarted(null, "", null);
        web.getWebViewClient().onPageFinished(null, "");
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:cq.getTargettedAds(JSON.parse(\""));
        TargetingJsHandler.JsBridge bridge = (TargetingJsHandler.JsBridge) web.getJavascriptInterface("tvjsInterface");
        // Two bridge answers for one request give a single entry, the ad id array. The expression
        // result that follows is not delivered, as the later assertions show.
        bridge.onMatchTargettedAds(new String[]{"ad1"});
        bridge.onMatchTargetingExpression(true);
        LocalServer.await(() -> answers.size() == 1);

        // The second request is answered by the expression callback alone, so its answer is a
        // Boolean.
        check(handler);
        bridge.onMatchTargetingExpression(false);
        LocalServer.await(() -> answers.size() == 2);
        // The pause lets a stray duplicate answer arrive before the count is checked again.
        Thread.sleep(100);
        assertEquals(2, answers.size());
        // The array answer arrives as a String[] equal to what the bridge was given.
        assertArrayEquals(new String[]{"ad1"}, (String[]) answers.get(0));
        assertEquals(false, answers.get(1));
    }

    @Test
    public void savedScriptIsLoadedBeforeTheAsset() throws Exception {
        TargetingJs.INSTANCE.saveTargetingFile(activity, "var cq = 'saved';");
        ShadowWebView web = loaded(new TargetingJsHandler(activity));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<script>var cq = 'saved';\n</script>"));
    }

    @Test
    public void failsAfterThreeSecondsOnWebViewErrorAndWithoutAnswer() throws Exception {
        TargetingJsHandler handler = new TargetingJsHandler(activity);
        ShadowWebView web = loaded(handler);
        Instant start = Instant.now();
        check(handler);
        // Error code -2 is Android's host lookup failure. After it, the request is not evaluated
        // and has to wait for the timer.
        web.getWebViewClient().onReceivedError(null, -2, "host lookup failed", "about:blank");
        LocalServer.await(() -> answers.size() == 1);
        // The 2900 ms bound, rather than 3000, leaves slack for clock granularity and for start
        // being taken before check runs.
        assertTrue("an array request is answered by the timer", Duration.between(start, Instant.now()).toMillis() >= 2900);

        start = Instant.now();
        check(handler);
        // Takes the WebView the field holds after the error, waiting until that view has been
        // given the page, so the bridge comes from that view.
        web = loaded(handler);
        LocalServer.await(() -> answers.size() == 2);
        assertTrue(Duration.between(start, Instant.now()).toMillis() >= 2900);
        ((TargetingJsHandler.JsBridge) web.getJavascriptInterface("tvjsInterface")).onMatchTargetingExpression(true);
        Thread.sleep(100);
        assertEquals("[null, null]", answers.toString());
    }

    /** A reset between posting an evaluation and its run leaves the request to the timer. */
    @Test
    public void resetBeforeAPostedEvaluationLeavesTheAnswerToTheTimer() throws Exception {
        TargetingJsHandler handler = new TargetingJsHandler(activity);
        ShadowWebView web = loaded(handler);
        // The page is finished first, so the request can be evaluated at once instead of waiting
        // for a page load.
        web.getWebViewClient().onPageStarted(null, "", null);
        web.getWebViewClient().onPageFinished(null, "");
        // check runs on its own thread, so the handler has to post the evaluation. Joining first
        // means reset on this thread comes after the post and before the posted work runs.
        Thread worker = new Thread(() -> {
            try {
                check(handler);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        worker.start();
        worker.join();
        handler.reset();
        LocalServer.await(() -> answers.size() == 1);
        // The single answer is the timer's null, not a bridge result.
        assertEquals("[null]", answers.toString());
    }
}
