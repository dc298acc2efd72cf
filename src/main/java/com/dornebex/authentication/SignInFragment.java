/*
 * Runs the sign-in screen. Two custom edit texts feed cached email and password values, and the
 * sign-in button is enabled only while the email validates and the password is non-empty. A click
 * checks the network, hides the keyboard and opens a login confirmation dialog. Confirming shows a
 * progress overlay, sets the static back-button flag and submits an Account through the Bradera
 * helper, whose integer result either saves the credentials or shows an error and restores the
 * form. The helper is created in onCreate, started on every resume, finished on every stop and
 * destroyed in onDestroy.
 */
package com.dornebex.authentication;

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

public class SignInFragment extends Fragment implements IBradera, IBradera.IBraderaRegistration  {
    private static final String TAG = SignInFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it and it outlives this fragment. It is set true when the
     * login is sent and false on both failure paths; nothing in this class resets it after a
     * successful login.
     */
    public static Boolean disableBackButton = false;
    private CustomEditText mCetEmail, mCetPassword;
    private TextView mTvForgot;
    private Button mBtnSignIn;
    private LinearLayout mLlProgress;
    private View mShadow;
    /**
     * Both stay null until their field first reports a text change, and the null checks in
     * EditTextChange depend on that.
     */
    private String mEmail, mPassword;
    /**
     * Captured by the password change handler; executeLogin reads the password from this view, so
     * it is null until the password field has been edited.
     */
    private EditText mEtPassword;
    private Bradera mBradera;

    public static SignInFragment newInstance() {
        SignInFragment fragment = new SignInFragment();
        return fragment;
    }

    public SignInFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreate() --");
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView so it lasts for the whole fragment lifetime; this
        // fragment serves as both listener interfaces.
        mBradera = new Bradera(getActivity(), this, new SignalBinderRegistration());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreateView() --");
        View v;

        v = inflater.inflate(R.layout.fragment_login, container, false);
        // KitKat and newer follow the locale's direction, and API 17 up to KitKat is forced to
        // left-to-right. Older platforms lack setLayoutDirection, so they are left alone.
        if (Utils.hasKitKat())
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        else if (Utils.hasJellyBeanMR1())
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        init(v);

