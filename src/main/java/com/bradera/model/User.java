/*
 * Describes one person known to the app: profile text, contact details, chat state, unread
 * counters, role and friendship flags, and nested lists of media, messages and other users. All
 * three constructors run the no-argument one first, which sets strings to "", lists and the last
 * message to null, counters to 0, the category to -1 and the password to null; the other two then
 * overwrite the id and name. Setters for lists, for the last message and for strings other than
 * the id and password ignore null, so such a value can be replaced but never cleared back to null.
 * getName prefers the alias, while equals compares only the stored name.
 */
package com.bradera.model;

import java.util.List;

public class User {


    /**
     * Starts as ""; setId and both argument-taking constructors assign it with no null check.
     */
    private String mId;
    private String mName;
    private String mAlias;
    private String mStatus;
    private String mStatusDate;
    private String mProfilePictPath;
    private String mWebsite;
    private String mNotes;
    private String mQrcodePath;
    private String mGender;
    private String mCountry;
    private String mBirthdate;
    private String mLastChatActivity;
    private String mPhoneNumber;

    private int mUnreadCount;
    private int  mLastChatStatus;
    private int mHaveUnreadItem;
    private int mHaveUnreadStatusComment;
    private int mMeLikeThisStatus;
    private int mStatusLike;
    private int mCategoryId;
    
    /**
     * Each of these lists stays null until its setter receives a non-null list, which is stored by
     * reference rather than copied, so callers must check for null before iterating.
     */
    private List<Media> mMedia;
    /**
     * These hold further User objects, so one user can carry nested users that have lists of their
     * own.
     */
    private List<User> mFriendReqList;
    private List<User> mPendingReqList;
    private List<User> mContactList;
    private List<PhoneNumber> mPhoneNumbers;
    private List<Email> mEmail;
    private List<Address> mAddress;
    private List<Message> mMessages;
    /**
     * Null until setLastMessage receives a message; that setter drops null, so the field cannot
     * return to null afterwards.
     */
    private Message mLastMessage;

    private long mStatusSequence;
    private boolean mSelected;
    private boolean mIsMyFriend;
    private boolean mIsOfficial;
    private boolean mIsTyping;
    private boolean mIsAdministrator;
    private boolean mIsModerator;
    private boolean mIsBlacklist;

    /**
     * Stored and returned separately; getName never looks at it, only at the alias and the name.
     */
    private String mNicName;
    private String mChatDraft;
    private String mCustomid;
    private String mPassword;

    /**
     * Calls this() first so every default is in place, then assigns the id and name directly;
     * unlike setName, a null userName here is stored as null.
     */
    public User(String userID, String userName){
        this();
        mId   = userID;
        mName = userName;
    }

    /**
     * Leaves the name at "" from the no-argument constructor.
     */
    public User(String userID){
        this();
        mId   = userID;
    }

    public User(){
        mId               = "";
        mName             ="";
        mAlias            ="";
        mStatus           ="";
        mStatusDate       ="";
        mProfilePictPath  ="";
        mWebsite          ="";
        mNotes            ="";
        mQrcodePath       ="";
        mMedia            =null;
        mGender           ="";
        mCountry          ="";
        mBirthdate        ="";
        mPhoneNumber      ="";
        mPhoneNumbers     =null;
        mEmail            =null;
        mAddress          =null;
        mMessages         =null;
        mFriendReqList    =null;
        mPendingReqList   =null;
        mContactList      =null;
        mLastChatActivity ="";
        mHaveUnreadItem = 0;
        mHaveUnreadStatusComment =0;
        mUnreadCount        =0;
        mStatusSequence   =0;
        mSelected         =false;
        mMeLikeThisStatus =0;
        mStatusLike       =0;
        mLastChatStatus   =0;
        // The only numeric default that is not zero: getCategoryId returns -1 until setCategoryId
        // is called.
        mCategoryId       = -1;
        mLastMessage      = null;
        mIsMyFriend = false;
        mIsOfficial = false;
        mIsTyping   = false;
        mIsAdministrator = false;
        mIsModerator     = false;
        mIsBlacklist     = false;
        mNicName         = "";
        mChatDraft        = "";
        mCustomid         = "";
        // Unlike the other strings, the password starts as null, so getPassword returns null until
        // setPassword is called, and setPassword also accepts null.
        mPassword         = null;
    }

