/*
 * A custom action bar that inflates a title, a text action button and close, action, select-all
 * and category image buttons into itself, then routes their clicks to two listener interfaces. The
 * hosting screen picks a look by calling the setButton* methods, which set the action label and
 * visibilities and, for some, a back icon mirrored for right-to-left layouts. Close, the text
 * action button and the action image report to OnActionbarButtonClicked; select-all and category
 * report to OnActionbarMenuButtonClicked. The matching listener has to be set before any of its
 * buttons is clicked.
 */
package com.dornebex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

public class CustomActionbarView extends RelativeLayout implements View.OnClickListener{
	private Button mBtnAction = null;
	private Context mContext = null;
	private ImageButton mIbClose = null;
	/**
	 * Resources configuration read at construction; its layout direction picks the back icon in
	 * the setButton* methods.
	 */
	private Configuration config = null;
	private ImageButton mIbAction = null;
	private ImageButton mIbSelectAll = null;
	private ImageButton mIbCategory = null;
	private RelativeLayout mRlActionbar = null;
	private TextView mTvTitle = null;
	private OnActionbarButtonClicked actionbarButtonClicked = null;
	private OnActionbarMenuButtonClicked actionbarMenuButtonClicked = null;
	
	/**
	 * Builds and binds the views through the AttributeSet constructor, with no attributes.
	 */
	public CustomActionbarView(Context context) {
		this(context, null);
		this.config = getResources().getConfiguration();
	}

	public CustomActionbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext= context;
		this.config = getResources().getConfiguration();
		
		LayoutInflater inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Runs before inflating so the layout picks up the direction. On KitKat and later the
		// direction follows the configuration locale, on Jelly Bean MR1 it is set from English,
		// left to right, and older versions are left unchanged.
		if (Utils.hasKitKat())
    		getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
    	else if (Utils.hasJellyBeanMR1())
    		getResources().getConfiguration().setLayoutDirection(Locale.ENGLISH);
		mRlActionbar = (RelativeLayout) inflater.
				inflate(R.layout.custom_actionbar_button, this);
		mBtnAction = (Button) mRlActionbar.findViewById(R.id.btn_action);
		mIbClose = (ImageButton) mRlActionbar.findViewById(R.id.ib_close);
		mIbAction = (ImageButton) mRlActionbar.findViewById(R.id.ib_action);
		mIbSelectAll = (ImageButton) mRlActionbar.findViewById(R.id.ib_select);
		mTvTitle = (TextView) mRlActionbar.findViewById(R.id.tv_title);
		mIbCategory = (ImageButton) mRlActionbar.findViewById(R.id.ib_category);
		