        return v;
    }

    @Override
    public void onStop() {
        Log.d(TAG, "-- onStop() --");
        super.onStop();
        // Pairs with start() in onResume, so the helper runs only while the fragment is in the
        // foreground.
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

        mBtnSignIn = (Button) v.findViewById(R.id.btn_login);
        // One listener class serves both the button and the forgot link and dispatches on the view
        // id.
        mBtnSignIn.setOnClickListener(new ViewOnclick());

        mCetEmail = (CustomEditText) v.findViewById(R.id.cet_email);
        mCetEmail.setEmailInput(getString(R.string.your_email));
        mCetEmail.setOnActionEdittextChangeClickListener(new EditTextChange(R.id.cet_email));

        mCetPassword = (CustomEditText) v.findViewById(R.id.cet_pass);
        mCetPassword.setPassInput(getString(R.string.password));
        mCetPassword.setOnActionEdittextChangeClickListener(new EditTextChange(R.id.cet_pass));

        mTvForgot = (TextView) v.findViewById(R.id.tv_forgot);
        mTvForgot.setOnClickListener(new ViewOnclick());

        mShadow = v.findViewById(R.id.view_shadow);
        // Setting even a null listener makes the overlay clickable, so while it is shown it
        // swallows taps meant for the form underneath.
        mShadow.setOnClickListener(null);

        mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);
    }

    /**
     * Enabled state and background are always changed together, so the look matches whether the
     * button responds.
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

    /**
     * The email comes from the cached value and the password is read fresh from the captured view.
     * Reaching this without a password edit would hit a null mEtPassword, but enabling the button
     * requires one.
     */
    public void executeLogin() {
        Log.d(TAG, "-- executeLogin() --");

        Account account = new Account();
        account.setEmail(mEmail);
        account.setPassword(mEtPassword.getText().toString());

        mBradera.accountLogin(account, new SignInCallback());
    }

    private void showLoginDialog() {
        Bundle data = new Bundle();
        data.putInt("dialog", AlbusDialog.DIALOG_LOGIN_ALERT);
        // The dialog id is passed both as an argument and in the bundle under "dialog".
        // SignInDialog supplies the button callbacks.
        AlbusDialog.showDialog(AlbusDialog.DIALOG_LOGIN_ALERT, new SignInDialog(), getActivity(), data, getActivity().getSupportFragmentManager());
    }

    @Override
    public void onBraderaStarted() {
        Log.d(TAG, "-- onBraderaStarted() --");
    }

    @Override
    public void onBraderaStopped() {
        Log.d(TAG, "-- onBraderaStopped() --");
    }

    // IBraderaRegistration
    @Override
    public void onRegisterProgress() {
        Log.d(TAG, "-- onRegisterProgress() --");
    }

    @Override
    public boolean onSignalEvent(Signal signal) {
        Log.d(TAG, "-- onSignalEvent() --");
        // Declines every signal by returning false.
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
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The overlay shown during login is hidden before leaving. The cleared task keeps the
        // authentication screens out of the back stack.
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

    private void tvForgotClick() {
        Log.d(TAG, "-- tvForgotClick() --");
        Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
        // The "page" extra tells AuthenticationActivity to open the forgot-password page.
        intent.putExtra("page", AuthenticationType.FORGOT_PASSWORD);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_left, R.anim.stay);
    }

    private void btnSignInClick() {
        Log.d(TAG, "-- btnSignInClick() --");
        // When offline, only a toast is shown and the button state is left unchanged.
        if (AlbusUtils.isNetworkAvailable(getActivity())) {
            mCetEmail.clearFocus();
            mCetPassword.clearFocus();

            ((AuthenticationActivity)getActivity()).dismissKeyboard(mCetEmail);
            ((AuthenticationActivity)getActivity()).dismissKeyboard(mCetPassword);

            // Disabling first stops repeated taps from opening more dialogs; the dialog's no
            // action or its dismissal turns the button back on.
            buttonDeactivated();
            showLoginDialog();
        } else
           AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
    }

    private class EditTextChange implements CustomEditText.OnActionEditTextChange {
        private int editTextId;

        public EditTextChange(int editTextId) {
            this.editTextId = editTextId;
        }

        @Override
        public void onTextChanged(EditText view) {
            // The id fixed at construction picks the handler, so each field gets its own instance.
            switch (editTextId) {
                case R.id.cet_email:
                    cetEmailTextChanged(view);
                    break;
                case R.id.cet_pass:
                    cetPasswordTextChanged(view);
                    break;
            }
        }

        private void cetEmailTextChanged(EditText editText) {
            Log.d(TAG, "-- cetEmailTextChanged() --");
            mEmail = editText.getText().toString();

            // Editing the email never enables the button until the password field has reported at
            // least one change.
            if (mPassword == null) {
                buttonDeactivated();
            } else {
                isValid();
            }
        }

        private void cetPasswordTextChanged(EditText editText) {
            Log.d(TAG, "-- cetPasswordTextChanged() --");
            mEtPassword = editText;
            mPassword = editText.getText().toString();

            // The email is checked before the password, so an invalid email keeps the button off
            // whatever the password holds.
            if (mEmail == null || !AlbusUtils.isEmailValid(mEmail)) {
                buttonDeactivated();
            } else {
                isValid();
            }
        }

        private void isValid() {
            Log.d(TAG, "-- isValid() --");
            // For example, a valid email with password "" disables the button, and the same email
            // with "x" enables it.
            if (AlbusUtils.isEmailValid(mEmail) && !mPassword.equals("")) {
                buttonActivated();
            } else {
                buttonDeactivated();
            }
        }
    }

    private class ViewOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_forgot:
                    tvForgotClick();
                    break;
                case R.id.btn_login:
                    btnSignInClick();
                    break;
            }
        }
    }

    private class SignInDialog implements AlbusDialogInterface {
        @Override
        public void onShowDialog(int id, DialogFragment dialog, View view, Bundle bundle) {

        }

        @Override
        public void onCreateDialog(final int id, final DialogFragment dialog, View view, Bundle bundle, Context ctx) {
            AlbusDialog.setOnActionClickListener(id, new AlbusDialog.OnActionClickListener() {
                @Override
                public void onActionYesListener() {
                    // The dialog is not dismissed here. The overlay and flag stay set until the
                    // callback reports a failure or registration completes.
                    mCetEmail.clearFocus();
                    mCetPassword.clearFocus();

                    mLlProgress.setVisibility(View.VISIBLE);
                    mShadow.setVisibility(View.VISIBLE);
                    disableBackButton = true;

                    executeLogin();
                }

                @Override
                public void onActionNoListener() {
                    // The no action dismisses the dialog and re-enables the button, which
                    // onDismissDialog also does.
                    dialog.dismiss();

                    buttonActivated();
                }
            });
        }

        @Override
        public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
            buttonActivated();
        }

        @Override
        public void onCancelDialog(int id, DialogInterface dialog, Context ctx) {

        }
    }

    private class SignInCallback implements Callback.FetchIntegerObjectCallback {

        @Override
        public void onSuccess() {
            Log.d(TAG, "-- onSuccess() --");
        }

        @Override
        public void onError() {
            // Undoes everything the yes action set: overlay, shadow, back flag and button state.
            Log.d(TAG, "-- onError() --");
            AlbusUtils.setToastView(getActivity(), getString(R.string.login_error));
            mLlProgress.setVisibility(View.GONE);
            mShadow.setVisibility(View.GONE);
            disableBackButton = false;

            buttonActivated();
        }

        @Override
        public void onData(Integer data) {
            // Unboxing a null result would throw NullPointerException.
            int dataEnum = data;

            Log.d(TAG, "-- onData() --:"+dataEnum);
            // Codes 2, 6, 9 and 3 append a detail to the base message. For example, 3 gives the
            // login error, a space and the not-registered text. Other nonzero codes show only the
            // base text.
            String errorMessage = getActivity().getString(R.string.login_error);
            switch (dataEnum) {
                case 2:
                    errorMessage += " " + getActivity().getString(R.string.register_error_account_already_used);
                    break;
                case 6:
                    errorMessage += " " + getActivity().getString(R.string.register_error_auth_error);
                    break;
                case 9:
                    errorMessage += " " + getActivity().getString(R.string.register_error_invalid_email);
                    break;
                case 3:
                    errorMessage += " " + getActivity().getString(R.string.register_error_account_not_register);
                    break;
            }

            // Zero means success. Email and password are saved under "email" and "userkey" in two
            // separate commits, and the overlay and back flag are left as set.
            if (dataEnum == 0) {
                CatfishPreferences pref = CatfishService.getCatfishPreferences();
                pref.edit().putString("email", mEmail).commit();
                pref.edit().putString("userkey", mEtPassword.getText().toString()).commit();

                // Logs only whether a session key is stored, never its value.
                String session = pref.getString("session_key", "");

                Log.d(TAG, "... session: " + (session.isEmpty() ? "empty" : "set"));
            } else {
                // Any nonzero code restores the form the same way onError does, but with the
                // composed message.
                AlbusUtils.setToastView(getActivity(), errorMessage);

                mLlProgress.setVisibility(View.GONE);
                mShadow.setVisibility(View.GONE);
                disableBackButton = false;

                buttonActivated();
            }
        }

    }
}
