/*
 * Shows sticker and sticker-package icons in TabLayout tabs, loaded by id through BraderaSticker.
 * loadImage first tries the ImageCache. On a miss, cancelPotentialWork decides whether to start a
 * load; if so, a StikerTask is tied to the tab position through an AsyncDrawable icon and passed
 * to BraderaSticker as the callback. Each callback checks through getAttachedTablayout that the
 * position still holds its own task before writing, so only the latest request for a position
 * changes its icon. setImageBitmap turns each result into a wait, extract or error state icon, or
 * a fade-in of the loaded bitmap.
 */
package com.dornebex.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.bradera.sticker.BraderaSticker;
import com.bradera.sticker.IStickerClientInterface;
import com.bradera.sticker.StickerMessageObject;
import com.bradera.sticker.StickerMetaCache;
import com.bradera.util.AnimationDrawable;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;

public class StikerTablayoutLoader {
    private static final String TAG = StikerTablayoutLoader.class.getSimpleName();


    /**
     * Null until setCaches or setImageCache is called; while it is null, loadImage never finds a
     * cached bitmap and StikerTask caches nothing.
     */
    private ImageCache mImageCache = null;
    /**
     * Null until setCaches is called; while it is null, metadata delivered to onStickerIconReady
     * is dropped.
     */
    private StickerMetaCache mMetaCache = null;
    private static final int FADE_IN_TIME = 500;
    /**
     * Fade length in milliseconds for the TransitionDrawables started in loadImage and
     * setImageBitmap; nothing in this class changes it from 500.
     */
    private int mFadeInTime = FADE_IN_TIME;
    /**
     * State icons decoded by setLoadingImage. The wait icon shows while queued, for READY without
     * a bitmap and for NOT_EXTRACTED; the extract icon shows during DOWNLOADING and EXTRACTING;
     * the error icon shows for ERROR.
     */
    private Bitmap mWaitLoadingBitmap;
    private Bitmap mExtractLoadingBitmap;
    private Bitmap mErrorLoadingBitmap;


    /**
     * Only stored and returned here; no method of this class reads it to stop work.
     */
    private boolean mExitTasksEarly = false;

    protected Resources mResources;
    protected Context mContext;

    public StikerTablayoutLoader(Context context) {
        mContext = context;
        mResources = context.getResources();
        setLoadingImage(R.drawable.ic_sticker_dark,R.drawable.ic_download_shadow,R.drawable.ic_clear_dark);
    }

    public void setCaches(StickerMetaCache metacacheCallback, ImageCache cacheCallback){
        mMetaCache = metacacheCallback;
        mImageCache = cacheCallback;
    }

