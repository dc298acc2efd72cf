/*
 * Builds the preference headers from R.xml.setting_header, while isValidFragment admits only
 * SettingGlobalFragment by class name and refuses any other fragment.
 */
package com.dornebex.activity;

import android.preference.PreferenceActivity;

import com.dornebex.fragment.SettingGlobalFragment;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

/**
 * Activity for Global Setting
 */
public class SettingGlobalActivity extends PreferenceActivity{

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.setting_header, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return SettingGlobalFragment.class.getName().equals(fragmentName);
	}
}
