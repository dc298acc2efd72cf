package com.bradera.localstorage;

import java.io.File;

/**
 * Deletes every stored item: all files under the storage root. The root folder itself stays.
 */
public class DropAllData implements Runnable {

	@Override
	public void run() {
		File[] files = new File(LocalStorageWorker.FILESTORAGE_ROOT_PATH).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isFile())
				file.delete();
		}
	}
}
