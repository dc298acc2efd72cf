/*
 * Asks the user to agree or disagree before an SMS check: Agree notifies the callback and closes,
 * and Disagree only closes.
 */
package com.dornebex.ecash;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.obbenex.paytrenmessenger.R;

public class ECashSMSVerifyDialogFragment extends DialogFragment {

	public interface CallbackECashSMSVerifyDialogFragment {
		public void onAgreeSelected();
	}
	
	/**
	 * Null when built with the empty constructor, in which case Agree behaves like Disagree.
	 */
	CallbackECashSMSVerifyDialogFragment mCallback;
	private Button mBtAgree = null;
	private Button mBtDisAgree = null;
	
	public ECashSMSVerifyDialogFragment() {
	}
	
	public ECashSMSVerifyDialogFragment (CallbackECashSMSVerifyDialogFragment callback) {
		mCallback = callback;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.dialog_ecash_sms_verify, container);
		mBtAgree 		= (Button) view.findViewById(R.id.bt_agree);
		mBtDisAgree = (Button) view.findViewById(R.id.bt_disagree);
		// Called before the view is returned, so the dialog has not yet set its content when the
		// feature is requested.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		mBtDisAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mBtAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					// The callback runs before dismiss, so the caller's follow-up starts while
					// this dialog is still shown.
					mCallback.onAgreeSelected();
				}
				dismiss();
			}
		});
		
		return view;
	}
	

}
