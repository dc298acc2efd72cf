/*
 * Collects an email, a password and its confirmation, and keeps the register button enabled only
 * while those inputs pass the checks in isValid. A click sends the registration through a Bradera
 * instance, whose life follows the fragment: it is created in onCreate, started in onResume,
 * finished in onStop and destroyed in onDestroy. Each field's text changes are routed through
 * EditTextChange into the shared fields mEmail, mPassword and mConfirmPassword. RegisterCallback
 * turns the result code into a toast or closes the host activity, and the registration-complete
 * signal opens AlbusMainActivity in a fresh task.
 */
package com.dornebex.authentication2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomEditText;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Account;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

/**
 * Email registration screen; it also receives the service lifecycle and registration signals
 * through the IBradera interfaces.
 */
public class RegisterEmailFragment extends Fragment implements IBradera,
		IBradera.IBraderaRegistration {
	/**
	 * The tag is taken from SignInFragment, so this screen's log lines appear under that class
	 * name.
	 */
	private static final String TAG = SignInFragment.class.getSimpleName();

	private TextView mTvTermsAndCondition;
	private TextView mTvForgot;
	private Button mBtnSignIn;
	private CustomEditText mCetEmail;
	private CustomEditText mCetPassword;
	private CustomEditText mCetConfirmPassword;
	/**
	 * Assigned only in cetPasswordTextChanged; executeRegister reads the password from this view's
	 * current text rather than from mPassword.
	 */
	private EditText mEtPassword;
	private Bradera mBradera;
	private LinearLayout mLlProgress;
	private View mShadow;

	/**
	 * Latest text of each field, null until that field first changes; isValid skips its check
	 * while any of them is still null.
	 */
	private String mEmail;
	private String mPassword;
	private String mConfirmPassword;

	public static RegisterEmailFragment newInstance() {
		RegisterEmailFragment f = new RegisterEmailFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreate() --");
		super.onCreate(savedInstanceState);
		// Passing this fragment as the listener is what routes the lifecycle and registration
		// callbacks below to it.
		mBradera = new Bradera(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreateView() --");
		View v = inflater.inflate(R.layout.fragment_register_email, container,
				false);
		// setLayoutDirection exists from API 17, so KitKat and later follow the locale, API 17 to
		// 18 are forced left-to-right, and older versions are left untouched.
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
		mBradera.finish();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "-- onResume() --");
		super.onResume();
		mBradera.start();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "-- onDestroy() --");
		super.onDestroy();
		mBradera.destroy();
	}

	private void init(View v) {
		Log.d(TAG, "-- init() --");
		mBtnSignIn = (Button) v.findViewById(R.id.btn_register_email);
		mBtnSignIn.setOnClickListener(new ViewOnclick());

		mCetEmail = (CustomEditText) v.findViewById(R.id.cet_email);
		mCetEmail.setEmailInput(getString(R.string.your_email));
		mCetEmail
				.setOnActionEdittextChangeClickListener(new EditTextChange(
						R.id.cet_email));

		mCetPassword = (CustomEditText) v.findViewById(R.id.cet_pass);
		mCetPassword.setPassInput(getString(R.string.password));
		mCetPassword.setOnActionEdittextChangeClickListener(new EditTextChange(
				R.id.cet_pass));

		mCetConfirmPassword = (CustomEditText) v
				.findViewById(R.id.cet_confirm_pass);
		mCetConfirmPassword.setPassInput(getString(com.bradera.R.string.confirm_password_title));
		mCetConfirmPassword
				.setOnActionEdittextChangeClickListener(new EditTextChange(
						R.id.cet_confirm_pass));
		
		mShadow = v.findViewById(R.id.view_shadow);
		// Setting even a null click listener makes the view clickable, so the visible shadow
		// absorbs taps meant for the views beneath it.
		mShadow.setOnClickListener(null);

		mTvTermsAndCondition = (TextView) v
				.findViewById(R.id.tv_terms_and_condition);
		// The URL is formatted into the terms text, parsed as HTML, and LinkMovementMethod makes
		// its links respond to taps.
		String term = getString(R.string.terms_and_condition_register_email,
				getString(R.string.terms_url));
		mTvTermsAndCondition.setText(Html.fromHtml(term),
				TextView.BufferType.SPANNABLE);
		mTvTermsAndCondition.setMovementMethod(LinkMovementMethod
				.getInstance());

		mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);

	}

	/**
	 * These two methods always change the enabled state and the matching background together.
	 */
	private void buttonActivated() {
		Log.d(TAG, "-- buttonActivated() --");
		mBtnSignIn.setEnabled(true);
		mBtnSignIn.setBackgroundResource(R.drawable.button_blue_onclick);
	}

	private void buttonDeactivated() {
		Log.d(TAG, "-- buttonDeactivated() --");
		mBtnSignIn.setEnabled(false);
		mBtnSignIn.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}

	public void executeRegister() {
		Log.d(TAG, "-- executeRegister() --");

			Account account = new Account();

			// The email comes from the stored string, but the password comes from the live
			// password view.
			account.setEmail(mEmail);
			account.setPassword(mEtPassword.getText().toString());
			mBradera.accountRegisterEmail(account, new RegisterCallback());

	}  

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
	public boolean onSignalEvent(Signal signalEvent) {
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
		Intent intent = new Intent(getActivity(), AlbusMainActivity.class);
		// NEW_TASK together with CLEAR_TASK removes the existing back stack, so Back from the main
		// screen cannot return to registration.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The progress panel and shadow are hidden before the activity switch, so they do not
		// linger on this screen.
		mLlProgress.setVisibility(View.GONE);
		mShadow.setVisibility(View.GONE);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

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
	 * One instance is created per field, and the id given in its constructor selects which handler
	 * runs.
	 */
	private class EditTextChange implements CustomEditText.OnActionEditTextChange {
		private int editTextId;

		public EditTextChange(int id) {
			editTextId = id;
		}

		@Override
		public void onTextChanged(EditText view) {
			switch (editTextId) {
			case R.id.cet_email:
				cetEmailTextChanged(view);
				break;
			case R.id.cet_pass:
				cetPasswordTextChanged(view);
				break;
			case R.id.cet_confirm_pass:
				cetConfirmPasswordTextChanged(view);
				break;

			default:
				break;
			}
		}

		private void cetEmailTextChanged(EditText et) {
			Log.d(TAG, "-- cetEmailTextChanged() --");
			mEmail = et.getText().toString();
			// Until a password has been typed, an email change can only disable the button; after
			// that it runs the full check.
			if(mPassword==null){
				buttonDeactivated();
			}
			else {
				isValid();
			}
		}

		private void cetPasswordTextChanged(EditText et) {
			Log.d(TAG, "-- cetPasswordTextChanged() --");
			mEtPassword = et;
			mPassword = et.getText().toString();
			// A password change runs the full check only when the current email already passes
			// isEmailValid.
			if (mEmail!=null && AlbusUtils.isEmailValid(mEmail)) {
				isValid();
			} else {
				buttonDeactivated();
			}
		}
		
		private void cetConfirmPasswordTextChanged(EditText et){
			mConfirmPassword = et.getText().toString();
			if(mConfirmPassword==null){
				buttonDeactivated();
			}
			else {
				isValid();
			}
		}

		private void isValid() {
			Log.d(TAG, "-- isValid() --");
			if(mEmail!=null && mPassword!=null && mConfirmPassword!=null){
			if (AlbusUtils.isEmailValid(mEmail) && !mPassword.equals("") && !mConfirmPassword.equals("") && mPassword.equals(mConfirmPassword)) {
				buttonActivated();
			}
			else {
				buttonDeactivated();
			}}
		}
	}

	private class ViewOnclick implements View.OnClickListener {
		public ViewOnclick() {
		}

		@Override
		public void onClick(View v) {
			// Only the register button is handled; other ids fall through with no action.
			switch (v.getId()) {
			case R.id.btn_register_email:
				btnRegisterClick();
				break;
			default:
				break;
			}

		}
	}

	private void btnRegisterClick() {
		Log.d(TAG, "-- btnRegisterClick() --");
		// The connectivity check comes before any UI change, so with no network only a toast
		// appears and the focus and button are left alone.
		if (AlbusUtils.isNetworkAvailable(getActivity())) {
			mCetEmail.clearFocus();
			mCetPassword.clearFocus();
			((AuthenticationActivity) getActivity())
					.dismissKeyboard(mCetEmail);
			((AuthenticationActivity) getActivity())
					.dismissKeyboard(mCetPassword);
			// Disabled before the request so repeated taps do not register twice. A failed request
			// or a later text change (through isValid) re-enables it.
			buttonDeactivated();
			executeRegister();
		} else {
			AlbusUtils.setToastView(getActivity(),
					getString(R.string.check_connection));
		}
	}
	
	/**
	 * onSuccess only logs; the outcome is handled through the code passed to onData or through
	 * onError.
	 */
	private class RegisterCallback implements Callback.FetchIntegerObjectCallback {

		@Override
		public void onSuccess() {
			Log.d(TAG, "-- onSuccess() --");
		}

		@Override
		public void onError() {
			Log.d(TAG, "-- onError() --");
			AlbusUtils.setToastView(getActivity(),
					getActivity().getString(R.string.register_error));
			// Re-enabling the button lets the user retry after a transport-level failure.
			buttonActivated();
		}

		@Override
		public void onData(Integer data) {
			int dataEnum = data;
			Log.d(TAG, "-- onData() --:" + dataEnum);
			String registerError = getActivity().getString(
					R.string.register_error);
			// Code 0 marks the host activity RESULT_OK and finishes it. Codes 2, 6 and 9 append a
			// specific reason, so for 9 the toast reads the generic error, a space, then the
			// invalid-email text. Any other nonzero code shows the generic error alone.
			switch (dataEnum) {
			case 0:
				Log.d(TAG,">>>>>>>>>>> Success registerEmail");
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				break;
			case 2:
				registerError = registerError
						+ " "
						+ getActivity().getString(
								R.string.register_error_account_already_used);
				break;
			case 6:
				registerError = registerError
						+ " "
						+ getActivity().getString(
								R.string.register_error_auth_error);
				break;
			case 9:
				registerError = registerError
						+ " "
						+ getActivity().getString(
								R.string.register_error_invalid_email);
				break;
			}
			// The toast is skipped only for success, because the activity is already finishing.
			if (dataEnum != 0)
				AlbusUtils.setToastView(getActivity(), registerError);
		}

	}

}
