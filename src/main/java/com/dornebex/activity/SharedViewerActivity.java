/*
 * Shows the "image" array in a ViewPager that starts at the "position" extra. The action bar and
 * bottom menu hide themselves after a delay. showHideActionbar toggles both bars. A delayed
 * Runnable posted on mHandler hides them 2000 ms later. Page scrolling cancels that pending hide
 * and each scroll-state change schedules a new one. mShowActionbar records whether the bars are
 * currently visible.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dornebex.adapter.SharedViewerAdapter;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class SharedViewerActivity extends ActionBarActivity {
	protected static final String TAG = "SharedViewerActivity";
	public ViewPager mVp = null;
	private int[] mImgs = null;
	public int mPosition = 0;
	private SharedViewerAdapter mGvAdapter = null;
	/**
	 * Starts true because both bars are visible when the screen opens. showHideActionbar reads it
	 * to pick the next action.
	 */
	public boolean mShowActionbar = true;
	public ActionBar mAb=null;
	public RelativeLayout mRlMenuBottom=null;
	public Handler mHandler = null;
	/**
	 * Only the most recently posted hide task. cancelHide can remove this one and no other.
	 */
	public Runnable mRunn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before super.onCreate and setContentView, or the
		// request has no effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		if (Utils.hasLollipop()) {
			ActivityManager.TaskDescription ts = new ActivityManager.TaskDescription(
					null, null , getResources().getColor(R.color.red));
			setTaskDescription(ts);
		}
		
		mAb = getSupportActionBar();
		mAb.setDisplayHomeAsUpEnabled(true);
		
		Configuration config = getResources().getConfiguration();
		// The mirrored back arrow is used from JellyBean MR1 onward when the layout is right to
		// left.
		if (Utils.hasJellyBeanMR1()
				&& config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
			mAb.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
		else
			mAb.setHomeAsUpIndicator(R.drawable.ic_back_light);
		
		Intent intent = getIntent();
		
		mImgs = intent.getIntArrayExtra("image");
		
		// This reads the first element, so the launching intent must carry a non-empty "image"
		// array.
		Log.d(TAG, "data - 0= " + mImgs[0]);

		// Defaults to page 0 when no "position" is passed.
		mPosition = intent.getIntExtra("position", 0);

		Log.d(TAG, "position - 0= " + mPosition);

		mVp = (ViewPager) findViewById(R.id.vp);
		mRlMenuBottom = (RelativeLayout) findViewById(R.id.rl_menu_bottom);
		
		mGvAdapter = new SharedViewerAdapter(this, mImgs);

		mVp.setAdapter(mGvAdapter);
		mVp.setCurrentItem(mPosition);
		
		mVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.d(TAG,"scroll");
				// This fires many times during a swipe and keeps cancelling the pending hide, so
				// the bars stay up while the user is dragging.
				cancelHide();
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.d(TAG,"scroll Change");
				// Every scroll-state change, including the return to idle, restarts the 2000 ms
				// countdown.
				prepareHide();
			}
		});
		
		// Created at the end of onCreate. Until then, a pager callback that calls cancelHide would
		// find mHandler null only if mRunn were already set.
		mHandler = new Handler();

	}
	
	public boolean getShowActionbar(){
		return mShowActionbar;
	}
	
	public void setShowActionbar(boolean b){
		mShowActionbar=b;
	}
	
	/**
	 * Showing the bars also schedules an auto-hide. Hiding them cancels nothing, so an earlier
	 * pending hide can still run and re-hide bars that are already hidden.
	 */
	public void showHideActionbar(){
		boolean b = getShowActionbar();
		if (!b){
			Log.d(TAG,"actionbar showed");
			mAb.show();
			showMenuBottom();
			setShowActionbar(true);
			prepareHide();
		}else {
			Log.d(TAG,"actionbar hide");
			mAb.hide();
			hideMenuBottom();
			setShowActionbar(false);
		}
	}
	
	
	public void startHide() {
		Log.d(TAG,"start hide");
		mRunn = new Runnable() {
			public void run() {
				Log.d(TAG, "hide");
				mAb.hide();
				hideMenuBottom();
				setShowActionbar(false);
			}
		};
		// The bars hide 2000 ms after this is posted, unless cancelHide removes the task first.
		mHandler.postDelayed(mRunn, 2000);
	}

	public void cancelHide() {
		Log.d(TAG,"cancel hide");
		// Nothing to remove before the first hide has been scheduled.
		if (mRunn != null)
			mHandler.removeCallbacks(mRunn);
	}
	
	public void prepareHide(){
		// Cancelling before posting keeps one pending hide at a time, because mRunn is overwritten
		// by each startHide.
		cancelHide();
		startHide();
	}
	
	private void showMenuBottom(){
		Animation slideUp=
                AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		mRlMenuBottom.setVisibility(View.VISIBLE);
		mRlMenuBottom.startAnimation(slideUp);
	}
	
	private void hideMenuBottom(){
		Animation slideDown=
				AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		// The bottom menu is set to GONE right after its slide-down animation starts.
		mRlMenuBottom.startAnimation(slideDown);
		mRlMenuBottom.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_gallery_viewer,menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent i = NavUtils.getParentActivityIntent(this);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			NavUtils.navigateUpTo(this, i);
			break;
		default:
			success = super.onOptionsItemSelected(item);
			break;
		}
		return success;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
