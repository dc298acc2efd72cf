/*
 * Runs a sign-up screen where the user enters an email, a confirmation email and a password, and
 * submits them to register a new account. Each field's listener re-checks its input and updates
 * three validity flags, and the register button is enabled only while all three hold. Pressing the
 * button checks for a network connection and then opens a confirmation dialog. Choosing yes shows
 * a progress overlay, sets the static back-button flag and sends the account through `mBradera`;
 * `SignUpCallback` then either opens profile setup or restores the form with an error toast.
 * `mBradera` is created in `onCreate`, started in `onResume`, finished in `onStop` and destroyed
 * in `onDestroy`.
 */
package com.dornebex.authentication2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.RegisterSettingProfileActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomEditText;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Account;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderRegistration;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class SignUpFragment extends Fragment implements IBradera{
	private static final String TAG = SignUpFragment.class.getSimpleName();
	/**
	 * Static, so every instance shares it. It is set true when a registration is sent and reset to
	 * false when the attempt fails.
	 */
	public static Boolean disableBackButton=false;
	private CustomEditText mCetEmail, mCetEmailCek, mCetPassword;
	private Button btnSignUp;
	private Bradera mBradera;
	/**
	 * Latest text stored by the field listeners; `executeRegister` and the success branch read
	 * these values, not the views.
	 */
	private String mEmail, mPassword;
	/**
	 * One flag per field, recomputed by the text listeners; `validateEditText` enables registering
	 * only when all three are true.
	 */
	private boolean mIsEmailCorrect=false,mIsEmailCekCorrect=false,mIsPasswordCorrect=false;
	private LinearLayout mLlProgress;
	private View mShadow;
	private TextView mTvTerm;

	public SignUpFragment() {
	}

	public static SignUpFragment newInstance() {
		SignUpFragment fragment = new SignUpFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreate() --");
		super.onCreate(savedInstanceState);
		// Passes this fragment as the `IBradera` listener, so the `onBradera*`, `onSignalEvent`
		// and `onRegisterProgress` callbacks below come back here; it must exist before `onResume`
		// calls `start`.
		mBradera = new Bradera(getActivity(), this, new SignalBinderRegistration());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreateView() --");
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_register, container, false);
		init(v);
		return v;
	}

	private void init(View v) {
		Log.d(TAG, "-- init() --");

		mCetEmail = (CustomEditText) v.findViewById(R.id.cet_email);
		mCetEmail.setEmailInput(getString(R.string.your_email));
		// Each listener carries the id of the field it watches, so one class can route to the
		// matching handler.
		mCetEmail.setOnActionEdittextChangeClickListener(new EditTextChange(
				R.id.cet_email));

		mCetEmailCek = (CustomEditText) v.findViewById(R.id.cet_email_cek);
		mCetEmailCek.setEmailInput(getString(R.string.confirm_email));
		mCetEmailCek.setOnActionEdittextChangeClickListener(new EditTextChange(
				R.id.cet_email_cek));

		mCetPassword = (CustomEditText) v.findViewById(R.id.cet_pass);
		mCetPassword.setPassInput(getString(R.string.password));
		mCetPassword.setOnActionEdittextChangeClickListener(new EditTextChange(
				R.id.cet_pass));

		mShadow = v.findViewById(R.id.view_shadow);
		// On Android, setting even a null click listener makes the view clickable, so the visible
		// shadow swallows touches meant for the form beneath it.
		mShadow.setOnClickListener(null);

		
		btnSignUp = (Button) v.findViewById(R.id.btn_register);
		btnSignUp.setOnClickListener(new ViewOnClick());

		
		// The terms URL is inserted into the text, which is parsed as HTML; `LinkMovementMethod`
		// makes the resulting link respond to taps.
		String term = getString(R.string.reg_click_terms,
				getString(R.string.terms_url));
		mTvTerm = (TextView) v.findViewById(R.id.tv_term);
		mTvTerm.setText(Html.fromHtml(term), TextView.BufferType.SPANNABLE);
		mTvTerm.setMovementMethod(LinkMovementMethod.getInstance());

		mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);   
	}

	private class EditTextChange implements CustomEditText.OnActionEditTextChange {
		private int editTextId;

		public EditTextChange(int id) {
			editTextId = id;
		}

		@Override
		public void onTextChanged(EditText view) {
			// Ids other than the three fields fall through and do nothing.
			switch (editTextId) {
			case R.id.cet_email:
				cetEmailTextChanged(view);
				break;
			case R.id.cet_pass:
				cetPasswordTextChanged(view);
				break;
			case R.id.cet_email_cek:
				cetEmailCekTextChanged(view);
				break;

			default:
				break;
			}
		}

		private void cetEmailTextChanged(EditText view) {
			Log.d(TAG, "-- cetEmailTextChanged() --");
			mEmail = view.getText().toString();
			if (mEmail == null || !AlbusUtils.isEmailValid(mEmail)) {
				mIsEmailCorrect = false;
				mCetEmail.setErrorView(getString(R.string.email_invalid));
			} else {
				mIsEmailCorrect = true;
				mCetEmail.hideErrorView();
			}
			String emailCek = mCetEmailCek.getEmailText().toString();
			if (mEmail!=null && mEmail.equals(emailCek)) {
				mIsEmailCekCorrect = true;
				mCetEmailCek.hideErrorView();
			} else {
				mIsEmailCekCorrect = false;
				mCetEmailCek.setErrorView(getString(R.string.email_not_match));
			}

			validateEditText();
		}

		private void cetEmailCekTextChanged(EditText view) {
			Log.d(TAG, "-- cetEmailCekTextChanged() --");

			String emailToCek = view.getText().toString();
			// Compares against `mEmail` as the email listener last stored it, before the refresh
			// below. If the email field was never edited, `mEmail` is still null and the check
			// fails.
			if (emailToCek == null || (emailToCek!=null && !emailToCek.equals(mEmail))) {
				mIsEmailCekCorrect = false;
				mCetEmailCek.setErrorView(getString(R.string.email_not_match));
			} else {
				mIsEmailCekCorrect = true;
				mCetEmailCek.hideErrorView();
			}

			mEmail = mCetEmail.getEmailText().toString();
			if (mEmail == null || !AlbusUtils.isEmailValid(mEmail)) {
				mIsEmailCorrect = false;
				mCetEmail.setErrorView(getString(R.string.email_invalid));
			} else {
				mIsEmailCorrect = true;
				mCetEmail.hideErrorView();
			}

			validateEditText();

		}

		private void cetPasswordTextChanged(EditText view) {
			Log.d(TAG, "-- cetPasswordTextChanged() --");
			mPassword = view.getText().toString();
			// The only password rule is length: "abc12" (5 characters) fails, "abc123" (6) passes.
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
			if (mIsEmailCorrect && mIsEmailCekCorrect && mIsPasswordCorrect) {
				enableRegister();
			} else {
				disableRegister();
			}
		}
	}

	 private void enableRegister() {
		 Log.d(TAG, "-- enableRegister() --");
		 btnSignUp.setEnabled(true);
		 // Enabled state and background are set together, because the button's look is switched by
		 // hand and not by state.
		 btnSignUp.setBackgroundResource(R.drawable.button_blue_onclick);
	 }

	 private void disableRegister() {
		 Log.d(TAG, "-- disableRegister() --");
		 btnSignUp.setEnabled(false);
		 btnSignUp.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	 }

	private void executeRegister() {
		Log.d(TAG, "-- executeRegister() --");
		// The account is built from the stored fields, not read from the views. Its result arrives
		// in `SignUpCallback`.
		Account account = new Account();
		account.setEmail(mEmail);
		account.setPassword(mPassword);
		mBradera.setAccount(account);
		mBradera.accountRegister(account, new SignUpCallback());
	}

	private class SignUpCallback implements Callback.FetchIntegerObjectCallback {

		@Override
		public void onSuccess() {
			// Only logs; the outcome is handled in `onData` by its integer code.
			Log.d(TAG, "-- onSuccess() : SignUpCallback --");
		}

		@Override
		public void onError() {
			Log.d(TAG, "-- onError() : SignUpCallback --");
			// Undoes what the dialog's yes action set up: button back on, overlay hidden, back
			// flag cleared.
			enableRegister();
			AlbusUtils.setToastView(getActivity(), getActivity().getString(R.string.register_error));
			mLlProgress.setVisibility(View.GONE);
			mShadow.setVisibility(View.GONE);
			disableBackButton=false;
		}

		@Override
		public void onData(Integer data) {
			int dataEnum = data;
			Log.d(TAG, "-- onData() : SignUpCallback --:" + dataEnum);
			// Starts as the generic message. Known failure codes append a reason after a space,
			// e.g. code 2 gives the generic text plus the already-used text. Unknown codes keep
			// the generic text alone.
			String errorMessage = getActivity().getString(R.string.register_error);
			// 0: registered, 2: account already used, 6: auth error, 9: invalid email
			switch (dataEnum) {
			case 0:
				// The button stays off on success, and `disableBackButton` is left as the yes
				// action set it.
				disableRegister();      
				// preferences
				CatfishPreferences pref = CatfishService
						.getCatfishPreferences();
				// Email and password are stored under "email" and "userkey" before the screen is
				// left.
				pref.edit().putString("email", mEmail)
						.commit();
				pref.edit()
						.putString("userkey", mPassword)
						.commit();
				Intent intent = new Intent(getActivity(),
						RegisterSettingProfileActivity.class);
				// `CLEAR_TASK` with `NEW_TASK` removes the current task's activities, so back
				// cannot return to this form.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
				break;
			case 2:
				errorMessage = errorMessage +" "+ getActivity().getString(R.string.register_error_account_already_used);
				break;

			case 6:
				errorMessage = errorMessage +" "+ getActivity().getString(R.string.register_error_auth_error);
				break;

			case 9:
				errorMessage = errorMessage +" "+ getActivity().getString(R.string.register_error_invalid_email);
				break;

			default:
				break;
			}
			// Any nonzero code, known or not, restores the form and shows the built message.
			if (dataEnum != 0) {   
				enableRegister();
				AlbusUtils.setToastView(getActivity(),errorMessage);
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
				disableBackButton=false;
			}
		}
	}

	private class ViewOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the register button is routed; other ids are ignored.
			switch (v.getId()) {
			case R.id.btn_register:
				btnSignUpClick();
				break;
			default:
				break;
			}
		}
	}

	private void btnSignUpClick() {
		Log.d(TAG, "-- btnSignUpClick() --");
		// Without a connection only a toast is shown; no dialog opens and nothing is sent.
		if (AlbusUtils.isNetworkAvailable(getActivity())) {
			mCetEmail.clearFocus();
			mCetPassword.clearFocus();
			Bundle bundle = new Bundle();
			// The dialog id and the current email go into the dialog's arguments.
			bundle.putInt("dialog", AlbusDialog.DIALOG_REGISTER);
			bundle.putString("email", mEmail);
			AlbusDialog.showDialog(
					AlbusDialog.DIALOG_REGISTER,
					new VerifyDialog(), getActivity(), bundle,
					getActivity().getSupportFragmentManager());
		} else {
			 AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
		}
	}

	private class VerifyDialog implements AlbusDialogInterface {

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle arguments) {

		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog,
				View view, Bundle arguments, Context context) {
			// The yes/no listener is attached when the dialog is created, keyed by its id.
			AlbusDialog.setOnActionClickListener(id,
					new AlbusDialog.OnActionClickListener() {

						@Override
						public void onActionYesListener() {
							dialog.dismiss();
							// the keyboard is hidden here, as either AuthenticationActivity (this package or authentication) hosts the page
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mCetEmail.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(mCetPassword.getWindowToken(), 0);
							mCetEmail.clearFocus();
							mCetPassword.clearFocus();
							// The overlay and back flag are set before the request goes out. The
							// button is turned off right after, so it cannot be pressed again
							// while the request runs.
							mLlProgress.setVisibility(View.VISIBLE);
							mShadow.setVisibility(View.VISIBLE);
							disableBackButton=true;
							executeRegister();
							disableRegister();
						}

						@Override
						public void onActionNoListener() {
							dialog.dismiss();
							// Declining re-enables the button and returns focus to the email
							// field, leaving the input untouched.
							enableRegister();
							mCetEmail.requestFocus();
						}

					});
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view,
				Bundle arguments) {

		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog,
				Context context) {

		}
	}

	/**
	 * Bradera
	 */
	@Override
	public void onBraderaStarted() {
		// These `IBradera` callbacks only log; registration results reach this fragment through
		// `SignUpCallback`.
		Log.d(TAG, "-- onBraderaStarted() --");
	}

	@Override
	public void onBraderaStopped() {
		Log.d(TAG, "-- onBraderaStopped() --");
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		Log.d(TAG, "-- onSignalEvent() --");
		// Returns false for every signal and handles none here.
		return false;
	}

	@Override
	public void onStop() {
		Log.d(TAG, "-- onStop() --");
		super.onStop();
		// Pairs with `start` in `onResume`, so the helper is started on each resume and finished
		// on each stop; `destroy` runs once in `onDestroy`.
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
	public void onRegisterProgress() {
		// Only logs; the progress overlay is driven by the dialog's yes action and the callback.
		Log.d(TAG, "-- onRegisterProgress() --");

	}
}
