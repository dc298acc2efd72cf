package com.dornebex.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the UI thread. A request is answered from the subclass's
 * local cache or the memory cache when it can be; otherwise the view shows the loading image
 * while a background task reads the disk cache or calls {@link #processBitmap(Object)}. A task
 * whose view has since been given other data is cancelled, so recycled list rows get the right
 * picture. When nothing can be made, the view shows the default image.
 */
public abstract class ImageWorker {
    private static final String TAG = "ImageWorker";

    /** loadImage set the bitmap at once. Any other result means the view shows a placeholder. */
    public static final int IMAGELOAD_DONE = 0;
    private static final int IMAGELOAD_PENDING = 1;

    protected Context mContext;
    private Resources mResources;
    private ImageCache mImageCache;
    private Drawable mLoadingDrawable;
    private Drawable mDefaultDrawable;
    private boolean mFadeInBitmap = false;
    private int mFadeInDuration = 0;
    private boolean mFadeInRefresh = true;
    private boolean mExitTasksEarly = false;
    /** Key of the bitmap last put in the local cache. */
    private String mLocalCacheKey = null;

    protected ImageWorker(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    public int loadImage(Object data, ImageView imageView) {
        return loadImage(data, imageView, true);
    }

    /**
     * Shows the image for data in imageView. With nowait false (a list in a fling) nothing is
     * started: a bitmap not yet in memory leaves the loading image, and the caller asks again
     * later.
     */
    public int loadImage(Object data, ImageView imageView, boolean nowait) {
        if (data == null) {
            cancelWork(imageView);
            imageView.setImageDrawable(copyOf(mDefaultDrawable != null ? mDefaultDrawable : mLoadingDrawable));
            return IMAGELOAD_DONE;
        }

        Bitmap bitmap = getBitmapFromLocalCache(data);
        if (bitmap == null && mImageCache != null) {
            bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
        }

        if (bitmap != null) {
            cancelWork(imageView);
            imageView.setImageBitmap(bitmap);
            return IMAGELOAD_DONE;
        }

        if (!nowait) {
            if (cancelPotentialWork(data, imageView)) {
                imageView.setImageDrawable(copyOf(mLoadingDrawable));
            }
            return IMAGELOAD_PENDING;
        }

        if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
            imageView.setImageDrawable(new AsyncDrawable(copyOf(mLoadingDrawable), task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return IMAGELOAD_PENDING;
    }

    public void setLoadingImage(int resId) {
        mLoadingDrawable = ContextCompat.getDrawable(mContext, resId);
    }

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingDrawable = bitmap != null ? new BitmapDrawable(mResources, bitmap) : null;
    }

    /**
     * The image shown when processBitmap gives nothing.
     */
    public void setDefaultBitmap(int resId) {
        mDefaultDrawable = ContextCompat.getDrawable(mContext, resId);
    }

    public void setDefaultBitmap(Bitmap bitmap) {
        mDefaultDrawable = bitmap != null ? new BitmapDrawable(mResources, bitmap) : null;
    }

    public void setImageFadeIn(boolean fadeIn, int duration) {
        mFadeInBitmap = fadeIn;
        mFadeInDuration = duration;
    }

    /**
     * With false, bitmaps from later loads are shown at once even when fade-in is on (a loader
     * turns it off once its first bitmap is in).
     */
    public void setFadeInRefresh(boolean fadeInRefresh) {
        mFadeInRefresh = fadeInRefresh;
    }

    public void setImageCache(ImageCache cacheCallback) {
        mImageCache = cacheCallback;
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * While set, running tasks drop their work and results are not shown (the screen is
     * paused).
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Makes the bitmap for data; runs on a background thread.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * The variant for group pictures; loaders that keep those elsewhere override it.
     */
    protected Bitmap processBitmap(Object data, boolean isGroup) {
        return processBitmap(data);
    }

    /**
     * Called on the UI thread with each bitmap made by a task. Subclasses that keep a bitmap of
     * their own call through to this so isInLocalCache knows its key.
     */
    protected void putBitmapInLocalCache(Object data, Bitmap bitmap) {
        mLocalCacheKey = String.valueOf(data);
    }

    /**
     * A bitmap the subclass keeps itself, looked up before the memory cache. None by default.
     */
    protected Bitmap getBitmapFromLocalCache(Object data) {
        return null;
    }

    /**
     * Whether key is the key of the bitmap last put in the local cache.
     */
    protected boolean isInLocalCache(String key) {
        return key != null && key.equals(mLocalCacheKey);
    }

    private static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Cancels the view's task if it loads other data. Returns false when a task for the same data
     * is already running, so no second one is needed.
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (data.equals(task.mData)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * A fresh copy of a shared placeholder, so views do not share one drawable's state.
     */
    private Drawable copyOf(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable(mResources) : drawable;
    }

    protected void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInBitmap && mFadeInRefresh) {
            Drawable from = copyOf(mLoadingDrawable);
            final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                    from != null ? from : new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(mResources, bitmap) });
            td.setCrossFadeEnabled(true);
            imageView.setImageDrawable(td);
            td.startTransition(mFadeInDuration);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object mData;
        private final WeakReference<ImageView> mImageViewReference;

        BitmapWorkerTask(Object data, ImageView imageView) {
            mData = data;
            mImageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            final String dataString = String.valueOf(mData);
            final ImageCache cache = mImageCache;
            Bitmap bitmap = null;

            if (cache != null && !isCancelled() && !mExitTasksEarly) {
                bitmap = cache.getBitmapFromDiskCache(dataString);
            }
            if (bitmap == null && !isCancelled() && !mExitTasksEarly) {
                bitmap = processBitmap(mData);
            }
            if (bitmap != null && cache != null) {
                cache.addBitmapToCache(dataString, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled() || mExitTasksEarly) {
                return;
            }
            if (bitmap != null) {
                putBitmapInLocalCache(mData, bitmap);
            }
            final ImageView imageView = getAttachedImageView();
            if (imageView == null) {
                return;
            }
            if (bitmap != null) {
                setImageBitmap(imageView, bitmap);
            } else if (mDefaultDrawable != null) {
                imageView.setImageDrawable(copyOf(mDefaultDrawable));
            }
        }

        /**
         * The view, if it still waits for this task.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = mImageViewReference.get();
            if (this == getBitmapWorkerTask(imageView)) {
                return imageView;
            }
            return null;
        }
    }

    /**
     * The placeholder shown while a task runs; it ties the view to its task.
     */
    private static class AsyncDrawable extends LayerDrawable {
        private final WeakReference<BitmapWorkerTask> mTaskReference;

        AsyncDrawable(Drawable placeholder, BitmapWorkerTask task) {
            super(new Drawable[] { placeholder != null ? placeholder : new ColorDrawable(Color.TRANSPARENT) });
            mTaskReference = new WeakReference<BitmapWorkerTask>(task);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return mTaskReference.get();
        }
    }
}