		mIbClose.setOnClickListener(this);
		mBtnAction.setOnClickListener(this);
		mIbSelectAll.setOnClickListener(this);
		mIbAction.setOnClickListener(this);
		mIbCategory.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both btn_action and ib_action lead to onBtnActionActiveClicked, so the text button and
		// the action image share one handler. A click that arrives before its listener is set
		// reaches a null field.
		switch (v.getId()) {
		case R.id.ib_close:
			actionbarButtonClicked.onBtnCloseClicked();
			break;
		case R.id.ib_select:
			actionbarMenuButtonClicked.onBtnSelectAllClicked();
			break;
		case R.id.ib_category:
			actionbarMenuButtonClicked.onBtnCategoryClicked();
			break;
		case R.id.btn_action:
			actionbarButtonClicked.onBtnActionActiveClicked();
			break;
		case R.id.ib_action:
			actionbarButtonClicked.onBtnActionActiveClicked();
			break;
		}
	}
	
	public void setTitle(String title) {
		mTvTitle.setText(title);
	}
	
	/**
	 * Also hides the title; no method here makes it visible again.
	 */
	public void setButtonSave() {
		mBtnAction.setText(R.string.save);
		mTvTitle.setVisibility(View.GONE);
	}
	
	public void setButtonUpdate() {
		mBtnAction.setText(R.string.btn_update);
	}
	
	/**
	 * The only label setter that also enables the action button.
	 */
	public void setButtonUpload() {
		mBtnAction.setText(R.string.btn_upload);
		setOnActionBtnActivated();
	}

	public void setButtonCreate() {
		mBtnAction.setText(R.string.btn_create);
	}

	/**
	 * Layout direction 1 is the platform's right-to-left value and takes the reversed back arrow;
	 * before Jelly Bean MR1 the normal arrow is always used.
	 */
	public void setButtonInvite() {
		mBtnAction.setText(R.string.btn_invite);
		if (Utils.hasJellyBeanMR1() && (config.getLayoutDirection() == 1))
			mIbClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_dark_reverse));
		else
			mIbClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_dark));
	}

	public void setButtonSend() {
		mBtnAction.setText(R.string.btn_send);
		if (Utils.hasJellyBeanMR1() && (config.getLayoutDirection() == 1))
			mIbClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_dark_reverse));
		else
			mIbClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_dark));
	}

	public void setButtonAdd() {
		mBtnAction.setText(R.string.btn_add);
	}

	public void setButtonOk() {
		mBtnAction.setText(com.bradera.R.string.ok_uppercase);
	}
	
	public void setButtonNext() {
		mBtnAction.setText(R.string.next);
		if (Utils.hasJellyBeanMR1() && (config.getLayoutDirection() == 1))
			mIbClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_dark_reverse));
		else
			mIbClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_dark));
	}
	
	/**
	 * Leaves only the close icon and the title, now coloured black87.
	 */
	public void setNoButton() {
		mBtnAction.setVisibility(View.GONE);
		mIbSelectAll.setVisibility(View.GONE);
		
		if (Utils.hasJellyBeanMR1() && (config.getLayoutDirection() == 1))
			mIbClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_dark_reverse));
		else
			mIbClose.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_dark));
		mTvTitle.setTextColor(getResources().getColor(R.color.black87));
	}

	/**
	 * Swaps the text button for the action image button, which reports through the same action
	 * callback.
	 */
	public void setButtonRefresh() {
		mBtnAction.setVisibility(View.GONE);
		mIbSelectAll.setVisibility(View.GONE);
		mIbAction.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A disabled button ignores clicks; the blue54 colour marks it dimmed until
	 * setOnActionBtnActivated restores blue.
	 */
	public void setOnActionBtnDeactivated() {
		mBtnAction.setEnabled(false);
		mBtnAction.setTextColor(getResources().getColor(R.color.blue54));
		
	}
	
	public void setOnActionBtnActivated() {
		mBtnAction.setEnabled(true);
		mBtnAction.setTextColor(getResources().getColor(R.color.blue));
		
	}
	
	public void setSelectAllButton(boolean Active){
		if (Active){
			mIbSelectAll.setVisibility(View.VISIBLE);
		} else {
			mIbSelectAll.setVisibility(View.GONE);
		}
		
	}
	
	public void setCategoryButton(){
		setCategoryButton(false);
	}

	/**
	 * The right-align rule is added and never removed here, so a later call with false keeps it.
	 * The cast needs ib_category's parent to be a RelativeLayout.
	 */
	public void setCategoryButton(boolean forceRightAlign) {
		mIbCategory.setVisibility(View.VISIBLE);
		if (forceRightAlign) {
			LayoutParams params = (LayoutParams) mIbCategory.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mIbCategory.setLayoutParams(params);
		}
	}
	
	/**
	 * Each setter replaces the one stored listener of its kind.
	 */
	public void setOnActionbarButtonClickListener(OnActionbarButtonClicked actionbarButtonClicked) {
		this.actionbarButtonClicked = actionbarButtonClicked;
	}
	
	public void setOnActionbarMenuButtonClickListener(OnActionbarMenuButtonClicked actionbarButtonClicked) {
		this.actionbarMenuButtonClicked = actionbarButtonClicked;
	}
	public interface OnActionbarButtonClicked {
		void onBtnCloseClicked();
		void onBtnActionActiveClicked();
	}
	
	public interface OnActionbarMenuButtonClicked {
		void onBtnSelectAllClicked();
		void onBtnCategoryClicked();
	}

}
