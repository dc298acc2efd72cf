/*
 * Bundles a user, a group, a comment and a link preview with two list-item ints and like and
 * comment counters. All fields are plain mutable values: the object references start null, and no
 * setter validates its argument.
 */
package com.bradera.model;

public class Profile {
    private User mUser = null;
    private Group mGroup = null;
    private Comment mComment = null;
    private int mListItemLayout = 0;
    private int mListItemType = 0;
    private int mStatusLike = 0;
    private int mCommentCount = 0;
    /**
     * Starts at -1 rather than 0, so a fresh Profile can be told apart from one whose like status
     * was explicitly set to 0. isMeLikeThisStatus returns this int unchanged.
     */
    private int mMeLikeThisStatus = -1;
    private boolean mMeCommentThisStatus = false;
    private LinkPreview mLinkPreview = null;

    // Constructors
    public Profile() {
    }

    // Getters and Setters
    public void setUser(User user) {
        this.mUser = user;
    }

    public void setGroup(Group group) {
        this.mGroup = group;
    }


    public void setComment(Comment comment) {this.mComment = comment; }

    public void setListItemLayout(int layout) {
        this.mListItemLayout = layout;
    }

    /**
     * The parameter is named layout, but it writes mListItemType, which is separate from the value
     * setListItemLayout stores.
     */
    public void setListItemType(int layout) {
        this.mListItemType = layout;
    }

    public void setStatusLike(int like) {
        this.mStatusLike = like;
    }

    public void setMeLikeThisStatus(int meLikeThis) {
        this.mMeLikeThisStatus = meLikeThis;
    }

    public void setMeCommentThisStatus(boolean meCommentThis) {
        this.mMeCommentThisStatus = meCommentThis;
    }

    public void setCommentCount(int commentCount) {
        this.mCommentCount = commentCount;
    }

    public void setLinkPreview(LinkPreview linkPreview){
        mLinkPreview = linkPreview;
    }

    public User getUser() {
        return this.mUser;
    }

    public Group getGroup() {
        return this.mGroup;
    }

    public Comment getComment(){ return this.mComment; }

    public int getListItemLayout() {
        return this.mListItemLayout;
    }

    public int getListItemType() {
        return this.mListItemType;
    }

    public int getStatusLike() { return this.mStatusLike; }

    public int isMeLikeThisStatus() {return this.mMeLikeThisStatus; }

    public boolean isMeCommentThisStatus() {return this.mMeCommentThisStatus; }

    public int getCommentCount() {
        return this.mCommentCount;
    }

    public LinkPreview getLinkPreview() { return mLinkPreview; }

}
