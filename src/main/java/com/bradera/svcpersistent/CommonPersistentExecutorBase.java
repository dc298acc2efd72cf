/*
 * Persists message task state through a TaskDatabaseExecutor. updateTaskState fills a pooled
 * CommonMessageInfo and submits it as a STORE, while deleteTaskState sends only the key as a
 * DELETE. Each call runs the executor at once when the caller is already on the database thread,
 * and otherwise hands it to the service's postToDBHandler. setResumeDownloadProcess sets shared
 * resume state that makes later stores keep the original timestamp.
 */
package com.bradera.svcpersistent;

import com.bradera.service.CatfishService;

public class CommonPersistentExecutorBase {

    /**
     * The flag and the record are set together by setResumeDownloadProcess. While the flag is
     * true, the record must be non-null because updateTaskState reads its timestamp.
     */
    private boolean mIsResumeProcess = false;
    private CommonMessageInfo mResumeDownloadData = null;

    protected void updateTaskState (String key, String mRecipient, int bMsgtype, int messageContext, String additionalData, boolean isDatabaseThread) {

        CommonMessageInfo dataInfo = CommonMessageInfo.obtain();
        //Set the TimeStamp to original one , when doing resume download data.
        if( mIsResumeProcess) {
            // A resumed task keeps its first time: one started at 1000 and resumed at 5000 is
            // still stored with 1000.
            dataInfo.mTimeStamp = mResumeDownloadData.mTimeStamp;
        } else {
            dataInfo.mTimeStamp = System.currentTimeMillis();
        }
        dataInfo.mKey = key;
        dataInfo.mAdditionalData = additionalData;
        dataInfo.mMessageType = bMsgtype;
        dataInfo.mMessageContext = messageContext;
        dataInfo.mRecipient = mRecipient;

        TaskDatabaseExecutor taskExecutor = new TaskDatabaseExecutor(dataInfo, TaskDatabaseExecutor.TaskDatabaseOperation.STORE);
        // When the caller is already on the database thread the executor runs inline; otherwise it
        // is not run here but handed to postToDBHandler.
        if(isDatabaseThread) {
            taskExecutor.run();
        } else {
            getCatfishService().postToDBHandler(taskExecutor);
        }
    }

    protected void deleteTaskState (String key, boolean isDatabaseThread) {
        // Only the key is set; every other field keeps the zero or null value of a new or wiped
        // pooled object.
        CommonMessageInfo dataInfo = CommonMessageInfo.obtain();
        dataInfo.mKey = key;
        TaskDatabaseExecutor taskExecutor = new TaskDatabaseExecutor(dataInfo, TaskDatabaseExecutor.TaskDatabaseOperation.DELETE);
        if(isDatabaseThread) {
            taskExecutor.run();
        } else {
            getCatfishService().postToDBHandler(taskExecutor);
        }
    }

    public void setResumeDownloadProcess (boolean isResumeProcess, CommonMessageInfo dataInfo) {
        mIsResumeProcess = isResumeProcess;
        mResumeDownloadData = dataInfo;
    }

    protected boolean isResumeProcess() { return mIsResumeProcess; }

    protected CommonMessageInfo getResumeUploadData() { return mResumeDownloadData; }

    protected CatfishService getCatfishService() {
        return CatfishService.getServiceInstance();
    }
}
