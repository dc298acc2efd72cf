/*
 * Holds one message record's fields and keeps a process-wide free list of spent instances. obtain
 * hands back a recycled object when one is waiting, and recycle wipes an instance and pushes it
 * back onto the list, which is capped at 50 objects.
 */
package com.bradera.svcpersistent;

public class CommonMessageInfo {

    public int mMessageContext;
    public int mMessageType;
    public String mRecipient;
    public long mTimeStamp;
    public String mKey;
    public String mAdditionalData;
    /**
     * Head of a singly linked free list threaded through next. sPoolSize counts its nodes, and
     * both change only while sPoolSync is held.
     */
    private static CommonMessageInfo sPool;
    private static final int MAX_POOL_SIZE = 50;
    private static final Object sPoolSync = new Object();
    private static int sPoolSize = 0;
    CommonMessageInfo next;

    /**
     * Pops the head of the free list, or allocates a new object when the list is empty. The popped
     * node's next link is cut so it cannot reach other pooled nodes.
     */
    public static CommonMessageInfo obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                CommonMessageInfo m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                return m;
            }
        }
        return new CommonMessageInfo();
    }

    /**
     * Fields are wiped before the push. Once 50 objects are pooled, extra ones are simply dropped.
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
        mKey = null;
        mAdditionalData = null;
        mMessageType = 0;
        mMessageContext = 0;
        mRecipient = null;
    }
    public static enum MessageContext {
        PRIVATE_MESSAGE,
        POOL_MESSAGE,
        STATUS_COMMENT_MESSAGE,
        NIC_MESSAGE
    }
}
