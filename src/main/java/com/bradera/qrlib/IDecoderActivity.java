/*
 * Contract for a decoding screen: it exposes its viewfinder, handler and camera manager, and
 * receives each decoded result with its bitmap.
 */
package com.bradera.qrlib;

import android.graphics.Bitmap;
import android.os.Handler;

import com.bradera.qrlib.camera.CameraManager;
import com.google.zxing.Result;

public interface IDecoderActivity {

  ViewFinderView getViewfinder();

  Handler getHandler();

  CameraManager getCameraManager();

  void handleDecode(Result rawResult, Bitmap barcode);
}
