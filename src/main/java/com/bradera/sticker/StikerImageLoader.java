/*
 * Binds sticker bitmaps to ImageViews. loadImage first checks the memory ImageCache by sticker id.
 * On a miss it creates a StikerTask, records it on the view through an AsyncDrawable and asks
 * BraderaSticker for the icon. The task's callbacks fill the image and metadata caches, then touch
 * the view only if the view still holds that same task, so a recycled view never shows a stale
 * sticker. While the sticker is missing, a status icon (waiting, extracting or error) sits in the
 * view's background, and the sticker later fades in as the image drawable.
 */
package com.bradera.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bradera.service.ICatfishUIBinder;
import com.bradera.util.AnimationDrawable;
import com.bradera.util.ImageCache;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.lang.ref.WeakReference;

public class StikerImageLoader {
    private static final String TAG = "StikerImageLoader";
    private static final int FADE_IN_TIME = 500;
    /**
     * Inner class of ImageLoader(parent)
     */
    public class StikerTask implements IStickerClientInterface {

        /**
         * Per-view load request and the receiver of its result; as an inner class it uses the
         * loader's caches and setImageBitmap. The view is held weakly so a pending load does not
         * keep a discarded view alive, which means get() may return null.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Full sticker code as passed to loadImage; it is compared whole in cancelPotentialWork.
         */
        public final String mStikerCode;
        /**
         * Set through cancel and checked only before a bitmap is applied in onStickerIconReady.
         */
        private boolean mCancle = false;
        private boolean mPlay = true;

        public StikerTask(ImageView iv, String stikerId, boolean play) {
            imageViewReference = new WeakReference<ImageView>(iv);
            mStikerCode = stikerId;
            mPlay = play;
        }

        /**
         * Both onStickerReady forms leave the view unchanged; this loader reacts only to the icon,
         * waiting and error callbacks.
         */
        @Override
        public void onStickerReady(Bitmap stickerBitmap, StickerMessageObject stickerObject) {

        }

        @Override
        public void onStickerReady(Bitmap[] stickerBitmap, AnimationDrawable animationDrawable, StickerMessageObject stickerObject) {

        }

        @Override
        public void onStickerIconReady(Bitmap stickerBitmap, StickerMessageObject stickerObject) {

            Log.d(TAG, "icon ready");

            // The cache key is the part before the first ':'. For example, "abc:2" is keyed as
            // "abc", and a code without ':' is used whole.
            String stikerId = mStikerCode.split(":")[0];

            if (stickerObject != null && mMetaCache != null) {
                mMetaCache.putMetadata(stikerId, stickerObject);
            }

            if (stickerBitmap != null && mImageCache != null) {

                // Check if bitmap is alrady stored in cache
                Bitmap bm = mImageCache.getBitmapFromMemCache(stikerId);

                if (bm == null) {
                    Log.d(TAG, "Put Bitmap in Cache: ID=" + stikerId);
                    mImageCache.addBitmapToCache(stikerId, stickerBitmap);
                } else {
                    Log.d(TAG, "Bitmap already in cache: ID=" + stikerId);
                    // If another copy is already cached, the new bitmap is recycled and the cached
                    // one is used, so only one bitmap per id stays in memory. The identity check
                    // stops the cached bitmap from being recycled when both are the same object.
                    if (stickerBitmap != bm) {
                        stickerBitmap.recycle();
                        stickerBitmap = bm;
                    }
                }
            }

            // The caches are updated even when the view has moved on, so a later loadImage for
            // this id hits the memory cache.
            ImageView imageView = getAttachedImageView();

            if (imageView != null) {
                // A cancelled task still fills the caches above but does not draw.
                if (stickerBitmap != null && !mCancle) {
                    setImageBitmap(imageView, stickerBitmap, stickerObject);
                }
            }

        }

        @Override
        public void onStickerWaitingForDownload(int status, StickerMessageObject stickerObject) {
            // Passing a null bitmap makes setImageBitmap pick a status icon from
            // stickerObject.stickerStatus.
            Log.d(TAG, " Sticker waiting for download ");
            ImageView imageView = getAttachedImageView();
            if (imageView != null) {
                setImageBitmap(imageView, null, stickerObject);
            }
        }

