/*
 * Runs a QR scanner on top of DecoderActivity. onCreate styles layout direction and window bars,
 * and on first creation adds a ScanQrCodeFragment under the tag "ScanQrCodeFragment", handing it
 * the launch intent's extras. Each decode arrives in handleDecode, which marks the result points
 * on the captured bitmap and builds a ResultHandler for the result. It then forwards the result,
 * handler and bitmap to that fragment, found again by the same tag. getIdentity exposes the
 * "identity" extra.
 */
package com.dornebex.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dornebex.fragment.ScanQrCodeFragment;
import com.bradera.qrlib.DecoderActivity;
import com.bradera.qrlib.result.ResultHandler;
import com.bradera.qrlib.result.ResultHandlerFactory;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;
import com.google.zxing.Result;

import java.util.Locale;

public class ScanQrCodeActivity extends DecoderActivity{

	private static final String TAG = "ScanQrCodeActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "oncreate ScanQrCodeActivity");
		setContentView(R.layout.activity_view);

		// Force set layout direction
		if (Utils.hasKitKat()) {
			getResources().getConfiguration().setLayoutDirection(
					getResources().getConfiguration().locale);
		} else if (Utils.hasJellyBeanMR1()) {
			Configuration configuration = getResources().getConfiguration();
			configuration.setLayoutDirection(Locale.ENGLISH);
		}
		if(Utils.hasLollipop()){
			ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null,null, getResources().getColor(R.color.red));
			setTaskDescription(taskDescription);
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(com.bradera.R.color.black));
		}

		// The fragment manager restores the tagged fragment after a recreation, so it is only
		// added when savedInstanceState is null.
		if (savedInstanceState == null) {
			ScanQrCodeFragment frag = ScanQrCodeFragment.newInstance(getIntent().getExtras());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// This tag must match the lookup in handleDecode.
			ft.replace(R.id.fl_view, frag, "ScanQrCodeFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			ft.commit();
		}

	}

	public int getIdentity(){
		// Yields -1 when the launch intent carries no "identity" extra.
		return getIntent().getIntExtra("identity", -1);
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		drawResultPoints(barcode, rawResult);

		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);

		// Looked up by tag rather than kept in a field, so the lookup also finds the instance
		// restored after a recreation.
		ScanQrCodeFragment scanFriendQRCodeFragment =
				(ScanQrCodeFragment) getSupportFragmentManager().findFragmentByTag("ScanQrCodeFragment");
		scanFriendQRCodeFragment.handleDecodeInternally(rawResult, resultHandler, barcode);
	}

	/**
	 * Dismisses keyboard.
	 *
	 * @param et
	 *            the focused edit text.
	 */
	public void dismissKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
}
