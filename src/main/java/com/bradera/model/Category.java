/*
 * Holds a category's name, numeric id, friend count and a selection flag, starting with an empty
 * name, zero id and count, and unselected. Every setter stores its value unchecked, null names
 * included.
 */
package com.bradera.model;

public class Category {
    private String mName;
    private int mID;
    private int mFriendCount;
    private boolean mIsSelected;

    public Category() {
        mName = "";
        mID = 0;
        mFriendCount = 0;
        mIsSelected = false;
    }

    public void setID(int id) {
        mID = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setFriendCount(int sum) {
        mFriendCount = sum;
    }

    public void setSelected(boolean is) {
        mIsSelected = is;
    }

    public int getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public int getFriendCount() {
        return mFriendCount;
    }

    public boolean isSelected() {
        return mIsSelected;
    }
}
