/*
 * Loads thumbnail bitmaps for the ImageWorker base, which calls processBitmap with each request's
 * data. Both forms fetch the image from CatfishPhotoStorage by the data's string form; the isGroup
 * form uses its pool variant. Each constructor sets a 500 ms fade-in and uses one image for both
 * loading and default display.
 */
package com.dornebex.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bradera.media.CatfishPhotoStorage;
import com.obbenex.paytrenmessenger.R;

public class ThumbnailLoader extends ImageWorker {
    private static final String TAG = "ThumbnailLoader";

    public ThumbnailLoader(Context context) {
        super(context);
        setImageFadeIn(true, 500);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.df_img_holder);
        setLoadingImage(bmp);
        setDefaultBitmap(bmp);
    }
    public ThumbnailLoader(Context context,Bitmap ldbitmap) {
        super(context);
        setImageFadeIn(true, 500);
        setLoadingImage(ldbitmap);
        setDefaultBitmap(ldbitmap);
    }
    public ThumbnailLoader(Context context,int resid) {
        super(context);
        setImageFadeIn(true, 500);
        setLoadingImage(resid);
        setDefaultBitmap(resid);
    }
    @Override
    protected Bitmap processBitmap(Object data) {
        return processBitmap(String.valueOf(data));
    }

    @Override
    protected Bitmap processBitmap(Object data, boolean isGroup) {
        // The isGroup value is not read; choosing this overload alone selects the pool lookup.
        return processGroupPPBitmap(String.valueOf(data));
    }

    private Bitmap processBitmap(String uristr) {

        final Bitmap bmp = CatfishPhotoStorage.getDownloadThumbBitmapOnly(mContext, uristr);
        return bmp;

    }
    private Bitmap processGroupPPBitmap(String uri) {

        final Bitmap bmp = CatfishPhotoStorage.getDownloadThumbBitmapInPool(mContext, uri);
        return bmp;

    }
    public void removeCache(String data) {
        // Both cache methods act on whatever cache the base returns from getImageCache.
        getImageCache().removeCache(data);
    }

    public void clearCache() {
        getImageCache().clearCaches();
    }
}
