/*
 * Holds the inputs for rendering one GIF: a cache key, a target view, a requested width and
 * height, and a flag that selects how the view is stored. The GIF bytes are attached afterwards
 * through the setter or the public field.
 */
package app.nativeads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class GifRequest {
    private String cacheKey;
    private ImageView imageView;
    private ViewGroup container;
    /**
     * Decides which of container and imageView was set: exactly one of them is non-null and the
     * other stays null.
     */
    private boolean usesContainer;
    private int width;
    private int height;
    /**
     * Public and also reachable through setImageBytes and getImageBytes, so both routes read and
     * write the same array.
     */
    public byte[] imageBytes;

    public GifRequest(final String cacheKey, final View view, final int width,
                      final int height, final boolean usesContainer) {
        this.cacheKey = cacheKey;
        // The view is cast to match the flag, so passing a plain View with usesContainer true, or
        // a non-ImageView with it false, throws ClassCastException.
        if (usesContainer) {
            this.container = (ViewGroup) view;
        } else {
            this.imageView = (ImageView) view;
        }
        this.usesContainer = usesContainer;
        this.width = width;
        this.height = height;
    }

    public final String getCacheKey() {
        return cacheKey;
    }

    public final void setImageBytes(final byte[] imageByteArray) {
        this.imageBytes = imageByteArray;
    }

    public final byte[] getImageBytes() {
        return imageBytes;
    }

    public final ImageView getImageView() {
        return this.imageView;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final boolean isUsesContainer() {
        return this.usesContainer;
    }

    public final ViewGroup getContainer() {
        return this.container;
    }
}
