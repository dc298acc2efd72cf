/*
 * Pairs an address string with a type label, both empty at first. The setters store null
 * unchanged, so the getters can return null.
 */
package com.bradera.model;

public class Address {

    private String mAddress;
    private String mType;

    public Address() {
        mAddress = "";
        mType = "";
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getType() {
        return mType;
    }
}
