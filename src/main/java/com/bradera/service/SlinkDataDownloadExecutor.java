/*
 * Downloads one remote data item into a local file in inclusive byte ranges, appending each range
 * to a single FileOutputStream that stays open between runs. The constructor claims a lock key in
 * ObjectLockManager. run() confirms this instance still owns that key, checks external storage,
 * opens the file (appending from its current length when resuming) and records the task state,
 * then posts a GetDataSlinkChunks runnable to the service handler. That inner runnable fetches one
 * range per run, advances the outer instance's shared counters and reposts itself until the
 * written count reaches the expected size. It then posts SLinkUpdateDB to the DB thread, releases
 * the lock, deletes the task state and closes the stream.
 */
package com.bradera.service;

import android.os.Environment;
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
 * 
 * Downloads fizzlink data chunk by chunk. The class is able to stitch together
 * the downloaded chunks and resume in case of error and failures...
 * 
 */
public class SlinkDataDownloadExecutor extends DataStorageDownloadBase implements Runnable, IDropableRunnable {

    private static final String TAG = "SlinkDataDownloadExecutor";
    
    private final int CHAT = 0x0001;
    
    private final int POOL = 0x0002;
    
    private CatfishService mService = null;
    
    private String mServer = null;
    
    private String mUserpin = null;
    
    private String mSenderpin = null;
    
    private String mSlink = null;
    
    private String mDataPath = null;
    
    private long mSequence = 0;
    
    private String mFileName = null;
    
    private int mOriginPlace = 0;
    
    /**
     * Starting chunk size of 16 KiB; the chunk runnable grows it through growChunkSize after each
     * short success and shrinks it through fallbackChunkSize after a failure that delivered no
     * bytes.
     */
    private int mChunkMaxSize = 16 * 1024;
    
    /**
     * Expected total size in bytes, set only by the first constructor; the chunk runnable uses it
     * as the end test and as the divisor for the percentage.
     */
    private int mDatasize = 0;
    
    /**
     * Bytes appended to the file so far; on resume it starts at the existing file length, and it
     * is the start of the next range.
     */
    private int mWriten = 0;
    
    private byte[] mChunkbuffer = null;
    
    /**
     * Shared by all chunk runs; closed only when the download finishes, is dropped or loses its
     * lock.
     */
    private FileOutputStream mChunkstream = null;
    
    public static final String mParentPath = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/download/";
    
    private File mDataFile = null;
    
    /**
     * Inclusive byte range of the next request; with the default size the first range is 0..16383.
     */
    private int mBytestart = 0;
    
    private int mByteend = 0;
    
    private boolean returnToUI = false;
    
    private long mAge = 0;
    /* for scheduling */
    public int scheduleNum = 0;

    /* we utilize this lock key for synchronization on each data package */
    public String mLockKey = null;

    /**
     * Value unique to this instance, stored under mLockKey so each run can confirm that it, and
     * not another executor for the same key, owns the lock.
     */
    public String mLockObj = null;
    
    private boolean mShowProgress = false;
    
    private CatfishRESTAPI catfishRestAPI = null;
    
    private ICatfishClientInterface mClient = null;

