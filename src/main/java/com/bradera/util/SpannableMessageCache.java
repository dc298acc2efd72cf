package com.bradera.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.text.Spannable;

/**
 * In-memory LRU cache of Spannable messages by string key. The disk fields in the params are
 * carried along, but only the memory cache is built here.
 */
public class SpannableMessageCache {
    private static final String TAG = "SpannableMessageCache";
    
	private LruCache<String, Spannable> mMemoryCache;

    // Default memory cache size in bytes
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB
    
    // Default disk cache size in bytes
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    
    // Constants to easily toggle various caches
    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;
    private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
    private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;
    
    public SpannableMessageCache(Context context, SpannableMessageCacheParams cacheParams)  {
    	mMemoryCache  = null;
    	this.init(context, cacheParams);
    }
    
    public SpannableMessageCache(Context context, String uniqueName) {
    	mMemoryCache  = null;
    	SpannableMessageCacheParams cacheParams = new SpannableMessageCacheParams(uniqueName);
    	this.init(context, cacheParams);
    }
    
    /**
     * These public fields are read once, when the cache is constructed; later changes have no
     * effect. memoryCacheEnabled false leaves mMemoryCache null, so every lookup misses and every
     * add does nothing.
     */
    public static class SpannableMessageCacheParams {
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public String uniqueName;
        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;
        public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
        public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

        public SpannableMessageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }
    
    /**
     * Find and return an existing SpannableMessageCache stored in a {@link RetainFragment}, if not found a new
     * one is created using the supplied params and saved to a {@link RetainFragment}.
     *
     * @param activity The calling {@link FragmentActivity}.
     * @param uniqueName A unique name for the cache
     * @return An existing retained SpannableMessageCache object or a new one if one did not exist
     */
    public static SpannableMessageCache findOrCreateCache(final FragmentActivity activity, String uniqueName) {
        return findOrCreateCache(activity, new SpannableMessageCacheParams(uniqueName));
    }

    /**
     * Find and return an existing SpannableMessageCache stored in a {@link RetainFragment}, if not found a new
     * one is created using the supplied params and saved to a {@link RetainFragment}.
     *
     * @param activity The calling {@link FragmentActivity}.
     * @param cacheParams The cache parameters to use to initialize the cache
     * @return An existing retained SpannableMessageCache object or a new one if one did not exist
     */
    public static SpannableMessageCache findOrCreateCache(final FragmentActivity activity, SpannableMessageCacheParams cacheParams) {
        // Search for, or create an instance of the non-UI RetainFragment
        final RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());

        // See if we already have a SpannableMessageCache stored in RetainFragment
        SpannableMessageCache longMessageCache = (SpannableMessageCache) mRetainFragment.getObject();

        // No existing SpannableMessageCache, create one and store it in RetainFragment
        if (longMessageCache == null) {
        	// cacheParams only apply when nothing is retained yet. An already retained cache is
        	// returned as it is, whatever params are passed now.
        	longMessageCache = new SpannableMessageCache(activity, cacheParams);
            mRetainFragment.setObject(longMessageCache);
        }

        return longMessageCache;
    }

    private void init(Context context, SpannableMessageCacheParams cacheParams) {

       	DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName);

        // Set up memory cache
        if (cacheParams.memoryCacheEnabled) {
            // The limit uses the unit of sizeOf, bytes of message text. The default 5 MB is
            // 5242880 bytes.
            mMemoryCache = new LruCache<String, Spannable>(cacheParams.memCacheSize) {
                /**
                 * Measure item size as the byte length of the message text
                 */
                @Override
                protected int sizeOf(String data, Spannable message) {
                    // Counts encoded bytes, not characters, so a non-ASCII character weighs more
                    // than one. For example, "hello" counts 5.
                    return message.toString().getBytes().length;
                }
            };
        }
    }
    
    /**
     * A null key or message is ignored, and an existing entry is kept rather than replaced. If put
     * throws, the whole cache is emptied.
     */
    public void addMessageToCache(String data, Spannable message) {
    	if((data != null) && (message != null)) {
    	    if (mMemoryCache != null) {
    	    	if(mMemoryCache.get(data) == null) {
    	    		try {
    	    		    mMemoryCache.put(data, message);
    	    		}
    	    		catch(Exception e) {
    	    			mMemoryCache.evictAll();
    	    		}
    	    	}
    	    } 
    	}
    }
    
    /**
     * Returns null on a miss or when the memory cache is off. The key must be non-null, since
     * LruCache rejects null keys.
     */
    public Spannable getMessageFromMemCache(String data) {
    	if (mMemoryCache != null) {
            final Spannable message = mMemoryCache.get(data);
            if (message != null) {
                Log.d(TAG, "Memory cache hit");
                return message;
            }
    	}
        return null;
    }
    
    public void clearCaches() {
    	if (mMemoryCache != null) {
    		mMemoryCache.evictAll();
        }
    }
    
    public void removeCache(String key) {
        // Remove from memory cache
        if (mMemoryCache != null) {
        	mMemoryCache.remove(key);
        }
    }
}
