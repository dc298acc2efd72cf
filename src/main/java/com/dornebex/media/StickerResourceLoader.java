package com.dornebex.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Patterns;

import com.bradera.media.CatfishPhotoStorage;

public class StickerResourceLoader extends ImageWorker {
    private static final String TAG = "StickerResourceLoader";

    public StickerResourceLoader(Context context) {
        super(context);
        setImageFadeIn(true, 500);

        // The placeholder is read from sticker icon storage once per loader instance.
        Bitmap bmp = CatfishPhotoStorage.getStickerIconThumbBitmap(mContext, "df_img_holder");
        setLoadingImage(bmp);
	    setDefaultBitmap(bmp);
    }

    public StickerResourceLoader(Context context, Bitmap drawable) {
        super(context);
        setImageFadeIn(true, 500);
        setLoadingImage(drawable);
	    setDefaultBitmap(drawable);
    }

    public StickerResourceLoader(Context context, int resId) {
        super(context);
        setImageFadeIn(true, 500);
        setLoadingImage(resId);
	    setDefaultBitmap(resId);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        return processBitmap(String.valueOf(data));
    }

    @Override
    protected Bitmap processBitmap(Object data, boolean isGroup) {
        // isGroup is ignored; this override always takes the group path, which uses the pooled
        // download lookup for URLs.
        return processGroupPPBitmap(String.valueOf(data));
    }

    private Bitmap processBitmap(String uristr) {
        Bitmap bitmap;
        // matches() needs the whole string to be a URL, but the file test accepts the substring
        // anywhere.
        if (Patterns.WEB_URL.matcher(uristr).matches() || uristr.contains("file://")) {
            bitmap = CatfishPhotoStorage.getDownloadThumbBitmapOnly(mContext, uristr);
        } else {
            bitmap = CatfishPhotoStorage.getStickerThumbBitmap(mContext, uristr);
        }
        return bitmap;
    }

    private Bitmap processGroupPPBitmap(String uri) {
        Bitmap bitmap ;
        if(Patterns.WEB_URL.matcher(uri).matches() || uri.contains("file://")) {
            bitmap = CatfishPhotoStorage.getDownloadThumbBitmapInPool(mContext, uri);
        }
        else {
            bitmap = CatfishPhotoStorage.getStickerThumbBitmap(mContext, uri);
        }
        return bitmap;
    }


    public void removeCache(String data) {
        getImageCache().removeCache(data);
    }

    public void clearCache() { getImageCache().clearCaches(); }
}
