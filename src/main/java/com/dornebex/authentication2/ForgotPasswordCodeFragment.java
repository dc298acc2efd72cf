/*
 * Sends a password reset code to the email carried by the hosting activity's intent. Tapping send
 * while the network is available disables the button, shows a progress overlay and asks mBradera
 * to reset the account password; ForgotPasswordCodeCallback then either replaces this activity
 * with a new AuthenticationActivity at the verify step or restores the form with an error toast.
 * mBradera is created in onCreate, started in onResume, finished in onStop and destroyed in
 * onDestroy, and its listener callbacks here only log.
 */
package com.dornebex.authentication2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Account;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class ForgotPasswordCodeFragment extends Fragment implements IBradera {
    private static final String TAG = ForgotPasswordCodeFragment.class.getSimpleName();

    private TextView mTvName;
    private Button mBtnSend;
    private String mEmail;
    private LinearLayout mLlProgress;
    private View mShadow;
    /**
     * Bound to this fragment as its IBradera listener, and driven by the fragment's lifecycle
     * methods below.
     */
    private Bradera mBradera;
    public static ForgotPasswordCodeFragment newInstance(){
        ForgotPasswordCodeFragment fragment = new ForgotPasswordCodeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreate() --");
        super.onCreate(savedInstanceState);
        mBradera = new Bradera(getActivity(), this);
        // The activity intent must carry extras, since getExtras gives null otherwise; a missing
        // "email" leaves mEmail null, which executeSendingCode handles.
        mEmail = getActivity().getIntent().getExtras().getString("email", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreateView() --");
        View v = inflater.inflate(R.layout.fragment_forgot_sendcode, container, false);

        // The first check takes the locale's direction; when only the second holds, the layout is
        // fixed left-to-right, and when neither holds nothing is set.
        if(Utils.hasKitKat()){
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else if(Utils.hasJellyBeanMR1()){
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        init(v);

        return v;
    }

    private void init(View v){
        Log.d(TAG, "-- init() --");

        mBtnSend = (Button) v.findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(new ViewOnClick());

        mTvName = (TextView) v.findViewById(R.id.tv_name);
        mTvName.setText(mEmail);

        mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);

        mShadow = v.findViewById(R.id.view_shadow);
        // A null listener still marks the view clickable, so while the shadow is visible it
        // absorbs taps meant for the form beneath.
        mShadow.setOnClickListener(null);
    }

    private void executeSendingCode(){
        Log.d(TAG, "-- executeSendingCode() --");
        // Without an email no request is made, and the form is restored just as after a failed
        // send.
        if(mEmail == null) {
            enableRegister();
            AlbusUtils.setToastView(getActivity(), getString(R.string.send_code_error));
            mLlProgress.setVisibility(View.GONE);
            mShadow.setVisibility(View.GONE);
        } else {
            Account account = new Account();
            account.setEmail(mEmail);
            // The outcome arrives through ForgotPasswordCodeCallback, which also hides the overlay
            // shown by the click handler.
            mBradera.accountResetPassword(account, new ForgotPasswordCodeCallback());
        }
    }

    private void disableRegister(){
        Log.d(TAG, "-- disableRegister() --");
        mBtnSend.setEnabled(false);
        mBtnSend.setBackgroundResource(R.drawable.bg_btn_blue_disable);
    }

    private void enableRegister(){
        Log.d(TAG, "-- enableRegister() --");
        mBtnSend.setEnabled(true);
        mBtnSend.setBackgroundResource(R.drawable.button_blue_onclick);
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
            // Offline taps show a toast and leave the button enabled; the overlay is never shown.
            if(AlbusUtils.isNetworkAvailable(getActivity())){
                disableRegister();
                mLlProgress.setVisibility(View.VISIBLE);
                mShadow.setVisibility(View.VISIBLE);
                executeSendingCode();
            } else {
                enableRegister();
                AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
            }
        }
    }


    private class ForgotPasswordCodeCallback implements Callback {
        @Override
        public void onSuccess() {
            // Read before finish; only the value 8 is forwarded, so the -1 default or any other
            // number is left out of the new intent.
            int identity = getActivity().getIntent().getIntExtra("identity", -1);

            // This activity is closed and a fresh AuthenticationActivity opened on the verify
            // step, carrying the email on.
            getActivity().finish();
            Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
            intent.putExtra("page", AuthenticationType.FORGOT_PASSWORD_VERIFY);
            intent.putExtra("email", mEmail);

            if(identity == 8){
                intent.putExtra("identity", 8);
            }

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_left, R.anim.stay);

            mLlProgress.setVisibility(View.GONE);
            mShadow.setVisibility(View.GONE);

        }

        @Override
        public void onError() {
            // Re-enabling the button lets the user retry the send.
            enableRegister();

            AlbusUtils.setToastView(getActivity(), getString(R.string.send_code_error));

            mLlProgress.setVisibility(View.GONE);
            mShadow.setVisibility(View.GONE);
        }
    }
}
