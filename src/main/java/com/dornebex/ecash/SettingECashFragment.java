/*
 * Settings page that routes the login button to the right ecash step. With stored credentials it
 * checks the balance and either opens the transfer screen or asks for the PIN. Without them it
 * starts SMS registration or asks for the PIN, depending on whether an account is known. It is the
 * callback for both the SMS and PIN dialogs: agreeing starts device registration, which on
 * verification opens the PIN dialog, and a submitted PIN is sent as a login that opens the
 * transfer screen on success. Most async callbacks return early once the fragment is detached.
 */
package com.dornebex.ecash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradera.ecash.ECash;
import com.bradera.ecash.ECashCallback;
import com.bradera.ecash.api.ResponseStatus;
import com.bradera.ecash.api.Result;
import com.obbenex.paytrenmessenger.R;

public class SettingECashFragment extends Fragment implements
		ECashSMSVerifyDialogFragment.CallbackECashSMSVerifyDialogFragment,
		ECashPINDialogFragment.CallbackSubmitPINDialogFragment,  EcashTransferValidateDialogFragment.CallbackTransferDialogFragment {

	// Button
	private Button mBtLogin = null;

	// Context
	private Context mContext = null;

	// Progress dialog
	private ECashProgressVerifyDialogFragment mProgressVerifyDialog = null;
	/**
	 * Both progress dialogs are built once in onCreate and reused by each show call.
	 */
	private ECashProgressCustomDialogFragment mProgressCustomDialog = null;

	/**
	 * Create new fragment instance.
	 */
	public static SettingECashFragment newInstance() {

		SettingECashFragment cash = new SettingECashFragment();
		return cash;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Held for building intents after async answers.
		mContext = getActivity();
		mProgressVerifyDialog = new ECashProgressVerifyDialogFragment();
		mProgressCustomDialog = new ECashProgressCustomDialogFragment("Loading...");

		// The API is set up here, before onCreateView wires the login button.
		ECash.initializeApi(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_setting_cash,
				container, false);

		mBtLogin = (Button) view.findViewById(R.id.bt_login);

		mBtLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stored credentials: a successful balance check proves the session and goes
				// straight to transfers. Any other status asks for the PIN again, and onFailed
				// does nothing.
				if (ECash.getAccountCredentials() != null) {
					/**
					 * Ecash has been registered
					 */
					ECash.newBalanceInquiryRequest().executeAsync(new ECashCallback() {

						@Override
						public void onVerified() {
						}

						@Override
						public void onResult(Result<?> result) {
							// The page may have been left before the answer came.
							if (getActivity() == null) return;

							if (result.getStatusCode() == ResponseStatus.StatusCode.RESPONSE_PROCESSED) {
								
								Intent intent = new Intent(mContext, ECashTransferActivity.class);
								startActivity(intent);
							} else {
								
								FragmentManager fragmentManager = getFragmentManager();
								new ECashPINDialogFragment(SettingECashFragment.this).show(fragmentManager, "");
							}
						}

						@Override
						public void onFailed() {

						}
					});

					
				} else if (ECash.getAccount() == null) { // account tidak
															// terdaftar.

					// Verifikasi lewat sms
					FragmentManager fragmentManager = getFragmentManager();
					// No credentials and no account: the user must agree to SMS registration
					// first.
					new ECashSMSVerifyDialogFragment(
							SettingECashFragment.this).show(fragmentManager, "");

				} else if (ECash.getAccount() != null) { // account ecash
															// terdaftar.

					FragmentManager fragmentManager = getFragmentManager();
					// No credentials but a known account: logging in with a PIN is enough.
					new ECashPINDialogFragment(SettingECashFragment.this)
							.show(fragmentManager, "");
				}
			}
		});

		return view;
	}

	@Override
	public void onAgreeSelected() {
		verifySMS();
	}

	/**
	 * 
	 * Pendaftaran ecash menggunakan sms.
	 * 
	 */
	private void verifySMS() {

		FragmentManager fragmentManager = getFragmentManager();
		// Shown before the request and dismissed in each of the three callbacks.
		mProgressVerifyDialog.show(fragmentManager, "");

		ECash.registerDevice(new ECashCallback() {

			@Override
			public void onVerified() {
				// Verification both toasts success and, while the progress dialog exists, opens
				// the PIN dialog. onResult below only reports and closes the progress dialog.
				if (getActivity() == null) return;
				CustomToast(getResources().getString(R.string.ecash_toast_succes));
				
				if (mProgressVerifyDialog != null){
					mProgressVerifyDialog.dismiss();

					FragmentManager fragmentManager = getFragmentManager();
					new ECashPINDialogFragment(SettingECashFragment.this).show(fragmentManager, "");
				}
			}

			@Override
			public void onResult(Result<?> result) {
				if (getActivity() == null) return;
				
				if (result.getStatusCode() == ResponseStatus.StatusCode.RESPONSE_PROCESSED) {
					
					CustomToast(getResources().getString(R.string.ecash_toast_succes));
				} else {
					
					CustomToast(getResources().getString(R.string.ecash_toast_failed));
				}
				
				if (mProgressVerifyDialog != null){
					mProgressVerifyDialog.dismiss();
				}
			}

			@Override
			public void onFailed() {
				if (getActivity() == null) return;
				
				CustomToast(getResources().getString(R.string.ecash_toast_failed));

				if (mProgressVerifyDialog != null){
					mProgressVerifyDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onSubmitSelected(String pin) {

		verifyPIN(pin);
	}

	/**
	 * 
	 * Verify PIN.
	 * 
	 */
	private void verifyPIN(String pin) {
		
		FragmentManager fragmentManager = getFragmentManager();
		mProgressCustomDialog.show(fragmentManager, "");

		ECash.newLoginRequest(pin).executeAsync(new ECashCallback() {

			@Override
			public void onVerified() {

			}

			@Override
			public void onResult(Result<?> result) {
				if (getActivity() == null) return;

				if (result.getStatusCode() == ResponseStatus.StatusCode.RESPONSE_PROCESSED) {
					
					CustomToast(getResources().getString(R.string.ecash_toast_login_succes));
					
					Intent intent = new Intent(mContext, ECashTransferActivity.class);
					startActivity(intent);
				}  else {
					
					// A failed login with no account left is treated as an expired session and
					// restarts SMS registration; otherwise the PIN was rejected.
					if (ECash.getAccount() == null) {
						CustomToast(getResources().getString(R.string.ecash_toast_session_expired));
						
						FragmentManager fragmentManager = getFragmentManager();
						new ECashSMSVerifyDialogFragment(SettingECashFragment.this).show(fragmentManager, "");
					} else {
						
						CustomToast(getResources().getString(R.string.ecash_toast_login_failed));
					}
				}
				
				if (mProgressCustomDialog != null){
					mProgressCustomDialog.dismiss();
				}
			}

			@Override
			public void onFailed() {
				if (getActivity() == null) return;
				// A transport failure only closes the progress dialog, with no toast.
				if (mProgressCustomDialog != null){
					mProgressCustomDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Required by the interface. This fragment never opens a transfer dialog, so nothing happens
	 * here.
	 */
	@Override
	public void onTransferSelected(String arg0, String arg1) {
		
	}

	/**
	 * Uses getActivity() throughout, so it may only be called while attached. Its callers in
	 * verifySMS and verifyPIN check that first.
	 */
	private void CustomToast(String message) {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(message);
		
		Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 120);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();	
	}
}
