package com.bradera.qrlib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles a barcode holding an e-mail address.
 */
public final class EmailAddressResultHandler extends ResultHandler {

  public EmailAddressResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
