/*
 * Deletes the file named by the data key in the storage root folder when run. The boolean result
 * of File.delete is ignored.
 */
package com.bradera.localstorage;

import com.bradera.service.CatfishService;

import java.io.File;

public class DeleteDataRunnable implements Runnable {
	private String mDataKey = null;

	public DeleteDataRunnable(String dataKey) {
		mDataKey = dataKey;
	}

	@Override
	public void run() {
		File file = new File(LocalStorageWorker.FILESTORAGE_ROOT_PATH, mDataKey);
		file.delete();
	}

	protected CatfishService getCatfishService() {
		return CatfishService.getServiceInstance();
	}
}
