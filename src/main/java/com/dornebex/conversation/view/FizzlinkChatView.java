/*
 * Shows a link preview inside a chat bubble as an icon, a title and a description, inflated from
 * its own layout. The setters pass values straight to those child widgets, and because the widgets
 * are public fields, callers may also set them directly.
 */
package com.dornebex.conversation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbenex.paytrenmessenger.R;

public class FizzlinkChatView extends LinearLayout {
	
	private LinearLayout mRootLayout;
	public ImageView mIvFizzIcon;
	public TextView mTvFizzTitle;
	public TextView mTvFizzDesc;

	/**
	 * Inflates nothing here, so the widget fields stay null; only the two-argument constructor
	 * builds the layout.
	 */
	public FizzlinkChatView(Context context) {
		super(context);
	}

	public FizzlinkChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRootLayout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_view_fizzlink_chatitem, this);
		mIvFizzIcon = (ImageView) mRootLayout
				.findViewById(R.id.iv_fizz_icon);
		mTvFizzTitle = (TextView) mRootLayout
				.findViewById(R.id.tv_fizz_title);
		mTvFizzDesc = (TextView) mRootLayout
				.findViewById(R.id.tv_fizz_desc);
	}
	
	/**
	 * Takes a drawable resource id.
	 */
	public void setIcon(int iconRes) {
		mIvFizzIcon.setImageResource(iconRes);
	}
	
	public void setTitle(String title) {
		mTvFizzTitle.setText(title);
	}
	
	public void setDescription(String desc) {
		mTvFizzDesc.setText(desc);
	}

}
