/*
 * Runs the registration step where a new user picks a display name, an "@" username, a gender and
 * optionally a profile photo. Each edit in the two text fields is stored and re-checked to decide
 * whether the done button is enabled. Pressing done first asks the server to reserve the
 * lowercased username. Only an accepted result sends the profile, then opens the main screen and
 * uploads and copies any cropped photo. The photo Uri arrives only through the public
 * handleCropResult, and the Bradera session is tied to the fragment lifecycle.
 */
package com.dornebex.authentication2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.crop.Crop;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CircleImageView;
import com.dornebex.view.CustomEditText;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Email;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegSetProfileFragmentV3 extends Fragment implements OnClickListener, IBradera{
	private static final String TAG = RegSetProfileFragmentV3.class.getSimpleName();
	private Button mBtnDone;
	private RelativeLayout mRlChangePict,mRlSwitchMale, mRlSwitchFemale;
	private RelativeLayout mRlGenderMale,mRlGenderFemale;
	private CircleImageView mCivPpImage;
	private CustomEditText mCetDisplayName,mCetUsername;
	/**
	 * True means male; it starts true because init calls checkMale, and only checkMale and
	 * checkFemale change it.
	 */
	private boolean mIsGenderMale;
	/**
	 * Both stay null until their field reports its first edit, and validateButton does nothing
	 * while either is null.
	 */
	private String mDisplayName,mUsername;
	/**
	 * Null unless a crop finished with RESULT_OK; executeSettingProfile uploads a photo only when
	 * this is set.
	 */
	private Uri mPpUri;
	private Bradera mBradera;
	
	public static RegSetProfileFragmentV3 newInstance(){
		RegSetProfileFragmentV3 page = new RegSetProfileFragmentV3();
		return page;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, not with the view, so the session outlives view recreation; the fragment
		// is passed as its IBradera listener.
		this.mBradera = new Bradera(getActivity(), this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_reg_set_profile_v3, container, false);
		
		init(v);
		return v;
	}

	/**
	 * Looks up every view, then wires clicks; the switch layouts only show the selection, while
	 * the gender rows take the taps.
	 */
	private void init(View v) {
		mRlChangePict = (RelativeLayout)v.findViewById(R.id.rl_prof_pict);
		mRlSwitchMale = (RelativeLayout)v.findViewById(R.id.rl_switch_male);
		mRlSwitchFemale = (RelativeLayout)v.findViewById(R.id.rl_switch_female);
		mRlGenderMale = (RelativeLayout)v.findViewById(R.id.rl_gender_male);
		mRlGenderFemale = (RelativeLayout)v.findViewById(R.id.rl_gender_female);
		mCetDisplayName = (CustomEditText)v.findViewById(R.id.cet_display_name);
		mCetUsername = (CustomEditText)v.findViewById(R.id.cet_username);
		mCivPpImage = (CircleImageView)v.findViewById(R.id.civ_prof_pict);
		mBtnDone = (Button)v.findViewById(R.id.btn_set_profile);
		
		mRlChangePict.setOnClickListener(this);
		mRlGenderMale.setOnClickListener(this);
		mRlGenderFemale.setOnClickListener(this);
		mBtnDone.setOnClickListener(this);
		
		mCetDisplayName.setNormalInput(getResources().getString(R.string.display_name), true, false);
		mCetUsername.setNicNameInput(getResources().getString(com.bradera.R.string.username), true);
		mCetUsername.setNicNameHint(getResources().getString(R.string.at_username));
		
		mCetDisplayName.setOnActionEdittextChangeClickListener(new DisplayNameOnActionEditTextChangeListener());
		mCetUsername.setOnActionEdittextChangeClickListener(new NicNameOnActionEditTextChangeListener());
		
		// Makes male the default so the flag and the visible indicator agree before any tap.
		checkMale();
	}
	
	private void launchMainActivity(){
		Intent intent = new Intent(getActivity(), AlbusMainActivity.class);
		// Clearing the task means back navigation cannot return to registration; the main activity
		// also gets page 1 as an extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("page", 1);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_profile:
			// Offline, only a toast appears and nothing is sent, so the form keeps its values for
			// a retry.
			if(AlbusUtils.isNetworkAvailable(getActivity())){
				checkNSetUsername();
			} else {
				AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
			}
			break;
		case R.id.rl_prof_pict:
			Bundle bundle = new Bundle();
			// The chooser id goes both as the dialog id and in the bundle under "dialog".
			bundle.putInt("dialog", AlbusDialog.DIALOG_CHOOSER_SET_REGISTER);
			AlbusDialog.showDialog(AlbusDialog.DIALOG_CHOOSER_SET_REGISTER, 
					new ProfPictClickDialog(), getActivity(), bundle, getActivity().getSupportFragmentManager());
			break;
		case R.id.rl_gender_male:
			checkMale();
			break;
		case R.id.rl_gender_female:
			checkFemale();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fills a two-option chooser: the first opens a file picker, the second the camera. Each click
	 * dismisses the dialog, then casts the context to AuthenticationActivity, which throws
	 * ClassCastException under any other host.
	 */
	private class ProfPictClickDialog implements AlbusDialogInterface{
		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, View view, Bundle bundle,
				final Context context) {
			TextView tvChooser1 = (TextView)view.findViewById(R.id.tv_chooser1);
			TextView tvChooser2 = (TextView)view.findViewById(R.id.tv_chooser2);
			TextView tvName = (TextView)view.findViewById(R.id.tv_name);
			
			tvChooser1.setText(context.getResources().getString(R.string.by_file));
			tvChooser2.setText(context.getResources().getString(R.string.by_photo));
			
			tvChooser1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					((AuthenticationActivity)context).choosePhotoByFile();
				}
			});
			tvChooser2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					((AuthenticationActivity) context).capturePhotoCam();
				}
			});
			
			// The chooser needs no title row, so it is hidden.
			tvName.setVisibility(View.GONE);
		}
		
		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
			
		}
		
		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
			
		}

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
			
		}
	}
	
	private void buttonActivated(){
		mBtnDone.setEnabled(true);
		mBtnDone.setBackgroundResource(R.drawable.button_blue_onclick);
	}
	
	private void buttonDeactivated(){
		mBtnDone.setEnabled(false);
		mBtnDone.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}
	
	/**
	 * Builds the profile on the session's user object: name, a default status when the current one
	 * is null or blank, the status date, the gender, and a one-entry email list that replaces any
	 * existing emails. For example, a status of "  " trims to empty and gets the default string.
	 */
	private void executeSettingProfile(){
		User user = mBradera.getUser();
		CatfishPreferences pref = CatfishService.getCatfishPreferences();
		user.setName(mDisplayName);
		String status = "";
		if(mBradera.getUser().getStatus()!=null)
			status = mBradera.getUser().getStatus().trim();
		if(status.isEmpty()){
			Log.d(TAG, "~~~ Status kosong isi dengan default.");
			user.setStatus(getActivity().getResources().getString(R.string.status_dfault));
		} else {
			Log.d(TAG, "~~~ Status tidak kosong:" + status);
		}
		String gender = "";
		if(mIsGenderMale){
			gender = "Male";
		} else {
			gender = "Female";
		}
		user.setStatusDate(AlbusUtils.getDate());
		user.setGender(gender);
		Email email = new Email();
		// The address comes from preferences under "email", or is empty when that key is absent.
		email.setEmail(pref.getString("email", ""));
		email.setType("Mobile");
		List<Email> emails = new ArrayList<Email>();
		emails.add(email);
		user.setEmails(emails);
		
		// Resolved before the async call, so the copy target is fixed when the callback runs.
		final File fDestination =  CatfishPhotoStorage.getUserProfilePhotoFile(getActivity());
		mBradera.accountSetProfile(user, new Callback() {
			
			@Override
			public void onSuccess() {
				Log.d(TAG, "onSuccess .accountSetProfile");
				// The main screen is started first; the photo upload and local copy follow only
				// when a cropped photo exists.
				launchMainActivity();
				if(mPpUri!=null){
					// The Uri path is used directly as a file path.
					final File upload = new File(mPpUri.getPath()); 
					// The upload is keyed by the user PIN; its success only shows a toast and its
					// failure is only logged.
					mBradera.userUploadPhoto(CatfishService.getUserPIN(), upload, new Callback() {
						
						@Override
						public void onSuccess() {
							AlbusUtils.setToastView(getActivity(), getString(R.string.image_upload));
							
						}
						
						@Override
						public void onError() {
							Log.d(TAG, "error upload");
							
						}
					});
					try {
						// A failed copy is only printed, so the profile step still counts as done.
						AlbusUtils.copyFileUsingFileStreams(upload, fDestination);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
			}
			
			@Override
			public void onError() {
				Log.d(TAG, "onError .accountSetProfile");
				AlbusUtils.setToastView(getActivity(), getString(R.string.setting_profile_error));
			}
		});
		
	}
	
	/**
	 * Exactly one switch indicator is visible after either toggle.
	 */
	private void checkMale(){
		mIsGenderMale = true;
		mRlSwitchMale.setVisibility(View.VISIBLE);
		mRlSwitchFemale.setVisibility(View.GONE);
	}
	
	private void checkFemale(){
		mIsGenderMale = false;
		mRlSwitchMale.setVisibility(View.GONE);
		mRlSwitchFemale.setVisibility(View.VISIBLE);
	}
	
	private class DisplayNameOnActionEditTextChangeListener implements CustomEditText.OnActionEditTextChange {
		@Override
		public void onTextChanged(EditText view) {
			// Stores the raw text, spaces included, for the length check.
			mDisplayName = view.getText().toString();
			validateButton();
		}
	}
	
	private class NicNameOnActionEditTextChangeListener implements CustomEditText.OnActionEditTextChange {
		@Override
		public void onTextChanged(EditText view) {
			mUsername = view.getText().toString();
			// keep the username prefixed with "@" and the cursor at the end
			if(!mUsername.startsWith("@")){
				mCetUsername.setNicNameText("@" + mUsername);
				Selection.setSelection(view.getText(), view.getText().length());
				Log.d(TAG, "view length " + view.getText().length());
			}
			validateButton();
		}
	}
	
	private void validateButton(){
		if(mDisplayName!=null && mUsername!=null){
			if(mDisplayName.length()>2 && mUsername.length()>5){
				buttonActivated();
			} else {
				buttonDeactivated();
			}
		}
	}
	
	/**
	 * RESULT_OK stores the cropped Uri and shows it, RESULT_ERROR shows the crop error as a toast,
	 * and any other code, such as a cancel, changes nothing.
	 */
	public void handleCropResult(int resultCode, Intent result) {
		Activity activity = getActivity();
		if (resultCode == Activity.RESULT_OK) {
			mPpUri = Crop.getOutput(result);
			if(mCivPpImage!=null){
				// Clearing the drawable also clears the view's stored Uri, so a new crop saved at
				// the same Uri is still reloaded.
				mCivPpImage.setImageDrawable(null);
				mCivPpImage.setImageURI(mPpUri);
			} else {
				mCivPpImage.setImageURI(mPpUri);
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			AlbusUtils.setToastView(activity, Crop.getError(result).getMessage());
		}
	}
	
	private void checkNSetUsername(){
		String username = mUsername.toLowerCase(Locale.US);
		username = username.replace("@", "");
		mBradera.setNicUserName(username, 5, new Callback.FetchIntegerObjectCallback() {
			@Override
			public void onSuccess() {
				// The outcome is decided in onData, so success alone does nothing.
				Log.d(TAG,"onSuccess setNicUserName");
			}
			
			@Override
			public void onError() {
				Log.d(TAG,"onError setNicUserName");
				AlbusUtils.setToastView(getActivity(), getActivity().getString(R.string.error_set_username));
			}
			
			@Override
			public void onData(Integer data) {
				Log.d(TAG,"onData setNicUserName:" + data);
				// 0: accepted, 1: already taken, 9: contains a forbidden word
				if(data==0){
					executeSettingProfile();
				} else if(data==1){
					AlbusUtils.setToastView(getActivity(), getActivity().getString(R.string.username_already_exist));
				} else if(data==9){
					AlbusUtils.setToastView(getActivity(), getActivity().getString(R.string.username_bad_word));
				}
			}
		});
	}
	
	/**
	 * Session callbacks need no action in this fragment.
	 */
	@Override
	public void onBraderaStarted() {
	
		
	}
	
	@Override
	public void onBraderaStopped() {
	
		
	}
	
	@Override
	public boolean onSignalEvent(Signal signal) {
		
		// Returning false leaves every signal unhandled here.
		return false;
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Finishing on each stop pairs with the start in onResume.
		mBradera.finish();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The Bradera session is started on every resume and finished on every stop. It is
		// destroyed only with the fragment.
		mBradera.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the session created in onCreate.
		mBradera.destroy();
	}
	
	/**
	 * Registration progress is not shown here.
	 */
	@Override
	public void onRegisterProgress() {
		
	}
}
