/*
 * Emoticon image span that keeps its drawable resource id and, when clicked, only writes a debug
 * log line, ignoring the view and Rect it receives.
 */
package com.bradera.clickablespan;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.bradera.util.Log;

/**
 * ClickableImageSpan used for emoticons
 */
public class EmoticonImageSpan extends ClickableImageSpan
{

  @SuppressWarnings("unused")
  private static final String TAG = EmoticonImageSpan.class.getSimpleName();

  /**
   * Starts at 0 and then holds the resource id passed to the constructor.
   */
  int mResourceId = 0;

  public EmoticonImageSpan(Context context, int resourceId) {
    super(context, resourceId);
    mResourceId = resourceId;
  }

  @Override
  public void onClick(View widget, Rect rect) {
    Log.d(TAG, "CLICKED: " + "EMOTICON");
  }
}
