/*
 * Wraps a TaskDataStorage built from a Context and exposes peer-to-peer upload state. Storing and
 * reading all records are passed to that storage, while open and close manage a cached
 * SQLiteDatabase handle taken from it.
 */
package com.bradera.svcpersistent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ServiceStatePersistent {

    private static final String TAG = "ServiceStatePersistent";
    private TaskDataStorage mTaskDataStorage = null;
    private SQLiteDatabase mDB = null;

    public ServiceStatePersistent(Context context) {
        mTaskDataStorage = new TaskDataStorage(context);
    }

    public P2PUploadInfo obtainP2PUploadInfo() { return P2PUploadInfo.obtain(); }

    /**
     * Fetches a handle only when none is cached, so repeated open calls reuse the same one.
     */
    public void open(){
        if (null == mDB) {
            mDB = mTaskDataStorage.getDB();
        }
    }

    /**
     * mDB is reset to null in every case, so the next open fetches a fresh handle.
     */
    public void close(){
        if (null != mDB) {
            mDB.close();
        }
        mDB = null;
    }

    public boolean putP2PUploadState(P2PUploadInfo info) {
        return mTaskDataStorage.storeP2PUploadInfo(info);
    }

    public P2PUploadInfo[] getAllP2PUploadState() throws Exception {
        return mTaskDataStorage.getAllP2PUploadInfo();
    }

}
