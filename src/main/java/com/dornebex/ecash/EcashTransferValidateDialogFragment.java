/*
 * Confirmation dialog for a transfer. It shows the destination number and amount passed in and
 * collects a PIN and, when the caller asked for it, an opt code. It then hands both texts to the
 * callback and closes.
 */
package com.dornebex.ecash;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbenex.paytrenmessenger.R;

public class EcashTransferValidateDialogFragment extends DialogFragment {

	public interface CallbackTransferDialogFragment {
		public void onTransferSelected(String pin, String opt);
	}

	/**
	 * Null when the empty constructor is used, so Transfer then only closes the dialog.
	 */
	CallbackTransferDialogFragment mCallback;
	private TextView mSaldo = null;
	private Button mBtCancel = null;
	private Button mBtTransfer = null;
	private TextView mETNo = null;
	private TextView mETJumlah = null;
	private Context mContext = null;
	private EditText mETPin = null;
	private EditText mETOtp = null;
	private String mTransferNumber = null;
	private int mTransferAmount = 0;
	private boolean mShowopt = false;

	public EcashTransferValidateDialogFragment() {
	}

	/**
	 * All values are held in fields and read in onCreateView. None are put in arguments, so a
	 * dialog rebuilt through the empty constructor has none of them.
	 */
	public EcashTransferValidateDialogFragment(Context context, CallbackTransferDialogFragment callback, String number, int amount, boolean opt) {

		mCallback = callback;
		mContext = context;
		mTransferNumber = number;
		mTransferAmount = amount;
		mShowopt = opt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getDialog().getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		View view = inflater.inflate(R.layout.dialog_ecash_transfer, container);
		window.setAttributes(lp);

		// View
		mSaldo = (TextView) view.findViewById(R.id.tv_saldo);
		mETNo = (TextView) view.findViewById(R.id.et_no);
		mETJumlah = (TextView) view.findViewById(R.id.et_jumlah);
		mBtCancel = (Button) view.findViewById(R.id.bt_cancel);
		mBtTransfer = (Button) view.findViewById(R.id.bt_submit);
		mETPin = (EditText) view.findViewById(R.id.et_pin);
		mETOtp = (EditText) view.findViewById(R.id.et_otp);		
		
		// Hiding only changes visibility. Transfer still reads the hidden field's text, whatever
		// it holds, and passes it as opt.
		if (!mShowopt) {
			mETOtp.setVisibility(View.GONE);
			view.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		}
		
		mETNo.setText(getResources().getString(R.string.ecash_transferno) + mTransferNumber);
		// The amount is appended as a plain int to the label string, so 50000 gives the label
		// followed by 50000, with no grouping.
		mETJumlah.setText(getResources().getString(R.string.ecash_transferrp) + mTransferAmount);
		
		mBtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mBtTransfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					// Both texts are passed unchecked, so an empty PIN still reaches the callback.
					mCallback.onTransferSelected(mETPin.getText().toString(), mETOtp.getText().toString());
				}
				dismiss();
			}
		});

		return view;
	}

}
