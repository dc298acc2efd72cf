/*
 * Shows and stores notification settings for three message kinds, chat, group and own status, each
 * with a notification sound, a vibrate switch and a dim switch. onCreateView binds the rows, reads
 * the stored sound URIs and switch flags from the shared CatfishPreferences and applies them to
 * the views. Tapping a sound row opens the system ringtone picker with request code 1, 2 or 3, and
 * onActivityResult stores the picked URI under the matching key. Tapping a switch row only flips
 * its checkbox; onCheckedChanged is the one place that writes a switch to preferences and updates
 * the matching mIsSwitch field, which the next tap reads to decide the new state.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class SettingNotifFragment extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private static final String TAG = SettingNotifFragment.class.getSimpleName();
	
	/**
	 * Preference keys shared by the load in onCreateView, the picker result in onActivityResult
	 * and the switch writes in onCheckedChanged; renaming one loses any value already stored under
	 * the old name.
	 */
	private static final String RINGTONE_ENABLED = "enable_ringtone";
	private static final String CHAT_RINGTONE = "select_chat_ringtone";
	private static final String CHAT_RINGTONE_ENABLED = "enable_chat_ringtone";
	private static final String CHAT_VIBRATE = "enable_chat_vibrate";
	private static final String GROUP_RINGTONE = "select_pool_ringtone";
	private static final String GROUP_RINGTONE_ENABLED = "enable_pool_ringtone";
	private static final String GROUP_VIBRATE = "enable_pool_vibrate";
	private static final String MY_STATUS_RINGTONE = "select_status_ringtone";
	private static final String MY_STATUS_RINGTONE_ENABLED = "enable_status_ringtone";
	private static final String MY_STATUS_VIBRATE = "enable_status_vibrate";
	private static final String DIM_SCREEN = "dim_screen";
	private static final String CHAT_DIM = "enable_dim_chat";
	private static final String GROUP_DIM = "enable_dim_pool";
	private static final String MY_STATUS_DIM = "enable_dim_status";
	
	private LinearLayout mLlSoundChat = null;
	private LinearLayout mLlSoundGroup = null;
	private LinearLayout mLlSoundMyStatus = null;
	private RelativeLayout mRlDimChat = null;
	private RelativeLayout mRlDimGroup = null;
	private RelativeLayout mRlDimMyStatus = null;
	private RelativeLayout mRlVibrateChat = null;
	private RelativeLayout mRlVibrateGroup = null;
	private RelativeLayout mRlVibrateMyStatus = null;
	
	private ImageView mIvChatNotif = null;
	
	private CheckBox mIvVibrateChat = null;
	private CheckBox mIvVibrateGroup = null;
	private CheckBox mIvVibrateMyStatus = null;
	private CheckBox mIvDimChat = null;
	private CheckBox mIvDimGroup = null;
	private CheckBox mIvDimMyStatus = null;
	private TextView mTvSoundChat = null;
	private TextView mTvSoundGroup = null;
	private TextView mTvSoundMyStatus = null;
	
	/**
	 * Mirror the checkbox states: onCheckedChanged keeps them in step, and onClick inverts them to
	 * get the toggled value.
	 */
	private boolean mIsSwitchChatNotif = false;
	private boolean mIsSwitchVibrateChat = false;
	private boolean mIsSwitchVibrateGroup = false;
	private boolean mIsSwitchVibrateMyStatus = false;
	private boolean mIsSwitchDimChat = false;
	private boolean mIsSwitchDimGroup = false;
	private boolean mIsSwitchDimMyStatus = false;
	private boolean mIsDimScreen = false;
	
	private CatfishPreferences mPref;

    public static SettingNotifFragment newInstance() {
    	SettingNotifFragment setting = new SettingNotifFragment();
        return setting;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_setting_notif, container, false);
		
		// setLayoutDirection exists only from API 17, so this picks locale direction when
		// Utils.hasKitKat() holds, forces left-to-right when only Utils.hasJellyBeanMR1() holds,
		// and skips the call otherwise.
		if (Utils.hasKitKat())
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if (Utils.hasJellyBeanMR1())
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		
		mLlSoundChat = (LinearLayout)view.findViewById(R.id.ll_sound_chat);
		mLlSoundGroup = (LinearLayout)view.findViewById(R.id.ll_sound_group);
		mLlSoundMyStatus = (LinearLayout)view.findViewById(R.id.ll_sound_mystatus);
		
		mRlVibrateChat = (RelativeLayout)view.findViewById(R.id.rl_vibrate_chat);
		mRlVibrateGroup = (RelativeLayout)view.findViewById(R.id.rl_vibrate_group);
		mRlVibrateMyStatus = (RelativeLayout)view.findViewById(R.id.rl_vibrate_my_status);
		mRlDimChat = (RelativeLayout)view.findViewById(R.id.rl_dim_chat);
		mRlDimGroup = (RelativeLayout)view.findViewById(R.id.rl_dim_group);
		mRlDimMyStatus = (RelativeLayout)view.findViewById(R.id.rl_dim_my_status);
		
		mIvVibrateChat = (CheckBox)view.findViewById(R.id.iv_vibrate_chat);
		mIvVibrateGroup = (CheckBox)view.findViewById(R.id.iv_vibrate_group);
		mIvVibrateMyStatus = (CheckBox)view.findViewById(R.id.iv_vibrate_my_status);
		mIvDimChat = (CheckBox)view.findViewById(R.id.iv_dim_chat);
		mIvDimGroup = (CheckBox)view.findViewById(R.id.iv_dim_group);
		mIvDimMyStatus = (CheckBox)view.findViewById(R.id.iv_dim_my_status);
		
		mTvSoundChat = (TextView)view.findViewById(R.id.tv_sound_chat);
		mTvSoundGroup = (TextView)view.findViewById(R.id.tv_sound_group);
		mTvSoundMyStatus = (TextView)view.findViewById(R.id.tv_sound_mystatus);
		
		mLlSoundChat.setOnClickListener(this);
		mLlSoundGroup.setOnClickListener(this);
		mLlSoundMyStatus.setOnClickListener(this);
		
		mRlVibrateChat.setOnClickListener(this);
		mRlVibrateGroup.setOnClickListener(this);
		mRlVibrateMyStatus.setOnClickListener(this);
		mRlDimChat.setOnClickListener(this);
		mRlDimGroup.setOnClickListener(this);
		mRlDimMyStatus.setOnClickListener(this);
		
		// Listeners are attached before the stored values are applied at the end, so those restore
		// calls also pass through onCheckedChanged whenever a stored flag differs from the
		// checkbox's inflated state, writing the same value back.
		mIvVibrateChat.setOnCheckedChangeListener(this);
		mIvVibrateGroup.setOnCheckedChangeListener(this);
		mIvVibrateMyStatus.setOnCheckedChangeListener(this);
		mIvDimChat.setOnCheckedChangeListener(this);
		mIvDimGroup.setOnCheckedChangeListener(this);
		mIvDimMyStatus.setOnCheckedChangeListener(this);
		
		// Must be assigned before the changeSwitch restore calls below, because they can fire
		// onCheckedChanged, which writes through mPref.
		mPref = CatfishService.getCatfishPreferences();
		// A null or empty stored URI means no sound. A URI that RingtoneManager can no longer
		// resolve is removed from preferences, so the row also reads "Silent" on later opens. The
		// group and status blocks below follow the same steps with their own keys and labels.
		String ringtone = mPref.getString(CHAT_RINGTONE, "");
		if(ringtone == null || ringtone.isEmpty()){
			mTvSoundChat.setText("Silent");
		}else{
		Ringtone rt = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtone));
			if(rt == null){
				mPref.edit().remove(CHAT_RINGTONE).commit();
				mTvSoundChat.setText("Silent");
			}else{
				mTvSoundChat.setText(rt.getTitle(getActivity()));
			}
		}
		ringtone = mPref.getString(GROUP_RINGTONE, "");
		if(ringtone == null || ringtone.isEmpty()){
			mTvSoundGroup.setText("Silent");
		}else{
		Ringtone rt = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtone));
			if(rt == null){
				mPref.edit().remove(GROUP_RINGTONE).commit();
				mTvSoundGroup.setText("Silent");
			}else{
				mTvSoundGroup.setText(rt.getTitle(getActivity()));
			}
		}
		ringtone = mPref.getString(MY_STATUS_RINGTONE, "");
		if(ringtone == null || ringtone.isEmpty()){
			mTvSoundMyStatus.setText("Silent");
		}else{
		Ringtone rt = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtone));
			if(rt == null){
				mPref.edit().remove(MY_STATUS_RINGTONE).commit();
				mTvSoundMyStatus.setText("Silent");
			}else{
				mTvSoundMyStatus.setText(rt.getTitle(getActivity()));
			}
		}
		
		// Each flag defaults to false when it was never stored; changeSwitch then applies it to
		// its checkbox.
		mIsSwitchVibrateChat = mPref.getBoolean(CHAT_VIBRATE, false);
		changeSwitch(mIsSwitchVibrateChat, mIvVibrateChat);
		mIsSwitchVibrateGroup = mPref.getBoolean(GROUP_VIBRATE, false);
		changeSwitch(mIsSwitchVibrateGroup, mIvVibrateGroup);
		mIsSwitchVibrateMyStatus = mPref.getBoolean(MY_STATUS_VIBRATE, false);
		changeSwitch(mIsSwitchVibrateMyStatus, mIvVibrateMyStatus);
		mIsSwitchDimChat = mPref.getBoolean(CHAT_DIM, false);
		changeSwitch(mIsSwitchDimChat, mIvDimChat);
		mIsSwitchDimGroup = mPref.getBoolean(GROUP_DIM, false);
		changeSwitch(mIsSwitchDimGroup, mIvDimGroup);
		mIsSwitchDimMyStatus = mPref.getBoolean(MY_STATUS_DIM, false);
		changeSwitch(mIsSwitchDimMyStatus, mIvDimMyStatus);
		
		return view;
	}
	
	
	/**
	 * Builds the picker request for notification sounds, with Silent and Default entries offered.
	 * The EXISTING_URI set here is only a fallback: each caller in onClick puts the stored URI of
	 * its row under the same key afterwards, and the later putExtra replaces this one.
	 */
	private Intent getRingtoneIntent(){
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Sounds");
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
		return intent;
	}
	/**
	 * setChecked fires onCheckedChanged only when the state actually changes, so both the restore
	 * path and the row taps reach the preference write through this call.
	 */
	private void changeSwitch(boolean isChecked,CheckBox checkbox) {
		checkbox.setChecked(isChecked);
	}
	
	/**
	 * A null URI maps to "Silent"; otherwise the title comes from the Ringtone that
	 * RingtoneManager builds for the URI.
	 */
	private String getRingtoneTitle(Uri ringtone){
		String ringtoneTitle;
		if (ringtone != null) {
			Ringtone rt = RingtoneManager.getRingtone(getActivity(), ringtone);
			ringtoneTitle = rt.getTitle(getActivity());
		} else {
			ringtoneTitle = "Silent";
		}
		return ringtoneTitle;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
		// Results other than RESULT_OK, such as a cancelled picker, leave the stored sound and
		// label untouched. Request codes 1, 2 and 3 are the ones onClick uses for chat, group and
		// status.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// A non-null URI is a chosen sound: the enabled flag is set if not already on, and
				// the URI string is stored. A null URI is what the picker returns for its Silent
				// entry; then the flag is cleared and the string set to null, which onCreateView
				// treats as Silent whether it reads back as null or empty.
				if (ringtone != null) {
					if(!mPref.getBoolean(CHAT_RINGTONE_ENABLED, false)){
						mPref.edit().putBoolean(CHAT_RINGTONE_ENABLED, true).commit();
					}
					mPref.edit().putString(CHAT_RINGTONE,ringtone.toString()).commit();
					mTvSoundChat.setText(getRingtoneTitle(ringtone));
				}else{
					mPref.edit().putBoolean(CHAT_RINGTONE_ENABLED,false).commit();
					mPref.edit().putString(CHAT_RINGTONE,null).commit();
					mTvSoundChat.setText("Silent");
				}
				break;
			case 2:
				ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (ringtone != null) {
					if(!mPref.getBoolean(GROUP_RINGTONE_ENABLED, false)){
						mPref.edit().putBoolean(GROUP_RINGTONE_ENABLED, true).commit();
					}
					mPref.edit().putString(GROUP_RINGTONE,ringtone.toString()).commit();
					mTvSoundGroup.setText(getRingtoneTitle(ringtone));
				}else{
					mPref.edit().putBoolean(GROUP_RINGTONE_ENABLED,false).commit();
					mPref.edit().putString(GROUP_RINGTONE,null).commit();
					mTvSoundGroup.setText("Silent");
				}
				break;
			case 3:
				ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (ringtone != null) {
					if(!mPref.getBoolean(MY_STATUS_RINGTONE_ENABLED, false)){
						mPref.edit().putBoolean(MY_STATUS_RINGTONE_ENABLED, true).commit();
					}
					mPref.edit().putString(MY_STATUS_RINGTONE,ringtone.toString()).commit();
					mTvSoundMyStatus.setText(getRingtoneTitle(ringtone));
				}else{
					mPref.edit().putBoolean(MY_STATUS_RINGTONE_ENABLED,false).commit();
					mPref.edit().putString(MY_STATUS_RINGTONE,null).commit();
					mTvSoundMyStatus.setText("Silent");
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_sound_chat:
			String ringtone = mPref.getString(CHAT_RINGTONE,"");
			Uri uri = Uri.parse(ringtone);
			Intent intent= getRingtoneIntent();
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        	// The request code passed here selects the branch in onActivityResult, so each code
        	// must stay paired with its case there.
        	startActivityForResult(intent, 1);
			break;
		// Dim and vibrate rows invert the mirrored flag instead of reading the checkbox.
		// onCheckedChanged then persists the new value and updates the flag, so two taps return to
		// the starting state.
		case R.id.rl_dim_chat:	
			changeSwitch(!mIsSwitchDimChat, mIvDimChat);
			break;
		case R.id.rl_vibrate_chat:
			changeSwitch(!mIsSwitchVibrateChat, mIvVibrateChat);
			break;
		case R.id.ll_sound_group:
			String rGroup = mPref.getString(GROUP_RINGTONE,"");
			Uri uriGroup = Uri.parse(rGroup);
			Intent intentGroup= getRingtoneIntent();
			intentGroup.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriGroup);
        	startActivityForResult(intentGroup, 2);
			break;
		case R.id.rl_dim_group:	
			changeSwitch(!mIsSwitchDimGroup, mIvDimGroup);
			break;
		case R.id.rl_vibrate_group:
			changeSwitch(!mIsSwitchVibrateGroup, mIvVibrateGroup);
			break;
		case R.id.ll_sound_mystatus:
			String rStatus = mPref.getString(MY_STATUS_RINGTONE,"");
			Uri uriStatus = Uri.parse(rStatus);
			Intent intentStatus = getRingtoneIntent();
			intentStatus.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriStatus);
        	startActivityForResult(intentStatus, 3);
			break;
		case R.id.rl_dim_my_status:	
			changeSwitch(!mIsSwitchDimMyStatus, mIvDimMyStatus);
			break;
		case R.id.rl_vibrate_my_status:
			changeSwitch(!mIsSwitchVibrateMyStatus, mIvVibrateMyStatus);
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.iv_dim_chat:
			mPref.edit().putBoolean(CHAT_DIM,isChecked).commit();
			mIsSwitchDimChat = isChecked;
			break;
		case R.id.iv_vibrate_chat:
			mPref.edit().putBoolean(CHAT_VIBRATE, isChecked).commit();
			mIsSwitchVibrateChat = isChecked;
			break;
		case R.id.iv_dim_group:
			mPref.edit().putBoolean(GROUP_DIM, isChecked).commit();
			mIsSwitchDimGroup = isChecked;
			break;
		case R.id.iv_vibrate_group:
			mPref.edit().putBoolean(GROUP_VIBRATE, isChecked).commit();
			mIsSwitchVibrateGroup = isChecked;
			break;
		case R.id.iv_dim_my_status:
			mPref.edit().putBoolean(MY_STATUS_DIM, isChecked).commit();
			mIsSwitchDimMyStatus = isChecked;
			break;
		case R.id.iv_vibrate_my_status:
			mPref.edit().putBoolean(MY_STATUS_VIBRATE, isChecked).commit();
			mIsSwitchVibrateMyStatus = isChecked;
			break;
		default:
			break;
		}
	}
}
