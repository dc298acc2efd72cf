package com.dornebex.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradera.media.CatfishPhotoStorage;
import com.obbenex.paytrenmessenger.R;

/**
 * Loads group pictures from their file path, scaled to the thumbnail size. Groups without a
 * picture show the default group image.
 */
public class GroupPhotoLoader extends ImageWorker
{
	private static final String TAG = "GroupPhotoLoader";

	public GroupPhotoLoader(Context context)
	{
		super(context);
		setLoadingImage(R.drawable.df_pictgroup);
		setDefaultBitmap(R.drawable.df_pictgroup);
	}

	@Override
	protected Bitmap processBitmap(Object data)
	{
		final String path = String.valueOf(data);
		if (path.isEmpty()) {
			return null;
		}
		return CatfishPhotoStorage.getPoolProfilePhotoImage(mContext, path);
	}
}
