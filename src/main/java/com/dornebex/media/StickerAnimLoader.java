package com.dornebex.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bradera.service.ICatfishUIBinder;
import com.bradera.sticker.BraderaSticker;
import com.bradera.sticker.IStickerClientInterface;
import com.bradera.sticker.IStickerExitTaskEarly;
import com.bradera.sticker.IStickerInfoProvider;
import com.bradera.sticker.StickerAnimationDrawable;
import com.bradera.sticker.StickerMessageObject;
import com.bradera.sticker.StickerService;
import com.bradera.util.AnimationDrawable;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.lang.ref.WeakReference;

public class StickerAnimLoader
{
	public static final int FADE_IN_TIME = 300;
    public static final int DEFAULT_ANIMATION_LOOP = 3;

	private static final String TAG = "StickerAnimLoader";

	private static final String STATUS_ICON_FIRSTNAME = "status";

	/*
	 * Store image loading bitmap, used when loading sticker image/animation
	 */
	private Bitmap mWaitLoadingBitmap;
	private Bitmap mExtractLoadingBitmap;
	private Bitmap mErrorLoadingBitmap;

	private StickerMetaCache mMetaCache = null;
	private ImageCache mImageCache = null;

	private ICatfishUIBinder mService = null;

	private boolean mExitTasksEarly = false;

	private int mFadeInTime = FADE_IN_TIME;

	protected Context mContext;
	protected Resources mResources;

	/**
	 * Constructor of <code>StickerAnimLoader</code>.
	 *
	 * @param context The context used to access resources.
	 */
	public StickerAnimLoader(Context context)
	{
		mContext = context;
		mResources = context.getResources();
	}

	/**
	 * Set fade in animation time
	 * @param fadeintime - miliseconds
	 */
	public void setFadeInTime(int fadeintime)
	{
		mFadeInTime = fadeintime;
	}

	public void setUiBinder(ICatfishUIBinder service)
	{
		mService = service;
	}

	/**
	 * Caches should be set prior to calling {@link StickerAnimLoader#loadAnimation(Object, ImageView, boolean, int, int)}.
	 * Passing 'null' to either of these parameters will disable their
	 * use.
	 *
	 * @param metacacheCallback The cache to use for sticker metadata.
	 * @param cacheCallback The cache to use for images.
	 */
	public void setCaches(StickerMetaCache metacacheCallback, ImageCache cacheCallback)
	{
		mMetaCache = metacacheCallback;
		mImageCache = cacheCallback;
	}

