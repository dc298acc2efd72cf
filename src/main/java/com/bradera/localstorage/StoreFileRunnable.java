/*
 * Copies a source file into the storage folder, naming it by the data key, in 1024-byte blocks.
 * FileOutputStream replaces any file already there. An IOException is only printed, so the caller
 * gets no signal of failure.
 */
package com.bradera.localstorage;

import com.bradera.service.CatfishService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StoreFileRunnable implements Runnable {
	private File mDataFile = null;
	private String mDataKey = null;

	public StoreFileRunnable(File dataFile, String datakey) {
		mDataFile = dataFile;
		mDataKey = datakey;
	}

	@Override
	public void run() {
		OutputStream csos = null;
		new ChunkStorage(getCatfishService());
		try {
			FileInputStream fis = new FileInputStream(mDataFile);
			csos = new FileOutputStream(new File(LocalStorageWorker.FILESTORAGE_ROOT_PATH, mDataKey));

			byte[] buffer = new byte[1024];
			int len;
			// Each block writes only the len bytes actually read, and the loop ends when read
			// returns -1.
			while ((len = fis.read(buffer)) != -1) {
				csos.write(buffer, 0, len);
			}

			csos.flush();
			csos.close();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected CatfishService getCatfishService() {
		return CatfishService.getServiceInstance();
	}
}
