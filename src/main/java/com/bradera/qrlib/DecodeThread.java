package com.bradera.qrlib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so the camera and the UI never wait on zxing.
 */
final class DecodeThread extends Thread {

  static final String BARCODE_BITMAP = "barcode_bitmap";

  private final IDecoderActivity activity;
  private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
  private Handler handler;

  DecodeThread(IDecoderActivity activity) {
    this.activity = activity;
  }

  Handler getHandler() {
    try {
      handlerInitLatch.await();
    } catch (InterruptedException ie) {
      // continue
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new DecodeHandler(activity);
    handlerInitLatch.countDown();
    Looper.loop();
  }
}
