/*
 * Runs the verify step of a password reset: it shows the email taken from the host activity's
 * intent and collects a reset code and a new password. Each text-change handler stores the field's
 * text and sets a validity flag, and validateEditText enables the change button only while both
 * flags hold. A change tap, when the network is up, hides the keyboard, shows a progress overlay
 * and sends the email, password and code through the Bradera object. ForgotPasswordVerifyCallback
 * then either finishes the activity or hides the overlay for another try. Bradera is created in
 * onCreate and then follows the resume, stop and destroy callbacks.
 */
package com.dornebex.authentication2;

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

	private static final String TAG = ForgotPasswordVerifyFragment.class
			.getSimpleName();

	private Bradera mBradera;

	private CustomEditText mCetResetCode;
	private CustomEditText mCetPassword;

	private TextView mTvName;

	private Button mBtnCancel;
	private Button mBtnChange;

	private View mShadow;

	private LinearLayout mLlProgress;

	private String mEmail;
	private String mCode;
	private String mPassword;

	/**
	 * Both flags start false and change only in the text-change handlers, so a field never typed
	 * into keeps the change button disabled.
	 */
	private boolean mIsResetCodeCorrect = false;
	private boolean mIsPasswordCorrect = false;

	public ForgotPasswordVerifyFragment() {
	}

	public static ForgotPasswordVerifyFragment newInstance() {
		ForgotPasswordVerifyFragment page = new ForgotPasswordVerifyFragment();
		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreate() --");

		super.onCreate(savedInstanceState);

		mBradera = new Bradera(getActivity(), this);

		// Needs the host intent to carry extras; without an "email" key mEmail stays null and is
		// sent as the account email.
		mEmail = getActivity().getIntent().getExtras()
				.getString("email", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreateView() --");

		View v = inflater.inflate(R.layout.fragment_forgot_verify, container,
				false);

		// KitKat and later follow the locale's direction, API 17 to 18 is forced left to right,
		// and older versions skip both branches because setLayoutDirection arrived in API 17.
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

		// Init button
		mBtnChange = (Button) v.findViewById(R.id.btn_change);
		// A separate ViewOnClick instance is made per button; it routes by view id, so both
		// buttons share one class.
		mBtnChange.setOnClickListener(new ViewOnClick());

		mBtnCancel = (Button) v.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new ViewOnClick());

		// Init text view
		mTvName = (TextView) v.findViewById(R.id.tv_name);
		mTvName.setText(mEmail);

		// Init progress dialog
		mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);
		mShadow = v.findViewById(R.id.view_shadow);
		// Setting even a null listener makes the shadow clickable, so while visible it swallows
		// taps meant for the views beneath it.
		mShadow.setOnClickListener(null);

		// Init CustomEditText
		mCetResetCode = (CustomEditText) v.findViewById(R.id.cet_reset_code);
		mCetResetCode.setNormalInput(getString(R.string.reset_code), true, true);
		// The id given here is what EditTextChange switches on to pick the handler for this field.
		mCetResetCode
				.setOnActionEdittextChangeClickListener(new EditTextChange(
						R.id.cet_reset_code));

		mCetPassword = (CustomEditText) v.findViewById(R.id.cet_pass);
		mCetPassword.setPassInput(getString(R.string.new_pass_hint));
		mCetPassword
				.setOnActionEdittextChangeClickListener(new EditTextChange(
						R.id.cet_pass));
	}

	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Unknown ids fall to default and do nothing.
			switch (v.getId()) {
			case R.id.btn_cancel:
				btnCancelClick();
				break;
			case R.id.btn_change:
				btnChangeClick();
				break;
			default:
				break;
			}

		}
	}

	// -------------------------------------------------------------
	// ---------------- ACTION CLICK FOR VIEWS ---------------------
	// -------------------------------------------------------------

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
		// mPassword and mCode hold whatever the text-change handlers last stored; the button is
		// only enabled when both passed validation.
		account.setPassword(mPassword);
		
		mBradera.accountResetPasswordVerify(account, mCode,
				new ForgotPasswordVerifyCallback());
	}

	private void btnCancelClick() {
		Log.d(TAG, "-- btnCancelClick() --");

		getActivity().finish();
	}

	private void btnChangeClick() {
		Log.d(TAG, "-- btnChangeClick() --");

		// Offline, only a toast is shown: the overlay stays hidden and no request is sent.
		if (AlbusUtils.isNetworkAvailable(getActivity())) {
			mCetResetCode.clearFocus();
			mCetPassword.clearFocus();

			((AuthenticationActivity) getActivity())
					.dismissKeyboard(mCetResetCode);
			((AuthenticationActivity) getActivity())
					.dismissKeyboard(mCetPassword);

			// The overlay stays up until onError hides it or onSuccess finishes the activity.
			mLlProgress.setVisibility(View.VISIBLE);
			mShadow.setVisibility(View.VISIBLE);

			executeChangePassword();
		} else {
			AlbusUtils.setToastView(getActivity(),
					getString(R.string.check_connection));
		}
	}

	// ------------------------------------------------------------
	// ----------------------- BRADERA ----------------------------
	// ------------------------------------------------------------

	@Override
	public void onStop() {
		Log.d(TAG, "-- onStop() --");

		super.onStop();

		// Paired with start in onResume, so Bradera is finished and restarted each time the
		// fragment leaves and returns to the foreground.
		mBradera.finish();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "-- onResume() --");

		super.onResume();

		// Bradera is started on every resume and finished on every stop. It is destroyed only in
		// onDestroy.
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

		// Returns false for every signal without inspecting it.
		return false;
	}

	private class ForgotPasswordVerifyCallback implements Callback {
		@Override
		public void onSuccess() {
			Log.d(TAG, "-- onSuccess() --");

			// A missing "identity" extra yields -1, which takes the else branch.
			int id = getActivity().getIntent().getIntExtra(
					"identity", -1);

			// An identity of 8 only toasts and finishes; any other value also hides the overlay
			// and stores is_reset_done as 1 in the preferences first.
			if (id == 8) {
				AlbusUtils.setToastView(getActivity(),
						getString(R.string.changed_pass_success));
				getActivity().finish();
			} else {
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);

				CatfishPreferences preferences = CatfishService
						.getCatfishPreferences();
				preferences.edit().putInt("is_reset_done", 1)
						.commit();

				AlbusUtils.setToastView(getActivity(),
						getString(R.string.changed_pass_success));

				getActivity().finish();
			}
		}

		@Override
		public void onError() {
			Log.d(TAG, "-- onError() --");

			// Hiding the overlay hands control back so the user can edit the fields and retry; the
			// button's enabled state is left unchanged.
			AlbusUtils.setToastView(getActivity(),
					getString(R.string.changed_pass_error));
			
			mLlProgress.setVisibility(View.GONE);
			mShadow.setVisibility(View.GONE);

		}
	}

	private class EditTextChange implements CustomEditText.OnActionEditTextChange {

		/**
		 * Fixed at construction; onTextChanged switches on this id, not on the view it receives.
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
			}
		}

		private void cetResetCodeChanged(EditText view) {
			Log.d(TAG, "-- cetResetCodeChanged(() --");

			mCode = view.getText().toString();

			// An empty code, for example after deleting the last character, clears the flag, shows
			// the cant_be_empty error and disables the button.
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

			// For example "abc12" has length 5 and fails with the pass_6 error, while "abc123" has
			// length 6 and passes.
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

			// For example a code of "1234" with a 5-character password leaves the button disabled
			// until the password reaches 6 characters.
			if (mIsResetCodeCorrect && mIsPasswordCorrect) {
				enableChange();
			} else {
				disableChange();
			}
		}
	}
}
