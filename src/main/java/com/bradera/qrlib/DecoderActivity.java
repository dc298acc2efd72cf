package com.bradera.qrlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bradera.R;
import com.bradera.qrlib.camera.CameraManager;
import com.bradera.util.Log;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * Base of a scan screen. While resumed it shows the camera preview on the SurfaceView with id
 * qrlib_preview_view (layout qrlib_decoder, which the subclass's layout includes) and decodes
 * frames on a decode thread; the first barcode found is passed to handleDecode on the main
 * thread. Without that SurfaceView in the layout no camera is opened.
 */
public class DecoderActivity extends FragmentActivity implements IDecoderActivity, SurfaceHolder.Callback {

  private static final String TAG = "DecoderActivity";
  private static final int RESULT_POINT_COLOR = 0xC0FFBD21;

  private DecoderActivityHandler handler = null;
  private ViewFinderView viewfinderView = null;
  private CameraManager cameraManager = null;
  private boolean hasSurface = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = null;
    hasSurface = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    cameraManager = new CameraManager(getApplication());
    viewfinderView = (ViewFinderView) findViewById(R.id.qrlib_viewfinder_view);
    if (viewfinderView != null) {
      viewfinderView.setCameraManager(cameraManager);
    }
    SurfaceView surfaceView = (SurfaceView) findViewById(R.id.qrlib_preview_view);
    if (surfaceView == null) {
      return;
    }
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    if (hasSurface) {
      // The surface survived the pause: surfaceCreated will not come again.
      initCamera(surfaceHolder);
    } else {
      surfaceHolder.addCallback(this);
    }
  }

  @Override
  protected void onPause() {
    if (handler != null) {
      handler.quitSynchronously();
      handler = null;
    }
    cameraManager.closeDriver();
    if (!hasSurface) {
      SurfaceView surfaceView = (SurfaceView) findViewById(R.id.qrlib_preview_view);
      if (surfaceView != null) {
        surfaceView.getHolder().removeCallback(this);
      }
    }
    super.onPause();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  @Override
  public ViewFinderView getViewfinder() {
    return viewfinderView;
  }

  @Override
  public Handler getHandler() {
    return handler;
  }

  @Override
  public CameraManager getCameraManager() {
    return cameraManager;
  }

  /**
   * A barcode was found. The base marks its points on the scanned image; subclasses act on it.
   */
  @Override
  public void handleDecode(Result rawResult, Bitmap barcode) {
    drawResultPoints(barcode, rawResult);
  }

  /**
   * Marks the points zxing found (finder patterns, line ends) on the scanned image.
   */
  protected void drawResultPoints(Bitmap barcode, Result rawResult) {
    ResultPoint[] points = rawResult.getResultPoints();
    if (points != null && points.length > 0) {
      Canvas canvas = new Canvas(barcode);
      Paint paint = new Paint();
      paint.setColor(RESULT_POINT_COLOR);
      if (points.length == 2) {
        paint.setStrokeWidth(4.0f);
        canvas.drawLine(points[0].getX(), points[0].getY(), points[1].getX(), points[1].getY(), paint);
      } else {
        paint.setStrokeWidth(10.0f);
        for (ResultPoint point : points) {
          if (point != null) {
            canvas.drawPoint(point.getX(), point.getY(), paint);
          }
        }
      }
    }
  }

  private void initCamera(SurfaceHolder surfaceHolder) {
    try {
      cameraManager.openDriver(surfaceHolder);
      if (handler == null) {
        handler = new DecoderActivityHandler(this, cameraManager);
      }
    } catch (Exception e) {
      // No camera, no permission, or the camera is in use.
      Log.e(TAG, "Cannot start the camera: " + e);
    }
  }
}
