/*
 * Carries one upload record's fields, including the start byte. Spent instances are recycled
 * through a synchronized free list of at most 50 objects, which obtain pops from and recycle
 * pushes onto.
 */
package com.bradera.svcpersistent;

public class DataStorageUploadInfo  {

    public int mDataSize;
    public int mBytestart;
    public String mFilePath;
    public int mStreamType;
    public long mTimeStamp;
    public String mKey;
    public String mAdditionalData;


    /**
     * Free list linked through next, with sPoolSize counting its nodes under sPoolSync.
     */
    private static DataStorageUploadInfo sPool;
    private static final int MAX_POOL_SIZE = 50;
    private static final Object sPoolSync = new Object();
    private static int sPoolSize = 0;

    DataStorageUploadInfo next;
    
    /**
     * Reuses the head node with its next link cut, or allocates when the list is empty.
     */
    public static DataStorageUploadInfo obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                DataStorageUploadInfo m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                return m;
            }
        }
        return new DataStorageUploadInfo();
    }

    /**
     * clearForRecycle runs before the push; once 50 are pooled, extra instances are dropped.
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
