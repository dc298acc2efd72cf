package com.dornebex.media;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import com.bradera.sticker.StickerMessageObject;
import com.bradera.util.Log;

/**
 * StickerMetaCache: storing sticker object meta data caches.
 *
 * Object meta contains dynamic sticker metadata, not the bitmap.
 */
public class StickerMetaCache implements AlbusRetainFragment.ObjectFinalizer {
    private static final String TAG = "StickerMetaCache"; // Log tag.
    /**
     * The size is in MetaLruCache#sizeOf units, which are frames, not bytes: 1024 * 1024 * 5 =
     * 5,242,880 frames before eviction starts.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;
    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;

    /**
     * This stays null when the memory cache is disabled. Every method checks for null, so the
     * cache then does nothing and every lookup returns null.
     */
    private MetaLruCache mMemoryCache = null;

    /**
     * Creating a new StickerMetaCache object using the specified parameters. If a previous
     * StickerMetaCache should be retained, use {@link #findOrCreateCache} instead.
     *
     * @param context The {@link Context} to use.
     * @param cacheParams The cache parameters to use for the StickerMetaCache.
     */
    public StickerMetaCache(Context context, StickerMetaCacheParams cacheParams) {
        init(context, cacheParams);
    }

    public StickerMetaCache(Context context, String uniqueName) {
        init(context, new StickerMetaCacheParams(uniqueName));
    }

    public static StickerMetaCache findOrCreateCache(final FragmentActivity activity, final String uniqueName) {
        return findOrCreateCache(activity, new StickerMetaCacheParams(uniqueName));
    }

    public static StickerMetaCache findOrCreateCache(final FragmentActivity activity, final StickerMetaCacheParams cacheParams) {

        // Search for, or create, an instance of the non-UI RetainFragment
        AlbusRetainFragment mRetainFragment = AlbusRetainFragment.findOrCreateRetainFragment(
                activity.getSupportFragmentManager());

        // See if we already have a StickerMetaCache stored in RetainFragment
        StickerMetaCache metaCache = null;
        try {
            // A retained object of another type throws ClassCastException and is treated as no
            // cache. A null from getObject casts without error and also leads to a new cache.
            metaCache = (StickerMetaCache) mRetainFragment.getObject();
        }
        catch (ClassCastException e) {
            // No metadata cache found
            metaCache = null;
        }

        // No existing StickerMetaCache, create one and store it in RetainFragment
        if (metaCache == null) {
            Log.d(TAG, "Sticker Meta Cache NOT FOUND !!!: CREATE NEW");
            metaCache = new StickerMetaCache(activity, cacheParams);
            // Later calls through the same fragment manager find and reuse this instance. When an
            // instance is found, the cacheParams passed in are ignored.
            mRetainFragment.setObject(metaCache);
        }
        else {
            Log.d(TAG, "Sticker Meta Cache FOUND !!!: REUSE");
        }
        return metaCache;
    }

    /**
     * Initialize the metadata cache for specifed params.
     * @param context The context to use.
     * @param cacheParams The cache parameters to use to initialize the cache.
     */
    private void init(Context context, StickerMetaCacheParams cacheParams) {
        // initialize memory cache if enabled in cacheparams.
        if (cacheParams.memoryCacheEnabled) {
            // android LruCache rejects a maxSize of zero or less with IllegalArgumentException, so
            // memCacheSize must be positive.
            mMemoryCache = new MetaLruCache(cacheParams.memCacheSize);
        }
    }

    public synchronized void putMetadata(String data, StickerMessageObject meta) {
        if (data != null && meta != null) {
            // The first entry for a key wins. A later put with the same key keeps the older
            // metadata instead of replacing it.
            if (mMemoryCache != null && mMemoryCache.get(data) == null) {
                try {
                    mMemoryCache.put(data, meta);
                }
                catch (Exception e) {
                    // Any exception from put empties the whole cache, and the new entry is not
                    // stored.
                    mMemoryCache.evictAll();
                }
            }
        }
    }

    public synchronized StickerMessageObject getMetadata(String data) {
        StickerMessageObject meta = null;

        if (mMemoryCache != null) {
            // LruCache.get throws NullPointerException for a null key, so a null data reaches here
            // only when the cache is disabled.
            meta = mMemoryCache.get(data);
        }
        return meta;
    }

    /**
     * Clear all the metadata held in the memory cache.
     */
    public void clearCaches() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    public void removeCache(String data) {
        if( mMemoryCache != null ) {
            // LruCache.remove also throws NullPointerException for a null key.
            mMemoryCache.remove(data);
        }
    }

    @Override
    public void onObjectDestroyed() {
    }

    public static class StickerMetaCacheParams {
        /** Sticker Meta Unique Name */
        public String uniqueName;

        /** Memory Cache size in size units (see MetaLruCache#sizeOf). Defaults to {@link StickerMetaCache#DEFAULT_MEM_CACHE_SIZE} */
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

        /** StickerMetaCache memory cache should be used (defaults to true) */
        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;

        /**
         * Create a set of metadata cache parameters that can be provided to
         * {@link StickerMetaCache#findOrCreateCache}
         * @param _uniqueName A unique name used as identifier for the metacache storages.
         */
        public StickerMetaCacheParams(String _uniqueName) {
            uniqueName = _uniqueName;
        }

    }

    private class MetaLruCache extends LruCache<String, StickerMessageObject> {

        /**
         * Create a new meta memory cache that usies the specifed size as the cache size limit.
         *
         * @param maxSize The maximum size of the cache, in size units
         */
        public MetaLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Determine the size of any sticker meta entry: its frame count, or 1 when it has
         * no frames.
         * @param _stickerId
         * @param _meta
         * @return
         */
        @Override
        protected int sizeOf(String _stickerId, StickerMessageObject _meta) {
            // A 12-frame sticker costs 12 units. An entry with 0 or negative frames still costs 1,
            // so every entry counts toward the limit.
            return  _meta.stickerFrameCount <= 0 ? 1 : _meta.stickerFrameCount;
        }
    }
}
