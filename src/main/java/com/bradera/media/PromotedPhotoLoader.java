package com.bradera.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradera.util.ImageWorker;

/**
 * A subclass of {@link ImageWorker} that fetches photos of a friend.
 */
public class PromotedPhotoLoader extends ImageWorker {

    public static final float DEFAULT_PROFILEPHOTO_SIZE = 75;
    public static final float DEFAULT_THUMBNAIL_SIZE = 48;

    /**
     * Read on every fetch, so setBitmapSize affects only bitmaps processed after the call.
     */
    private float mBitmapSize = DEFAULT_PROFILEPHOTO_SIZE;

    public PromotedPhotoLoader(Context context) {
        super(context);
    }

    public void setBitmapSize(float bmsize) {
        mBitmapSize = bmsize;
    }

    /**
     * Fetches the promoted profile photo of the given friend pin.
     *
     * @param friendpin pin representing the friend
     * @return the bitmap, or null on failure
     */
    private Bitmap processBitmap(String friendpin) {

        Bitmap bitmap = null;
        try {
            bitmap = CatfishPhotoStorage.getPromotedProfilePhotoBitmapOnly(mContext, friendpin,
                    mBitmapSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // The key becomes a pin through String.valueOf, so a null key is looked up as "null" and
        // does not fail.
        return processBitmap(String.valueOf(data));
    }
}
