/*
 * Binds stickers to ImageViews, showing a placeholder, a first-frame image, a frame animation or a
 * status icon. loadAnimation turns a code into a sticker id, uses the metadata and first-frame
 * caches when both hit, and otherwise shows the wait bitmap and asks the service for the first
 * frame through a StickerTask. The task rides on an AsyncAnimStickerDrawable set as the view's
 * image drawable, which lets cancelPotentialWork spot duplicate or stale work on reused views. The
 * task's callbacks fill both caches, then replace the placeholder unless the view is gone or the
 * task was canceled. setUiBinder, setCaches and setLoadingImage supply the service, caches and
 * placeholder bitmaps that the load and callback paths read.
 */
package com.bradera.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradera.service.ICatfishUIBinder;
import com.bradera.util.AnimationDrawable;
import com.bradera.util.ImageCache;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.lang.ref.WeakReference;

//
// This helper class download sticker metadata, bitmaps from BraderaService.
// A local cache of the metadata and bitmap is supported.
//
public class StickerAnimLoader {


	/**
	 * Loop count used by attachFramesToView when the metadata's stickerLoopCount is zero or
	 * negative.
	 */
	public static final int   DEFAULT_ANIMATION_LOOP = 3;
	/**
	 * Starting value of mFadeInTime until setFadeInTime replaces it.
	 */
	public static final int   FADE_IN_TIME = 300;
	
	// Constants
	private static final String STATUS_ICON_FIRSTNAME = "status";
	/**
	 * Log tag, also returned by AsyncAnimStickerDrawable.getProviderID for every instance of that
	 * drawable.
	 */
	private static final String TAG = "StickerAnimLoader";

	// Tools for loading
	private StickerMetaCache mMetaCache = null;
	/**
	 * First frames are stored under the sticker id with "1" appended, e.g. id "42" uses key "421".
	 */
	private ImageCache mImageCache = null;
	/**
	 * Passed as-is to every BraderaSticker request made by this loader and its tasks.
	 */
	private ICatfishUIBinder mService = null;

	// Commone variables 
	protected Context mContext;
	/**
	 * Used to decode the placeholder bitmaps and to wrap bitmaps in BitmapDrawables.
	 */
	protected Resources mResources;
	    
	// Customized variables
	private boolean   mExitTasksEarly = false;
    private int 	  mFadeInTime = FADE_IN_TIME;
	    
	/**
	 * Shown while a request is pending, for null metadata, and for the READY and NOT_EXTRACTED
	 * statuses when no bitmap arrived.
	 */
	private Bitmap mWaitLoadingBitmap;
	/**
	 * Shown for both the DOWNLOADING and EXTRACTING statuses.
	 */
	private Bitmap mExtractLoadingBitmap;
	/**
	 * Shown for the ERROR status.
	 */
	private Bitmap mErrorLoadingBitmap;
	    
		
	/**
	 * The context is kept so tasks can reach resources when their callbacks build drawables later.
	 */
	public StickerAnimLoader(Context context) {
	    mContext = context;
	    mResources = context.getResources();
	  
	    //need to keep the context here
    }
	    
	public void setFadeInTime(int fadeintime) {
        mFadeInTime = fadeintime;
    }

	public void setUiBinder(ICatfishUIBinder service) {
		mService = service;
	}
	
	//at least one cache should be set
	public void setCaches(StickerMetaCache metacacheCallback, ImageCache cacheCallback)
	{
	    // Either cache may be null; each read and write of them in this class sits behind a null
	    // check, so a missing cache just means no hits and no stores.
	    mMetaCache = metacacheCallback;
	    mImageCache = cacheCallback;
	}
	
