/*
 * Holds an account's phone, email and password. Every field starts as an empty string, and the
 * setters ignore null, so the getters never return null.
 */
package com.bradera.model;

public class Account {

    private String mPhone;
    private String mEmail;
    private String mPassword;

    public Account() {
        mEmail = "";
        mPhone = "";
        mPassword = "";
    }

    public void setEmail(String email) {
        // A null argument keeps the previous value rather than clearing it; the other two setters
        // follow the same rule.
        if (email != null) {
            mEmail = email;
        }
    }

    public void setPassword(String password) {
        if (password != null) {
            mPassword = password;
        }
    }

    public void setPhone(String phone) {
        if (phone != null) {
            mPhone = phone;
        }
    }

    public String getPassword() {
        return mPassword;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }
}
