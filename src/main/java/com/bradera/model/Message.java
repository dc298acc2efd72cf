/*
 * Holds one chat message: its text, sender and recipient, delivery status, file paths,
 * upload/download progress, voice playback flags, likes, pool sequences, sticker sizing,
 * attachment and link preview. It overrides BaseModel's type and sequence accessors so that both
 * values live in this class's own fields. The setters for text, timestamp, topic key, the three
 * file paths, thumbnail URI and slink map null to "", so those getters never return null. Most
 * other setters store their argument as given.
 */
package com.bradera.model;

public class Message extends BaseModel {

    // Attributes
    private String mText = "";
    private String mTopicKey = "";
    /**
     * Both sender and recipient start null and have no null guard, so getSender and getRecipient
     * can return null.
     */
    private User mSender = null;
    private User mRecipient = null;
    private int mViewType = 0;
    private int mType = 0;
    private int mDeliveryStatus = 0;
    private long mSequence = 0;
    private String mTimeStamp = "";
    private String mVoiceFilePath = "";
    private String mImageFilePath ="";
    private String mDataFilePath ="";
    private String mImageThumbURI ="";
    private String mSlink = "";
    /**
     * Starts as "", but setConvKey stores null unchanged, so getConvKey can return null.
     */
    private String mConvKey = "";
    /**
     * Starts at -1 rather than 0; setProgressUploadDownload writes it and getProgressUploaded
     * reads it. It is separate from mProgressUploadDownloadState.
     */
    private int mProgress = -1;
    private boolean mIsPlay = false;
    /**
     * A new message reads as stopped and not playing. setVoicePlay and setVoiceStop change these
     * flags independently, so nothing keeps them opposite.
     */
    private boolean mIsStop = true;
    private boolean mIsUploadFailed = false;
    private int mAttachType = 0;
    private boolean mMeLikeThis = false;
    private boolean mIsUnread = false;
    /**
     * Defaults to true, unlike mIsUnread, which defaults to false; a fresh message counts as an
     * unread long message until setLongMessageUnread(false).
     */
    private boolean mIsLongMessageUnread = true;
    private int mLikeCount =0;
    private int mSeek = 0;
    private int mStreamThumbnailStatus = 0;
    private int mUnreadMsgCount = 0;
    private long mPoolSequence = 0;
    private long mPoolDataFilePathSeq = 0;
    private int mPoolDataType = 0;
    private Fizzlink mFizzlink = null;
    private int mMsgCount = 0;
    /**
     * Sticker width, height and auto-play are plain ints defaulting to 0, with no range checks in
     * their setters.
     */
    private int mStickerWidth = 0;
    private int mStickerHeight = 0;
    private int mStickerAutoPlay = 0;
    private int mProgressUploadDownloadState = 0;
    private Attachment mAttachment = null;
    private LinkPreview mLinkPreview = null;

    // Constructors
    public Message() {
        mText = "";
    }

    public Message(String text) {
        // Null becomes "" here and in setText, so mText is non-null on every path through this
        // class.
        if (text == null) {
            this.mText = "";
        } else {
            this.mText = text;
        }
    }

    // Getters and Setters
    public void setText(String text) {
        if (text == null) {
            this.mText = "";
        } else {
            this.mText = text;
        }
    }


    public void setProgressUploadDownloadState(int state) {
        mProgressUploadDownloadState = state;
    }
    public void setAttachment(Attachment attachment) {
        mAttachment = attachment;
    }

    public void setFizzlink(Fizzlink attachment){
        this.mFizzlink = attachment;
    }

    public void setStreamThumbnailStatus(int thumbnailStatus){
        this.mStreamThumbnailStatus = thumbnailStatus;
    }

    public void setTimeStamp(String timestamp) {
        if (timestamp == null) {
            this.mTimeStamp = "";
        } else {
            this.mTimeStamp = timestamp;
        }
    }

    /**
     * Overrides BaseModel's setter without calling super, so the value lands only in this class's
     * mType, and the overriding getType reads it back.
     */
    @Override
    public void setType(int type) {
        this.mType = type;
    }

    public void setSeek(int seek) {
        this.mSeek = seek;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.mDeliveryStatus = deliveryStatus;
    }

    public void setSender(User sender) {
        this.mSender = sender;
    }

    /**
     * Like setType, this stores the value only in this class's mSequence without calling the
     * BaseModel implementation; getSequence reads it back.
     */
    @Override
    public void setSequence(long sequence) {
        this.mSequence = sequence;
    }

    public void setTopicKey(String topicKey) {
        if (topicKey == null) {
            this.mTopicKey = "";
        } else {
            this.mTopicKey = topicKey;
        }
    }

    public void setRecipient(User recipient) {
        this.mRecipient = recipient;
    }

    public void setVoiceFilePath(String voicePath) {
        if (voicePath == null) {
            this.mVoiceFilePath = "";
        } else {
            this.mVoiceFilePath = voicePath;
        }
    }

    public void setImageFilePath(String imagePath) {
        if (imagePath == null) {
            this.mImageFilePath = "";
        } else {
            this.mImageFilePath = imagePath;
        }
    }