	/**
	 * StickerTask.isExitTaskEarly reads this outer field, so one call here changes the answer for
	 * every task of this loader, including ones already in flight.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}
	
	public boolean isExitTasksEarly()
	{
	    return mExitTasksEarly;
	}
	
	public ImageCache getImageCache() {
		return mImageCache;
	}
	
	public StickerMetaCache getMetaCache() {
	    return mMetaCache;
	}
	
	/**
	 * Until this runs the three placeholder fields are null, so status icons would wrap a null
	 * bitmap.
	 */
	public void setLoadingImage(int wait_resId, int extract_resId, int error_resId) {

	    //TODO: should support drawable??
	    mWaitLoadingBitmap = BitmapFactory.decodeResource(mResources, wait_resId);
	    mExtractLoadingBitmap = BitmapFactory.decodeResource(mResources, extract_resId);
	    mErrorLoadingBitmap = BitmapFactory.decodeResource(mResources, error_resId);
	}

	/**
	 * The image drawable is cleared so only the icon set as background shows; the API check picks
	 * setBackground on Jelly Bean and later and setBackgroundDrawable before it.
	 */
	public void attachStateIconToBackgroundView(Bitmap bitmap, ImageView imageview) {
	    imageview.setImageDrawable(null);
	    if(Utils.hasJellyBean())
	    {
	        imageview.setBackground(new BitmapDrawable(mResources, bitmap));
	    }
	    else
	    {
	        imageview.setBackgroundDrawable(new BitmapDrawable(mResources, bitmap));
	    }
	}
	
	/**
	 * A finished animation sits in the background and is restarted by setVisible(true, true); a
	 * first-frame drawable with multi-frame metadata triggers a full-sticker request with play on;
	 * anything else only logs.
	 */
	public void startOnClick(final ImageView imageView)
	{
	    if (imageView.getBackground() instanceof AnimationDrawable) 
	    {
	        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
	        animationDrawable.setVisible(true, true);
	        Log.d(TAG, "+++starting animation");
	    }
	    else if(imageView.getDrawable() instanceof AsyncAnimStickerDrawable)
	    {
	        AsyncAnimStickerDrawable asyncdrawable = (AsyncAnimStickerDrawable)imageView.getDrawable();
	        if(asyncdrawable.isAnimationAvailable())
	        {
	            // This task is not attached to the view's drawable, so cancelPotentialWork cannot
	            // cancel it; its callback updates the view it references when the full sticker
	            // arrives.
	            StickerTask task = new StickerTask(imageView, asyncdrawable.getStickerID(), true);
                BraderaSticker.getSticker(task, asyncdrawable.getStickerID(), mService);
                Log.d(TAG, "+++starting animation at AsyncDrawable stickerID=" + asyncdrawable.getStickerID());
	        }
	        else
	        {
	            Log.d(TAG, "+++NO ANIMATION AsyncDrawable stickerID=" + asyncdrawable.getStickerID());
	        }
	        
	    }
		else
		{
			Log.d(TAG, "++ NOT INSTANCE OF AnimationDrawable ++");
		}
	}
	
