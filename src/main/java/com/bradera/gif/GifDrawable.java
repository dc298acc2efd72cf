package com.bradera.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An animated GIF as a Drawable. The file is read whole when the drawable is made and its frames
 * are decoded one at a time as the animation advances, on the main thread. A new drawable shows
 * the first frame and is not running; start() plays it. The animation runs the number of loops
 * the file asks for (forever for 0, once when the file does not say) and then stays on its last
 * frame. Listeners are told each time a loop completes.
 */
public class GifDrawable extends Drawable implements Animatable {

    private final GifDecoder mDecoder;
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<AnimationListener> mListeners = new CopyOnWriteArrayList<AnimationListener>();
    private boolean mRunning = false;
    private boolean mRecycled = false;
    private int mLoopNumber = 0;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            nextFrame();
        }
    };

    /**
     * @throws IOException when the file cannot be read or is not a GIF
     */
    public GifDrawable(String filePath) throws IOException {
        InputStream in = new FileInputStream(filePath);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[16 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                data.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
        mDecoder = new GifDecoder(data.toByteArray());
        mBitmap = Bitmap.createBitmap(mDecoder.width, mDecoder.height, Bitmap.Config.ARGB_8888);
        mDecoder.advance();
        render();
    }

    public void addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void start() {
        if (mRunning || mRecycled) {
            return;
        }
        mRunning = true;
        scheduleNextFrame();
    }

    @Override
    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mNextFrame);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Goes back to the first frame and loop 0. A running animation plays on from there.
     */
    public void reset() {
        if (mRecycled) {
            return;
        }
        mHandler.removeCallbacks(mNextFrame);
        mLoopNumber = 0;
        mDecoder.rewind();
        mDecoder.advance();
        render();
        invalidateSelf();
        if (mRunning) {
            scheduleNextFrame();
        }
    }

    /**
     * Stops the animation and frees the frame buffer; the drawable draws nothing afterwards.
     */
    public void recycle() {
        stop();
        mRecycled = true;
        mBitmap.recycle();
    }

    private void scheduleNextFrame() {
        mHandler.postAtTime(mNextFrame, SystemClock.uptimeMillis() + mDecoder.getCurrentDelay());
    }

    private void nextFrame() {
        if (!mRunning || mRecycled) {
            return;
        }
        int last = mDecoder.getFrameCount() - 1;
        if (mDecoder.getCurrentFrameIndex() == last) {
            int completed = mLoopNumber++;
            if (mDecoder.loopCount != 0 && mLoopNumber >= mDecoder.loopCount) {
                mRunning = false;
            }
            for (AnimationListener listener : mListeners) {
                listener.onAnimationCompleted(completed);
            }
            // A listener may have stopped, reset or recycled the drawable.
            if (!mRunning || mRecycled || mDecoder.getCurrentFrameIndex() != last) {
                return;
            }
        }
        mDecoder.advance();
        render();
        invalidateSelf();
        scheduleNextFrame();
    }

    private void render() {
        mBitmap.setPixels(mDecoder.getPixels(), 0, mDecoder.width, 0, 0, mDecoder.width, mDecoder.height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mRecycled) {
            canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mDecoder.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDecoder.height;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
