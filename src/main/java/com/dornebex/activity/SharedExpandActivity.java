/*
 * Shows SharedExpandFragment in a screen with a red task colour and a dark back arrow, and fixes
 * the layout direction from the locale on newer platforms. The fragment is created only on first
 * launch, and the manager restores it after a recreation. getImageResID hands the fragment the
 * "image" array from the launching intent. closeAM lets other code end the fragment's action mode.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dornebex.fragment.SharedExpandFragment;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

public class SharedExpandActivity extends ActionBarActivity {

	private SharedExpandFragment mFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view);
		
		// On KitKat and later the direction follows the current locale. On JellyBean MR1 up to
		// KitKat it is forced to English, which is left to right.
		if (Utils.hasKitKat()) {
			getResources().getConfiguration().setLayoutDirection(
					getResources().getConfiguration().locale);
		} else if (Utils.hasJellyBeanMR1()) {
			Configuration configuration = getResources().getConfiguration();
			Locale locale = getResources().getConfiguration().locale;
			configuration.setLayoutDirection(Locale.ENGLISH);
		}
		
		// On Lollipop and later the recents entry is tinted red and the status bar is drawn in
		// red2. Translucency is cleared first so the bar colour shows.
		if (Utils.hasLollipop()) {
			ActivityManager.TaskDescription ts = new ActivityManager.TaskDescription(
					null, null , getResources().getColor(R.color.red));
			setTaskDescription(ts);
			
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.red2));
		}
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		Configuration config = getResources().getConfiguration();
		if (Utils.hasKitKat()
				&& config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
			ab.setHomeAsUpIndicator(R.drawable.ic_back_dark_reverse);
		else
			ab.setHomeAsUpIndicator(R.drawable.ic_back_dark);
		
		
		// After a recreation the restored fragment is reused and mFragment stays null. closeAM
		// allows for that.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			mFragment = SharedExpandFragment.newInstance();
			ft.replace(R.id.fl_view, mFragment);
			
			ft.commit();
		}
	}
	
	public int[] getImageResID(){
		Intent i = getIntent();
		// Returns the int array stored under "image" in the launching intent's extras.
		return i.getExtras().getIntArray("image");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_gallery,menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation goes to the declared parent activity. CLEAR_TOP with SINGLE_TOP reuses
			// an existing parent instance instead of stacking a new one.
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

	public void closeAM(){
		if (mFragment == null)
			mFragment = (SharedExpandFragment) getSupportFragmentManager().findFragmentById(R.id.fl_view);
		mFragment.closeActionMode();
	}
}
