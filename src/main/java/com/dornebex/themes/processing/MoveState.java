/*
 * Runs after extraction. doAction looks up the theme id and hands it to moveToThemesDirectory,
 * which copies the tree recursively and then removes the temp directory. A missing source
 * directory or any IOException along the way clears mResult.
 */
package com.dornebex.themes.processing;

import com.dornebex.util.StorageUtil;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies temp/<themeId>/ to themes/<themeId>/ under the data directory, where ThemePacker reads
 * it, then deletes the whole temp directory. mResult starts true and is cleared on any failure.
 */
public class MoveState implements ThemeProcessingState {
	private final String TAG = MoveState.class.getSimpleName();

	private final String DIR_THEMES = "themes";

	private Boolean mResult = true;

	@Override
	public void doAction(ThemeProcessingContext context) {
		Log.d(TAG, "-- doAction() --");

		final String themeId = context.getThemeId();

		moveToThemesDirectory(themeId);
	}

	@Override
	public boolean getResult() {
		Log.d(TAG, "-- getResult() --");
		return mResult;
	}

	private void moveToThemesDirectory(String themeId) {
		Log.d(TAG, "-- moveToThemeDirectory() --");

		String themesDirectoryPath = StorageUtil.getDataDirectoryPath()
				+ DIR_THEMES + "/";

		String newPath = themesDirectoryPath + themeId + "/";

		String currentPath = ThemeProcessingContext.getTempDirectory()
				+ themeId + "/";

		File newDir = new File(newPath);
		File currentDir = new File(currentPath);

		// If extraction produced no temp/<themeId>/ directory, there is nothing to copy, and the
		// step fails without touching the themes directory.
		if (!currentDir.isDirectory()) {
			mResult = false;
		} else {
			try {
				copyDirectory(currentDir, newDir);
				// Runs only after the copy completes without an exception. A failed delete throws
				// from deleteRecursive, which clears mResult even though the theme has already
				// been copied.
				deleteTempDirectory();
			} catch (IOException e) {
				e.printStackTrace();
				mResult = false;
			}
		}
	}

	/**
	 * Recursive: a directory is recreated and each child is copied into it under the same name,
	 * while a plain file is copied byte for byte, overwriting any existing target.
	 */
	private void copyDirectory(File currentDir, File newDir) throws IOException {
		if (currentDir.isDirectory()) {
			// mkdir creates one level, so the themes directory itself must already exist.
			if (!newDir.exists())
				newDir.mkdir();

			String[] files = currentDir.list();

			for (String file : files) {
				File currentFile = new File(currentDir, file);
				File newFile = new File(newDir, file);

				copyDirectory(currentFile, newFile);
			}
		} else {
			InputStream is = new FileInputStream(currentDir);
			OutputStream os = new FileOutputStream(newDir);
			byte[] buffer = new byte[1024];

			int length;
			while ((length = is.read(buffer)) > 0)
				os.write(buffer, 0, length);

			is.close();
			os.close();
		}
	}

	private void deleteTempDirectory() throws IOException {
		String path = StorageUtil.getDataDirectoryPath()
				+ ThemeProcessingContext.TEMP_DIRECTORY + "/";

		File file = new File(path);

		if (file.exists()) {
			deleteRecursive(file);
		}
	}

	private void deleteRecursive(File file) throws IOException {
		if (file.isDirectory()) {
			// Children are deleted first because File.delete cannot remove a non-empty directory.
			for (File c : file.listFiles()) {
				deleteRecursive(c);
			}
		}

		if (!file.delete())
			throw new FileNotFoundException("Failed to delete file: " + file);
	}
}
