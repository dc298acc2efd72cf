/*
 * Decodes the file for a data key into a Bitmap and delivers it through the client callback. If
 * the client already reports the request as canceled, onError is called instead and no file is
 * opened. Data that cannot be decoded is reported as onError with a null message.
 */
package com.bradera.localstorage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bradera.service.CatfishService;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetDataBitmapRunnable implements Runnable {
	private static final String TAG = "GetDataBitmapRunnable";
	private ILocalStorageInterface mLocalStorageInterface = null;
	private String mDataKey = null;

	public GetDataBitmapRunnable(ILocalStorageInterface clientInterface, String datakey) {
		mLocalStorageInterface = clientInterface;
		mDataKey = datakey;

	}

	@Override
	public void run() {
		if (mLocalStorageInterface.isProcessCanceled()) {
			Log.d(TAG , "PROCESS CANCELED: CALL CALLBACK AS ERROR");
			mLocalStorageInterface.onError("Process canceled and handle as error :D.");
			return;
		}

		InputStream csis = null;
		try {
			csis = new FileInputStream(new File(LocalStorageWorker.FILESTORAGE_ROOT_PATH, mDataKey));
			try {
				// decodeStream returns null when the bytes are not a decodable image, rather than
				// throwing.
				Bitmap bitmap = BitmapFactory.decodeStream(csis);
				if (bitmap == null) {
					mLocalStorageInterface.onError(null);
				} else {
					mLocalStorageInterface.onBitmapReady(bitmap);
				}
			} catch (OutOfMemoryError e) {
				Log.e(TAG,  " Get Data Bitmap Out of memory, dataid = " + mDataKey);
				mLocalStorageInterface.onError(e.getMessage());
				System.gc();
			}
		} catch (IOException e) {
			mLocalStorageInterface.onError(e.getMessage());
		} catch (DataNotFoundException e) {
			mLocalStorageInterface.onDataNotFound();
		} catch (Exception e) {
			mLocalStorageInterface.onError(e.getMessage());
		} finally {
			// Once the file has opened, it is closed on every outcome, and a failure to close is
			// ignored.
			if (csis != null)
				try {
					csis.close();
				} catch (Exception e) {
				}
		}
	}

	protected CatfishService getCatfishService() {
		return CatfishService.getServiceInstance();
	}
}
