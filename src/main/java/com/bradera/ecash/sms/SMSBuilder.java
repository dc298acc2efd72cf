/*
 * Turns an operation and a uid into an SMSMessage holding the registration text and the
 * destination number from SMSNumber.
 */
package com.bradera.ecash.sms;

import com.bradera.ecash.api.Operation;

public class SMSBuilder {
    private Operation mOperation = Operation.UNDEFINED;
    private String mUid = null;

    public SMSBuilder(Operation operation, String uid) {
        mOperation = operation;
        mUid = uid;
    }

    /**
     * Only SMS and SIMULATE_SMS fill the message; any other operation returns an SMSMessage left
     * as its constructor made it.
     */
    public SMSMessage build() {
        SMSMessage smsMessage = new SMSMessage();

        switch (mOperation) {
            case SMS:
            case SIMULATE_SMS:
                smsMessage.setMessage("EMONEY REG CHAT " + mUid);
                smsMessage.setNumber(SMSNumber.getNumber(mOperation));
                break;
            default:
                break;
        }

        return smsMessage;
    }
}
