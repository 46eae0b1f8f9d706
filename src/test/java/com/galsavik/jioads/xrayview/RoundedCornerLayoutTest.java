/*
 * Draws a RoundedCornerLayout that holds a blue child into a real bitmap. It checks that the four
 * corner pixels come out transparent while the centre and the middle of an edge keep the child's
 * colour. The layout is then resized and drawn again, to check that the clipped corners follow the
 * new bounds rather than the first ones.
 */
package com.galsavik.jioads.xrayview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes `draw` really rasterise, so the pixels read back reflect what was
 * drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class RoundedCornerLayoutTest {
    @Test
    public void drawClearsCornersAndKeepsChildColour() {
        RoundedCornerLayout layout = new RoundedCornerLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        child.setBackgroundColor(Color.BLUE);
        layout.addView(child);
        // An exact 200 px measure and layout give the view its bounds; drawing without them would
        // draw at zero size.
        int spec = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        layout.measure(spec, spec);
        layout.layout(0, 0, 200, 200);

        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(out));

        assertEquals(Color.BLUE, out.getPixel(100, 100));
        assertEquals(Color.BLUE, out.getPixel(100, 0));   // edge middle stays
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, out.getPixel(199, 0));
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 199));
        assertEquals(Color.TRANSPARENT, out.getPixel(199, 199));

        // Resized after the first draw (rotation): the corners follow the new size.
        spec = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        // Same steps at 300 px, as after a rotation.
        layout.measure(spec, spec);
        layout.layout(0, 0, 300, 300);
        out = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(out));
        // The old corner (199,199) is now inside the view and stays blue, while the new corners
        // are clear, so the clip is recomputed from the current size.
        assertEquals(Color.BLUE, out.getPixel(199, 199));
        assertEquals(Color.TRANSPARENT, out.getPixel(299, 299));
        assertEquals(Color.TRANSPARENT, out.getPixel(299, 0));
    }
}
