/*
 * Picks a GIF-rendering view by API level and exposes it through the GifDelegate interface.
 * Callers pass the raw bytes with setBytes and then call load. On API 28 and up, load writes the
 * bytes to a temporary file, decodes a Drawable from it, shows it and starts animation if it is
 * animated. Below API 28, load decodes a Movie, and each onDraw picks the frame from elapsed time
 * and schedules the next redraw. Both delegates are Views, so the object returned by getDelegate
 * can also be added to a layout.
 */
package app.nativeads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class GifViewHolder {

    /**
     * Assigned once in the constructor and never replaced, so getDelegate always returns the same
     * instance.
     */
    private GifDelegate delegate;


    public GifViewHolder(final Context context) {

        // ImageDecoder and AnimatedImageDrawable need API 28; older devices fall back to Movie
        if (Build.VERSION.SDK_INT >= 28) {
            delegate = new ImageDecoderGifView(context);
        } else {
            delegate = new MovieGifView(context);
        }

    }

    public final GifDelegate getDelegate() {
        return delegate;
    }

    public interface GifDelegate {
        void load();
        void setBytes(final byte[] byteArray);
    }

    /**
     * Declared as an inner class, so each instance also keeps a reference to the enclosing
     * GifViewHolder.
     */
    private final class ImageDecoderGifView extends AppCompatImageView implements GifDelegate {

        private byte[] gifBytes;

        public ImageDecoderGifView(final Context context) {
            super(context);
            // Lets the ImageView resize its bounds to keep the drawable's aspect ratio.
            setAdjustViewBounds(true);
        }

        @Override
        public void load() {
            // ImageDecoder reads the GIF from a temporary file
            FileOutputStream fos = null;
            // Stays null if createTempFile throws, which makes the later decode step skip
            // entirely.
            File tempFile = null;
            try {
                tempFile = File.createTempFile("tmp", "gif");
                fos = new FileOutputStream(tempFile);
                fos.write(gifBytes);
            } catch (IOException ex) {
                // A write failure is only logged; a file that already exists still goes on to
                // decoding, and if decoding fails nothing is displayed.
                ex.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        // A failure to close the stream escapes load as an unchecked exception
                        // instead of being logged.
                        throw sneakyThrow(ex);
                    }
                }
            }

            if (tempFile != null && tempFile.exists()) {
                final ImageDecoder.Source source = ImageDecoder.createSource(tempFile);
                Drawable finalImgDrawable = null;
                try {
                    finalImgDrawable = ImageDecoder.decodeDrawable(source);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // The temporary file is removed whether or not decoding succeeded.
                tempFile.delete();
                if (finalImgDrawable != null) {
                    final int containerWidth = getWidth();
                    final int containerHeight = getHeight();
                    final int finalImgWidth = (int) (
                        (float) containerWidth / finalImgDrawable.getIntrinsicWidth()) * containerWidth;
                    final int finalImgHeight = (int) (
                        (float) containerHeight / finalImgDrawable.getIntrinsicHeight()) * containerHeight;
                    finalImgDrawable.setBounds(0, 0, finalImgWidth, finalImgHeight);
                    setImageDrawable(finalImgDrawable);
                    final Drawable finalImgDrawable2 = finalImgDrawable;
                    // Starting the animation is posted to the main looper, so it runs after the
                    // current main-thread work, including the setImageDrawable call above. Static
                    // images produce a non-animated Drawable and are only displayed.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (finalImgDrawable2 instanceof AnimatedImageDrawable) {
                            ((AnimatedImageDrawable) finalImgDrawable2).start();
                        }
                    });
                }
            }
        }

        @Override
        public void setBytes(final byte[] byteArray) {
            this.gifBytes = byteArray;
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
            // The unchecked cast to T means the original throwable is rethrown unchanged. The
            // RuntimeException return type lets callers write throw sneakyThrow(ex) to end a path.
            throw (T) thrown;
        }
    }


    private final class MovieGifView extends View implements GifDelegate {
        /**
         * Set on the first onDraw call and never reset, so playback time counts from the first
         * frame drawn.
         */
        private long startTime;
        private Movie movie;
        private byte[] gifBytes;

        public MovieGifView(final Context context) {
            super(context);
        }

        @Override
        public void load() {
            // Requires setBytes to have been called first, because gifBytes.length is read
            // directly. invalidate then triggers the first onDraw.
            movie = Movie.decodeByteArray(gifBytes, 0, gifBytes.length);
            invalidate();
        }

        @Override
        public void setBytes(final byte[] byteArray) {
            this.gifBytes = byteArray;
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            final long now = System.currentTimeMillis();
            // Zero is the unset value, so the first frame fixes the starting time.
            if (startTime == 0L) {
                startTime = now;
            }
            if (movie != null) {
                int duration = movie.duration();
                // A zero duration falls back to one second, so the modulo below never divides by
                // zero and single-frame GIFs still draw.
                if (duration == 0) {
                    duration = 1000;
                }
                // Wraps elapsed time into one loop; for example, 2500 ms elapsed with a 1000 ms
                // duration gives frame time 500.
                final int relTime = (int) ((now - startTime) % duration);
                movie.setTime(relTime);
                final int containerWidth = getWidth();
                final int containerHeight = getHeight();
                // Stretches the movie independently on each axis to fill the view; for example, a
                // 100x100 movie in a 300x200 view scales by 3 and 2.
                canvas.scale((float) containerWidth / (float) movie.width(),
                    (float) containerHeight / (float) movie.height());
                movie.draw(canvas, 1.0F, 1.0F);
                // Requests another draw right away, so frames keep advancing for as long as the
                // view is drawn.
                invalidate();
            }
        }
    }
}
