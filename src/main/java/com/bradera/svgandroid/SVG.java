package com.bradera.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

/**
 * A parsed SVG image: the Picture it was recorded into and the bounds of that picture, in the
 * picture's own coordinates (origin 0,0, width and height of the document).
 */
public class SVG {

    private final Picture picture;
    private final RectF bounds;

    SVG(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    /**
     * A new drawable over the same picture; its intrinsic size is the picture's size.
     */
    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(picture);
    }

    public Picture getPicture() {
        return picture;
    }

    public RectF getBounds() {
        return bounds;
    }
}
