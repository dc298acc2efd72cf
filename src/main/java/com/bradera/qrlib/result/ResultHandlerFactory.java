/*
 * Parses the raw ZXing decode into a typed ParsedResult once, then uses that type in a single
 * switch to pick the handler class, passing it the activity and parsed result, plus the raw result
 * for the product, text and ISBN handlers.
 */
package com.bradera.qrlib.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Creates the result handler that matches the parsed type of a decoded
 * barcode. Unknown types are handled as plain text.
 */
public final class ResultHandlerFactory {

  /**
   * Private so the class is used only through its static factory method.
   */
  private ResultHandlerFactory() {
  }

  public static ResultHandler makeResultHandler(
      Activity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);
    // getType() returns a ParsedResultType, and any constant without a case here leaves the switch
    // without returning, reaching the line after it.
    switch (result.getType()) {
      case ADDRESSBOOK:
        return new AddressBookResultHandler(activity, result);
      case EMAIL_ADDRESS:
        return new EmailAddressResultHandler(activity, result);
      case PRODUCT:
            return new ProductResultHandler(activity, result, rawResult);
      case URI:
        return new URIResultHandler(activity, result);
      case WIFI:
        return new WifiResultHandler(activity, result);
      case TEXT:
        return new TextResultHandler(activity, result, rawResult);
      case GEO:
          return new GeoResultHandler(activity, result);
      case TEL:
            return new TelResultHandler(activity, result);
      case SMS:
            return new SMSResultHandler(activity, result);
      case CALENDAR:
            return new CalendarResultHandler(activity, result);
      case ISBN:
            return new ISBNResultHandler(activity, result, rawResult);
    }
    return new TextResultHandler(activity, result, rawResult);
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }



}