    public void setImageCache(ImageCache cacheCallback) {
        mImageCache = cacheCallback;
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public StickerMetaCache getMetaCache() {
        return mMetaCache;
    }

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
     * Decodes all three resources on each call. A later call changes only the icons set
     * afterwards, because drawables already on tabs keep the bitmaps they were built with.
     */
    public void setLoadingImage(int wait_resId,int extract_resId,int error_resId) {
        mWaitLoadingBitmap = BitmapFactory.decodeResource(mResources, wait_resId);
        mExtractLoadingBitmap = BitmapFactory.decodeResource(mResources, extract_resId);
        mErrorLoadingBitmap = BitmapFactory.decodeResource(mResources, error_resId);
    }
    /**
     * Despite the name, this sets the icon of tab pos, not a background. A plain BitmapDrawable is
     * not an AsyncDrawable, so it also unlinks any StikerTask the old icon carried, and that
     * task's later callbacks are ignored.
     */
    public void attachStateIconToBackgroundView(Bitmap bitmap,TabLayout tab,int pos){

        tab.getTabAt(pos).setIcon(new BitmapDrawable(mResources, bitmap));

    }
    /**
     * Same as the five-argument form with tabIcon false, so a sticker icon is requested instead of
     * a package icon.
     */
    public void loadImage(Object data, TabLayout tab,int position,boolean play) {
        loadImage(data, tab,position,play,false);
    }
    /**
     * data is a sticker code, and the part before the first ':' is both the memory-cache key and
     * the id requested from BraderaSticker. tabIcon chooses a package icon over a sticker icon.
     */
    public void loadImage(Object data, TabLayout tab,int position,boolean play,boolean tabIcon) {
        // A null code shows the wait icon, because setImageBitmap treats a null sticker object as
        // still loading; no request is made.
        if (data == null) {
            setImageBitmap(tab,position, null, null);
            return;
        }
        Bitmap bitmap = null;
        String dataStr = String.valueOf(data);

        // Example: "abc:2" gives id "abc"; a code without ':' is used whole.
        String id = String.valueOf(dataStr.split(":")[0]);
        if (mImageCache != null) {
            bitmap = mImageCache.getBitmapFromMemCache(id);
            Log.d(TAG, "memcache not null dan sticker id = " + id);
        }
        if (bitmap != null) {
            Log.d(TAG, "bitmap not null: found in memchace");
            if(tabIcon){
                Log.d(TAG, "bmp- on tabicon: setimagedrawable");
                tab.getTabAt(position).setIcon(new BitmapDrawable(mContext.getResources(), bitmap));
            }
            else {
                Log.d(TAG, "bmp- : setimagedrawable");
                // Both layers hold the same cached bitmap, so the fade runs between identical
                // images and the icon appears at once.
                final TransitionDrawable td = new TransitionDrawable(new Drawable[]{new BitmapDrawable(mContext.getResources(), bitmap), new BitmapDrawable(mContext.getResources(), bitmap)});
                tab.getTabAt(position).setIcon(td);
                td.startTransition(getFadeInTime());
            }
            Log.d(TAG, "bitmap found on memcache");

        } else if (cancelPotentialWork(dataStr, tab,position)) {
            // Reached on a cache miss only when cancelPotentialWork allows it, meaning the tab is
            // visible and no task for the same full code is linked to this position.
            Log.d(TAG, "on cancel potential work");
            // The task keeps the full code, including anything after ':', so cancelPotentialWork
            // compares full codes while the request and the caches use only the id.
            final StikerTask task = new StikerTask(tab, dataStr,play,position);

            if(tabIcon){
                Log.d(TAG, "on cancel potential work - on tabIcon");
                final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(),mWaitLoadingBitmap , task);
                // The icon is linked to the task before the request goes out, so even a callback
                // delivered at once finds its own AsyncDrawable in getAttachedTablayout.
                tab.getTabAt(position).setIcon(asyncDrawable);
                BraderaSticker.getStickerPackageIcon(task, id);
            }
            else{
                Log.d(TAG, "on cancel potential work - not on tabIcon");
                attachStateIconToBackgroundView(mWaitLoadingBitmap,tab,position);
                // This carries the wait bitmap, so the tab shows the wait icon while linked to the task.
                final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mWaitLoadingBitmap, task);
                tab.getTabAt(position).setIcon(asyncDrawable);
                BraderaSticker.getStickerIcon(task, id);
            }
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no
     * download in progress on this tab. Returns false if the tab is not visible
     * or if the download in progress deals with the same data. The download is
     * not stopped in that case.
     */
    public static boolean cancelPotentialWork(String data, TabLayout tab,int position) {
        boolean cancelHere = false;
        // A hidden tab returns false, so loadImage neither starts a request nor changes the icon,
        // and any linked task is left running.
        if (tab.getVisibility() != View.VISIBLE) {
            Log.d(TAG, "not visible");
        }
        else {
            final StikerTask stikerWorkerTask = getStikerWorkerTask(tab,position);

            if (stikerWorkerTask != null) {
                Log.d(TAG, "stikerWorkerTask != null");
                final String bitmapData = stikerWorkerTask.mStikerCode;
                Log.d(TAG, "bitmapData:" + bitmapData + " data:" + data);

                // Example: a linked task for "abc:1" and new data "abc:1" keep the running task;
                // new data "abc:2" cancels it even though both share id "abc".
                if (bitmapData != null && bitmapData.equals(data)) {

                    // The same work is already in progress.
                    Log.d(TAG, "cancelPotentialWork - same work already in progress");
                    return false;
                } else {
                    // Cancel previous task
                    stikerWorkerTask.cancel(true);
                    Log.d(TAG, "cancelPotentialWork - cancelled work for " + data);
                }
            }
            else{
                Log.d(TAG, "stikerWorkerTask is null");
            }
            // Reached after cancelling or when no task is linked. Cancelling only sets the old
            // task's flag, so that task may still fill the caches but never writes the icon.
            cancelHere = true;
        }

        return cancelHere;
    }

    /**
     * @param tab Any TabLayout.
     * @param position Position of the tab.
     * @return Retrieve the currently active work task (if any) associated with
     * the icon of this tab. null if there is no such task.
     */
    private static StikerTask getStikerWorkerTask(TabLayout tab,int position) {
        if (tab != null) {
            final Drawable drawable = tab.getTabAt(position).getIcon();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                // May be null once the weakly held task has been collected, which
                // cancelPotentialWork treats the same as no task.
                return asyncDrawable.getStickerClientInterface();
            }
            else if ( drawable instanceof AnimationDrawable) {
                final AnimationDrawable animDrawable = (AnimationDrawable) drawable;
                // Bradera animation drawables can also carry the client; the cast assumes that
                // client is a StikerTask.
                return (StikerTablayoutLoader.StikerTask) animDrawable.getStickerClientInterface();
            }
        }

        return null;
    }

