/*
 * Runs a sign-up screen where the user enters an email, a confirmation of that email and a
 * password, then submits them. Text-change listeners on the three fields update shared flags and
 * call validateEdittext, which turns the register button on or off. A delayed Runnable shows a
 * field error only after the user pauses typing. Pressing the button checks for a network and
 * opens a confirmation dialog; accepting it shows a progress overlay and calls executeRegister,
 * whose callback either saves the credentials and opens the profile setup screen or restores the
 * button and shows an error toast.
 */
package com.dornebex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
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

import com.dornebex.activity.RegisterActivity;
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

/**
 * Also serves as the IBradera listener handed to the Bradera helper; its callbacks below only log,
 * and onSignalEvent returns false.
 */
public class RegistrationFragment extends Fragment implements View.OnClickListener, IBradera {

    private static final String TAG = "RegristationFragment";

    private Button mBtnRegister = null;
    private CustomEditText mCetEmail = null;
    private CustomEditText mCetPass = null;
    private CustomEditText mCetEmailCek = null;
    private LinearLayout mLlProgress = null;
    private TextView mTvTerm = null;
    private View mShadow = null;

    /**
     * Created in onCreate, before any view exists, and used by executeRegister and the lifecycle
     * methods.
     */
    private Bradera mBradera = null;

    /**
     * Used only to post mShowError with a delay of mIdle milliseconds.
     */
    private Handler mHandler = new Handler();
    private Runnable mShowError = null;

    /**
     * Last text seen by the email and password listeners; executeRegister sends exactly these
     * values.
     */
    private String mEmail = null;
    private String mPass = null;

    /**
     * mIsFinished set to true makes any pending mShowError run do nothing, so an error queued
     * while the user was typing does not appear once the field became valid.
     */
    private boolean mIsPassCorrect = false;
    private boolean mIsEmailCorrect = false;
    private boolean mIsFinished = false;

    /**
     * Delay in milliseconds before a queued error check runs; mShowError compares against mIdle
     * minus 500 ms.
     */
    private long mIdle = 1250;
    private long mLastEdit = 0;

    public static RegistrationFragment newInstance() {
        RegistrationFragment page = new RegistrationFragment();
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBradera = new Bradera(getActivity(), this, new SignalBinderRegistration());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView RegFragment");
        View v = inflater.inflate(R.layout.fragment_register, container, false);

		/*
         * init layout view
		 */
        mBtnRegister = (Button) v.findViewById(R.id.btn_register);
        mTvTerm = (TextView) v.findViewById(R.id.tv_term);
        mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);
        mShadow = v.findViewById(R.id.view_shadow);

		/*
         * init tv term
		 */
        String term = getString(R.string.reg_click_terms,
                getString(R.string.terms_url));
        // The terms text is built from a format string with the URL inserted and parsed as HTML;
        // LinkMovementMethod makes the resulting links respond to taps.
        mTvTerm.setText(Html.fromHtml(term), TextView.BufferType.SPANNABLE);
        mTvTerm.setMovementMethod(LinkMovementMethod.getInstance());