	/**
	 * Set whether the tasks should exit early
	 *
	 * @param exitTasksEarly If true, image loading tasks will exit early
	 */
	public void setExitTasksEarly(boolean exitTasksEarly)
	{
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Determines whether the tasks should exit early (if they are not already
	 * running).
	 * @return If true, image loading tasks will exit early
	 */
	public boolean isExitTasksEarly()
	{
		return mExitTasksEarly;
	}

	/**
	 * Retrieve the currently active image cache for this object.
	 *
	 * @return The cache used for images.
	 */
	public ImageCache getImageCache()
	{
		return mImageCache;
	}

	/**
	 * Retrieve the currently active sticker metadata cache for this object.
	 *
	 * @return The cache used for sticker metadata.
	 */
	public StickerMetaCache getMetaCache()
	{
		return mMetaCache;
	}

	/**
	 * Set placeholder bitmaps that show while waiting, while extracting and on error.
	 */
	public void setLoadingImage(int wait_resId, int extract_resId, int error_resId)
	{
		mWaitLoadingBitmap = BitmapFactory.decodeResource(mResources, wait_resId);
		mExtractLoadingBitmap = BitmapFactory.decodeResource(mResources, extract_resId);
		mErrorLoadingBitmap = BitmapFactory.decodeResource(mResources, error_resId);
	}

	public void attachStateIconToBackgroundView(Bitmap bitmap, ImageView imageview)
	{
		// The foreground is cleared so the status icon set as background is visible. This also
		// drops any AsyncAnimStickerDrawable, and with it the view's pending task reference.
		imageview.setImageDrawable(null);
		// setBackground needs Jelly Bean. Older releases use setBackgroundDrawable.
		if(Utils.hasJellyBean())
			imageview.setBackground(new BitmapDrawable(mResources, bitmap));
		else
			imageview.setBackgroundDrawable(new BitmapDrawable(mResources, bitmap));
	}

	public void startOnClick(ImageView imageView)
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

			// Full frames are fetched only when metadata is loaded and has more than one frame.
			// The task is created with play true, so the animation starts once the frames arrive.
			if(asyncdrawable.isAnimationAvailable())
			{
				StickerTask task = new StickerTask(imageView, asyncdrawable.getStickerID(), true);
				BraderaSticker.getSticker( task, asyncdrawable.getStickerID(), mService);
				Log.d(TAG, "+++starting animation at AsyncDrawable stickerID="+asyncdrawable.getStickerID());
			}
			else Log.d(TAG, "+++NO ANIMATION AsyncDrawable stickerID="+asyncdrawable.getStickerID());

		}
		else Log.d(TAG, "++ NOT INSTANCE OF AnimationDrawable ++");
	}

	/**
	 * Download the sticker animation metadata and the first frame
	 * in a background thread and update the background of an ImageView
	 * when the retrieve is done.
	 *
	 * @param stringCode - Use this code as a key for memory bitmap cache
	 * @param imageView
	 */
	public void loadAnimation(Object stringCode, ImageView imageView, boolean play, int width, int height)
	{
		// A null code shows the waiting placeholder, because setImageBitmap with null metadata
		// uses mWaitLoadingBitmap.
		if(stringCode == null)
		{
			Log.e(TAG, "FATAL: loadAnimation call with NULL string code");
			setImageBitmap(imageView, null, null);
			return;
		}

		// Only positive sizes override the layout params. Zero or less keeps the current size.
		if ( height > 0)
			imageView.getLayoutParams().height = height;
		if (width > 0)
			imageView.getLayoutParams().width = width;

		String str_stringcode 	= String.valueOf(stringCode);
		// The sticker id is the text before the first ':' in the code, for example "12:abc" gives
		// "12". A code without ':' is used whole.
		String str_stickerid 	= str_stringcode.split(":")[0];

		// When the view is already bound to this same sticker id, nothing is changed or requested,
		// so repeated binds of one sticker do not restart its work.
		if (cancelPotentialWork(str_stickerid, imageView))
        {
			Log.d(TAG, "stringCode:"+str_stringcode+" stikerid:"+str_stickerid);

			StickerMessageObject metadata = null;

			// Get metadata from cache
			if(mMetaCache != null)
			{
				metadata = mMetaCache.getMetadata(str_stickerid);
			}

			// The fast path needs both the cached metadata and the cached first frame. If either
			// is missing, it falls through to the placeholder and a new first-frame request.
			if(metadata != null)
			{
				Log.d(TAG, "Metadata for stickerID="+str_stickerid+" FOUND IN CACHE");

				if(mImageCache != null)
				{
					/*
					 * We have metadata in cache
					 * Try to get First frame bitmap in cache
					 */
					Bitmap firstframeBm = mImageCache.getBitmapFromMemCache(String.valueOf(str_stickerid) + 1);
					// The first-frame cache key is the sticker id with the digit 1 appended, so id
					// "12" gives key "121". The same key is built in StickerTask.onStickerReady,
					// and both must stay the same for the cached frame to be found.
					boolean putinCache = firstframeBm == null;

					if ( !putinCache && imageView != null)
					{
						/*
						 * Cache has first frame image
						 */
						Log.d(TAG, "Sticker First Frame FOUND IN CACHE: stickerID=" + str_stickerid + "1");

						StickerTask sticker_task = new StickerTask(imageView, str_stickerid, play);

						final AsyncAnimStickerDrawable asyncDrawable = new AsyncAnimStickerDrawable(
								mContext.getResources(), metadata, firstframeBm, sticker_task);

						// The old background is cleared so a previous animation does not show
						// behind the new drawable. It also stops getAnimationDrawable from
						// matching the old sticker id.
						if(Utils.hasJellyBean())
							imageView.setBackground(null);
						else  imageView.setBackgroundDrawable(null);

						imageView.setImageDrawable(asyncDrawable);

						// With play false, only the first frame is shown. The full frames are
						// requested later by startOnClick.
						if(play)
							BraderaSticker.getSticker(sticker_task, str_stickerid, mService);
						/*
						 * At this point, we have set the first frame of animation to ImageView
						 * Now we only need to load the rest of them
						 */
						return;
					}
				}
			}

			StickerTask sticker_task = new StickerTask(imageView, str_stickerid, play);

			final AsyncAnimStickerDrawable asyncDrawable = new AsyncAnimStickerDrawable(
					mContext.getResources(), null, mWaitLoadingBitmap, sticker_task);

			if(Utils.hasJellyBean())
				imageView.setBackground(null);
			else  imageView.setBackgroundDrawable(null);

			imageView.setImageDrawable(asyncDrawable);

			Log.d(TAG, " Request sticker id = " + str_stickerid);

			// The reply arrives in StickerTask.onStickerReady(Bitmap, StickerMessageObject), which
			// fills both caches.
			BraderaSticker.getStickerFirstFrame(sticker_task, str_stickerid, mService);
		}
    }

	private void attachFramesToView(ImageView imageView, String stickerid, StickerMessageObject meta, Bitmap[] bmframes, boolean play)
	{
		// If any input is null, the view is left as it is.
		if(imageView == null || meta == null || bmframes == null) return ;

		if(meta.stickerFrameDuration != null && meta.stickerFrameIndex != null)
		{
			// Durations and frame indexes pair by position. If their lengths differ, or either is
			// missing, only the first frame is shown as a still image.
			if (meta.stickerFrameDuration.length != meta.stickerFrameIndex.length)
			{
				imageView.setImageBitmap(bmframes[0]);
				return;
			}
		}
		else
		{
			imageView.setImageBitmap(bmframes[0]);
			return ;
		}

		StickerAnimationDrawable animDrawable = new StickerAnimationDrawable(stickerid, null, meta, false);

		// A loop count of zero or less falls back to DEFAULT_ANIMATION_LOOP (3).
		if (meta.stickerLoopCount > 0)
			animDrawable.setLoopNumber(meta.stickerLoopCount);
		else
			animDrawable.setLoopNumber(DEFAULT_ANIMATION_LOOP);

		Drawable[] drawableFrame = new Drawable[bmframes.length];
		for(int i =0; i < bmframes.length ; i++)
			drawableFrame[i] = new BitmapDrawable(mContext.getResources(), bmframes[i]);

		int[] frameindex = meta.stickerFrameIndex;

		for(int i=0; i < frameindex.length ; i++)
		{
			int index = frameindex[i];

			// An index past the decoded frames aborts the animation and shows the first frame
			// instead.
			if(index >= drawableFrame.length)
			{
				imageView.setImageBitmap(bmframes[0]);
				return;
			}

			animDrawable.addFrame(drawableFrame[index], meta.stickerFrameDuration[i]);
		}

		// One extra copy of frame 0 with duration 1 is appended, so the sequence ends on the first
		// frame.
		animDrawable.addFrame(drawableFrame[0], 1);

		imageView.setImageDrawable(null);

		if(Utils.hasJellyBean())
			imageView.setBackground(animDrawable);
		else
			imageView.setBackgroundDrawable(animDrawable);

		if(play)
			animDrawable.start();
	}

	private void setImageBitmap(ImageView imageView, Bitmap[] bitmap, StickerMessageObject metadata)
	{
		// The placeholder follows the sticker status. No metadata and NOT_EXTRACTED show the wait
		// bitmap, DOWNLOADING and EXTRACTING show the extract bitmap, and ERROR shows the error
		// bitmap.
		if(metadata == null)
			attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
		else
		{
			switch (metadata.stickerStatus)
			{
			// READY without a bitmap falls back to the wait bitmap.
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
			}
		}
	}

	/**
	 * Returns true if the current task has been canceled or if there
	 * was no task in progress on this image view.
	 * Returns false if the task in progress deals with the same sticker id.
	 * The task is not stopped in that case.
	 */
	public static boolean cancelPotentialWork(String stickerid, ImageView imageView)
	{
		// A pending task on the foreground drawable is checked before an animation on the
		// background. A background animation is never cancelled here, only compared by code.
		final StickerTask stickerTask = getStickerTask(imageView);
		final AnimationDrawable animDrawable = getAnimationDrawable(imageView);

		if (stickerTask != null)
		{
			final String bitmapStickerId = stickerTask.getStickerID();

			// If the sticker id is not yet set or it differs from the new id,
			// cancel the potential work associated with the imageView
			if (bitmapStickerId != null && bitmapStickerId.equals(stickerid))
				return false;
			else  stickerTask.cancel(true);
		}
		else if (animDrawable != null)
		{
			String bitmapStickerId = animDrawable.getCode();

			if(bitmapStickerId.equals(stickerid))
				return false;
		}

		// No task associated with the ImageView, or an existing task was cancelled
		return true;
	}

	/**
	 * @param imageView Any imageView
	 * @return Retrieve the currently active download task (if any) associated with this imageView.
	 * null if there is no such task.
	 */
	private static StickerTask getStickerTask(ImageView imageView)
	{
		if (imageView != null)
		{
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncAnimStickerDrawable)
			{
				final AsyncAnimStickerDrawable asyncDrawable = (AsyncAnimStickerDrawable) drawable;
				return asyncDrawable.getStickerTask();
			}
		}

		return null;
	}

	/**
	 * @param imageView Any imageView
	 * @return The animation drawable set as background of this imageView,
	 * null if there is none.
	 */
	private static AnimationDrawable getAnimationDrawable(ImageView imageView)
	{
		if (imageView != null)
		{
			final Drawable drawable = imageView.getBackground();
			if (drawable instanceof AnimationDrawable)
			{
				final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
				return animationDrawable;
			}
		}
		return null;
	}

	/**
	 * The background is checked before the foreground, so a running animation takes precedence
	 * over a pending drawable.
	 */
	public static IStickerInfoProvider getStickerProviderInfo(ImageView imageView)
	{
		if (imageView != null)
		{
			if(imageView.getBackground() instanceof IStickerInfoProvider)
				return (IStickerInfoProvider) imageView.getBackground();
			else if(imageView.getDrawable() instanceof IStickerInfoProvider)
				return (IStickerInfoProvider) imageView.getDrawable();
		}
		return null;
	}

	/**
	 * A fake Drawable that will be attached to the imageView while the download is in progress.
	 * Contains a reference to the actual download task, so that a download task can be stopped
	 * if a new binding is required and make sure that only the last started download process can
	 * bind its result, independently of the download finish order.
	 */
	private static class AsyncAnimStickerDrawable extends BitmapDrawable implements IStickerInfoProvider
	{
		/**
		 * Weak so the drawable does not keep a finished task alive. getStickerTask returns null
		 * once the task is collected.
		 */
		private final WeakReference<StickerTask> stickerTaskReference;

		private final StickerMessageObject mMeta;

		public AsyncAnimStickerDrawable(Resources res, StickerMessageObject meta, Bitmap bitmap, StickerTask stickerTask)
		{
			super(res, bitmap);
			mMeta = meta;
			stickerTaskReference = new WeakReference<StickerTask>(stickerTask);
		}

		public StickerTask getStickerTask()
		{
			return stickerTaskReference.get();
		}

		public String getStickerID()
		{
			// Null without metadata, which makes isAnimationAvailable false.
			return mMeta == null ? null : mMeta.stickerId;
		}

		/**
		 * @return true if the stickermeta is valid (loaded) and contains more than one frame. Otherwise false
		 */
		public boolean isAnimationAvailable()
		{
			return mMeta != null && mMeta.stickerId != null && mMeta.stickerFrameCount > 1;
		}

		/**
		 * IStickerInfoProvider Implementation
		 */
		@Override
		public String getProviderID()
		{
			return String.valueOf(TAG);
		}

		@Override
		public int getNumberOfFrames()
		{
			// Without metadata the drawable reports a single frame, the bitmap it shows.
			return mMeta == null ? 1 : mMeta.stickerFrameCount;
		}

		@Override
		public Drawable getFirstFrame()
		{
			return this;
		}

		@Override
		public String getStickerPackageID()
		{
			return mMeta == null ? "Unknown": mMeta.stickerPackageId;
		}

		@Override
		public String getStickerPackageName()
		{
			return mMeta == null ? "Unknown": mMeta.stickerPackageName;
		}

		@Override
		public String getStickerPackageDescription()
		{
			return mMeta == null ? "Unknown": mMeta.stickerPackageDescription;
		}

		@Override
		public String getStickerPackagePublisher()
		{
			return mMeta == null ? "Unknown": mMeta.stickerPackagePublisher;
		}

		@Override
		public String getStickerPackagePriceInfo()
		{
			if(mMeta == null) return "Unknown";

			switch (StickerService.StickerPackageType.values()[mMeta.stickerPackagePrice])
			{
				case FREE:
					return "Free";

				case PAID:
					return "Paid";

				case BUILT_IN:
					return "Builtin Free";

				default:
					return "Unknown";
			}
		}
	}

	/**
	 * Inner class so that it uses the loader's caches, placeholders and exit-early flag. The view
	 * is held weakly so a pending task does not keep the view alive.
	 */
	public class StickerTask implements IStickerClientInterface, IStickerExitTaskEarly
	{
		private final WeakReference<ImageView> imageViewReference;

		private final String stickerID;

		private boolean mCanceled = false;

		public boolean mPlay = true;

		public StickerTask(ImageView imageview, String stickerid, boolean play)
		{
			imageViewReference = new WeakReference<ImageView>(imageview);
			stickerID = stickerid;
			mPlay = play;
		}

		public void cancel(boolean canceled)
		{
			mCanceled = canceled;
		}

		public String getStickerID()
		{
			return stickerID;
		}

		@Override
		public boolean isExitTaskEarly()
		{
			// Reads the loader's flag at call time, so setExitTasksEarly also affects tasks
			// already running.
			return mExitTasksEarly;
		}

		@Override
		public boolean isCanceled()
		{
			return mCanceled;
		}

		/**
		 * First-frame reply: it caches metadata and the first frame, then shows the frame or a
		 * status placeholder.
		 */
		@Override
		public void onStickerReady(Bitmap stickerBitmap, StickerMessageObject stickerMeta)
		{
			if (stickerMeta == null)
			{
				Log.e(TAG, "Invalid metadata");
				return;
			}

			Log.d(TAG, "onStickerReady(FIRST FRAME): Receive stickerBitmap, meta");

			/*
			 * Cache metadata
			 */
			if(mMetaCache != null)
			{
				mMetaCache.putMetadata(stickerID, stickerMeta);
			}

			if(stickerBitmap != null && mImageCache != null)
			{
				Bitmap bitmapInCache = mImageCache.getBitmapFromMemCache(String.valueOf(stickerID) + 1);
				boolean putinCache = bitmapInCache == null;

				if ( putinCache)
				{
					Log.d(TAG, "onStickerReady: Put Bitmap in Cache: ID= " + stickerID + "1");
					mImageCache.addBitmapToCache(String.valueOf(stickerID) + 1, stickerBitmap);
				}
				else
				{
					Log.d(TAG, "onStickerReady: Bitmap already in Cache: ID= " + stickerID + "1");
					// A duplicate bitmap is recycled only when it is a different object from the
					// cached one. The view then shows the cached instance, so only one copy stays
					// in memory.
					if(stickerBitmap != bitmapInCache)
					{
						// free bitmap
						stickerBitmap.recycle();
						// reassign to cache bitmap
						stickerBitmap = bitmapInCache;
					}
				}
			}

			final ImageView imageView = imageViewReference.get();
			// A cancelled task never touches the view, so a late reply cannot overwrite a newer
			// binding.
			if (imageView != null && stickerBitmap!= null && !mCanceled)
			{
				Log.d(TAG, "*** STICKER NAME: "+ stickerMeta.stickerName);
				// The new drawable holds no task, so getStickerTask returns null for this view
				// afterwards. A later loadAnimation on it is then not skipped by
				// cancelPotentialWork.
				final AsyncAnimStickerDrawable asyncdrawable = new AsyncAnimStickerDrawable(
						mContext.getResources(), stickerMeta, stickerBitmap, null);

				if(Utils.hasJellyBean())
					imageView.setBackground(null);
				else imageView.setBackgroundDrawable(null);

				imageView.setImageDrawable(asyncdrawable);
			}
			else if(imageView != null && !mCanceled)
				setImageBitmap(imageView, null, stickerMeta);
		}

		/**
		 * Full-frame reply: a ready AnimationDrawable is used directly. Otherwise one is built
		 * from the frames when the status is READY, or a status placeholder is shown.
		 */
		@Override
		public void onStickerReady(Bitmap[] stickerBitmap, AnimationDrawable animationDrawable, StickerMessageObject stickerMeta)
		{
			Log.d(TAG, "onStickerReady: Receive stickerBitmap, animationDrawable, meta");

			if(stickerMeta != null && mMetaCache != null)
			{
				mMetaCache.putMetadata(stickerID, stickerMeta);
			}

			if(stickerBitmap != null)
			{
				Log.d(TAG, "onStickerReady: has bitmap");

				final ImageView imageView = imageViewReference.get();
				if (imageView != null && !mCanceled)
				{
					if(animationDrawable!=null)
					{
						Log.d(TAG, "onStickerReady: Has animationDrawable: set to imageview");
						imageView.setImageDrawable(null);

						if (Utils.hasJellyBean())
							imageView.setBackground(animationDrawable);
						else
							imageView.setBackgroundDrawable(animationDrawable);

						if(mPlay)
							animationDrawable.start();
					}
					else
					{
						Log.d(TAG, "onStickerReady: animationDrawable is NULL: check meta status sticker");

						if(stickerMeta == null || stickerMeta.stickerStatus != StickerService.StickerStatus.READY)
						{
							Log.d(TAG, "onStickerReady: animationDrawable is NULL: show status sticker");

							setImageBitmap(imageView, null, stickerMeta);
						}
						else
						{
							Log.d(TAG, "onStickerReady: animationDrawable is NULL: create animation drawable here");
							attachFramesToView(imageView, stickerID, stickerMeta, stickerBitmap, mPlay);
						}
					}
				}
				else   Log.e(TAG, "onStickerReady: ImageView is not valid OR CANCELED");
			}
			else
			{
				Log.d(TAG, "onStickerReady: has bitmap");

				final ImageView imageView = imageViewReference.get();
				if (imageView != null && !mCanceled)
				{
					setImageBitmap(imageView, null, stickerMeta);
				}
			}
		}

		@Override
		public void onStickerIconReady(Bitmap stickerBitmap, StickerMessageObject stickerMeta)
		{
			Log.d(TAG, "onStickerIconReady");
		}

		@Override
		public void onStickerWaitingForDownload(int status, StickerMessageObject stickerMeta)
		{
			Log.d(TAG, "onStickerWaitingForDownload");

			final ImageView imageView = imageViewReference.get();
			if (imageView != null && !mCanceled)
				setImageBitmap(imageView, null, stickerMeta);
		}

		@Override
		public void onStickerError(int status, String errorMessage, StickerMessageObject stickerMeta)
		{
			Log.d(TAG, "onStickerError: PLEASE READ TODOLIST :))");
			Log.d(TAG, " Sticker error with message:" + errorMessage);

			// A local storage error invalidates both caches
			if(status == StickerService.STICKER_ERROR_STATUS_LOCALSTORAGE)
			{
				if(mImageCache != null)  mImageCache.clearCaches();
				if(mMetaCache != null)  mMetaCache.clearCaches();
			}

			final ImageView imageView = imageViewReference.get();
			if (imageView != null && !mCanceled)
			{
				setImageBitmap(imageView, null, stickerMeta);
			}
		}
	}

}
