/*
 * Tests the order of targets ClickHandler tries: the call-to-action URL first, then the click URL,
 * then the fallback. A custom-scheme URL opens only when an activity is registered for it; an http
 * URL from the local server opens without one. When nothing can be opened, the handler reports
 * ERROR_UNKNOWN naming the URL, calls no listener and sends no tracker. Each click builds a fresh
 * handler whose listener counts clicks, and tracker requests go to a recording server.
 */
package app.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.galsavik.jioads.adinterfaces.AdError;
import com.galsavik.jioads.adinterfaces.JioAdView;
import ads.request.LocalServer;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.player.PlayerControl;

/** ClickHandler opens the click URL, fires the tracker and calls its listener. */
@RunWith(RobolectricTestRunner.class)
public class ClickHandlerTest {
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private Activity activity;
    private JioAdView adView;
    private PlayerControl player;
    private final List<AdError> errors = new ArrayList<>();
    /**
     * Counts listener calls; opened clicks add one and failed ones add none.
     */
    private int clicks;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.recorder(hits);
        base = LocalServer.url(server, "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new JioAdView(activity, "spot-7", JioAdView.AdType.CUSTOM_NATIVE);
        player = adView.getAdViewController().getAdPlayer();
        player.addErrorListener((view, error) -> errors.add(error));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void click(String cta, String clickUrl, String fallback, String tracker) {
        // The handler fills [AD_SIZE] in the tracker URL from "300x250".
        new ClickHandler(activity, adView, player, cta, clickUrl, fallback, "ccb1", "300x250", 1, false,
                () -> clicks++, tracker).handleClick();
    }

    private void resolves(String url) {
        // Registers an activity for ACTION_VIEW on url so the handler sees that URL as openable;
        // other custom-scheme URLs stay unresolvable.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.shop.app";
        info.activityInfo.name = "com.shop.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private Uri nextStarted() {
        // Pops the next started intent, so each call consumes it; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getData();
    }

    @Test
    public void handleClickOpensDeepLinkFiresTrackerAndCallsListener() throws Exception {
        resolves("shop://item/7");
        // The call-to-action deep link wins over the http click URL. The tracker macros become
        // spot-7 and 300x250.
        click("shop://item/7", base + "/click", base + "/fallback", base + "/trk?spot=[ADSPOT_ID]&size=[AD_SIZE]");
        assertEquals(Uri.parse("shop://item/7"), nextStarted());
        assertEquals(1, clicks);
        // The tracker request is sent asynchronously, so the test waits for it.
        LocalServer.await(() -> hits.size() >= 1);
        assertEquals(List.of("/trk?spot=spot-7&size=300x250"), hits);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void handleClickFallsBackThenUsesBrowserAndReportsUnopenableUrl() throws Exception {
        resolves("shop://fallback");
        // The empty call-to-action and unresolvable click URL are skipped, and the registered
        // fallback opens.
        click("", "shop://missing", "shop://fallback", null);
        assertEquals(Uri.parse("shop://fallback"), nextStarted());

        // With a null call-to-action, the http click URL opens even though no activity was
        // registered for it.
        click(null, base + "/page", "shop://none", null);
        assertEquals(Uri.parse(base + "/page"), nextStarted());

        click(null, "shop://missing", "", base + "/trk");
        assertNull(nextStarted());
        // Two clicks opened something and the third did not, so the listener ran twice.
        assertEquals(2, clicks);
        assertEquals(1, errors.size());
        assertEquals(AdError.ErrorCode.ERROR_UNKNOWN, errors.get(0).getErrorCode());
        assertTrue(errors.get(0).getErrorDescription().contains("shop://missing"));
        // The sleep and idle give any tracker request time to arrive, so the absence of /trk shows
        // none was sent.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hits.contains("/trk"));
    }
}