	/**
	 * Positive width or height overwrite the view's layout params; zero or negative keep the
	 * current size. data is turned into a string with String.valueOf before parsing.
	 */
	public void loadAnimation(Object data, ImageView imageView, boolean play, int width, int height) 
	{
	    // Null data shows the wait bitmap through setImageBitmap with null metadata and starts no
	    // request.
	    if (data == null) {
            Log.e(TAG, "FATAL: loadAnimation call with NULL string code");
            setImageBitmap(imageView, null, null);
            return;
        }
	    
	    if (height > 0)
	    {
	        ViewGroup.LayoutParams params = imageView.getLayoutParams();
	        params.height = height;
	    }

	    if (width > 0)
	    {
	        ViewGroup.LayoutParams params = imageView.getLayoutParams();
	        params.width = width;
	    }
        
	    // The id is the text before the first ':', e.g. "42:abc:x" gives "42"; a code without ':'
	    // is used whole.
	    String stringCode = String.valueOf(data);
	    String stickerId;
	    int indexOfDelim=stringCode.lastIndexOf(":");
        if(indexOfDelim==-1)
        {
            stickerId=stringCode;
        }
        else
        {
            stickerId=stringCode.split(":")[0];
        }
	    
	    // False when the view already holds a task or animation for this id, so binding the same
	    // sticker again does nothing.
	    if (cancelPotentialWork(stickerId, imageView)) 
	    {                
	        Log.d(TAG, "stringCode:" +  stringCode + " stikerid:" + stickerId);             
	        
	        StickerMessageObject meta = null;
	        if(mMetaCache != null)
	        {
	            meta = mMetaCache.getMetadata(stickerId);
	        }
            
	        //Cache hit. Only have to take care of 2 cases:
	        // - 1.1. Meta hit: IMAGE HIT
	        // - 1.2. Meta hit: IMAGE MISS
	        if(meta != null)
	        {
	            Log.d(TAG, "Metadata for stickerID=" + stickerId + " FOUND IN CACHE");
	            if(mImageCache != null)
	            {
    	            // Both caches must hit for the fast path; a metadata hit with a first-frame
    	            // miss falls through to the request below.
    	            Bitmap bitmap1Frame = mImageCache.getBitmapFromMemCache(stickerId + "1");
    	            if (bitmap1Frame != null) {
    	                if(imageView != null)
    	                {
    	                    Log.d(TAG, "Sticker First Frame FOUND IN CACHE: stickerID=" + stickerId + "1");
    	                    // Fast path: the cached first frame is shown at once with its
    	                    // metadata, and the service is contacted only when play asks for the
    	                    // full animation.
    	                    StickerTask task = new StickerTask(imageView, stickerId, play);
    	                    AsyncAnimStickerDrawable asyncDrawable = new AsyncAnimStickerDrawable(
    	                            mContext.getResources(), meta, bitmap1Frame, task);
    	                    // Clearing the background removes an earlier animation from a reused
    	                    // view, so it neither shows behind the frame nor answers
    	                    // cancelPotentialWork.
    	                    if(Utils.hasJellyBean())
    	                    {
    	                        imageView.setBackground(null);
    	                    }
    	                    else
    	                    {
    	                        imageView.setBackgroundDrawable(null);
    	                    }
    	                    imageView.setImageDrawable(asyncDrawable);
    	                    if(play)
    	                    {
    	                        BraderaSticker.getSticker(task, stickerId, mService);
    	                    }
    	                    // Returning here skips the placeholder and first-frame request below.
    	                    return;
    	                }
                    }
	            }	            
	        }

            //1. Setup LOADING icon to ImageView
            //2. Create Task
            //3. Add to AsyncDrawable
            //4. Connect to Service to obtain information
            StickerTask task = new StickerTask(imageView, stickerId, play);
            // With null metadata this placeholder's getStickerID returns null and
            // isAnimationAvailable is false, so startOnClick ignores it until onStickerReady swaps
            // in a drawable carrying metadata.
            AsyncAnimStickerDrawable asyncDrawable = new AsyncAnimStickerDrawable(mContext.getResources(), null, mWaitLoadingBitmap, task);
            if(Utils.hasJellyBean())
            {
                imageView.setBackground(null);
            }
            else
            {
                imageView.setBackgroundDrawable(null);
            }
            imageView.setImageDrawable(asyncDrawable);
            Log.d(TAG, " Request sticker id = " + stickerId);
            //TODO: Fix this part??: allocate an object to avoid context switch
            //TODO: Fix add to Executor
            BraderaSticker.getStickerFirstFrame(task, stickerId, mService);   
	    }
	}
	
