package com.bradera.qrlib.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a barcode bitmap, black modules on white, dimension pixels square (the
 * format's quiet zone included).
 */
public final class QRCodeEncoder {

  private static final String TEXT_TYPE = "TEXT_TYPE";
  private static final int WHITE = 0xFFFFFFFF;
  private static final int BLACK = 0xFF000000;

  private final String contents;
  private final BarcodeFormat format;
  private final int dimension;

  /**
   * @param data the text to encode
   * @param bundle extra data of the other content types; unused for text
   * @param type the content type; only "TEXT_TYPE" is supported
   * @param format a BarcodeFormat name, e.g. "QR_CODE"
   * @param dimension width and height of the bitmap in pixels
   * @throws IllegalArgumentException for another type or an unknown format
   */
  public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
    if (!TEXT_TYPE.equals(type)) {
      throw new IllegalArgumentException("Unsupported content type: " + type);
    }
    this.contents = data;
    this.format = BarcodeFormat.valueOf(format);
    this.dimension = dimension;
  }

  /**
   * @throws IllegalArgumentException when the data is empty
   */
  public Bitmap encodeAsBitmap() throws WriterException {
    Map<EncodeHintType, Object> hints = null;
    if (!isLatin1(contents)) {
      hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
      hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    }
    BitMatrix result = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
    int width = result.getWidth();
    int height = result.getHeight();
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      int offset = y * width;
      for (int x = 0; x < width; x++) {
        pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }

  private static boolean isLatin1(CharSequence contents) {
    for (int i = 0; i < contents.length(); i++) {
      if (contents.charAt(i) > 0xFF) {
        return false;
      }
    }
    return true;
  }
}
