package com.dornebex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.imagespan.SmiledText;
import com.dornebex.view.CustomImageView;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Lays a ListView over a header so the header scrolls beneath it, fading the action bar background
 * and the picture as the list scrolls. Subclasses supply access to the action bar.
 */
public abstract class FadingActionBarHelperBase {
	
	private static final String TAG = "FadingActionBarHelperBase";
	
	private CustomImageView mCivPp = null;
	private ImageView mIvDummy;
	private Drawable mDrawableActionBarBackground = null;
	private FrameLayout mFlHeaderContainer = null;
	private FrameLayout mFlMarginView = null;
	private LayoutInflater mInflater = null;
	private ListView mList = null;
	private TextView mTvFakeName = null;
	private LinearLayout mLlDialog;
	private View mViewListViewBackground = null;
	
	private View mViewHeader = null;
	private View mViewHeaderOverlay = null;
	private View mViewContent = null;
	
	private int mActionBarBackgroundResId = 0;
	private int mHeaderLayoutResId = 0;
	private int mHeaderOverlayLayoutResId = 0;
	private int mContentLayoutResId = 0;
	
	private int mLastDampedScroll = 0;
	
	private int mLastScrollPosition;
	private int mLastHeaderHeight = -1;
	
	private boolean mLightActionBar = false;
	private boolean mUseParallax = true;
	private boolean mFirstGlobalLayoutPerformed = false;
	private boolean mHasProfilePicture = false;
	
	protected abstract int getActionBarHeight();
	protected abstract boolean isActionBarNull();
	protected abstract void setActionBarBackgroundDrawable(Drawable drawable);

