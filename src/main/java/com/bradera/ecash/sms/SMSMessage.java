package com.bradera.ecash.sms;

/**
 * One SMS to send: the destination number and the text.
 */
public class SMSMessage {
    private String mNumber = null;
    private String mMessage = null;

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
