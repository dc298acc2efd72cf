/*
 * Caches long message strings in memory under string keys, in an LRU cache bounded by the total
 * byte size of the stored messages rather than by entry count. findOrCreateCache keeps one
 * instance in a retained fragment, so later calls and activity recreations get the same cache
 * back.
 */
package com.dornebex.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import com.dornebex.media.AlbusRetainFragment;
import com.dornebex.media.DiskLruCache;
import com.bradera.util.Log;

public class LongMessageCache {
	private static final String TAG = "LongMessageCache";

	//the value in cache limited to 5Mb
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;
    private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
    private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;

	private LruCache<String, String> mMemoryCache = null;

	public static LongMessageCache findOrCreateCache(FragmentActivity activity, String uniqueName){
		return findOrCreateCache(activity, new LongMessageCacheParams(uniqueName));
	}
	
	public static LongMessageCache findOrCreateCache(FragmentActivity activity, LongMessageCacheParams cacheParams){
		// The retained fragment may hold an object of another type; the ClassCastException is
		// treated as "no cache", and a new cache then replaces that object through setObject.
		AlbusRetainFragment mRetainFragment = AlbusRetainFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());
		LongMessageCache longMessageCache = null;
		try{
			longMessageCache = (LongMessageCache)mRetainFragment.getObject();
		}catch(ClassCastException e){
			longMessageCache = null;
		}

		// When a cache already exists, the cacheParams argument is ignored, so sizes passed on a
		// later call have no effect.
		if (longMessageCache == null) {
			longMessageCache = new LongMessageCache(activity, cacheParams);
			mRetainFragment.setObject(longMessageCache);
		}
		
		return longMessageCache;
	}
	
	public LongMessageCache(Context context, String uniqueName) {
		init(context, new LongMessageCacheParams(uniqueName));
	}

	public LongMessageCache(Context context, LongMessageCacheParams cacheParams) {
		init(context, cacheParams);
	}
	
	/**
	 * If memoryCacheEnabled is false, mMemoryCache stays null and every public method checks for
	 * that, so the cache then stores nothing and every lookup returns null.
	 */
	private void init(Context context, LongMessageCacheParams cacheParams) {
		DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName);

		// Set up memory cache
		if (cacheParams.memoryCacheEnabled) {
            mMemoryCache = new LruCache<String, String>(cacheParams.memCacheSize) {
                /**
                 * Measure item size in bytes of the message rather than in entries
                 */
                @Override
                protected int sizeOf(String key, String message) {
                    // Size is the byte length in the platform default charset, so the
                    // 5,242,880-byte default holds about 5,000 ASCII messages of 1,000 characters;
                    // multi-byte characters count for more.
                    return message.getBytes().length;
                }
            };
        }
	}
    

    public void addMessageToCache( String data, String message) {
        if (data == null || message == null) {
            return;
        }

        // Add to memory cache
        if (mMemoryCache != null && mMemoryCache.get(data) == null) 
            try {
            	// The put only happens when the key is absent, so a new message never replaces an
            	// existing one; callers must call removeCache first to update an entry.
            	mMemoryCache.put(data, message);
            } catch ( Exception e) {
            	// Any exception from put empties the whole cache instead of propagating to the
            	// caller.
            	mMemoryCache.evictAll();
			} 

    }

    public String getMessageFromMemCache(String data) {
        //Memory Cache
        if (mMemoryCache != null) {
            final String memValue = mMemoryCache.get(data);
            if (memValue != null) {
                Log.d(TAG, "Memory cache hit");
                return memValue;
            }
        }
        
        return null;
    }

    public void clearCaches() {
        if (mMemoryCache != null) {
        	mMemoryCache.evictAll();
        }
    }
    
    public void removeCache(String data){
    	if (mMemoryCache != null) {
    		mMemoryCache.remove(data);
    	}
    }
    
    /**
     * Fields are public and mutable, so callers adjust them before passing the params to
     * findOrCreateCache or a constructor.
     */
    public static class LongMessageCacheParams {
    	public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        
        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;
        public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
        public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;
        
        public String uniqueName;
        
        public LongMessageCacheParams(String uniqueName){
        	this.uniqueName = uniqueName;
        }
    }
}
