/*
 * Downloads one stream's thumbnail from the streaming server into a local file and records the
 * outcome as a status posted to the service's DB thread. The constructor takes the lock key
 * "thumb."+fizzlink and stores a unique sequence value as the lock's object. run goes ahead only
 * while that key is locked and checkLockKeyString accepts that value, so the lock is held from
 * queuing until the last attempt. A success result posts status 1 and any other result posts
 * status 0, except a failure result, which reschedules the same instance with the lock still held.
 * setRestAPI must be called before run, because catfishRestAPI is assigned nowhere else.
 */
package com.bradera.service.uisvcexec;

import com.bradera.media.CatfishPhotoStorage;
import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;
import com.bradera.util.ObjectLockManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GetStreamThumbnailExecutor implements Runnable, IDropableRunnable {
    public static final String TAG = "GetThumbnailExecutor";

    /**
     * Nothing here assigns this field, so getAge returns 0 for every instance.
     */
    private long mLiveAge = 0;
    public String mLockKey = null;     // keys that are locked during execution
    public String mLockObj = null;     // Object to be stored in locks
    public CatfishService mService = null;
    public int mScheduleNum = 0;     // Number of times this executor is scheduled
    private String mFizzlink;

    private CatfishRESTAPI catfishRestAPI;


    public GetStreamThumbnailExecutor(CatfishService svc, String fizzlink) {
        mService = svc;
        mFizzlink = fizzlink;
        // For a fizzlink "abc" the key is "thumb.abc", so all executors for the same stream share
        // one key.
        mLockKey = "thumb."+fizzlink;
        // Each instance gets its own value from the monotonic sequence, and run checks the lock
        // against it before downloading.
        mLockObj = String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence());
        // The lock is acquired when the executor is created, not when it runs, so it stays held
        // while the executor waits in the queue and across every reschedule.
        ObjectLockManager.acquireLockKey(mLockKey, mLockObj);
    }

    private void downloadComplete() {
        Log.d(TAG,"Mark fizzlink thumbnail: " + mFizzlink + ": downloaded");
        // Status 1 is the value written for a completed download.
        mService.postRunnableToDbThread(new GetThumbnailUpdateDB(mService, mFizzlink, 1));

    }

    private void downloadFail() {
        Log.d(TAG,"Mark fizzlink thumbnail: " + mFizzlink + ": fail");
        // Status 0 is the value written for a dropped or failed download.
        mService.postRunnableToDbThread(new GetThumbnailUpdateDB(mService, mFizzlink, 0));
    }


    @Override
    public void run() {

        // When the key is not locked, run returns without releasing anything and without posting a
        // status.
        if(!ObjectLockManager.isLockKeyLocked(mLockKey)){
            Log.e(TAG, "Inconsistent lock when download thumb for: " + mFizzlink);
            return;
        }
        // When checkLockKeyString rejects this instance's value, the key is released and run
        // returns without downloading or posting a status.
        if(!ObjectLockManager.checkLockKeyString(mLockKey, mLockObj)) {
            ObjectLockManager.releaseLockKey(mLockKey);
            return;
        }
        // A null file ends the attempt: failure is recorded and the lock is released, and no retry
        // is scheduled.
        File ffilename = CatfishPhotoStorage.getDownloadThumbStream(mService, mFizzlink);
        if(ffilename == null) {
            Log.e(TAG, "Storage is not ready or unmounted or error ?: DROP DOWNLOAD THUMBNAIL: "+mFizzlink);
            downloadFail();

            ObjectLockManager.releaseLockKey(mLockKey);
            return;
        }

        try {
            // The output file is opened before the request, and the REST call writes the thumbnail
            // bytes into this stream.
            FileOutputStream ffstream = new FileOutputStream(ffilename);
            String server = CatfishService.getStreamingServer();
            CatfishRESTAPI.CatfishResult result = catfishRestAPI.getStreamThumbnail(server, mFizzlink, "DLFIZZAPP", ffstream);

            if(result.hasSuccess()){
                ffstream.close();
                downloadComplete();
            } else {
                if(result.hasFailure()) {
                    Log.d(TAG,"FAILURE: when download thumb: " + mFizzlink + ": RESCHEDULE");
                    ffstream.close();

                    // The early return skips the release at the end of run, so the rescheduled run
                    // finds its own lock value still in place and passes both checks again.
                    mService.scheduleRunnableToService(this, 2);

                    result.cleaningup();
                    return;
                } else{
                    ffstream.close();
                    downloadFail();
                }
            }
            result.cleaningup();
        }
        catch (FileNotFoundException e) {
            // On an I/O exception no status is posted, but control falls through to the release
            // below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ObjectLockManager.releaseLockKey(mLockKey);

    }

    @Override
    public long getAge() {
        return mLiveAge;
    }

    @Override
    public void dropRunnable() {
        // A dropped executor releases its lock and records the thumbnail as failed, so a later
        // executor for the same fizzlink can take the key.
        Log.d(TAG,"TOO LONG: when download thumb: " + mFizzlink + ": DROP");
        ObjectLockManager.releaseLockKey(mLockKey);
        downloadFail();
    }

    @Override
    public void incraseScheduleNum() { mScheduleNum++; }

    @Override
    public int getScheduleNum() { return mScheduleNum; }

    @Override
    public void setRestAPI(CatfishRESTAPI restApi) {
        this.catfishRestAPI = restApi;
    }


    /**
     * Writes one status value for a fizzlink into both CatfishDataStorage and PoolDataStorage, and
     * runs on the thread the executor posts it to.
     */
    public static class GetThumbnailUpdateDB implements Runnable {

        private String mFizzlink = null;
        private int mStatus = 0;
        private CatfishService mService = null;

        public GetThumbnailUpdateDB(CatfishService service, String fizzlink, int status) {
            mStatus = status;
            Log.d(TAG, "update thumbnail get : " + status);
            mService = service;
            mFizzlink = fizzlink;
        }

        @Override
        public void run() {
            CatfishDataStorage ds = new CatfishDataStorage(mService);
            ds.updateStreamThumbnail(mFizzlink, mStatus);
            PoolDataStorage pds = new PoolDataStorage(mService);
            pds.updateStreamThumbnail(mFizzlink, mStatus);
        }
    }


}
