package com.dornebex.util;

import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the screens.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * Copies the file at srcPath to destDir/destName, creating destDir when needed and replacing
	 * a file already there. A failure is only logged; the caller checks for the copy.
	 */
	public static void copyFile(String srcPath, String destDir, String destName) {
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(new File(dir, destName));
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			Log.e(TAG, "copyFile " + srcPath + " failed: " + e.toString());
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}
}
