/*
 * Collects a reset code and a new password for the email passed in the hosting activity's intent,
 * and submits them through the Bradera client to finish a password reset. Each text change in
 * either field sets one of two flags, and the change button is enabled only while both are true.
 * Pressing change hides the keyboard, shows a progress overlay and sends an Account with the email
 * and new password along with the code. The callback then either closes the activity with a toast
 * or hides the overlay. The Bradera instance is created in onCreate, started in onResume, finished
 * in onStop and destroyed in onDestroy.
 */
package com.dornebex.authentication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomEditText;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Account;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class ForgotPasswordVerifyFragment extends Fragment implements IBradera {
	private static final String TAG = ForgotPasswordVerifyFragment.class.getSimpleName();

	private Button mBtnChange;
	private Button mBtnCancel;
	private Bradera mBradera;
	private CustomEditText mCetResetCode;
	private CustomEditText mCetPassword;

	private String mEmail;
	private TextView mTvName;
	private LinearLayout mLlProgress;
	private View mShadow;

	/**
	 * Both flags start false and are set only by the change handlers, so the button's state comes
	 * from the layout until a field first changes.
	 */
	private boolean mIsResetCodeCorrect = false;
	private boolean mIsPasswordCorrect = false;

	/**
	 * These hold the text captured by the latest change event, and executeChangePassword sends
	 * exactly these values.
	 */
	private String mCode;
	private String mPassword;

	public static ForgotPasswordVerifyFragment newInstance() {
		ForgotPasswordVerifyFragment page = new ForgotPasswordVerifyFragment();
		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreate() --");
		super.onCreate(savedInstanceState);
		mBradera = new Bradera(getActivity(), this);
		Bundle b = getActivity().getIntent().getExtras();
		// The email comes from the activity's intent extras, not from fragment arguments; it is
		// shown in tv_name and later put into the Account.
		mEmail = b.getString("email", null);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreateView() --");
		View v = inflater.inflate(R.layout.fragment_forgot_verify, container, false);
		// KitKat and later follow the locale's direction, Jelly Bean MR1 up to KitKat is forced
		// left-to-right, and older versions make neither call.
		if (Utils.hasKitKat()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		init(v);
		return v;
	}

	private void init(View v) {
		Log.d(TAG, "-- init() --");
		mBtnChange = (Button) v.findViewById(R.id.btn_change);
		mBtnChange.setOnClickListener(new ViewOnClick());
		mBtnCancel = (Button) v.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new ViewOnClick());
		mTvName = (TextView) v.findViewById(R.id.tv_name);
		mTvName.setText(mEmail);
		mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);
		mShadow = v.findViewById(R.id.view_shadow);
		// Setting even a null listener marks the shadow clickable, so while it is visible it
		// absorbs taps meant for the fields and buttons beneath it.
		mShadow.setOnClickListener(null);

		mCetResetCode = (CustomEditText) v.findViewById(R.id.cet_reset_code);
		mCetResetCode.setNormalInput(getString(R.string.reset_code), true, true);
		mCetResetCode.setOnActionEdittextChangeClickListener(new EditTextChange(R.id.cet_reset_code));

		mCetPassword = (CustomEditText) v.findViewById(R.id.cet_pass);
		mCetPassword.setPassInput(getString(R.string.new_pass_hint));
		mCetPassword.setOnActionEdittextChangeClickListener(new EditTextChange(R.id.cet_pass));
	}

	private void enableChange() {
		Log.d(TAG, "-- enableChange() --");
		mBtnChange.setEnabled(true);
		mBtnChange.setBackgroundResource(R.drawable.button_blue_onclick);
	}

	private void disableChange() {
		Log.d(TAG, "-- disableChange() --");
		mBtnChange.setEnabled(false);
		mBtnChange.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}

	private void executeChangePassword() {
		Log.d(TAG, "-- executeChangePassword --");

		Account account = new Account();
		account.setEmail(mEmail);
		account.setPassword(mPassword);

		// The outcome is reported to ForgotPasswordVerifyCallback, which is the only place the
		// progress overlay shown by btnChangeClick is cleared or the activity closed.
		mBradera.accountResetPasswordVerify(account, mCode, new ForgotPasswordVerifyCallback());
	}

	private void btnCancelClick() {
		Log.d(TAG, "-- btnCancelClick() --");
		getActivity().finish();
	}

	private void btnChangeClick() {
		Log.d(TAG, "-- btnChangeClick() --");
		// Without a network only a toast appears; no overlay is shown and nothing is sent, so the
		// form stays usable.
		if (AlbusUtils.isNetworkAvailable(getActivity())) {
			mCetResetCode.clearFocus();
			mCetPassword.clearFocus();
			((AuthenticationActivity) getActivity()).dismissKeyboard(mCetResetCode);
			((AuthenticationActivity) getActivity()).dismissKeyboard(mCetPassword);
			mLlProgress.setVisibility(View.VISIBLE);
			mShadow.setVisibility(View.VISIBLE);
			executeChangePassword();
		} else {
			AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
		}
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

	private class ViewOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_change:
					btnChangeClick();
					break;
				case R.id.btn_cancel:
					btnCancelClick();
					break;
				default:
					break;
			}

		}
	}

	private class ForgotPasswordVerifyCallback implements Callback {
		@Override
		public void onSuccess() {
			Log.d(TAG, "-- onSuccess() --");
			// A missing "identity" extra yields -1 and takes the else branch. When it equals 8,
			// the activity closes without hiding the overlay or writing is_reset_done.
			int id = getActivity().getIntent().getIntExtra("identity", -1);
			if (id == 8) {
				AlbusUtils.setToastView(getActivity(), getString(R.string.changed_pass_success));
				getActivity().finish();
			} else {
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
				CatfishPreferences preferences = CatfishService.getCatfishPreferences();
				// Records is_reset_done as 1 in CatfishPreferences before the success toast and
				// finish.
				preferences.edit().putInt("is_reset_done", 1).commit();
				AlbusUtils.setToastView(getActivity(), getString(R.string.changed_pass_success));
				getActivity().finish();
			}

		}

		@Override
		public void onError() {
			Log.d(TAG, "-- onError() --");
			// The fields keep their text and the button stays enabled, so the user can correct the
			// code and retry.
			AlbusUtils.setToastView(getActivity(), getString(R.string.changed_pass_error));
			mLlProgress.setVisibility(View.GONE);
			mShadow.setVisibility(View.GONE);
		}
	}

	private class EditTextChange implements CustomEditText.OnActionEditTextChange {
		/**
		 * One listener class serves both fields and dispatches on this id, which must match a case
		 * in onTextChanged.
		 */
		private int editTextId;

		public EditTextChange(int editTextId) {
			this.editTextId = editTextId;
		}

		@Override
		public void onTextChanged(EditText view) {
			switch (editTextId) {
				case R.id.cet_reset_code:
					cetResetCodeChanged(view);
					break;
				case R.id.cet_pass:
					cetPasswordChanged(view);
					break;
				default:
					break;
			}
		}

		private void cetResetCodeChanged(EditText view) {
			Log.d(TAG, "-- cetResetCodeChanged(() --");
			mCode = view.getText().toString();
			// getText().toString() does not return null, so the empty check decides; any non-empty
			// code, even a single space, is accepted.
			if (mCode == null || mCode.equals("")) {
				mIsResetCodeCorrect = false;
				mCetResetCode.setErrorView(getString(R.string.cant_be_empty));
			} else {
				mIsResetCodeCorrect = true;
				mCetResetCode.hideErrorView();
			}
			validateEditText();
		}

		private void cetPasswordChanged(EditText view) {
			Log.d(TAG, "-- cetPasswordChanged() --");
			mPassword = view.getText().toString();
			// Only length is checked: "abcde" (5 characters) shows the six-character error, while
			// "abcdef" (6) passes.
			if (mPassword == null || mPassword.length() < 6) {
				mIsPasswordCorrect = false;
				mCetPassword.setErrorView(getString(R.string.pass_6));
			} else {
				mIsPasswordCorrect = true;
				mCetPassword.hideErrorView();
			}
			validateEditText();
		}

		private void validateEditText() {
			Log.d(TAG, "-- validateEditText() --");
			// Runs after either field changes. For example, a valid code with a 5-character
			// password leaves the button disabled.
			if (mIsResetCodeCorrect && mIsPasswordCorrect) {
				enableChange();
			} else {
				disableChange();
			}
		}
	}

}
