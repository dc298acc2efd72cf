/*
 * Loads one profile photo per key. A key equal to the inherited mUserPin fetches the user's own
 * photo with no size. Any other key fetches that friend's photo at mBitmapSize.
 */
package com.dornebex.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradera.media.CatfishPhotoStorage;

public class SingleFriendPhotoLoader extends FriendPhotoLoader
{

	public SingleFriendPhotoLoader(Context context)
	{
		super(context);
	}
	
	@Override
	protected Bitmap processBitmap(Object data)
	{
		final String friendpin = String.valueOf(data);
		Bitmap bitmap = null;
		// A null mUserPin matches nothing, so every key goes to the friend branch.
		if (mUserPin != null && mUserPin.equals(friendpin)) {
			try {
				bitmap = CatfishPhotoStorage.getUserProfilePhotoBitmap(mContext, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			try {	
				bitmap = CatfishPhotoStorage.getFriendProfilePhotoBitmapOnly(mContext, friendpin, mBitmapSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null) {
			bitmap = null;
		}
		
		return bitmap;
	}
}
