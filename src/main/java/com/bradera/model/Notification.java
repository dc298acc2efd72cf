/*
 * Holds one notification entry: ID, name, nickname, friend type, contact type, clicked flag,
 * status sequence, two like values and a parameter map. The constructors fill the ID and name
 * plus, at most, one of contact type or friend type. Only the four-argument constructor also sets
 * the parameter map. No setter checks for null, so any field except the primitives can be made
 * null.
 */
package com.bradera.model;

import com.bradera.base.Constant;

import java.util.Map;

/**
 * One notification entry. The type defaults to FRIEND and the contact type to BRADERA, and
 * constructors that omit them keep those defaults.
 */
public class Notification {

    // Attributes
    private String mID = "";
    private String mName = "";
    private String mNicName = "";
    private Constant.FriendsType mType = Constant.FriendsType.FRIEND;
    private Constant.ContactType mContactType = Constant.ContactType.BRADERA;
    private boolean mClicked = false;
    /**
     * Status sequence, me-like status and status like are primitives defaulting to 0 and are set
     * without range checks.
     */
    private long mStatusSequence = 0;
    private int mMeLikeThisStatus = 0;
    private int mStatusLike = 0;
    /**
     * Has no initializer, so it stays null unless the four-argument constructor or setParams
     * supplies a map. The map reference is stored without copying, and getParams callers must
     * handle null.
     */
    private Map<String, String> mParams;

    // Constructors
    public Notification() {
    }

    public Notification(String id) {
        this.mID = id;
    }

    public Notification(String id, String name) {
        this.mID = id;
        this.mName = name;
    }

    /**
     * Java picks between this and the next three-argument constructor by the static type of the
     * third argument. A bare null there is ambiguous and will not compile without a cast.
     */
    public Notification(String id, String name, Constant.ContactType contactType) {
        this.mID = id;
        this.mName = name;
        this.mContactType = contactType;
    }

    public Notification(String id, String name, Constant.FriendsType type) {
        this.mID = id;
        this.mName = name;
        this.mType = type;
    }

    public Notification(String id, String name, Constant.FriendsType type, Map<String, String> params) {
        this.mID = id;
        this.mName = name;
        this.mType = type;
        this.mParams = params;

    }

    // Getters and Setters
    public void setID(String id) {
        this.mID = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNicName(String nicName) {
        this.mNicName = nicName;
    }

    public void setType(Constant.FriendsType type) {
        this.mType = type;
    }

    public void setContactType(Constant.ContactType contactType) {
        this.mContactType = contactType;
    }

    public void setParams(Map<String, String> params) {
        this.mParams = params;
    }

    public void setStatusSeq(long statusseq) {
        this.mStatusSequence = statusseq;
    }

    public void setMeLikeThisStatus(int statusseq) {
        this.mMeLikeThisStatus = statusseq;
    }

    public void setStatusLike(int statuslike) {
        this.mStatusLike = statuslike;
    }

    public void setClicked(boolean clicked) {
        this.mClicked = clicked;
    }

    public String getID() {
        return this.mID;
    }

    public String getName() {
        return this.mName;
    }

    public String getNicName() {
        return this.mNicName;
    }

    public Constant.FriendsType getType() {
        return this.mType;
    }

    public Constant.ContactType getContactType() {
        return this.mContactType;
    }

    public boolean isClicked() {
        return this.mClicked;
    }

    public Map<String, String> getParams() {
        return this.mParams;
    }

    public long getStatusSeq() {
        return this.mStatusSequence;
    }

    /**
     * Returns the stored int as is, not a boolean, despite the "is" prefix.
     */
    public int isMeLikeThisStatus() {
        return this.mMeLikeThisStatus;
    }

    public int getStatusLike() {
        return this.mStatusLike;
    }
}
