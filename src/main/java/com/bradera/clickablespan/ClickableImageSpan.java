/*
 * Image span drawn from a drawable resource whose onClick, given the clicked view and a Rect, does
 * nothing here, so subclasses supply the click behaviour.
 */
package com.bradera.clickablespan;

import android.content.Context;
import android.graphics.Rect;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * ImageSpan that can be clicked!
 */
public class ClickableImageSpan extends ImageSpan implements IClickableImageSpan {

	@SuppressWarnings("unused")
	private static final String TAG = ClickableImageSpan.class.getSimpleName();

	public ClickableImageSpan(Context context, int resourceId) {
		super(context, resourceId); 
	}

	@Override
	public void onClick(View widget, Rect rect) {
		// Override this
	}

}
