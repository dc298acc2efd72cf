/*
 * Carries one download record's fields and recycles spent instances through a synchronized free
 * list of up to 50 objects. obtain reuses the head of the list or allocates, and recycle clears
 * the fields and pushes the instance back.
 */
package com.bradera.svcpersistent;

public class DataStorageDownloadInfo {

    public int mDataSize;
    public String mFilePath;
    public int mStreamType;
    public long mTimeStamp;
    public String mKey;
    public String mAdditionalData;

    public static enum DataStorageStreamType {
        FIZZLINK_DATA,
        POOL_DATA,
        CHAT_DATA
    }

    /**
     * Free list linked through next and guarded by sPoolSync; sPoolSize tracks its length.
     */
    private static DataStorageDownloadInfo sPool;
    private static final int MAX_POOL_SIZE = 50;
    private static final Object sPoolSync = new Object();
    private static int sPoolSize = 0;

    DataStorageDownloadInfo next;
    
    /**
     * Detaches the head node and cuts its next link, or allocates when the list is empty.
     */
    public static DataStorageDownloadInfo obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                DataStorageDownloadInfo m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                return m;
            }
        }
        return new DataStorageDownloadInfo();
    }

    /**
     * After clearForRecycle the object is pushed back, unless 50 are already pooled, in which case
     * it is dropped.
     */
    public void recycle() {
        clearForRecycle();
        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    void clearForRecycle() {
        mTimeStamp = 0;
        mFilePath = null;
        mStreamType = 0;
        mKey = null;
        mDataSize = 0;
        mAdditionalData = null;
    }
}
