/*
 * Holds one comment item: text, date, sequences, like state, delivery status, attachment paths and
 * links, sender, upload progress, voice-play and sticker state, and an optional link preview. The
 * constructor sets string fields to empty, numbers to zero, flags to false and object fields to
 * null. mDeliveryStatus is left at the field default of 0. The owner, path, URI, link and
 * attach-type setters turn null into an empty string, so those getters stay non-null. The id, text
 * and date setters store null as given.
 */
package com.bradera.model;

public class Comment {
    private String mId;
    private String mStatusComment;
    private String mDate;
    private long mSequence;
    private long mObjSequence;
    private int mMsgType;
    private int mItemType;

    /**
     * mStatusLike and mIsMeLikeThis are ints, while mIslikeThisComment is a separate boolean. Each
     * changes only through its own setter.
     */
    private int mStatusLike;
    private int mCountCommentLike;
    private int mIsMeLikeThis;
    /**
     * Not assigned in the constructor, so it reads as 0 until setDeliveryStatus is called.
     */
    private int mDeliveryStatus;
    private String mVoiceFilePath;
    private String mImageFilePath;
    private String mDataFilePath;
    private String mImageThumbURI;
    private String mSlink;
    private String mAttachType;
    private User mSender;

    private String mOwnerId;

    /**
     * Upload progress and failure start at 0 and false and change only through their setters.
     */
    private int mProgressUploaded;
    private boolean mIsUploadFailed;

    private boolean mIslikeThisComment;

    private boolean mIsPlay;

    /**
     * Sticker size and the played value all start at 0. mStickerPlayed is an int read back through
     * getStickerAutoPlayed.
     */
    private int mStickerHeight;
    private int mStickerWidth;
    private int mStickerPlayed;

    /**
     * Stays null until setLinkPreview is called, so callers of getLinkPreview need a null check.
     */
    private LinkPreview mLinkPreview;

