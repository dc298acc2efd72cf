package com.dornebex.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's data directory on external storage, where downloaded themes are unpacked and kept.
 */
public class StorageUtil {

	private static final String DATA_DIRECTORY = "/Android/data/com.obbenex.paytrenmessenger/";

	/**
	 * The path ends with "/", so callers append names directly.
	 */
	public static String getDataDirectoryPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + DATA_DIRECTORY;
	}

	public static void createDataDirectory() {
		File dir = new File(getDataDirectoryPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
