/*
 * Drives JioMediationVideoController the way IMA would. A hand-built AdsManager logs every call
 * the controller makes into `calls` and keeps the listeners it registers, so the tests can fire ad
 * events and errors back at the controller. The first test follows the manager through loading,
 * pause and resume, and completion. The second checks where the controller's ad container sits
 * among JioAdView children. The third plays a local WAV file, then a missing file, through the
 * controller's VideoAdPlayer in an ExoPlayerView, and logs every callback into the same `calls`
 * list.
 */
package com.galsavik.jioads.mediation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsavik.jioads.adinterfaces.JioAdView;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.request.LocalServer;
import player.ExoPlayerView;
import player.ExoPlayerViewTest;

@RunWith(RobolectricTestRunner.class)
public class JioMediationVideoControllerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds manager calls and player callbacks in the order they happened; the asserts compare the
     * whole list, so any extra or reordered call fails a test.
     */
    private final List<String> calls = new ArrayList<>();
    private final JioMediationVideoController controller = new JioMediationVideoController();
    private final JioAdView adView = new JioAdView(RuntimeEnvironment.getApplication(), "spot-1", JioAdView.AdType.INSTREAM_VIDEO);
    private AdErrorEvent.AdErrorListener errorListener;
    private AdEvent.AdEventListener eventListener;

    /** The IMA ads manager as IMA hands it over: records what the controller asks of it. */
    private final AdsManager manager = new AdsManager() {
        // Keeping the registered listeners lets `event()` and the error test call the controller
        // back directly.
        public void addAdErrorListener(AdErrorEvent.AdErrorListener l) { errorListener = l; }
        public void addAdEventListener(AdEvent.AdEventListener l) { eventListener = l; }
        public void init() { calls.add("init"); }
        public void start() { calls.add("start"); }
        public void pause() { calls.add("pause"); }
        public void resume() { calls.add("resume"); }
        public void destroy() { calls.add("destroy"); }
        public Ad getCurrentAd() { return () -> "ad-1"; }
    };

    private void event(AdEvent.AdEventType type) {
        // The event is a lambda that supplies only its type, which is all these tests pass in.
        eventListener.onAdEvent(() -> type);
    }

    @Test
    public void loadedManagerStartsFollowsEventsAndPausesResumes() {
        controller.attachContainer(adView);
        // Handing over the manager must register the controller itself as both error and event
        // listener; "init" comes from this load, as the third test sees it with no LOADED event.
        controller.onAdsManagerLoaded(() -> manager);
        assertSame(controller, errorListener);
        assertSame(controller, eventListener);
        event(AdEvent.AdEventType.LOADED);
        // After loading and one LOADED event, the manager has been initialised and started exactly
        // once.
        assertEquals(Arrays.asList("init", "start"), calls);

        // While paused, a LOADED event must not start the manager, so no "start" falls between
        // "pause" and "resume". After `resume(true)` the next LOADED starts it again,
        // ALL_ADS_COMPLETED destroys it, and `pause(false)` afterwards adds no call.
        controller.pause(true);
        event(AdEvent.AdEventType.LOADED);
        controller.resume(true);
        event(AdEvent.AdEventType.LOADED);
        event(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        controller.pause(false);
        assertEquals(Arrays.asList("init", "start", "pause", "resume", "start", "destroy"), calls);
    }

    @Test
    public void attachContainerMovesTheAdContainerIntoTheAdView() {
        // Attaching twice to the same view must not add the container a second time.
        controller.attachContainer(adView);
        controller.attachContainer(adView);
        assertEquals(1, adView.getChildCount());
        FrameLayout container = (FrameLayout) adView.getChildAt(0);
        // The container fills the ad view's width.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);

        JioAdView other = new JioAdView(RuntimeEnvironment.getApplication(), "spot-2", JioAdView.AdType.INSTREAM_VIDEO);
        // Attaching to a second view moves the same container there and leaves the first view
        // empty.
        controller.attachContainer(other);
        assertEquals(0, adView.getChildCount());
        assertSame(container, other.getChildAt(0));
    }

    /** IMA plays an ad through the controller's VideoAdPlayer in an ExoPlayerView and hears its reports. */
    @Test
    public void imaDrivesTheControllersPlayerAndHearsItsEvents() throws Exception {
        ExoPlayerView exo = new ExoPlayerView(RuntimeEnvironment.getApplication());
        // This ExoPlayerView is the surface on which the controller's VideoAdPlayer plays ads.
        controller.setJioInstreamVideo(exo);
        controller.attachContainer(adView);
        controller.onAdsManagerLoaded(() -> manager);
        // This is the VideoAdPlayer that IMA would call through the display container.
        VideoAdPlayer player = controller.getAdDisplayContainer().getPlayer();
        List<VideoProgressUpdate> ticks = new ArrayList<>();
        player.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
            // Each callback is logged as its name plus the media file name, for example "play
            // ad.wav".
            private void add(String s, AdMediaInfo m) { calls.add(s + " " + new File(m.getUrl()).getName()); }
            public void onPlay(AdMediaInfo m) { add("play", m); }
            public void onPause(AdMediaInfo m) { add("paused", m); }
            public void onResume(AdMediaInfo m) { add("resumed", m); }
            public void onEnded(AdMediaInfo m) { add("ended", m); }
            public void onError(AdMediaInfo m) { add("error", m); }
            public void onAdProgress(AdMediaInfo m, VideoProgressUpdate p) { ticks.add(p); }
        });
        // The asserts below expect this WAV file to last 2500 ms.
        AdMediaInfo media = new AdMediaInfo(ExoPlayerViewTest.wav(tmp));
        player.loadAd(media, null);
        player.playAd(media);
        // Only the clock moves playback on: with it held, IMA pauses and resumes before the ad can end.
        LocalServer.stepClock(() -> calls.contains("play ad.wav"));
        // Pausing between play and end must report progress equal to the player's position, with
        // the full 2500 ms duration.
        player.pauseAd(media);
        VideoProgressUpdate paused = player.getAdProgress();
        assertEquals(exo.getCurrentPosition(), paused.getCurrentTimeMs());
        assertEquals(2500, paused.getDurationMs());
        // Playing the same media again after a pause counts as a resume ("resumed ad.wav");
        // `awaitClock` then runs playback on until it ends.
        player.playAd(media);
        LocalServer.awaitClock(() -> calls.contains("ended ad.wav"));
        // The first progress tick already carries the full duration.
        assertEquals(2500, ticks.get(0).getDurationMs());

        // This URI points to a file that was never written, so playback fails and the player
        // reports an error.
        media = new AdMediaInfo(new File(tmp.getRoot(), "missing.mp4").toURI().toString());
        player.loadAd(media, null);
        player.playAd(media);
        LocalServer.awaitClock(() -> calls.contains("error missing.mp4"));
        // No LOADED event fires in this test, so the manager sees only "init" and "resume". An IMA
        // ad error is also passed to the player callbacks as an error for the current media, which
        // is why "error missing.mp4" appears twice.
        errorListener.onAdError(() -> new AdError("no fill"));
        assertEquals(Arrays.asList("init", "resume", "play ad.wav", "paused ad.wav", "resumed ad.wav", "ended ad.wav",
                "error missing.mp4", "error missing.mp4"), calls);
    }
}
