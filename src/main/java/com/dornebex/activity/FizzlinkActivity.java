package com.dornebex.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.dornebex.fragment.FizzlinkFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.bradera.model.Fizzlink;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

/**
 * The user's fizzlinks: hosts FizzlinkFragment in fl_view. A "flpath" extra is a file waiting to
 * be uploaded, and the fragment opens its upload dialog at once. A "room" extra names the chat the
 * file comes from and is shown under the title.
 */
public class FizzlinkActivity extends BaseThemeActivity {
	private static final String TAG = FizzlinkActivity.class.getSimpleName();

	private Toolbar mToolbar = null;
	private Fragment mFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate FizzlinkActivity");
		setContentView(R.layout.cf_activity_view);

		// Force set layout direction
		if (Utils.hasKitKat()) {
			getResources().getConfiguration().setLayoutDirection(
					getResources().getConfiguration().locale);
		} else if (Utils.hasJellyBeanMR1()) {
			Configuration configuration = getResources().getConfiguration();
			configuration.setLayoutDirection(Locale.ENGLISH);
		}

		RelativeLayout rl_background = (RelativeLayout) findViewById(R.id.rl_background);
		rl_background.setBackgroundColor(getResources().getColor(R.color.red));

		mToolbar = (Toolbar) findViewById(R.id.tb_actionbar);
		setSupportActionBar(mToolbar);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.title_fizzlink);
		if (getIntent().getStringExtra("room") != null)
			actionbar.setSubtitle(getIntent().getStringExtra("room"));
		Configuration config = getResources().getConfiguration();
		if (Utils.hasKitKat() &&
				config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
		} else {
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light);
		}

		// Only a fresh start adds the fragment, so a pending file is offered for upload once. On
		// recreation the restored fragment is looked up instead.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("flpath", getIntent().getStringExtra("flpath"));
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			mFragment = FizzlinkFragment.newInstance(bundle);
			ft.replace(R.id.fl_view, mFragment);
			ft.commit();
		} else {
			mFragment = getSupportFragmentManager().findFragmentById(R.id.fl_view);
		}
	}

	/**
	 * The share button of an uploaded fizzlink in the list.
	 */
	public void shareFizzlink(Fizzlink fizzlink) {
		((FizzlinkFragment) mFragment).showShareDialog(fizzlink);
	}

	/**
	 * The cancel button of a fizzlink still uploading.
	 */
	public void cancelUploadFizzlink(Fizzlink fizzlink) {
		((FizzlinkFragment) mFragment).showCancelDialog(fizzlink);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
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
