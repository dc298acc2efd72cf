package com.bradera.qrlib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles a barcode holding Wi-Fi network settings.
 */
public final class WifiResultHandler extends ResultHandler {

  public WifiResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
