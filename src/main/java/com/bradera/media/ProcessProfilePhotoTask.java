/*
 * Rescales one image file to a requested size on an AsyncTask background thread and hands the
 * bitmap back through the task's result. Callers execute it with exactly one File.
 */
package com.bradera.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

public class ProcessProfilePhotoTask extends AsyncTask<File, Integer, Bitmap> {

    public static final String TAG = "ProcessProfilePhotoTask";

    protected Context mContext;
    private float mRequiredSize;

    public ProcessProfilePhotoTask(Context context, float requiredsizedp) {
        mContext = context;
        mRequiredSize = requiredsizedp;
    }

    @Override
    protected Bitmap doInBackground(File... files) {
        // Any other argument count, zero included, throws on the background thread instead of
        // returning a null bitmap.
        if (files.length == 1) {
            return ImageReScaler.rescaleFromFilePath(mContext, files[0].getAbsolutePath(),
                    mRequiredSize);
        } else {
            throw new IllegalArgumentException("We expect to process only one file");
        }
    }
}