    /**
     * Receives the sticker load callbacks and applies the result to the tab icon.
     */
    public class StikerTask implements IStickerClientInterface {
        /**
         * Full sticker code as passed to loadImage; cancelPotentialWork compares it to spot
         * duplicate requests.
         */
        public final String mStikerCode;
        /**
         * Held weakly so a pending request does not keep the tab alive; once the reference is
         * cleared, getAttachedTablayout returns null and callbacks only update the caches.
         */
        private final WeakReference<TabLayout> tablayoutReference;
        /**
         * Set by cancel and read only in onStickerIconReady, just before it writes the icon.
         */
        private boolean mCancle = false;
        /**
         * Stored from loadImage but not read by any method of this class.
         */
        private boolean mPlay = true;
        /**
         * Tab index this task fills; every icon change it makes goes to this index.
         */
        private int mTabPosition =0;
        public StikerTask(TabLayout tab, String stikerId,boolean play,int tabPosition) {
            tablayoutReference = new WeakReference<TabLayout>(tab);
            mStikerCode = stikerId;
            mPlay = play;
            mTabPosition = tabPosition;
        }

        /**
         * Full sticker callbacks are ignored; this task handles icons only, through
         * onStickerIconReady.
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
            // Same split as in loadImage, so the caches are keyed by the same id.
            String stickerId = String.valueOf(mStikerCode.split(":")[0]);
            // Caching runs before the ownership check, so even a cancelled or replaced task still
            // stores metadata and the bitmap for later loads.
            if (stickerObject != null && mMetaCache != null) {
                mMetaCache.putMetadata(stickerId, stickerObject);
            }
            if (stickerBitmap != null && mImageCache != null) {
                Bitmap bitmapInCache = mImageCache.getBitmapFromMemCache(stickerId);
                if (bitmapInCache == null) {
                    // not yet in cache, just add to cache
                    Log.d(TAG, "Put Bitmap in Cache: ID=" + stickerId);
                    mImageCache.addBitmapToCache(stickerId, stickerBitmap);
                } else {
                    Log.d(TAG, "Bitmap already in cache: ID=" + stickerId);
                    // When the id is already cached, the new copy is recycled and the cached one
                    // is used, so one bitmap per id stays in memory; the identity check keeps the
                    // cached bitmap itself from being recycled.
                    if (stickerBitmap != bitmapInCache) {
                        stickerBitmap.recycle();
                        stickerBitmap = bitmapInCache;
                    }
                }
            }
            TabLayout tab = getAttachedTablayout();
            // A null stickerObject here sends setImageBitmap to its first branch, which shows the
            // wait icon instead of this bitmap.
            if (tab != null && stickerBitmap != null && !mCancle) {
                // Mengganti Image dengan yang bitmap
                StikerTablayoutLoader.this.setImageBitmap(tab,mTabPosition,stickerBitmap, stickerObject);

            }
        }

        @Override
        public void onStickerWaitingForDownload(int status, StickerMessageObject stickerObject) {
            Log.d(TAG, " Sticker waiting for download ");
            // Checked first so a task that has been replaced cannot change the icon.
            TabLayout tab = getAttachedTablayout();
            if (tab != null) {
                // Mengganti Image dengan yang bitmap
                setImageBitmap(tab,mTabPosition, null, stickerObject);
                // setImageBitmap may set a plain BitmapDrawable, which would unlink this task.
                // Rewrapping that bitmap in an AsyncDrawable keeps the state icon while the later
                // ready or error callback still passes getAttachedTablayout. An icon that is
                // already an AsyncDrawable is left as it is.
                Drawable icon = tab.getTabAt(mTabPosition).getIcon();
                if (icon instanceof BitmapDrawable && !(icon instanceof AsyncDrawable)) {
                    tab.getTabAt(mTabPosition).setIcon(new AsyncDrawable(mResources, ((BitmapDrawable) icon).getBitmap(), this));
                }
            }
        }

        @Override
        public void onStickerError(int status, String errorMessage, StickerMessageObject stickerObject) {
            Log.d(TAG, " Sticker error with message:" + errorMessage);
            // Status 100 calls clearCaches on the cache shared by all ids, not just on this
            // sticker's entry.
            if(status==100) {
                if (mImageCache != null) mImageCache.clearCaches();
            }

            TabLayout tab = getAttachedTablayout();
            // The error state icon is a plain BitmapDrawable, so after this the task is unlinked
            // and any later callback from it is ignored.
            if (tab != null) {
                // Mengganti Image dengan yang error
                setImageBitmap(tab,mTabPosition,  null, stickerObject);
            }
        }


        /**
         * Returns the tab only while it is still alive and its icon at mTabPosition links back to
         * this exact task; a cleared reference or a newer task gives null.
         */
        private TabLayout getAttachedTablayout() {
            final TabLayout tab = tablayoutReference.get();
            final StikerTask stickerWorkerTask = getStikerWorkerTask(tab,mTabPosition);

            if (this == stickerWorkerTask) {
                return tab;
            }

            return null;
        }

