/*
 * Hosts one screen of the sign-up, login, password-recovery or migration flow in the fl_view
 * container, chosen by the integer "page" intent extra. onCreate styles layout direction, window
 * bars and background first. It then builds the chosen fragment on first creation, or looks up the
 * restored one after a recreation. Back navigation ends with a fade transition.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.dornebex.fragment.ForgotPasswordFragment;
import com.dornebex.fragment.ForgotSendFragment;
import com.dornebex.fragment.ForgotVerifyPasswordFragment;
import com.dornebex.fragment.LoginFragment;
import com.dornebex.fragment.MigrationFragment;
import com.dornebex.fragment.RegCheckingAccountFragment;
import com.dornebex.fragment.RegVerifyFragment;
import com.dornebex.fragment.RegistrationFragment;
import com.dornebex.view.CustomEditText;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.Locale;

public class RegisterActivity extends AppCompatActivity {

	private static final String TAG = "RegisterActivity";

	private Intent mIntent = null;

	private Fragment mFragment = null;

	/**
	 * Stays -1 after a recreation, since "page" is read only when savedInstanceState is null.
	 */
	private int mPageFrag = -1;
	public static final int MEDIA_TYPE_IMAGE = 1;

	public RelativeLayout mRlBg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate RegisterActivity");
		setContentView(R.layout.activity_view);

		// Force set layout direction
		if (Utils.hasKitKat()) {
			// With Utils.hasKitKat() the direction follows the configuration's own locale;
			// otherwise, with Utils.hasJellyBeanMR1(), it is set from Locale.ENGLISH, which is
			// left-to-right.
			getResources().getConfiguration().setLayoutDirection(
					getResources().getConfiguration().locale);
		} else if (Utils.hasJellyBeanMR1()) {
			Configuration configuration = getResources().getConfiguration();
			configuration.setLayoutDirection(Locale.ENGLISH);
		}
		if(Utils.hasLollipop()){
			ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null,null, getResources().getColor(R.color.red));
			setTaskDescription(taskDescription);
			Window window = getWindow();
			// setStatusBarColor only shows while the window draws the system bar backgrounds and
			// the status bar is not translucent, hence both flag changes come first.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(com.bradera.R.color.black));
		}
		mRlBg = (RelativeLayout) findViewById(R.id.rl_background);
		mRlBg.setBackgroundResource(R.color.light_grey);

		mIntent = getIntent();

		// After a recreation the fragment manager has already restored the fragment in fl_view, so
		// it is only looked up; replacing it would discard that restored instance.
		if (savedInstanceState == null) {
			mPageFrag = mIntent.getIntExtra("page", -1);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			switch(mPageFrag){
				case 0:
					mFragment = RegistrationFragment.newInstance();
					break;

				case 1:

					// Page 1 copies the "email" extra into the verification fragment's arguments,
					// so page=1 with an email yields a RegVerifyFragment holding that same email.
					Bundle data = new Bundle();
					data.putString("email", getIntent().getExtras().getString("email"));
					mFragment = RegVerifyFragment.newInstance(data);
					break;

				case 3:
					mFragment = LoginFragment.newInstance();
					break;

				case 4:
					mFragment = ForgotPasswordFragment.newInstance();
					break;

				case 5:
					mFragment = ForgotSendFragment.newInstance();
					break;

				case 6:
					mFragment = ForgotVerifyPasswordFragment.newInstance();
					break;

				case 7:
					mFragment = MigrationFragment.newInstance();
					break;

				case 8:
					mFragment = RegCheckingAccountFragment.newInstance();
					break;
				default:
					break;

			}
			ft.replace(R.id.fl_view, mFragment);
			ft.commit();
		} else{
			mFragment = getSupportFragmentManager().findFragmentById(R.id.fl_view);
		}
	}

	/**
	 * Dismisses keyboard.
	 * 
	 * @param et
	 *            the focused edit text.
	 */
	public void dismissKeyboard(CustomEditText et) {
		// Flag 0 hides the keyboard with no conditions.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Placed after super.onBackPressed() so the fade pair applies to the finish that call may
		// trigger.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