    /**
     * Keys the lock as "download:" plus the slink and stores the target path and expected size
     * needed by run().
     */
    public SlinkDataDownloadExecutor(CatfishService svc, String server,
            String userpin, String slink, ICatfishClientInterface ifClient,
            int datasize, String dataPath, String dataname,
            boolean showProgress) {
        mService = svc;
        mServer = server;
        mUserpin = userpin;
        mSlink = slink;
        mDatasize = datasize;
        mDataPath = dataPath;
        mFileName = dataname;
        mClient = ifClient;
        mLockKey = "download:" + mSlink;
        mLockObj = String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence());
        mShowProgress = showProgress;
        // The key is claimed at construction, so it is held while the task waits in the queue;
        // dropRunnable releases it if the service discards the task before it runs.
        ObjectLockManager.acquireLockKey(mLockKey, mLockObj);
        mAge = System.currentTimeMillis();
    }

    /**
     * Keys the lock with the bare slink and leaves the data path, file name and size at their
     * defaults.
     */
    public SlinkDataDownloadExecutor(CatfishService svc, String server,
            String userpin, String slink, ICatfishClientInterface ifClient,
            boolean showProgress) {
        mService = svc;
        mServer = server;
        mUserpin = userpin;
        mSlink = slink;
        mClient = ifClient;
        mLockKey = mSlink;
        mLockObj = String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence());
        mShowProgress = showProgress;
        ObjectLockManager.acquireLockKey(mLockKey, mLockObj);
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
     * Called to drop this runnable
     */
    @Override
    public void dropRunnable() {
        // Releasing the key lets a later download of the same item take the lock.
        ObjectLockManager.releaseLockKey(mLockKey);
    }

    @Override
    public void run() {
        // Two checks are made: the key must be locked, and it must be locked with this instance's
        // value; otherwise the task is abandoned without opening the file.
        if (ObjectLockManager.isLockKeyLocked(mLockKey)) {
            if (ObjectLockManager.checkLockKeyString(mLockKey, mLockObj)) {
                Log.d(TAG, "WE HAVE HELD THE LOCK: Continue...");
                /* file storage location */
                mDataFile = new File(mDataPath);
                Log.d(TAG, "slink data path: " + mDataPath);
                String state = Environment.getExternalStorageState();
                // Without mounted external storage nothing can be written, so the task state is
                // deleted, the user is told, and the lock is released before returning.
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    Log.e(TAG, "DBCAST RECEIVE: "
                            + "media not mounted in is state: " + state
                            + ":DROP !!!");
                    cancleNotif();
                    Toast.makeText(mService, mService.getString(R.string.media_mounted_error), Toast.LENGTH_SHORT).show();
                    ObjectLockManager.releaseLockKey(mLockKey);
                    return;
                }
                // Missing parent directories are created first; if that fails the lock is released
                // and the download stops.
                File file = mDataFile.getParentFile();
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Log.e(TAG, "DBCAST RECEIVE: "
                                + "Path to file could not be created.");
                        ObjectLockManager.releaseLockKey(mLockKey);
                        return;
                    }
                }
                // Default first range covers one whole chunk from byte 0, for example 0..16383.
                mByteend = mChunkMaxSize - 1;
                try {
                    // On resume the stream appends and the range starts at the file's length: a
                    // 40000-byte file gives start 40000 and end 56383 with 16 KiB chunks.
                    if (isResumeProcess() && mDataFile.exists()) {
                        mChunkstream = new FileOutputStream(mDataFile, true);
                        mWriten = (int) mDataFile.length();
                        mBytestart = mWriten;
                        mByteend = mBytestart + mChunkMaxSize - 1;
                    } else
                        mChunkstream = new FileOutputStream(mDataFile);
                    // Records the task with the FIZZLINK_DATA stream type before any chunk is
                    // requested.
                    updateTaskState(mSlink, mDataFile.getAbsolutePath(),
                            mDatasize,
                            DataStorageDownloadInfo.DataStorageStreamType.FIZZLINK_DATA.ordinal(), null, false);
                    /* schedule a run for it */
                    mService.postToServiceHandler(new GetDataSlinkChunks(),
                            2);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "DBCAST RECEIVE: " + e.toString());
                    ObjectLockManager.releaseLockKey(mLockKey);
                    try {
                        mChunkstream.flush();
                        mChunkstream.close();
                    } catch (Exception e2) {
                    }
                    return;
                }
            } else {
                Log.d(TAG, "OOPS LOCK ITS NOT MINE: CANCEL");
                ObjectLockManager.releaseLockKey(mLockKey);
            }
        } else {
            Log.e(TAG, "INCONSISTENT LOCK!!!: DROP");
            cancleNotif();
        }
    }

    private void invokeClientCallback(int percentage, boolean ongoing) {
    }

    /**
     * Deletes the stored task-state record for this slink.
     */
    private void cancleNotif() {
        deleteTaskState(mSlink, false);

    }

    private class SLinkUpdateDB implements Runnable {
        @Override
        public void run() {
            String ext = Utils.getExtension(mDataFile.getAbsolutePath());
            String mimetype;
            if (ext == null)
                mimetype = "*/*";
            else
                mimetype = Utils.getmimetypeFromExtension(ext);
            /* Add to the Media database */
            new MediaScanOnlyNotifier(
                    mService, mDataFile.getAbsolutePath(), mimetype);

            CatfishDataStorage cds = new CatfishDataStorage(
                    getCatfishService());
            cds.updateFizzlinkDownloaded(mSlink);

            PoolDataStorage pds = new PoolDataStorage(getCatfishService());
            pds.updateFizzlinkDownloaded(mSlink);
            Log.d(TAG, "Slink Download complete");

        }
    }

    /**
     * 
     * Downloads the fizzlink data, one data chunk per run.
     * 
     */
    private class GetDataSlinkChunks implements Runnable, IDropableRunnable {
        /**
         * Reset whenever a chunk delivers data, so getAge reports the time since the last progress
         * rather than since creation.
         */
        private long mAge = System.currentTimeMillis();

        /**
         * Kept separate from the outer field; only this class's setRestAPI assigns it, and run()
         * reads it for every request.
         */
        private CatfishRESTAPI catfishRestAPI = null;

        /* for scheduling */
        public int scheduleNum = 0;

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
         * Called by the service to drop this runnable
         */
        @Override
        public void dropRunnable() {
            // Releases the lock, deletes the task state and closes the shared stream; an
            // IOException on close is ignored.
            Log.d(TAG, "Slink (" + mSlink + ") Data Download: DROP BY SERVICE");
            ObjectLockManager.releaseLockKey(mLockKey);
            deleteTaskState(mSlink, false);
            try {
                mChunkstream.flush();
                mChunkstream.close();
            } catch (IOException e2) {
            }
        }

        @Override
        public void run() {
            // Ownership is checked again on every chunk run, because the key can be released
            // between runs by a drop or by another executor.
            if (ObjectLockManager.isLockKeyLocked(mLockKey)) {
                if (ObjectLockManager.checkLockKeyString(mLockKey, mLockObj)) {
                    Log.d(TAG, "GetProfilePhotoChunks: "
                            + "WE HAVE HELD THE LOCK: Continue...");
                    Log.d(TAG,
                            "Get byte range: bs="
                                    + String.valueOf(mBytestart) + ", be="
                                    + String.valueOf(mByteend) + ", size="
                                    + String.valueOf(mDatasize) + ", mWriten="
                                    + String.valueOf(mWriten));
                    // Writes the requested range straight into the shared stream; result.chunksize
                    // holds the number of bytes received.
                    CatfishRESTAPI.CatfishResult result = catfishRestAPI
                            .downloadSLinkDataChunk(mServer, mUserpin, mSlink,
                                    mBytestart, mByteend,
                                    mChunkstream);
                    // Computed from the count before this chunk is added; widening to long stops
                    // the multiply from overflowing int, since 30,000,000 × 100 = 3,000,000,000
                    // exceeds 2,147,483,647.
                    int percentage = (int) ((long) mWriten * 100 / mDatasize);

                    Log.d(TAG, "pesen " + String.valueOf(percentage)
                            + " mwrite:" + mWriten + " mdata:" + mDatasize);
                    invokeClientCallback(percentage, true);

                    Log.d(TAG, "Chunksize: " + String.valueOf(result.chunksize));
                    // On success the chunk is counted, and if bytes remain the chunk size grows
                    // and the next range begins at the new count: after 16384 bytes the range is
                    // 16384..16384+size−1. The runnable then reposts itself with the stream still
                    // open.
                    if (result.hasSuccess()) {
                        mAge = System.currentTimeMillis();
                        if (result.chunksize > 0)
                            mWriten += result.chunksize;
                        if (mWriten < mDatasize) {
                            // congestion control
                            mChunkMaxSize = CatfishRESTAPI
                                    .growChunkSize(mChunkMaxSize);
                            mBytestart = mWriten;
                            mByteend = mWriten + mChunkMaxSize - 1;
                            mService.postToServiceHandler(this,
                                    2);
                            // don't do stream close or anything here
                            result.cleaningup();
                            return;
                        }
                        // All bytes are in, so the DB update is posted, the lock released and the
                        // task state deleted; execution falls through to the flush and close
                        // below.
                        Log.d(TAG, "DBCAST RECEIVE: Get Data Chunk: DONE");
                        // update it in db
                        mService.postRunnableToDbThread(new SLinkUpdateDB());
                        // end it
                        ObjectLockManager.releaseLockKey(mLockKey);
                        // no longer needed
                        deleteTaskState(mSlink, false);
                        invokeClientCallback(percentage, false);
                    } else if (result.hasFailure()) {
                        Log.d(TAG,
                                "DBCAST RECEIVE: "
                                        + "Get Data Chunk: FAIL: Reschedule");
                        // A failed request that still delivered bytes is counted like a success,
                        // but the chunk size is not grown; if those bytes complete the file, the
                        // download finishes and closes here.
                        if (result.chunksize > 0) {
                            mAge = System.currentTimeMillis();
                            mWriten += result.chunksize;
                            // not yet finished
                            if (mWriten < mDatasize) {
                                mBytestart = mWriten;
                                mByteend = mWriten + mChunkMaxSize - 1;
                                mService.postToServiceHandler(this,
                                        2);
                                // the stream stays open
                                result.cleaningup();
                                return;
                            }
                            Log.d(TAG,
                                    "DBCAST RECEIVE (In FAILURE): Get Data Chunk: DONE");
                            // update it in db
                            mService.postRunnableToDbThread(new SLinkUpdateDB());
                            // end it
                            ObjectLockManager.releaseLockKey(mLockKey);
                            // no longer needed
                            deleteTaskState(mSlink, false);
                            invokeClientCallback(percentage, false);
                            try {
                                mChunkstream.flush();
                                mChunkstream.close();
                            } catch (IOException e2) {
                            }
                            result.cleaningup();
                            return;
                        }
                        // congestion control
                        mChunkMaxSize = CatfishRESTAPI
                                .fallbackChunkSize(mChunkMaxSize);
                        mByteend = mWriten + mChunkMaxSize - 1;

                        // refetch the host
                        mServer = CatfishService.getServerHost();
                        mService.scheduleRunnableToService(this,
                                2);
                        // clean up is important here too
                        result.cleaningup();
                        return;
                    } else {
                        // A result that is neither success nor failure ends the download: the task
                        // state is deleted and the lock released before the stream is closed
                        // below.
                        Log.d(TAG, "DBCAST RECEIVE: Get Data Chunk: ERROR: DROP");
                        cancleNotif();
                        ObjectLockManager.releaseLockKey(mLockKey);
                    }
                    // so the file gets written to disk
                    try {
                        // Reached after completion or an error drop; closing flushes the appended
                        // bytes to disk.
                        mChunkstream.flush();
                        mChunkstream.close();
                    } catch (IOException e2) {
                    }
                    mChunkbuffer = null;
                    result.cleaningup();
                } else {
                    // Another owner holds the key, so this run releases it and closes the stream
                    // without fetching.
                    Log.d(TAG, "GetProfilePhotoChunks: "
                            + "OOPS LOCK ITS NOT MINE: CANCEL");
                    ObjectLockManager.releaseLockKey(mLockKey);
                    try {
                        mChunkstream.flush();
                        mChunkstream.close();
                    } catch (IOException e2) {
                    }
                }
            } else {
                // The key is no longer locked at all, so the stream is closed and the task state
                // deleted.
                Log.e(TAG, "GetProfilePhotoChunks: "
                        + "INCONSISTENT LOCK!!!: DROP");
                try {
                    mChunkstream.flush();
                    mChunkstream.close();
                } catch (IOException e) {
                }
                cancleNotif();
            }
        }

        @Override
        public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
            this.catfishRestAPI = catfishRestAPI;
        }
    }

    /**
     * Sets the REST API used by this runnable.
     */
    @Override
    public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
        // Assigns the outer instance's field; chunk requests read GetDataSlinkChunks' own field,
        // which only that class's setRestAPI sets.
        this.catfishRestAPI = catfishRestAPI;
    }
}
