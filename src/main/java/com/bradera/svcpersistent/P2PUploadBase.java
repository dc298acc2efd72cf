/*
 * Persists peer-to-peer upload task state as P2PUploadInfo records. updateTaskState stores file,
 * recipient, size, start byte, chunk offset, stream type, channel id and extra data under STORE,
 * and deleteTaskState stores just the key under DELETE. Both run the executor inline on the
 * database thread or post it to the service's handler, and the resume state decides which
 * timestamp is kept.
 */
package com.bradera.svcpersistent;

import com.bradera.service.CatfishService;

public class P2PUploadBase {

    private boolean mIsResumeProcess = false;
    /**
     * Set by setResumeUploadProcess and returned by getResumeUploadData. It must be non-null while
     * the resume flag is true.
     */
    private P2PUploadInfo mResumeUploadData = null;

    protected void updateTaskState (String key, String mFile, String mRecipient, int bImgSize, int mStartByte, int mChunkOffset, int streamType,
                                    long channelId, String additionalData, boolean isDatabaseThread) {

        P2PUploadInfo dataInfo = P2PUploadInfo.obtain();

        //Set the TimeStamp to original one , when doing resume uploading data.
        if( mIsResumeProcess) {
            // On resume the first upload time is kept: started at 6000 and resumed at 9500, the
            // record stays at 6000.
            dataInfo.mTimeStamp = mResumeUploadData.mTimeStamp;
        } else {
            dataInfo.mTimeStamp = System.currentTimeMillis();
        }
        dataInfo.mKey = key;
        dataInfo.mFilePath = mFile;
        dataInfo.mDataSize = bImgSize;
        dataInfo.mBytestart = mStartByte;
        dataInfo.mStreamType = streamType;
        dataInfo.mRecipient = mRecipient;
        dataInfo.mAdditionalData = additionalData;
        // The numeric channel id is stored as its decimal text, so 42 becomes "42".
        dataInfo.mChannelID = String.valueOf(channelId);
        dataInfo.mChunkOffset = mChunkOffset;

        TaskDatabaseExecutor taskExecutor = new TaskDatabaseExecutor(dataInfo, TaskDatabaseExecutor.TaskDatabaseOperation.STORE);
        // Inline when already on the database thread, otherwise posted through postToDBHandler.
        if(isDatabaseThread) {
            taskExecutor.run();
        } else {
            getCatfishService().postToDBHandler(taskExecutor);
        }
    }

    protected void deleteTaskState (String key, boolean isDatabaseThread) {
        // A delete record carries only the key.
        P2PUploadInfo dataInfo = P2PUploadInfo.obtain();
        dataInfo.mKey = key;
        TaskDatabaseExecutor taskExecutor = new TaskDatabaseExecutor(dataInfo, TaskDatabaseExecutor.TaskDatabaseOperation.DELETE);
        if(isDatabaseThread) {
            taskExecutor.run();
        } else {
            getCatfishService().postToDBHandler(taskExecutor);
        }
    }

    public void setResumeUploadProcess (boolean isResumeProcess, P2PUploadInfo reesumeUploadData) {
        mIsResumeProcess = isResumeProcess;
        mResumeUploadData = reesumeUploadData;
    }

    protected boolean isResumeProcess() { return mIsResumeProcess; }

    /**
     * Exposes the saved record so a subclass can read its stored positions when resuming.
     */
    protected P2PUploadInfo getResumeUploadData() { return mResumeUploadData; }

    protected CatfishService getCatfishService() {
        return CatfishService.getServiceInstance();
    }
}
