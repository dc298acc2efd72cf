package com.bradera.qrlib.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Handles a barcode holding a book's ISBN.
 */
public final class ISBNResultHandler extends ResultHandler {

  public ISBNResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result);
  }
}
