/*
 * Shows the email taken from the host intent and, on send, asks the Bradera client to request a
 * password reset code for it. A click checks the network, disables the button and shows a progress
 * overlay; the callback then either finishes this activity and opens RegisterActivity page 6 with
 * the email, or restores the button and overlay and shows an error toast. The client is created in
 * onCreate with this fragment as its listener, started in onResume, finished in onStop and
 * destroyed in onDestroy.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.RegisterActivity;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CircleImageView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Account;
import com.bradera.signal.Signal;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

/**
 * Represents the fragment that sends a password reset code.
 */
public class ForgotSendFragment extends Fragment implements IBradera {
	private static final String TAG = "RegristationFragment";
	private Button mBtnSend = null;
	private LinearLayout mLlProgress = null;
	private CircleImageView mRivPp = null;
	private TextView mTvName = null;
	private View mShadow = null;
	private Bradera mBradera = null;
	private String mEmail = null;
	
	/**
	 * Instance forgotSendFragment
	 * @return forgotSendFragment
	 */
	public static ForgotSendFragment newInstance() {
		ForgotSendFragment fragment = new ForgotSendFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fragment is the client's listener. The IBradera callbacks below are empty because
		// only the request callback is used.
		mBradera = new Bradera(getActivity(), this);
		// The host intent must carry extras; a missing email entry leaves mEmail null, which
		// executeSendingCode turns into an error toast without a request.
		mEmail = getActivity().getIntent().getExtras().getString("email", null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_forgot_sendcode, container, false);
		
		// Layout direction
		if (Utils.hasKitKat())
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if (Utils.hasJellyBeanMR1())
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		
		// Buttons
		mBtnSend = (Button) v.findViewById(R.id.btn_send);
		
		// Circle image view
		mRivPp = (CircleImageView) v.findViewById(R.id.riv_pp);
		
		// TextViews
		mTvName = (TextView) v.findViewById(R.id.tv_name);
		
		// Linear Layouts
		mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);
		
		// Views
		mShadow = v.findViewById(R.id.view_shadow);
		
		// Show email and set listeners
		mTvName.setText(mEmail);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a network no request is made; the button is re-enabled and a toast asks
				// the user to check the connection.
				if (AlbusUtils.isNetworkAvailable(getActivity())) {
					DisableRegister();
					mLlProgress.setVisibility(View.VISIBLE);
					mShadow.setVisibility(View.VISIBLE);
					executeSendingCode();
				} else {
					EnableRegister();
					AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
				}
			}
		});
		// Setting even a null listener makes the shadow clickable, so while it is visible it
		// swallows taps meant for the views behind it.
		mShadow.setOnClickListener(null);
		
		return v;
	}
	
	/**
	 * Requests a password reset code for the email
	 */
	private void executeSendingCode() {
		// A null email undoes the click's loading state and reports the same error as a failed
		// request.
		if (mEmail == null) {
			EnableRegister();
			AlbusUtils.setToastView(getActivity(), getString(R.string.send_code_error));
			mLlProgress.setVisibility(View.GONE);
			mShadow.setVisibility(View.GONE);
		} else {
			Account account = new Account();
			account.setEmail(mEmail);
			mBradera.accountResetPassword(account, new Callback() {
				@Override
				public void onSuccess() {
					// identity is read before finish is called; a value of 8 is forwarded to page
					// 6, while any other value, or the -1 default when absent, is dropped.
					int id = getActivity().getIntent().getIntExtra("identity", -1);
					
					// finish forgot fragment activity
					((RegisterActivity) getActivity()).finish();
					
					// Start next page
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					intent.putExtra("page", 6);
					intent.putExtra("email", mEmail);
					
					// Add extra to new intent
					if (id == 8)
						intent.putExtra("identity", 8);
					
					startActivity(intent);
					mLlProgress.setVisibility(View.GONE);
					mShadow.setVisibility(View.GONE);
				}
				@Override
				public void onError() {
					// On failure the button, overlay and shadow return to their pre-click state so
					// the user can send again.
					EnableRegister();
					AlbusUtils.setToastView(getActivity(), getString(R.string.send_code_error));
					mLlProgress.setVisibility(View.GONE);
					mShadow.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Disabled btnSend while loading
	 */
	private void DisableRegister() {
		mBtnSend.setEnabled(false);
		mBtnSend.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}
	/**
	 * Enabled btnSend after loading
	 */
	private void EnableRegister() {
		mBtnSend.setEnabled(true);
		mBtnSend.setBackgroundResource(R.drawable.button_blue_onclick);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The client runs between onResume and onStop and is destroyed together with the fragment.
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
		mBradera.destroy();
	}

	/**
	 * The listener callbacks do nothing, and onSignalEvent reports every signal as unhandled by
	 * returning false.
	 */
	@Override
	public void onRegisterProgress() { }
	@Override
	public void onBraderaStarted() { }
	@Override
	public void onBraderaStopped() { }
	@Override
	public boolean onSignalEvent(Signal signal) { return false; }
}
