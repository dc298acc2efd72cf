/*
 * Shows the splash screen, holds startup until runtime permissions are granted, and then uses a
 * Bradera instance to pick the next screen. onCreate checks only READ_PHONE_STATE. If it is
 * missing, five permissions are requested and setup waits for onRequestPermissionsResult;
 * otherwise onCreateFinal runs at once. onCreateFinal builds Bradera and onResume starts it.
 * Bradera's callbacks then route to the main, profile, friends or registration screens. The flags
 * mPendingRequestPermission and mPermsGranted are shared by onCreate, the permission callback and
 * onResume, and together they decide whether onResume starts Bradera or finishes the activity.
 */
package com.dornebex.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Window;
import android.view.WindowManager;

import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.manager.ThemeManager;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Bradera;
import com.bradera.base.Constant;
import com.bradera.base.IBradera;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderRegistration;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class SplashScreenActivity extends BaseThemeActivity implements IBradera.IBraderaActivityAction, IBradera.IBraderaRegistration {
	private static final String TAG = "SplashScreenActivity";
	private static Handler mHandler = new Handler();
	/**
	 * Delay in milliseconds used when the last recorded splash is two or more hours old;
	 * SPLASH_DISPLAY_SHORT (500 ms) is used within two hours.
	 */
	private final int SPLASH_DISPLAY_LONG = 1000;
	private final int SPLASH_DISPLAY_SHORT = 500;
	private static final int REQUEST_MANDATORY = 100;
	/**
	 * Preference key, used as written, that holds the millisecond timestamp of the last timed
	 * route to the main screen.
	 */
	private static final String TWOHOURS_LASTSETTIME = "last_time_spalsh";

	//permission
	private boolean mPermsGranted = false;
	/**
	 * True from the moment the request is sent until its result arrives; while it is true,
	 * onResume neither starts Bradera nor finishes the activity.
	 */
	private boolean mPendingRequestPermission = false;

	private Bradera mBradera = null;
	private int mNotificationID = 0; //is valuable when we called from notification to fire appropriate activity

	@Override
	public void onCreate(Bundle icicle) {

		Log.d(TAG, " --- onCreate --- ");

		super.onCreate(icicle);
		setContentView(R.layout.activity_splash_screen);

		this.overridePendingTransition(0,0);

		// The other four permissions in the request are not checked here, so a granted
		// READ_PHONE_STATE alone takes the direct path.
		if (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, " --- REQPERM: REQUEST ALL PERMISSION --- ");
			requestMandatoryPermission();
			// The result arrives later, through onRequestPermissionsResult, which clears this
			// flag.
			mPendingRequestPermission = true;
		}

		// Bradera is created here only when nothing is pending; otherwise
		// onRequestPermissionsResult creates it after a grant.
		if (!mPendingRequestPermission) {
			Log.d(TAG, " --- REQPERM: ALL ARE GRANTED --- ");
			mPermsGranted = true;
			onCreateFinal();
			// The theme is applied only on this path, not after a grant in
			// onRequestPermissionsResult.
			ThemeManager tm = ThemeManager.getInstance();
			tm.changeTheme("",getApplicationContext());
		}

	}

	private void onCreateFinal() {

		// TaskDescription and setStatusBarColor need API 21. The status bar colour only takes
		// effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared.
		if(Utils.hasLollipop()) {
			ActivityManager.TaskDescription ts = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.red));
			setTaskDescription(ts);
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(com.bradera.R.color.black));
		}

		// This activity receives the Bradera callbacks; start happens in onResume.
		mBradera = new Bradera(SplashScreenActivity.this, SplashScreenActivity.this, new SignalBinderRegistration());
	}

	/**
	 * Routes by registration state. Registered users go to the main screen after a delay,
	 * WAITFORPROFILE goes to profile setup, and any other state asks Bradera to check the account.
	 * This runs from both onBraderaStarted and onRegisterProgress, so it can run more than once.
	 */
	private void initAndCheckRegistration() {
		// Read again on each run; it is 0 when the launching intent has no such extra.
		mNotificationID = getIntent().getIntExtra("notification_id", 0);
		Log.d(TAG, "Intent Action = " + getIntent().getAction());
		Constant.RegistrationState regState = mBradera.getRegistrationState();

		if (regState == Constant.RegistrationState.COMPLETE || regState == Constant.RegistrationState.REGISTERED) {
			CatfishPreferences pref = CatfishService.getCatfishPreferences();
			// With no stored value the default of 0 makes the elapsed time huge, so the first
			// launch takes the long delay.
			long lastmaintain = pref.getLong(TWOHOURS_LASTSETTIME, 0);
			long currenttime = System.currentTimeMillis();
			// 1000 * 60 * 60 * 2 = 7,200,000 ms, which fits in int arithmetic before widening to
			// long.
			long show_splash_time = 1000 * 60 * 60 * 2; //two hours

			// Example: last stored at T, now T + 30 min gives 1,800,000 < 7,200,000, so the delay
			// is 500 ms; at T + 3 h it is 1000 ms. Both branches rewrite the timestamp, so a chain
			// of launches each within two hours of the previous one stays short.
			if ((currenttime - lastmaintain) < show_splash_time) { //shown within the last two hours: use the short delay
				pref.edit().putLong(TWOHOURS_LASTSETTIME, currenttime).commit();
				// Written to CatfishPreferences only on the short branch; startMainActivity
				// separately writes page_home 1 to the default SharedPreferences.
				pref.edit().putInt("page_home", 1).commit();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startMainActivity();
					}
				}, SPLASH_DISPLAY_SHORT);
			} else {
				pref.edit().putLong(TWOHOURS_LASTSETTIME, currenttime).commit();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startMainActivity();
					}
				}, SPLASH_DISPLAY_LONG);
			}
		}
		else if (regState == Constant.RegistrationState.WAITFORPROFILE) {
			Log.d(TAG, "WAIT FOR PROFILE TO COMPLETE");
			Intent intent = new Intent(SplashScreenActivity.this, RegisterSettingProfileActivity.class);
			startActivity(intent);
			// Finished so that Back from profile setup does not return to the splash.
			finish();
		}
		else {
			Log.d(TAG, "Checking Account");
			// The outcome is not handled here; onRegisterProgress runs this method again to
			// re-read the state.
			mBradera.checkAccount();
		}
	}

	private void requestMandatoryPermission() {
		Log.d(TAG, "--- requestReadExtStoragePermission ---");

		// The request is made whether or not a rationale would be shown; none is shown.
		ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO}, REQUEST_MANDATORY);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		switch (requestCode) {
			case REQUEST_MANDATORY:
				// Every requested permission must be granted before Bradera is created.
				if (AlbusUtils.verifyPermissions(grantResults)) {
					Log.d(TAG, "REQUEST_MANDATORY: GRANTED");
					mPermsGranted = true;
					mPendingRequestPermission = false;
					onCreateFinal();
				} else {
					Log.d(TAG, "REQUEST_MANDATORY: DENY");
					// On denial mBradera stays null, and the following onResume sees mPermsGranted
					// false and finishes.
					mPermsGranted = false;
					mPendingRequestPermission = false;
				}
				break;

			default:
				Log.d(TAG, "UNKNOWN REQUEST CODE");
				// Any other request code is passed to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// mBradera stays null when permissions were never granted.
		if (mBradera != null) {
			// Paired with start in onResume, so leaving and returning to the activity stops and
			// starts Bradera again.
			mBradera.finish();
		}
	}

	@Override
	protected void onResume() {

		Log.d(TAG, " --- onResume --- ");

		super.onResume();
		// Bradera is started only when no request is pending, permissions are granted and mBradera
		// exists. After a grant, onCreateFinal has already created it by the time this runs.
		if (!mPendingRequestPermission) {
			if (!mPermsGranted) {
				Log.e(TAG, "We don't have permission");
				finish();
			}
			else {
				if (mBradera != null) mBradera.start();
			}
		}
	}

	@Override
	protected void onDestroy() {

		Log.d(TAG, " --- onDestroy --- ");

		super.onDestroy();
		// Guarded for the same reason as onStop.
		if (mBradera != null) mBradera.destroy();
	}

	/**
	 * Bradera callback functions
	 */
	@Override
	public void onBraderaStarted() {
		Log.d(TAG, " --- onBraderaStarted --- ");
		initAndCheckRegistration();
	}

	@Override
	public void onBraderaStopped() {
		Log.d(TAG, " --- onBraderaStopped --- ");
	}

	@Override
	public boolean onSignalEvent(final Signal signal) {
		// Returns false for every signal.
		return false;
	}

	@Override
	public void onBraderaAction(final Constant.ActivityAction action) {
		switch (action) {
			case CHAT_MESSAGE: //should start main activity
				// Goes through startMainActivity, so page_home is set to 1 and no page extra is
				// sent.
				startMainActivity();
				break;
			case GROUPS_DELETE:
			case GROUPS_MESSAGE:
				SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
				// The group routes select home page 2, both in preferences and in the "page"
				// extra. CLEAR_TOP with SINGLE_TOP reuses an existing AlbusMainActivity instead of
				// stacking a new one.
				mPref.edit().putInt("page_home", 2).commit();
				Intent mainIntent = new Intent(this,AlbusMainActivity.class);
				mainIntent.putExtra("page", 2);
	        	mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(mainIntent);
	        	finish();
				break;
			case FRIENDS:
			case GROUPS_INVITATION:
				Intent intent = new Intent(this,FriendsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			// Other actions are ignored and the splash stays up.
			default:
				break;
		}
	}

	@Override
	public void onSignalRegistrationError() {
		// Only logged; there is no navigation, so the splash remains on screen.
		Log.e(TAG, "ERROR: Registration Error. Please do something...");
	}

	@Override
	public void onSignalRegistrationComplete() {
	}

	@Override
	public void onSignalUserNeedToLogin() {
		Log.d(TAG, "SIGNAL: User To Login");
		startIntroductionActivity();
	}

	@Override
	public void onBraderaUpgrade(int oldVersion, int newVersion){}
	@Override
	public void onSignalUserNeedToUpgrade(String currentpin) {
		Log.d(TAG, "User needs to upgrade");
		Intent intent = new Intent(this, RegisterActivity.class);
		// Opens RegisterActivity at page 7. Unlike the other routes, this one does not finish the
		// splash, so Back returns to it.
		intent.putExtra("page", 7);
		startActivity(intent);
	}


	@Override
	public void onRegisterProgress() {
		Log.d(TAG, " --- onRegisterProgress --- ");
		initAndCheckRegistration();
	}

	private void startIntroductionActivity() {
		Log.d(TAG, " --- startIntroductionActivity --- ");
		// finish only marks the activity to close, so the launch below still happens.
		finish();
		Intent mainIntent = new Intent(this,RegisterActivity.class);
		mainIntent.putExtra("page", 3);
    	startActivity(mainIntent);
	}

	private void startMainActivity() {
		Log.d(TAG, " --- startMainActivity --- ");
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Writes page_home 1; the group route in onBraderaAction writes 2 instead.
		mPref.edit().putInt("page_home", 1).commit();
		Intent mainIntent = new Intent(this,AlbusMainActivity.class);
    	// Same flags as the group route, so an existing main screen is brought forward.
    	mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
    	finish();
	}
}
