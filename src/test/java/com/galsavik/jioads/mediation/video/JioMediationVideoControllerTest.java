package com.galsavik.jioads.mediation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.AdStateCallback;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import player.AdAnimator;

@RunWith(RobolectricTestRunner.class)
public class JioMediationVideoControllerTest {
    private final List<String> calls = new ArrayList<>();
    private final JioMediationVideoController controller = new JioMediationVideoController();
    private final JioAdView adView = new JioAdView(RuntimeEnvironment.getApplication(), "spot-1", JioAdView.AdType.INSTREAM_VIDEO);
    private AdErrorEvent.AdErrorListener errorListener;
    private AdEvent.AdEventListener eventListener;

    /** The IMA ads manager as IMA hands it over: records what the controller asks of it. */
    private final AdsManager manager = new AdsManager() {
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
        eventListener.onAdEvent(() -> type);
    }

    @Test
    public void loadedManagerStartsFollowsEventsAndPausesResumes() {
        controller.attachContainer(adView);
        controller.onAdsManagerLoaded(() -> manager);
        assertSame(controller, errorListener);
        assertSame(controller, eventListener);
        event(AdEvent.AdEventType.LOADED);
        assertEquals(Arrays.asList("init", "start"), calls);

        controller.pause2(true);
        event(AdEvent.AdEventType.LOADED);
        controller.resume2(true);
        event(AdEvent.AdEventType.LOADED);
        event(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        controller.pause2(false);
        assertEquals(Arrays.asList("init", "start", "pause", "resume", "start", "destroy"), calls);
    }

    @Test
    public void attachContainerMovesTheAdContainerIntoTheAdView() {
        controller.attachContainer(adView);
        controller.attachContainer(adView);
        assertEquals(1, adView.getChildCount());
        FrameLayout container = (FrameLayout) adView.getChildAt(0);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);

        JioAdView other = new JioAdView(RuntimeEnvironment.getApplication(), "spot-2", JioAdView.AdType.INSTREAM_VIDEO);
        controller.attachContainer(other);
        assertEquals(0, adView.getChildCount());
        assertSame(container, other.getChildAt(0));
    }

    private void set(String field, Object value) throws Exception {
        Field f = JioMediationVideoController.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(controller, value);
    }

    /**
     * Nothing in the tree hands the controller IMA's callbacks, the current ad media or the
     * VideoAdPlayer (the IMA display-container set-up that would is not in the class), so the
     * test sets those three fields.
     */
    @Test
    public void playerEventsAndAdErrorsReachTheImaCallbacksAsMapped() throws Exception {
        AdStateCallback[] player = new AdStateCallback[1];
        AdAnimator animator = cb -> player[0] = cb;
        controller.setJioInstreamVideo(animator);
        controller.attachContainer(adView);
        controller.onAdsManagerLoaded(() -> manager);
        player[0].onComplete();
        assertEquals(Arrays.asList("init"), calls);

        AdMediaInfo media = new AdMediaInfo("https://ads-cdn.example/ima.mp4");
        VideoProgressUpdate progress = new VideoProgressUpdate(1000, 5000);
        VideoAdPlayer.VideoAdPlayerCallback ima = new VideoAdPlayer.VideoAdPlayerCallback() {
            private void add(String s, AdMediaInfo m) { calls.add(s + (m == media ? "" : " other")); }
            public void onPlay(AdMediaInfo m) { add("play", m); }
            public void onPause(AdMediaInfo m) { add("paused", m); }
            public void onResume(AdMediaInfo m) { add("resumed", m); }
            public void onEnded(AdMediaInfo m) { add("ended", m); }
            public void onError(AdMediaInfo m) { add("error", m); }
            public void onAdProgress(AdMediaInfo m, VideoProgressUpdate p) { add(p == progress ? "progress" : "progress other", m); }
        };
        set("callbacks", new ArrayList<>(Arrays.asList(ima)));
        set("currentAdMediaInfo", media);
        set("videoAdPlayer", (VideoAdPlayer) () -> progress);

        player[0].onPause();
        player[0].onPause();
        player[0].onResume();
        player[0].onClose();
        player[0].onTimeUpdate(7, 9);
        player[0].onComplete();
        player[0].onSkip();
        errorListener.onAdError(() -> new AdError("no fill"));
        assertEquals(Arrays.asList("init", "resume", "play", "play", "paused", "resumed", "progress", "ended", "error", "error"), calls);
        assertSame(JioAdView.AdType.INSTREAM_VIDEO, player[0].getTracker());
    }
}
