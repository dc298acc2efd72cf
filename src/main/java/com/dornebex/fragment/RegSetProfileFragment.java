/*
 * Runs the profile step of registration: the user enters a name, picks a gender and country, and
 * can pick a photo, and the profile is then sent through Bradera. The name field drives whether
 * the start button is enabled, and the country spinner reads from two parallel lists of names and
 * ISO codes. Tapping start builds the User in executeSettingProfile, which calls
 * accountSetProfile; on success it starts any photo upload and opens the main activity, and on
 * error it restores the form. When Bradera reports it has started, the form is filled in from the
 * stored user.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.RegisterSettingProfileActivity;
import com.dornebex.crop.Crop;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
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
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RegSetProfileFragment extends Fragment implements View.OnClickListener, IBradera{
	
	private static final String TAG=RegSetProfileFragment.class.getSimpleName();
	private Button mBtnStart=null;
	private CustomEditText mCetName=null;
	private LinearLayout mLlProgress=null;	
	private RelativeLayout mRlSwitchMale=null;
	private RelativeLayout mRlSwitchFemale=null;
	private CircleImageView mRivImg=null;
	private Spinner mSpCountry=null;
	/**
	 * Uri of the cropped photo returned by handleCropResult; it stays null until a crop succeeds,
	 * and then executeSettingProfile uploads it.
	 */
	private Uri mPpUri=null;
	private View mShadow=null;
	private View mViewMale=null;
	private View mViewFemale=null;
	/**
	 * mCountries and mCountryCodes are parallel lists: index i in both refers to the same country,
	 * and spinner positions index into them.
	 */
	private ArrayList<String> mCountries=new ArrayList<String>();
	private ArrayList<String>mCountryCodes=new ArrayList<String>();
	private Bradera mBradera=null;
	
	/**
	 * mGender starts as the literal "Male", matching mIsMaleSelected=true and the male indicator
	 * that checkMale shows in onCreateView.
	 */
	private String mGender="Male";
	private String mName="";
	private String mNicName="";
	private String mSelectedCountryCode=null;
	private boolean mIsFemaleSelected=false;
	private boolean mIsMaleSelected=true;
	/**
	 * Defaults to 2 and is replaced in onCreate by a positive "data" intent extra.
	 */
	private int mMode=2;
	
	public static RegSetProfileFragment newInstance(){
		RegSetProfileFragment page=new RegSetProfileFragment();
		return page;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		mBradera=new Bradera(getActivity(), this);
		// A missing extra gives 0, which like any non-positive value keeps the default mode of 2.
		int mode=getActivity().getIntent().getIntExtra("data",0);
		if(mode>0)
			mMode=mode;
	}

	/**
	 * Fills the parallel country lists from the device locales, sorted by their display country
	 * name.
	 */
	private void getCountryData(){
		Locale[] locales=Locale.getAvailableLocales();
		Comparator<Locale> localeComparator=new Comparator<Locale>() {
			@Override
			public int compare(Locale lhs, Locale rhs) {
				return lhs.getDisplayCountry().compareTo(rhs.getDisplayCountry()); 
			}
		};
		
		Arrays.sort(locales, localeComparator);
		
		for (Locale locale:locales){
			String country=locale.getDisplayCountry();
			String countryCode=locale.getCountry();
		    // Locales with no country have a blank display name and are skipped. Duplicate names
		    // (for example one country under several languages) are kept once, with the code of
		    // the first locale in sort order. Because the lists are fields, a second call from
		    // onCreateView adds no duplicates, and a code is only added together with its name, so
		    // the two lists stay aligned.
		    if (country.trim().length()>0 && !mCountries.contains(country)){
		    	mCountries.add(country);
		    	mCountryCodes.add(countryCode);
		    }
		}
	}
	
	/**
	 * The start button is enabled only for a non-empty name. Whitespace counts as text, so a name
	 * of a single space also enables it.
	 */
	public void checkButtonToActivate(){
		if(!mName.equals("")){
			EnableStart();
		}else{
			DisableStart();
		}
	}
	
	public int getMode(){
		Log.d(TAG, "~~~ Mode is:"+mMode);
		return mMode;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_reg_set_profile, container,false);
		
		// From KitKat on the layout follows the locale's direction. On Jelly Bean MR1 up to KitKat
		// it is forced left-to-right, and older versions keep the default.
		if(Utils.hasKitKat())
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if (Utils.hasJellyBeanMR1()) 
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		
		mBtnStart=(Button)v.findViewById(R.id.btn_start);
		mRlSwitchFemale=(RelativeLayout)v.findViewById(R.id.rl_switch_female);
		mRlSwitchMale=(RelativeLayout)v.findViewById(R.id.rl_switch_male);
		mSpCountry=(Spinner)v.findViewById(R.id.sp_country);
		mRivImg=(CircleImageView)v.findViewById(R.id.riv_img);
		mLlProgress=(LinearLayout)v.findViewById(R.id.ll_dialog);
		mShadow=v.findViewById(R.id.view_shadow);
		mViewMale=v.findViewById(R.id.view_male_pressed);
		mViewFemale=v.findViewById(R.id.view_female_pressed);
		
		mCetName=(CustomEditText)v.findViewById(R.id.cet_name);
		mCetName.setNormalInput(getString(R.string.set_usr_name),true,false);
		mCetName.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {
			
			@Override
			public void onTextChanged(EditText view) {
				// Each edit copies the text into mName, which executeSettingProfile later reads,
				// and re-evaluates the start button.
				mName=view.getText().toString();
				checkButtonToActivate();
			}
		});
		
		getCountryData();
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,mCountries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpCountry.setAdapter(adapter);
		mSpCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into mCountryCodes because the adapter is built on
				// mCountries, which runs parallel to it.
				mSelectedCountryCode=mCountryCodes.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		mRivImg.setOnClickListener(this);
		mBtnStart.setOnClickListener(this);	
		mRlSwitchFemale.setOnClickListener(this);
		mRlSwitchMale.setOnClickListener(this);
		// Passing null clears any click listener. The shadow still covers the form while the
		// request runs.
		mShadow.setOnClickListener(null);
		
		TelephonyManager telephonyManager = ((TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE));
		// Display name used when no SIM is present. It is matched against the spinner's display
		// names below.
		String simCountry="Indonesia";				
		
		if(telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT){
			Locale loc =new Locale("", telephonyManager.getSimCountryIso());
			simCountry=loc.getDisplayCountry();
		}
		
		// getPosition returns -1 when the name is not in the list. The code then falls back to the
		// index of code "ID", and if that is also absent, Math.max makes it 0, the first country.
		int posCountry=adapter.getPosition(simCountry);
		if(posCountry<0)
			posCountry=Math.max(0, mCountryCodes.indexOf("ID"));
		mSpCountry.setSelection(posCountry);
		// Set here directly, not left to the selection listener, so a country code exists even if
		// start is tapped before the listener fires.
		mSelectedCountryCode=mCountryCodes.get(posCountry);
		
		checkMale();
		
		return v;
	}
		
	private void DisableStart(){
		mBtnStart.setEnabled(false);		
		mBtnStart.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}

	private void EnableStart(){
		mBtnStart.setEnabled(true);		
		mBtnStart.setBackgroundResource(R.drawable.button_blue_onclick);
	}
	
	/**
	 * On RESULT_OK the cropped image Uri is stored and shown. Clearing the drawable first makes
	 * the view reload even if the Uri is the same as before. A result code of 404 shows the crop
	 * error message in a toast.
	 */
	public void handleCropResult(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {        	
        	mPpUri=Crop.getOutput(result);
        	if(mRivImg!=null){
        		mRivImg.setImageDrawable(null);
        		mRivImg.setImageURI(mPpUri);
        	}else{
        		mRivImg.setImageURI(mPpUri);     
        	}        	
        } else if (resultCode == 404) {
        	AlbusUtils.setToastView(getActivity(),Crop.getError(result).getMessage());
        }
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.riv_img:
				Bundle b=new Bundle();
				b.putInt("dialog", 24);
				AlbusDialog.showDialog(24,new DialogUI().getDialogInterface(),getActivity(),b,getActivity().getSupportFragmentManager());
			break;
			case R.id.btn_start:	
				// Without a network only a toast is shown, and the button and progress views stay
				// as they are.
				if(AlbusUtils.isNetworkAvailable(getActivity())){										
					mCetName.clearFocus();					
					((RegisterSettingProfileActivity)getActivity()).dismissKeyboard(mCetName);
					
					checkNSetUsername();
					
					// The progress overlay and a disabled button block a second submit until a
					// callback in executeSettingProfile hides the overlay.
					mLlProgress.setVisibility(View.VISIBLE);
					mShadow.setVisibility(View.VISIBLE);
					DisableStart();	
				}else{
					AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
				}
			break;
			case R.id.rl_switch_male:
				// Tapping male while male is selected only refreshes the indicator. Because the
				// first branch clears mIsFemaleSelected, the second branch runs only when female
				// was selected, and switches to male.
				if(mIsMaleSelected){
					mIsFemaleSelected=false;
					checkMale();					
				}			
				if(mIsFemaleSelected){
					mIsFemaleSelected=false;
					mIsMaleSelected=true;
					mGender=getString(com.bradera.R.string.male);
					checkMale();
				}				
				break;
			case R.id.rl_switch_female:
				// Mirror of the male case: tapping female while it is selected only refreshes the
				// indicator, and otherwise the selection switches to female.
				if(mIsFemaleSelected){
					mIsMaleSelected=false;
					checkFemale();					
				}
				if(mIsMaleSelected){
					mIsFemaleSelected=true;
					mIsMaleSelected=false;
					mGender=getString(com.bradera.R.string.female);
					checkFemale();					
				}
				break;
		}
	}

	 private void checkNSetUsername(){
		 executeSettingProfile();		 
	 }
	 
	 /**
	  * Changes the User object returned by mBradera.getUser() in place, then sends it with
	  * accountSetProfile. Only the callbacks hide the progress overlay.
	  */
	 private void executeSettingProfile(){
		User user=mBradera.getUser();
		CatfishPreferences pref=CatfishService.getCatfishPreferences();
		
		user.setName(mName);			
		
		String status="";
		if(mBradera.getUser().getStatus()!=null)
			status=mBradera.getUser().getStatus().trim();
		
		// A null or whitespace-only status is replaced by the default status string, and an
		// existing status is kept unchanged. Either way the status date is refreshed below.
		if(status.isEmpty()){
			Log.d(TAG, "~~~ Status kosong isi dengan default.");
			user.setStatus(getActivity().getResources().getString(R.string.status_dfault));
		}else{
			Log.d(TAG, "~~~ Status tidak kosong:"+status);
		}
		
		user.setStatusDate(AlbusUtils.getDate());
		
		user.setGender(mGender);
	
		// The account email comes from the "email" preference (empty string if unset). It becomes
		// the user's only email entry and replaces any emails already there.
		Email email=new Email();
		email.setEmail(pref.getString("email", ""));	
		email.setType("Mobile");		
		List<Email> emails=new ArrayList<Email>();
		emails.add(email);			
		
		user.setEmails(emails);
		user.setCountry(mSelectedCountryCode);	
		
		// Looked up before the async call so the success callback, which needs a final variable,
		// can copy the photo into it.
		final File fDestination=CatfishPhotoStorage.getUserProfilePhotoFile(getActivity());
				
		mBradera.accountSetProfile(user, new Callback() {
			
			@Override
			public void onSuccess() {
				Log.d(TAG, "onSuccess .accountSetProfile");
				DisableStart();
				
				// The upload is only started here and its result is reported on its own callback.
				// The local copy into fDestination runs right away, whether or not the upload
				// succeeds, and a copy failure is only printed.
				if(mPpUri!=null){					
					File upload=new File(mPpUri.getPath());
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
						AlbusUtils.copyFileUsingFileStreams(upload, fDestination);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				Intent intent=new Intent(getActivity(), AlbusMainActivity.class);		
				// CLEAR_TASK with NEW_TASK makes the main activity the only one in the task, so
				// Back cannot return to registration. The "page" extra of 1 is passed to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("page", 1);
				startActivity(intent);		
				
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
			}
			
			@Override
			public void onError() {
				// Hides the overlay and re-enables start so the user can try again. The form
				// values remain in the fields.
				Log.d(TAG, "onError .accountSetProfile");
				AlbusUtils.setToastView(getActivity(),getString(R.string.setting_profile_error));
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
				EnableStart();
			}
		});		
	 }

	private void checkMale(){		
		mViewMale.setVisibility(View.VISIBLE);
		mViewFemale.setVisibility(View.INVISIBLE);		
	}
	
	private void checkFemale(){		
		mViewMale.setVisibility(View.INVISIBLE);
		mViewFemale.setVisibility(View.VISIBLE);	
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mBradera.finish();
	}
	
	/**
	 * Bradera starts on every resume and finishes on stop; it is destroyed only in onDestroy.
	 */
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
	 * Fills the form from a stored user that has a name. The name is copied into mName so the
	 * start button state matches, and the saved profile photo is decoded into the image view.
	 * BitmapFactory.decodeFile returns null when the file cannot be decoded.
	 */
	@Override
	public void onBraderaStarted() {		
		if(mBradera.getUser()!=null){					
			User user=mBradera.getUser();						
			Log.d(TAG, "User:"+user.getId()+" "+user.getName()+" "+user.getStatus()+" "+user.getNicName());
			
			if(user.getName()!=null){
				File fDestination=CatfishPhotoStorage.getUserProfilePhotoFile(getActivity());
				
				if(fDestination!=null){					
					mCetName.setText(user.getName());
					mName=user.getName();
					
					checkButtonToActivate();
					
					mRivImg.setImageBitmap(BitmapFactory.decodeFile(fDestination.getAbsolutePath()));					
				}							
			}			
		}
	}
	
	@Override
	public void onBraderaStopped() {}
	
	@Override
	public void onRegisterProgress() {}
	
	@Override
	public boolean onSignalEvent(Signal s) {		
		return false;
	}
	

}
