/*
 * Persists peer-to-peer download task state as P2PDownloadInfo records. updateTaskState stores
 * file, size, stream type, channel id and sender pin under STORE, and deleteTaskState stores only
 * the key under DELETE. Both run inline on the database thread or post the executor to the
 * service's handler, and resume mode keeps the original timestamp.
 */
package com.bradera.svcpersistent;

import com.bradera.service.CatfishService;

public class P2PDownloadBase {

    private boolean mIsResumeProcess = false;
    /**
     * Set with the flag by setResumeDownloadProcess. It must be non-null while the flag is true,
     * because its timestamp is read.
     */
    private P2PDownloadInfo mResumeDownloadData = null;

    protected void updateTaskState (String key, String mFile, int bImgSize, int streamType, String channelid, String senderpin, boolean isDatabaseThread) {

        P2PDownloadInfo dataInfo = P2PDownloadInfo.obtain();
        //Set the TimeStamp to original one , when doing resume download data.
        if( mIsResumeProcess) {
            // A resumed download stays stamped with its first time, for example 4000 even when
            // resumed at 7000.
            dataInfo.mTimeStamp = mResumeDownloadData.mTimeStamp;
        } else {
            dataInfo.mTimeStamp = System.currentTimeMillis();
        }
        dataInfo.mKey = key;
        dataInfo.mFilePath = mFile;
        dataInfo.mDataSize = bImgSize;
        dataInfo.mStreamType = streamType;
        // Channel id and sender pin are copied here as given.
        dataInfo.mChannelID = channelid;
        dataInfo.mSenderpin = senderpin;

        TaskDatabaseExecutor taskExecutor = new TaskDatabaseExecutor(dataInfo, TaskDatabaseExecutor.TaskDatabaseOperation.STORE);
        // Inline when on the database thread; otherwise the executor is handed to postToDBHandler.
        if(isDatabaseThread) {
            taskExecutor.run();
        } else {
            getCatfishService().postToDBHandler(taskExecutor);
        }
    }

    protected void deleteTaskState (String key, boolean isDatabaseThread) {
        // Only the key is filled in for a delete.
        P2PDownloadInfo dataInfo = P2PDownloadInfo.obtain();
        dataInfo.mKey = key;
        TaskDatabaseExecutor taskExecutor = new TaskDatabaseExecutor(dataInfo, TaskDatabaseExecutor.TaskDatabaseOperation.DELETE);
        if(isDatabaseThread) {
            taskExecutor.run();
        } else {
            getCatfishService().postToDBHandler(taskExecutor);
        }
    }

    public void setResumeDownloadProcess (boolean isResumeProcess, P2PDownloadInfo dataInfo) {
        mIsResumeProcess = isResumeProcess;
        mResumeDownloadData = dataInfo;
    }

    protected boolean isResumeProcess() { return mIsResumeProcess; }

    protected CatfishService getCatfishService() {
        return CatfishService.getServiceInstance();
    }
}
