package com.bradera.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File name and Uri helpers.
 */
public class FileUtils {

    /**
     * ".ext" of the last path element, or "" when it has none. Null stays null.
     */
    public static String getExtension(String uri) {
        if (uri == null)
            return null;
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return (dot >= 0) ? name.substring(dot) : "";
    }

    /**
     * Local file path of a "file" Uri, or the media store's data column of a "content" Uri; null
     * when neither gives one.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.MediaColumns.DATA };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0 && cursor.moveToFirst())
                        return cursor.getString(index);
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
