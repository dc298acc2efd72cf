/*
 * Shows one settings page inside the fl_view container and keeps that page's fragment in
 * mFragment. Hosted fragments call back into the activity to retitle the toolbar, set the gender
 * or unblock a friend, and several of these calls cast mFragment to the page's concrete fragment
 * type. On the blacklist page, the action bar gets a block-by-NIC item. That item opens a dialog
 * that looks up the typed NIC, blocks the returned ID and refreshes the list. A successful unblock
 * sets a flag, and Up navigation then relaunches the friends screen.
 */
package com.dornebex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.ecash.SettingECashFragment;
import com.dornebex.fragment.AccountSettingFragment;
import com.dornebex.fragment.BlacklistFragment;
import com.dornebex.fragment.SettingChatGroupFragment;
import com.dornebex.fragment.SettingNotifFragment;
import com.dornebex.fragment.SettingUpdateFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

/**
 * Hosts one settings screen, chosen by the "page" extra. The activity is also its own Bradera
 * listener, but its service callbacks do nothing here.
 */
public class SettingsMenuActivity extends BaseThemeActivity implements IBradera {
	private static final String TAG = "SettingsMenuActivity";
	private Toolbar mToolbar;
	private ActionBar mAb = null;
	private Bradera mBradera = null;
	/**
	 * Launching intent, kept so onCreate can read the "page" extra from it.
	 */
	private Intent mIntent = null;
	/**
	 * Stays null when the "page" extra matches no known page, and then no fragment is ever
	 * attached.
	 */
	private Fragment mFragment = null;
	/**
	 * Holds -1 when the intent has no "page" extra. Menu creation and Up handling read it later.
	 */
	private int mPageFrag = -1;
	/**
	 * Set only after an unblock succeeds. Up navigation reads it to decide whether to restart the
	 * friends screen.
	 */
	private boolean mUnblock = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cf_activity_view);
		// The activity passes itself as both the context and the listener. That is why it
		// implements the Bradera callback methods further down.
		mBradera = new Bradera(this, this);
		
		mToolbar = (Toolbar) findViewById(R.id.tb_actionbar);
		setSupportActionBar(mToolbar);
		mAb = getSupportActionBar();
		mAb.setDisplayHomeAsUpEnabled(true);

		// The mirrored back arrow is chosen only on KitKat and later when the layout runs right to
		// left. Every other case gets the normal arrow.
		Configuration config = getResources().getConfiguration();
		if (Utils.hasKitKat()
				&& config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
			mAb.setHomeAsUpIndicator(R.drawable.ic_back_light_reverse);
		else
			mAb.setHomeAsUpIndicator(R.drawable.ic_back_light);
		
		RelativeLayout rl_background = (RelativeLayout) findViewById(R.id.rl_background);
		rl_background.setBackgroundColor(getResources().getColor(R.color.red));

		mIntent = getIntent();
		// With the -1 default no case below matches, so the toolbar keeps its default title and
		// the container stays empty.
		mPageFrag = (mIntent.getIntExtra("page", -1));

		switch (mPageFrag) {
		case AlbusModelObject.PAGE_UPDATES:
			mAb.setTitle(getString(R.string.updates));
			mFragment = SettingUpdateFragment.newInstance();
			break;
		case AlbusModelObject.PAGE_SETTING_NOTIF:
			mFragment = SettingNotifFragment.newInstance();
			mAb.setTitle(getString(R.string.notif));
			break;
		case AlbusModelObject.PAGE_ACCOUNT_SETTING:
			mFragment = AccountSettingFragment.newInstance();
			mAb.setTitle(getString(R.string.account_title));
			break;
		case AlbusModelObject.PAGE_ECASH:
			mAb.setTitle(getString(R.string.account_cash));
			mFragment = SettingECashFragment.newInstance();
			break;
		case AlbusModelObject.PAGE_BLACKLIST:
			mAb.setTitle(getString(R.string.blacklist));
			mFragment = BlacklistFragment.newInstance();
			break;
		case AlbusModelObject.PAGE_CHATGROUP:
			mAb.setTitle(getString(R.string.chatgroup));
			mFragment = SettingChatGroupFragment.newInstance();
			break;
		}

		if (mFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// onCreate does not check savedInstanceState. After a recreation this puts a fresh
			// instance in place of whatever fragment the manager restored.
			ft.replace(R.id.fl_view, mFragment);
			ft.commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Lets a hosted fragment change the toolbar title after onCreate has set it.
	 */
	public void SetActionBar(String value) {
		mAb.setTitle(value);
	}

	public int getIdentity() {
		// Returns -1 when the launching intent has no "identity" extra.
		return this.getIntent().getIntExtra("identity", -1);
	}

	public void SetGender(String value) {
		// Callers must be on the account settings page, because mFragment is cast to
		// AccountSettingFragment.
		AccountSettingFragment mFragment = (AccountSettingFragment) this.mFragment;
		mFragment.setGender(value);
	}

	/**
	 * unblock hanya didalam halaman blacklist saja
	 * @param friendid
	 */
	public void Unblock(String friendid) {
		Log.d(TAG, "friend id which is blocked = " + friendid);
		// The unblock runs asynchronously. On success it reloads the blacklist fragment's data and
		// records the unblock for later Up handling, which assumes the blacklist page is showing.
		mBradera.userUnblock(friendid, new Callback() {
			
			@Override
			public void onSuccess() {
				Log.d(TAG,"unblock friend success");
				((BlacklistFragment)mFragment).getAllData();
				mUnblock=true;
			}
			
			@Override
			public void onError() {
				Log.d(TAG, "unblock friend error");
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the blacklist page inflates extra action bar items. Other pages keep just the Up
		// arrow.
		if (mPageFrag == AlbusModelObject.PAGE_BLACKLIST)
			getMenuInflater().inflate(R.menu.actionbar_block,menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The screen finishes first. If anything was unblocked, FriendsActivity is then
			// started with NEW_TASK and CLEAR_TOP, which clears any activities above an existing
			// instance in its task.
			finish();
			if (mPageFrag == AlbusModelObject.PAGE_BLACKLIST&&mUnblock){
				Intent in = new Intent(SettingsMenuActivity.this, FriendsActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);	
			}
			break;
		case R.id.block_nic:
			Bundle bundle = new Bundle();
			// DIALOG_BLOCK_ONE_NIC is the dialog index. The click listener in BlockByNicDialog is registered under
			// this same index.
			bundle.putInt("dialog", AlbusDialog.DIALOG_BLOCK_ONE_NIC);
			// A new BlockByNicDialog is passed in each time, and its onCreateDialog wires the yes
			// and no buttons.
			AlbusDialog.showDialog(AlbusDialog.DIALOG_BLOCK_ONE_NIC, new BlockByNicDialog(),
					SettingsMenuActivity.this, bundle, getSupportFragmentManager());
			break;
		default:
			// Items this switch does not handle, for example those added by the base theme
			// activity, go to the superclass, and its result is returned.
			success = super.onOptionsItemSelected(item);
			break;
		}
		return success;
	}

	@Override
	public void onBraderaStarted() {

	}

	@Override
	public void onBraderaStopped() {

	}

	@Override
	public void onRegisterProgress() {

	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The theme is reapplied on every resume, so status bar and toolbar styling changed
		// elsewhere shows up when this screen comes back to the front.
		applyTheme();
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		applyStatusBar();
		applyToolbar(mToolbar);
	}

	/**
	 * Fitur Block member by NIC
	 */
	private class BlockByNicDialog implements AlbusDialogInterface {

		@Override
		public void onShowDialog(int index, DialogFragment dialog, View view,
				Bundle bundle) {
				
		}

		/**
		 * Menyiapkan dialog blacklist berdasarkan NIC
		 */
		@Override
		public void onCreateDialog(int index, final DialogFragment dialog, View view,
				Bundle bundle,Context context) {
			
			// The dialog's input field holds the NIC the user typed.
			final EditText nic = (EditText) view.findViewById(R.id.et_value);

			Log.d(TAG, "on dialog block nic");
			
			AlbusDialog.setOnActionClickListener(
					20,
					new AlbusDialog.OnActionClickListener() {
						
						@Override
						public void onActionYesListener() {
							Log.d(TAG, "dialog yes button");
							// The typed value is checked case-sensitively against the stored
							// "email" preference. An exact match is refused with a toast and no
							// lookup is made.
							String idMitra = CatfishService.getCatfishPreferences().getString("email", null);
							String nicToBlock = nic.getText().toString();
							
							if(nicToBlock.equals(idMitra)){
								dialog.dismiss();
								AlbusUtils.setToastView(SettingsMenuActivity.this,
										getResources().getString(R.string.df_error_nic_is_mine));
							}else{
							// The NIC is uppercased with Locale.US so casing does not depend on
							// the device locale. The lookup is asynchronous and reports its result
							// through onData.
							mBradera.checkUserIDPaytren(nic.getText().toString().toUpperCase(Locale.US),
									new Callback.FetchStringObjectCallback() {
										
										@Override
										public void onSuccess() {
											Log.d(TAG, "onSuccess checkUserIDPaytren");
										}
										
										@Override
										public void onError() {
											Log.d(TAG, "onError checkUserIDPaytren");
										}
										
										@Override
										public void onData(String data) {
											Log.d(TAG, "onData checkUserIDPaytren:" + data);
		
											// A null or empty result means the NIC matched no ID
											// and only a toast is shown. Any other value is passed
											// to the block call as the user to block.
											if (data == null|| data.equals("")){ 
												AlbusUtils.setToastView(SettingsMenuActivity.this, "Not Paytren ID");
											}else { 
												mBradera.userBlockByNIC(data, new Callback() {
													
													@Override
													public void onSuccess() {
														Log.d(TAG, "success block");
														((BlacklistFragment)mFragment).refreshData();
													}
													
													@Override
													public void onError() {
														Log.d(TAG, "error");
													}
												});
		
											}										
										}
									});
							// The dialog closes as soon as the lookup starts, without waiting. Any
							// toast or list refresh arrives after it is gone.
							dialog.dismiss();}
						}
						
						@Override
						public void onActionNoListener() {
							Log.d(TAG, "dialog no button");
							dialog.dismiss();
						}
					});
			
		}

		@Override
		public void onDismissDialog(int index, DialogFragment dialog,
				View view, Bundle bundle) {
			
		}

		@Override
		public void onCancelDialog(int index, DialogInterface dialog,
				Context context) {
			
		}
		
	}

}
