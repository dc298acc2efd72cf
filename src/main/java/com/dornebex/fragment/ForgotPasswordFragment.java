/*
 * Collects the email for a password reset. Every edit stores the text in mEmail and enables the
 * next button only while AlbusUtils accepts it as an email; pressing next opens RegisterActivity
 * with page 5 and that email as extras.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dornebex.activity.RegisterActivity;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomEditText;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

/**
 * Represents forgot password fragment.
 */
public class ForgotPasswordFragment extends Fragment {
	private static final String TAG = "ForgotPasswordFragment";
	private Button mBtnNext = null;
	private CustomEditText mCetEmail = null;
	private String mEmail = null;
	
	/**
	 * Instance forgot fragment
	 * @return forgotPasswordFragment
	 */
	public static ForgotPasswordFragment newInstance() {
		ForgotPasswordFragment fragment = new ForgotPasswordFragment();
		return fragment;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onForgotPasswordFragment");
		
		final View v = inflater.inflate(R.layout.fragment_forgot, container, false);
		
		// Buttons
		mBtnNext = (Button) v.findViewById(R.id.btn_next);
		
		// Custom edittexts
		mCetEmail = (CustomEditText) v.findViewById(R.id.cet_email);
		mCetEmail.setEmailInput(getString(R.string.your_email));
		mCetEmail.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {
			
			@Override
			public void onTextChanged(EditText view) {
				// mEmail keeps the latest text even when invalid, but each invalid edit disables
				// the button, so an address that fails the check cannot be sent by a click.
				mEmail = view.getText().toString();
				
				if (AlbusUtils.isEmailValid(mEmail))
					ButtonActivated();
				else
					ButtonDeactivated();
			}
		});
		
		// Listeners
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Page 5 and the last typed email are the only extras passed on.
				Intent intent = new Intent(getActivity(), RegisterActivity.class);
				intent.putExtra("page", 5);
				intent.putExtra("email", mEmail);
				startActivity(intent);
			}
		});

		return v;
	}
	
	/**
	 * Enables btnNext while the email is valid
	 */
	private void ButtonActivated() {
		// Both helpers pair the enabled state with a matching background, so the button's look and
		// behaviour always change together.
		mBtnNext.setEnabled(true);
		mBtnNext.setBackgroundResource(R.drawable.button_blue_onclick);
	}
	/**
	 * Disables btnNext while the email is invalid
	 */
	private void ButtonDeactivated() {
		mBtnNext.setEnabled(false);
		mBtnNext.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}
}
