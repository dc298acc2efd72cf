/*
 * Lets the user enter the reset code and a new password for the email from the host intent, then
 * sends both through the Bradera client. The two field watchers keep mCode, mPass and
 * mIsPassCorrect current and enable the change button only when the code is non-empty and the
 * password has at least 6 characters. A short password gets a delayed error posted on mHandler
 * that appears only after typing pauses. On success the activity finishes, first opening
 * RegisterActivity page 3 unless identity is 8; the client is started in onResume, finished in
 * onStop and destroyed in onDestroy.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.RegisterActivity;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CircleImageView;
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

/**
 * Represents the fragment that verifies the reset code and sets a new password.
 */
public class ForgotVerifyPasswordFragment extends Fragment implements IBradera, View.OnClickListener {
	private static final String TAG = "ForgotVerifyPasswordFragment";
	private Button mBtnChange = null, mBtnCancel = null;
	private CustomEditText mCetResetCode = null, mCetPass = null;
	private LinearLayout mLlProgress = null;
	private CircleImageView mRivPp = null;
	private TextView mTvName = null;
	private View mShadow = null;
	private Handler mHandler = new Handler();
    private Runnable mShowError = null;
    /**
     * mIsPassCorrect holds the length check result; mIsFinished marks a password of at least 6
     * characters so any queued error post does nothing.
     */
    private boolean mIsPassCorrect = false, mIsFinished = false;
    /**
     * mIdle is the delay in milliseconds before an error post runs; mLastEdit is the time of the
     * latest short-password edit.
     */
    private long mIdle = 1250, mLastEdit = 0; // in milis
    private Bradera mBradera = null;
    private String mEmail = null, mName = null, mCode = null, mPass = null;
    
	/**
	 * Instance forgotVerifyPasswordFragment
	 * @return forgotVerifyPasswordFragment
	 */
	public static ForgotVerifyPasswordFragment newInstance() {
		ForgotVerifyPasswordFragment fragment = new ForgotVerifyPasswordFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the client is created, the email is read from the host's extras, which must exist
		// and hold an email for the comparison below; mName is loaded only when that email matches
		// the saved one and otherwise stays null.
		mBradera = new Bradera(getActivity(), this);
		// Get parameter
		mEmail = getActivity().getIntent().getExtras().getString("email", null);
		
		/* Retrieve this user's data */
		CatfishPreferences pref = CatfishService.getCatfishPreferences();
		
		/* Load current user email and name */
		if(mEmail.equals(pref.getString("email", "")))
			mName = pref.getString("name", "");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onForgotVerifyPasswordFragment");
		
		final View v = inflater.inflate(R.layout.fragment_forgot_verify, container, false);
		
		// Layout direction
		if (Utils.hasKitKat())
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if (Utils.hasJellyBeanMR1())
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		
		// Buttons
		mBtnChange = (Button) v.findViewById(R.id.btn_change);
		mBtnCancel = (Button) v.findViewById(R.id.btn_cancel);
		
		// Circle image view
		mRivPp = (CircleImageView) v.findViewById(R.id.riv_pp);
		
		// TextViews
		mTvName = (TextView) v.findViewById(R.id.tv_name);
		
		// Linear Layouts
		mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);
		
		// Views
		mShadow = v.findViewById(R.id.view_shadow);
		
		// Show email
		mTvName.setText(mEmail);
		
