package com.bradera.qrlib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles a barcode holding an SMS or MMS address.
 */
public final class SMSResultHandler extends ResultHandler {

  public SMSResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
