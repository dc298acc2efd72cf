/*
 * Lets the user add a friend by reading a QR code. The code either arrives already decoded from
 * the host ScanQrCodeActivity through handleDecodeInternally, or is read from a gallery image
 * picked through onActivityResult. Decoded text is accepted in two forms: plain text "A3D7:<id>",
 * which goes straight to addFriend, or JSON whose organizationid is "A3D7", which passes through
 * checkIsFriend() first. Both forms store the NIC in mNicFriend before either service call.
 * Gallery images whose text names the NIC link host instead go to the one-argument checkIsFriend,
 * which opens a link screen. The Bradera client created in onCreate is started in onResume,
 * finished in onStop and destroyed in onDestroy.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ScanQrCodeActivity;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.intents.CatfishIntents;
import com.bradera.model.User;
import com.bradera.qrlib.FileQRCodeReader;
import com.bradera.qrlib.result.ResultHandler;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.obbenex.paytrenmessenger.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrCodeFragment extends Fragment implements View.OnClickListener, IBradera {
	public static final String		TAG		= "ScanQrCodeFragment";

	/**
	 * Request code for the gallery pick; onActivityResult acts only on results carrying this code.
	 */
	private static final int		QRCODE_IMAGE	= 18;

	private Button					mBtnGallery = null;
	private Button					mBtnMyQr = null;
	private FrameLayout				mFlScanArea	= null;

	/**
	 * Set in onAttach by a cast, so the host must be a ScanQrCodeActivity or attaching throws
	 * ClassCastException; used for toasts, results and handing gallery text back to the activity's
	 * decoder.
	 */
	private ScanQrCodeActivity		mParentActivity	= null;
	private Bradera					mBradera			= null;
	/**
	 * Friend NIC taken from the scanned code; checkIsFriend() and addFriend() both read it and
	 * upper-case it with Locale.US before calling the service.
	 */
	private String					mNicFriend 		= null;
	private String					mCustomId 		= null;
	private boolean 				inScanMode 		= false;

	public static ScanQrCodeFragment newInstance(Bundle data) {
		ScanQrCodeFragment f = new ScanQrCodeFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		mParentActivity = ((ScanQrCodeActivity)activity);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "oncreate ScanQrCodeFragment");
		// getActivity() is non-null here because onAttach has already run.
		mBradera = new Bradera(getActivity(), (IBradera) this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View  view;
		view = inflater.inflate(R.layout.fragment_scan_qrcode, container, false);
		inScanMode = false;

		mBtnGallery = (Button) view.findViewById(R.id.btn_gallery);
		mBtnMyQr = (Button) view.findViewById(R.id.btn_qrcode);
		mFlScanArea = (FrameLayout) view.findViewById(R.id.fl_scanner);

		mBtnGallery.setOnClickListener(this);
		mBtnMyQr.setOnClickListener(this);

		return view;
	}
	
	
	protected void showScanner() {
		inScanMode = true;
	}

	/**
	 * resultHandler must be non-null, since its display text is read at once. Text that does not
	 * start with "{" is treated as "prefix:id"; anything else is parsed as JSON. Each rejected
	 * form shows the qr_code_not_nic toast and finishes the host with RESULT_CANCELED.
	 */
	public void handleDecodeInternally(Result rawResult, ResultHandler resultHandler, Bitmap barcode) {
		Log.d(TAG, "in handleDecode ScanQrCodeFragment");
		
		CharSequence csDisplayText = resultHandler.getDisplayContents();
		String organizationId = null;
		String nic = null;

		String displayText = csDisplayText.toString();
		String customId = null;
		Log.d(TAG, "text content is "+displayText);
	
		if (!displayText.startsWith("{")) {
			// "a3d7:XYZ" splits into "a3d7" and "XYZ" and is accepted because the prefix is
			// upper-cased before comparing. "A3D7:" yields a single part, because split drops
			// trailing empty strings, so it is rejected.
			String[] textSplit = displayText.split(":");

			if (textSplit.length > 1 && textSplit[0].toUpperCase().equals("A3D7")) {
				// Both fields receive the same value, and this path skips the friend check used
				// for JSON codes.
				mCustomId = textSplit[1];
				mNicFriend = textSplit[1];
				
				Log.d(TAG, "add friend");
				addFriend();
			} else {
				Toast.makeText(mParentActivity, getResources().getString(com.bradera.R.string.qr_code_not_nic), Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				mParentActivity.setResult(Activity.RESULT_CANCELED, intent);
				mParentActivity.finish();
			}
		} else {
			try {
				Log.d(TAG, " --- QRCODE string = --- "+displayText);

				// All three keys are required: getString throws JSONException for a missing key,
				// which lands in the catch with the fields still null.
				JSONObject jsonObject = new JSONObject(displayText);
				nic = jsonObject.getString("nic");
				customId = jsonObject.getString("customid");
				organizationId = jsonObject.getString("organizationid");

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mParentActivity, getResources().getString(com.bradera.R.string.qr_code_not_nic), Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				mParentActivity.setResult(Activity.RESULT_CANCELED, intent);
				mParentActivity.finish();
			}

			if (nic != null && organizationId != null && customId != null) {
				// Unlike the plain-text prefix check, this comparison is case-sensitive, so an
				// organizationid of "a3d7" is rejected.
				if (!organizationId.equals("A3D7")) {
					Toast.makeText(mParentActivity, getResources().getString(com.bradera.R.string.qr_code_not_nic), Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					mParentActivity.setResult(Activity.RESULT_CANCELED, intent);
					mParentActivity.finish();
				} else {
					mCustomId = customId;
					mNicFriend = nic;
					checkIsFriend();
				}
			} else {
				Toast.makeText(mParentActivity, getResources().getString(com.bradera.R.string.qr_code_not_nic), Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				mParentActivity.setResult(Activity.RESULT_CANCELED, intent);
				mParentActivity.finish();
			}
		}
	}

	/**
	 * Runs the service's friend check on the upper-cased NIC. Success continues to addFriend. The
	 * error callback shows the already-a-friend message and finishes the host with
	 * RESULT_CANCELED.
	 */
	private void checkIsFriend() {
		mBradera.userCheckIsFriend(mNicFriend.toUpperCase(Locale.US), new Callback() {

			@Override
			public void onSuccess() {
				Log.d(TAG, "success check friend");
				addFriend();
			}

			@Override
			public void onError() {
				AlbusUtils.setToastView(mParentActivity, getResources().getString(R.string.already_a_friend_dialog_title));
				getActivity().setResult(getActivity().RESULT_CANCELED);
				((ScanQrCodeActivity) getActivity()).finish();
			}
		});
	}

	/**
	 * Sends the add request for the upper-cased NIC with an empty second argument. Success shows
	 * the pending message and finishes with RESULT_OK; error finishes without calling setResult.
	 */
	private void addFriend() {
		mBradera.paytrenAddFriend(new Callback.AddFriendCallback() {

			@Override
			public void onSuccess() {
				Log.d(TAG, "onsuccess paytrenaddfriend");
				Log.d(TAG, "success add friend");
				AlbusUtils.setToastView(getActivity(), getResources().getString(R.string.df_pending_friend));
				getActivity().setResult(getActivity().RESULT_OK);
				((ScanQrCodeActivity) getActivity()).finish();
			}

			@Override
			public void onError() {
				Log.d(TAG, "onerror paytrenaddfriend");
				((ScanQrCodeActivity) getActivity()).finish();
			}

			@Override
			public void onDataFriend(User user) {
				Log.d(TAG, "friend:"+ user.getId());
				// Only warns when the returned user's id equals the PIN from CatfishService; it
				// neither finishes the activity nor stops the add flow.
				if (user.getId() != null && user.getId().equals(CatfishService.getUserPIN())) {
					AlbusUtils.setToastView(getActivity(), getResources().getString(R.string.df_error_nic_is_mine));
				}
			}

		}, mNicFriend.toUpperCase(Locale.US), "");
	}

	@Override
	public void onClick(View v) {
		// The gallery button asks for any image and is answered in onActivityResult under
		// QRCODE_IMAGE. The QR button opens MenuActivity with the user's PIN, the stored email
		// and, if present, the stored NIC username.
		switch (v.getId()) {
		case R.id.btn_gallery:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, QRCODE_IMAGE);
			break;
			
		case R.id.btn_qrcode:
			Intent qrV = new Intent(getActivity(), MenuActivity.class);
			qrV.putExtra("page", 6);
			qrV.putExtra("identity", 3);
			qrV.putExtra("id", CatfishService.getUserPIN());

			SharedPreferences preference2 = CatfishService.getCatfishPreferences();
			String myNicName = preference2.getString("nic_username", "");
			qrV.putExtra("idmitra", preference2.getString("email", null));
			// The stored nic_username defaults to "", so the username extra is added only when a
			// real value exists.
			if (!myNicName.isEmpty()) {
				qrV.putExtra("username", myNicName);
			}

			startActivity(qrV);
			
			break;
		}
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks and other request codes are ignored.
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == QRCODE_IMAGE){
				if(data != null && data.getData() != null) {
					Uri _uri = data.getData();

					String imageFilePath = null;
					// The cursor is only tested for null and closed; in both branches the file
					// path comes from MediaFilePath.getPath on the URI.
					Cursor cursor = getActivity().getContentResolver().query(_uri, new String[] { MediaStore.Images.ImageColumns.DATA}, null, null, null);
					if (cursor == null) {
				
					    Log.d(TAG, "File Uri: " + _uri.toString());
					    // Get the path
					    imageFilePath = MediaFilePath.getPath(getActivity(), _uri);
					    Log.d(TAG, "File Path: " + imageFilePath);
					} else {
					    cursor.moveToFirst();
	
					    imageFilePath = MediaFilePath.getPath(getActivity(), _uri);
					    Log.d(TAG, "File Path: " + imageFilePath);

					    cursor.close();
					}

					Log.d(TAG, "path of qrcode : "+imageFilePath);
					try{ 
						String content = FileQRCodeReader.getContent(imageFilePath);
						Log.d(TAG, "path of qrcode : "+imageFilePath +" content : "+content);
						// Gallery images with a NIC link go through the link check below; any other
						// code (the app's own QR) is handled as a camera scan is.
						if (content != null && !content.toUpperCase(Locale.US).contains("NIC.BRADERA.COM")) {
							mParentActivity.handleDecode(new Result(content, null, null, BarcodeFormat.QR_CODE), null);
						} else {
							// A null content also lands here, and checkIsFriend then shows the
							// not-NIC toast.
							checkIsFriend(content);
						}
					}catch (OutOfMemoryError e){
					                            } 
					 
				}
			}
		}
	}

    /**
     * Validates a NIC link and opens it. The text is split on '/', and the last segment is the
     * friend's NIC: a link ending in "/abc" gives "abc", and a trailing slash changes nothing
     * because split drops trailing empty strings. The user's own NIC shows the my_nic toast; any
     * other NIC opens the link through CatfishIntents with the com.bradera.ui.NICLINK action.
     * Unlike the decode path, the host is not finished here.
     */
    private void checkIsFriend(final String resultScanner) {
		  		  
		 // String.valueOf turns a null argument into the text "null", so the split cannot throw;
		 // the null test below then rejects it.
		 String[] display_splitted = new StringBuilder(String.valueOf(resultScanner)).toString().split("/");
	
		 Log.d(TAG, "-- cek is friend -- :"+resultScanner);
		
		 // Only NIC links are handled; the last path segment is the friend's NIC
		 if (resultScanner != null && resultScanner.toString().toUpperCase(Locale.US).contains("NIC.BRADERA.COM")) {
			 if (display_splitted.length > 1) {
				 String nicFriend = display_splitted[display_splitted.length-1];
				        
				 Log.d(TAG, "-- cek is friend service --");
		
				 nicFriend = nicFriend.toUpperCase(Locale.US);
				 String myNic = CatfishService.getUserPIN().toUpperCase(Locale.US);
		
				 // Both sides are upper-cased with Locale.US, so the match ignores case.
				 if (nicFriend.equals(myNic)) {
			
					 Log.d(TAG, " my nic nic : "+nicFriend);
					 Toast.makeText(mParentActivity, getResources().getString(com.bradera.R.string.my_nic), Toast.LENGTH_SHORT).show();
	
				 } else {
	
					 Intent intent = CatfishIntents.newIntent(mParentActivity, "com.bradera.ui.NICLINK");
					 intent.setData(Uri.parse(resultScanner));
					 startActivity(intent);	
				}
			} else {
				
				AlbusUtils.setToastView(getActivity(), getResources().getString(com.bradera.R.string.qr_code_not_nic));
			}
	
		} else {	        
			AlbusUtils.setToastView(getActivity(), getResources().getString(com.bradera.R.string.qr_code_not_nic));
	
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mBradera.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The client is started on every resume and finished on every stop, so it runs only
		// between onResume and onStop.
		mBradera.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	@Override
	public void onBraderaStarted() {
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}

	@Override
	public void onBraderaStopped() {
	}

	@Override
	public void onRegisterProgress() {
	}

}
