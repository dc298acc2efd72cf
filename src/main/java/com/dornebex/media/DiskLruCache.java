package com.dornebex.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.bradera.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A bitmap cache kept as files in one directory, trimmed to a byte limit by dropping the files
 * used longest ago (each read touches its file). Keys are hashed into file names.
 */
public class DiskLruCache {
    private static final String TAG = "DiskLruCache";

    private final File mDirectory;
    private final long mMaxSize;

    private DiskLruCache(File directory, long maxSize) {
        mDirectory = directory;
        mMaxSize = maxSize;
    }

    /**
     * Returns the cache directory named uniqueName: in the app's external cache directory when
     * external storage is mounted, otherwise in the internal one. The directory is not created.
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

    /**
     * Opens the cache in directory, creating it when needed. Returns null when the directory
     * cannot be created or written.
     */
    static DiskLruCache openCache(File directory, long maxSize) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (directory.isDirectory() && directory.canWrite()) {
            return new DiskLruCache(directory, maxSize);
        }
        Log.e(TAG, "cannot open disk cache in " + directory);
        return null;
    }

    synchronized void put(String key, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        File file = fileFor(key);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, quality, out)) {
                file.delete();
            }
        } catch (IOException e) {
            Log.e(TAG, "put failed: " + e);
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        trimToSize();
    }

    synchronized Bitmap get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    synchronized void remove(String key) {
        fileFor(key).delete();
    }

    synchronized void clear() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Deletes the least recently used files until the directory holds at most mMaxSize bytes.
     */
    private void trimToSize() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        while (size > mMaxSize) {
            File oldest = null;
            for (File file : files) {
                if (file != null && (oldest == null || file.lastModified() < oldest.lastModified())) {
                    oldest = file;
                }
            }
            if (oldest == null) {
                break;
            }
            size -= oldest.length();
            oldest.delete();
            for (int i = 0; i < files.length; i++) {
                if (files[i] == oldest) {
                    files[i] = null;
                }
            }
        }
    }

    private File fileFor(String key) {
        return new File(mDirectory, hashKey(key));
    }

    private static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
