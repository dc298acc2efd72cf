/*
 * Loads the signed-in user's own profile photo as a bitmap for the ImageWorker pipeline, sized
 * from density-independent units. The constructor computes the thumbnail size, and setBitmapSize
 * can replace it before loading. Each cached bitmap is also held weakly here.
 */
package com.dornebex.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bradera.media.CatfishPhotoStorage;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;

public class MyPhotoLoader extends ImageWorker
{
	private static final String TAG = "MyPhotoLoader";

	public static final float DEFAULT_THUMBNAIL_SIZE = 48;
	public static final float DEFAULT_PROFILEPHOTO_SIZE = 75;

	private int mBitmapSize = 0;
	private WeakReference<Bitmap> mLocalCache = null;
	
	public MyPhotoLoader(Context context)
	{
		super(context);
		setLoadingImage(R.drawable.df_pict);
		setDefaultBitmap(R.drawable.df_pict);
		init();
	}
	
	private void init() 
	{
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		float fpixels = metrics.density * DEFAULT_THUMBNAIL_SIZE;
		// Converts dp to pixels, rounding to the nearest pixel: at density 2.0, 48 dp gives 96.5,
		// which truncates to 96.
		mBitmapSize = (int)(fpixels + 0.5f);	
	}

	public void setBitmapSize(float bmsize)
	{
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		float fpixels = metrics.density * bmsize;
		// Uses the same rounding as init; at density 1.5, 75 dp gives 112.5 + 0.5, which is 113.
		mBitmapSize = (int)(fpixels + 0.5f);	
	}
	
	@Override
	protected Bitmap processBitmap(Object data)
	{
		return processBitmap(String.valueOf(data));
	}
	
	@Override
	protected Bitmap processBitmap(Object data, boolean isGroup)	
	{
		return null;
	}

	private Bitmap processBitmap(String friendpin)
	{
		Bitmap bitmap = null;		
		try {
			// Any exception is printed and leaves the bitmap null instead of propagating.
			bitmap = CatfishPhotoStorage.getUserProfilePhotoBitmapOnly(mContext, mBitmapSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			Log.e(TAG, "fail to get My Photo Profile");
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
		Bitmap bitmap = null;
		// When the parent cache misses, the weak copy is dropped so an old bitmap is not returned.
		// A hit can still yield null if the bitmap was garbage-collected.
		if (!isInLocalCache(String.valueOf(data))) {
			clearLocalCache();
		}
		else if (mLocalCache != null) {
			bitmap = mLocalCache.get();
		}
		
		return bitmap;
	}
	
	public void clearLocalCache()
	{
		mLocalCache = null;
	}
}
