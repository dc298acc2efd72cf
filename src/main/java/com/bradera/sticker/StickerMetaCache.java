package com.bradera.sticker;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import com.bradera.util.Log;
import com.bradera.util.RetainFragment;

// In-memory cache of sticker metadata, using LruCache
public class StickerMetaCache implements RetainFragment.ObjectFinalizer {

    private static final String TAG = "StickerMetaCache";

    /**
     * LruCache measures this in sizeOf units, which are frame counts, not bytes. 1024 * 1024 * 5 =
     * 5,242,880 frames in total.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;

    private MetaLruCache mMemoryCache = null;


    public static class StickerMetaCacheParams {

        public String uniqueName;
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;

        public StickerMetaCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }

    }

    public StickerMetaCache(Context context,
                     StickerMetaCacheParams cacheParams) {
        init(context, cacheParams);
    }

    public StickerMetaCache(Context context, String uniqueName) {
        init(context, new StickerMetaCacheParams(uniqueName));
    }

    public static StickerMetaCache findOrCreateCache(FragmentActivity activity, String uniqueName) {
        return findOrCreateCache(activity, new StickerMetaCacheParams(uniqueName));
    }

    /** Finds the metadata cache retained by the activity, or creates a new one. */
    public static StickerMetaCache findOrCreateCache(FragmentActivity activity, StickerMetaCacheParams cacheParams) {

        // Search for, or create an instance of the non-UI RetainFragment
        final RetainFragment mRetainFragment =
                RetainFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());

        // See if we already have a metadata cache stored in RetainFragment
        StickerMetaCache metaCache = null;
        // If the fragment holds an object of another type, the exception is swallowed and
        // metaCache stays null, so setObject below replaces that object with a new cache.
        try {
            metaCache = (StickerMetaCache) mRetainFragment.getObject();
        } catch (ClassCastException e) {};

        // No existing cache, create one and store it in RetainFragment
        if (metaCache == null) {
            Log.d(TAG, "Sticker Meta Cache NOT FOUND !!!" + ": CREATE NEW");
            metaCache = new StickerMetaCache(activity, cacheParams);
            // Later lookups through this fragment find and reuse this instance instead of creating
            // another.
            mRetainFragment.setObject(metaCache);
        }
        else {
            Log.d(TAG, "Sticker Meta Cache FOUND !!!" + ": REUSE");
        }

        return metaCache;
    }


    /**
     * The context is not used. When the memory cache is disabled, mMemoryCache stays null, puts
     * are ignored and every lookup returns null.
     */
    private void init(Context context, StickerMetaCacheParams cacheParams) {

        if (cacheParams.memoryCacheEnabled) {
            mMemoryCache = new MetaLruCache(cacheParams.memCacheSize);
        }
    }

    /**
     * Adds sticker metadata to the memory cache, unless the key is already cached.
     *
     * @param data
     *            Unique identifier for the sticker.
     * @param meta
     *            The metadata to store.
     */
    public synchronized void putMetadata(String data, StickerMessageObject meta) {

        // Add to memory cache
        if (data != null && meta != null && mMemoryCache != null && mMemoryCache.get(data) == null) {
            // An existing key is never replaced; the first object stored for a key stays until it
            // is evicted or removed. Any exception from put empties the whole cache.
            try {
            mMemoryCache.put(data, meta);
            }
            catch (Exception e) {
                mMemoryCache.evictAll();
            }
        }
    }

    /**
     * Get metadata from the memory cache.
     *
     * @param data Unique identifier for which item to get
     * @return The metadata object if found in the cache.
     */
    public synchronized StickerMessageObject getMetadata(String data) {
        // LruCache throws NullPointerException for a null key.
        if (mMemoryCache != null) {
            return mMemoryCache.get(data);
        }
        return null;
    }


    /** {@inheritDoc} */
    @Override
    public void onObjectDestroyed() {

    }

    /**
     * Clear the memory cache.
     */
    public void clearCaches() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    /**
     * Remove an entry from the cache
     *
     * @param data
     *            Unique identifier for the sticker.
     */
    public void removeCache(String data) {

        if (mMemoryCache != null) {
            // A null key throws NullPointerException from LruCache.
            mMemoryCache.remove(data);
        }

    }


    private class MetaLruCache extends LruCache<String, StickerMessageObject> {

        public MetaLruCache(int size) {
            super(size);
        }


        /**
         * Measure item size by its frame count, at least 1
         */
        @Override
        protected int sizeOf(String data, StickerMessageObject meta) {
            // Cost is the frame count, with a minimum of 1. A 12-frame sticker uses 12 units, and
            // a still sticker with 0 frames still uses 1, so the cache holds at most 5,242,880
            // entries.
            return (meta.stickerFrameCount <= 0) ? 1 : meta.stickerFrameCount;
        }
    }

}
