/*
 * Resolves a media Uri to a file path from the MediaStore DATA column, and falls back to the Uri's
 * own path.
 */
package com.bradera.media;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaFilePath {
	 public static String getPath(Activity activityContext, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor's lifetime to the activity.
        Cursor cursor = activityContext.managedQuery(uri, projection, null, null, null);
        if(cursor == null) {
            return uri.getPath();
        }
        else {
         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
         // An empty result set falls back to the Uri path.
         if(!cursor.moveToFirst()) {
             return uri.getPath();
         }
          return cursor.getString(column_index);
        }
	}
}
