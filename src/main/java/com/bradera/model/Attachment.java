package com.bradera.model;

/**
 * The file attached to a message. The size stays 0 until it is set.
 */
public class Attachment {
    private int mSize = 0;

    public void setSize(int size) {
        mSize = size;
    }
}
