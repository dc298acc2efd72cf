/*
 * Generates density variants from the images in temp/<themeId>/drawable/, treating them as xxhdpi
 * originals. doAction first creates the drawable-mdpi, -hdpi, -xhdpi and -xxhdpi sibling
 * directories. doResize then writes each source file into all four: scaled PNGs for the three
 * lower densities and a plain copy for xxhdpi. The source drawable directory is deleted only when
 * every file succeeds; any failure leaves it in place and sets mResult to false.
 */
package com.dornebex.themes.processing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResizeState implements ThemeProcessingState {
	private final String TAG = ResizeState.class.getSimpleName();

	private final String DIR_DRAWABLE = "drawable";
	private final String DIR_DRAWABLE_MDPI = "drawable-mdpi";
	private final String DIR_DRAWABLE_HDPI = "drawable-hdpi";
	private final String DIR_DRAWABLE_XHDPI = "drawable-xhdpi";
	private final String DIR_DRAWABLE_XXHDPI = "drawable-xxhdpi";

	/**
	 * Density multipliers relative to mdpi; resizeBitmap divides each by RATIO_XXHDPI because the
	 * sources are xxhdpi.
	 */
	private final float RATIO_MDPI = 1.0f;
	private final float RATIO_HDPI = 1.5f;
	private final float RATIO_XHDPI = 2.0f;
	private final float RATIO_XXHDPI = 3.0f;

	/**
	 * Starts true and is only ever cleared, so getResult is false if any step below failed.
	 */
	private Boolean mResult = true;

	@Override
	public void doAction(ThemeProcessingContext context) {
		Log.d(TAG, "-- doAction() --");

		final String themeId = context.getThemeId();

		createDpiDirectories(themeId);
		doResize(themeId);
	}

	@Override
	public boolean getResult() {
		Log.d(TAG, "-- getResult() --");
		return mResult;
	}

	private String getOuputDir(String themeId) {
		Log.d(TAG, "-- getOutputDir() --");
		
		String output = "";

		StringBuilder sb = new StringBuilder();

		sb.append(ThemeProcessingContext.getTempDirectory());
		sb.append(themeId);
		sb.append("/");

		output = sb.toString();

		return output;
	}

	private boolean copyFile(File input, File output) {
		Log.d(TAG, "-- copyFile() --");
		
		boolean result = true;

		try {
			InputStream in = new FileInputStream(input);
			OutputStream out = new FileOutputStream(output);

			byte[] buf = new byte[1024];
			int len;

			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			result = false;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			result = false;
		}

		return result;
	}

	private void createDpiDirectories(String themeId) {
		Log.d(TAG, "-- createDpiDirectories() --");

		String outputDir = getOuputDir(themeId);

		// Created with mkdir directly under the output directory, so they sit beside drawable/ and
		// need only temp/<themeId>/ to exist.
		String[] dpiDirs = { DIR_DRAWABLE_MDPI + "/", DIR_DRAWABLE_HDPI + "/",
				DIR_DRAWABLE_XHDPI + "/", DIR_DRAWABLE_XXHDPI + "/" };

		for (String dpiDir : dpiDirs) {
			Log.d(TAG, "outputDir: " + outputDir + dpiDir);
			File file = new File(outputDir + dpiDir);

			if (!file.exists())
				file.mkdir();
		}
	}

	private void doResize(String themeId) {
		Log.d(TAG, "-- doResize() --");
		
		String outputDir = getOuputDir(themeId);
		String originalDir = outputDir + DIR_DRAWABLE + "/";
		File dirToProcess = new File(originalDir);
		File[] filesToProcess = dirToProcess.listFiles();
		
		// listFiles returns null when drawable/ is missing or not a directory, which fails the
		// step; an empty directory passes and is deleted.
		if (filesToProcess != null) {
			boolean resultTmp = true;
			
			for (File file : filesToProcess) {
				boolean mResultMdpi = processMdpi(file, outputDir
						+ DIR_DRAWABLE_MDPI + "/");
				
				boolean mResultHdpi = processHdpi(file, outputDir
						+ DIR_DRAWABLE_HDPI + "/");
				
				boolean mResultXhdpi = processXhdpi(file, outputDir
						+ DIR_DRAWABLE_XHDPI + "/");
				
				boolean mResultXxhdpi = processXxhdpi(file, outputDir
						+ DIR_DRAWABLE_XXHDPI + "/");

				// Each file must succeed at all four densities; the loop stops at the first file
				// that does not, leaving later files unprocessed.
				resultTmp = (mResultMdpi && mResultHdpi && mResultXhdpi
						&& mResultXxhdpi) ? true : false;
				
				if (!resultTmp)
					break;
			}
			
			if (!resultTmp)
				mResult = false;
			else {
				try {
					// The originals are removed only after every variant has been written.
					deleteDirectory(originalDir);
				} catch (IOException e) {
					e.printStackTrace();
					mResult = false;
				}
			}
		} else {
			mResult = false;
		}
	}

	private boolean processMdpi(File file, String outputPath) {
		boolean result = resizeBitmap(file, outputPath, RATIO_MDPI);
		
		return result;
	}

	private boolean processHdpi(File file, String outputPath) {
		boolean result = resizeBitmap(file, outputPath, RATIO_HDPI);
		
		return result;
	}

	private boolean processXhdpi(File file, String outputPath) {
		boolean result = resizeBitmap(file, outputPath, RATIO_XHDPI);
		
		return result;
	}

	// source images are xxhdpi, so they are copied unchanged
	private boolean processXxhdpi(File file, String outputPath) {
		boolean result = copyFile(file,
				new File(outputPath + file.getName()));
		
		return result;
	}

	private boolean resizeBitmap(File file, String outputPath, float ratio) {
		boolean result = true;

		// decodeFile returns null for files it cannot decode, such as non-images, which fails this
		// file and stops the whole loop.
		Bitmap original = BitmapFactory.decodeFile(file.getPath());
		if (original == null)
			return false;
		
		// The scale factor is ratio / 3, truncated to int. A 300x151 source gives mdpi 100x50,
		// hdpi 150x75 and xhdpi 200x100, since 151 * 2/3 = 100.67 is truncated to 100.
		int targetWidth = (int) ((ratio / RATIO_XXHDPI) * original.getWidth());
		int targetHeight = (int) ((ratio / RATIO_XXHDPI) * original.getHeight());

		// Filtering is off, so scaling uses nearest-neighbour sampling.
		Bitmap output = Bitmap.createScaledBitmap(original, targetWidth,
				targetHeight, false);
		// The output keeps the source file name but is always PNG-encoded; the quality of 100 is
		// ignored because PNG is lossless.
		File outputFile = new File(outputPath + file.getName());

		try {
			OutputStream os = new FileOutputStream(outputFile);
			output.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();

			original.recycle();
			output.recycle();
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	private void deleteDirectory(String path) throws IOException {
		File file = new File(path);

		if (file.exists()) {
			deleteRecursive(file);
		}
	}

	private void deleteRecursive(File file) throws IOException {
		if (file.isDirectory()) {
			for (File c : file.listFiles()) {
				deleteRecursive(c);
			}
		}

		if (!file.delete())
			throw new FileNotFoundException("Failed to delete file: " + file);
	}
}
