package com.bradera.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Place of the on-disk caches.
 */
public class DiskLruCache {

    /**
     * The app's external cache directory when external storage is mounted, else its internal one,
     * with uniqueName appended.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }
}
