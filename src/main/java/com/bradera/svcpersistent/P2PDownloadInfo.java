/*
 * Carries one peer-to-peer download record and recycles spent instances through a synchronized
 * free list of up to 50 objects. obtain pops from the list or allocates, and recycle clears the
 * fields and pushes the instance back.
 */
package com.bradera.svcpersistent;

public class P2PDownloadInfo {

    public int mDataSize;
    public String mFilePath;
    public String mChannelID;
    public int mStreamType;
    public long mTimeStamp;
    public String mKey;
    public String mSenderpin;


    /**
     * List head linked through next; sPoolSize counts nodes, guarded by sPoolSync.
     */
    private static P2PDownloadInfo sPool;
    private static final int MAX_POOL_SIZE = 50;
    private static final Object sPoolSync = new Object();
    private static int sPoolSize = 0;

    P2PDownloadInfo next;
    
    /**
     * Takes the head with its next link cut, or allocates a new object.
     */
    public static P2PDownloadInfo obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                P2PDownloadInfo m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                return m;
            }
        }
        return new P2PDownloadInfo();
    }

    /**
     * Clears the fields, then pools the object unless 50 are already held.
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

    /**
     * Resets every data field so a reused object carries nothing from its last task.
     */
    void clearForRecycle() {
        mTimeStamp = 0;
        mFilePath = null;
        mChannelID = null;
        mStreamType = 0;
        mKey = null;
        mDataSize = 0;
        mSenderpin = null;
    }
}