	/**
	 * On JELLY_BEAN and below the drawable gets this callback. Any invalidation, such as a
	 * setAlpha, sets it again as the action bar background.
	 */
	@SuppressWarnings("deprecation")
	private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			setActionBarBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Reference first visible item, this will approximate scroll position
			View top = view.getChildAt(0);
			// An empty list gives scroll 0, so the action bar background is fully transparent.
			if (top == null) {
				// No first item means the list is empty - just scroll to top
				onNewScroll(0, 1, 0);
			} else if(top != mFlMarginView){
				// The placeholder has scrolled off the top, so the full header height is passed as
				// the scroll and the ratios in onNewScroll stay saturated.
				FadingActionBarHelperBase.this.onNewScroll(mFlHeaderContainer.getHeight(), top.getHeight(), mFlHeaderContainer.getHeight());
			} else {
				// The placeholder is the first child, so -getTop() is the number of pixels
				// scrolled. A header of 600 px whose top sits at -150 gives a scroll of 150.
				FadingActionBarHelperBase.this.onNewScroll(-top.getTop(), top.getBottom() - 168, mFlHeaderContainer.getHeight());
				Log.d(TAG, "-top.gettop = " + (-top.getTop()));
				Log.d(TAG, "top.getbottom = " + (top.getBottom()));
			}
		}
	};

	/**
	 *  Set the drawable to use as the action bar background.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends FadingActionBarHelperBase> T actionBarBackground(int drawableResId) {
		mActionBarBackgroundResId = drawableResId;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public final <T extends FadingActionBarHelperBase> T actionBarBackground(Drawable drawable) {
		mDrawableActionBarBackground = drawable;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public final <T extends FadingActionBarHelperBase> T headerLayout(int layoutResId) {
		mHeaderLayoutResId = layoutResId;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public final <T extends FadingActionBarHelperBase> T headerView(View view) {
		mViewHeader = view;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public final <T extends FadingActionBarHelperBase> T headerOverlayLayout(int layoutResId) {
		mHeaderOverlayLayoutResId = layoutResId;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public final <T extends FadingActionBarHelperBase> T headerOverlayView(View view) {
		mViewHeaderOverlay = view;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public final <T extends FadingActionBarHelperBase> T contentLayout(int layoutResId) {
		mContentLayoutResId = layoutResId;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public final <T extends FadingActionBarHelperBase> T contentView(View view) {
		mViewContent = view;
		return (T) this;
	}

	/**
	 *  If your theme has a dark ActionBar, call this with false.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends FadingActionBarHelperBase> T lightActionBar(boolean value) {
		mLightActionBar = value;
		return (T) this;
	}

	/**
	 *  Enables or disables the parallax effect of the scroll.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends FadingActionBarHelperBase> T parallax(boolean value) {
		mUseParallax = value;
		return (T) this;
	}

	/**
	 *  Create the content view for the fading action bar.
	 */
	public final View createView(Context context) {
		return createView(LayoutInflater.from(context));
	}

	/**
	 *  Create the content view for the fading action bar.
	 */
	public final View createView(LayoutInflater inflater) {
		View viewToUse = null;
		
		mInflater  = inflater;

		// A view given through contentView or headerView takes precedence, and its layout id is
		// then never inflated.
		if (mViewContent == null) {
			mViewContent = inflater.inflate(mContentLayoutResId, null);
		}
		// Find the list
		mList = (ListView) mViewContent.findViewById(android.R.id.list);
		mTvFakeName = (TextView)mViewContent.findViewById(R.id.tv_profile_name);
		mLlDialog = (LinearLayout)mViewContent.findViewById(R.id.ll_dialog);

		// If no header view is here, inflate the header layout
		if (mViewHeader == null) {
			mViewHeader = inflater.inflate(mHeaderLayoutResId, null, false);
	    }
		// Looked up in a header given through headerView as well, for initActionBar, hidePPDummy
		// and the picture methods.
		mCivPp = (CustomImageView)mViewHeader.findViewById(R.id.civ_pp);
		mIvDummy = (ImageView)mViewHeader.findViewById(R.id.view_dummy);


		// If the content view contains a list view, wrap that list view
		if (mList != null) {
			// The content must hold a ListView with android.R.id.list. createListView is what
			// creates mFlHeaderContainer and mFlMarginView, which the overlay, updateHeaderHeight
			// and the layout listener below all need.
			viewToUse = createListView(mList);
		}

		if (mViewHeaderOverlay == null && mHeaderOverlayLayoutResId != 0) {
			// The margin view is passed only for layout params. The overlay is attached on the
			// next line.
			mViewHeaderOverlay = inflater.inflate(mHeaderOverlayLayoutResId, mFlMarginView, false);
		}

		if(mViewHeaderOverlay != null){
			mFlMarginView.addView(mViewHeaderOverlay);
		}

		// We have to make sure the header view has been measured
		// before we call updateHeaderHeight
		int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.EXACTLY);
		int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.EXACTLY);
		mViewHeader.measure(measureSpecWidth, measureSpecHeight);
		
		Log.d(TAG, "header measure=" + mViewHeader.getMeasuredHeight());
		// This sizes the list placeholder to the measured header so the list starts just below the
		// picture before the first layout.
		updateHeaderHeight(mViewHeader.getMeasuredHeight());

		final View listToUse = viewToUse;
		// The first layout that gives a non-zero header height syncs the placeholder again, only
		// once. The flag also lets addParallaxEffect start recording positions.
		listToUse.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int headerHeight = mFlHeaderContainer.getHeight();
				if(!mFirstGlobalLayoutPerformed && headerHeight != 0){
					Log.d(TAG, "header height=" + headerHeight);
					FadingActionBarHelperBase.this.updateHeaderHeight(headerHeight);
					mFirstGlobalLayoutPerformed = true;
				}
			}
		});

		return viewToUse;
	}
	
	public LinearLayout getLoadingDialog() {
		return mLlDialog;
	}

	/**
	 *  Init the ActionBar.
	 */
	public void initActionBar(Activity activity) {
		// If neither actionBarBackground overload was called, the resource id is 0 and getDrawable
		// throws. This must run after createView, which sets the views used below.
		if (mDrawableActionBarBackground == null) {
			mDrawableActionBarBackground = activity.getResources().getDrawable(mActionBarBackgroundResId);
		}
		setActionBarBackgroundDrawable(mDrawableActionBarBackground);
		
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			mDrawableActionBarBackground.setCallback(mDrawableCallback);
		}

		// View.setAlpha needs Honeycomb. On older versions the name and picture get fixed
		// background colors instead, and onNewScroll changes nothing.
		if (Utils.hasHoneycomb()) {
			mTvFakeName.setAlpha(  0);
			mDrawableActionBarBackground.setAlpha(0);
			mCivPp.setAlpha( 1);
		} else {
			mTvFakeName.setBackgroundColor(0x80000000);
			mCivPp.setBackgroundColor(0);
		}

	}

	/** Called when a new scroll position is detected. */
	private void onNewScroll(int scrollPosition, int pictScroll, int srollMax) {
		
		if (isActionBarNull()) {
			return;
		}
		
		//hitung lagi headernya sebelum proses apapun (karena bisa saja berubah karena profilepoicture di atas)
		int currentHeaderHeight = mFlHeaderContainer.getHeight();
		if(currentHeaderHeight != mLastHeaderHeight){
			Log.d(TAG, "current header height=" + currentHeaderHeight);
			updateHeaderHeight(currentHeaderHeight);
		}
		
		// The top of the header view (-top) is the number of pixels the list has
		// been scrolled.
		int headerHeight = currentHeaderHeight - getActionBarHeight();
		// With a header of 600 and an action bar of 100, headerHeight is 500. A scrollPosition of
		// 750 gives scroll 250, ratio 0.5 and newAlpha 127.
		int scroll = scrollPosition - headerHeight;
		float ratio = (float) Math.min(Math.max(scroll, 0), headerHeight) / headerHeight;
		Log.d(TAG, "headerhight : "+headerHeight); 
		// pictScroll is clamped to [0, headerHeight]. A pictScroll of 250 with headerHeight 500
		// sets the picture alpha to 0.5.
		float picratio = (float) Math.min(Math.max(pictScroll, 0), headerHeight) / headerHeight;
		
		final int newAlpha = (int) (ratio * 255);
		Log.d(TAG, "nilai ratio : "+ ratio);
		Log.d(TAG, "nilai pictratio : "+ picratio);
		Log.d(TAG, "nilai scrollPosition : "+ scrollPosition);
		
		if (Utils.hasHoneycomb()) {
			// Action bar
			if(scrollPosition >= headerHeight-100){
				mDrawableActionBarBackground.setAlpha(newAlpha*5);
				Log.d(TAG, "start solid with alpha = "+(newAlpha));
			}
			else {
				mDrawableActionBarBackground.setAlpha(newAlpha);
			}

			// Near the maximum the name shows and the action bar background is cleared.
			if (scrollPosition >= srollMax-getActionBarHeight()) {
				mTvFakeName.setAlpha(1);
				mDrawableActionBarBackground.setAlpha(0);
			} else {
				mTvFakeName.setAlpha(0);
			}
			
			mCivPp.setAlpha( picratio );

			addParallaxEffect(scrollPosition);

		} 
	}

	/** Adds the parallax scroll effect */
	private void addParallaxEffect(int scrollPosition) {
		int dampedScroll = (int) (scrollPosition * (mUseParallax ? 0.5f : 1f));
		// offsetTopAndBottom is relative, so only the change since the last damped position is
		// applied. With parallax, a scroll of 200 damps to 100, and from a previous 60 the header
		// moves by -40.
		int offset = mLastDampedScroll - dampedScroll;
		mFlHeaderContainer.offsetTopAndBottom(offset);

		if(mViewListViewBackground != null){
			// The list background moves by the full scroll delta so it stays under the list rows.
			offset = mLastScrollPosition - scrollPosition;
			mViewListViewBackground.offsetTopAndBottom(offset);
		}

		//Biar gak ngaco
		if(mFirstGlobalLayoutPerformed){
			// Save the expected position (ignore the actual position,
			// that introduces a lag when scrolling up)
			mLastScrollPosition = scrollPosition;
			mLastDampedScroll = dampedScroll;
		}
	}
	
	/** Updates the height of the header placeholder view */
	private void updateHeaderHeight(int headerHeight) {
		ViewGroup.LayoutParams params = null;

		Log.d(TAG, "update header height="+headerHeight);
		params = mFlMarginView.getLayoutParams();
		// The placeholder height and the background top margin both equal the header height, so
		// the list background begins where the header ends.
		params.height = headerHeight;
		mFlMarginView.setLayoutParams(params);

		if(mViewListViewBackground != null){
			params = (FrameLayout.LayoutParams) mViewListViewBackground.getLayoutParams();
			((FrameLayout.LayoutParams)params).topMargin = headerHeight;
			mViewListViewBackground.setLayoutParams(params);
		}
		
		mLastHeaderHeight = headerHeight;
	}

	/**
	 * Find the ActionBar by Reflection.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getActionBarWithReflection(Activity activity, String methodName) {
		T result = null;
		try {
			// This returns null when the method is missing, inaccessible, rejects its arguments or
			// throws.
			Method method = activity.getClass().getMethod(methodName);
			result = (T) method.invoke(activity);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		return result;
	}

	private View createListView(ListView listView) {
		ViewGroup parent = (ViewGroup) mInflater.inflate(R.layout.abf_listview_panel, null);
		parent.addView(mViewContent);

		// The header plus panel are to be positioned under the listview. The header is always
		// positioned on top of the plus panel.
		mFlHeaderContainer = (FrameLayout) parent.findViewById(R.id.fl_abf_header_panel);
		initializeGradient(mFlHeaderContainer);

		// wrap header to put on top
		mFlHeaderContainer.addView(mViewHeader, 0);

		// The actual header view is what gets positioned over the table - the mFlMarginView
		// contains nothing by a height set that matches the height of the picture
		mFlMarginView = new FrameLayout(mList.getContext());
		// The height starts at 0 and is set by updateHeaderHeight.
		mFlMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		
		// Add this view as header on the listview, the transparent view is above the
		// picture
		mList.addHeaderView(mFlMarginView, null, false);

		//listview in background
		mViewListViewBackground = parent.findViewById(R.id.view_abf_listview_background);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewListViewBackground.getLayoutParams();
		// It is as tall as the display so the list background fills the screen even when the list
		// is short.
		params.height = AlbusUtils.getDisplayHeight(mList.getContext());
		mViewListViewBackground.setLayoutParams(params);

		//List behavior interface
		mList.setOnScrollListener(mOnScrollListener);

		return parent;
	}

	/**
	 * Initialize the gradient above the header view
	 */
	private void initializeGradient(ViewGroup headerContainer) {
		View gradientView = headerContainer.findViewById(R.id.view_abf_gradient);
		int gradient = R.drawable.fab_gradient;
		if(mLightActionBar){
			gradient = R.drawable.fab_gradient_light;
		}
		gradientView.setBackgroundResource(gradient);
	}
	
	public View HeadClick(){
		return mFlMarginView;
	}
	
	public CustomImageView getProfilePicture() {
		return mCivPp;
	}
	
	public void setProfilePictureDrawable( Drawable d ){
		// A null drawable or missing picture view only clears the flag and leaves the current
		// background.
		if( mCivPp == null || d == null){
			mHasProfilePicture = false;
			return;
		}
		
		if (Utils.hasJellyBean())
			mCivPp.setBackground(d);
	    else
	    	mCivPp.setBackgroundDrawable(d);
		
		mHasProfilePicture = true;
	}
	
	public boolean hasProfilePicture(){
		return mHasProfilePicture;
	}
	
	public void hidePPDummy() {
		mIvDummy.setVisibility(View.GONE);
	}
	
	public void setHeaderName(Context c, String name) {
		mTvFakeName.setText( SmiledText.getSmiledText(c, name, mTvFakeName) );
	}
}
