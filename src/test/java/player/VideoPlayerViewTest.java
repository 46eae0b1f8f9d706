/*
 * Runs VideoPlayerView on Robolectric's ShadowMediaPlayer, where each URL's duration and a 200 ms
 * preparation delay are registered in advance and time passes only when the main looper is idled.
 * The create listener keeps the shadow of the last player created, so tests can read its state or
 * set its fields. Expected reports are traced against that clock: progress every 1000 ms,
 * completion at the duration, and skip on any player failure.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View.MeasureSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ads.request.LocalServer;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/** VideoPlayerView plays a URL through MediaPlayer (Robolectric's ShadowMediaPlayer on its clock). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest {
    private static final String URL = "https://ads-cdn.example/ad.mp4";
    private final RecordingAdState listener = new RecordingAdState();
    private VideoPlayerView view;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        // The listener is static in the shadow, so player always holds the most recently created
        // player.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        view = new VideoPlayerView(RuntimeEnvironment.getApplication());
        view.setJioVastViewListener(listener);
    }

    private static MediaInfo media(String url, int durationMs) {
        // MediaInfo takes the duration and the preparation delay, both in ms; idling 200 ms
        // completes preparation.
        MediaInfo info = new MediaInfo(durationMs, 200);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return info;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startBeforePrepareWaitsThenPlaysWithProgressToTheEnd() {
        media(URL, 2500);
        view.setVideoURI(URL);
        view.start();
        assertEquals(1, view.getPlayerState());
        assertTrue(listener.events.isEmpty());

        // After the 200 ms delay the pending start takes effect: playing, duration 2500, and a
        // first progress report at 0.
        idle(200);
        assertEquals(3, view.getPlayerState());
        assertTrue(view.isPlaying());
        assertEquals(2500, view.getDuration());
        assertEquals(Arrays.asList("prepared", "time 0/2500"), listener.events);

        idle(2000);
        // Over 2000 more ms progress is reported every 1000 ms, at 1000 and at 2000.
        assertEquals(Arrays.asList("prepared", "time 0/2500", "time 1000/2500", "time 2000/2500"), listener.events);
        idle(600);
        // 600 more ms pass the 2500 ms end, so complete is the last report.
        assertEquals("complete", listener.events.get(listener.events.size() - 1));
        assertEquals(5, view.getPlayerState());
    }

    @Test
    public void seekPauseAndHideControlsRelease() {
        media(URL, 5000);
        view.setVideoURI(URL);
        // A seek before preparation is applied once prepared: position 1500, still not playing.
        view.seekTo(1500L);
        idle(200);
        assertEquals(2, view.getPlayerState());
        assertEquals(1500, view.getCurrentPosition());
        assertFalse(view.isPlaying());

        view.start();
        idle(1000);
        // 1000 ms of playback from 1500 gives 2500.
        assertEquals(2500, view.getCurrentPosition());
        view.pause();
        assertEquals(4, view.getPlayerState());
        assertFalse(view.isPlaying());
        idle(1000);
        // While paused, 1000 ms pass and the position stays at 2500.
        assertEquals(2500, view.getCurrentPosition());

        view.hideControls();
        assertEquals(8, view.getPlayerState());
        // hideControls releases the player, leaving the shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void playerErrorsSkipTheAd() {
        // The error is scheduled 700 ms into playback, so one second of idling ends in skip and
        // state -1.
        media(URL, 5000).scheduleErrorAtOffset(700, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        view.setVideoURI(URL);
        view.start();
        idle(1000);
        assertEquals(-1, view.getPlayerState());
        assertEquals("skip", listener.events.get(listener.events.size() - 1));

        String bad = "https://ads-cdn.example/missing.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("not found"));
        VideoPlayerView other = new VideoPlayerView(RuntimeEnvironment.getApplication());
        RecordingAdState otherListener = new RecordingAdState();
        other.setJioVastViewListener(otherListener);
        other.setVideoURI(bad);
        // The data source throws at once, so setVideoURI reports skip before any idling, and skip
        // is the only event.
        assertEquals(-1, other.getPlayerState());
        assertEquals(Arrays.asList("skip"), otherListener.events);
    }

    /** A video wider than tall, in portrait and not full screen, keeps its shape within the given size. */
    @Test
    public void wideVideoInPortraitFitsTheWidth() {
        media(URL, 5000);
        view.setVideoURI(URL);
        // The size is set on the shadow before preparation ends, so the view reads 640 × 360 once
        // prepared.
        ReflectionHelpers.setField(player, "videoWidth", 640);
        ReflectionHelpers.setField(player, "videoHeight", 360);
        idle(200);
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST));
        assertEquals(1080, view.getMeasuredWidthAndState());
        // The exact width 1080 is kept and height = 1080 × 360 / 640 = 607.5, truncated to 607,
        // within the 1920 limit; no state bits are set, so the plain sizes compare equal.
        assertEquals(607, view.getMeasuredHeightAndState());
    }

    private static long poolThreads() {
        // Counts live threads named with the pool- prefix, the naming of the executor's default
        // thread factory.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    /** A reused player prepares each new URL on one background thread and reports a failure there. */
    @Test
    public void reusedPlayerPreparesOnOneThreadAndSkipsOnFailure() throws Exception {
        media(URL, 5000);
        String bad = "https://ads-cdn.example/missing.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("not found"));
        view.setVideoURI(URL);
        idle(200);
        long threads = poolThreads();
        for (int i = 0; i < 2; i++) {
            view.setVideoURI(URL);
            LocalServer.awaitClock(() -> view.getPlayerState() == 2);
        }
        // Two more preparations on the same view add at most one pool thread, so they share one
        // background thread rather than one each.
        assertTrue(poolThreads() <= threads + 1);

        view.setVideoURI(bad);
        // On the reused player the failing URL fails on that background thread and still reports
        // skip and state -1.
        LocalServer.awaitClock(() -> listener.events.contains("skip"));
        assertEquals(-1, view.getPlayerState());
        view.reset();
    }
}