    public Comment() {
        mId = "";
        mStatusComment = "";
        mDate = "";
        mSequence = 0;
        mObjSequence = 0;
        mMsgType = 0;
        mItemType = 0;

        mStatusLike = 0;
        mCountCommentLike = 0;
        mIsMeLikeThis = 0;
        mVoiceFilePath = "";
        mImageFilePath = "";
        mDataFilePath = "";
        mImageThumbURI = "";
        mSlink = "";
        mAttachType = "";
        mSender = null;

        mOwnerId = "";

        mProgressUploaded = 0;
        mIsUploadFailed = false;

        mIslikeThisComment = false;

        mIsPlay = false;

        mStickerHeight = 0;
        mStickerWidth = 0;
        mStickerPlayed = 0;

        mLinkPreview = null;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Unlike the path and link setters, this one stores null as given, as do setId and setDate.
     */
    public void setStatusComment(String status_comment) {
        mStatusComment = status_comment;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setSender(User sender) {
        mSender = sender;
    }

    public void setSequence(long sequence) {
        mSequence = sequence;
    }

    /**
     * Null becomes an empty string, so getOwnerID can be compared without a null check.
     */
    public void setOwnerID(String id) {
        if (id == null) {
            mOwnerId = "";
        } else {
            mOwnerId = id;
        }
    }

    public void setObjectSequence(long sequence) {
        mObjSequence = sequence;
    }

    public void setMessageType(int msg_type) {
        mMsgType = msg_type;
    }

    public void setItemType(int item_type) {
        mItemType = item_type;
    }

    public void setStatusLike(int likes) {
        mStatusLike = likes;
    }

    /**
     * Stored as an int rather than a boolean, and kept separate from mIslikeThisComment.
     */
    public void setMeLikeThis(int islike) {
        mIsMeLikeThis = islike;
    }

    public void setDeliveryStatus(int status) {
        mDeliveryStatus = status;
    }

    /**
     * A null path and a path that was never set both read back as an empty string; the image, data
     * and thumbnail setters below apply the same rule.
     */
    public void setVoiceFilePath(String path) {
        if (path == null) {
            mVoiceFilePath = "";
        } else {
            mVoiceFilePath = path;
        }
    }

    public void setImageFilePath(String path) {
        if (path == null) {
            mImageFilePath = "";
        } else {
            mImageFilePath = path;
        }
    }

    public void setDataFilePath(String path) {
        if (path == null) {
            mDataFilePath = "";
        } else {
            mDataFilePath = path;
        }
    }

    public void setImageThumbURI(String uri) {
        if (uri == null) {
            mImageThumbURI = "";
        } else {
            mImageThumbURI = uri;
        }
    }

    /**
     * The link and attach-type setters follow the same null-to-empty rule as the path setters.
     */
    public void setSlink(String link) {
        if (link == null) {
            mSlink = "";
        } else {
            mSlink = link;
        }
    }

    public void setAttachType(String tipe) {
        if (tipe == null) {
            mAttachType = "";
        } else {
            mAttachType = tipe;
        }
    }

    public void setProgressUploaded(int progress) {
        mProgressUploaded = progress;
    }

    public void setIsUploadFailed(boolean failed) {
        mIsUploadFailed = failed;
    }

    public void setVoicePlay(boolean play) {
        mIsPlay = play;
    }

    public void setCommentLike(int sum) {
        mCountCommentLike = sum;
    }

    /**
     * Changes only the boolean flag; mIsMeLikeThis and the like counts are untouched.
     */
    public void setLikeThisComment(boolean like) {
        mIslikeThisComment = like;
    }

    public void setLinkPreview(LinkPreview linkPreview) {
        mLinkPreview = linkPreview;
    }

    public void setStickerHeight(int height) {
        mStickerHeight = height;
    }

    public void setStickerWidth(int width) {
        mStickerWidth = width;
    }

    public void setStickerPlayed(int play) {
        mStickerPlayed = play;
    }

    public String getId() {
        return mId;
    }

    public String getStatusComment() {
        return mStatusComment;
    }

    public String getDate() {
        return mDate;
    }

    public User getSender() {
        return mSender;
    }

    public String getOwnerID() {
        return mOwnerId;
    }

    public long getSequence() {
        return mSequence;
    }

    public long getObjectSequence() {
        return mObjSequence;
    }

    public int getMessageType() {
        return mMsgType;
    }

    public int getItemType() {
        return mItemType;
    }

    public int getStatusLike() {
        return mStatusLike;
    }

    /**
     * Returns the raw int stored by setMeLikeThis, not a boolean.
     */
    public int isMeLikeThis() {
        return mIsMeLikeThis;
    }

    public int getDeliveryStatus() {
        return mDeliveryStatus;
    }

    public String getVoiceFilePath() {
        return mVoiceFilePath;
    }

    public boolean isPlay() {
        return mIsPlay;
    }

    public String getImageFilePath() {
        return mImageFilePath;
    }

    public String getDataFilePath() {
        return mDataFilePath;
    }

    public String getImageThumbURI() {
        return mImageThumbURI;
    }

    public String getSlink() {
        return mSlink;
    }

    public String getAttachType() {
        return mAttachType;
    }

    public int getProgressUploaded() {
        return mProgressUploaded;
    }

    public boolean isUploadFailed() {
        return mIsUploadFailed;
    }

    public int getCountCommentLike() {
        return mCountCommentLike;
    }

    public boolean isLikeThisComment() {
        return mIslikeThisComment;
    }

    public LinkPreview getLinkPreview() {
        return mLinkPreview;
    }

    public int getStickerHeight() {
        return mStickerHeight;
    }

    public int getStickerWidth() {
        return mStickerWidth;
    }

    /**
     * Returns whatever int was last passed to setStickerPlayed, 0 by default.
     */
    public int getStickerAutoPlayed() {
        return mStickerPlayed;
    }
}
