/*
 * Persists download task state as DataStorageDownloadInfo records. updateTaskState stores key,
 * file path, size, stream type and extra data under a STORE executor, and deleteTaskState sends
 * just the key under DELETE. The isDatabaseThread flag chooses between running inline and posting
 * to the service's database handler.
 */
package com.bradera.svcpersistent;

import com.bradera.service.CatfishService;

public class DataStorageDownloadBase {

    private boolean mIsResumeProcess = false;
    /**
     * Set by setResumeDownloadProcess. It must be non-null while the resume flag is true, because
     * its timestamp is copied into each store.
     */
    private DataStorageDownloadInfo mResumeDownloadData = null;

    protected void updateTaskState (String key, String mFile, int bImgSize, int streamType, String additionalData, boolean isDatabaseThread) {

        DataStorageDownloadInfo dataInfo = DataStorageDownloadInfo.obtain();
        //Set the TimeStamp to original one , when doing resume download data.
        if( mIsResumeProcess) {
            // Reusing the saved timestamp keeps a resumed record's time: one first saved at 2000
            // and resumed at 9000 stays at 2000.
            dataInfo.mTimeStamp = mResumeDownloadData.mTimeStamp;
        } else {
            dataInfo.mTimeStamp = System.currentTimeMillis();
        }
        dataInfo.mKey = key;
        dataInfo.mFilePath = mFile;
        dataInfo.mDataSize = bImgSize;
        dataInfo.mStreamType = streamType;
        dataInfo.mAdditionalData = additionalData;

        TaskDatabaseExecutor taskExecutor = new TaskDatabaseExecutor(dataInfo, TaskDatabaseExecutor.TaskDatabaseOperation.STORE);
        // Runs inline when already on the database thread, otherwise the executor goes to
        // postToDBHandler.
        if(isDatabaseThread) {
            taskExecutor.run();
        } else {
            getCatfishService().postToDBHandler(taskExecutor);
        }
    }

    protected void deleteTaskState (String key, boolean isDatabaseThread) {
        // A delete needs only the key, so the rest of the pooled record stays cleared.
        DataStorageDownloadInfo dataInfo = DataStorageDownloadInfo.obtain();
        dataInfo.mKey = key;
        TaskDatabaseExecutor taskExecutor = new TaskDatabaseExecutor(dataInfo, TaskDatabaseExecutor.TaskDatabaseOperation.DELETE);
        if(isDatabaseThread) {
            taskExecutor.run();
        } else {
            getCatfishService().postToDBHandler(taskExecutor);
        }
    }

    public void setResumeDownloadProcess (boolean isResumeProcess, DataStorageDownloadInfo dataInfo) {
        mIsResumeProcess = isResumeProcess;
        mResumeDownloadData = dataInfo;
    }

    protected boolean isResumeProcess() { return mIsResumeProcess; }

    protected CatfishService getCatfishService() {
        return CatfishService.getServiceInstance();
    }
}
