/*
 * Collects the email for a password reset and opens the code-sending step. Each text change stores
 * the text in mEmail and enables the next button only while it is a valid email. A tap opens a new
 * AuthenticationActivity on FORGOT_PASSWORD_CODE with that email; this activity stays below it,
 * and AuthenticationActivity.onResume closes it once the reset flag is set.
 */
package com.dornebex.authentication2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomEditText;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class ForgotPasswordFragment extends Fragment {
    private static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    private Button mBtnNext;
    private CustomEditText mCetEmail;
    private String mEmail;

    public static ForgotPasswordFragment newInstance(){
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreateView() --");

        View v = inflater.inflate(R.layout.fragment_forgot, container, false);

        init(v);

        return v;
    }

    private void init(View v){
        Log.d(TAG, "-- init() --");

        mBtnNext = (Button) v.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(new ViewOnClick());

        mCetEmail = (CustomEditText) v.findViewById(R.id.cet_email);
        mCetEmail.setEmailInput(getString(R.string.your_email));
        mCetEmail.setOnActionEdittextChangeClickListener(new EditTextChange());
    }

    private void buttonActivated(){
        Log.d(TAG, "-- buttonActivated() --");
        mBtnNext.setEnabled(true);
        mBtnNext.setBackgroundResource(R.drawable.button_blue_onclick);
    }

    private void buttonDeactivated(){
        Log.d(TAG, "-- buttonDeactivated() --");
        mBtnNext.setEnabled(false);
        mBtnNext.setBackgroundResource(R.drawable.bg_btn_blue_disable);
    }

    private class EditTextChange implements CustomEditText.OnActionEditTextChange{
        @Override
        public void onTextChanged(EditText view) {
            // mEmail always holds the latest text, valid or not, and the click handler sends it as
            // it is.
            mEmail = view.getText().toString();
            if(mEmail != null && AlbusUtils.isEmailValid(mEmail)){
                buttonActivated();
            } else {
                buttonDeactivated();
            }
        }
    }

    private class ViewOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
            intent.putExtra("page", AuthenticationType.FORGOT_PASSWORD_CODE);
            intent.putExtra("email", mEmail);
            // Focus is cleared and the keyboard hidden before leaving; the cast requires the host
            // to be AuthenticationActivity.
            mCetEmail.clearFocus();
            ((AuthenticationActivity)getActivity()).dismissKeyboard(mCetEmail);
            // Started without finishing this activity, so back from the next screen returns here.
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_left, R.anim.stay);
        }
    }
}
