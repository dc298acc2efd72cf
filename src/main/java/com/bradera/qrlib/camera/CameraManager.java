package com.bradera.qrlib.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera onto a preview surface and hands single preview frames to a decode
 * handler. The framing rectangle is a centred square of 5/8 of the screen's shorter side; only
 * the part of a frame under it is decoded.
 */
public final class CameraManager {

  private static final int MIN_FRAME_SIZE = 240;

  private final Context context;
  private final OneShotPreviewCallback previewCallback = new OneShotPreviewCallback();
  private Camera camera;
  private Point screenResolution;
  private Point cameraResolution;
  private Rect framingRect;
  private Rect framingRectInPreview;
  private boolean previewing;

  public CameraManager(Context context) {
    this.context = context;
  }

  /**
   * Opens the camera (if not yet open), shows its preview on the holder's surface and picks the
   * preview size closest to the screen's.
   *
   * @throws IOException when there is no camera or the surface cannot take the preview
   */
  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    Camera theCamera = camera;
    if (theCamera == null) {
      theCamera = Camera.open();
      if (theCamera == null) {
        throw new IOException("No back-facing camera");
      }
      camera = theCamera;
    }
    theCamera.setPreviewDisplay(holder);

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    boolean portrait = screenResolution.y > screenResolution.x;
    // Preview frames come in the sensor's landscape orientation; compare sizes that way.
    int wantWidth = Math.max(screenResolution.x, screenResolution.y);
    int wantHeight = Math.min(screenResolution.x, screenResolution.y);

    Camera.Parameters parameters = theCamera.getParameters();
    Camera.Size best = parameters.getPreviewSize();
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    if (sizes != null) {
      long bestDiff = Long.MAX_VALUE;
      for (Camera.Size size : sizes) {
        long diff = Math.abs((long) size.width * size.height - (long) wantWidth * wantHeight)
            + Math.abs(size.width * wantHeight - size.height * wantWidth);
        if (diff < bestDiff) {
          bestDiff = diff;
          best = size;
        }
      }
    }
    parameters.setPreviewSize(best.width, best.height);
    List<String> focusModes = parameters.getSupportedFocusModes();
    if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }
    theCamera.setParameters(parameters);
    if (portrait) {
      theCamera.setDisplayOrientation(90);
    }
    Camera.Size previewSize = theCamera.getParameters().getPreviewSize();
    cameraResolution = new Point(previewSize.width, previewSize.height);
  }

  public synchronized void closeDriver() {
    if (camera != null) {
      camera.release();
      camera = null;
      previewing = false;
      framingRect = null;
      framingRectInPreview = null;
    }
  }

  public synchronized void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public synchronized void stopPreview() {
    if (camera != null && previewing) {
      camera.stopPreview();
      previewCallback.setHandler(null, 0);
      previewing = false;
    }
  }

  /**
   * The next preview frame goes to the handler as a message with the given what, the frame's
   * width and height as arg1/arg2 and the YUV bytes as obj.
   */
  public synchronized void requestPreviewFrame(Handler handler, int message) {
    if (camera != null && previewing) {
      previewCallback.setHandler(handler, message);
      camera.setOneShotPreviewCallback(previewCallback);
    }
  }

  /**
   * The scan square in screen coordinates, or null before the camera is opened.
   */
  public synchronized Rect getFramingRect() {
    if (framingRect == null) {
      if (screenResolution == null) {
        return null;
      }
      int size = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
      size = Math.max(size, Math.min(MIN_FRAME_SIZE, Math.min(screenResolution.x, screenResolution.y)));
      int left = (screenResolution.x - size) / 2;
      int top = (screenResolution.y - size) / 2;
      framingRect = new Rect(left, top, left + size, top + size);
    }
    return framingRect;
  }

  /**
   * The scan square in preview-frame coordinates: the screen square scaled onto the frame, whose
   * long side runs along the screen's long side.
   */
  public synchronized Rect getFramingRectInPreview() {
    if (framingRectInPreview == null) {
      Rect screenRect = getFramingRect();
      if (screenRect == null || cameraResolution == null) {
        return null;
      }
      Rect rect = new Rect(screenRect);
      if (screenResolution.y > screenResolution.x) {
        // Portrait screen, landscape frames: screen y runs along frame x.
        rect = new Rect(screenRect.top, screenRect.left, screenRect.bottom, screenRect.right);
        rect.left = rect.left * cameraResolution.x / screenResolution.y;
        rect.right = rect.right * cameraResolution.x / screenResolution.y;
        rect.top = rect.top * cameraResolution.y / screenResolution.x;
        rect.bottom = rect.bottom * cameraResolution.y / screenResolution.x;
      } else {
        rect.left = rect.left * cameraResolution.x / screenResolution.x;
        rect.right = rect.right * cameraResolution.x / screenResolution.x;
        rect.top = rect.top * cameraResolution.y / screenResolution.y;
        rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y;
      }
      framingRectInPreview = rect;
    }
    return framingRectInPreview;
  }

  /**
   * The luminance of the part of a preview frame under the scan square, or null before the
   * camera is opened.
   */
  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    Rect rect = getFramingRectInPreview();
    if (rect == null) {
      return null;
    }
    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
        rect.width(), rect.height(), false);
  }

  private final class OneShotPreviewCallback implements Camera.PreviewCallback {
    private Handler handler;
    private int message;

    synchronized void setHandler(Handler handler, int message) {
      this.handler = handler;
      this.message = message;
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
      Point resolution = cameraResolution;
      if (handler != null && resolution != null) {
        handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
        handler = null;
      }
    }
  }
}
