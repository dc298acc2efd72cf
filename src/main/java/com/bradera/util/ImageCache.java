package com.bradera.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * In-memory LRU cache of bitmaps by string key, sized to one eighth of the heap limit and measured
 * in bitmap bytes.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> mMemoryCache =
            new LruCache<String, Bitmap>(Utils.getMaxMemory() / 8) {
                @Override
                protected int sizeOf(String data, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    /**
     * A null key or bitmap is ignored, and an entry already cached under the key is kept.
     */
    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null)
            return;
        if (mMemoryCache.get(data) == null)
            mMemoryCache.put(data, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }

    public void clearCaches() {
        mMemoryCache.evictAll();
    }
}
