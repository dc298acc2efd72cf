/*
 * Lets the user add email addresses to their profile. onCreate builds a Bradera tied to this
 * fragment, onResume starts it, and onBraderaStarted then fetches the profile, caches the user and
 * loads its existing emails and types into the list view. The list view tells the fragment when to
 * enable or disable the save button. Save gathers the first entry plus every filled-in extra row
 * as JSON strings and sends them with the cached user. onStop finishes the Bradera and onDestroy
 * destroys it.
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
import com.bradera.model.Email;
import com.bradera.model.User;
import com.bradera.signal.Signal;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAddEmailFragment extends Fragment implements IBradera{

	private static final String TAG = "ProfileAddEmailFragment";	
	private CustomActionbarView mActionbar = null;
	private CustomAddListItemView mListItem = null;
	/**
	 * Stays null until the profile fetch delivers data, and is passed as is to the email update.
	 */
	private User mUser = null;
	private Bradera mBradera = null;
	public static ProfileAddEmailFragment newInstance(){
		ProfileAddEmailFragment fragment = new ProfileAddEmailFragment();
		return fragment;
	}

	public ProfileAddEmailFragment(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so that it exists before onResume calls start on it.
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
				//back to profile after add email
				final String email = mListItem.getFirstEmail();
				final String type = mListItem.getFirstType();
				final List<EditText> edittextList = mListItem.getListOfEdittext();
				final List<Spinner> spinnerList = mListItem.getListOfSpinner();
				// Each entry is one JSONObject, holding an email and a type, serialized to a
				// string; the first entry is always added, even when its fields are empty.
				final List<String> emailAddNew = new ArrayList<String>(); 
				JSONObject emailjson = new JSONObject();
				try{
					emailjson.put("email", email);
					emailjson.put("type", type);
					emailAddNew.add(emailjson.toString());
				}catch (JSONException e) {
					e.printStackTrace();
				}
				// Edit texts and spinners are matched by index, so the spinner list must be at
				// least as long as the edit text list.
				for (int i = 0; i < edittextList.size(); i++) {
					final EditText edittext = edittextList.get(i);
					final Spinner spinner = spinnerList.get(i);
					JSONObject emailjson1 = new JSONObject();
					try{
						String newEmail = edittext.getText().toString();
						if (newEmail.equals("") || newEmail.contains(" ")){
							
						} else {
							emailjson1.put("email", edittext.getText().toString());
							emailjson1.put("type", spinner.getSelectedItem().toString());
							emailAddNew.add(emailjson1.toString());
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// On success this shows a toast and returns to the profile; on error it only shows
				// a toast, so the user stays on this screen.
				mBradera.userProfileEmailUpdate(mUser, emailAddNew, new Callback() {
					
					@Override
					public void onSuccess() {
						AlbusUtils.setToastView(getActivity(), getString(R.string.email_update));
						((CustomActionBarPageActivity)getActivity()).backToProfile();
					}
					
					@Override
					public void onError() {
						AlbusUtils.setToastView(getActivity(), getString(R.string.email_update_failed));
						
					}
				});				
			}
			
			@Override
			public void onBtnCloseClicked() {
				((CustomActionBarPageActivity)getActivity()).backToProfile();				
			}
		});
		
		mListItem.setListForEmail(true);
		// The list view decides when save is allowed and reports it through these two callbacks.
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
		// Paired with start in onResume, so the Bradera is restarted each time the fragment comes
		// back to the foreground.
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
	public void onBraderaStarted() {
		// Both onSuccess and onError do nothing; only onData changes any state.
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
				// A null email list is treated as empty, giving zero-length arrays.
				List<Email> email = mUser.getEmails() != null ? mUser.getEmails() : new ArrayList<Email>();
				// Parallel arrays: index i of datas and type describe the same stored email.
				String[] datas = new String[email.size()];
				String[] type = new String[email.size()];
				for (int i = 0; i < email.size(); i++) {
					datas[i] = email.get(i).getEmail();
					type[i] = email.get(i).getType();
				}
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

	@Override
	public boolean onSignalEvent(Signal signal) {
		// Returns false for every signal, without handling it.
		return false;
	}
}