		// Custom edittexts
		mCetResetCode = (CustomEditText) v.findViewById(R.id.cet_reset_code);
		mCetResetCode.setNormalInput(getString(R.string.reset_code), true, true);
		mCetResetCode.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {

			@Override
			public void onTextChanged(EditText view) {
				// The code is stored on every edit, but the button is rechecked only once the
				// password field has produced text.
				mCode = view.getText().toString();
				if (mPass != null)
					validateEdittext();
			}
		});
		mCetPass = (CustomEditText) v.findViewById(R.id.cet_pass);
		mCetPass.setPassInput(getString(R.string.new_pass_hint));
		mShowError = new Runnable() {
	        
			@Override
	        public void run() {
	            // Each short edit posts another run, and only one firing more than 750 ms after
	            // the latest edit acts. Example: edits at 0 and 1000 ms post runs for 1250 and
	            // 2250; at 1250 the check 1250 > 1750 fails, at 2250 it passes and the error
	            // shows. isAdded keeps a detached fragment from reading resources.
	            if (System.currentTimeMillis() > (mLastEdit + mIdle - 500) && isAdded()) {
	            	
	            	// Skipped once the password has reached 6 characters, since posts from earlier
	            	// short edits may still be queued.
	            	if (!mIsFinished) {
	            		// no more typing, show error
		                mCetPass.setErrorView(getString(R.string.pass_6));
		                mIsPassCorrect = false;
	            	}
	            }
	        }
	    };
		mCetPass.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {

			@Override
			public void onTextChanged(EditText view) {
				mPass = view.getText().toString();
				
				// Until a code has been typed, the password is stored but the button stays
				// disabled and no length error is scheduled.
				if (mCode != null) {
					// Check the password length
					if (mPass.length() >= 6) {
						// Reaching 6 characters hides any shown error and sets mIsFinished so that
						// queued error posts do nothing.
						mCetPass.hideErrorView();
						mIsPassCorrect = true;
						mIsFinished = true;
						validateEdittext();
					} else {
						// Below 6 characters the button is disabled at once, while the error stays
						// hidden until typing pauses for the idle delay.
						mIsFinished = false;
						mIsPassCorrect = false;
						DisableChange();
						mCetPass.hideErrorView();
						
						// Waiting for user to finish typing
			            mLastEdit = System.currentTimeMillis();
				        mHandler.postDelayed(mShowError, mIdle);
					}
				} else {
					DisableChange();
				}
			}
		});
		
		// Listeners
		mBtnChange.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mShadow.setOnClickListener(null);

		return v;
	}
	
	/**
	 * Sends the reset code and the new password
	 */
	private void executeChangePassword() {
		Account account = new Account();
		account.setEmail(mEmail);
		account.setPassword(mPass);
		// The code is passed as a separate argument next to the account, which holds the email and
		// the new password.
		mBradera.accountResetPasswordVerify(account, mCode, new Callback() {

			@Override
			public void onSuccess() {
				// identity 8 only shows a success toast and finishes; any other value opens
				// RegisterActivity page 3, hides the overlay and then finishes.
				int id = getActivity().getIntent().getIntExtra("identity", -1);

				if (id == 8) {
					// Add toast message
					AlbusUtils.setToastView(getActivity(), getString(R.string.changed_pass_success));
					
					// finish forgot fragment activity if success
					((RegisterActivity) getActivity()).finish();
				} else {
					// Start login again
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					intent.putExtra("page", 3);
					startActivity(intent);
					mLlProgress.setVisibility(View.GONE);
					mShadow.setVisibility(View.GONE);
					((RegisterActivity) getActivity()).finish();
				}
			}
			@Override
			public void onError() {
				// On failure only the overlay is hidden; the typed code and password stay in place
				// so the user can try again.
				AlbusUtils.setToastView(getActivity(), getString(R.string.changed_pass_error));
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Disables btnChange
	 */
	private void DisableChange() {
		mBtnChange.setEnabled(false);
		mBtnChange.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}
	/**
	 * Enables btnChange
	 */
	private void EnableChange() {
		mBtnChange.setEnabled(true);
		mBtnChange.setBackgroundResource(R.drawable.button_blue_onclick);
	}
	/**
	 * Validate resetCode and password
	 */
	public void validateEdittext() {
		// mCode must be non-null here; both watchers call this only after the code field has
		// produced text.
		if (mIsPassCorrect && !mCode.equals(""))
			EnableChange();
		else
			DisableChange();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_change:
				if (AlbusUtils.isNetworkAvailable(getActivity())) {
					// Both fields lose focus and their keyboards are dismissed before the overlay
					// shows; the host must be a RegisterActivity for the casts.
					mCetPass.clearFocus();
					mCetResetCode.clearFocus();
					((RegisterActivity) getActivity()).dismissKeyboard(mCetPass);
					((RegisterActivity) getActivity()).dismissKeyboard(mCetResetCode);
					mLlProgress.setVisibility(View.VISIBLE);
					mShadow.setVisibility(View.VISIBLE);
					executeChangePassword();
				} else {
					// Without a network nothing is sent and the overlay is never shown.
					AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
				}
				break;
			case R.id.btn_cancel:
				// Cancel only finishes the activity, without contacting the server.
				getActivity().finish();
				break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The client runs between onResume and onStop and is destroyed together with the fragment.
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
	public void onRegisterProgress() { }
	@Override
	public void onBraderaStarted() { }
	@Override
	public void onBraderaStopped() { }
	@Override
	public boolean onSignalEvent(Signal signal) { return false; }
}
