/*
 * Each touch event goes to a pinch detector and a gesture detector, and every gesture edits one
 * shared matrix handed to the view by setImageMatrix. fitImage rebuilds that matrix whenever the
 * picture or the view size changes, and records the fitted scale that zoomBy and isZoomed measure
 * against. After each zoom or drag, keepInView corrects the translation.
 */
package com.dornebex.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture of the full-screen image viewers. It starts fitted to the view; pinching zooms it
 * (up to four times the fitted size), a double tap zooms in or back out, and a zoomed picture is
 * dragged around without showing gaps at its edges. A single tap is a click. While zoomed it
 * keeps the touch from the pager around it.
 */
public class ScaleImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mRect = new RectF();
    private float mFitScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Without the MATRIX scale type the view ignores setImageMatrix and lays out the picture
        // itself.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what makes the detector go on to report scrolls and
                // taps for the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once no second tap follows, so a double tap does not also click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isZoomed()) {
                    return false;
                }
                // The distances run from the new position to the old one, so they are negated to
                // move the picture with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed, or while more than one finger is down, the parent pager may not take
            // the touch, so dragging pans the picture instead of changing page.
            getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
        }
        return true;
    }

    /**
     * Scales the picture to fit the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // The constructors of ImageView set a drawable before init has run.
        if (mScaleDetector == null || drawable == null) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the size is zero, and a drawable without an intrinsic size reports -1;
        // either case leaves the matrix as it was.
        if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        // Example: a 2000x1000 picture in a 1000x1000 view gives min(0.5, 1.0) = 0.5, so it shows
        // as 1000x500 and is moved down by 250 to centre it.
        mFitScale = Math.min((float) vw / dw, (float) vh / dh);
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((vw - dw * mFitScale) / 2f, (vh - dh * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private float currentScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        // The 1 % margin absorbs float error after zooming back down to the fitted scale; with a
        // fitted scale of 0.5, only scales above 0.505 count as zoomed.
        return currentScale() > mFitScale * 1.01f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = currentScale();
        // Example with a fitted scale of 0.5: at 1.8, a factor of 2 would give 3.6, which is
        // capped at 2.0, so f is about 1.11.
        float target = Math.max(mFitScale, Math.min(scale * factor, mFitScale * MAX_ZOOM));
        float f = target / scale;
        mMatrix.postScale(f, f, focusX, focusY);
        keepInView();
    }

    /**
     * Centres a side of the picture smaller than the view, and keeps a larger side from leaving
     * a gap at either edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(mRect);

        float dx = 0;
        float dy = 0;
        // Example: a picture 800 wide in a 1000-wide view with its left edge at 50 gets dx = 100 -
        // 50 = 50, putting its left edge at 100.
        if (mRect.width() <= vw) {
            dx = (vw - mRect.width()) / 2f - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < vw) {
            dx = vw - mRect.right;
        }
        if (mRect.height() <= vh) {
            dy = (vh - mRect.height()) / 2f - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < vh) {
            dy = vh - mRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}
