/*
 * Shows one profile image on a single ViewPager page, loading it in the background at a size
 * derived from the screen. instantiateItem inflates the page, starts an AsyncLoadScaledBitmap for
 * mImageUri and wires clicks to the host activity, and the task's onPostExecute puts the result
 * into the ScaleImageView. changeValueImg swaps the URI, and because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged makes the pager rebuild the page, which loads the new image.
 * mImgDisplay always points at the most recently built view, so playGif and getImageBitmap depend
 * on instantiateItem having run. The host must be a ProfilesImageViewerActivity, because clicks
 * and playGif cast to it.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dornebex.activity.ProfilesImageViewerActivity;
import com.dornebex.media.ScaleImageView;
import com.bradera.media.ImageReScaler;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;

public class ProfileImageViewerAdapter extends PagerAdapter {
	private static final String TAG = "ProfileImageViewerAdapter";
	private Activity mActivity;
	private ScaleImageView mImgDisplay;
	private LayoutInflater inflater;
	private Uri mImageUri;

	// constructor
	public ProfileImageViewerAdapter(Activity activity, Uri imageResId) {
		this.mActivity = activity;
		this.mImageUri = imageResId;
		Log.d(TAG, "image id set on viewer : "+mImageUri);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object is the root view that instantiateItem returned, so an identity comparison is
		// enough to match a page to its view.
		return view == ((RelativeLayout) object);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.image_viewer, container,
				false);

		mImgDisplay = (ScaleImageView) viewLayout.findViewById(R.id.imgDisplay);
		
		

		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int requiredsize;
		// Takes the longer side so the bound is the same in either orientation: on a 1080x1920
		// screen, 1920 is taken in both portrait and landscape.
		if(display.getWidth()<display.getHeight()){
			requiredsize = display.getHeight();
		}else{
			requiredsize = display.getWidth();
		}
		
		// Halving gives the size handed to the loader, so 1920 becomes 960.
		requiredsize /= 2;
		
		final String uristring = "file://"+mImageUri;
		Uri uri = Uri.parse(uristring);
		// From Honeycomb on, execute() runs tasks one at a time, so the thread-pool executor keeps
		// this load from waiting behind other AsyncTasks.
		if (Utils.hasHoneycomb()) {
			new AsyncLoadScaledBitmap(mActivity, mImgDisplay, requiredsize)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
		} else {
			new AsyncLoadScaledBitmap(mActivity, mImgDisplay, requiredsize).execute(uri);
		}
		

		((ViewPager) container).addView(viewLayout);
		
		// Taps on the image are forwarded to the activity's picClickHandle.
		mImgDisplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ProfilesImageViewerActivity)mActivity).picClickHandle();
				
			}
		});

		return viewLayout;
	}
	
	/**
	 * Hands the current image view to the activity; mImgDisplay stays null until the first
	 * instantiateItem.
	 */
	public void playGif(){
		((ProfilesImageViewerActivity)mActivity).animateGif(mImgDisplay);
		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as stale on notifyDataSetChanged, forcing destroyItem and
		// instantiateItem so the page reloads with the new URI.
		return POSITION_NONE;
	}

	public void changeValueImg(Uri img) {
		Log.d(TAG, "changeValueImg: "+img);
		mImageUri = img;
		notifyDataSetChanged();

	}
	
	public Bitmap getImageBitmap() {
		// Yields null while no drawable is set, for example before the background load has
		// delivered its bitmap.
		BitmapDrawable drawable = (BitmapDrawable) mImgDisplay.getDrawable();
		if(drawable != null) {
			Bitmap bitmap = drawable.getBitmap();
			return bitmap;
		}
		return null;
	}
	
	/**
	 * Holds the target view weakly, so a pending load does not keep a destroyed page's view in
	 * memory.
	 */
	private static class AsyncLoadScaledBitmap extends ImageReScaler {

		private WeakReference<ScaleImageView> mImageView;

		public AsyncLoadScaledBitmap(Context ctx, int requiredsize) {
			super(ctx, requiredsize);
		}
		
		public AsyncLoadScaledBitmap(Context ctx, ScaleImageView iv, int requiredsize) {
			super(ctx, requiredsize);
			mImageView = new WeakReference<ScaleImageView>(iv);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Drops results that are missing, already recycled, or from a cancelled task.
			if (result == null || result.isRecycled() || isCancelled()) {
				return;
			}
			ScaleImageView iv = mImageView.get();
			Log.d(TAG, "bitmap="+result);
			if (iv != null) {
				iv.setImageBitmap(result);
			} else {
				// No view is left to show the bitmap, so it is recycled at once to free its pixel
				// memory.
				result.recycle();
			}
		}
	}

	
}