    public void setDataFilePath(String dataPath) {
        if (dataPath == null) {
            this.mDataFilePath = "";
        } else {
            this.mDataFilePath = dataPath;
        }
    }

    public void setImageThumbURI(String imageThumbURI) {
        if (imageThumbURI == null) {
            this.mImageThumbURI = "";
        } else {
            this.mImageThumbURI = imageThumbURI;
        }
    }

    public void setSlink(String slink) {
        if (slink == null) {
            this.mSlink = "";
        } else {
            this.mSlink = slink;
        }
    }

    /**
     * Writes mProgress, which getProgressUploaded returns; until this is called, that getter
     * returns -1.
     */
    public void setProgressUploadDownload(int progressUploadDownload) {
        this.mProgress = progressUploadDownload;
    }

    public void setVoicePlay(boolean play) {
        this.mIsPlay = play;
    }

    public void setVoiceStop(boolean stop) {
        this.mIsStop = stop;
    }

    public void setAttacType(int attachType) {
        this.mAttachType = attachType;
    }

    public void setIsUploadFailed(boolean isUploadFailed) {
        this.mIsUploadFailed = isUploadFailed;
    }

    public void setLikeCount(int likeCount) {
        this.mLikeCount = likeCount;
    }

    public void setMeLikeThis(boolean meLikeThis) {
        this.mMeLikeThis = meLikeThis;
    }

    /**
     * Unlike the other string setters in this class, this one has no null guard.
     */
    public void setConvKey(String convKey) {this.mConvKey = convKey;}

    /**
     * Pool sequence and pool data-file sequence are independent longs, both defaulting to 0.
     */
    public void setPoolSequence(long poolseq) {
        this.mPoolSequence = poolseq;
    }

    public void setPoolDataFileSeq(long poolfileseq) {
        this.mPoolDataFilePathSeq = poolfileseq;
    }

    public void setIsUnread(boolean isUnread) {this.mIsUnread = isUnread;}

    public void setLongMessageUnread(boolean isUnread) {this.mIsLongMessageUnread = isUnread;}

    public void setUnreadMsgCount(int unreadMsgCount) {this.mUnreadMsgCount = unreadMsgCount;}

    public void setMsgCount(int msgCount) { this.mMsgCount = msgCount; }

    public void setPoolDataType(int type) { mPoolDataType = type; }

    public void setLinkPreview(LinkPreview linkPreview){
        mLinkPreview = linkPreview;
    }

    public void setStickerWidth(int width){
        this.mStickerWidth = width;
    }

    public void setStickerHeight(int height){
        this.mStickerHeight = height;
    }

    public void setStickerAutoPlay(int autoPlay){
        this.mStickerAutoPlay = autoPlay;
    }

    public String getText() {
        return mText;
    }

    public int getDeliveryStatus() {
        return mDeliveryStatus;
    }

    public Attachment getAttachment() {
        return mAttachment;
    }

    public int getStreamThumbnailStatus() {
        return mStreamThumbnailStatus;
    }

    public int getProgressUploadDownloadState() { return mProgressUploadDownloadState;}

    @Override
    public long getSequence() {
        return mSequence;
    }

    @Override
    public int getType() {
        return mType;
    }

    public int getSeek() {
        return mSeek;
    }

    public String getTopicKey() {
        return mTopicKey;
    }

    public User getSender() {
        return mSender;
    }

    public User getRecipient() {
        return mRecipient;
    }

    public Fizzlink getFizzlink() {
        return this.mFizzlink;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public int getViewType() {
        return mViewType;
    }

    public String getVoiceFilePath() {
        return mVoiceFilePath;
    }

    public boolean isPlay() {
        return mIsPlay;
    }

    public boolean isStop() {
        return mIsStop;
    }

    public String getImageFilePath(){
        return mImageFilePath;
    }

    public String getDataFilePath(){
        return mDataFilePath;
    }

    public String getImageThumbURI() {
        return mImageThumbURI;
    }

    public String getSlink(){return mSlink;}

    /**
     * Returns -1 for a message whose progress was never set, so callers can tell that case from a
     * progress of 0.
     */
    public int getProgressUploaded(){return mProgress;}

    public int getAttachType(){return mAttachType;}

    public boolean isUploadFailed(){return mIsUploadFailed;}

    public int getLikeCount(){return mLikeCount;}

    public boolean getMeLikeThis(){return mMeLikeThis;}

    public String getConvKey() {return mConvKey;}

    public boolean isUnread() {return mIsUnread;}

    public boolean isLongMessageUnread() { return mIsLongMessageUnread; }

    public long getPoolSequence() {
        return mPoolSequence;
    }

    public long getPoolDataFileSeq() {
        return mPoolDataFilePathSeq;
    }

    public int getUnreadMsgCount() {return mUnreadMsgCount;}

    public int getMsgCount() {return mMsgCount;}

    public int getPoolDataType() {return mPoolDataType;}

    public int getStickerWidth(){return mStickerWidth;}

    public LinkPreview getLinkPreview(){
        return mLinkPreview;
    }

    public int getStickerHeight(){return mStickerHeight;}

    public int getStickerAutoPlay(){return mStickerAutoPlay;}


}
