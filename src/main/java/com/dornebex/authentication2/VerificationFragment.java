/*
 * Runs the screen where the user types the SMS code sent to the phone number given to newInstance.
 * A two-minute countdown holds back the resend link. Its remaining time is saved to preferences in
 * onStop and read back in onResume, so the wait continues after the screen is left and reopened.
 * Typing at least one character enables the verify button, which sends the phone and code through
 * the Bradera object. VerifyCallback then turns the integer result into a toast or a move to the
 * profile or main screen. Bradera is created in onCreate, started in onResume, finished in onStop
 * and destroyed in onDestroy.
 */
package com.dornebex.authentication2;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Account;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderRegistration;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class VerificationFragment extends Fragment implements IBradera, IBradera.IBraderaRegistration{

	private static final String TAG = VerificationFragment.class.getSimpleName();

	/**
	 * Preference key holding the countdown's remaining milliseconds; onFinish removes it so the
	 * next timer starts from the full length again.
	 */
	private static final String PREF_TIMER = "TIMER_REMAINING_TIME";
	/**
	 * 1000 * 60 * 2 = 120000 ms, a two-minute wait before a resend is offered.
	 */
	private static final long TIMER_COUNTDOWN_TIME = 1000 * 60 * 2;
	private static final int TIMER_TICK = 1000;


	private TextView mTvResendCode;
	private TextView mTvResendCodeTimer;
	private TextView mTvChangePhoneNumber;
	private Button mBtnVerify;
	private EditText mEtVerificationCode;
	private LinearLayout mLlDialog;
	private View mVShadow;
	private TextView mTvPhoneNumber;

	private CountDownTimer mCountDown;
	/**
	 * Last value reported by onTick, set back to 0 by onFinish; onStop saves the time only while
	 * this is above zero.
	 */
	private long mCountDownRemaining;
	/**
	 * Starting length of the current timer, either a saved remainder or TIMER_COUNTDOWN_TIME.
	 */
	private long mCountDownRemainingTimeInit = TIMER_COUNTDOWN_TIME;
	private String mPhoneNumber = "";
	private String mCountryCode = "";
	private String mVerificationCode = "";

	private Bradera mBradera;


	/**
	 * The number is kept in a field: init shows it, and the verify and resend requests both send
	 * it.
	 */
	public static VerificationFragment newInstance(String phoneNumber) {
		VerificationFragment fragment = new VerificationFragment();
		fragment.mPhoneNumber = phoneNumber;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreate() --");
		super.onCreate(savedInstanceState);
		// Bradera is started in onResume, finished in onStop and destroyed in onDestroy.
		mBradera = new Bradera(getActivity(), this, new SignalBinderRegistration());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreateView() --");
		View v = inflater.inflate(R.layout.fragment_verify_phone_number, container, false);
		// setLayoutDirection exists from Jelly Bean MR1; KitKat and later follow the locale, MR1
		// up to KitKat is forced left-to-right, and older versions are left unchanged.
		if (Utils.hasKitKat()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		init(v);

		return v;
	}

	@Override
	public void onStop() {
		Log.d(TAG, "-- onStop() --");
		super.onStop();

		// A finished countdown has zeroed this and removed the key, so nothing is saved and the
		// next resume starts a full two minutes.
		if (mCountDownRemaining > 0) {
			//Save remaining time in sharedPref
			saveTimerRemainingTime(mCountDownRemaining);

			//Finish countdown
			mCountDown.cancel();
		}

		mBradera.finish();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "-- onResume() --");
		super.onResume();

		// Each resume builds a new timer from the saved time. Example: stopping with 45000 ms left
		// saves 45000, and the next resume counts down from 45 seconds.
		initCountDownTimer();
		mCountDown.start();

		mBradera.start();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "-- onDestroy() --");
		super.onDestroy();
		mBradera.destroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	private void saveTimerRemainingTime(long timeRemaining) {
		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		prefs.edit().putLong(PREF_TIMER, timeRemaining).commit();
	}

	private void initCountDownTimer() {
		mTvResendCodeTimer.setVisibility(View.VISIBLE);
		final CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		// If the key is absent, such as on first show or after onFinish, the default is the full
		// 120000 ms.
		mCountDownRemainingTimeInit = prefs.getLong(PREF_TIMER, TIMER_COUNTDOWN_TIME);
		mCountDown = new CountDownTimer(mCountDownRemainingTimeInit, TIMER_TICK) {
			@Override
			public void onTick(long millisUntilFinished) {
				mTvResendCodeTimer.setText("" + AlbusUtils.millisToMinute(millisUntilFinished));
				// Keeps the latest remaining time so onStop can save it.
				mCountDownRemaining = millisUntilFinished;
			}

			@Override
			public void onFinish() {
				// Clearing the key means a later initCountDownTimer falls back to the full two
				// minutes.
				prefs.edit().remove(PREF_TIMER).commit();
				mCountDownRemaining = 0;
				mTvResendCodeTimer.setVisibility(View.INVISIBLE);
				SpannableString text = new SpannableString(mTvResendCode.getText());
				// The underline runs from index 0 to length-1, so every character except the last
				// is underlined.
				text.setSpan(new UnderlineSpan(), 0, text.length()-1, 0);
				mTvResendCode.setText(text);
				// The resend link gets a working listener only here, once the countdown has ended.
				mTvResendCode.setOnClickListener(new ResendCodeClickListener());
			}
		};
	}

	private void init(View v) {
		mTvResendCode = (TextView)v.findViewById(R.id.tv_resend_code);
		mTvResendCodeTimer = (TextView)v.findViewById(R.id.tv_resend_code_timer);
		mTvChangePhoneNumber = (TextView)v.findViewById(R.id.tv_change_phone_number);
		mBtnVerify = (Button)v.findViewById(R.id.btn_verify);
		mTvPhoneNumber = (TextView)v.findViewById(R.id.tv_phone_number);
		mEtVerificationCode = (EditText)v.findViewById(R.id.et_verify_code);
		mLlDialog = (LinearLayout)v.findViewById(R.id.ll_dialog);
		mVShadow = v.findViewById(R.id.view_shadow);

		mTvPhoneNumber.setText(mPhoneNumber);
		// Stays disabled until EnterCodeTextWatcher sees at least one character.
		mBtnVerify.setEnabled(false);
		Spannable text = new SpannableString(mTvChangePhoneNumber.getText());
		text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		mTvChangePhoneNumber.setText(text);

		mEtVerificationCode.addTextChangedListener(new EnterCodeTextWatcher());
		mBtnVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				executeVerify();
			}
		});

		mTvChangePhoneNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reopens the authentication flow at the phone-verification page, then pops the
				// activity's framework fragment back stack.
				Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
				intent.putExtra("page", AuthenticationType.PHONE_VERIFICATION);
				startActivity(intent);
				getActivity().getFragmentManager().popBackStack();
			}
		});


	}

	/**
	 * Turns the resend view on along with the verify button; buttonDeactivated reverses both.
	 */
	private void buttonActivated() {
		mBtnVerify.setEnabled(true);
		mBtnVerify.setBackgroundResource(R.drawable.button_blue_onclick);
		mTvResendCode.setEnabled(true);
	}

	private void buttonDeactivated() {
		mBtnVerify.setEnabled(false);
		mBtnVerify.setBackgroundResource(R.drawable.bg_btn_blue_disable);
		mTvResendCode.setEnabled(false);
	}






	/**
	 * While a request runs, the overlay is shown and the buttons are disabled. VerifyCallback
	 * hides the overlay in each of its methods, but only onData turns the buttons back on.
	 */
	private void executeVerify() {
		if (AlbusUtils.isNetworkAvailable(getActivity())) {
			mLlDialog.setVisibility(View.VISIBLE);
			mVShadow.setVisibility(View.VISIBLE);
			buttonDeactivated();
			Log.d(TAG, ">>>>>> executeVerify:" + mPhoneNumber);
			Account account = new Account();
			account.setPhone(mPhoneNumber);
			// The code sent is the cached text from the watcher, not a fresh read of the field.
			mBradera.verificationPhoneNumber(account, mVerificationCode, new VerifyCallback());
		} else {
			AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
		}
	}

	private void launchSetProfile() {
		Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
		intent.putExtra("page", AuthenticationType.SET_PROFILE);
		startActivity(intent);
	}

	private void launchMainActivity() {
		Intent intent = new Intent(getActivity(), AlbusMainActivity.class);
		// Clearing the task leaves the main screen as the only activity, so Back does not return
		// to verification.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("page", 1);
		startActivity(intent);
	}

	// Interface Implementation



	@Override
	public void onBraderaStarted() {
		Log.d(TAG, "-- onBraderaStarted() --");
	}

	@Override
	public void onBraderaStopped() {
		Log.d(TAG, "-- onBraderaStopped() --");
	}

	@Override
	public void onRegisterProgress() {
		Log.d(TAG, "-- onRegisterProgress() --");
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		Log.d(TAG, "-- onSignalEvent() --");
		return false;
	}

	@Override
	public void onSignalRegistrationError() {
		Log.d(TAG, "-- onSignalRegistrationError() --");
	}

	@Override
	public void onSignalRegistrationComplete() {
		Log.d(TAG, "-- onSignalRegistrationComplete() --");
	}

	@Override
	public void onSignalUserNeedToLogin() {
		Log.d(TAG, "-- onSignalUserNeedToLogin() --");
	}

	@Override
	public void onSignalUserNeedToUpgrade(String currentpin) {
		Log.d(TAG, "-- onSignalUserNeedToUpgrade() --");
	}






	/**
	 * EnterCodeTextWatcher -- <br>
	 * <p> Checks the entered verification code</P>
	 */
	private class EnterCodeTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Reads the whole field instead of the callback arguments and caches it for
			// executeVerify; an empty field disables verify and resend again.
			mVerificationCode = mEtVerificationCode.getText().toString();
			if (mVerificationCode.length() > 0)
				buttonActivated();
			else
				buttonDeactivated();
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) { }

		@Override
		public void afterTextChanged(Editable arg0) { }

	}

	/**
	 * ResendCodeClickListener -- <br>
	 * <p> Resend verification code again</P>
	 */
	private class ResendCodeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Account account = new Account();
			account.setPhone(mPhoneNumber);
			// The server's answer is handled by VerifySendCallback.
			mBradera.notifyForVerificationNumber(account, new VerifySendCallback());
		}

	}



	/**
	 * Verify Callback -- <br>
	 * <p> Checks phone number verification</P>
	 */
	private class VerifyCallback implements Callback.FetchIntegerObjectCallback {

		@Override
		public void onSuccess() {
			Log.d(TAG, "-- onSuccess() --");
			mLlDialog.setVisibility(View.GONE);
			mVShadow.setVisibility(View.GONE);
		}

		@Override
		public void onError() {
			Log.d(TAG, "-- onError() --");
			mLlDialog.setVisibility(View.GONE);
			mVShadow.setVisibility(View.GONE);
		}

		@Override
		public void onData(Integer data) {
			int dataEnum = data;
			Log.d(TAG, "-- onData() --:"+dataEnum);
			mLlDialog.setVisibility(View.GONE);
			mVShadow.setVisibility(View.GONE);
			buttonActivated();
			// Mapping of result codes: 7 shows the wrong-code toast. 1000 opens profile setup.
			// 1001 clears "force_update_number" and opens the main screen. 2 and any unlisted code
			// show the general retry toast.
			switch(dataEnum) {
			case 2:
				AlbusUtils.setToastView(getActivity(), getString(R.string.register_error_general_n_try_again));
				break;
			case 7:
				AlbusUtils.setToastView(getActivity(), getString(R.string.register_error_ver_code_error));
				break;
			case 1000:
				launchSetProfile();
				break;
			case 1001:
				CatfishPreferences prefs = CatfishService.getCatfishPreferences();
				// The key is removed before the main screen is launched.
				prefs.edit().remove("force_update_number").commit();
				launchMainActivity();
				break;
			default:
				AlbusUtils.setToastView(getActivity(), getString(R.string.register_error_general_n_try_again));
				break;
			}
		}

	}


	/**
	 * Verify Send Callback -- <br>
	 * <p> Resend verification code to user</P>
	 */
	private class VerifySendCallback implements Callback.FetchIntegerObjectCallback {

		@Override
		public void onSuccess() {
			Log.d(TAG, "-- onSuccess() --");
		}

		@Override
		public void onError() {
			Log.d(TAG, "-- onError() --");
		}

		@Override
		public void onData(Integer data) {
			int dataEnum = data;
			Log.d(TAG, "-- onData() --:"+dataEnum);
			switch(dataEnum) {
			// A result of 0 cancels the running timer. It resets the link to the plain resend_code
			// string, which drops the underline, and starts a new timer. The key was cleared in
			// onFinish, so that timer runs the full two minutes. It also swaps in a do-nothing
			// listener, so no second resend can be sent until the next onFinish.
			case 0:
				mCountDown.cancel();
				mTvResendCode.setText(getResources().getString(R.string.resend_code));
				initCountDownTimer();
				mCountDown.start();	
				mTvResendCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "NOTHING TODO :D");
					}
				});
				break;
			// Any other result shows the general error, and the link stays clickable for another
			// try.
			default:
				AlbusUtils.setToastView(getActivity(), getString(R.string.register_error_general_n_try_again));
				break;
			}
		}

	}

}
