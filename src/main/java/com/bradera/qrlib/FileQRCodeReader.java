package com.bradera.qrlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bradera.util.Log;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a barcode from an image file (a gallery picture of a QR code).
 */
public final class FileQRCodeReader {

  private static final String TAG = "FileQRCodeReader";
  /** Larger images are decoded subsampled so their longer side is at most about this. */
  private static final int MAX_SIDE = 1024;

  private FileQRCodeReader() {
  }

  /**
   * The text of the barcode in the image at imagePath, or null when the file is not an image or
   * holds no readable barcode.
   */
  public static String getContent(String imagePath) {
    if (imagePath == null) {
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, options);
    int side = Math.max(options.outWidth, options.outHeight);
    options.inJustDecodeBounds = false;
    options.inSampleSize = 1;
    while (side / options.inSampleSize > MAX_SIDE) {
      options.inSampleSize *= 2;
    }
    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
    if (bitmap == null) {
      return null;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    bitmap.recycle();

    Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    try {
      Result result = new MultiFormatReader().decode(
          new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
      return result.getText();
    } catch (ReaderException e) {
      Log.d(TAG, "No barcode in " + imagePath);
      return null;
    }
  }
}
