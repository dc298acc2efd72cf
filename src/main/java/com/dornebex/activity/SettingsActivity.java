/*
 * Shows SettingsFragment in fl_view beneath a toolbar that serves as the action bar, whose up
 * arrow finishes the activity. onCreate sets the layout direction and a red background, plus an up
 * indicator mirrored for right-to-left layouts. It adds the fragment only on first creation, so a
 * recreation keeps the restored one. Theme colors are reapplied in every onResume: base theme,
 * then status bar, then toolbar. mToolbar is already assigned in onCreate before the first
 * onResume.
 */
package com.dornebex.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.dornebex.fragment.SettingsFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

public class SettingsActivity extends BaseThemeActivity  {
	
	private Toolbar mToolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cf_activity_view);

		// Force set layout direction
		if (Utils.hasKitKat()) {
			getResources().getConfiguration().setLayoutDirection(
					getResources().getConfiguration().locale);
		} else if (Utils.hasJellyBeanMR1()) {
			Configuration configuration = getResources().getConfiguration();
			configuration.setLayoutDirection(Locale.ENGLISH);
		}
		
		RelativeLayout rl_background =
				(RelativeLayout) findViewById(R.id.rl_background);
		rl_background.setBackgroundColor(getResources().getColor(R.color.red));

		mToolbar = (Toolbar) findViewById(R.id.tb_actionbar);
		setSupportActionBar(mToolbar);
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		Configuration config = getResources().getConfiguration();

		// The reversed arrow is used only when Utils.hasKitKat() is true and the configuration
		// reports right-to-left; every other case gets the normal arrow.
		if (Utils.hasKitKat() &&
				config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
		} else {
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light);
		}
		
		if (savedInstanceState == null) {
			FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
			SettingsFragment setting = SettingsFragment.newInstance();
			mFt.replace(R.id.fl_view, setting);
			mFt.commit();
		}


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Returning true marks the up press as handled, so it does not reach the
				// superclass.
				finish();

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	protected void onPause() {
        super.onPause();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        applyTheme();
	}

    @Override
    public void applyTheme() {
        super.applyTheme();

        applyStatusBar();
        applyToolbar(mToolbar);
    }

}
