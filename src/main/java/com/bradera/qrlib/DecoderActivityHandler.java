package com.bradera.qrlib;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bradera.qrlib.camera.CameraManager;
import com.google.zxing.Result;

/**
 * The scan's state machine on the main thread: asks the camera for a frame, sends it to the
 * decode thread, asks again after a failure and passes a success to the activity's handleDecode.
 * After a success no more frames are asked for.
 */
final class DecoderActivityHandler extends Handler {

  static final int DECODE = 1;
  static final int DECODE_SUCCEEDED = 2;
  static final int DECODE_FAILED = 3;
  static final int QUIT = 4;

  private enum State {
    PREVIEW, SUCCESS, DONE
  }

  private final IDecoderActivity activity;
  private final DecodeThread decodeThread;
  private final CameraManager cameraManager;
  private State state;

  DecoderActivityHandler(IDecoderActivity activity, CameraManager cameraManager) {
    this.activity = activity;
    this.cameraManager = cameraManager;
    decodeThread = new DecodeThread(activity);
    decodeThread.start();
    state = State.SUCCESS;
    cameraManager.startPreview();
    restartPreviewAndDecode();
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case DECODE_SUCCEEDED:
        state = State.SUCCESS;
        Bundle bundle = message.getData();
        Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
        activity.handleDecode((Result) message.obj, barcode);
        break;
      case DECODE_FAILED:
        // Not found in that frame: try the next one.
        state = State.PREVIEW;
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
        break;
    }
  }

  void quitSynchronously() {
    state = State.DONE;
    cameraManager.stopPreview();
    Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
    try {
      decodeThread.join(500L);
    } catch (InterruptedException e) {
      // continue
    }
    removeMessages(DECODE_SUCCEEDED);
    removeMessages(DECODE_FAILED);
  }

  private void restartPreviewAndDecode() {
    if (state == State.SUCCESS) {
      state = State.PREVIEW;
      cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
      ViewFinderView viewfinder = activity.getViewfinder();
      if (viewfinder != null) {
        viewfinder.drawViewfinder();
      }
    }
  }
}