    public String getPassword(){
        return mPassword;
    }

    public void setPassword(String pass){
        mPassword = pass;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setCategoryId(int id) {
        this.mCategoryId = id;
    }

    /**
     * A null name is ignored and the previous name kept; an empty string is stored.
     */
    public void setName(String name) {
        if(name != null) this.mName = name;
    }

    public void setLastChatStatus(int lastChatStatus){
        this.mLastChatStatus = lastChatStatus;
    }

    public void setOfficial(boolean isOfficial){
        this.mIsOfficial = isOfficial;
    }

    /**
     * Passing "" clears the alias so that getName falls back to the stored name, while null leaves
     * the current alias in place.
     */
    public void setAlias(String alias) {
        if(alias != null)this.mAlias = alias;
    }

    public void setStatus(String status) {
        if(status != null)this.mStatus = status;
    }

    public void setStatusDate(String statusdate) {
        if(statusdate != null)this.mStatusDate = statusdate;
    }

    public void setProfilePictPath(String profilepict) {
        if(profilepict != null)this.mProfilePictPath = profilepict;
    }

    /**
     * As with the other list setters, null leaves the current list, or the default null,
     * untouched.
     */
    public void setPhoneNumbers(List<PhoneNumber> phonenumber){
        if(phonenumber != null) this.mPhoneNumbers = phonenumber;
    }

    public void setEmails(List<Email> email){
        if(email != null) this.mEmail = email;
    }

    public void setAddress(List<Address> address){
        if(address != null) this.mAddress = address;
    }

    public void setMessages(List<Message> messages){
        if(messages != null) this.mMessages = messages;
    }

    public void setWebsite(String website) {
        if(website != null)this.mWebsite = website;
    }

    public void setNotes(String notes) {
        if(notes != null) this.mNotes = notes;
    }

    public void setQrcodePath(String path) {
        if(path != null)this.mQrcodePath = path;
    }

    public void setLastChatActivity(String lastActivity) {
        if(lastActivity != null) this.mLastChatActivity = lastActivity;
    }

    /**
     * Stores the int as given; these unread markers and the like markers further down are numbers
     * rather than booleans and are never range-checked.
     */
    public void setHaveUnreadItem(int status) {
        this.mHaveUnreadItem = status;
    }

    public void setUnreadStatusComment(int status){
        this.mHaveUnreadStatusComment = status;
    }

    public void setMedia(List<Media> media) {
        if(media != null)this.mMedia = media;
    }
    public void setGender(String gender) {
        if(gender != null)this.mGender = gender;
    }

    public void setCountry(String country) {
        if(country != null)this.mCountry = country;
    }

    public void setBirthday(String birthdate) {
        if(birthdate != null) this.mBirthdate = birthdate;
    }

    public void setFriendReqList(List<User> users) {
        if(users != null)this.mFriendReqList = users;
    }

    public void setPendingReqList(List<User> users) {
        if(users != null)this.mPendingReqList = users;
    }

    public void setContactList(List<User> users) {
        if(users != null)this.mContactList = users;
    }

    public void setStatusSequence(long user){
        this.mStatusSequence = user;
    }

    public void setSelected(boolean selected){
        this.mSelected = selected;
    }

    public void setMeLikeThisStatus(int isLike){
        this.mMeLikeThisStatus = isLike;
    }

    public void setStatusLike(int isLike){
        this.mStatusLike = isLike;
    }

    public void setLastMessage(Message lastMessage){
        if(lastMessage != null)this.mLastMessage = lastMessage;
    }

    public void setUnreadCount(int unreadCount){
        this.mUnreadCount = unreadCount;
    }

    public void setIsFriend(boolean isFriend){
        this.mIsMyFriend = isFriend;
    }

    public void setIsTyping(boolean typing){
        this.mIsTyping = typing;
    }

    public void setAdministrator(boolean type){
        this.mIsAdministrator = type;
    }

    public void setModerator(boolean type){
        this.mIsModerator = type;
    }

    public void setBlacklist(boolean blacklist){
        this.mIsBlacklist = blacklist;
    }

    public void setNicName(String name){
        if(name != null)this.mNicName = name;
    }

    /**
     * A null draft is ignored, so passing "" is the way to empty it.
     */
    public void  setChatDraft(String text){
        if(text != null)this.mChatDraft = text;
    }

    /**
     * This single number is kept apart from the mPhoneNumbers list; setting one does not touch the
     * other.
     */
    public void setPhoneNumber(String phoneNumber){
        if(phoneNumber != null)this.mPhoneNumber = phoneNumber;
    }

    public void setCustomId(String customid){
        if(customid != null)this.mCustomid = customid;
    }

    public String getId() {
        return mId;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getStatusdate() {
        return mStatusDate;
    }

    public String getStatus(){
        return mStatus;
    }

    public int getLastChatStatus(){
        return mLastChatStatus;
    }

    /**
     * Example: alias "Bobby" with name "Robert" gives "Bobby", while alias "" gives "Robert". The
     * stored name alone has no getter.
     */
    public String getName() {
        return (mAlias == null || mAlias.isEmpty()) ? mName :  mAlias;
    }

    /**
     * Returns the raw alias, which is "" when none was set and is never null, because both the
     * constructor and setAlias keep it non-null.
     */
    public String getAlias() {
        return this.mAlias;
    }

    public String getProfilePictPath() {
        return mProfilePictPath;
    }

    public List<Address> getAddress() {
        return mAddress;
    }

    public List<Message> getMessages() {
        return mMessages;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return mPhoneNumbers;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public List<Email> getEmails() {
        return mEmail;
    }

    public String getNotes() {
        return mNotes;
    }

    public String getQrcodePath() {
        return mQrcodePath;
    }

    public String getLastChatActivity() {
        return mLastChatActivity;
    }

    public int getHaveUnreadItem() {
        return mHaveUnreadItem;
    }

    public int getUnreadStatusComment(){
        return this.mHaveUnreadStatusComment;
    }

    public List<Media> getMedia() {
        return mMedia;
    }

    public String getGender(){
        return mGender;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getBirthday() {
        return mBirthdate;
    }

    public List<User> getFriendReqList() {
        return mFriendReqList;
    }

    public List<User> getPendingReqList() {
        return mPendingReqList;
    }

    public List<User> getContactList() {
        return mContactList;
    }

    public long getStatusSequence(){
        return this.mStatusSequence;
    }

    public boolean isSelected(){
        return this.mSelected;
    }

    /**
     * Returns the stored int as it is; no mapping to true or false takes place.
     */
    public int isMeLikeThisStatus(){
        return this.mMeLikeThisStatus;
    }

    public int getStatusLike(){
        return this.mStatusLike;
    }

    public Message getLastMessage(){
        return this.mLastMessage;
    }

    public int getUnreadCount(){
        return this.mUnreadCount;
    }

    public boolean isMyFriend(){
        return this.mIsMyFriend;
    }

    public boolean isOfficial(){
        return this.mIsOfficial;
    }

    public boolean isTyping(){
        return this.mIsTyping;
    }

    public boolean isAdministrator(){
        return this.mIsAdministrator;
    }

    public boolean isModerator(){
        return this.mIsModerator;
    }

    public boolean isBlacklist(){
        return this.mIsBlacklist;
    }

    public String getNicName(){
        return mNicName;
    }

    public String getChatDraft(){
        return mChatDraft;
    }

    public String getPhoneNumber(){
        return this.mPhoneNumber;
    }

    public String getCustomId(){
        return this.mCustomid;
    }

    /**
     * Only names are compared; ids and other fields play no part. Each user's own mName, never
     * its alias, is matched against the other's mName, so A.equals(B) and B.equals(A) agree.
     * Anything that is not a User, including null, gives false.
     */
    @Override
    public boolean equals(Object obj) {
        // Subclasses of User also pass this test, so an instance of a subclass can be equal to a
        // plain User.
        if(!(obj instanceof User)){
            return false;
        }
        User tmp = (User) obj;
        // String.equals is case-sensitive, so "Ann" and "ann" differ, while two users both named
        // "Ann" with different ids count as equal.
        return mName.equals(tmp.mName);
    }


}
