/*
 * Shows two update settings: a receive time chosen from a dialog list, and a switch stored under
 * "changed_name". The receive time lives in the default SharedPreferences while the switch lives
 * in CatfishPreferences, so the two go through different stores. Labels come from the
 * list_interval array and stored values from a parallel list built in onCreateView, matched by
 * position in both directions. Tapping the switch row only flips the checkbox; its listener writes
 * the preference and updates mShowChangedName, which the next tap inverts.
 */
package com.dornebex.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingUpdateFragment extends Fragment implements View.OnClickListener{
	
	private static final String RECEIVE_TIME = "status_receive_time";
	private LinearLayout mLlReceiveTime;
	private RelativeLayout mRlShowChangedName;
	private TextView mTvReceiveTime;
	private CheckBox mIvCheckedName;
	private boolean mShowChangedName;
	private SharedPreferences mPref;
	
	/**
	 * Parallel lists: label i in mReceiveTimeList pairs with the stored string i in
	 * mReceiveTimeValueList, so their order must match.
	 */
	private List<String> mReceiveTimeList;
	private List<String> mReceiveTimeValueList;

    public static SettingUpdateFragment newInstance() {
    	SettingUpdateFragment setting = new SettingUpdateFragment();
        return setting;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_setting_update, container, false);
		
		if (Utils.hasKitKat())
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if (Utils.hasJellyBeanMR1())
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		
		mLlReceiveTime = (LinearLayout)view.findViewById(R.id.ll_receive_time);
		mTvReceiveTime = (TextView)view.findViewById(R.id.tv_receive_time);
		mRlShowChangedName = (RelativeLayout)view.findViewById(R.id.rl_hide_fname_change);
		mIvCheckedName  = (CheckBox)view.findViewById(R.id.iv_name_checked);
		mShowChangedName = CatfishService.getCatfishPreferences().getBoolean("changed_name", false);
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Applied before the checkbox listener is attached below, so restoring the stored value
		// writes nothing back.
		changeSwitch(mShowChangedName, mIvCheckedName);
		
		mReceiveTimeList = Arrays.asList(getActivity().getResources().getStringArray(R.array.list_interval));
		// Values are stored as strings, and position 0 is also the default when nothing is stored
		// yet.
		mReceiveTimeValueList = new ArrayList<String>();
		mReceiveTimeValueList.add("0");
		mReceiveTimeValueList.add("180000");
		mReceiveTimeValueList.add("300000");
		mReceiveTimeValueList.add("900000");
		mReceiveTimeValueList.add("3600000");
		
		// A stored value not in the list resolves to index 0, so an unknown value shows the first
		// label instead of failing.
		String receiveTime = mPref.getString(RECEIVE_TIME, mReceiveTimeValueList.get(0));
		mTvReceiveTime.setText(""+mReceiveTimeList.get(getIndexReceiveTime(receiveTime)));
		
		mLlReceiveTime.setOnClickListener(this);
		mRlShowChangedName.setOnClickListener(this);
		mIvCheckedName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CatfishPreferences pref = CatfishService.getCatfishPreferences();
				mShowChangedName = isChecked;
				pref.edit().putBoolean("changed_name",mShowChangedName).commit();
			}
		});
		return view;
	}
	
	@Override
	public void onClick(View v) {
			switch(v.getId()){
			case R.id.ll_receive_time:
				showDialogChooserReceiveTime();
				break;
			case R.id.rl_hide_fname_change:
				changeSwitch(!mShowChangedName, mIvCheckedName);
				break;
			}
	}
	private void changeSwitch(boolean isChecked,CheckBox checkbox) {
		checkbox.setChecked(isChecked);
	}
	
	/**
	 * Linear search for the position of value. If the loop ends without a match, index equals the
	 * list size and is reset to 0. Example: "300000" stops at index 2; "42" runs on to 5, which
	 * becomes 0.
	 */
	private int getIndexReceiveTime(String value){
		int index = 0;
		for(String rtime : mReceiveTimeValueList){
			if(rtime.equals(value)){
				break;
			}
			index++;
		}
		if(index == mReceiveTimeValueList.size()){
			index = 0;
		}
		return index;
	}
	
	private void showDialogChooserReceiveTime(){
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_list_category, null);
		TextView title = (TextView)view.findViewById(R.id.tv_title);
		View viewButton = view.findViewById(R.id.ll_bottom_btn);
		// The dialog closes only through a list tap, so its bottom buttons are hidden.
		viewButton.setVisibility(View.GONE);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_list_dialog);
		arrayAdapter.addAll(mReceiveTimeList);
		ListView lv = (ListView)view.findViewById(R.id.listview);
		lv.setAdapter(arrayAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
            	String strName = arrayAdapter.getItem(position);
            	mTvReceiveTime.setText(strName);
            	// The clicked position indexes the value list directly, so the label array must
            	// list its entries in the same order as the values.
            	mPref.edit().putString(RECEIVE_TIME, mReceiveTimeValueList.get(position)).commit();
                dialog.dismiss();
            }
        });
		title.setText(getString(R.string.update_receive_time));
		dialog.setContentView(view);
		dialog.show();
	}
}
