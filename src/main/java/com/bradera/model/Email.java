/*
 * Pairs an email address with a type label, both empty at first. Setters store any value, null
 * included.
 */
package com.bradera.model;

public class Email {
    private String mEmail;
    private String mType;

    public Email() {
        mEmail = "";
        mType = "";
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getType() {
        return mType;
    }
}
