package com.bradera.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Base of the loaders that turn a key into a bitmap. A subclass does the work in processBitmap.
 */
public abstract class ImageWorker {

    protected Context mContext;

    protected ImageWorker(Context context) {
        mContext = context;
    }

    /**
     * @param data the key of the bitmap to make
     * @return the bitmap, or null when it cannot be made
     */
    protected abstract Bitmap processBitmap(Object data);
}
