package com.dornebex.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import com.bradera.util.Log;

import java.io.File;

/**
 * The bitmap cache of the image loaders: a memory cache sized in bytes and, when enabled, a disk
 * cache under the app's cache directory. An activity keeps its cache in its
 * {@link AlbusRetainFragment}, so the cache outlives configuration changes.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
    private static final String DISK_CACHE_DIR = "images";
    // PNG keeps the transparency of stickers and round photos.
    private static final Bitmap.CompressFormat DISK_CACHE_FORMAT = Bitmap.CompressFormat.PNG;
    private static final int DISK_CACHE_QUALITY = 100;

    private LruCache<String, Bitmap> mMemoryCache;
    private DiskLruCache mDiskCache = null;

    public ImageCache(Context context, ImageCacheParams cacheParams) {
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            /**
             * Measures entries in bytes, the unit of memCacheSize.
             */
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        if (cacheParams.diskCacheEnabled) {
            File dir = new File(DiskLruCache.getDiskCacheDir(context, DISK_CACHE_DIR), cacheParams.uniqueName);
            mDiskCache = DiskLruCache.openCache(dir, DEFAULT_DISK_CACHE_SIZE);
        }
    }

    /**
     * Returns the cache kept in the activity's retain fragment, or creates one with cacheParams
     * and keeps it there. A cache found there keeps the parameters it was made with.
     */
    public static ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams cacheParams) {
        AlbusRetainFragment retainFragment = AlbusRetainFragment.findOrCreateRetainFragment(
                activity.getSupportFragmentManager());

        ImageCache imageCache = null;
        if (retainFragment.getObject() instanceof ImageCache) {
            imageCache = (ImageCache) retainFragment.getObject();
        }

        if (imageCache == null) {
            imageCache = new ImageCache(activity, cacheParams);
            retainFragment.setObject(imageCache);
        }
        return imageCache;
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null) {
            return;
        }
        if (mMemoryCache.get(data) == null) {
            mMemoryCache.put(data, bitmap);
        }
        if (mDiskCache != null) {
            mDiskCache.put(data, bitmap, DISK_CACHE_FORMAT, DISK_CACHE_QUALITY);
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        Bitmap bitmap = mMemoryCache.get(data);
        if (bitmap != null) {
            Log.d(TAG, "Memory cache hit");
        }
        return bitmap;
    }

    /**
     * Reads from the disk cache; null when it is off or has no entry. Called off the UI thread.
     */
    Bitmap getBitmapFromDiskCache(String data) {
        if (mDiskCache == null) {
            return null;
        }
        Bitmap bitmap = mDiskCache.get(data);
        if (bitmap != null) {
            Log.d(TAG, "Disk cache hit");
        }
        return bitmap;
    }

    public void removeCache(String data) {
        mMemoryCache.remove(data);
        if (mDiskCache != null) {
            mDiskCache.remove(data);
        }
    }

    public void clearCaches() {
        mMemoryCache.evictAll();
        if (mDiskCache != null) {
            mDiskCache.clear();
        }
    }

    public static class ImageCacheParams {
        public String uniqueName;
        /** Memory cache size in bytes. */
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }
}
