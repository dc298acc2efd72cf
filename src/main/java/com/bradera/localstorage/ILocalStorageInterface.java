package com.bradera.localstorage;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Callbacks of a local storage request. The worker asks isProcessCanceled before it works and
 * calls back with the data, a not-found, an error or the end of a write.
 */
public interface ILocalStorageInterface {
	boolean isProcessCanceled();

	void onBitmapReady(Bitmap bitmap);

	void onBufferStreamReady(byte[] buffer);

	void onInputStreamReady(BraderaStorageInputStream braderaStorageInputStream);

	void onFileReady(File file);

	void onDataNotFound();

	void onError(String message);

	void onWriteDone();
}
