package com.bradera.qrlib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Handles a barcode holding a contact card (vCard, MECARD).
 */
public final class AddressBookResultHandler extends ResultHandler {

  public AddressBookResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }
}
