/*
 * Downloads a theme archive over HTTP into the shared temp directory as <themeId>.cfz and makes
 * doAction block until the download ends. doAction registers itself as the context's state and
 * starts an AsyncTask with the id and URL, then waits on monitor. The task copies the response
 * body to disk and records success in mResult. Its finally block then clears monitorState and
 * wakes the waiter, after which getResult reports the outcome.
 */
package com.dornebex.themes.processing;

import android.os.AsyncTask;

import com.bradera.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadState implements ThemeProcessingState {
	private final String TAG = DownloadState.class.getSimpleName();
	private Boolean mResult = false;
	/**
	 * One AsyncTask per DownloadState, and an AsyncTask can be executed only once, so doAction may
	 * run only once per object.
	 */
	private DownloadAsync downloadAsync = new DownloadAsync();
	public Object monitor = new Object();
	public boolean monitorState = false;

	@Override
	public void doAction(ThemeProcessingContext context) {
		Log.d(TAG, "-- doAction() --");
		Log.d(TAG, "Download state start...");

		context.setState(this);

		final String themeId = context.getThemeId();
		final String themeDownloadUrl = context.getThemeDownloadUrl();

		// Set before execute, so the wait loop below cannot miss a completion that happens before
		// it starts waiting; the task clears it under the monitor.
		monitorState = true;

		downloadAsync.execute(themeId, themeDownloadUrl);

		// block until the download task signals completion
		synchronized (monitor) {
			// Looping on the flag rather than waiting once guards against spurious wakeups; an
			// interrupt is logged and the wait resumes.
			while (monitorState) {
				try {
					monitor.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Log.d(TAG, "Download state finish...");
	}

	@Override
	public boolean getResult() {
		Log.d(TAG, "-- getResult() --");
		return mResult;
	}

	private void createTempDirectory() {
		Log.d(TAG, "-- createTempDirectory() --");

		String path = ThemeProcessingContext.getTempDirectory();
		File file = new File(path);

		if (!file.exists()) {
			file.mkdir();
		}
	}

	public class DownloadAsync extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			Log.d(TAG, "doInBackground");
			HttpURLConnection urlConnection = null;

			if (params != null) {
				try {
					createTempDirectory();

					URL url = new URL(params[1]);

					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.connect();

					InputStream input = new BufferedInputStream(
							url.openStream(), 8192);

					OutputStream output = new FileOutputStream(
							ThemeProcessingContext.getTempDirectory()
									+ params[0] + ".cfz");

					byte data[] = new byte[1024];

					int count;
					while ((count = input.read(data)) != -1)
						output.write(data, 0, count);

					output.flush();
					output.close();
					input.close();
					// Written on the background thread before the synchronized signal below, so
					// the waiting thread sees this value once it wakes.
					mResult = true;

				} catch (IOException e) {
					e.printStackTrace();
					mResult = false;
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}

					//signal
					synchronized (monitor) {
						monitorState = false;
						monitor.notifyAll();
					}
				}
			}
			return null;
		}
	}
}