	/**
	 * Builds the frame sequence from stickerFrameIndex and stickerFrameDuration, e.g. indices
	 * {0,2,1} with durations {100,100,200} and three bitmaps give frames 0, 2, 1, then frame 0 for
	 * 1. Missing or mismatched arrays, or an index past the delivered bitmaps, show only the first
	 * bitmap.
	 */
	private void attachFramesToView(ImageView imageView, String id, StickerMessageObject meta, Bitmap[] bmframes, boolean play)
	{
        if(imageView != null && meta != null && bmframes != null)
        {
            if(meta.stickerFrameDuration == null || meta.stickerFrameIndex == null)
            {
                imageView.setImageBitmap(bmframes[0]);
            }
            else if(meta.stickerFrameDuration.length != meta.stickerFrameIndex.length)
            {
                imageView.setImageBitmap(bmframes[0]);
            }
            else
            {
                // Made without a task and not playing; the play argument alone decides whether it
                // starts below.
                StickerAnimationDrawable animDrawable = new StickerAnimationDrawable(id, null, meta, false);
                //set default loop time = 3
                if(meta.stickerLoopCount > 0)
                {
                    animDrawable.setLoopNumber(meta.stickerLoopCount);
                }
                else
                {
                    animDrawable.setLoopNumber(DEFAULT_ANIMATION_LOOP);
                }
                
                //this array is used to fast access instead of creation
                //just like bitmap cache
                Drawable[] drawableFrame = new Drawable[bmframes.length];
                // One drawable per delivered bitmap, so an index repeated in the metadata reuses
                // the same drawable.
                for(int i=0; i<bmframes.length; i++)
                {
                    drawableFrame[i] = new BitmapDrawable(mContext.getResources(), bmframes[i]);
                }

                int[] frameindex = meta.stickerFrameIndex;
                for(int i=0; i<frameindex.length; i++)
                {
                    int index = frameindex[i];
                    // With three bitmaps only indices 0 to 2 are valid; an index of 3 stops
                    // building and leaves the plain first bitmap.
                    if(index >= drawableFrame.length)
                    {
                        //if the metadata describes more frames than were delivered,
                        //show the first frame only
                        imageView.setImageBitmap(bmframes[0]);
                        return;
                    }
                    animDrawable.addFrame(drawableFrame[index], meta.stickerFrameDuration[i]);
                }
                
                //end the animation on the first frame
                animDrawable.addFrame(drawableFrame[0], 1);

                // The animation goes in the background, so the image is cleared to show it; this
                // also drops any async drawable, so cancelPotentialWork compares the animation's
                // code instead.
                imageView.setImageDrawable(null);
                if(Utils.hasJellyBean())
                {
                    imageView.setBackground(animDrawable);
                }
                else
                {
                    imageView.setBackgroundDrawable(animDrawable);
                }
                if(play)
                {
                    animDrawable.start();
                }        
            }		    
        }
	}

	/**
	 * The bitmap argument is not read; the icon depends only on the metadata's status, and null
	 * metadata gives the wait bitmap.
	 */
	private void setImageBitmap(ImageView imageView, Bitmap[] bitmap, StickerMessageObject meta) {
		if (meta == null)
		{
			attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
		}
		else 
		{
	        switch(meta.stickerStatus)
	        {
                case READY: 
                    Log.e(TAG, "UNHANDLED: Sticker Status READY but bitmap returned null");
                    attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
                    break;
                case DOWNLOADING:
                    Log.d(TAG, "Sticker Status DOWNLOADING show loading sticker");
                    attachStateIconToBackgroundView(mExtractLoadingBitmap, imageView);
                    break;
                case EXTRACTING:
                    Log.d(TAG, "Sticker Status EXTRACTING show loading sticker");
                    attachStateIconToBackgroundView(mExtractLoadingBitmap, imageView);
                    
                    break;
                case ERROR:
                    Log.d(TAG, "Sticker Status ERROR show loading sticker");  
                    attachStateIconToBackgroundView(mErrorLoadingBitmap, imageView);
                    break;
                case NOT_EXTRACTED:
                    Log.d(TAG, "Sticker Status NOT_EXTRACTED show loading sticker");
                    attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
                    break;
                // Any other status leaves the view as it was.
                default: 
                    break;
	        }
		}
    }

