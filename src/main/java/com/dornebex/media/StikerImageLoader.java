package com.dornebex.media;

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

import com.bradera.sticker.BraderaSticker;
import com.bradera.sticker.IStickerClientInterface;
import com.bradera.sticker.StickerMessageObject;
import com.bradera.util.AnimationDrawable;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;

/**
 * Binds sticker bitmaps to ImageViews. A memory-cache hit is shown at once. A miss starts a
 * StikerTask, whose callbacks fill the caches and touch the view only while the view still points
 * at that task.
 */
public class StikerImageLoader {
	private static final String TAG = StikerImageLoader.class.getSimpleName();
	private static final int FADE_IN_TIME = 500;

	private Bitmap mWaitLoadingBitmap;
	private Bitmap mExtractLoadingBitmap;
	private Bitmap mErrorLoadingBitmap;
	protected Context mContext;
	protected Resources mResources;
	private ImageCache mImageCache = null;
	/**
	 * This is com.bradera.sticker.StickerMetaCache, not the com.dornebex.media class with the same
	 * simple name.
	 */
	private com.bradera.sticker.StickerMetaCache mMetaCache = null;
	private int mFadeInTime = FADE_IN_TIME;
	private boolean mExitTasksEarly = false;

	public StikerImageLoader(Context context) {
		mContext = context;
		mResources = context.getResources();
		setLoadingImage(R.drawable.ic_sticker_dark, R.drawable.ic_download_shadow, R.drawable.ic_clear_dark);
	}

	public void setCaches(com.bradera.sticker.StickerMetaCache metacacheCallback, ImageCache cacheCallback) {
		mMetaCache = metacacheCallback;
		mImageCache = cacheCallback;
	}

