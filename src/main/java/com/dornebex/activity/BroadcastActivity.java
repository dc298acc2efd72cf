/*
 * Hosts BroadcastFragment full screen, with the Up button shown as a close icon. Both Up and the
 * back key lead to backAction. It goes straight to the parent activity when the fragment has a
 * recipient and a message, and otherwise shows the DIALOG_BROADCAST_UP_NAV dialog. The getters
 * expose the selected friend's name and id from the launching intent, and two helpers hide or
 * toggle the soft keyboard.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.dornebex.fragment.BroadcastFragment;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

/**
 * <p>Class: BroadcastActivity</p>
 * <p>Show the broadcast edittext view. This activity hosts the broadcast fragment.</p>
 *
 */
public class BroadcastActivity extends ActionBarActivity {

	private static final String TAG = "BroadcastActivity";

	private BroadcastFragment mBroadcastFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_view);

		ActionBar actionBar = getSupportActionBar();
		// Show the Home/Up button as a close icon.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_close_dark);

		/** to support RTL and LTR in action bar */
		if (Utils.hasKitKat()) {
			// On KitKat and later the action bar's layout direction follows the current locale.
			getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
		}else if(Utils.hasJellyBeanMR1()) {
		// In this branch both sides of the conditional are English, so the direction is always set
		// from English.
		Configuration configuration = getResources().getConfiguration();
		configuration.setLayoutDirection(getResources().
				getConfiguration().locale == Locale.ENGLISH ? Locale.ENGLISH : Locale.ENGLISH);
		}

		// Clearing translucent status and letting the window draw system bar backgrounds is what
		// allows the black8 status bar colour to take effect.
		if (Utils.hasLollipop()) {
			ActivityManager.TaskDescription ts = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.red));
			setTaskDescription(ts);
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.black8));
		}
		
		// On recreation the fragment manager restores the fragment itself, so it is looked up by
		// container id. This keeps mBroadcastFragment set for backAction and onKeyDown, which use
		// it without a null check.
		if (savedInstanceState == null) {
    		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    		mBroadcastFragment = BroadcastFragment.newInstance();
        	ft.replace(R.id.fl_view, mBroadcastFragment);
        	ft.commit();
		} else {
			// Fragment was restored by the fragment manager
			mBroadcastFragment = (BroadcastFragment) getSupportFragmentManager().findFragmentById(R.id.fl_view);
		}

	}

	/**
	 * Up is handled by backAction and always reported as consumed; other items go to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = true;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			backAction();
			break;
		default:
			rc = super.onOptionsItemSelected(item);
			break;
		}
		return rc;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean rc = false;

		Log.d(TAG,"onKeyDown"+keyCode);

		// If the attach panel is open, it is closed and the key is not consumed. Otherwise
		// closeAttachAndEmoPanel is called, and only when it returns true does backAction run and
		// the key count as consumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (mBroadcastFragment.mBottomBar.isAttachOpened()) {
						mBroadcastFragment.mBottomBar.closeAttachAndEmoPanel();
					} else if (mBroadcastFragment.mBottomBar.closeAttachAndEmoPanel()) {
						backAction();
						rc = true;
					}
					break;
				default:
					break;
			}
		}
		return rc;
	}


	/**
	 * Hides the soft keyboard for the window that holds the given view.
	 */
	public void dismissKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Toggles the soft keyboard with SHOW_FORCED, so it hides the keyboard again if it is already
	 * showing.
	 */
	public void showKeyboard(View v) { 
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private void backAction() {

		Log.d(TAG, "any recipient?" + mBroadcastFragment.isAnyRecipient());
		Log.d(TAG, "any message?" + mBroadcastFragment.isAnyMessage());

		if (mBroadcastFragment.isAnyRecipient() && mBroadcastFragment.isAnyMessage() ) {
			this.backToHome();
		} else {
			Bundle bundle = new Bundle();
			// The same dialog id is passed both as the first argument and under the "dialog" key
			// of the bundle.
			bundle.putInt("dialog", AlbusDialog.DIALOG_BROADCAST_UP_NAV);

			AlbusDialog.showDialog(AlbusDialog.DIALOG_BROADCAST_UP_NAV, new DialogUI().getDialogInterface(),
					this, bundle, getSupportFragmentManager());
		}
	}

	public void backToHome() {
		// The parent comes from the activity's declared parent. CLEAR_TOP with SINGLE_TOP reuses a
		// running parent instance and removes the activities above it instead of starting a new
		// copy.
		Intent intent = NavUtils.getParentActivityIntent(this);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NavUtils.navigateUpTo(this, intent);
	}

	/**
	 * Both getters return null when the launching intent lacks the extra.
	 */
	public String getSelectedName() {

		return getIntent().getStringExtra("selected_friend");
	}
	public String getSelectedId() {
		return getIntent().getStringExtra("selected_friendid");
	}

}
