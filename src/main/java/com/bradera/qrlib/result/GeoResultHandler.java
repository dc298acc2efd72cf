package com.bradera.qrlib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles a barcode holding a geographic location.
 */
public final class GeoResultHandler extends ResultHandler {

  public GeoResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
