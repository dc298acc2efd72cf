/*
 * Shows a title-less, full-width dialog with a PIN field and two buttons: Submit passes the typed
 * text to the callback given at construction and then closes, and Cancel only closes.
 */
package com.dornebex.ecash;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.obbenex.paytrenmessenger.R;

public class ECashPINDialogFragment extends DialogFragment {
	
	/**
	 * Receives the PIN field's text exactly as typed, which may be empty; no check is made here.
	 */
	public interface CallbackSubmitPINDialogFragment {
		public void onSubmitSelected(String pin);
	}
	
	/**
	 * Set only by the one-argument constructor. A dialog built with the empty constructor, as the
	 * framework does when it recreates fragments, has no callback, so Submit just closes.
	 */
	CallbackSubmitPINDialogFragment mCallback;
	private Button mBtCancel = null;
	private Button mBtSubmit = null;
	private EditText mETPin = null;

	public ECashPINDialogFragment() {
	}

	public ECashPINDialogFragment(CallbackSubmitPINDialogFragment callback) {
		mCallback = callback;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the layout is inflated into the dialog, since a window feature cannot be
        // requested once content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getDialog().getWindow(); 
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);   
		View view = inflater.inflate(R.layout.dialog_ecash_pin, container);
		
		// View
		mETPin		= (EditText) view.findViewById(R.id.et_pin);
		mBtCancel = (Button) view.findViewById(R.id.bt_cancel);
		mBtSubmit = (Button) view.findViewById(R.id.bt_submit);
		
		mBtCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mBtSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onSubmitSelected(mETPin.getText().toString());
				}
				dismiss();
			}
		});
		
		return view;
	}

}
