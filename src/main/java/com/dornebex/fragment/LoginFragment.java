/*
 * Runs the e-mail and password login page of RegisterActivity. Each edit of either field stores
 * its text and re-checks whether the login button may be enabled. A tap on login, with a network
 * present, shows confirmation dialog 66; confirming it shows the progress overlay and sends an
 * Account to Bradera. Failures re-enable the button and hide the overlay. Success saves the
 * credentials, and the main screen opens only on onSignalRegistrationComplete. The Bradera object
 * is created in onCreate, started in onResume, finished in onStop and destroyed in onDestroy.
 */
package com.dornebex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.RegisterActivity;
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
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

/**
 * RegisterActivity page 3: e-mail and password login. After the login alert is confirmed the
 * account is logged in, and the registration-complete signal opens the main screen.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, IBradera,
		IBradera.IBraderaRegistration {

	private static final String TAG = "LoginFragment";

	private Button mBtnLogin = null;
	private CustomEditText mCetEmail = null;
	private CustomEditText mCetPass = null;
	private TextView mTvForgot = null;
	private LinearLayout mLlProgress = null;
	private View mShadow = null;

	private Bradera mBradera = null;

	/**
	 * Both start null and are set only by the text-change listeners, so validateEdittext keeps
	 * login disabled until each field has been edited.
	 */
	private String mEmail = null;
	private String mPass = null;

	public static LoginFragment newInstance() {
		LoginFragment page = new LoginFragment();
		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes this fragment, which implements the IBradera callbacks below, as the receiver of
		// Bradera's events.
		mBradera = new Bradera(getActivity(), this, new SignalBinderRegistration());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView LoginFragment");
		View v = inflater.inflate(R.layout.fragment_login, container, false);

		// KitKat and later follow the locale's direction, API 17 and 18 are forced left-to-right,
		// and older versions are left as inflated, since setLayoutDirection needs API 17.
		if (Utils.hasKitKat())
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if (Utils.hasJellyBeanMR1())
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		/*
		 * init layout view
		 */
		mBtnLogin = (Button) v.findViewById(R.id.btn_login);
		mTvForgot = (TextView) v.findViewById(R.id.tv_forgot);
		mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);
		mShadow = v.findViewById(R.id.view_shadow);

		/*
		 * init edittext view
		 */
		mCetEmail = (CustomEditText) v.findViewById(R.id.cet_email);
		mCetEmail.setEmailInput(getString(R.string.your_email));
		mCetEmail.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {

			@Override
			public void onTextChanged(EditText view) {
				mEmail = view.getText().toString();
				validateEdittext();
			}
		});

		mCetPass = (CustomEditText) v.findViewById(R.id.cet_pass);
		mCetPass.setPassInput(getString(R.string.password));
		mCetPass.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {

			@Override
			public void onTextChanged(EditText view) {
				mPass = view.getText().toString();
				validateEdittext();
			}
		});

		/*
		 * Login and forgot onclick
		 */
		mBtnLogin.setOnClickListener(this);
		mTvForgot.setOnClickListener(this);
		// Setting even a null listener makes the shadow clickable, so while it is visible it
		// swallows taps meant for the fields and button beneath.
		mShadow.setOnClickListener(null);

		return v;
	}

	/**
	 * Login needs a valid e-mail and a non-empty password.
	 */
	public void validateEdittext() {
		// Null checks come first because a field never edited has no text yet; for example a valid
		// e-mail with an untouched password keeps the button disabled.
		if (mEmail != null && mPass != null && AlbusUtils.isEmailValid(mEmail) && !mPass.equals("")) {
			EnableLogin();
		} else {
			DisableLogin();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (AlbusUtils.isNetworkAvailable(getActivity())) {
				mCetEmail.clearFocus();
				mCetPass.clearFocus();

				((RegisterActivity) getActivity()).dismissKeyboard(mCetEmail);
				((RegisterActivity) getActivity()).dismissKeyboard(mCetPass);

				// The button stays disabled until the dialog is declined or cancelled, or the
				// login fails, which stops a second login from starting meanwhile.
				DisableLogin();

				Bundle bundle = new Bundle();
				bundle.putInt("dialog", 66);
				AlbusDialog.showDialog(66, new loginDialog(), getActivity(), bundle,
						getActivity().getSupportFragmentManager());
			} else {
				AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
			}
			break;
		case R.id.tv_forgot:
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			// Starts a new RegisterActivity on its page 4 rather than switching pages in this one.
			intent.putExtra("page", 4);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Wires dialog 66's buttons: yes shows the overlay and logs in, no dismisses the dialog and
	 * gives the button back.
	 */
	private class loginDialog implements AlbusDialogInterface {

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, View view,
				Bundle bundle, Context context) {
			AlbusDialog.setOnActionClickListener(id, new AlbusDialog.OnActionClickListener() {

				@Override
				public void onActionYesListener() {
					// The overlay stays up until onError, a non-zero onData code or
					// onSignalRegistrationComplete hides it.
					mLlProgress.setVisibility(View.VISIBLE);
					mShadow.setVisibility(View.VISIBLE);

					executeLogin();
				}

				@Override
				public void onActionNoListener() {
					dialog.dismiss();
					EnableLogin();
				}
			});
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
			// Backing out of the alert gives the button back.
			EnableLogin();
		}
	}

	private void DisableLogin() {
		mBtnLogin.setEnabled(false);
		mBtnLogin.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}

	private void EnableLogin() {
		mBtnLogin.setEnabled(true);
		mBtnLogin.setBackgroundResource(R.drawable.button_blue_onclick);
	}

	private void executeLogin() {
		Account account = new Account();
		account.setEmail(mEmail);
		account.setPassword(mPass);

		mBradera.accountLogin(account, new Callback.FetchIntegerObjectCallback() {

			@Override
			public void onSuccess() {
				// Only logs; the result of the login arrives through onData.
				Log.d(TAG, "-- onSuccess() : accountLogin --");
			}

			@Override
			public void onError() {
				Log.d(TAG, "-- onError() : accountLogin --");

				EnableLogin();
				AlbusUtils.setToastView(getActivity(), getString(R.string.login_error));

				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
			}

			@Override
			public void onData(Integer data) {
				Log.d(TAG, "-- onData() : accountLogin --" + ":" + data);

				String errorMessage = getActivity().getString(R.string.login_error);

				// The code picks the text added to the generic error, for example 3 gives
				// login_error, a space and the not-registered text. Codes without a case, such as
				// 5, show login_error alone.
				switch (data) {
				case 0:
					// The main screen opens on the registration-complete signal.
					CatfishPreferences pref = CatfishService.getCatfishPreferences();
					// The e-mail and password are written under "email" and "userkey" before the
					// registration-complete signal moves on to the main screen.
					pref.edit().putString("email", mEmail).commit();
					pref.edit().putString("userkey", mPass).commit();
					break;

				case 2:
					errorMessage += " " + getActivity().getString(R.string.register_error_account_already_used);
					break;

				case 3:
					errorMessage += " " + getActivity().getString(R.string.register_error_account_not_register);
					break;

				case 6:
					errorMessage += " " + getActivity().getString(R.string.register_error_auth_error);
					break;

				case 9:
					errorMessage += " " + getActivity().getString(R.string.register_error_invalid_email);
					break;
				}

				// Any non-zero code is a failure and undoes DisableLogin and the overlay, just as
				// onError does.
				if (data != 0) {
					EnableLogin();
					AlbusUtils.setToastView(getActivity(), errorMessage);

					mLlProgress.setVisibility(View.GONE);
					mShadow.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Bradera is started in onResume but finished in onStop, so it is restarted each time the
		// fragment returns to the foreground.
		mBradera.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		mBradera.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	@Override
	public void onBraderaStarted() {
		Log.d(TAG, "onBraderaStarted LoginFragment");
	}

	@Override
	public void onBraderaStopped() {
		Log.d(TAG, "onBraderaStopped LoginFragment");
	}

	@Override
	public void onRegisterProgress() {
		Log.d(TAG, "onRegisterProgress LoginFragment");
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}

	@Override
	public void onSignalRegistrationError() {
		Log.d(TAG, "onSignalRegistrationError LoginFragment");
	}

	@Override
	public void onSignalRegistrationComplete() {
		Log.d(TAG, "onSignalRegistrationComplete LoginFragment");

		mLlProgress.setVisibility(View.GONE);
		mShadow.setVisibility(View.GONE);

		Intent intent = new Intent(getActivity(), AlbusMainActivity.class);
		// Clearing the task removes RegisterActivity, so Back from the main screen does not come
		// back to this login page.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onSignalUserNeedToLogin() {
		Log.d(TAG, "onSignalUserNeedToLogin LoginFragment");
	}

	@Override
	public void onSignalUserNeedToUpgrade(String currentpin) {
		Log.d(TAG, "onSignalUserNeedToUpgrade LoginFragment");
	}
}
