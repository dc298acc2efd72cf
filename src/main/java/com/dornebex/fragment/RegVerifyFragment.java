/*
 * Runs the email verification step of registration: the user types a code sent to the email shown
 * on screen, and the code goes to Bradera's accountVerify. The enter button is enabled only when
 * the code has exactly four characters. Success stores an "is_verified" flag and then either opens
 * the main activity or finishes RegisterActivity, depending on its "identity" extra. A separate
 * button asks for the code to be sent again.
 */
package com.dornebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.RegisterActivity;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomEditText;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Account;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class RegVerifyFragment extends Fragment implements IBradera, View.OnClickListener{
	
	private static final String TAG="RegVerifyFragment";
	private Button mBtnEnter=null, mBtnResened=null;
	private CustomEditText mCetCode=null;
	private LinearLayout mLlProgress=null;
	private TextView mTvEmail=null;
	private View mShadow=null;
	private Bradera mBradera=null;
	
	private String mCode=null, mEmail=null;
	
	/**
	 * The email is stored both on the field and in the arguments. onCreate reads it back from the
	 * arguments, so it is kept when the system re-creates the fragment with the no-argument
	 * constructor. data must not be null.
	 */
	public static RegVerifyFragment newInstance(Bundle data){
		RegVerifyFragment page=new RegVerifyFragment();
		page.mEmail=data.getString("email");
		page.setArguments(data);
		return page;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		if(getArguments()!=null)
			mEmail=getArguments().getString("email");
		mBradera=new Bradera(getActivity(), this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView RegVerifyFragment");
		View v=inflater.inflate(R.layout.fragment_reg_verify, container,false);
		
		mBtnEnter=(Button)v.findViewById(R.id.btn_enter);
		mBtnResened=(Button)v.findViewById(R.id.btn_resend);
		mTvEmail=(TextView)v.findViewById(R.id.tv_email);
		mLlProgress=(LinearLayout)v.findViewById(R.id.ll_dialog);
		mShadow=v.findViewById(R.id.view_shadow);
		// mEmail was set in newInstance or onCreate, both before this point. If it is null the
		// text shows "(null)".
		mTvEmail.setText("("+mEmail+")");
		
		mCetCode=(CustomEditText)v.findViewById(R.id.cet_code);
		mCetCode.setNormalInput(getString(R.string.verify_code_hint),false,true);
		mCetCode.setOnActionEdittextChangeClickListener(new CustomEditText.OnActionEditTextChange() {
			
			@Override
			public void onTextChanged(EditText view) {
				mCode=view.getText().toString();
				// Only an exact length of 4 enables the button, so a code sent from enter always
				// has four characters. Removing a character turns the button off again.
				if(mCode.length()==4)
					ButtonActivated();
				else
					ButtonDeactivated();
			}
		});
		
		mBtnEnter.setOnClickListener(this);
		mBtnResened.setOnClickListener(this);
		mShadow.setOnClickListener(null);
		
		return v;
	}
		
	private void ButtonActivated(){
		mBtnEnter.setEnabled(true);
		mBtnEnter.setBackgroundResource(R.drawable.button_blue_onclick);
	}
	
	private void ButtonDeactivated(){
		mBtnEnter.setEnabled(false);
		mBtnEnter.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}
	
	@Override
	public void onStop() {
		super.onStop();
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
	
	@Override
	public void onBraderaStarted() {}
	
	@Override
	public void onBraderaStopped() {}
	
	@Override
	public void onRegisterProgress() {}
	
	@Override
	public boolean onSignalEvent(Signal s) {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_enter:
				if(AlbusUtils.isNetworkAvailable(getActivity())){
					mCetCode.clearFocus();
					((RegisterActivity)getActivity()).dismissKeyboard(mCetCode);
					
					mLlProgress.setVisibility(View.VISIBLE);
					mShadow.setVisibility(View.VISIBLE);
					
					// The button is disabled after the request is sent and re-enabled only in the
					// error callback, so the same code cannot be submitted twice while waiting.
					executeVerifyEmail();
					ButtonDeactivated();
					
				}else{
					AlbusUtils.setToastView(getActivity(),getString(R.string.check_connection));
				}				
			break;
			case R.id.btn_resend:
				// Resending shows no progress overlay and does not change the button state. Only a
				// toast reports the result.
				final Account account=mBradera.getAccount();
				mBradera.accountResendVerification(account, new Callback() {
				
					@Override
					public void onSuccess() {
						AlbusUtils.setToastView(getActivity(), getString(R.string.resend_success));
					}
				
					@Override
					public void onError() {
						AlbusUtils.setToastView(getActivity(), getString(R.string.resend_fail));
					}
				});				
			break;
		}		
	}
	
	private void executeVerifyEmail(){
		Account account=mBradera.getAccount();
		mBradera.accountVerify(account, mCode, new Callback() {
			
			@Override
			public void onSuccess() {					
				Log.d(TAG, "succes verify code");
				
				CatfishPreferences pref=CatfishService.getCatfishPreferences();
				// commit() writes the flag synchronously before navigation, so the next screen can
				// read it.
				pref.edit().putBoolean("is_verified", true).commit();
				
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
				
				// RegisterActivity must have been started with extras. An "identity" of 0, or a
				// missing key which getInt also reads as 0, opens the main activity; any other
				// value closes registration and returns to whatever started it.
				if(((RegisterActivity)getActivity()).getIntent().getExtras().getInt("identity")==0){
					Intent intent=new Intent(getActivity(), AlbusMainActivity.class);
					startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}else{												
					((RegisterActivity)getActivity()).finish();				
				}
			}
			
			@Override
			public void onError() {
				AlbusUtils.setToastView(getActivity(),getString(R.string.verify_code_error));
				mLlProgress.setVisibility(View.GONE);
				mShadow.setVisibility(View.GONE);
				// Re-enables enter without clearing the field, so the same four-character code can
				// be sent again.
				ButtonActivated();
			}
		});
	}

}
