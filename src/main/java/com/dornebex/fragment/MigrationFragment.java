/*
 * Collects an email, a confirmation email and a password, and enables the register button only
 * when the email is valid and the password has at least six characters. Text-change listeners on
 * the three CustomEditText fields write mEmail and mPass and call validateEdittext, which switches
 * the button through EnableRegister and DisableRegister. A Handler-posted Runnable shows the
 * short-password error once typing pauses. Register opens a confirmation dialog whose yes action
 * calls executeRegister on the Bradera instance. That instance is created in onCreate, started in
 * onResume, finished in onStop and destroyed in onDestroy.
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

public class MigrationFragment extends Fragment implements View.OnClickListener, IBradera {
	private static final String TAG = "MigrationFragment";
	private Button mBtnRegister = null;
	private CustomEditText mCetEmail = null;
	/**
	 * Assigned after the email listener is registered; that listener reads it only when text
	 * changes, by which time onCreateView has finished.
	 */
	private CustomEditText mCetEmailCek;
	private CustomEditText mCetPass = null;
	private Button mBtnLogin = null;
	private LinearLayout mLlProgress = null;
	private TextView mTvTerm = null;
	private View mShadow = null;

	private Bradera mBradera = null;

	private Handler mHandler = new Handler();
	/**
	 * Posted with a delay of mIdle after each short-password edit and removed in onDestroyView.
	 */
	private Runnable mShowError = null;
	private String mEmail = null;
	private String mPass = null;
	/**
	 * True once the password has at least six characters; validateEdittext needs it to enable
	 * register.
	 */
	private boolean mIsPassCorrect = false;
	/**
	 * Set together with mIsPassCorrect; when true, a pending mShowError run shows nothing.
	 */
	private boolean mIsFinished = false;
	/**
	 * Milliseconds mShowError waits after a short-password edit before it may show the error.
	 */
	private long mIdle = 1250;
	private long mLastEdit = 0;

	public static MigrationFragment newInstance() {
		MigrationFragment page = new MigrationFragment();
		return page;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fragment is passed as the IBradera listener, so the onBradera* and onSignalEvent
		// methods below receive its events.
		mBradera = new Bradera(getActivity(), this, new SignalBinderRegistration());
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView MigrationFragment");
        View v = inflater.inflate(R.layout.fragment_migrate, container, false);
        mBtnRegister = (Button) v.findViewById(R.id.btn_register);
        mBtnLogin = (Button) v.findViewById(R.id.btn_signin);
        mTvTerm = (TextView) v.findViewById(R.id.tv_term);
        mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);
        mShadow = v.findViewById(R.id.view_shadow);
		String term = getString(R.string.reg_click_terms,
				getString(R.string.terms_url));
		// The terms string is rendered as HTML, and LinkMovementMethod makes its links respond to
		// taps.
		mTvTerm.setText(Html.fromHtml(term), TextView.BufferType.SPANNABLE);
		mTvTerm.setMovementMethod(LinkMovementMethod.getInstance());
        mCetEmail = (CustomEditText) v.findViewById(R.id.cet_email);
        mCetEmail.setEmailInput(getString(R.string.your_email));
        mCetEmail.setOnActionEdittextChangeClickListener( new CustomEditText.OnActionEditTextChange() {
            @Override
            public void onTextChanged( EditText view) {
                mEmail = view.getText().toString();
                // The button state is only re-evaluated from this field once a password has been
                // typed.
                if (mPass!=null)
                {
                    validateEdittext();
                }
                // A mismatch is flagged on the confirmation field only when that field is
                // non-empty and differs from the new email.
                if (mCetEmailCek.getEmailText()!=null&&!mCetEmailCek.getEmailText().equals("")&&!mCetEmailCek.getEmailText().equals(mEmail))
                    mCetEmailCek.setErrorView(getString(R.string.email_invalid));
            }
        });
        mCetEmailCek = (CustomEditText) v.findViewById(R.id.cet_email_cek);
        mCetEmailCek.setEmailInput(getString(R.string.confirm_email));
        mCetEmailCek.setOnActionEdittextChangeClickListener( new CustomEditText.OnActionEditTextChange() {
            @Override
            public void onTextChanged( EditText view) {
                String email = mCetEmail.getEmailText();
                String emailToCek = view.getText().toString();
                // With the primary email empty, typing a confirmation flags the primary field
                // instead of comparing.
                if (email!=null&&!email.equals(""))
                {
                    if (emailToCek!=null)
                    {
                        if (emailToCek.equals(email))
                        {
                            mCetEmailCek.hideErrorView();
                        }
                        else
                        {
                            mCetEmailCek.setErrorView(getString(R.string.email_invalid));
                        }
                    }
                }
                else
                {
                    mCetEmail.setErrorView(getString(R.string.email_invalid));
                }

            }
        });
        mCetPass = (CustomEditText) v.findViewById(R.id.cet_pass);
        mCetPass.setPassInput(getString(R.string.password));

        // Shows the short-password error only once typing has been idle for a while
        mShowError = new Runnable() {

            @Override
            public void run() {
                // Each edit moves mLastEdit, so only the run posted after the last edit passes.
                // Example: edits at 0 and 1000 ms; the first run fires at 1250 and fails because
                // 1250 is not above 1000+1250-500=1750, and the second fires at 2250 and shows the
                // error.
                if (System.currentTimeMillis()>mLastEdit+mIdle-500&&!mIsFinished)
                {
                    mCetPass.setErrorView(getString(R.string.pass_6));
                    mIsPassCorrect = false;
                }

            }
        };
        mCetPass.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {
            @Override
            public void onTextChanged( EditText view) {
                mPass = view.getText().toString();
                // The flags are set before the email checks, so they hold even when mEmail is null
                // or invalid; with an invalid email the button state is left unchanged.
                mIsPassCorrect = mPass.length() >= 6;
                mIsFinished = mIsPassCorrect;

                if ( mEmail!=null ) {
                    if (AlbusUtils.isEmailValid(mEmail)) {
                        if (mPass.length() >= 6) {
                            mCetPass.hideErrorView();
                            mIsPassCorrect = true;
                            mIsFinished = true;
                        } else {
                            mIsFinished = false;
                            mIsPassCorrect = false;
                            // The error is hidden right away and shown later by mShowError only if
                            // typing stays idle.
                            mCetPass.hideErrorView();
                            mLastEdit = System.currentTimeMillis();
                            mHandler.postDelayed(mShowError, mIdle);

                        }
                        validateEdittext();

                    }
                } else {
                    // No email typed yet, so register stays off whatever the password.
                    DisableRegister();
                }
            }
        });
        mBtnRegister.setOnClickListener(this);
        // Setting a listener makes the shadow clickable, so while it is visible it takes taps
        // meant for views beneath it.
        mShadow.setOnClickListener(null);
        mBtnLogin.setOnClickListener(this);
        // Login is usable from the start, unlike register, which depends on the input.
        mBtnLogin.setEnabled(true);
        mBtnLogin.setBackgroundResource(R.drawable.button_blue_onclick);
        return v;

    }

	/**
	 * Enables register only when both the password-length flag and the email check pass; otherwise
	 * disables it.
	 */
	public void validateEdittext() {
        if (mIsPassCorrect&&AlbusUtils.isEmailValid(mEmail)) {
            EnableRegister();
        }
        else
        {
            DisableRegister();
        }
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_register:
			// Without a network only a toast is shown. Otherwise dialog id 41 is opened with the
			// email in its bundle, and verifyDialog supplies its yes and no handling.
			if (AlbusUtils.isNetworkAvailable(getActivity())) {
                mCetPass.clearFocus();
                mCetEmail.clearFocus();
                Bundle bundle = new Bundle();
                bundle.putInt("dialog", 41);
                bundle.putString("email",mEmail);
                AlbusDialog.showDialog(41, new verifyDialog(),getActivity(),bundle,getActivity().getSupportFragmentManager());

			} else {
				AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
			}

			break;
		case R.id.btn_signin:
			// Page 3 is passed as the "page" extra to RegisterActivity.
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			intent.putExtra("page", 3);
			startActivity(intent);
			break;

		default:
			break;
		}
		return;

	}

	private void DisableRegister() {
		mBtnRegister.setEnabled(false);
		mBtnRegister.setBackgroundResource(R.drawable.bg_btn_blue_disable);

	}

	private void EnableRegister() {
		mBtnRegister.setEnabled(true);
		mBtnRegister.setBackgroundResource(R.drawable.button_blue_onclick);
	}

	/**
	 * Builds the account from mEmail and mPass and stores both in CatfishPreferences under "email"
	 * and "userkey" before the registration call. The callbacks hide the progress overlay; success
	 * and already-registered both open profile setup.
	 */
	private void executeRegister() {
		Account account = new Account();
		account.setEmail(mEmail);
		account.setPassword(mPass);
        CatfishPreferences pref = CatfishService.getCatfishPreferences();
        // Each value is written through its own editor and commit, so the two writes are separate.
        pref.edit().putString("email", mEmail).commit();
        pref.edit().putString("userkey", mPass).commit();
		mBradera.setAccount(account);

		mBradera.accountRegisterExisting(account, new Callback.RegistrationCallback() {

			@Override
			public void onSuccess() {
                DisableRegister();
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity()
				.getApplicationContext(), RegisterSettingProfileActivity.class);
				
				// NEW_TASK with CLEAR_TASK clears the current task, so Back does not return to
				// this screen.
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK));

			}

			@Override
			public void onAlreadyRegistered() {
                DisableRegister();
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity()
				.getApplicationContext(), RegisterSettingProfileActivity.class);
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK));

			}

			@Override
			public void onError() {
				// Re-enables register, which the dialog's yes action had disabled, so the user can
				// retry.
				EnableRegister();
				AlbusUtils.setToastView(getActivity(),getString(R.string.register_error));
                mLlProgress.setVisibility(View.GONE);
                mShadow.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paired with start in onResume: each resume starts the instance and each stop finishes
		// it.
		mBradera.finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		mBradera.start();

	}

	@Override
	public void onDestroyView() {
		// Drops a pending error run so it cannot touch mCetPass after the view is gone.
		mHandler.removeCallbacks(mShowError);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();

	}

	@Override
	public void onBraderaStarted() {
		Log.d(TAG, "onBraderaStarted MigrationFragment");
	}

	@Override
	public void onBraderaStopped() {
		Log.d(TAG, "onBraderaStopped MigrationFragment");
	}

	@Override
	public void onRegisterProgress() {
		Log.d(TAG, "onRegisterProgress MigrationFragment");
		
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		switch (signal) {
		// A registration reported by signal reinitialises the instance and opens profile setup in
		// a cleared task, as the register callbacks do.
		case ACCOUNT_REGISTERED:
			mBradera.reInit();
			startActivity(new Intent(getActivity().getApplicationContext(),
					RegisterSettingProfileActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			break;

		default:
			break;
		}
		// Returns false for every signal, including the one it handles.
		return false;
	}

    /**
     * Only onCreateDialog does work: it attaches yes and no handlers to the dialog with the given
     * id.
     */
    private class verifyDialog implements AlbusDialogInterface {

        @Override
        public void onShowDialog(int id, DialogFragment dialog,
                View contentView, Bundle extras) {

        }

        @Override
        public void onDismissDialog(int id, DialogFragment dialog,
                View contentView, Bundle extras) {

        }

        @Override
        public void onCancelDialog(int id, DialogInterface dialogInterface,
                Context context) {

        }

        @Override
        public void onCreateDialog(int id, DialogFragment dialog,
                View contentView, Bundle extras, Context context) {

            AlbusDialog.setOnActionClickListener(id,
                    new AlbusDialog.OnActionClickListener() {
                        @Override
                        public void onActionYesListener() {
                            ((RegisterActivity) getActivity()).dismissKeyboard(mCetEmail);
                            ((RegisterActivity) getActivity()).dismissKeyboard(mCetPass);
                            mCetEmail.clearFocus();
                            mCetPass.clearFocus();
                            // The progress overlay and shadow stay visible until a registration
                            // callback hides them.
                            mLlProgress.setVisibility(View.VISIBLE);
                            mShadow.setVisibility(View.VISIBLE);

                            executeRegister();

                            // Register stays disabled while the request runs; onError turns it
                            // back on.
                            DisableRegister();

                        }

                        @Override
                        public void onActionNoListener() {
                            // Declining re-enables register and returns focus to the email field
                            // for edits.
                            EnableRegister();

                            mCetEmail.requestFocus();
                        }
                    });

        }
    }
}