        @Override
        public void onStickerError(int errorCode, String errorMessage, StickerMessageObject stickerObject) {
            Log.d(TAG, " Sticker error with message:" + errorMessage);
            // A local-storage error empties the whole image cache, not just this id, so every
            // later load is fetched again.
            if (errorCode == StickerService.STICKER_ERROR_STATUS_LOCALSTORAGE) {
                // invalid cache
                if (mImageCache != null) {
                    mImageCache.clearCaches();
                }
            }
            ImageView imageView = getAttachedImageView();
            if (imageView != null) {
                setImageBitmap(imageView, null, stickerObject);
            }

        }

        /**
         * Returns the ImageView associated with this task as long as the
         * ImageView's task still points to this task as well. Returns null
         * otherwise.
         */
        private ImageView getAttachedImageView() {
            // For a null or reused view, getStikerWorkerTask returns null or a different task, and
            // the comparison below fails.
            final ImageView imageView = imageViewReference.get();
            final StikerTask stikerWorkerTask = getStikerWorkerTask(imageView);

            // Reference equality: a view reused for another sticker holds a newer task, so this
            // task's result is dropped.
            if (this == stikerWorkerTask) {
                return imageView;
            }

            return null;
        }

        public void cancel(boolean cancel) {
            mCancle = cancel;
        }
    }

    /**
     * Marker drawable placed as the view's image so getStikerWorkerTask can find the view's
     * current task. The task is held weakly, so the drawable does not keep it alive.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<StikerTask> stickerClientInterfaceReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                StikerTask stickerClientInterface) {
            super(res, bitmap);
            stickerClientInterfaceReference = new WeakReference<StikerTask>(
                    stickerClientInterface);
        }

        public StikerTask getStickerClientInterface() {
            return stickerClientInterfaceReference.get();
        }
    }

    /**
     * Working attributes
     */
    protected Context mContext;
    protected Resources mResources;
    private ImageCache mImageCache = null;
    private StickerMetaCache mMetaCache = null;
    private ICatfishUIBinder mService = null;
    /**
     * Fade duration in ms for a sticker appearing. No setter is shown, so it stays at
     * FADE_IN_TIME.
     */
    private int mFadeInTime = FADE_IN_TIME;
    /**
     * Only stored and returned; no load path shown here reads it.
     */
    private boolean mExitTasksEarly = false;

    // Loading images
    private Bitmap mWaitLoadingBitmap;
    /**
     * The three state bitmaps are null until setLoadingImage runs; before that, status backgrounds
     * are built from null bitmaps.
     */
    private Bitmap mExtractLoadingBitmap;
    private Bitmap mErrorLoadingBitmap;

    public StikerImageLoader(Context context) {

        mContext = context;
        mResources = context.getResources();
    }

    /**
     * Set UI binder to execute local caching task
     * 
     * @param binder
     */
    public void setUiBinder(ICatfishUIBinder binder) {
        this.mService = binder;

    }

    public void setCaches(StickerMetaCache metacacheCallback, ImageCache cacheCallback) {
        this.mMetaCache = metacacheCallback;
        this.mImageCache = cacheCallback;
    }

    /**
     * Set Image cache using external Image cache memory
     * 
     * @param cacheCallback
     */
    public void setImageCache(ImageCache cacheCallback) {

        mImageCache = cacheCallback;

    }

    /**
     * Retrieve image cache associated with imageloader
     */
    public ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * return Meta cache associated with sticker data
     */
    public StickerMetaCache getMetaCache() {
        return mMetaCache;

    }

