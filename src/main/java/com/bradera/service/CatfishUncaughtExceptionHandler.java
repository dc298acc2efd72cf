/*
 * When set as an uncaught exception handler, it turns the throwable's stack trace into text. If
 * external storage is mounted, it writes that text to a fixed file in the stack-trace media
 * directory. It then passes the exception to the handler that was the default when it was built.
 */
package com.bradera.service;

import android.os.Environment;

import com.bradera.media.StorageDir;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CatfishUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CatfishUncaughtExceptionHandler";

	private Thread.UncaughtExceptionHandler defaultUEH;

	public CatfishUncaughtExceptionHandler () {
		// Read once, at construction, so delegation goes to whichever default handler was in place
		// at that moment.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.d(TAG, "CATCH exception: " + ex.toString());

		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();

		/*
		 * Write the stack trace to file
		 */
		if (isSDCARDMounted()) {
			File folder = new File (StorageDir.getMediaDir(StorageDir.MEDIA_TYPE_STACKTRACE));
			if (!folder.exists()) folder.mkdirs();

			// FileOutputStream truncates the file, so only the most recent stack trace is kept.
			File f = new File(folder,"paytren.stacktrace");
			FileOutputStream fout;
			try {
				fout = new FileOutputStream(f);
				fout.write(stacktrace.getBytes());
				fout.close();
			} catch (IOException e) {
				Log.e(TAG, "FAIL write stacktrace to file: " + e.getMessage());
			}
		}

		/*
		 * Default Uncaught Handling
		 */
		defaultUEH.uncaughtException(thread,ex);

		thread.getThreadGroup().destroy();
	}

	private static boolean isSDCARDMounted() {
		// Only the fully mounted state counts; read-only or missing storage skips the file write.
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}
}
