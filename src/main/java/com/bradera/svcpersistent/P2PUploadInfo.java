/*
 * Carries one peer-to-peer upload record: byte positions, chunk offset, channel, recipient and
 * extra data. Spent instances are recycled through a synchronized free list of at most 50 objects,
 * which obtain pops from and recycle pushes onto.
 */
package com.bradera.svcpersistent;

public class P2PUploadInfo {

    public int mDataSize;
    public int mBytestart;
    public int mEndByte;
    public String mFilePath;
    public String mChannelID;
    public String mRecipient;
    public int mStreamType;
    public long mTimeStamp;
    public String mKey;
    public String mAdditionalData;
    public int mChunkOffset;

    /**
     * Free list linked through next; every access to it and to sPoolSize happens under sPoolSync.
     */
    private static P2PUploadInfo sPool;
    private static final int MAX_POOL_SIZE = 50;
    private static final Object sPoolSync = new Object();
    private static int sPoolSize = 0;

    P2PUploadInfo next;
    
    /**
     * Reuses the head node with its next link cut, or allocates when the list is empty.
     */
    public static P2PUploadInfo obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                P2PUploadInfo m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                return m;
            }
        }
        return new P2PUploadInfo();
    }

    /**
     * clearForRecycle runs first, then the object is pushed back unless 50 are already pooled.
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
        mBytestart = 0;
        mEndByte = 0;
        mFilePath = null;
        mChannelID = null;
        mRecipient = null;
        mStreamType = 0;
        mKey = null;
        mDataSize = 0;
        mAdditionalData = null;
    }
}