    /**
     * Returns <b>true</b> if there is no work for the same sticker on this imageView
     * (an existing task for another sticker gets canceled).
     *
     * False if the same work is already in progress
     */
    public static boolean cancelPotentialWork(String id, ImageView imageView) {
        // A pending task takes precedence. The background animation is compared only when no task
        // is attached. cancel only sets a flag that the callbacks check before updating the
        // view.
        final StickerTask stickerTask = getStickerTask(imageView);
        final AnimationDrawable animDrawable = getAnimationDrawable(imageView);

        // E.g. a pending task for "7" while binding "42" is canceled and true is returned; a
        // pending task for "42" returns false.
        if (stickerTask != null) {
            final String stickerid = stickerTask.getStickerID();
            if (stickerid == null || !stickerid.equals(id)) {
                stickerTask.cancel(true);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        else if(animDrawable != null)
        {
            // Animations built by attachFramesToView were constructed with the sticker id as their
            // data.
            final String animid = animDrawable.getCode();
            if (animid.equals(id)) {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }
    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView.
     * null if there is no such task.
     */
    private static StickerTask getStickerTask(ImageView imageView) {
        // Also null when the weak reference was cleared, which cancelPotentialWork treats as no
        // pending work.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncAnimStickerDrawable) {
                final AsyncAnimStickerDrawable asyncDrawable = (AsyncAnimStickerDrawable) drawable;
                return asyncDrawable.getStickerTask();
            }
        }

        return null;
    }
    
    /**
     * Only the background is checked, because finished animations are always set there by this
     * class.
     */
    private static AnimationDrawable getAnimationDrawable(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getBackground();
            if (drawable instanceof AnimationDrawable) {
                return (AnimationDrawable) drawable;
            }
        }

        return null;
    }
    
    /**
     * The background is checked first, so a finished animation wins over an image drawable;
     * StickerAnimationDrawable and AsyncAnimStickerDrawable both implement the interface.
     */
    public static IStickerInfoProvider getStickerProviderInfo(ImageView imageView) {
        if (imageView != null) {
            if (imageView.getBackground() instanceof IStickerInfoProvider ) 
            {
                return (IStickerInfoProvider) imageView.getBackground();
            }
            else if(imageView.getDrawable() instanceof IStickerInfoProvider )
            {
                return (IStickerInfoProvider) imageView.getDrawable();
            }
        }
        return null;
    }

    /**
     * Shows a single sticker frame and keeps a weak reference to the task loading it.
     */
    private static class AsyncAnimStickerDrawable extends BitmapDrawable implements IStickerInfoProvider {
        /**
         * Weak, so the drawable does not keep its task alive; once the task is collected
         * getStickerTask returns null.
         */
        private final WeakReference<StickerTask> stickerTaskReference;
        private final StickerMessageObject mMeta;
        
        public AsyncAnimStickerDrawable(Resources res, StickerMessageObject meta, Bitmap bitmap, StickerTask stickerTask) {
            super(res, bitmap);
            mMeta = meta;
            stickerTaskReference = new WeakReference<StickerTask>(stickerTask);
        }

        public StickerTask getStickerTask() {
            return stickerTaskReference.get();
        }
        
        public String getStickerID()
        {
            return (mMeta==null)? null : mMeta.stickerId;
        }
        
        public boolean isAnimationAvailable()
        {
            // True only with metadata, a non-null id and at least two frames, e.g.
            // stickerFrameCount 1 gives false.
            return (mMeta==null || mMeta.stickerId == null || mMeta.stickerFrameCount <= 1)? false:true;
        }

        public String getProviderID() {
            return String.valueOf(TAG);
        }

        public int getNumberOfFrames() {
            // Without metadata it reports one frame, the bitmap it shows.
            return (mMeta==null)? 1 : mMeta.stickerFrameCount;
        }

        public Drawable getFirstFrame() {
            // The drawable is its own single frame.
            return this;
        }

        public String getStickerPackageID() {
            return (mMeta==null)? "Unknown" : mMeta.stickerPackageId; 
        }

        public String getStickerPackageName() {
            return (mMeta==null)? "Unknown" : mMeta.stickerPackageName; 
        }

        public String getStickerPackageDescription() {
            return (mMeta==null)? "Unknown" : mMeta.stickerPackageDescription; 
        }

        public String getStickerPackagePublisher() {
            return (mMeta==null)? "Unknown" : mMeta.stickerPackagePublisher; 
        }

        public String getStickerPackagePriceInfo() {
            if(mMeta==null)
            {
                return "Unknown";
            }
            // stickerPackagePrice is used as the ordinal into StickerPackageType, e.g. 0 selects
            // the enum's first constant.
            switch(StickerService.StickerPackageType.values()[mMeta.stickerPackagePrice])
            {
                case FREE: return "Free";
                case BUILT_IN: return "Builtin Free";
                case PAID: return "Paid";
                default: return "Unknown";
            }
        }
    }

    /**
     * An inner class so callbacks can reach the outer caches, context, placeholders and exit flag.
     * It holds the view weakly; every view update requires the view to still exist and the task
     * not to be canceled.
     */
    public  class StickerTask implements IStickerClientInterface, IStickerExitTaskEarly  {
        private final WeakReference<ImageView> imageViewReference;
        private final String stickerID;
        /**
         * Set by cancelPotentialWork when the view is rebound to another sticker; cache writes
         * still happen, only view updates are skipped.
         */
        private boolean mCanceled = false;
        /**
         * Read when the full sticker arrives to decide whether the animation starts right away.
         */
        public boolean mPlay = true;
        
        public StickerTask(ImageView imageview, String metacode, boolean play) {
            imageViewReference = new WeakReference<ImageView>(imageview);
            stickerID = metacode;
            mPlay = play;
        }
    
        public void cancel(boolean canceled)
        {
            mCanceled = canceled;
        }
        
        public String getStickerID() {
            return stickerID;
        }                
    
        /**
         * Returns the outer loader's shared flag, not state kept per task.
         */
        public boolean isExitTaskEarly() {
            //TODO: only return false if this stickerTask is valid
            // ambigouos name?? mExitTasksEarly mean that is's scrolling
            // and early to download?
            return mExitTasksEarly;
        }
        
        public boolean isCanceled() {
            return mCanceled;
        }
        
        //Error at service: must be access to 2 imagecaches at the same time
        //1. Meta cache
        //2. First frame cache
        public void onStickerReady(final Bitmap stickerBitmap, StickerMessageObject meta) {
            //callback from BraderaService
            if(meta == null)
            {
                //Invalid STICKER ID
                Log.e(TAG, "Invalid metadata");
                // Nothing is cached or shown, so the view keeps its wait placeholder.
                return;
            }

            Log.d(TAG, "onStickerReady(FIRST FRAME): Receive stickerBitmap, meta");
            
            //put meta to cache
            //this code should be before the imageviewReference or validation code???
            if(mMetaCache != null)
            {
                // Metadata is cached even if the task was canceled or the view is gone, so a later
                // load of this id can find it.
                mMetaCache.putMetadata(stickerID, meta);
            }
        
            Bitmap retValue = stickerBitmap;
            //How about the stickerID and first frame??
            if(retValue != null && mImageCache != null)
            {
                // If another bitmap already sits under "id1", the new one is recycled and the
                // cached one shown, so only one copy stays in memory.
                Bitmap bitmapInCache = mImageCache.getBitmapFromMemCache(stickerID+"1");
                if(bitmapInCache == null)
                {
                    Log.d(TAG, "onStickerReady: Put Bitmap in Cache: ID= " + stickerID + "1");
                    mImageCache.addBitmapToCache(stickerID+"1", retValue);
                }
                else
                {
                    Log.d(TAG, "onStickerReady: Bitmap already in Cache: ID= " + stickerID + "1");
                    if(retValue != bitmapInCache)
                    {
                        retValue.recycle();
                        retValue = bitmapInCache;
                    }
                }
            }        
            
            ImageView imageView = imageViewReference.get();
            //TODO: Check case when mCanceled==true??
            //Viewholder now has been update with another task
            if (imageView != null && retValue != null && !mCanceled) {
                Log.d(TAG, "*** STICKER NAME: " + meta.stickerName);
                AsyncAnimStickerDrawable asyncDrawable = new AsyncAnimStickerDrawable(
                        mContext.getResources(), meta, retValue, null);
                if(Utils.hasJellyBean())
                {
                    imageView.setBackground(null);
                }
                else
                {
                    imageView.setBackgroundDrawable(null);
                }
                imageView.setImageDrawable(asyncDrawable);
            }
            //meta maybe something like status, download, error etc
            else if (imageView != null && !mCanceled) {
                setImageBitmap(imageView, null, meta);
            }            
        }
    
        /**
         * TODO:Remove this function
         */
        public void onStickerReady(Bitmap[] stickerBitmap, AnimationDrawable animationDrawable, StickerMessageObject meta) 
        {
          //callback from BraderaService
            Log.d(TAG, "onStickerReady: Receive stickerBitmap, animationDrawable, meta");
            //put meta to cache
            if(meta != null && mMetaCache != null)
            {
                // Cached before the view checks, so a canceled or gone view still fills the cache.
                mMetaCache.putMetadata(stickerID, meta);
            }

            if(stickerBitmap != null)
            {
                Log.d(TAG, "onStickerReady: has bitmap");
                ImageView imageView = imageViewReference.get();
                if (imageView != null && !mCanceled) 
                {
                    //Only show animation if meta is correct
                    if(animationDrawable != null)
                    {
                        Log.d(TAG, "onStickerReady: Has animationDrawable: set to imageview");
                        imageView.setImageDrawable(null);
                        if(Utils.hasJellyBean())
                        {
                            imageView.setBackground(animationDrawable);
                        }
                        else
                        {
                            imageView.setBackgroundDrawable(animationDrawable);
                        }
                        if(mPlay)
                        {
                            animationDrawable.start();
                        }
                    }
                    else
                    {
                        Log.d(TAG, "onStickerReady: animationDrawable is NULL: check meta status sticker");
                        // Without a ready animation, frames are assembled here only for READY
                        // metadata; any other status shows its icon.
                        if(meta == null || meta.stickerStatus != StickerService.StickerStatus.READY)
                        {
                            Log.d(TAG, "onStickerReady: animationDrawable is NULL: show status sticker");
                            setImageBitmap(imageView, null, meta); 
                        }
                        else
                        {
                            Log.d(TAG, "onStickerReady: animationDrawable is NULL: create animation drawable here");
                            attachFramesToView(imageView, stickerID, meta, stickerBitmap, mPlay);
                        }
                    }
                }
                else
                {
                    Log.e(TAG, "onStickerReady: ImageView is not valid OR CANCELED");
                }
            }
            else
            {
                Log.d(TAG, "onStickerReady: has bitmap");
                ImageView imageView = imageViewReference.get();
                // With no bitmaps the metadata's status picks the icon shown.
                if (imageView != null && !mCanceled) 
                {
                    setImageBitmap(imageView, null, meta);
                }
            }
        }
        
        /**
         * Only logs; the view is not changed.
         */
        public void onStickerIconReady(Bitmap stickerBitmap, StickerMessageObject meta) {
            //callback from BraderaService
            Log.d(TAG, "onStickerIconReady");        
        }
        
        public void onStickerWaitingForDownload(int status, StickerMessageObject meta) {
            //callback from BraderaService
            Log.d(TAG, "onStickerWaitingForDownload");
            ImageView imageView = imageViewReference.get();
            // The view is updated only while this task is not canceled.
            if (imageView != null && !mCanceled) {
                // The icon follows the metadata's status, e.g. DOWNLOADING shows the extract
                // bitmap.
                setImageBitmap(imageView, null, meta);
            }        
        }
        
        //TODO: What else do??
        public void onStickerError(int status, String errorMessage, StickerMessageObject meta) {
            //PLEASE READ THIS TODOLIST
            //1. Network Error?
            //2. Invalid STICKER ID
            //3. Invalid METADATA
            //4. Invalid Signature
            //5. Version Error
            Log.d(TAG, "onStickerError: PLEASE READ TODOLIST :))");       
    
            Log.d(TAG, " Sticker error with message:" + errorMessage);
            // a local storage error: the cached data is no longer valid, drop both caches
            if(status == StickerService.STICKER_ERROR_STATUS_LOCALSTORAGE)
            {
                if(mImageCache != null)
                {
                    mImageCache.clearCaches();
                }
                if(mMetaCache != null)
                {
                    mMetaCache.clearCaches();
                }
            }
            
            // After any clearing the view shows the status icon, e.g. ERROR metadata gives the
            // error bitmap and null metadata the wait bitmap.
            ImageView imageView = imageViewReference.get();
            if (imageView != null && !mCanceled) {
                setImageBitmap(imageView, null, meta);
            }        
        }    
    }
}