	public void setImageCache (ImageCache cacheCallback) {
		mImageCache = cacheCallback;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public com.bradera.sticker.StickerMetaCache getMetaCache() {
		return mMetaCache;
	}

	public int getFadeInTime() {
		return mFadeInTime;
	}

	public void setExitTasksEarly (boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public boolean isExitTasksEarly() {return mExitTasksEarly;}

	/**
	 * All three state bitmaps are decoded right away, and the constructor calls this.
	 */
	public void setLoadingImage(int wait_resId, int extract_resId, int error_resId) {
		mWaitLoadingBitmap       = BitmapFactory.decodeResource(mResources, wait_resId);
		mExtractLoadingBitmap    = BitmapFactory.decodeResource(mResources, extract_resId);
		mErrorLoadingBitmap = BitmapFactory.decodeResource(mResources, error_resId);
	}

	/**
	 * View.setBackground exists only from API 16, so earlier devices use setBackgroundDrawable.
	 */
	public void attachStateIconToBackgroundView(Bitmap bitmap, ImageView imageview)
	{
		if (Utils.hasJellyBean()) {
			imageview.setBackground(new BitmapDrawable(mResources, bitmap));
		}
		else {
			imageview.setBackgroundDrawable(new BitmapDrawable(mResources, bitmap));
		}
	}

	/**
	 * Load a sticker image into the ImageView.
	 * @param data The data identifying the image.
	 * @param imageView The ImageView to bind the retrieved image to.
	 * @param play play flag handed to the loading task
	 */
	public void loadImage(Object data, ImageView imageView, boolean play) {
		loadImage(data, imageView, play, false);
	}

	/**
	 * Load a sticker image, either as a sticker or as a sticker package tab icon.
	 *
	 * @param data The data identifying the image; the sticker id is the part before the first ':'.
	 * @param imageView The ImageView to bind the retrieved image to.
	 * @param play play flag handed to the loading task
	 * @param tabIcon true to load the sticker package icon
	 */
	public void loadImage(Object data, ImageView imageView, boolean play, boolean tabIcon)  {
		if (data==null){
			// Drops an earlier sticker and its task, so a reused view shows only the wait icon.
			imageView.setImageDrawable(null);
			setImageBitmap(imageView,null,null);
			return;
		}
		String stringCode = String.valueOf(data);

		Bitmap bitmap = null;
		// Caches are keyed by the sticker id, e.g. "123:abc" gives "123", and a code without ':'
		// is used whole. Task matching in cancelPotentialWork uses the full code instead.
		String stikerId = stringCode.split(":")[0];

		if( mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(stikerId);
			Log.d(TAG, "memcache not null dan sticker id = " + stikerId);
		}
		if( bitmap != null) {
			Log.d(TAG,"bitmap not null: found in memchace");
			if(tabIcon) {
				Log.d(TAG,"bmp- on tabicon: setimagedrawable");
				imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
			} else {
				Log.d(TAG,"bmp- : setimagedrawable");
				if (Utils.hasJellyBean()) {
					// This clears any state icon that the async path placed in the background.
					imageView.setBackground(null);
				} else {
					imageView.setBackgroundDrawable(null);
				}

				// Both layers hold the same bitmap, so the transition changes nothing visible.
				final TransitionDrawable td = new TransitionDrawable( new Drawable[]{
						new BitmapDrawable(mContext.getResources(), bitmap),
						new BitmapDrawable(mContext.getResources(), bitmap) });

				imageView.setImageDrawable(td);
				td.startTransition(getFadeInTime());
			}
			Log.d(TAG, "bitmap found on memcache");
		} else if (cancelPotentialWork(stringCode, imageView)) {
			Log.d(TAG,"on cancel potential work");
			final StikerTask task = new StikerTask(imageView, stringCode, play);

			if (tabIcon) {
				Log.d(TAG,"on cancel potential work - on tabIcon");
				// The AsyncDrawable is set before the request, so a callback can find this task
				// attached through getAttachedImageView. Tab icons show the wait bitmap as the
				// drawable. Stickers leave the drawable empty and put the wait icon in the
				// background.
				final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mWaitLoadingBitmap, task);
				imageView.setImageDrawable(asyncDrawable);
				BraderaSticker.getStickerPackageIcon(task, stikerId);
			} else {
				Log.d(TAG,"on cancel potential work - not on tabIcon");
				AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), null, task);
				imageView.setImageDrawable(asyncDrawable);
				attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);

				BraderaSticker.getStickerIcon(task, stikerId);
			}
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no download in
	 * progress on this image view.
	 * Returns false if the image view is not visible, or if the download in progress deals with
	 * the same data. The download is not stopped in that case.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		boolean result = false;
		// For a hidden view no task starts, and any running task is left alone.
		if (imageView.getVisibility() != View.VISIBLE) {
			Log.d(TAG, "not visible");
			return result;
		}
		final StikerTask stikerWorkerTask = getStikerWorkerTask(imageView);
		if (stikerWorkerTask != null) {
			Log.d(TAG, "stikerWorkerTask != null");
			final String bitmapData = stikerWorkerTask.mStikerCode;
			Log.d(TAG, "bitmapData:" + bitmapData + " data:" + data);
			// cancel only sets a flag. The old task still fills the caches but skips binding its
			// bitmap in onStickerIconReady.
			if (bitmapData == null || bitmapData.equals(data) == false) {
				stikerWorkerTask.cancel(true);
				Log.d(TAG, "cancelPotentialWork - cancelled work for " + data);
			} else {
				Log.d(TAG, "cancelPotentialWork - same work already in progress");
				return result;
			}
		} else {
			Log.d(TAG, "stikerWorkerTask is null");
		}
		result = true;
		return result;
	}

	/**
	 * @param imageView Any imageView to retrieve its current task.
	 */
	private static StikerTask getStikerWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				// The reference is weak, so a collected task reads as null and is treated as no
				// task in progress.
				return asyncDrawable.getStickerClientInterface();
			} else {
				final Drawable background = imageView.getBackground();
				if (background instanceof AnimationDrawable) {
					final AnimationDrawable animDrawable = (AnimationDrawable) background;
					return (StikerTask) animDrawable.getStickerClientInterface();
				}
			}
		}
		return null;
	}

	/**
	 * Called when the processing is complete and the final bitmap should be set on the ImageView.
	 *
	 * @param imageView The ImageView to bind the result to.
	 * @param bitmap The bitmap to be assigned to the ImageView.
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap, StickerMessageObject stickerObject) {
		if (imageView != null) {

			// Without sticker metadata the wait icon is shown, even when a bitmap was given.
			if( stickerObject == null ) {
				attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
			}
			else
			if( bitmap == null ) {
				// The status picks the background icon. An unlisted status leaves the view
				// unchanged.
				switch (stickerObject.stickerStatus) {
					case READY:
						Log.e(TAG,"Sticker Status READY, but bitmap null, Unhandled");
						attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
						break;
					case DOWNLOADING:
						Log.e(TAG,"Sticker Status DOWNLOADING show loading sticker");
						attachStateIconToBackgroundView(mExtractLoadingBitmap, imageView);
						break;
					case EXTRACTING:
						Log.e(TAG,"Sticker Status EXTRACTING show loading sticker");
						attachStateIconToBackgroundView(mExtractLoadingBitmap, imageView);
						break;
					case ERROR:
						Log.e(TAG,"Sticker Status ERROR show loading sticker");
						attachStateIconToBackgroundView(mErrorLoadingBitmap, imageView);
						break;
					case NOT_EXTRACTED:
						Log.e(TAG,"Sticker Status NOT_EXTRACTED show loading sticker");
						attachStateIconToBackgroundView(mWaitLoadingBitmap, imageView);
						break;
					default:
						break;
				}
			}
			else {
				final TransitionDrawable td = new TransitionDrawable( new Drawable[]{
						new ColorDrawable(android.R.color.transparent),
						new BitmapDrawable(mContext.getResources(), bitmap) });

				boolean dismissBackground = true; //default value
				// A package icon, where the non-empty sticker id equals the package id, keeps its
				// background. Every other sticker has it cleared.
				if(stickerObject!=null && stickerObject.stickerPackageId != null && stickerObject.stickerId!=null && stickerObject.stickerId.compareTo("") != 0 && stickerObject.stickerPackageId.compareTo(stickerObject.stickerId)==0){
					dismissBackground = false;
				}
				if (dismissBackground){
					if (Utils.hasJellyBean()) {
						imageView.setBackground(null);
					} else {
						imageView.setBackgroundDrawable(null);
					}
				}

				imageView.setImageDrawable(td);
				td.startTransition(getFadeInTime());
			}
		}
	}

	public void startOnClick(ImageView imageView) {
		final Drawable drawable = imageView.getBackground();

		if (drawable instanceof AnimationDrawable) {
			final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			animationDrawable.setVisible(true, true);
			Log.d(TAG, "+++starting animation");
		} else {
			Log.d(TAG, "++ NOT INSTANCE OF AnimationDrawable ++");
		}
	}

	/**
	 * A custom Drawable that will be attached to the imageView while the work is in progress.
	 * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
	 * required, and makes sure that only the last started worker task can bind its result.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * The drawable holds the task weakly, so it does not keep the task alive.
		 */
		private final WeakReference<StikerTask> stickerClientInterfaceReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, StikerTask stickerClientInterface) {
			super(res, bitmap);
			stickerClientInterfaceReference = new WeakReference<StikerTask>(stickerClientInterface);
		}

		public StikerTask getStickerClientInterface() {
			return stickerClientInterfaceReference.get();
		}
	}

	public class StikerTask implements IStickerClientInterface {
		public final String mStikerCode;
		/**
		 * Held weakly so a pending task does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private boolean mCancle = false;
		private boolean mPlay = true;

		public StikerTask(ImageView iv, String stikerId, boolean play) {
			imageViewReference = new WeakReference<ImageView>(iv);
			mStikerCode = stikerId;
			mPlay = play;
		}

		@Override
		public void onStickerReady(Bitmap stickerBitmap, StickerMessageObject stickerObject) {
			// defaultnya kosongin
		}

		@Override
		public void onStickerReady( Bitmap[] stickerBitmap , AnimationDrawable animationDrawable, StickerMessageObject stickerObject) {
			// defaultnya kosongin
		}

		@Override
		public void onStickerIconReady(Bitmap stickerBitmap, StickerMessageObject stickerObject) {
			Log.d(TAG, "icon ready");

			String stikerId = mStikerCode.split(":")[0];

			if (stickerObject!= null && mMetaCache != null) {
				mMetaCache.putMetadata(stikerId, stickerObject);
			}

			if( stickerBitmap != null && mImageCache != null ) {
				Bitmap bitmapInCache = mImageCache.getBitmapFromMemCache(stikerId);
				if (bitmapInCache == null) {
					Log.d(TAG, "Put Bitmap in Cache: ID=" + stikerId);
					mImageCache.addBitmapToCache(stikerId, stickerBitmap);
				}
				else {
					Log.d(TAG,
						  "Bitmap already in cache: ID=" + stikerId);
					// Another bitmap is already cached for this id. The incoming one is recycled
					// and the cached one is shown, so only one bitmap per id stays in use. It must
					// not be recycled when it is the same instance.
					if( stickerBitmap != bitmapInCache) {
						stickerBitmap.recycle();
						stickerBitmap = bitmapInCache;
					}
				}
			}

			ImageView imageView = getAttachedImageView();
			if (imageView != null && stickerBitmap != null) {
				// A cancelled task still updates the caches above but does not bind the view.
				if( !mCancle )
					setImageBitmap(imageView, stickerBitmap, stickerObject);
			}
		}

		@Override
		public void onStickerWaitingForDownload(int status, StickerMessageObject stickerObject) {
			Log.d(TAG, " Sticker waiting for download ");

			ImageView imageView = getAttachedImageView();
			if (imageView != null) {
				// There is no mCancle check here. Only the attachment check in
				// getAttachedImageView decides whether the view updates.
				setImageBitmap(imageView, null, stickerObject);
			}
		}

		@Override
		public void onStickerError(int status, String errorMessage, StickerMessageObject stickerObject) {
			Log.d(TAG, " Sticker error with message:" + errorMessage);

			// Status 100 clears the entire image cache, not just this sticker's entry.
			if (status==100)
			{
				if (mImageCache!=null){
					mImageCache.clearCaches();
				}
			}

			ImageView imageView = getAttachedImageView();
			if (imageView != null) {
				setImageBitmap(imageView, null, stickerObject);
			}
		}

		/**
		 * Returns the ImageView associated with this task as long as the ImageView's task still
		 * points to this task as well. Returns null otherwise.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final StikerTask stikerWorkerTask = getStikerWorkerTask(imageView);

			// Identity comparison makes sure a task replaced on a recycled view cannot bind over
			// the newer one.
			if (this == stikerWorkerTask) {
				return imageView;
			}
			return null;
		}

		/**
		 * Passing false clears the flag again, so binding is re-enabled.
		 */
		public void cancel(boolean b) {
			mCancle = b;
		}
	}

}
