/*
 * Gives a callback whose every method does nothing and whose isProcessCanceled always returns
 * false. A subclass overrides only the callbacks it needs.
 */
package com.bradera.localstorage;

import android.graphics.Bitmap;

import java.io.File;

public class LocalStorageInterface implements ILocalStorageInterface {

	@Override
	public boolean isProcessCanceled() {
		return false;
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {

	}

	@Override
	public void onBufferStreamReady(byte[] buffer) {

	}

	@Override
	public void onInputStreamReady(BraderaStorageInputStream braderaStorageInputStream) {

	}

	@Override
	public void onFileReady(File file) {

	}

	@Override
	public void onDataNotFound() {

	}

	@Override
	public void onError(String message) {

	}

	@Override
	public void onWriteDone() {

	}

}
