/*
 * Runs ExoPlayerView on a short WAV file the test writes and records the player's reports through
 * RecordingAdState. Playback runs on the player's own thread, so LocalServer.awaitClock is used to
 * advance time until a condition holds rather than idling for a fixed span. The state codes
 * asserted are the view's own values.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import ads.request.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** ExoPlayerView plays a WAV file the test writes with a real ExoPlayer (its playback thread on Robolectric's clock). */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerViewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final RecordingAdState listener = new RecordingAdState();
    private final ExoPlayerView view = new ExoPlayerView(RuntimeEnvironment.getApplication());

    /** 2.5 s of silence: 8 kHz, mono, 16 bit PCM. */
    public static String wav(TemporaryFolder tmp) throws Exception {
        // 8000 samples a second × 2 bytes × 2.5 seconds = 40000 bytes of sample data.
        int data = 8000 * 2 * 5 / 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The standard 44-byte RIFF header: chunk size 36 + data, a 16-byte fmt chunk, PCM format
        // 1, one channel, 8000 Hz, byte rate 16000 = 8000 × 2, block align 2, 16 bits, then the
        // data size; the zeroed buffer supplies the silence.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        File f = tmp.newFile("ad.wav");
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(b.array()); }
        return Uri.fromFile(f).toString();
    }

    @Test
    public void startBeforePrepareWaitsThenPlaysWithProgressToTheEnd() throws Exception {
        view.setJioVastViewListener(listener);
        view.setVideoURI(wav(tmp));
        // start is called before preparation ends; the state is read at once, before any report.
        view.start();
        assertEquals(1, view.getPlayerState());
        LocalServer.awaitClock(() -> listener.events.contains("complete"));
        // The first report is onClick, which the recorder labels prepared, then a pause, then
        // progress with max 2500 ms, the 40000 bytes at 16000 bytes a second; the last report is
        // complete.
        assertEquals("prepared", listener.events.get(0));
        assertEquals("pause", listener.events.get(1));
        assertTrue(listener.events.get(2), listener.events.get(2).matches("time \\d+/2500"));
        assertEquals("complete", listener.events.get(listener.events.size() - 1));
        assertEquals(5, view.getPlayerState());
        assertEquals(2500, view.getDuration());
    }

    @Test
    public void seekHideControlsAndErrors() throws Exception {
        view.setJioVastViewListener(listener);
        view.setVideoURI(wav(tmp));
        // Without start the player prepares and then waits, not playing.
        LocalServer.awaitClock(() -> view.getPlayerState() == 2);
        assertFalse(view.isPlaying());
        view.seekTo(1000L);
        // The seek shows in the position at once.
        assertEquals(1000, view.getCurrentPosition());
        view.hideControls();
        assertEquals(8, view.getPlayerState());
        // After hideControls the view reports duration -1.
        assertEquals(-1, view.getDuration());

        ExoPlayerView other = new ExoPlayerView(RuntimeEnvironment.getApplication());
        RecordingAdState otherListener = new RecordingAdState();
        other.setJioVastViewListener(otherListener);
        other.setVideoURI(Uri.fromFile(new File(tmp.getRoot(), "missing.mp4")).toString());
        other.start();
        // A missing file never prepares; the load error ends in onSkip and the state -1.
        LocalServer.awaitClock(() -> otherListener.events.contains("skip"));
        assertEquals(-1, other.getPlayerState());
        assertFalse(otherListener.events.contains("prepared"));
    }
}
