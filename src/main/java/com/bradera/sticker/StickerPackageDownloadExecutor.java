/*
 * Fetches a sticker package archive into a file named by timestamp under mParentPath, hands the
 * finished file to StickerStorageManager for extraction, then deletes it. run either copies a
 * bundled asset archive for one fixed package id, or opens the output stream and posts a
 * GetStickerPackageChunks task. That task downloads one byte range per run, adds the received
 * bytes to mWriten and reposts itself until mWriten reaches the size given to the constructor. The
 * chunk task reads and writes the executor's fields directly, so it relies on running one range at
 * a time.
 */
package com.bradera.sticker;

import android.content.Context;
import android.os.Environment;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerPackageDownloadExecutor implements Runnable, IDropableRunnable {
	private final static String TAG = "StickerPackageDownloadExecutor";

	private static volatile Map<String, List<IStickerPackageClientInterface>> mStickerPackageDownloadInProgressMap = new HashMap<String, List<IStickerPackageClientInterface>>();

	public final static String mParentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.example.chatapp/cache";
	private volatile long mAge = System.currentTimeMillis();
	public int scheduleNum = 0;
	/**
	 * This field is static, so the constructor and the retry path change the host for every
	 * executor of this class.
	 */
	private static String mServer = null;
	private CatfishService mService = null;
	private int mDatasize = 0;
	private int mWriten = 0;
	/**
	 * Also static, so a size grown or shrunk by one download carries over into the next download.
	 */
	private static int mChunkMaxSize = 16*1024;
	private byte[] mChunkbuffer = null;
	private FileOutputStream mChunkstream = null;
	private File mDataFile = null;
	/**
	 * Inclusive byte range of the next request. The end is the start plus the chunk size minus
	 * one.
	 */
	private int mBytestart = 0;
	private int mByteend = 0;
	private StickerMessageObject mStickerPackageObject = null;
	private String mDataPath = null;
	private Context mContext = null;
	private CatfishRESTAPI catfishRestAPI = null;
	public ICatfishClientInterface mIfClient = null;

	private class GetStickerPackageChunks implements Runnable, IDropableRunnable {
		/**
		 * Shadows the outer mAge. The chunk task refreshes its own age whenever bytes arrive.
		 */
		private long mAge = System.currentTimeMillis();
		/**
		 * Separate from the outer executor's API object. Only this task's own setRestAPI fills it.
		 */
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;

		@Override
		public long getAge() { return mAge; }

		@Override
		public void dropRunnable() {

		}

		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
		}

		@Override
		public int getScheduleNum() {
			return this.scheduleNum;
		}

		@Override
		public void run() {
			// Download the next byte range into the cache file
			Log.d(TAG, "Get byte range: bs=" + String.valueOf(mBytestart) + ", be=" + String.valueOf(mByteend) + ", size=" + String.valueOf(mDatasize) + ", mWriten=" + String.valueOf(mWriten));
			// The chunk is written straight into mChunkstream, and result.chunksize reports how
			// many bytes came back.
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.downloadStickerPackageChunk(mServer, mStickerPackageObject.stickerPackageId, mBytestart, mByteend, mChunkstream);
			Log.d(TAG, "Chunksize: " + String.valueOf(result.chunksize));
			if (result.hasSuccess()) {
				mAge = System.currentTimeMillis();
				// store the downloaded data
				if (result.chunksize > 0)
					mWriten += result.chunksize;
				// Example: with mDatasize 100000 and 16384 bytes written, the next range starts at
				// 16384 and ends at 16384 plus the grown chunk size minus one. If that size is
				// 32768, the range ends at 49151.
				if (mWriten < mDatasize) {
					// Continue to download using incremental chunk size
					mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
					mBytestart = mWriten;
					mByteend = mBytestart + mChunkMaxSize - 1;
					// Each repost returns before anything is closed, so the stream stays open
					// between chunks.
					mService.postRunnableToService(this);
					result.cleaningup();
					return;
				}
				else {
					// Done
					Log.d(TAG, "STICKER RECEIVE: Get Data Chunk: DONE");
					Log.d(TAG, "byte wtitten: "+mWriten + " mdatafile current size:" +mDataFile.length());
					proceedToCompleted();
					// After receiving the data completely we close the file
					try {
						mChunkstream.flush();
						mChunkstream.close();
					} catch (IOException e) {
						try {
							mChunkstream.flush();
							mChunkstream.close();
						} catch (IOException e1) {
						}
						mChunkbuffer = null;
						result.cleaningup();
						return;
					}
				}
			}
			else if (result.hasFailure()){
				Log.d(TAG, "STICKER RECEIVE: Get Data Chunk: FAIL: Reschedule");
				// A failed request that still delivered bytes keeps them and resumes from the new
				// offset, with the chunk size unchanged.
				if (result.chunksize > 0) {
					mAge = System.currentTimeMillis();
					// store the downloaded data
					mWriten += result.chunksize;
					if (mWriten < mDatasize) {
						// Continue from where the partial chunk ended
						mBytestart = mWriten;
						mByteend = mWriten + mChunkMaxSize - 1;
						mService.postRunnableToService(this);
						result.cleaningup();
						return;
					}
					else {
						// Done
						Log.d(TAG, "VBCAST RECEIVE (In FAILURE): Get Data Chunk: DONE");
						Log.d(TAG, "byte wtitten: "+mWriten + " mdatafile current size:" +mDataFile.length());
						// If the data are all received, passed the file to the receiver
						proceedToCompleted();
						// After receiving the data completely we close the file
						try {
							mChunkstream.flush();
							mChunkstream.close();
						} catch (IOException e) {
							try {
								mChunkstream.flush();
								mChunkstream.close();
							} catch (IOException e1) {
							}
							mChunkbuffer = null;
							result.cleaningup();
							return;
						}
						result.cleaningup();
						return;
					}
				}
				else {
					// Shrink the chunk size and retry against the current server host
					mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
					// With no bytes received, mBytestart and mByteend are left as they were, so
					// the same range is requested again from the current host. The smaller chunk
					// size only applies from the next range on.
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this, 0);
					result.cleaningup();
					return;
				}
			}
			else {
				// A result that is neither success nor failure drops the download and deletes the
				// partial file.
				Log.d(TAG, "VBCAST RECEIVE: Get Data Chunk: ERROR: DROP");
				mDataFile.delete();
			}
			try {
				mChunkstream.flush();
				mChunkstream.close();
			} catch (IOException e) {
			}
			mChunkbuffer = null;
			result.cleaningup();
		}

		@Override
		public void setRestAPI(CatfishRESTAPI api) {
			this.catfishRestAPI = api;
		}
	}

	/**
	 * Creates the cache directory if it is absent. datasize is the total byte count that ends the
	 * chunk loop.
	 */
	public StickerPackageDownloadExecutor(ICatfishClientInterface iClient, CatfishService svc, String svr, Context context, StickerMessageObject so, int datasize) {
		this.mContext = context;
		this.mService = svc;
		this.mServer =svr;
		this.mStickerPackageObject = so;
		this.mAge = System.currentTimeMillis();
		if (!new File(mParentPath).exists())
			new File(mParentPath).mkdirs();
		// The file name ends in the creation time in milliseconds, which separates downloads
		// started in different milliseconds.
		this.mDataPath = mParentPath + "/stickerpackage.cache" + String.valueOf(this.mAge);
		this.mDataFile = new File(this.mDataPath);
		this.mDatasize = datasize;
	}

	@Override
	public long getAge() { return mAge; }

	@Override
	public void dropRunnable() {

	}

	@Override
	public void incraseScheduleNum() {
		this.scheduleNum++;
	}

	@Override
	public int getScheduleNum() {
		return this.scheduleNum;
	}

	@Override
	public void setRestAPI(CatfishRESTAPI api) {
		this.catfishRestAPI = api;
	}

	@Override
	public void run() {
		// The built-in package is copied from the assets instead of downloaded
		if (mStickerPackageObject.stickerPackageId.compareTo("piggon") == 0) {
			// Copies the asset in 1 KB reads. An IOException only prints the stack trace, so
			// nothing is extracted.
			try {
				InputStream inputStream = mContext.getAssets().open("piggon.zip");
				this.mChunkstream = new FileOutputStream(this.mDataFile, false);
				int len = 0;
				byte[] buf = new byte[1024];
				while ((len = inputStream.read(buf)) != -1) {
					mChunkstream.write(buf, 0, len);
				}
				mChunkstream.flush();
				mChunkstream.close();
				proceedToCompleted();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			// Download the package from the server in chunks
			try {
				this.mChunkstream = new FileOutputStream(this.mDataFile, false);
				// Only the first chunk task is posted here. If the file cannot be opened, the
				// error is logged and no download starts.
				mService.postRunnableToService(new GetStickerPackageChunks());
			} catch (FileNotFoundException e) {
				Log.e(TAG, "STICKER RECEIVE: " + e.toString());
			}
		}

	}

	/**
	 * Runs extraction on the calling thread, then deletes the archive file.
	 */
	private void proceedToCompleted() {
        Log.d(TAG, " proceedToCompleted sticker packagedownload ");
		StickerStorageManager ssm = new StickerStorageManager();
		ssm.extractStickerPackage(mDataFile,null);
		mDataFile.delete();
	}

}
