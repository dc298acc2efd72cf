package com.bradera.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * The account and state preferences of the service (user PIN, session, login state, profile...),
 * kept in their own preferences file. Everything is passed to that file.
 */
public class CatfishPreferences implements SharedPreferences {
	public static final String PREFERENCE_NAME = "com.bradera.setting.cfpref";

	private final SharedPreferences mPrefs;

	public CatfishPreferences(Context context) {
		mPrefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Ready once an account (user PIN) has been stored, so the service has someone to run for.
	 */
	public boolean isCfprefAlreadyToGo() {
		return mPrefs.contains("userpin");
	}

	@Override
	public Map<String, ?> getAll() { return mPrefs.getAll(); }

	@Override
	public String getString(String key, String defValue) { return mPrefs.getString(key, defValue); }

	@Override
	public Set<String> getStringSet(String key, Set<String> defValues) { return mPrefs.getStringSet(key, defValues); }

	@Override
	public int getInt(String key, int defValue) { return mPrefs.getInt(key, defValue); }

	@Override
	public long getLong(String key, long defValue) { return mPrefs.getLong(key, defValue); }

	@Override
	public float getFloat(String key, float defValue) { return mPrefs.getFloat(key, defValue); }

	@Override
	public boolean getBoolean(String key, boolean defValue) { return mPrefs.getBoolean(key, defValue); }

	@Override
	public boolean contains(String key) { return mPrefs.contains(key); }

	@Override
	public Editor edit() { return mPrefs.edit(); }

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		mPrefs.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
