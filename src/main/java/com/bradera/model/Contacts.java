/*
 * Holds a contact's name, id and friend flag. Name and id start empty and the flag starts false;
 * setters store values unchecked, null included.
 */
package com.bradera.model;

public class Contacts {
    private String mName;
    private String mId;
    private boolean mFriend;

    public Contacts() {
        mName = "";
        mId = "";
        mFriend = false;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setFriend(boolean is) {
        mFriend = is;
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    public boolean isFriend() {
        return mFriend;
    }
}
