/*
 * Holds a chat's group id, name, notes, type, member and message counts, a message, a media
 * gallery and a member list. Strings start empty and object fields start null.
 */
package com.bradera.model;

import java.util.List;

public class Chat {

    private String mGroupId;
    private String mName;
    private String mNotes;
    private String mType;
    private int mMembercount;
    private int mMessagecount;

    private Message mMsg;
    private Media mMedia;
    private List<User> mMembers;

    public Chat() {
        mGroupId = "";
        mName = "";
        mNotes = "";
        mType = "";

        mMembercount = 0;
        mMessagecount = 0;

        mMsg = null;
        mMedia = null;
        mMembers = null;
    }

    public void setGroupid(String groupid) {
        mGroupId = groupid;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setMessagecount(int messagecount) {
        mMessagecount = messagecount;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        mNotes = notes;
    }

    public void setGallery(Media gallery) {
        mMedia = gallery;
    }

    /**
     * The list is kept by reference, so later additions or removals change what getMembercount
     * returns.
     */
    public void setMembers(List<User> members) {
        mMembers = members;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getGroupid() {
        return mGroupId;
    }

    public Message getMessage() {
        return mMsg;
    }

    public String getName() {
        return mName;
    }

    public int getMembercount() {
        // A member list, when present, takes priority over the stored count. For example, a list
        // of 3 users gives 3 whatever mMembercount holds; with no list, the stored count is
        // returned.
        return mMembers != null ? mMembers.size() : mMembercount;
    }

    public int getMessagecount() {
        return mMessagecount;
    }

    public Media getGallery() {
        return mMedia;
    }

    public List<User> getMembers() {
        return mMembers;
    }

    public String getType() {
        return mType;
    }
}
