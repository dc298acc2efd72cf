/*
 * Wraps a PopupWindow: callers set content with setContentView and optionally a background, then
 * place the popup with showAtLocation. showAtLocation runs preShow, which needs a content view and
 * sets size, focus and touch options. It then runs the onShow hook, measures the content, and
 * computes the x and y passed with NO_GRAVITY. A touch interceptor dismisses the popup when a
 * touch lands outside it.
 */
package com.dornebex.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bradera.util.Log;

public class EmoPopUpWindow implements PopupWindow.OnDismissListener {

	private static final String TAG = "EmoPopUpWindow";

	public enum PopupLocation {
		CENTER, BOTTOM, UP, ABOVE_ANCHOR, BOTTOM_ANCHOR
	}

	private PopupLocation mLocation;

	protected Context mContext;
	protected PopupWindow mWindow;
	protected View mRootView;
	protected Drawable mBackground = null;
	protected WindowManager mWindowManager;

	public EmoPopUpWindow(Context context) {
		mContext = context;

		mWindow = new PopupWindow(context);
		// Returning true for ACTION_OUTSIDE consumes that touch after dismissing;
		// setOutsideTouchable in preShow lets such events reach this interceptor.
		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					EmoPopUpWindow.this.dismiss();
					return true;
				}
				return false;
			}
		});

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Empty hook for subclasses, called after preShow and before measuring, so content changes
	 * made here are included in the measured size.
	 */
	protected void onShow() {
	}

	protected void preShow() {
		if (mRootView == null)
			throw new IllegalStateException("setContentView was not called with a view to display.");

		// When no background has been set, an empty BitmapDrawable is used.
		if (mBackground == null)
			mWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			mWindow.setBackgroundDrawable(mBackground);

		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mRootView.setFocusableInTouchMode(true);
		mWindow.setOutsideTouchable(true);

		mWindow.setContentView(mRootView);
	}

	public void setBackgroundDrawable(Drawable background) {
		mBackground = background;
	}

	public void setContentView(View root) {
		// Also kept in mRootView, because preShow and showAtLocation work on that field rather
		// than on the window's content view.
		mRootView = root;
		mWindow.setContentView(root);
	}

	public void setContentView(int layoutResID) {
		LayoutInflater inflator =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout parameters on the resource's root element are not
		// applied.
		setContentView(inflator.inflate(layoutResID, null));
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public void onDismiss() {
	}

	public View getContentView() {
		return mWindow.getContentView();
	}

	public void showAtLocation(View v, PopupLocation location) {
		mLocation = location;

		preShow();
		onShow();

		mRootView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		int width = 0;
		int height = 0;

		if (mWindowManager != null) {
			width = mWindowManager.getDefaultDisplay().getWidth();
			height = mWindowManager.getDefaultDisplay().getHeight();
		}
		// Every location centers horizontally: a 1080-pixel display and 400-pixel content give x =
		// 340; with no WindowManager both sizes stay 0 and x becomes negative.
		int xPos = ((width / 2) - (rootWidth / 2));
		int yPos = 0;
		switch (location) {
		case CENTER:
			yPos = ((height  /2) - (rootHeight / 2));
			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);
			break;
		case BOTTOM:
			// Puts the content's bottom edge on the display's bottom: height 1920 and content 300
			// give y = 1620.
			yPos = (height - rootHeight);
			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);
			break;
		case UP:
			yPos = 0;
			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);
			break;
		case ABOVE_ANCHOR:
			int[] anchor_loc = new int[2];
			v.getLocationOnScreen(anchor_loc);

			Rect anchor_rect = new Rect(anchor_loc[0], anchor_loc[1], anchor_loc[0] + v.getWidth(), anchor_loc[1] + v.getHeight());
			// Puts the popup's bottom-right corner at the anchor's center, so it opens up and to
			// the left.
			xPos = anchor_rect.centerX() - rootWidth;
			yPos = anchor_rect.centerY() - rootHeight;
			Log.d(TAG, "position anchor center x : " + anchor_rect.centerX());

			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);
			break;
		case BOTTOM_ANCHOR:
			int[] anchor_loc2 = new int[2];
			v.getLocationOnScreen(anchor_loc2);

			Rect anchor_rect2 = new Rect(anchor_loc2[0], anchor_loc2[1], anchor_loc2[0] + v.getWidth(), anchor_loc2[1] + v.getHeight());
			xPos = anchor_rect2.centerX() - rootWidth;
			// Same x as ABOVE_ANCHOR, but the popup's top sits at the anchor's center, so it opens
			// down and to the left.
			yPos = anchor_rect2.centerY();

			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);
			break;
		}
	}
}
