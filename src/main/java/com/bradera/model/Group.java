/*
 * Holds the state of one group conversation in plain mutable fields: identity, name and notes,
 * members and owner, delivery and unread counters, the last message, image paths and a chat draft.
 * Only two methods derive anything: getOwnerGroup reads the first entry of the members list, and
 * hasPendingStatus compares the stored delivery status with an enum ordinal. The setters for
 * invitor, image path, thumbnail URI and last-message data path turn null into "".
 * setGroupChatDraft ignores null, and every other setter stores its argument as given, null
 * included.
 */
package com.bradera.model;

import com.bradera.service.CatfishRESTAPI;

import java.util.List;

public class Group {

    // Attributes
    private String mGroupID = "";
    private String mName = "";
    private String mNotes = "";
    private int mType = 0;
    private String mInvitor = "";
    private String mLastActivityTimeStamp = "";
    /**
     * Set only through setOwner and read only by getOwner; getOwnerGroup does not consult this
     * field.
     */
    private User mOwner = null;
    private long mCreateDate = 0;
    /**
     * Set independently of mMembers, so nothing keeps this count equal to the size of the members
     * list.
     */
    private int mMembersCount = 0;
    /**
     * Compared against the ordinal of CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDING in
     * hasPendingStatus, so it must hold ordinals of that enum.
     */
    private int mDeliverStatus = 0;
    private int mLastDeliverStatus = 0;
    private int mHaveUnreadItem = 0;
    private Message mLastMessage = null;
    private Message mMsg = null;
    private Media mMedia = null;
    /**
     * setMembers stores the caller's list reference without copying, so later changes the caller
     * makes to that list show up here.
     */
    private List<User> mMembers = null;
    private int mMessagesCount = 0;
    private int mUnreadMessagescount = 0;
    /**
     * No range check; any int the caller passes, negatives included, is kept as the last-read
     * position.
     */
    private int mLastReadMsgPos = 0;
    private boolean mSelected = false;
    private boolean mIsDeleted = false;
    private boolean mIsMute = false;
    private String mImagePath = "";
    private String mImageThumbURI = "";
    private String mLastMessageDataPath = "";
    /**
     * Starts as "" and cannot become null, because setGroupChatDraft skips null arguments.
     */
    private String mChatDraft = "";

    // Constructors
    public Group() {
    }

    /**
     * Only the ID is set; every other field keeps its declared default.
     */
    public Group(String groupId) {
        this.mGroupID = groupId;
    }

    // Getters and Setters
    public void setGroupID(String groupid) {
        this.mGroupID = groupid;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setDeleted(boolean isdeleted) {
        this.mIsDeleted = isdeleted;
    }

    public void setMuted(boolean ismute) {
        this.mIsMute = ismute;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setDeliveryStatus(int status) {
        mDeliverStatus = status;
    }

    public void setLastDeliveryStatus(int status) {
        mLastDeliverStatus = status;
    }

    public void setHaveUnreadItem(int status) {
        mHaveUnreadItem = status;
    }

    public void setMessagesCount(int count) {
        mMessagesCount = count;
    }

    public void setUnreadMessagescount(int count) {
        mUnreadMessagescount = count;
    }

    public void setGallery(Media sender) {
        mMedia = sender;
    }

    public void setLastActivity(String sender) {
        mLastActivityTimeStamp = sender;
    }

    public void setMembers(List<User> members) {
        this.mMembers = members;
    }

    public void setOwner(User owner) {
        this.mOwner = owner;
    }

    public void setMembersCount(int membersCount) {
        this.mMembersCount = membersCount;
    }

    public void setSelected(boolean select) {
        this.mSelected = select;
    }

    public void setCreateDate(long date) {
        this.mCreateDate = date;
    }

    public void setLastMessage(Message lastMessage) {
        this.mLastMessage = lastMessage;
    }

    public void setInvitorName(String name){
        // Null becomes "", so getInvitor never returns null.
        if (name == null) {
            mInvitor = "";
        } else {
            mInvitor = name;
        }
    }

    public void setImagePath(String imagePath){
        if (imagePath == null) {
            mImagePath = "";
        } else {
            mImagePath = imagePath;
        }
    }

    public void setImageThumbURI(String imageThumbURI){
        if (imageThumbURI == null) {
            mImageThumbURI = "";
        } else {
            mImageThumbURI = imageThumbURI;
        }
    }

    public void setLastReadMsgPosition(int position) {
        this.mLastReadMsgPos = position;
    }

    public void setLastMessageDataPath(String dataPath){
        if(dataPath == null){
            mLastMessageDataPath = "";
        } else {
            mLastMessageDataPath = dataPath;
        }
    }

    public void setGroupChatDraft(String chatDraft){
        // A null draft leaves the earlier draft in place rather than clearing it to "" as the
        // other null-guarded setters here do; to clear it, pass "".
        if(chatDraft != null) {
            mChatDraft = chatDraft;
        }
    }

    public String getGroupID() {
        return mGroupID;
    }

    public String getName() {
        return mName;
    }

    public String getNotes() {
        return mNotes;
    }

    public int getType() {
        return mType;
    }

    //Return is Group marked as Deleted
    public boolean isDeleted() {
        return mIsDeleted;
    }

    //Return is notifications muted
    public boolean isMute() {
        return mIsMute;
    }

    public int getDeliveryStatus() {
        return mDeliverStatus;
    }

    public int getLastDeliveryStatus() {
        return mLastDeliverStatus;
    }

    public int getHaveUnreadItem() {
        return mHaveUnreadItem;
    }

    public Message getMessage() {
        return mMsg;
    }

    public int getMembersCount() {
        return mMembersCount;
    }

    /**
     * Returns element 0 of the members list, or null when no list has been set. An empty list
     * makes List.get(0) throw IndexOutOfBoundsException.
     */
    public User getOwnerGroup(){
        return mMembers != null ? mMembers.get(0) : null;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    public int getUnreadMessagescount() {
        return mUnreadMessagescount;
    }

    public boolean hasPendingStatus() {
        // True only when the stored status equals CONFRCPENDING's ordinal, for example 2 if it is
        // the third constant. Reordering that enum's constants changes which int counts as
        // pending.
        return mDeliverStatus == CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDING.ordinal();
    }

    public Media getGallery() {
        return mMedia;
    }

    public String getLastActivity() {
        return mLastActivityTimeStamp;
    }

    public List<User> getMembers() {
        return mMembers;
    }

    public User getOwner(){
        return mOwner;
    }

    public String getInvitor() {
        return mInvitor;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public long getCreateDate() {
        return this.mCreateDate;
    }

    public Message getLastMessage() {
        return this.mLastMessage;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getImageThumbURI() {
        return mImageThumbURI;
    }

    public int getLastReadMsgPosition() {
        return mLastReadMsgPos;
    }

    public String getLastMessageDataPath() {
        return mLastMessageDataPath;
    }

    public String getGroupChatDraft(){
        return mChatDraft;
    }

}
