/*
 * Shows the email from the host activity's intent and, on tap, asks the Bradera instance to reset
 * that account's password. A click checks the network, disables the send button and shows a
 * progress overlay, then executeSendingCode issues the request with a callback. On success the
 * current activity finishes and a new AuthenticationActivity opens on the FORGOT_PASSWORD_VERIFY
 * page with the same email. On error the button is re-enabled and a toast is shown. The Bradera
 * instance is created in onCreate, started in onResume, finished in onStop and destroyed in
 * onDestroy.
 */
package com.dornebex.authentication;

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
	private static final String TAG = ForgotPasswordCodeFragment.class
			.getSimpleName();
	private Button mBtnSend;
	private String mEmail;
	private Bradera mBradera;
	private LinearLayout mLlProgress;
	private View mShadow;
	private TextView mTvName;

	public static ForgotPasswordCodeFragment newInstance() {
		ForgotPasswordCodeFragment page = new ForgotPasswordCodeFragment();
		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreate() --");
		super.onCreate(savedInstanceState);
		// One instance per fragment, driven by the lifecycle methods below; this fragment receives
		// its IBradera callbacks.
		mBradera = new Bradera(getActivity(), this);
		// Read from the activity's intent, not fragment arguments; null when the extra is missing.
		mEmail = getActivity().getIntent().getExtras()
				.getString("email", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreateView() --");
		View v = inflater.inflate(R.layout.fragment_forgot_sendcode, container,
				false);
		// The locale's direction is used when hasKitKat holds; otherwise, when hasJellyBeanMR1
		// holds, left-to-right is forced.
		if (Utils.hasKitKat()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		init(v);
		return v;
	}

	private void init(View v) {
		Log.d(TAG, "-- init() --");
		mBtnSend = (Button) v.findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(new ViewOnClick());
		mTvName = (TextView) v.findViewById(R.id.tv_name);
		mTvName.setText(mEmail);
		mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);
		mShadow = v.findViewById(R.id.view_shadow);
		// setOnClickListener marks the view clickable even with a null listener, so the visible
		// shadow takes the taps meant for views beneath it.
		mShadow.setOnClickListener(null);
	}

	private void executeSendingCode() {
		Log.d(TAG, "-- executeSendingCode() --");
		// With no email the request is skipped and the UI is restored just as in onError.
		if (mEmail == null) {
			enableRegister();
			AlbusUtils.setToastView(getActivity(), getString(R.string.send_code_error));
			mLlProgress.setVisibility(View.GONE);
			mShadow.setVisibility(View.GONE);
		} else {
			Account account = new Account();
			account.setEmail(mEmail);
			// The result comes back through ForgotPasswordCodeCallback, which also hides the
			// overlay.
			mBradera.accountResetPassword(account, new ForgotPasswordCodeCallback());
		}
	}

	private void disableRegister() {
		Log.d(TAG, "-- disableRegister() --");
		mBtnSend.setEnabled(false);
		mBtnSend.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}

	private void enableRegister() {
		Log.d(TAG, "-- enableRegister() --");
		mBtnSend.setEnabled(true);
		mBtnSend.setBackgroundResource(R.drawable.button_blue_onclick);
	}

	@Override
	public void onStop() {
		Log.d(TAG, "-- onStop() --");
		super.onStop();
		// Paired with start() in onResume.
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

	/**
	 * The IBradera callbacks only log; onSignalEvent returns false for every signal.
	 */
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
			// Without a network the button stays enabled and no request or overlay is started.
			if (AlbusUtils.isNetworkAvailable(getActivity())) {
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
			// The identity extra is passed on only when it equals 8. Any other value, or the -1
			// default when it is absent, is dropped.
			int id = getActivity().getIntent().getIntExtra("identity", -1);
			// Finishing this screen lets the verify screen replace it instead of stacking above
			// it.
			getActivity().finish();
		
			Intent intent = new Intent(getActivity(),
					AuthenticationActivity.class);
			intent.putExtra("page", AuthenticationType.FORGOT_PASSWORD_VERIFY);
			intent.putExtra("email", mEmail);
			if (id == 8)
				intent.putExtra("identity", 8);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left,
					R.anim.stay);
			mLlProgress.setVisibility(View.GONE);
			mShadow.setVisibility(View.GONE);
		}

		@Override
		public void onError() {
			// Restores the button and hides the overlay so the user can retry.
			enableRegister();
			AlbusUtils.setToastView(getActivity(), getString(R.string.send_code_error));
			mLlProgress.setVisibility(View.GONE);
			mShadow.setVisibility(View.GONE);
		}
	}
}
