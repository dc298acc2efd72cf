package com.bradera.qrlib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles a barcode holding a calendar event.
 */
public final class CalendarResultHandler extends ResultHandler {

  public CalendarResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
