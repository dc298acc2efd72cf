/*
 * Downloads the data behind an slink from the server in byte-range chunks into a local file,
 * reporting progress, completion, cancellation or failure as local broadcasts carrying the message
 * sequence. The constructor takes a per-slink lock key with an instance-unique token; run() must
 * then find that token still holding the key before it opens the file, persists the task state and
 * posts a GetDataSlinkChunks task. That task downloads one range per run and reposts itself until
 * the byte count reaches the expected size. On completion, SLinkUpdateDB runs on the database
 * thread to register the file with the media scanner and mark the message as downloaded.
 */
package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.bradera.R;
import com.bradera.media.MediaScanOnlyNotifier;
import com.bradera.pool.PoolDataStorage;
import com.bradera.svcpersistent.DataStorageDownloadBase;
import com.bradera.svcpersistent.DataStorageDownloadInfo;
import com.bradera.util.Log;
import com.bradera.util.ObjectLockManager;
import com.bradera.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs once as the setup step; the chunk transfer itself runs in GetDataSlinkChunks, which shares
 * this object's stream, byte counters, lock key and cancel flag.
 */
public class MessageSlinkDataDownloadExecutor extends DataStorageDownloadBase
		implements Runnable, IDropableRunnable {
	private final static String TAG = "MessageSlinkDataDownloadExecutor";
	private final int CHAT = 1;
	private final int POOL = 2;
	private CatfishService mService = null;
	private String mServer = null, mUserpin = null;
	private String mSlink = null;
	private String mDataPath = null;
	private long mSequence = 0;
	private String mFileName = null;
	private String mSenderpin = null, mTopicKey = null;
	private int mOriginPlace = 0;
	/**
	 * Bytes requested per range; starts at 16384, is grown after each good partial chunk and
	 * shrunk after a failed chunk that delivered nothing.
	 */
	private int mChunkMaxSize = 16384;
	private int mDatasize = 0;
	/**
	 * Total bytes appended to mDataFile so far; on resume it starts at the existing file length.
	 * Completion is decided by comparing it with mDatasize.
	 */
	private int mWriten = 0;
	private byte[] mChunkbuffer = null;
	private FileOutputStream mChunkstream = null;
	private File mDataFile = null;
	/**
	 * Range bounds are inclusive, so a range covers mByteend - mBytestart + 1 bytes, and
	 * mBytestart is always reset to mWriten before the next request.
	 */
	private int mBytestart = 0, mByteend = 0;
	private boolean returnToUI = false;
	/**
	 * Set by mCancelDownloadReceiver and read by the chunk task only before and after each
	 * request, so an in-flight chunk still completes first.
	 */
	private boolean mCancelDownload;
	/**
	 * Creation time, returned by getAge() to the scheduler.
	 */
	private long mAge = 0;
	public int scheduleNum = 0; // budget/ticket
	// for dropping old queue
	public String mLockKey = null, mLockObj = null;
	public static final String mParentPath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/download/";
	private boolean mShowProgress = false;
	private CatfishRESTAPI catfishRestAPI = null;

	// The interface that the container activity must implement in order to
	// receive
	// callback messages
	private ICatfishClientInterface mClient;

	@Override
	public void incraseScheduleNum() {
		scheduleNum++;
	}

	@Override
	public int getScheduleNum() {
		return scheduleNum;
	}

	@Override
	public long getAge() {
		return mAge;
	}

	/**
	 * Releases only the lock key; unlike the chunk task's drop, it sends no failure broadcast and
	 * deletes no task state.
	 */
	@Override
	public void dropRunnable() {
		// if needed release lock held
		ObjectLockManager.releaseLockKey(mLockKey);
	}

	/**
	 * The lock token comes from a unique sequence, so when several executors are created for the
	 * same slink, only the one whose token still holds the key passes the check in run(). A
	 * progress of 0 is broadcast immediately.
	 */
	public MessageSlinkDataDownloadExecutor(CatfishService svc, String server,
			String userpin, String slink, ICatfishClientInterface ifClient,
			int datasize, String pathName, String filename,
			boolean showProgress, long sequence, String senderpin, String topic) {
		mService = svc;
		mServer = server;
		mUserpin = userpin;
		mSlink = slink;
		mDatasize = datasize;
		mDataPath = pathName;
		mFileName = filename;
		mClient = ifClient;
		mLockKey = "download:" + mSlink;
		mLockObj = String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence());
		mSenderpin = senderpin;
		mTopicKey = topic;
		mSequence = sequence;
		mShowProgress = showProgress;
		ObjectLockManager.acquireLockKey(mLockKey, mLockObj);
		mAge = System.currentTimeMillis();
		// broadcast the initial progress
		this.invokeClientCallback(0, true);
	}

	/**
	 * Broadcasts the download progress, or the completion when callprogress
	 * is false.
	 */
	private void invokeClientCallback(int arg1, boolean callprogress) {
		// progress_state 1 carries a percentage; state 2 marks completion, and after it the cancel
		// receiver is no longer needed, so it is unregistered.
		if (callprogress) {
			// we want progress
			Intent intentSuccess = new Intent(
					"com.bradera.intents.action.DOWNLOAD_FIZZLINK");
			intentSuccess.putExtra("progress", arg1);
			intentSuccess.putExtra("progress_state", 1);
			intentSuccess.putExtra("sequence", mSequence);
			LocalBroadcastManager.getInstance(mService).sendBroadcast(
					intentSuccess);
		} else {
			// DOWNLOAD DONE
			Intent intentSuccess = new Intent(
					"com.bradera.intents.action.DOWNLOAD_FIZZLINK");
			intentSuccess.putExtra("progress_state", 2);
			intentSuccess.putExtra("sequence", mSequence);
			LocalBroadcastManager.getInstance(mService).sendBroadcast(
					intentSuccess);
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(
					mCancelDownloadReceiver);
		}
	}

	/**
	 * Sends progress_state 4 for the same sequence and unregisters the cancel receiver registered
	 * in run().
	 */
	private void invokeClientCallbackFailed() {
		// FAILED
		Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_FIZZLINK");
		intentSuccess.putExtra("progress_state", 4);
		intentSuccess.putExtra("sequence", mSequence);
		LocalBroadcastManager.getInstance(mService).sendBroadcast(
				intentSuccess);
		LocalBroadcastManager.getInstance(mService).unregisterReceiver(
				mCancelDownloadReceiver);
	}

	/**
	 * Cancels only when the broadcast sequence equals this download's non-zero mSequence, so a
	 * cancel meant for another message is ignored.
	 */
	private BroadcastReceiver mCancelDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long seq = intent.getLongExtra("sequence", 0);
			// A missing extra reads as 0, so a broadcast without a sequence never cancels
			// anything.
			if (seq == 0) { // pastikan gak error cancel
				Log.d(TAG, "INVALID SEQUENCE: DO NOT CANCEL");
				return;
			} else if (mSequence != 0 && mSequence == seq) {
				Log.d(TAG, "-----BATALKAN DOWNLOAD ---- SEQ-NYA = " + seq);
				mCancelDownload = true;
			} else {
				Log.d(TAG, "Current Object Sequence is INVALID or 0: DO NOT CANCEL");
				return;
			}
		}
	};

	@Override
	public void run() {
		// Registered before any check so that every later failure path, each of which unregisters,
		// has a matching registration.
		LocalBroadcastManager.getInstance(mService).registerReceiver(
				mCancelDownloadReceiver,
				new IntentFilter("com.bradera.intents.action.CANCEL_FIZZLINK_DOWNLOAD"));
		// first we must check the lock taken for Slink
		if (ObjectLockManager.isLockKeyLocked(mLockKey)) {
			// The key may now belong to a later executor for the same slink; if so, this one
			// releases the key and reports failure instead of writing the file concurrently.
			if (ObjectLockManager.checkLockKeyString(mLockKey, mLockObj)) {
				Log.d(TAG, "WE HAVE HELD THE LOCK: Continue...");
			} else {
				Log.d(TAG, "OOPS LOCK ITS NOT MINE: CANCEL");
				ObjectLockManager.releaseLockKey(mLockKey);
				invokeClientCallbackFailed();
				return;
			}
		} else {
			Log.e(TAG, "INCONSISTENT LOCK!!!: DROP");
			invokeClientCallbackFailed();
			return;
		}

		// check path file to save the slink(image) ??
		try {
			// The path is used as given; the code expects it to name a file whose parent
			// directories can be created below.
			mDataFile = new File(mDataPath);
			Log.d(TAG, "slink data path: " + mDataPath);
		} catch (Exception e) {
			Log.e(TAG, "ERROR: invalid path: " + mDataPath);
			// change to FAILED state?
			ObjectLockManager.releaseLockKey(mLockKey);
			invokeClientCallbackFailed();
			return;
		}

		// --- MEDIA was mounted? ----
		String state = Environment.getExternalStorageState();
		// Without mounted external storage the chunks cannot be written, so the task fails before
		// touching the file.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can write
		} else {
			// otherwise exit we cant write to local file for chunks
			Log.e(TAG, "DOWNLOADEXECUTOR: media not mounted in is state: "
					+ state + ":DROP !!!");
			// change to FAILED state?
			Toast.makeText(mService, mService.getString(R.string.media_mounted_error), Toast.LENGTH_SHORT).show();
			ObjectLockManager.releaseLockKey(mLockKey);
			invokeClientCallbackFailed();
			return;
		}
		// --- END Checking MEDIASTORAGE ---

		File profileDir = mDataFile.getParentFile();
		// A null parent means a bare file name with no directory to create, so that case goes
		// straight on.
		if (profileDir != null) {
			if (profileDir.exists() == false) {
				if (profileDir.mkdirs() == false) {
					Log.e(TAG,
							"DOWNLOADEXECUTOR: Path to file could not be created.");
					// change to FAILED state?
					ObjectLockManager.releaseLockKey(mLockKey);
					invokeClientCallbackFailed();
					return;
				}
			}
		}

		// The first range is 0..16383 when not resuming, 16384 bytes.
		mByteend = mChunkMaxSize - 1;
		try {
			// check if resume process, reopen at this meta size
			if (isResumeProcess() && mDataFile.exists()) {
				// Reopen at meta size
				mChunkstream = new FileOutputStream(mDataFile, true);
				// Resume example: an existing 10000-byte file gives mWriten = 10000 and the range
				// 10000..26383, with new bytes appended.
				mWriten = (int) mDataFile.length();
				mBytestart = mWriten;
				mByteend = mBytestart + mChunkMaxSize - 1;
			} else {
				// A fresh download opens the file without append, truncating any earlier partial
				// content.
				mChunkstream = new FileOutputStream(mDataFile);
			}
			// persist the state??
			updateTaskState(mSlink, mDataFile.getAbsolutePath(), mDatasize,
					DataStorageDownloadInfo.DataStorageStreamType.FIZZLINK_DATA
							.ordinal(), null, false);
			// The task state is persisted before the first chunk is posted, so an interrupted
			// download can be found later; the chunk task then drives all further requests.
			GetDataSlinkChunks getchunks = new GetDataSlinkChunks();
			mService.postToServiceHandler(getchunks, 2);
		} catch (FileNotFoundException et) {
			Log.e(TAG, "DOWNLOADEXECUTOR: " + et.toString());
			// set incosistent?
			ObjectLockManager.releaseLockKey(mLockKey);
			try {
				mChunkstream.flush();
				mChunkstream.close();
			} catch (Exception e) {
			}
			invokeClientCallbackFailed();
		}
	}

	/**
	 * Reposts itself after each chunk instead of looping, so one run issues exactly one range
	 * request and the handler can interleave other work.
	 */
	private class GetDataSlinkChunks implements Runnable, IDropableRunnable {
		private long mAge;
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0; // budget/ticket
		// for dropping old chatz

		public GetDataSlinkChunks() {
			// Refreshed whenever a chunk adds bytes, so an active transfer keeps reporting a
			// recent age.
			mAge = System.currentTimeMillis();
		}

		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
		}

		@Override
		public int getScheduleNum() {
			return scheduleNum;
		}

		@Override
		public long getAge() {
			return mAge;
		}

		/**
		 * When the service drops this task, it does the full teardown: lock, failure broadcast,
		 * deleting the persisted task state and closing the stream.
		 */
		@Override
		public void dropRunnable() {
			Log.d(TAG, "Slink (" + mSlink + ") Data Download: DROP BY SERVICE");
			ObjectLockManager.releaseLockKey(mLockKey);
			invokeClientCallbackFailed();
			deleteTaskState(mSlink, false);
			try {
				mChunkstream.flush();
				mChunkstream.close();
			} catch (IOException e) {
			}
		}

		/**
		 * Rechecks lock ownership on every chunk, since the key can be taken over between
		 * scheduled runs.
		 */
		@Override
		public void run() {
			// first we must check the lock taken for the slink
			if (ObjectLockManager.isLockKeyLocked(mLockKey)) {
				if (ObjectLockManager.checkLockKeyString(mLockKey, mLockObj)) {
					Log.d(TAG,
							"GetProfilePhotoChunks: WE HAVE HELD THE LOCK: Continue...");
				} else {
					Log.d(TAG,
							"GetProfilePhotoChunks: OOPS LOCK ITS NOT MINE: CANCEL");
					ObjectLockManager.releaseLockKey(mLockKey);
					// ke client invoke callback error
					try {
						mChunkstream.flush();
						mChunkstream.close();
					} catch (IOException e) {
					}
					invokeClientCallbackFailed();
					return;
				}
			} else {
				Log.e(TAG,
						"GetProfilePhotoChunks: INCONSISTENT LOCK!!!: DROP");
				try {
					mChunkstream.flush();
					mChunkstream.close();
				} catch (IOException e) {

				}
				// ke client invoke callback error
				invokeClientCallbackFailed();
				return;
			}

			Log.d(TAG, "Get byte range: bs=" + String.valueOf(mBytestart)
					+ ", be=" + String.valueOf(mByteend) + ", size="
					+ String.valueOf(mDatasize) + ", mWriten="
					+ String.valueOf(mWriten));
			// A cancel is reported as progress_state 3 with progress 101, and the lock is released
			// without requesting further data.
			if (mCancelDownload) {
				Intent intentSuccess = new Intent(
						"com.bradera.intents.action.DOWNLOAD_FIZZLINK");
				intentSuccess.putExtra("progress", 101);
				intentSuccess.putExtra("sequence", mSequence);
				intentSuccess.putExtra("progress_state", 3);
				LocalBroadcastManager.getInstance(mService).sendBroadcast(
						intentSuccess);

				LocalBroadcastManager.getInstance(mService)
						.unregisterReceiver(mCancelDownloadReceiver);
				ObjectLockManager.releaseLockKey(mLockKey);
				return;
			} 
			
			// Writes the requested range directly into mChunkstream and returns the byte count in
			// chunksize. Needs catfishRestAPI to have been set through this task's setRestAPI
			// first.
			CatfishRESTAPI.CatfishResult resDownLoadFizlink = catfishRestAPI
					.downloadSLinkDataChunk(mServer, mUserpin, mSlink, mBytestart,
							mByteend, mChunkstream);

			// Checked again because a cancel may arrive during the request; the bytes just written
			// stay in the file.
			if (mCancelDownload) {
				Intent intentSuccess = new Intent(
						"com.bradera.intents.action.DOWNLOAD_FIZZLINK");
				intentSuccess.putExtra("progress", 101);
				intentSuccess.putExtra("sequence", mSequence);
				intentSuccess.putExtra("progress_state", 3);
				LocalBroadcastManager.getInstance(mService).sendBroadcast(
						intentSuccess);

				LocalBroadcastManager.getInstance(mService)
						.unregisterReceiver(mCancelDownloadReceiver);
				ObjectLockManager.releaseLockKey(mLockKey);
				return;
			}

			// two ways, progress or not
			int progr = 0;
			// A success with chunksize 0 leaves mWriten unchanged, so the same range is requested
			// again.
			if (resDownLoadFizlink.hasSuccess()) {
				mAge = System.currentTimeMillis();
				if (resDownLoadFizlink.chunksize > 0) {
					mWriten = mWriten + resDownLoadFizlink.chunksize;
				}
				if (mWriten < mDatasize) {
					// Example: 8192 of 32768 bytes gives 25. The long cast keeps sizes such as
					// 30,000,000 from overflowing int when multiplied by 100.
					progr = (int) ((long) mWriten * 100L / (long) mDatasize);
					// render progress
					invokeClientCallback(progr, true);
					// schedule for next chunk request
					Log.d(TAG,
							"Progress: " + progr + ", Chunksize: "
									+ String.valueOf(resDownLoadFizlink.chunksize));
					// sebelum pause recalculate chunksize
					mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
					// recalculate the byte range for the next chunk
					mBytestart = mWriten;
					// The next range starts right after the last byte written and uses the newly
					// grown chunk size.
					mByteend = mWriten + mChunkMaxSize - 1;

					// Returns before the stream-closing code below, so the file stays open for the
					// next chunk.
					mService.postToServiceHandler(this, 2);
					resDownLoadFizlink.cleaningup(); // free http entities
					return;
				} else {
					Log.d(TAG, "GetDataSlinkChunks: Get Data Chunk: DONE");
					// The lock is released and the task state deleted only after the DB update has
					// been queued. The stream is closed by the shared code at the end.
					mService.postRunnableToDbThread(new SLinkUpdateDB());

					ObjectLockManager.releaseLockKey(mLockKey);
					deleteTaskState(mSlink, false);
					// progr is still 0 here, but the completion broadcast carries no progress
					// value, so it has no effect.
					invokeClientCallback(progr, false);
				}
			} else {
				// A failed request that still wrote bytes is treated as progress; the range simply
				// advances past what arrived, without growing the chunk size.
				if (resDownLoadFizlink.hasFailure()) {
					// minta retry untuk chunk yang berikutnya setelah failure
					// sebelumnya
					Log.d(TAG,
							"GetDataSlinkChunks: Get Data Chunk: FAIL: Reschedule");
					if (resDownLoadFizlink.chunksize > 0) {
						mAge = System.currentTimeMillis();
						mWriten = mWriten + resDownLoadFizlink.chunksize;
						// cek jika belum loop
						if (mWriten < mDatasize) {
							// schedule for next chunk request
							mBytestart = mWriten;
							mByteend = mWriten + mChunkMaxSize - 1;
							mService.postToServiceHandler(this, 2);
							resDownLoadFizlink.cleaningup(); // free http
																// entities
							return;
						} else {
							// sudah beres
							Log.d(TAG,
									"GetDataSlinkChunks (In FAILURE): Get Data Chunk: DONE");
							// The failed final chunk still completed the file, so the completion
							// path runs: state 2, DB update, lock release, task-state deletion and
							// stream close.
							progr = (int) (((long) mWriten * 100L) / (long) mDatasize);
							// render progress
							invokeClientCallback(progr, false);
							Log.d(TAG,
									"Chunksize: "
											+ String.valueOf(resDownLoadFizlink.chunksize));
							mService.postRunnableToDbThread(new SLinkUpdateDB());
							
							ObjectLockManager.releaseLockKey(mLockKey);
							deleteTaskState(mSlink, false);
							// close stream file
							try {
								mChunkstream.flush();
								mChunkstream.close();
							} catch (IOException e) {
							}
							resDownLoadFizlink.cleaningup(); // free http
																// entities
							return;
						}
					} else {
						// adjust and resched for next try
						mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
						// No bytes arrived, so the range is rebuilt from mWriten with a smaller
						// size. A fresh server host is taken before the task is rescheduled.
						mByteend = mWriten + mChunkMaxSize - 1;
						// kick router to re-elect server, make "retry" saver
						mServer = CatfishService.getServerHost();
						mService.scheduleRunnableToService(this, 2);
						resDownLoadFizlink.cleaningup(); // free http entities
						return;
					}
				} else {
					// Neither success nor failure: the download is abandoned with a failure
					// broadcast. Unlike the cancel path, the task state is kept.
					Log.d(TAG, "GetDataSlinkChunks: Get Data Chunk: ERROR: DROP");
					invokeClientCallbackFailed();
					ObjectLockManager.releaseLockKey(mLockKey);
				}
			}

			// di sini jika streams need to be shutdown
			try {
				// Reached only on the completion and abandon paths; every path that continues
				// returns earlier with the stream still open.
				mChunkstream.flush();
				mChunkstream.close();
			} catch (IOException e) {
			}
			mChunkbuffer = null; // clear chunkbuffer

			resDownLoadFizlink.cleaningup(); // free http entities

		}

		/**
		 * Sets this task's own REST client, separate from the outer executor's field of the same
		 * name.
		 */
		@Override
		public void setRestAPI(CatfishRESTAPI _restApi) {
			catfishRestAPI = _restApi;
		}
	}
	
	/**
	 * Posted by the chunk task to the database thread once the byte count reaches mDatasize.
	 */
	private class SLinkUpdateDB implements Runnable {

		public SLinkUpdateDB() {
		}

		@Override
		public void run() {
			MediaScanOnlyNotifier mediaNotifier;
			/*
			 * let the media scanner know about the downloaded file
			 */
			String mime = null;
			String extension = Utils.getExtension(mDataFile.getAbsolutePath());
			if (extension != null) {
				mime = Utils.getmimetypeFromExtension(extension);
			} else {
				mime = "*/*";
			}
			mediaNotifier = new MediaScanOnlyNotifier(mService,
					mDataFile.getAbsolutePath(), mime);
			// update database
			if (mTopicKey != null && !mTopicKey.isEmpty()) {
				// A non-empty topic key marks a group message, updated in pool storage by topic
				// and sequence.
				PoolDataStorage pds = new PoolDataStorage(
						getCatfishService());
				pds.updateMessageFizzlinkDownloaded(mTopicKey, mSequence,
						mDataFile.getAbsolutePath());
				Log.d(TAG, "Slink Download (GROUP) complete");
			} else {
				// Otherwise the message is a one-to-one chat message, updated by sender pin and
				// sequence.
				CatfishDataStorage cds = new CatfishDataStorage(getCatfishService());
				cds.updateMessageFizzlinkDownloaded(mSenderpin, mSequence,
						mDataFile.getAbsolutePath());
				Log.d(TAG, "Slink Download complete");
			}
		}

	}

	/**
	 * Stores the client only on this executor; run() here makes no REST call, so the chunk task
	 * needs its own.
	 */
	@Override
	public void setRestAPI(CatfishRESTAPI _restApi) {
		catfishRestAPI = _restApi;
	}

}
