/*
 * Holds a header panel and a list background at their current offsets across layout passes. Both
 * views are looked up by id on each pass until they are found. Until the background sits directly
 * below the header, a plain layout runs; after that, each pass records both views' tops, lays out,
 * then shifts the views back by the difference.
 */
package com.dornebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obbenex.paytrenmessenger.R;

/**
 * Root layout that, once initialized, offsets the header panel and the list
 * background back to their previous positions after every layout pass, so
 * that they stay at the same place.
 */
public class RootLayout extends FrameLayout {
	private boolean mInitialized = false;
	private View mHeaderContainer;
	private View mListViewBackground;	

	public RootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RootLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		if(mHeaderContainer == null) {
			mHeaderContainer = findViewById(R.id.fl_abf_header_panel);
		}
		
		if(mListViewBackground == null) {
			mListViewBackground = findViewById(R.id.view_abf_listview_background);			
		}
		
		// Without the header nothing is tracked, and the layout stays plain.
		if (mHeaderContainer == null) {
			super.onLayout(changed, left, top, right, bottom);
		} else if (!mInitialized) {
			super.onLayout(changed, left, top, right, bottom);
			
			// initialized once the list background sits right below the header
			if(mListViewBackground == null || mListViewBackground.getTop() == mHeaderContainer.getHeight()) {
				mInitialized = true;
			}
		} else {
			int headerTopPrevious = mHeaderContainer.getTop();
						
			int listViewBackgroundTopPrevious = 0;
			
			if(mListViewBackground != null) {
				listViewBackgroundTopPrevious = mListViewBackground.getTop();
			}
						
			super.onLayout(changed, left, top, right, bottom);
			int headerTopCurrent = mHeaderContainer.getTop();

			if (headerTopCurrent != headerTopPrevious) {
				// For example, a header moved to -120 and reset to 0 by the layout is shifted by
				// -120, back to where it was.
				mHeaderContainer.offsetTopAndBottom(headerTopPrevious - headerTopCurrent);
			}
			
			int listViewBackgroundTopCurrent = 0;
			
			if(mListViewBackground != null) {
				listViewBackgroundTopCurrent = mListViewBackground.getTop();
			}
			
			// Without a background view both tops stay 0, so this check is false and the null view
			// is never offset.
			if (listViewBackgroundTopCurrent != listViewBackgroundTopPrevious) {
				mListViewBackground.offsetTopAndBottom(listViewBackgroundTopPrevious - listViewBackgroundTopCurrent);
			}			
		}
	}
}
