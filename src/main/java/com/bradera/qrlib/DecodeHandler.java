/*
 * Decodes camera preview frames on the decode thread. Each DECODE message carries the YUV bytes
 * and the frame size, and only the part under the scan square is read. The outcome goes back as a
 * message to the activity's handler, which asks for another frame after a failure. A QUIT message
 * stops this thread's looper, and any message still queued after it is dropped.
 */
package com.bradera.qrlib;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Runs on the decode thread: decodes one preview frame per DECODE message and reports
 * DECODE_SUCCEEDED (with the result and a greyscale bitmap of the scanned square) or
 * DECODE_FAILED to the activity's handler.
 */
final class DecodeHandler extends Handler {

  private final IDecoderActivity activity;
  private final MultiFormatReader multiFormatReader = new MultiFormatReader();
  /**
   * Cleared by QUIT so that a DECODE already queued behind it is ignored rather than decoded.
   */
  private boolean running = true;

  DecodeHandler(IDecoderActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message) {
    if (!running) {
      return;
    }
    switch (message.what) {
      case DecoderActivityHandler.DECODE:
        decode((byte[]) message.obj, message.arg1, message.arg2);
        break;
      case DecoderActivityHandler.QUIT:
        running = false;
        // This is the decode thread's looper, since the handler was built there; quitting it ends
        // the thread's run, so the main thread's join can return.
        Looper.myLooper().quit();
        break;
    }
  }

  private void decode(byte[] data, int width, int height) {
    Result rawResult = null;
    // Null until the camera has been opened; rawResult then stays null and DECODE_FAILED is sent,
    // so another frame is requested.
    PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
    if (source != null) {
      BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
      try {
        rawResult = multiFormatReader.decodeWithState(bitmap);
      } catch (ReaderException re) {
        // not found in this frame
      } finally {
        // Clears the state that decodeWithState keeps, on success or failure, so nothing carries
        // over to the next frame.
        multiFormatReader.reset();
      }
    }

    Handler handler = activity.getHandler();
    // Null once the activity has paused, so the result is dropped.
    if (handler == null) {
      return;
    }
    if (rawResult != null) {
      Message message = Message.obtain(handler, DecoderActivityHandler.DECODE_SUCCEEDED, rawResult);
      Bundle bundle = new Bundle();
      // source is non-null here, because rawResult can only be set when a source was built.
      bundle.putParcelable(DecodeThread.BARCODE_BITMAP, toBitmap(source));
      message.setData(bundle);
      message.sendToTarget();
    } else {
      Message.obtain(handler, DecoderActivityHandler.DECODE_FAILED).sendToTarget();
    }
  }

  /** A mutable greyscale bitmap of the source, in the result points' coordinates. */
  private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
    int width = source.getWidth();
    int height = source.getHeight();
    byte[] luminance = source.getMatrix();
    int[] pixels = new int[width * height];
    for (int i = 0; i < pixels.length; i++) {
      // Masking with 0xFF undoes Java's signed byte: 0x80 gives 128, and 128 * 0x010101 =
      // 0x808080, so the pixel is 0xFF808080, mid grey.
      pixels[i] = 0xFF000000 | ((luminance[i] & 0xFF) * 0x010101);
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }
}
