/*
 * Plays a sticker animation on an ImageView by cutting one frame at a time out of a single strip
 * bitmap on a background thread and pushing each frame to the view through progress updates. The
 * constructor works out the frame size, doInBackground steps through frames on a timer, and
 * onProgressUpdate draws them on the UI thread. Running tasks are kept in a shared map under a
 * key, and each task removes its own entry when it finishes. Frames are drawn only while the
 * view's tag equals that key.
 */
package com.bradera.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.util.Map;

public class StikerAnimatorTask extends AsyncTask<Object, Bitmap, Bitmap> {

	public static final String TAG = "StikerAnimator";
	/**
	 * Last tick index: the loop runs ticks 0 through 18 inclusive, so 19 frames are shown.
	 */
	private int mDuration = 18;
	/**
	 * Milliseconds slept between frames, giving roughly 19 × 250 = 4.75 s per run.
	 */
	private int mWait = 250;
	private int thisNumber=0;
	/**
	 * Shared by all instances; the first constructor increments it and stamps each task with its
	 * value for the log lines.
	 */
	private static int number=0;

	private Bitmap mImage = null;
	private ImageView mImageView = null;
	private int mFrameNumber = 0;
	private String mKey = null;
	private int mClipWidth = 0;
	private int mClipHeight = 0;
	private Map<String, StikerAnimatorTask> mAnimatorMap = null;
	private boolean mStop = false;

	public StikerAnimatorTask(ImageView iv, Bitmap image, int frameNumber, Map<String, StikerAnimatorTask> animatorMap,
			String key) {
		this.mImage = image;
		this.mImageView = iv;
		this.mFrameNumber = frameNumber;
		this.mAnimatorMap = animatorMap;
		this.mKey = key;

		// Frames are stacked vertically in tall images, horizontally otherwise
		if (mImage.getWidth() < mImage.getHeight()) {
			mClipWidth = mImage.getWidth();
			// Integer division drops leftover pixels, e.g. a 100x410 image with 4 frames gives
			// 100x102 frames; a frameNumber of zero throws ArithmeticException.
			mClipHeight = mImage.getHeight() / mFrameNumber;
		}
		else {
			mClipWidth = mImage.getWidth() / mFrameNumber;
			mClipHeight = mImage.getHeight();
		}
		
		number++;
		this.thisNumber=number;
	}

	/**
	 * Takes the frame size from the caller instead of working it out, and leaves thisNumber at 0.
	 */
	public StikerAnimatorTask(ImageView iv, Bitmap image, int frameNumber, Map<String, StikerAnimatorTask> animatorMap,
			String key, int mClipWidth, int mClipHeight) {
		this.mImage = image;
		this.mImageView = iv;
		this.mFrameNumber = frameNumber;
		this.mAnimatorMap = animatorMap;
		this.mKey = key;
		this.mClipWidth = mClipWidth;
		this.mClipHeight = mClipHeight;
	}

	@Override
	protected Bitmap doInBackground(Object... obj) {
		Bitmap bitmap = null;
		int frame = 0;
		int tick = 0;


		Log.d(TAG, "image width+" + mImage.getWidth() +" image height="+ mImage.getHeight());
		
		while (tick <= mDuration) {
			// Wraps around the frames in order, e.g. with 4 frames tick 5 shows frame 1.
			frame = tick % mFrameNumber;

			bitmap = getcropedBitmapFrame(frame);

			// Only draw while the view still shows this key
			String currentTag = mImageView != null ? (String)mImageView.getTag() : null;
			// A reused view may now carry another key, and publishing only on a match keeps this
			// task from overwriting another sticker.
			if (currentTag != null && currentTag.compareTo(mKey)==0) {				
				publishProgress(bitmap);
				Log.d(TAG, "update view tag:"+currentTag+" key:"+mKey+" instancenumber:"+thisNumber);
			}else {
				Log.d(TAG, "not update view tag:"+currentTag+" key:"+mKey+" instancenumber:"+thisNumber);
			}

			Log.d(TAG, "tag=" + currentTag + " key=" + mKey + " frame=" + frame +" tick="+tick);

			// Checked after the current frame is published, so one more frame can appear after
			// stopAnimation.
			if (mStop) {
				return bitmap;
			}

			try {
				Thread.sleep(mWait);
				tick++;
			}
			catch (InterruptedException e) {
				// An interrupt ends the loop like a finished run, so the result is still the first
				// frame.
				break;
			}
		}

		bitmap = getcropedBitmapFrame(0);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Runs on the UI thread after doInBackground and frees the key so a new task can be
		// started for it.
		mAnimatorMap.remove(mKey);
	}

	@Override
	protected void onProgressUpdate(Bitmap... bitmaps) {
		mImageView.setImageBitmap(bitmaps[0]);
	}

	private Bitmap getcropedBitmapFrame(int index) {
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;

		if (mImage.getWidth() < mImage.getHeight()) {
			x1 = 0;
			// Vertical strip: frame 2 of 100x100 frames uses source rect (0,200,100,300).
			y1 = index * mClipHeight;
			x2 = mClipWidth;
			y2 = index * mClipHeight + mClipHeight;
		}
		else {
			x1 = index * mClipWidth;
			y1 = 0;
			x2 = index * mClipWidth + mClipWidth;
			y2 = mClipHeight;
		}

		Bitmap bmCrop = Bitmap.createBitmap(mClipWidth, mClipHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmCrop);

		Rect sourceRect = new Rect(x1, y1, x2, y2);
		Rect destRect = new Rect(0, 0, mClipWidth, mClipHeight);
		c.drawBitmap(mImage, sourceRect, destRect, null);

		return bmCrop;
	}

	/**
	 * Crops like the instance method but works out the frame size itself and always cuts frame 0,
	 * since frame stays 0.
	 */
	public static Bitmap getcropedBitmapFrame(Bitmap image, int frameNumber) {
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		int frame = 0;
		int clipWidth = 0;
		int clipHeight = 0;

		if (image.getWidth() < image.getHeight()) {
			clipWidth = image.getWidth();
			clipHeight = image.getHeight() / frameNumber;
			x1 = 0;
			y1 = frame * clipHeight;
			x2 = clipWidth;
			y2 = frame * clipHeight + clipHeight;
		}
		else {
			clipWidth = image.getWidth() / frameNumber;
			clipHeight = image.getHeight();
			x1 = frame * clipWidth;
			y1 = 0;
			x2 = frame * clipWidth + clipWidth;
			y2 = clipHeight;
		}

		Bitmap bmCrop = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmCrop);

		Rect sourceRect = new Rect(x1, y1, x2, y2);
		Rect destRect = new Rect(0, 0, clipWidth, clipHeight);
		c.drawBitmap(image, sourceRect, destRect, null);

		return bmCrop;
	}
	
	/**
	 * Only sets a flag, which the loop reads after publishing each frame.
	 */
	public void stopAnimation() {
		this.mStop = true;
	}
	
	public void setNewImageView(ImageView iv) {
		this.mImageView = iv;
	}



}
