/*
 * A FrameLayout that draws its children with rounded corners. It renders everything offscreen,
 * erases the corners with a cached mask, and then copies the result to the real canvas. init fixes
 * the radius and the paints, createMask builds the mask at a given size, and draw rebuilds the
 * mask only when the canvas size changes.
 */
package com.galsavik.jioads.xrayview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class RoundedCornerLayout extends FrameLayout {
    private Bitmap maskBitmap;
    private Paint paint;
    private Paint maskPaint;
    private float cornerRadius;

    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The mask is opaque only outside the rounded rectangle, so when it is drawn with a CLEAR
     * paint it erases just the corner areas.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        // CLEAR turns the inside of the round rectangle back to transparent and leaves the four
        // corner regions white.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

        return mask;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        cornerRadius = 40f;
        // The radius is fixed at 40 dp whatever the attributes say and is converted to pixels; at
        // density 2.0 it becomes 80 px.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, context.getResources().getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // A ViewGroup skips its own drawing by default; clearing this flag makes the overridden
        // draw run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Each frame allocates a full-size bitmap so the children draw offscreen, where the
        // corners can be erased before anything reaches the screen.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);

        super.draw(offscreenCanvas);

        // Built at the first draw size and rebuilt whenever the size changes, such as on rotation.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }

        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

        // This paint has no transfer mode, so the masked image is composited normally and the
        // cleared corners show whatever is behind the view.
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, paint);
    }
}
