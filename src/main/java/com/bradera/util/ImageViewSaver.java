package com.bradera.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what an ImageView shows as a PNG file.
 */
public class ImageViewSaver {
    private static final String TAG = "ImageViewSaver";

    /**
     * Writes the view as drawn to path + ".png". A view not laid out yet gives its drawable's
     * bitmap instead. A failure is logged.
     */
    public static void saveView(ImageView view, String path) {
        Bitmap bitmap = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        } else {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable)
                bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (bitmap == null) {
            Log.e(TAG, "nothing to save: " + path);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save failed: " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed: " + path, e);
                }
            }
        }
    }
}
