/*
 * Holds message routing data: sender and recipient ids, an integer type, three sequence numbers
 * and an object owner id. There is no constructor, so the strings start as null and the numbers as
 * zero until set. Every setter stores its value without checks.
 */
package com.bradera.model;

public class BaseModel {
    private String mSenderId;
    private String mRecipientId;
    private int mType;
    /**
     * The three sequences are independent fields, and setting one never changes another.
     */
    private long mSequence;
    private long mStatusSequence;
    private long mObjectSequence;
    private String mObjectOwnerId;

    public void setSenderId(String id) {
        mSenderId = id;
    }

    public void setSequence(long sequence) {
        mSequence = sequence;
    }

    public void setStatusSequence(long sequence) {
        mStatusSequence = sequence;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setRecipientId(String id) {
        mRecipientId = id;
    }

    public void setObjectOwnerId(String id) {
        mObjectOwnerId = id;
    }

    public void setObjectSequence(long sequence) {
        mObjectSequence = sequence;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public long getSequence() {
        return mSequence;
    }

    public long getStatusSequence() {
        return mStatusSequence;
    }

    public int getType() {
        return mType;
    }

    public String getRecipientId() {
        return mRecipientId;
    }

    public String getObjectOwnerId() {
        return mObjectOwnerId;
    }

    public long getObjectSequence() {
        return mObjectSequence;
    }
}