        /**
         * Stores any value, so cancel(false) clears an earlier cancel.
         */
        public void cancel(boolean cancel) {
            mCancle = cancel;
        }
    }

    /**
     * A custom Drawable that will be attached to the tab Icon while the work is in
     * progress. Contains a reference to the actual worker task, so that it can
     * be stopped if a new binding is required, and makes sure that only the
     * last started worker task can bind its result.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly so the icon does not keep the task alive; once the task is collected, the
         * icon reads as unlinked.
         */
        private final WeakReference<StikerTask> stickerClientInterfaceReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             StikerTask stickerClientInterface) {
            super(res, bitmap);
            stickerClientInterfaceReference = new WeakReference<StikerTask>(stickerClientInterface);
        }

        public StikerTask getStickerClientInterface() {
            return stickerClientInterfaceReference.get();
        }
    }
    /**
     * A null sticker object gives the wait icon. A null bitmap gives a state icon by
     * stickerStatus, and a status with no case below leaves the icon unchanged. Otherwise the
     * bitmap fades in over the first, transparent layer.
     */
    private void setImageBitmap(TabLayout tab,int position,Bitmap bitmap, StickerMessageObject stickerObject) {
        if (tab != null ) {
            if (stickerObject == null) {
                // show loading sticker
                attachStateIconToBackgroundView(mWaitLoadingBitmap,tab,position);
            } else if (bitmap == null) {
                switch (stickerObject.stickerStatus) {
                    case READY:
                        Log.e(TAG, "Sticker Status READY, but bitmap null, Unhandled");
                        attachStateIconToBackgroundView(mWaitLoadingBitmap,tab,position);

                        break;
                    case DOWNLOADING:
                        // show loading sticker
                        Log.e(TAG, "Sticker Status DOWNLOADING show loading sticker");
                        attachStateIconToBackgroundView(mExtractLoadingBitmap,tab,position);
                        break;
                    case EXTRACTING:
                        // show loading sticker
                        Log.e(TAG, "Sticker Status EXTRACTING show loading sticker");
                        attachStateIconToBackgroundView(mExtractLoadingBitmap,tab,position);
                        break;
                    case ERROR:
                        // show error sticker
                        Log.e(TAG, "Sticker Status ERROR show loading sticker");
                        attachStateIconToBackgroundView(mErrorLoadingBitmap,tab,position);
                        break;
                    case NOT_EXTRACTED:
                        // show loading sticker
                        Log.e(TAG, "Sticker Status NOT_EXTRACTED show loading sticker");
                        attachStateIconToBackgroundView(mWaitLoadingBitmap,tab,position);
                        break;
                }
            } else {
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(android.R.color.transparent), new BitmapDrawable(mContext.getResources(), bitmap)});
                // Example: stickerPackageId "p" with stickerId "p" keeps the tab background;
                // stickerId "s", an empty stickerId or a null id clears it.
                boolean isToBackgroundAndroid = true;
                if (stickerObject != null &&
                        stickerObject.stickerPackageId != null && stickerObject.stickerId != null) {
                    if (stickerObject.stickerId.compareTo("") == 0) {

                    } else {
                        if (stickerObject.stickerPackageId.compareTo(stickerObject.stickerId) == 0) {
                            // using sticker package, so show image
                            isToBackgroundAndroid = false;
                        }
                    }
                }
                if (isToBackgroundAndroid) {
                    // setBackground exists only from API 16, so the other branch uses
                    // setBackgroundDrawable for the same clearing.
                    if (Utils.hasJellyBean()) {
                        tab.setBackground(null);
                    } else {
                        tab.setBackgroundDrawable(null);
                    }
                }

                // The TransitionDrawable also unlinks any task from this position, which ends the
                // load for it.
                tab.getTabAt(position).setIcon(td);
                td.startTransition(getFadeInTime());
            }
        }
    }

    /**
     * This acts only when the ImageView's background is the bradera AnimationDrawable; any other
     * background is just logged.
     */
    public void startOnClick(ImageView imageView) {
        Drawable d = imageView.getBackground();
        if (d instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) d;
            anim.setVisible(true, true);
            Log.d(TAG, "+++starting animation");
        } else {
            // not an instance of AnimationDrawable
            Log.d(TAG, "++ NOT INSTANCE OF AnimationDrawable ++");
        }
    }

}
