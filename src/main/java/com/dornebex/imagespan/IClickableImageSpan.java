package com.dornebex.imagespan;

import android.graphics.Rect;
import android.view.View;

/**
 * An image span that reacts to a tap; EmoTextView passes it the span's rectangle on screen.
 */
public interface IClickableImageSpan {
    void onClick(View v, Rect touchedRect);
}
