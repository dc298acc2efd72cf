/*
 * Edits the profile's phone list. The rows come from the fetched profile, and on save each row
 * becomes one JSON string that is sent along with the user. A Bradera instance is created in
 * onCreate, finished in onStop and destroyed in onDestroy. Until its fetch returns data, mUser
 * stays null. The list view tells the fragment, through OnPrepareItemValue, when the action bar's
 * save button should be enabled or disabled.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomActionbarView;
import com.dornebex.view.CustomAddListItemView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.PhoneNumber;
import com.bradera.model.User;
import com.bradera.signal.Signal;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding phone numbers to the profile. mBradera starts in onResume, and once it reports
 * it has started, the fetched profile fills the list.
 */
public class ProfileAddPhoneFragment extends Fragment implements IBradera{

	private static final String TAG = "ProfileAddPhoneFragment";
	private CustomActionbarView mActionbar = null;
	private CustomAddListItemView mListItem = null;
	/**
	 * Set only in the fetch's onData and passed as is to userProfilePhoneUpdate, so a save before
	 * data arrives sends null.
	 */
	private User mUser = null;
	private Bradera mBradera = null;	
	
	public static ProfileAddPhoneFragment newInstance(){
        
		ProfileAddPhoneFragment fragmentFirst = new ProfileAddPhoneFragment();
        
        return fragmentFirst;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created once per fragment instance, with the host activity and this fragment as its
		// listener, and then driven by the lifecycle methods below.
		mBradera = new Bradera(getActivity(), this);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_add_field, container, false);
        mListItem = (CustomAddListItemView) v.findViewById(R.id.custom_list_item);
        
        mActionbar = (CustomActionbarView) v.findViewById(R.id.custom_actionbar);
        mActionbar.setButtonSave();
        mActionbar.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {
			
			@Override
			public void onBtnActionActiveClicked() {
				// The first row is read through getFirstEmail and getFirstType and is added
				// without the blank and space check that the extra rows get.
				String phone = mListItem.getFirstEmail();
				String type = mListItem.getFirstType();
				List<EditText> edittextList = mListItem.getListOfEdittext();
				List<Spinner> spinnerList = mListItem.getListOfSpinner();
				// Each entry is a JSON object serialized to a string, e.g.
				// {"phone":"123","phone_type":"Mobile"}.
				List<String> phoneAddNew = new ArrayList<String>();
				JSONObject phonejson = new JSONObject();
				try {
					phonejson.put("phone", phone);
					phonejson.put("phone_type", type);
					phoneAddNew.add(phonejson.toString());
				} catch (JSONException e) {
					// A failure is only printed, so the first row is left out and the extra rows
					// are still collected.
					e.printStackTrace();
				}
				
				// The edit texts and spinners are paired by index, so the spinner list has to be
				// at least as long as the edit text list.
				for (int i = 0; i < edittextList.size(); i++) {
					EditText edittext = edittextList.get(i);
					Spinner spinner = spinnerList.get(i);
					JSONObject phonejson1 = new JSONObject();
					try {
						String newEmail = edittext.getText().toString();
						// Rows that are empty or contain any space are skipped, e.g. "123 456" is
						// not sent.
						if(!newEmail.equals("") && !newEmail.contains(" ")){
							phonejson1.put("phone", edittext.getText().toString());
							phonejson1.put("phone_type", spinner.getSelectedItem().toString());
							phoneAddNew.add(phonejson1.toString());							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}
				// The first row and the kept rows replace the stored phone list.
				mBradera.userProfilePhoneUpdate(mUser, phoneAddNew, new Callback() {
					@Override
					public void onSuccess() {
						// On success a toast is shown and the host, which must be a
						// CustomActionBarPageActivity for the cast to hold, returns to the
						// profile.
						AlbusUtils.setToastView(getActivity(), getString(R.string.phonenumber_update));
						((CustomActionBarPageActivity) getActivity()).backToProfile();
					}

					// Errors leave the screen open with no message.
					@Override
					public void onError() {
					}
				});
			}
			
			@Override
			public void onBtnCloseClicked() {
				((CustomActionBarPageActivity) getActivity()).backToProfile();
			}		
		});		
		
        // Puts the list view into phone mode before its value listener is attached.
        mListItem.setListForPhone(true);
        mListItem.setOnPrepareItemValue(new CustomAddListItemView.OnPrepareItemValue() {					
			@Override
			public void onSaveUnactive() {
				SaveDeactivated();
			}
			
			@Override
			public void onSaveActive() {
				SaveActivated();
			}
		});        
        return v;
	}
				
	public void SaveActivated(){
		mActionbar.setOnActionBtnActivated();
	}
	
	public void SaveDeactivated(){
		mActionbar.setOnActionBtnDeactivated();		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Finishing here pairs with start in onResume, so coming back to the screen restarts
		// Bradera and fetches the profile again.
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
	public boolean onSignalEvent(Signal signal) {
		return false;
	}
	
	@Override
	public void onBraderaStarted() {
		// Runs on every start, so each resume refills the list from the server's profile.
		mBradera.userFetchProfile(new Callback.UserFetchProfileCallback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
			}
			
			@Override
			public void onData(User user) {
				mUser = user;
				// A null phone list is treated as empty, giving zero-length arrays.
				List<PhoneNumber> phone = mUser.getPhoneNumbers() != null ? mUser.getPhoneNumbers() : new ArrayList<PhoneNumber>();
				String[] datas = new String[phone.size()];
				String[] type = new String[phone.size()];
				for (int i = 0; i < phone.size(); i++) {
					datas[i] = phone.get(i).getNumber();
					type[i] = phone.get(i).getType();					
				}			
				// The two arrays are parallel: index i holds the number and type of the same
				// PhoneNumber.
				mListItem.setItemValue(datas, type);				
			}
		});
	}

	@Override
	public void onBraderaStopped() {
	}
	
	@Override
	public void onRegisterProgress() {
	}

}
