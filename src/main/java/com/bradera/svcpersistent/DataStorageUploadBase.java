/*
 * Persists upload task state as DataStorageUploadInfo records. updateTaskState adds the start byte
 * to the file, size, stream type and extra data under a STORE executor, and deleteTaskState sends
 * only the key under DELETE. Each call runs inline on the database thread or is posted to the
 * service's handler, and the resume state controls which timestamp is written.
 */
package com.bradera.svcpersistent;

import com.bradera.service.CatfishService;

public class DataStorageUploadBase {

    private boolean mIsResumeProcess = false;
    /**
     * Set by setResumeUploadProcess and read by getResumeUploadData. It must be non-null while the
     * resume flag is on.
     */
    private DataStorageUploadInfo mResumeUploadData = null;

    protected void updateTaskState (String key, String mFile, int bImgSize, int mStartByte, int streamType, String additionalData, boolean isDatabaseThread) {

        DataStorageUploadInfo dataInfo = DataStorageUploadInfo.obtain();
        //Set the TimeStamp to original one , when doing resume uploading data.
        if( mIsResumeProcess) {
            // The original upload time is kept on resume: started at 3000 and resumed at 8000, the
            // record still says 3000.
            dataInfo.mTimeStamp = mResumeUploadData.mTimeStamp;
        } else {
            dataInfo.mTimeStamp = System.currentTimeMillis();
        }
        dataInfo.mKey = key;
        dataInfo.mFilePath = mFile;
        dataInfo.mDataSize = bImgSize;
        // The start byte records how far the upload had got, so it is stored with the task.
        dataInfo.mBytestart = mStartByte;
        dataInfo.mStreamType = streamType;
        dataInfo.mAdditionalData = additionalData;

        TaskDatabaseExecutor taskExecutor = new TaskDatabaseExecutor(dataInfo, TaskDatabaseExecutor.TaskDatabaseOperation.STORE);
        // Already on the database thread means the executor runs inline; otherwise it is posted to
        // postToDBHandler.
        if(isDatabaseThread) {
            taskExecutor.run();
        } else {
            getCatfishService().postToDBHandler(taskExecutor);
        }
    }

    protected void deleteTaskState (String key, boolean isDatabaseThread) {
        // Only the key goes into the delete record.
        DataStorageUploadInfo dataInfo = DataStorageUploadInfo.obtain();
        dataInfo.mKey = key;
        TaskDatabaseExecutor taskExecutor = new TaskDatabaseExecutor(dataInfo, TaskDatabaseExecutor.TaskDatabaseOperation.DELETE);
        if(isDatabaseThread) {
            taskExecutor.run();
        } else {
            getCatfishService().postToDBHandler(taskExecutor);
        }
    }

    public void setResumeUploadProcess (boolean isResumeProcess, DataStorageUploadInfo reesumeUploadData) {
        mIsResumeProcess = isResumeProcess;
        mResumeUploadData = reesumeUploadData;
    }

    protected boolean isResumeProcess() { return mIsResumeProcess; }

    protected DataStorageUploadInfo getResumeUploadData() { return mResumeUploadData; }

    protected CatfishService getCatfishService() {
        return CatfishService.getServiceInstance();
    }
}
