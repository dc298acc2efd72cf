package com.dornebex.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradera.media.CatfishPhotoStorage;
import com.bradera.service.CatfishService;
import com.obbenex.paytrenmessenger.R;

/**
 * Loads friends' profile photos by pin, scaled to the thumbnail size.
 */
public class FriendPhotoLoader extends ImageWorker
{
	private static final String TAG = "FriendPhotoLoader";

	private static final float DEFAULT_THUMBNAIL_SIZE = 48;

	/** The signed-in user's pin, for subclasses that load the own photo too. */
	protected String mUserPin = null;
	/** Thumbnail size in dp, the unit CatfishPhotoStorage scales to. */
	protected int mBitmapSize = (int) DEFAULT_THUMBNAIL_SIZE;

	public FriendPhotoLoader(Context context)
	{
		super(context);
		setDefaultBitmap(R.drawable.df_pict);
		mUserPin = CatfishService.getUserPIN();
	}

	@Override
	protected Bitmap processBitmap(Object data)
	{
		final String friendpin = String.valueOf(data);
		Bitmap bitmap = null;
		try {
			bitmap = CatfishPhotoStorage.getFriendProfilePhotoBitmapOnly(mContext, friendpin, mBitmapSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
