package com.dornebex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.dornebex.fragment.CategorySettingFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

/**
 * Settings of one category (rename, delete, members): hosts CategorySettingFragment in fl_view.
 * The category is the "id" and "name" extras. A rename is handed back to CategoryActivity as the
 * "name" of a RESULT_OK result, and a delete as "deleted", which closes that screen too.
 */
public class CategorySettingsActivity extends BaseThemeActivity {
	private static final String TAG = CategorySettingsActivity.class.getSimpleName();

	private Toolbar mToolbar = null;

	private int mId = 0;
	private String mName = null;
	private boolean mRenamed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, because a restored fragment asks for them in its onCreate.
		mId = getIntent().getIntExtra("id", 0);
		mName = getIntent().getStringExtra("name");
		if (savedInstanceState != null && savedInstanceState.containsKey("renamed_name")) {
			setName(savedInstanceState.getString("renamed_name"));
		}
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate CategorySettingsActivity");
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
		actionbar.setTitle(R.string.title_category_setting);
		Configuration config = getResources().getConfiguration();
		if (Utils.hasKitKat() &&
				config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
		} else {
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_light);
		}

		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fl_view, CategorySettingFragment.newInstance());
			ft.commit();
		}
	}

	public String getName() {
		return mName;
	}

	public int getId() {
		return mId;
	}

	/**
	 * The category was renamed. The new name is the result the category screen gets back.
	 */
	public void setName(String name) {
		mName = name;
		mRenamed = true;
		Intent data = new Intent();
		data.putExtra("name", name);
		setResult(RESULT_OK, data);
	}

	/**
	 * The category was deleted: this screen closes, and its result closes the category screen
	 * that opened it.
	 */
	public void endactivitybefore() {
		Intent data = new Intent();
		data.putExtra("deleted", true);
		setResult(RESULT_OK, data);
		finish();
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mRenamed) {
			outState.putString("renamed_name", mName);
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