		/*
         * init edittext view
		 */
        mCetEmail = (CustomEditText) v.findViewById(R.id.cet_email);
        mCetEmail.setEmailInput(getString(R.string.your_email));
        mCetEmail.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {

            @Override
            public void onTextChanged(EditText view) {
                mEmail = view.getText().toString();
                if (mEmail != null) {
                    // A valid email hides the error at once; an invalid one records the edit time
                    // and queues mShowError rather than showing the error immediately.
                    if (AlbusUtils.isEmailValid(mEmail)) {
                        mCetEmail.hideErrorView();

                        mIsEmailCorrect = true;
                        mIsFinished = true;
                    } else {
                        mIsFinished = false;
                        mIsEmailCorrect = false;
                        mLastEdit = System.currentTimeMillis();
                        mHandler.postDelayed(mShowError, mIdle);
                    }
                }

                // Flags the confirmation field when it already holds a different address; a
                // matching value is not cleared here, only by the confirmation field's own
                // listener.
                if ((mCetEmailCek.getEmailText() != null)
                        && !mCetEmailCek.getEmailText().equals("")
                        && !mCetEmailCek.getEmailText().equals(mEmail)) {
                    mCetEmailCek.setErrorView(getString(R.string.email_invalid));
                }

                validateEdittext();
            }
        });
        mCetEmailCek = (CustomEditText) v.findViewById(R.id.cet_email_cek);
        mCetEmailCek.setEmailInput(getString(R.string.confirm_email));
        mCetEmailCek.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {

            @Override
            public void onTextChanged(EditText view) {
                String email = mCetEmail.getEmailText();
                String emailToCek = view.getText().toString();

                // The comparison uses String.equals, so it is exact and case-sensitive; this
                // listener never calls validateEdittext, so the button state is left to the other
                // two listeners.
                if ((email == null) || email.equals("")) {
                    mIsFinished = false;
                    mIsEmailCorrect = false;

                    mCetEmail.setErrorView(getString(R.string.email_invalid));
                } else {
                    if (emailToCek != null) {
                        if (emailToCek.equals(email)) {
                            mCetEmailCek.hideErrorView();
                        } else {
                            mCetEmailCek.setErrorView(getString(R.string.email_invalid));
                        }
                    }
                }
            }
        });
        mCetPass = (CustomEditText) v.findViewById(R.id.cet_pass);
        mCetPass.setPassInput(getString(R.string.password));

        // Runs once per queued post. Example: an edit at t=0 queues a run at 1250; a second edit
        // at t=1000 sets mLastEdit to 1000 and queues a run at 2250. At 1250 the check is 1250 >
        // 1000+1250-500 = 1750, which is false, so nothing shows; at 2250 it is true, so only the
        // last pause shows an error.
        mShowError = new Runnable() {

            @Override
            public void run() {
                // isAdded keeps the run from calling getString after the fragment is detached.
                if ((System.currentTimeMillis() > mLastEdit + mIdle - 500)
                        && !mIsFinished && isAdded()) {
                    // An email error takes precedence; the password error is shown only when the
                    // email is already correct.
                    if (!mIsEmailCorrect) {
                        mCetEmail.setErrorView(getString(R.string.email_invalid));
                    } else if (!mIsPassCorrect) {
                        mCetPass.setErrorView(getString(R.string.pass_6));
                    }
                }
            }
        };

        mCetPass.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {

            @Override
            public void onTextChanged(EditText view) {
                mPass = view.getText().toString();

                // The password is judged only while the email is valid. A null mEmail (email never
                // typed) disables the button, and a non-null invalid email leaves everything
                // unchanged.
                if (mEmail != null) {
                    if (AlbusUtils.isEmailValid(mEmail)) {
                        // Six or more characters pass. Example: "abcde" has length 5, so the flags
                        // go false and an error is queued.
                        if (mPass.length() >= 6) {
                            mCetPass.hideErrorView();

                            mIsPassCorrect = true;
                            mIsFinished = true;
                        } else {

                            mIsFinished = false;
                            mIsPassCorrect = false;
                            // The error is hidden even on failure; it can reappear only through
                            // the delayed mShowError.
                            mCetPass.hideErrorView();

                            mLastEdit = System.currentTimeMillis();
                            mHandler.postDelayed(mShowError, mIdle);

                        }
                        validateEdittext();
                    }
                } else {
                    DisableRegister();
                }
            }
        });


		/*
		 * Register onclick
		 */
        mBtnRegister.setOnClickListener(this);
        // Setting a listener, even null, makes the shadow clickable, so while it is visible it
        // takes taps meant for the controls beneath it.
        mShadow.setOnClickListener(null);

        return v;
    }


    /**
     * Enables the button only when the password flag is set and mEmail passes the email check
     * again at call time.
     */
    public void validateEdittext() {

        if (mIsPassCorrect && AlbusUtils.isEmailValid(mEmail)) {
            EnableRegister();
        } else {
            DisableRegister();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:


                // Without a network only a toast is shown and no dialog opens.
                if (AlbusUtils.isNetworkAvailable(getActivity())) {

                    mCetPass.clearFocus();
                    mCetEmail.clearFocus();

                    Bundle bundle = new Bundle();
                    // The bundle carries the dialog id and the email to the dialog shown with the
                    // same id.
                    bundle.putInt("dialog", 41);
                    bundle.putString("email", mEmail);
                    AlbusDialog.showDialog(41, new verifyDialog(),
                            getActivity(), bundle,
                            getActivity().getSupportFragmentManager());
                } else {
                    AlbusUtils.setToastView(getActivity(),
                            getString(R.string.check_connection));
                }

                break;

            default:
                break;
        }
    }

    /**
     * Only onCreateDialog does work: it attaches yes and no handlers for this dialog id.
     */
    private class verifyDialog implements AlbusDialogInterface {

        @Override
        public void onShowDialog(int id, final DialogFragment dialog, View view, Bundle bundle) {
        }

        @Override
        public void onCreateDialog(int id, final DialogFragment dialog, View view,
                                   Bundle bundle, Context context) {
            AlbusDialog.setOnActionClickListener(id, new AlbusDialog.OnActionClickListener() {

                // The steps run in order: dismiss the dialog, hide the keyboard, show the overlay,
                // start the request, then disable the button so repeat taps do nothing until the
                // callback re-enables it. The casts require the host activity to be a
                // RegisterActivity.
                @Override
                public void onActionYesListener() {

                    // start register
                    dialog.dismiss();

                    ((RegisterActivity) getActivity()).dismissKeyboard(mCetEmail);
                    ((RegisterActivity) getActivity()).dismissKeyboard(mCetPass);

                    mCetEmail.clearFocus();
                    mCetPass.clearFocus();

                    mLlProgress.setVisibility(View.VISIBLE);
                    mShadow.setVisibility(View.VISIBLE);

                    executeRegister();
                    // disable button
                    DisableRegister();
                }

                @Override
                public void onActionNoListener() {
                    // Declining restores the button and returns focus to the email field without
                    // sending anything.
                    dialog.dismiss();
                    EnableRegister();
                    mCetEmail.requestFocus();
                }
            });
        }

        @Override
        public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
        }

        @Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
			
		}
	}

	/**
	 * The disabled look is a separate drawable, so the enabled flag and the background are always
	 * changed together.
	 */
	private void DisableRegister() {
		mBtnRegister.setEnabled(false);
		mBtnRegister.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}

	private void EnableRegister() {
		mBtnRegister.setEnabled(true);
		mBtnRegister.setBackgroundResource(R.drawable.button_blue_onclick);
	}
	
	private void executeRegister() {
		// The same Account is stored on mBradera and passed to accountRegister.
		Account account = new Account();
		account.setEmail(mEmail);
		account.setPassword(mPass);
		mBradera.setAccount(account);
	
		// onSuccess only logs; the outcome is decided in onData from the returned code.
		mBradera.accountRegister(account, new Callback.FetchIntegerObjectCallback() {
			
			@Override
			public void onSuccess() {
				Log.d(TAG, "-- onSuccess() : accountRegister --");				
			}
			
			@Override
			public void onError() {
				// On failure the button, the toast and the overlay state are restored, so the user
				// can try again.
				Log.d(TAG, "-- onError() : accountRegister --");
				
				EnableRegister();
				AlbusUtils.setToastView(getActivity(),
						getString(R.string.register_error));
				
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
			}
			
			@Override
			public void onData(Integer data) {
				Log.d(TAG, "-- onData() : accountRegister --" + ":" + data);
				
				String errorMessage = getActivity().getString(R.string.register_error);
				
				// Each listed nonzero code appends its own message to the generic one. Example:
				// data 2 gives the generic text, a space, then the account-already-used text; any
				// other nonzero code shows the generic text alone.
				switch (data) {
				case 0:
					DisableRegister();
					
					CatfishPreferences pref = CatfishService.getCatfishPreferences();
					// Code 0 stores the email and password under "email" and "userkey", each in
					// its own edit and commit.
					pref.edit().putString("email", mEmail).commit();
					pref.edit().putString("userkey", mPass).commit();
					
					Intent intent = new Intent(getActivity(), RegisterSettingProfileActivity.class);
					// NEW_TASK with CLEAR_TASK starts the profile screen in a fresh task, so the
					// current registration activity is not left on the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					
			        mLlProgress.setVisibility(View.GONE);
			        mShadow.setVisibility(View.GONE);
					break;
					
				case 2:
					errorMessage += " " + getActivity().getString(R.string.register_error_account_already_used);
					break;
					
				case 6:
					errorMessage += " " + getActivity().getString(R.string.register_error_auth_error);
					break;
					
				case 9:
					errorMessage += " " + getActivity().getString(R.string.register_error_invalid_email);
					break;
				}
				
				// Every code other than 0, listed or not, re-enables the button, shows the toast
				// and hides the overlay.
				if (data != 0) {
					EnableRegister();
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
        // The helper is started on each resume and finished on each stop, so it runs only while
        // the fragment is visible.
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
        // Destroyed last, pairing with the creation in onCreate.
        mBradera.destroy();
    }

	@Override
	public void onBraderaStarted() {
		Log.d(TAG, "onBraderaStarted RegistrationFragment");
	}

	@Override
	public void onBraderaStopped() {
		Log.d(TAG, "onBraderaStopped RegistrationFragment");
	}

	@Override
	public void onRegisterProgress() {
		Log.d(TAG, "onRegisterProgress RegistrationFragment");
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		// No signal is handled here; returning false reports the signal as not consumed.
		return false;
	}

}
