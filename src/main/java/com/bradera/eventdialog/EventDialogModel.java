/*
 * Holds one event dialog's fields, which getEventData in EventDialogManager fills from server JSON
 * before the model goes to storage, with plain getters for reading them back.
 */
package com.bradera.eventdialog;

public class EventDialogModel {
    //Simple model to store the string
    private String mID;
    private String mTitle;
    private String mDescription;
    private String mFooter;
    private boolean mUseCloseButton;
    private boolean mIsCancelable;
    private String mVersion;
    private String mActionButtonText;
    private String mPicturePath;
    private String mColorBase;
    private String mSlink;

    /**
     * Every string starts empty instead of null, and a dialog starts cancelable with no close
     * button, so a JSON object missing keys still yields a usable model.
     */
    public EventDialogModel() {
        mID = "";
        mTitle = "";
        mDescription = "";
        mFooter = "";
        mUseCloseButton = false;
        mIsCancelable = true;
        mVersion = "";
        mActionButtonText = "";
        mPicturePath = "";
        mColorBase = "";
        mSlink = "";
    }

    /**
     * String setters ignore null and keep the previous value; with the constructor's defaults,
     * this means no string getter ever returns null.
     */
    public void setID(String id) {
        if (id != null) {
            mID = id;
        }
    }

    public void setTitle(String title) {
        if (title != null) {
            mTitle = title;
        }
    }

    public void setDescription(String desc) {
        if (desc != null) {
            mDescription = desc;
        }
    }

    public void setFooter(String footer) {
        if (footer != null) {
            mFooter = footer;
        }
    }

    /**
     * Boolean setters store any value as given; getEventData derives them from integer flags,
     * where positive means true.
     */
    public void setUseCloseButton(boolean use) {
        mUseCloseButton = use;
    }

    public void setCancelable(boolean value) {
        mIsCancelable = value;
    }

    /**
     * Receives the version with its language suffix already stripped by getEventData, so it can be
     * compared with the plain app version.
     */
    public void setVersion(String ver) {
        if (ver != null) {
            mVersion = ver;
        }
    }

    public void setActionButtonText(String text) {
        if (text != null) {
            mActionButtonText = text;
        }
    }

    public void setPicturePath(String path) {
        if (path != null) {
            mPicturePath = path;
        }
    }

    public void setColorBase(String colorCode) {
        if (colorCode != null) {
            mColorBase = colorCode;
        }
    }

    public void setSlink(String link) {
        if (link != null) {
            mSlink = link;
        }
    }

    public String getID() {
        return mID;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFooter() {
        return mFooter;
    }

    public boolean useCloseButton() {
        return mUseCloseButton;
    }

    public boolean isCancelable() {
        return mIsCancelable;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getActionButtonText() {
        return mActionButtonText;
    }

    public String getPicturePath() {
        return mPicturePath;
    }

    public String getColorBase() {
        return mColorBase;
    }

    public String getSlink() {
        return mSlink;
    }
}
