/*
 * Holds the storage folder path under external storage and forwards runnables to the service's
 * local storage worker, either at once or after a delay in milliseconds. init() creates the
 * folder, including any missing parents, when it does not exist.
 */
package com.bradera.localstorage;

import android.os.Environment;

import com.bradera.service.CatfishService;

import java.io.File;

public class LocalStorageWorker {
	// Use database file storage instead of plain file storage
	public static final boolean USE_DATABASE_FILE_STORAGE = false;
	/**
	 * The path is computed once, when the class loads, and ends with a slash.
	 */
	public static final String FILESTORAGE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.obbenex.paytrenmessenger/storage/";

	public static void init() {
		if (!new File(FILESTORAGE_ROOT_PATH).exists())
			new File(FILESTORAGE_ROOT_PATH).mkdirs();
	}

	public static void postRunnable(Runnable runnable) {
		getCatfishService().postToLocalStorageWorker(runnable);
	}

	public static void postRunnable(Runnable runnable, long milisecond) {
		getCatfishService().postDelayedToLocalStorageWorker(runnable, milisecond);
	}

	protected static CatfishService getCatfishService() {
		return CatfishService.getServiceInstance();
	}
}
