/*
 * Checks that GifViewHolder's delegate decodes GIF bytes into its drawable. A Robolectric shadow
 * redirects ImageDecoder's file-descriptor creation to the input-stream path that legacy graphics
 * support. The test idles the main looper before reading the drawable, so any work load() posts
 * runs first. The drawable's intrinsic size is the only trace of decoding it can check.
 */
package app.nativeads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GifViewHolderTest.FileImageDecoder.class)
public class GifViewHolderTest {
    /**
     * Robolectric's portable (legacy) graphics lack SDK 35's file-descriptor entry of ImageDecoder
     * (it returns null); this reads the same file through the stream entry that legacy mode has.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // Wraps the descriptor in a stream and passes a 4096-byte buffer; length and
            // preferAnimation are not used.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
        }
    }

    /** A 3x2 GIF89a: a two-colour table (red, black), six pixels of colour 0, LZW cleared before each. */
    private static final byte[] RED_GIF = {
        'G', 'I', 'F', '8', '9', 'a', 3, 0, 2, 0, (byte) 0x80, 0, 0,
        (byte) 0xFF, 0, 0, 0, 0, 0,
        0x2C, 0, 0, 0, 0, 3, 0, 2, 0, 0,
        2, 5, 4, 65, 16, 4, 81, 0, 0x3B};

    @Test
    public void loadShowsTheGifBytes() {
        // The delegate is later cast to ImageView, so the delegate is the view that shows the
        // image.
        GifViewHolder.GifDelegate gif = new GifViewHolder(RuntimeEnvironment.getApplication()).getDelegate();
        gif.setBytes(RED_GIF);
        gif.load();
        // Runs anything load() posted to the main thread before the drawable is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Legacy graphics decode the size but keep no pixels, so the GIF's 3x2 shows it was read.
        Drawable shown = ((ImageView) gif).getDrawable();
        assertEquals(3, shown.getIntrinsicWidth());
        assertEquals(2, shown.getIntrinsicHeight());
    }
}
