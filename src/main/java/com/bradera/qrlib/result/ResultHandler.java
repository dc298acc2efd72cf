package com.bradera.qrlib.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the handlers ResultHandlerFactory makes, one per parsed barcode type.
 */
public abstract class ResultHandler {

  private final ParsedResult result;

  ResultHandler(Activity activity, ParsedResult result) {
    this.result = result;
  }

  /**
   * The barcode's contents as text for display, without carriage returns.
   */
  public CharSequence getDisplayContents() {
    String contents = result.getDisplayResult();
    return contents.replace("\r", "");
  }
}
