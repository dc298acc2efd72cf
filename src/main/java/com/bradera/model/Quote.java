/*
 * Holds a quoted message: the quoted sender's ID and name, the quoted text, the quoting user's own
 * text and a message-type int. The setters store values as given, null included, so the string
 * getters can return null once set that way.
 */
package com.bradera.model;

import com.bradera.service.CatfishRESTAPI;

public class Quote {
    private String mSenderID = "";
    private String mSenderName = "";
    private String mQuoteMessage = "";
    private String mMyMessage = "";
    /**
     * Defaults to the ordinal of CatfishRESTAPI.MessageType.MESSAGE, so the default depends on
     * that enum's declaration order. setMessageType should receive ints on the same ordinal scale.
     */
    private int mMessageType = CatfishRESTAPI.MessageType.MESSAGE.ordinal();

    public void setSenderID(String senderid){
        this.mSenderID = senderid;
    }

    public void setSenderName(String sendername){
        this.mSenderName = sendername;
    }

    public void setQuoteMessage(String quotemessage){
        this.mQuoteMessage = quotemessage;
    }

    public void setMyMessage(String myMessage) {
        this.mMyMessage = myMessage;
    }

    public void setMessageType(int messageType) {
        this.mMessageType = messageType;
    }

    public String getSenderID(){
        return this.mSenderID;
    }

    public String getSenderName(){
        return this.mSenderName;
    }

    public String getQuoteMessage() {
        return this.mQuoteMessage;
    }

    public String getMyMessage() {
        return this.mMyMessage;
    }

    public int getMessageType() {
        return this.mMessageType;
    }
}
