package com.dornebex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.dornebex.fragment.FizzlinkFileViewerFragment;
import com.dornebex.media.ImageCache;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.util.AlbusUtils;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

/**
 * One shared file (fizzlink): hosts FizzlinkFileViewerFragment in fl_view, which reads "slink",
 * "timestamp", "id", "topic_key" and "sequence" from the extras and "filepath" from this intent.
 * "room" names where the link was opened from and is shown under the title. The menu shares the
 * link, and deletes it when it was opened from the user's own fizzlink list.
 */
public class FizzlinkFileViewerActivity extends BaseThemeActivity {
	private static final String TAG = FizzlinkFileViewerActivity.class.getSimpleName();

	private Toolbar mToolbar = null;
	private FizzlinkFileViewerFragment mFragment = null;
	private UserPhotoLoader mUserPhotoLoader = null;
	/**
	 * Set by the fragment for a fizzlink of someone else, which cannot be deleted here.
	 */
	private boolean mIsHideDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate FizzlinkFileViewerActivity");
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

		// The owner's photo is loaded from memory only, with one eighth of the max memory.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("");
		cacheParams.memCacheSize = Utils.getMaxMemory() / 8;
		cacheParams.diskCacheEnabled = false;
		mUserPhotoLoader = new UserPhotoLoader(this, cacheParams);

		// The loader is handed over before the fragment's data can arrive, both on a fresh start
		// and on recreation.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			mFragment = FizzlinkFileViewerFragment.newInstance(getIntent().getExtras());
			mFragment.setPhotoLoader(mUserPhotoLoader);
			ft.replace(R.id.fl_view, mFragment);
			ft.commit();
		} else {
			mFragment = (FizzlinkFileViewerFragment) getSupportFragmentManager().findFragmentById(R.id.fl_view);
			mFragment.setPhotoLoader(mUserPhotoLoader);
		}
	}

	/**
	 * Called by the fragment for a fizzlink sent by someone else.
	 */
	public void hideMenuDelete() {
		mIsHideDelete = true;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Opens a downloaded file in any app that views its type.
	 */
	public void openFile(Uri uri, String mimetype) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimetype);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no app for " + mimetype);
			AlbusUtils.setToastView(this, getString(R.string.no_app_to_open));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_fizzlink_viewer, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only an upload opened from the user's own fizzlink list can be deleted. That list sends
		// the upload's "sequence" and no sender "id"; chats send the message's sequence with the
		// sender's id.
		menu.findItem(R.id.delete_fizzlink).setVisible(!mIsHideDelete
				&& getIntent().hasExtra("sequence") && !getIntent().hasExtra("id"));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.share_fizzlink:
				mFragment.showShareDialog();
				return true;
			case R.id.delete_fizzlink:
				mFragment.showDeleteFizzlinkDialog(getIntent().getLongExtra("sequence", 0));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A playing audio file stops when the screen closes, by back, up or after a delete.
		if (isFinishing()) {
			mFragment.stopPlayer();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mUserPhotoLoader != null) {
			mUserPhotoLoader.stop();
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		applyStatusBar();
		applyToolbar(mToolbar);
	}
}
