package com.bradera.clickablespan;

import android.graphics.Rect;
import android.view.View;

/**
 * An image span that takes a click, with the span's rectangle on the widget.
 */
public interface IClickableImageSpan {
	void onClick(View widget, Rect rect);
}
