/*
 * Verifies AudioFocusHelper against Robolectric's ShadowAudioManager. requestFocus builds an
 * AudioFocusRequest for full gain with media usage. The listener in that request maps every gain
 * kind to onFocusGained and every loss kind, transient or duckable, to onFocusLost. abandonFocus
 * hands back the very same request object, and a refused request makes requestFocus return false.
 */
package app.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {
    /**
     * Records '+' for each gain callback and '-' for each loss, keeping their order in one string.
     */
    private final StringBuilder heard = new StringBuilder();
    private final AudioFocusHelper helper = new AudioFocusHelper(RuntimeEnvironment.getApplication(),
            new AudioFocusHelper.FocusCallback() {
                @Override public void onFocusGained() { heard.append('+'); }
                @Override public void onFocusLost() { heard.append('-'); }
            });
    /**
     * Shadow of the application's audio manager; it records focus requests and sets the response
     * to the next request.
     */
    private final ShadowAudioManager audio = shadowOf((AudioManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));

    @Test
    public void requestMapsFocusChangesAndAbandonReleasesRequest() {
        assertTrue(helper.requestFocus());
        AudioFocusRequest request = audio.getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.getFocusGain());
        assertEquals(AudioAttributes.USAGE_MEDIA, request.getAudioAttributes().getUsage());

        AudioManager.OnAudioFocusChangeListener listener = request.getOnAudioFocusChangeListener();
        // Three gain kinds then three loss kinds must give "+++---", so transient and duckable
        // losses count as losses too.
        for (int change : new int[] {AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}) {
            listener.onAudioFocusChange(change);
        }
        assertEquals("+++---", heard.toString());

        helper.abandonFocus();
        // assertSame shows abandonFocus reuses the stored request rather than building a new one.
        assertSame(request, audio.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void refusedRequestReturnsFalse() {
        // The next request is refused, so requestFocus must report false.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(helper.requestFocus());
    }
}
