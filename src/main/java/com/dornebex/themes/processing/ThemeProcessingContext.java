/*
 * Holds what the theme-processing states share: the theme id and download URL they read, the
 * current state object, and the static temp path they all use. getTempDirectory builds that path
 * as the data directory path followed by "temp/", so callers append a theme id or file name
 * directly.
 */
package com.dornebex.themes.processing;

import com.dornebex.util.StorageUtil;
import com.bradera.util.Log;

public class ThemeProcessingContext {
	public static final String TEMP_DIRECTORY = "temp";
	private static final String TAG = ThemeProcessingContext.class
			.getSimpleName();

	private ThemeProcessingState state = null;
	private String themeId = null;
	private String themeDownloadUrl = null;

	public void setState(ThemeProcessingState state) {
		this.state = state;
	}

	public ThemeProcessingState getState() {
		return state;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeDownloadUrl(String themeDownloadUrl) {
		this.themeDownloadUrl = themeDownloadUrl;
	}

	public String getThemeDownloadUrl() {
		return themeDownloadUrl;
	}

	public static String getTempDirectory() {

		Log.d(TAG, "-- getTempDirectory() --");

		String output = "";

		StringBuilder sb = new StringBuilder();

		sb.append(StorageUtil.getDataDirectoryPath());
		sb.append(TEMP_DIRECTORY);
		sb.append("/");

		output = sb.toString();
		
		return output;
	}
}
