/*
 * Holds one feed update as a mutable record: who posted it and to whom, its text and status, when
 * it happened, and how many likes and comments it has, along with flags for the signed-in user.
 * The constructor sets every String field to "" and every number or flag to zero or false, while
 * the liked-by list and the link preview start as null. Setters store their argument as given,
 * with no null checks, and each getter returns the stored value, so calls can come in any order.
 * Only getRecipientName derives its result, choosing between two stored names.
 */
package com.bradera.model;

import java.util.ArrayList;
import java.util.List;

public class Update {
    private String mUserID;
    private String mRecipientID;
    private String mUserName;
    private String mRecipientName;
    private String mRecipientAlias;
    private String mUpdateVal;
    /**
     * Null until setPeopleWhoLike is called; the list passed there is kept by reference, so later
     * changes the caller makes to it show through getPeopleWhoLike.
     */
    private List<User> mPeopleWhoLike;
    private String mStatus;

    private long  mUpdateTime;
    private int mUpdateAct;
    private int mCountStatus;
    private int mCountLike;// jumlah update yang di like topik/dinding ini
    private int mIsUserLike;// apakah user yang sedang login menyatakan suka terhadap update ini
    private boolean mIsUserComment;// apakah user yang sedang login telah memberikan komentar terhadap update ini
    private String mMessage;
    private long mStatusSequence;
    private boolean mHasNewComment;
    private boolean mHasNewLike;
    private boolean mIsVerifiedView;
    private LinkPreview mLinkPreview;


    /**
     * Filling the strings with "" rather than null lets methods such as getRecipientName call
     * String methods on them without a null check.
     */
    public Update(){
        mUserID          = "";
        mRecipientID     = "";
        mUserName        = "";
        mRecipientName   = "";
        mRecipientAlias   = "";
        mUpdateVal       = "";
        mPeopleWhoLike   = null;
        mStatus          = "";
        mMessage         = "";
        mUpdateTime      = 0;
        mCountStatus     = 0;
        mCountLike       = 0;
        mUpdateAct       = 0;
        mIsUserLike      = 0;
        mIsUserComment   = false;
        mStatusSequence  = 0;
        mHasNewComment   = false;
        mHasNewLike      = false;
        mIsVerifiedView  = false;
        mLinkPreview = null;
    }

    public void setUserLike(int userLike){
        this.mIsUserLike = userLike;
    }


    public void setVerfiedView(boolean verified){
        this.mIsVerifiedView = verified;
    }

    public void setUserComment(boolean isComment){
        this.mIsUserComment = isComment;
    }

    public void setHasNewLike(boolean newLike){
        this.mHasNewLike = newLike;
    }

    public void setMessage(String msg){
        this.mMessage = msg;
    }

    public void setUserId(String userID){
        this.mUserID = userID;
    }

    public void setUserName(String userName){
        this.mUserName = userName;
    }

    public void setRecipientId(String recipientID){
        this.mRecipientID = recipientID;
    }

    public void setRecipientName(String recipientName){
        this.mRecipientName = recipientName;
    }

    /**
     * Unlike with the other setters, a null here breaks a later call: getRecipientName calls
     * isEmpty on the alias and would throw NullPointerException.
     */
    public void setRecipientNameAlias(String recipientAlias){
        this.mRecipientAlias = recipientAlias;
    }

    public void setCountStatus(int countLike){
        this.mCountStatus = countLike;
    }

    public void setCountLike(int countLike){
        this.mCountLike = countLike;
    }

    public void setUpdateAction(int statuscode){
        this.mUpdateAct = statuscode;
    }

    public void setUpdateVal(String status){
        this.mUpdateVal = status;
    }

    /**
     * Accepts only an ArrayList but stores it as a List, so getPeopleWhoLike hands back this same
     * object.
     */
    public void setPeopleWhoLike(ArrayList<User> user){
        this.mPeopleWhoLike = user;
    }

    public void setUpdateTime(long timeUpdate){
        this.mUpdateTime = timeUpdate;
    }

    public void setStatusUpdate(String status){
        this.mStatus = status;
    }

    public void setStatusSequence(long sequence){
        this.mStatusSequence = sequence;
    }

    public void setHasNewComment(boolean hasNewComment){
        this.mHasNewComment = hasNewComment;
    }

    public void setLinkPreview(LinkPreview linkpreview){
        this.mLinkPreview = linkpreview;
    }

    public int getCountLike(){
        return this.mCountLike;
    }

    public boolean isVerifiedView(){
        return this.mIsVerifiedView;
    }

    public boolean hasNewLike(){
        return this.mHasNewLike;
    }

    public boolean hasNewComment(){
        return this.mHasNewComment;
    }

    public int getCountStatus(){
        return this.mCountStatus;
    }

    public String getUserID(){
        return this.mUserID;
    }

    public String getUserName(){
        return this.mUserName;
    }

    public String getRecipientID(){
        return this.mRecipientID;
    }

    /**
     * The alias wins whenever it is non-empty. For example, alias "Mom" with name "Alice" gives
     * "Mom", while alias "" with name "Alice" gives "Alice". The raw recipient name has no getter
     * of its own.
     */
    public String getRecipientName(){
        return !mRecipientAlias.isEmpty() ? mRecipientAlias : mRecipientName ;
    }

    public int getUpdateAction(){
        return this.mUpdateAct;
    }

    public String getUpdateVal(){
        return this.mUpdateVal;
    }

    public List<User> getPeopleWhoLike(){
        return this.mPeopleWhoLike;
    }

    public long getUpdateTime(){
        return this.mUpdateTime;
    }

    public String getStatusUpdate(){
        return this.mStatus;
    }

    public String getMessage(){
        return this.mMessage;
    }

    /**
     * Returns the int exactly as set by setUserLike, with no conversion to true or false, so
     * callers must compare the number themselves.
     */
    public int isUserLike(){
        return this.mIsUserLike;
    }

    public boolean isUserComment(){
        return this.mIsUserComment;
    }

    public long getStatusSequence(){
        return this.mStatusSequence;
    }

    public LinkPreview getLinkPreview(){
        return this.mLinkPreview;
    }

}
