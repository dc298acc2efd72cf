/*
 * Shell screen for adding web entries to the profile. It inflates the same add-field layout as the
 * phone screen, puts the list in web mode and lets the list enable or disable the save button.
 * Bradera is created in onCreate, started in onResume, finished in onStop and destroyed in
 * onDestroy. Once Bradera reports it has started, the fetched profile is stored in mUser, and
 * closing returns to the profile through the host activity.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.view.CustomActionbarView;
import com.dornebex.view.CustomAddListItemView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.User;
import com.bradera.signal.Signal;
import com.obbenex.paytrenmessenger.R;

public class ProfileAddWebFragment extends Fragment implements IBradera{

	private static final String TAG = "ProfileAddWebFragment";
	private CustomActionbarView mActionbar = null;
	private CustomAddListItemView mListItem = null;
	private User mUser = null;
	private Bradera mBradera = null;	
	
	public static ProfileAddWebFragment newInstance(){
        
		ProfileAddWebFragment fragmentFirst = new ProfileAddWebFragment();
        
        return fragmentFirst;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One Bradera per fragment instance, with this fragment receiving its lifecycle callbacks.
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
			}
			
			@Override
			public void onBtnCloseClicked() {
				((CustomActionBarPageActivity) getActivity()).backToProfile();
			}		
		});		
		
        // Web mode is selected before the value listener is attached.
        mListItem.setListForWeb(true);
        mListItem.setOnPrepareItemValue(new CustomAddListItemView.OnPrepareItemValue() {					
			// The list view calls these as its entries change, switching the save button between
			// inactive and active.
			@Override
			public void onSaveUnactive() {
				mActionbar.setOnActionBtnDeactivated();
			}
			
			@Override
			public void onSaveActive() {
				mActionbar.setOnActionBtnActivated();
			}
		});        
        return v;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Finished on stop and restarted in onResume, so each return to the screen fetches the
		// profile again.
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
		// Requested only after Bradera reports it has started.
		mBradera.userFetchProfile(new Callback.UserFetchProfileCallback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
			}
			
			@Override
			public void onData(User user) {
				// Only the user is kept; the list view is not filled from it.
				mUser = user;			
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
