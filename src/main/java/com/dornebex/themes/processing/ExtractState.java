/*
 * Unpacks the downloaded <themeId>.cfz from the temp directory into temp/<themeId>/, reading it as
 * a zip through Commons Compress. doAction builds the archive and output paths from
 * ThemeProcessingContext.getTempDirectory(), creates the output directory and streams every entry
 * out. It sets mResult only if no ArchiveException or IOException escapes, so otherwise getResult
 * stays false.
 */
package com.dornebex.themes.processing;

import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class ExtractState implements ThemeProcessingState {
	private final String TAG = ExtractState.class.getSimpleName();

	private final String ARCHIVE_TYPE = "zip";

	private Boolean mResult = false;

	@Override
	public void doAction(ThemeProcessingContext context) {
		Log.d(TAG, "-- doAction() --");
		Log.d(TAG, "Extract state start...");

		final String themeId = context.getThemeId();
		final String archivePath = getArchivePath(themeId);

		try {
			buildOutputDirectory(themeId);
			extractArchive(archivePath, themeId);
			mResult = true;
		} catch (ArchiveException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "Extract state finish...");
	}

	@Override
	public boolean getResult() {
		Log.d(TAG, "-- getResult() --");
		return mResult;
	}

	/**
	 * Must match the name DownloadState writes, temp directory + themeId + ".cfz"; for example,
	 * themeId "t1" gives <temp>t1.cfz.
	 */
	private String getArchivePath(String themeId) {
		Log.d(TAG, "-- getArchivePath() --");

		String output = "";

		StringBuilder sb = new StringBuilder();

		sb.append(ThemeProcessingContext.getTempDirectory());
		sb.append(themeId);
		sb.append(".cfz");

		output = sb.toString();

		return output;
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

	/**
	 * mkdir creates one level only, so this relies on the temp directory already existing, as
	 * DownloadState creates it.
	 */
	private void buildOutputDirectory(String themeId) {
		Log.d(TAG, "-- buildOutputDirectory() --");
		
		String outputDir = getOuputDir(themeId);

		File file = new File(outputDir);

		if (!file.exists()) {
			file.mkdir();
		}
	}

	// rejects archive entries that would resolve outside the output directory
	private boolean isInsideOutputDir(File file, String themeId)
			throws IOException {
		// A separator is appended so a sibling such as temp/t1x/ does not pass the prefix test for
		// temp/t1/; canonicalising both sides resolves any ".." segments in entry names first.
		String basePath = new File(getOuputDir(themeId)).getCanonicalPath()
				+ File.separator;

		return file.getCanonicalPath().startsWith(basePath);
	}

	private void extractArchive(String path, String themeId)
			throws ArchiveException, IOException {
		
		Log.d(TAG, "-- extractArchive() --");

		File inputFile = new File(path);

		InputStream is = new FileInputStream(inputFile);
		ArchiveInputStream ais = new ArchiveStreamFactory()
				.createArchiveInputStream(ARCHIVE_TYPE, is);

		ZipArchiveEntry entry = null;

		while ((entry = (ZipArchiveEntry) ais.getNextEntry()) != null) {
			// Entries whose names end with "/" are directories and are created with all missing
			// parents; entries resolving outside the output directory are skipped without error.
			if (entry.getName().endsWith("/")) {
				File dir = new File(getOuputDir(themeId) + File.separator
						+ entry.getName());

				if (!isInsideOutputDir(dir, themeId)) {
					continue;
				}

				if (!dir.exists()) {
					dir.mkdirs();
				}
			} else {
				File outFile = new File(getOuputDir(themeId) + File.separator
						+ entry.getName());

				if (!isInsideOutputDir(outFile, themeId)) {
					continue;
				}

				// Files already on disk are left untouched, so a repeated extraction keeps earlier
				// content.
				if (!outFile.isDirectory() && !outFile.exists()) {
					FileOutputStream out = new FileOutputStream(outFile);

					byte[] buffer = new byte[1024];

					int length = 0;

					// The archive stream returns only the current entry's bytes and stops at its
					// end, so this loop copies exactly one file.
					while ((length = ais.read(buffer)) > 0) {
						out.write(buffer, 0, length);
						out.flush();
					}

					out.close();
				}
			}
		}

		ais.close();
		is.close();
	}
}
