/*
 * Draws a bitmap scaled to fit and centred in the view, with a crop frame over it that the user
 * drags or resizes. layoutImage derives scale and offsets from the view and bitmap sizes, and both
 * rectangles live in view coordinates; getCropRect maps the frame back to bitmap pixels through
 * the same scale and offsets. ACTION_DOWN picks a mode, and ACTION_MOVE applies it through moveBy
 * or resizeBy, each clamping the frame to imageRect. setImage has to come before getCropRect;
 * until then onDraw and onTouchEvent return early.
 */
package com.dornebex.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the image fitted to the view with a crop frame over it. Dragging inside the frame moves
 * it; dragging near its lower right corner resizes it, keeping the aspect ratio. The frame never
 * leaves the image.
 */
public class CropImageView extends ImageView {

    /**
     * Chosen on ACTION_DOWN and kept until ACTION_UP or ACTION_CANCEL.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    private Bitmap bitmap;
    // frame width / height
    private float aspect = 1f;

    // where the bitmap is drawn: view = bitmap * scale + offset
    private float scale = 1f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    /**
     * Bounds of the drawn bitmap in view coordinates; moveBy and resizeBy keep cropRect inside it.
     */
    private final RectF imageRect = new RectF();
    /**
     * The frame in view coordinates; every layoutImage resets it to its starting size.
     */
    private final RectF cropRect = new RectF();

    private final Paint outsidePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hit distance around the lower right corner, 32 dp in pixels; the drawn handle is half of it.
     */
    private final float handleSize;
    /**
     * Smallest frame width resizeBy allows, 48 dp in pixels.
     */
    private final float minSize;

    private int mode = MODE_NONE;
    /**
     * Last touch position; each ACTION_MOVE applies only the change since the previous event.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        float density = context.getResources().getDisplayMetrics().density;
        handleSize = 32 * density;
        minSize = 48 * density;
        outsidePaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    /**
     * @param aspect the frame's width divided by its height; 1 is a square
     */
    public void setImage(Bitmap bitmap, float aspect) {
        this.bitmap = bitmap;
        this.aspect = aspect;
        setImageBitmap(bitmap);
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Whichever of setImage and onSizeChanged runs once there are both a bitmap and a size
        // does the layout; a later size change resets the frame.
        layoutImage();
    }

    /**
     * Fits the bitmap in the view and starts with the largest frame of the aspect ratio that takes
     * 80% of the image, centred.
     */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // The smaller ratio fits the whole bitmap: 2000 x 1000 in a 1000 x 800 view gives scale
        // 0.5, a 1000 x 500 image, offsetY 150, so imageRect (0, 150, 1000, 650).
        scale = Math.min(getWidth() / bw, getHeight() / bh);
        offsetX = (getWidth() - bw * scale) / 2f;
        offsetY = (getHeight() - bh * scale) / 2f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        setImageMatrix(matrix);
        imageRect.set(offsetX, offsetY, offsetX + bw * scale, offsetY + bh * scale);

        float w = imageRect.width() * 0.8f;
        // With aspect 1 that image gives w 800 and h 800, over 400, so h 400 and w 400: a frame at
        // (300, 200, 700, 600).
        float h = w / aspect;
        if (h > imageRect.height() * 0.8f) {
            h = imageRect.height() * 0.8f;
            w = h * aspect;
        }
        cropRect.set(imageRect.centerX() - w / 2f, imageRect.centerY() - h / 2f,
                imageRect.centerX() + w / 2f, imageRect.centerY() + h / 2f);
        invalidate();
    }

    /**
     * @return the frame in bitmap pixels
     */
    public Rect getCropRect() {
        // Inverts view = bitmap * scale + offset; the frame above becomes (600, 100, 1400, 900),
        // an 800 px square, then is clamped to the bitmap's bounds.
        int left = Math.round((cropRect.left - offsetX) / scale);
        int top = Math.round((cropRect.top - offsetY) / scale);
        int right = Math.round((cropRect.right - offsetX) / scale);
        int bottom = Math.round((cropRect.bottom - offsetY) / scale);
        Rect rect = new Rect(Math.max(0, left), Math.max(0, top),
                Math.min(bitmap.getWidth(), right), Math.min(bitmap.getHeight(), bottom));
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // dim everything outside the frame
        canvas.drawRect(0, 0, getWidth(), cropRect.top, outsidePaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), outsidePaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, outsidePaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, outsidePaint);
        canvas.drawRect(cropRect, framePaint);
        // Marks the resize corner with a square of half the hit size, inside the frame.
        canvas.drawRect(cropRect.right - handleSize / 2f, cropRect.bottom - handleSize / 2f,
                cropRect.right, cropRect.bottom, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Tested before contains, so a touch near the corner, which also lies inside the
                // frame, resizes rather than moves; the zone reaches handleSize past the frame
                // too.
                if (Math.abs(x - cropRect.right) < handleSize && Math.abs(y - cropRect.bottom) < handleSize) {
                    mode = MODE_RESIZE;
                } else if (cropRect.contains(x, y)) {
                    mode = MODE_MOVE;
                } else {
                    mode = MODE_NONE;
                }
                lastX = x;
                lastY = y;
                // Returning false for a touch outside the frame declines the gesture, so the view
                // gets no further events from it.
                return mode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    moveBy(x - lastX, y - lastY);
                } else if (mode == MODE_RESIZE) {
                    resizeBy(x - lastX);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    private void moveBy(float dx, float dy) {
        // Each edge stops at the image edge: the frame (300, 200, 700, 600) in imageRect (0, 150,
        // 1000, 650) can move dx within -300 to 300 and dy within -50 to 50.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    /**
     * Grows or shrinks from the lower right corner; the width follows the finger and the height
     * follows the aspect ratio.
     */
    private void resizeBy(float dx) {
        // Only the horizontal drag counts; the width is capped by the image's right edge and by
        // the height left above the bottom edge times aspect, then held at least minSize.
        float w = cropRect.width() + dx;
        w = Math.min(w, imageRect.right - cropRect.left);
        w = Math.min(w, (imageRect.bottom - cropRect.top) * aspect);
        w = Math.max(w, minSize);
        // Left and top stay fixed: from (300, 200, 700, 600), aspect 1 and dx 200, w 600 is capped
        // at (650 - 200) = 450, giving (300, 200, 750, 650).
        cropRect.right = cropRect.left + w;
        cropRect.bottom = cropRect.top + w / aspect;
    }
}