    /**
     * Return current fade in time in Ms
     */
    public int getFadeInTime() {
        return mFadeInTime;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    public boolean isExitTasksEarly() {
        return mExitTasksEarly;
    }

    /**
     * Set Loading bitmap images (waiting, extracting, error) from resource ids
     */
    public void setLoadingImage(int wait_resId, int extract_resId, int error_resId) {

        // Each resource is decoded once here, and the same Bitmap is shared by every view showing
        // that state.
        mWaitLoadingBitmap = BitmapFactory.decodeResource(mResources, wait_resId);
        mExtractLoadingBitmap = BitmapFactory.decodeResource(mResources, extract_resId);
        mErrorLoadingBitmap = BitmapFactory.decodeResource(mResources, error_resId);

    }

    /**
     * Set given bitmap as background of the imageview
     */
    public void attachStateIconToBackgroundView(Bitmap bitmap, ImageView imageview) {
        // setBackground exists from API 16 onward; older releases need the deprecated
        // setBackgroundDrawable.
        if (Utils.hasJellyBean()) {
            imageview.setBackground(new BitmapDrawable(mResources, bitmap));
        } else {
            imageview.setBackgroundDrawable(new BitmapDrawable(mResources, bitmap));
        }

    }

    public void loadImage(Object data, ImageView imageView, boolean play) {
        loadImage(data, imageView, play, false);
    }

    /**
     * Load Bitmap sticker from StickerStorageManager into {@link ImageView}
     * 
     * @param data
     * @param imageView
     * @param play
     */
    public void loadImage(Object data, ImageView imageView, boolean play, 
            boolean tabIcon) {

        // if null, show waiting icon
        if (data == null) {
            // Drops an earlier sticker and its task, so a reused view shows only the wait icon.
            imageView.setImageDrawable(null);
            // With a null sticker object, setImageBitmap puts the waiting icon in the background.
            setImageBitmap(imageView, null, null);
            return;
        }

        Bitmap bitmap = null;

        String stringCode = String.valueOf(data);

        // Same key derivation as in StikerTask: the part before the first ':'.
        String stikerId = stringCode.split(":")[0];

        // get bitmap from memory cache util
        if (mImageCache != null) {
            bitmap = mImageCache.getBitmapFromMemCache(stikerId);
            Log.d(TAG, "memcache not null dan sticker id = " + stikerId);
        }

        // bitmap found on memory cache trash
        if (bitmap != null) {
            // Tab icons are set with no fade and keep whatever background they already have.
            if (tabIcon) {
                // if tab icon, set directly
                imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
            }
            else {
                // start transition on chat
                if (Utils.hasJellyBean()) {
                    // Clears any status icon left in the background by an earlier load on this
                    // view.
                    imageView.setBackground(null);
                } else {
                    imageView.setBackgroundDrawable(null);
                }
                // Both layers wrap the same bitmap. Replacing the view's drawable also removes any
                // AsyncDrawable, so a task still running for this view no longer matches in
                // getAttachedImageView and its result is dropped.
                final TransitionDrawable td = new TransitionDrawable(new BitmapDrawable[] {
                    new BitmapDrawable(mContext.getResources(), bitmap),
                    new BitmapDrawable(mContext.getResources(), bitmap)
                });

                imageView.setImageDrawable(td);
                td.startTransition(getFadeInTime());
            }


            Log.d(TAG, "bitmap found on memcache");

        }
        else {
            // Skipped when the view is invisible or is already loading this exact code.
            if (cancelPotentialWork(stringCode, imageView)) {

                final StikerTask task = new StikerTask(imageView, stringCode, play);
                
                // Tab icons show the waiting bitmap as the image itself. Chat stickers get an
                // empty image with the waiting icon in the background, so the sticker can later
                // fade in over it.
                if (tabIcon) {
                    final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(),
                            mWaitLoadingBitmap, task);

                    imageView.setImageDrawable(asyncDrawable);
                    // The AsyncDrawable is set before this request so that getAttachedImageView
                    // recognises the task even if the callback runs at once.
                    BraderaSticker.getStickerPackageIcon(task, stikerId,mService);
                }
                else {
                    final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(),
                            null, task);

                    imageView.setImageDrawable(asyncDrawable);
                    attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
                    BraderaSticker.getStickerIcon(task, stikerId,mService);
                }
            }
        }
    }

    /**
     * Make Sure Only Most Recent Worker Task is Active Every Time
     * 
     * @param data
     * @param imageView
     * @return
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        // Returns true only when the view is visible and holds no task for the same full code.
        // Example: if the view's task has "a:1", calling with "b:2" cancels it and returns true,
        // while calling with "a:1" leaves it running and returns false. Because the full code is
        // compared, "a:1" and "a:2" count as different work.
        boolean canStart = false;
        // lock on current view
        if (imageView.getVisibility() != View.VISIBLE) {
            // image not visible. Just return ...
            Log.d(TAG, "not visible");
        }
        else {
            canStart = true;
            final StikerTask stikerWorkerTask = getStikerWorkerTask(imageView);
            if (stikerWorkerTask != null) {
                Log.d(TAG, "stikerWorkerTask != null");
                final String bitmapData = stikerWorkerTask.mStikerCode;
                Log.d(TAG, "bitmapData:" + bitmapData + " data:" + data);
                // If bitmapData is not yet set or it differs from the new data
                if (bitmapData != null && bitmapData.equals(data)) {
                    // The same work is already in progress - jangan diganti...
                    // biarin aja dia finish work...
                    canStart = false;
                    Log.d(TAG, "cancelPotentialWork - same work already in progress");
                }
                else {
                    // Cancel any pending thumbnail work
                    // If the sticker task is being run
                    stikerWorkerTask.cancel(true);
                    Log.d(TAG, "cancelPotentialWork - cancelled work for " + data);
                }
            }
            else {
                Log.d(TAG, "stikerWorkerTask is null");
            }
        }
        return canStart;
    }

    // STATIC METHOD ...

    /**
     * Get working {@link StikerTask} from imageView
     * 
     * @param imageView
     * @return
     */
    private static StikerTask getStikerWorkerTask(ImageView imageView) {
        // Checks the image drawable first, then a background that is the library's
        // AnimationDrawable, whose stored interface is cast to StikerTask. Any other drawable, or
        // a null view, gives null.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getStickerClientInterface();
            }
            drawable = imageView.getBackground();
            if (drawable instanceof AnimationDrawable) {
                final AnimationDrawable asyncDrawable = (AnimationDrawable) drawable;
                return (StikerTask) asyncDrawable.getStickerClientInterface();
            }
        }
        return null;
    }

    /**
     * if sticker package, keep the background
     * 
     * @param imageView
     * @param bitmap
     */
    @SuppressWarnings("deprecation")
    private void setImageBitmap(ImageView imageView, Bitmap bitmap, StickerMessageObject stickerObject) {
        // Status icons go in the background and the sticker in the foreground. A null
        // stickerObject always means the waiting icon. Otherwise a null bitmap picks by status:
        // READY and NOT_EXTRACTED show waiting, DOWNLOADING and EXTRACTING show extracting, ERROR
        // shows error, and any other status leaves the background unchanged.
        if (imageView != null) {
            if (stickerObject == null) {
                attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
            }
            else {
                if (bitmap == null) {
                    switch (stickerObject.stickerStatus) {
                    case READY:
                        Log.e(TAG, "Sticker Status READY, but bitmap null, Unhandled");
                        attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
                        break;
                    case DOWNLOADING:
                        Log.e(TAG, "Sticker Status DOWNLOADING show loading sticker");
                        attachStateIconToBackgroundView(mExtractLoadingBitmap, imageView);
                        break;
                    case EXTRACTING:
                        Log.e(TAG, "Sticker Status EXTRACTING show loading sticker");
                        attachStateIconToBackgroundView(mExtractLoadingBitmap, imageView);
                        break;
                    case ERROR:
                        Log.e(TAG, "Sticker Status ERROR show loading sticker");
                        attachStateIconToBackgroundView(mErrorLoadingBitmap, imageView);
                        break;
                    case NOT_EXTRACTED:
                        Log.e(TAG, "Sticker Status NOT_EXTRACTED show loading sticker");
                        attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
                        break;
                    default:
                        break;
                    }
                }
                else {

                    // Fades from the first layer to the sticker over getFadeInTime milliseconds.
                    final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                            new ColorDrawable(android.R.color.transparent),
                            new BitmapDrawable(mContext.getResources(), bitmap) });

                        boolean dismissBackground = true;
                        // The background is kept only when stickerId is non-empty and equal to
                        // stickerPackageId. Any other object, including one with a null id, has
                        // its background cleared.
                        if (stickerObject != null && stickerObject.stickerPackageId != null && stickerObject.stickerId != null) {
                            if (stickerObject.stickerId.compareTo("") != 0) {
                                if (stickerObject.stickerPackageId.compareTo(stickerObject.stickerId) == 0) {
                                    dismissBackground = false;
                                }
                            }
                        }
                        if (dismissBackground) {
                            // dont do this for package
                            if (Utils.hasJellyBean()) {
                                imageView.setBackground(null);
                            } else {
                                imageView.setBackgroundDrawable(null);
                            }
                        }

                    // Replacing the drawable drops the view's AsyncDrawable, so the task is
                    // detached once its bitmap is shown.
                    imageView.setImageDrawable(td);

                    td.startTransition(getFadeInTime());
                }
            }
        }
    }

    /**
     * Acts only when the background is the library's AnimationDrawable, calling setVisible(true,
     * true) on it; any other background is only logged.
     */
    public void startOnClick(ImageView imageView) {
        Drawable drawable = imageView.getBackground();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.setVisible(true, true);
            Log.d(TAG, "+++starting animation");
        }
        else {
            Log.d(TAG, "++ NOT INSTANCE OF AnimationDrawable ++");
        }
    }

}
