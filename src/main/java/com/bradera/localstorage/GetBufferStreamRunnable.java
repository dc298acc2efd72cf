/*
 * Reads the whole file for a data key from the storage folder into memory and hands the bytes to
 * the client callback. Failures go through the same callback. An I/O error calls onError with the
 * exception's message, and running out of memory calls onError with a fixed text.
 */
package com.bradera.localstorage;

import com.bradera.service.CatfishService;
import com.bradera.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetBufferStreamRunnable implements Runnable {
	private static final String TAG = "GetBufferStreamRunnable";
	private ILocalStorageInterface mLocalStorageInterface = null;
	private String mDataKey = null;

	public GetBufferStreamRunnable(ILocalStorageInterface clientInterface, String datakey) {
		mLocalStorageInterface = clientInterface;
		mDataKey = datakey;
	}

	@Override
	public void run() {
		Log.d(TAG, TAG + " run");
		new ChunkStorage(getCatfishService());
		try {
			InputStream csis = new FileInputStream(new File(LocalStorageWorker.FILESTORAGE_ROOT_PATH, mDataKey));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len;
			// Each read copies up to 1024 bytes and stops at -1. The whole content is held in
			// memory before delivery.
			while ((len = csis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			Log.d(TAG, TAG + " deliver byte to client");
			mLocalStorageInterface.onBufferStreamReady(baos.toByteArray());

			// The streams are closed only after the callback returns.
			csis.close();
			baos.flush();
			baos.close();
		} catch (IOException e) {
			mLocalStorageInterface.onError(e.getMessage());
		} catch (DataNotFoundException e) {
			mLocalStorageInterface.onDataNotFound();
		} catch(OutOfMemoryError e){
			System.gc();
			Log.d(TAG,"OutOfMemoryError");
			mLocalStorageInterface.onError("OutOfMemoryError");
		}
	}

	protected CatfishService getCatfishService() {
		return CatfishService.getServiceInstance();
	}
}
