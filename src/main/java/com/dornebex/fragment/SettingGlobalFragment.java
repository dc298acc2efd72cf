/*
 * Shows a preference screen built from the setting_global XML resource, adding no behaviour of its
 * own.
 */
package com.dornebex.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.obbenex.paytrenmessenger.R;

public class SettingGlobalFragment extends PreferenceFragment{
	 
	@Override                                      
	public void onCreate(Bundle savedInstanceState) {  
	  super.onCreate(savedInstanceState);
	  addPreferencesFromResource(R.xml.setting_global);
	}
}
