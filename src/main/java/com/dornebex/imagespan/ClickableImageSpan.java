/*
 * An image span drawn from a drawable aligned to the text bottom, or from a resource. Its onClick
 * hook does nothing here and is meant for subclasses to override.
 */
package com.dornebex.imagespan;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

public class ClickableImageSpan extends ImageSpan implements IClickableImageSpan {

    private final static String TAG = "ClickableImageSpan";

    public ClickableImageSpan(Drawable d) {
        super(d, ImageSpan.ALIGN_BOTTOM);
    }

    public ClickableImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public void onClick(View v, Rect touchedRect) {
    }
}
