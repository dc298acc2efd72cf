/*
 * Lets a signed-in user send ecash. On start it initialises the ECash API, fetches the balance and
 * shows it, and the Transfer button sends an inquiry for the typed number and amount. The inquiry
 * result is kept in mResult, and a confirmation dialog opens with this activity as its callback.
 * When the user submits there, onTransferSelected sends the payment using that stored result. A
 * missing session or a failed balance check closes the activity with a toast.
 */
package com.dornebex.ecash;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradera.ecash.ECash;
import com.bradera.ecash.ECashCallback;
import com.bradera.ecash.api.ResponseStatus;
import com.bradera.ecash.api.Result;
import com.bradera.ecash.model.ECashAccount;
import com.bradera.ecash.model.ECashTransfer;
import com.obbenex.paytrenmessenger.R;

/**
 * 
 * Activity yang dipake buat transfer ecash.
 * 
 */
public class ECashTransferActivity extends ActionBarActivity implements
		EcashTransferValidateDialogFragment.CallbackTransferDialogFragment {

	/**
	 * Latest transfer inquiry result; it is null until one arrives, and onTransferSelected refuses
	 * to pay while it is null. Each new inquiry replaces it.
	 */
	private Result mResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecash_transfer);

		// Set up before any ECash request below is built.
		ECash.initializeApi(this);

		// TextView
		final TextView tvAccount = (TextView) findViewById(R.id.tv_account);
		final TextView tvBalance = (TextView) findViewById(R.id.tv_balance);

		// Button
		Button btnTransfer = (Button) findViewById(R.id.bt_transfer);

		// EditText
		final EditText etDestination = (EditText) findViewById(R.id.et_tujuan);
		final EditText etAmount = (EditText) findViewById(R.id.et_jumlah);

		btnTransfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both stored credentials and an account are needed; otherwise the session is
				// treated as expired.
				if (ECash.getAccountCredentials() != null && ECash.getAccount() != null) {
					
					// matches("") is true only for empty text, so the inquiry runs only when both
					// fields hold something.
					if (!etDestination.getText().toString().matches("")
							&& !etAmount.getText().toString().matches("")) {
						
						ECashTransfer transfer = new ECashTransfer();
						final String destination = etDestination.getText().toString();
						transfer.setReceiverMsisdn(destination);
						// parseInt throws on non-digit text or a value outside the int range; the click
						// then does nothing.
						final int amount;
						try {
							amount = Integer.parseInt(etAmount.getText().toString());
						} catch (NumberFormatException e) {
							return;
						}
						transfer.setAmount(amount);
						
						ECash.newTransferMemberInquiryRequest(
								transfer)
										.executeAsync(new ECashCallback() {

											@Override
											public void onVerified() {

											}

											@Override
											public void onResult(Result<?> result) {
												// The result data is taken to be an ECashTransfer;
												// its need-OTP flag decides whether the dialog shows
												// its second field.
												ECashTransfer transfer = (ECashTransfer) result.getResultData();

												mResult = result;
												
												boolean showopt = false;

												if (transfer.isNeedOtp()) {
													showopt = true;
												}
												
												FragmentManager fragmentManager = getSupportFragmentManager();
												// The activity is both context and callback, so the
												// PIN and second field come back through
												// onTransferSelected. The amount shown is the one
												// sent in the inquiry.
												new EcashTransferValidateDialogFragment(
														ECashTransferActivity.this,
														ECashTransferActivity.this, destination,
														amount, showopt)
														.show(fragmentManager, "");
											}

											@Override
											public void onFailed() {

											}
										});
					}
				} else {

					// Without a session the activity closes rather than sending anything.
					CustomToast(getResources().getString(R.string.ecash_toast_session_expired));
					finish();					
				}
			}
		});

		/**
		 * Cek dulu account, tampilin saldonya.
		 */
		ECash.newBalanceInquiryRequest().executeAsync(new ECashCallback() {

			@Override
			public void onVerified() {
			}

			@Override
			public void onResult(Result<?> result) {
				// Any status other than processed closes the activity. onFailed does nothing, so
				// the balance field keeps its layout text.
				if (result.getStatusCode() == ResponseStatus.StatusCode.RESPONSE_PROCESSED) {
					ECashAccount account = (ECashAccount) result.getResultData();
					tvBalance.setText(String.valueOf(account.getBalance()));
	
				} else {
					finish();
					
					CustomToast(getResources().getString(R.string.ecash_toast_session_expired));
				}

			}

			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	public void onTransferSelected(String pin, String opt) {
		// Pays only with a session and a stored inquiry. The payment reuses the transfer data from
		// that inquiry, not the fields, so edits made after the inquiry do not change it.
		if ((ECash.getAccountCredentials() != null && ECash.getAccount() != null) && mResult != null) {
			ECash.newTransferMemberPaymentRequest((ECashTransfer) mResult.getResultData(), pin, opt).executeAsync(new ECashCallback() {

				@Override
				public void onVerified() {
					
				}

				@Override
				public void onResult(Result<?> result) {
					
					if (result.getStatusCode() == ResponseStatus.StatusCode.RESPONSE_PROCESSED) {

						CustomToast(getResources().getString(R.string.ecash_toast_transfer_succes));
						
					} else {

						CustomToast(getResources().getString(R.string.ecash_toast_transfer_failed));
					}
				}

				@Override
				public void onFailed() {
					
					// A transport failure gets the same toast as a rejected payment.
					CustomToast(getResources().getString(R.string.ecash_toast_transfer_failed));
				}
			});
		} else {
			
			// A missing session or missing inquiry closes the activity instead of paying.
			finish();
			CustomToast(getResources().getString(R.string.ecash_toast_transfer_failed));
		}
	}

	/**
	 * Shows the message in the app's own toast layout, with long duration, at the bottom 120
	 * pixels up. It needs a live activity for the inflater and the view lookup.
	 */
	private void CustomToast(String message) {
		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 120);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The action bar's home arrow simply closes the screen.
		case android.R.id.home:
			
			finish();
			return true;
		default:
			
			return super.onOptionsItemSelected(item);
		}
	}
}
