package com.dornebex.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradera.media.ImageReScaler;
import com.bradera.util.Log;

import java.lang.ref.WeakReference;

/**
 * Loads the user's freshly cropped photo from its file path. Like MyPhotoLoader it keeps only the
 * last bitmap, weakly; clearLocalCache drops it so a new crop is read again.
 */
public class CroppedPhotoLoader extends ImageWorker
{
	private static final String TAG = "CroppedPhotoLoader";

	public static final float DEFAULT_PROFILEPHOTO_SIZE = 75;

	private WeakReference<Bitmap> mLocalCache = null;

	public CroppedPhotoLoader(Context context)
	{
		super(context);
	}

	@Override
	protected Bitmap processBitmap(Object data)
	{
		Bitmap bitmap = null;
		try {
			bitmap = ImageReScaler.rescaleFromFilePath(mContext, String.valueOf(data), DEFAULT_PROFILEPHOTO_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			Log.e(TAG, "fail to get cropped photo " + data);
		}
		return bitmap;
	}

	@Override
	protected void putBitmapInLocalCache(Object data, Bitmap bitmap)
	{
		super.putBitmapInLocalCache(data, bitmap);
		mLocalCache = new WeakReference<Bitmap>(bitmap);
	}

	@Override
	protected Bitmap getBitmapFromLocalCache(Object data)
	{
		if (mLocalCache != null && isInLocalCache(String.valueOf(data))) {
			return mLocalCache.get();
		}
		return null;
	}

	public void clearLocalCache()
	{
		mLocalCache = null;
	}
}
