/*
 * Draws the scan overlay above the preview: the area outside the camera manager's framing square
 * is dimmed, a white 2-pixel border outlines it, and a red line across its middle pulses in
 * brightness. The pulse comes from redrawing the square every 80 ms. Nothing is drawn until
 * setCameraManager has been called and the camera opened, because the framing rect is null before
 * then.
 */
package com.bradera.qrlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bradera.qrlib.camera.CameraManager;

/**
 * Drawn over the camera preview: dims everything outside the scan square and sweeps a red line
 * through it while scanning.
 */
public final class ViewFinderView extends View {

  private static final int MASK_COLOR = 0x60000000;
  private static final int FRAME_COLOR = 0xFFFFFFFF;
  private static final int LASER_COLOR = 0xFFFF0000;
  /**
   * One alpha per redraw, rising and falling; the 8 steps at 80 ms make one pulse every 640 ms.
   */
  private static final int[] LASER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
  private static final long ANIMATION_DELAY = 80L;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private CameraManager cameraManager;
  private int laserAlphaIndex;

  public ViewFinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCameraManager(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }

  public void drawViewfinder() {
    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (cameraManager == null) {
      return;
    }
    Rect frame = cameraManager.getFramingRect();
    if (frame == null) {
      return;
    }
    int width = canvas.getWidth();
    int height = canvas.getHeight();

    paint.setColor(MASK_COLOR);
    canvas.drawRect(0, 0, width, frame.top, paint);
    // The right and bottom edges count as inside the square, so the masks start at right + 1 and
    // bottom + 1: for a square from 100 to 400, the right mask starts at x = 401.
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);

    paint.setColor(FRAME_COLOR);
    canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
    canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
    canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
    canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

    paint.setColor(LASER_COLOR);
    paint.setAlpha(LASER_ALPHA[laserAlphaIndex]);
    // Wraps after the last entry, so index 7 goes back to 0.
    laserAlphaIndex = (laserAlphaIndex + 1) % LASER_ALPHA.length;
    int middle = frame.height() / 2 + frame.top;
    // For a top of 200 and a height of 300, middle is 350 and the bar covers rows 349 to 351.
    canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

    // Only the square is invalidated, so the mask and border are not repainted on each tick.
    postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
  }
}
