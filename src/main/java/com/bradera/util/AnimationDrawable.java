package com.bradera.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bradera.sticker.IStickerClientInterface;

import java.util.ArrayList;

/**
 * Frame animation of a sticker. It plays its frames in the order added, each for its duration,
 * for the loop number of times, and then rests on the last frame. It carries the sticker code and
 * the sticker client that asked for it.
 *
 * start() plays from the first frame; setVisible(true, true) (a tap on the sticker) does the same.
 * Becoming visible without restart resumes a play that was under way, or, when the drawable was
 * made with play set, starts it.
 */
public class AnimationDrawable extends Drawable implements Animatable, Runnable {

    private final String mCode;
    private final IStickerClientInterface mStickerClient;

    private final ArrayList<Drawable> mFrames = new ArrayList<Drawable>();
    private final ArrayList<Integer> mDurations = new ArrayList<Integer>();

    private int mLoopNumber = 1;
    private int mLoopDone = 0;
    private int mCurFrame = 0;
    /** Play is wanted: set by start and by play, cleared by stop and at the end of the last loop. */
    private boolean mAnimating;
    /** The next frame is scheduled. */
    private boolean mRunning = false;

    private int mAlpha = 255;
    private ColorFilter mColorFilter = null;

    public AnimationDrawable(String code, IStickerClientInterface task, boolean play) {
        mCode = code;
        mStickerClient = task;
        mAnimating = play;
    }

    public String getCode() {
        return mCode;
    }

    public IStickerClientInterface getStickerClientInterface() {
        return mStickerClient;
    }

    /**
     * Adds a frame shown for duration milliseconds. The first frame added is shown at once.
     */
    public void addFrame(Drawable frame, int duration) {
        frame.setBounds(getBounds());
        frame.setAlpha(mAlpha);
        frame.setColorFilter(mColorFilter);
        mFrames.add(frame);
        mDurations.add(duration);
        if (mFrames.size() == 1)
            invalidateSelf();
    }

    /**
     * Number of times the frames are played; less than 1 counts as 1.
     */
    public void setLoopNumber(int loopNumber) {
        mLoopNumber = Math.max(1, loopNumber);
    }

    public int getNumberOfFrames() {
        return mFrames.size();
    }

    public Drawable getFrame(int index) {
        return mFrames.get(index);
    }

    @Override
    public void start() {
        mAnimating = true;
        if (!mRunning)
            playFrom(0);
    }

    @Override
    public void stop() {
        mAnimating = false;
        if (mRunning) {
            mRunning = false;
            unscheduleSelf(this);
        }
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            if (restart) {
                mAnimating = true;
                if (mRunning)
                    unscheduleSelf(this);
                playFrom(0);
            } else if (mAnimating && !mRunning && !mFrames.isEmpty()) {
                scheduleNext();
            }
        } else if (mRunning) {
            // Hidden: the frame stays; the play resumes when visible again.
            mRunning = false;
            unscheduleSelf(this);
        }
        return changed;
    }

    /**
     * Shows the next frame; after the last frame a new loop begins, or the play ends there.
     */
    @Override
    public void run() {
        mRunning = false;
        int next = mCurFrame + 1;
        if (next >= mFrames.size()) {
            mLoopDone++;
            if (mLoopDone >= mLoopNumber) {
                mAnimating = false;
                return;
            }
            next = 0;
        }
        mCurFrame = next;
        invalidateSelf();
        scheduleNext();
    }

    private void playFrom(int frame) {
        mLoopDone = 0;
        mCurFrame = frame;
        invalidateSelf();
        if (mFrames.isEmpty()) {
            mAnimating = false;
            return;
        }
        scheduleNext();
    }

    private void scheduleNext() {
        mRunning = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + mDurations.get(mCurFrame));
    }

    private Drawable current() {
        return (mCurFrame < mFrames.size()) ? mFrames.get(mCurFrame) : null;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable frame = current();
        if (frame != null)
            frame.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (Drawable frame : mFrames)
            frame.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable frame = current();
        return (frame != null) ? frame.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable frame = current();
        return (frame != null) ? frame.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        for (Drawable frame : mFrames)
            frame.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
        for (Drawable frame : mFrames)
            frame.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        Drawable frame = current();
        return (frame != null) ? frame.getOpacity() : PixelFormat.TRANSPARENT;
    }
}
