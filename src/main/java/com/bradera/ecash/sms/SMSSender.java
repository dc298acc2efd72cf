/*
 * Sends an SMSMessage through the platform's default SmsManager, either directly through send() or
 * as a Runnable whose result is read afterwards.
 */
package com.bradera.ecash.sms;

import android.telephony.SmsManager;

import com.bradera.ecash.api.ResponseStatus;
import com.bradera.ecash.api.Result;

public class SMSSender implements Runnable {
    private SMSMessage mSMSMessage = null;
    private Result<?> mResult = null;

    public SMSSender(SMSMessage smsMessage) {
        mSMSMessage = smsMessage;
    }

    public void send() {
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(mSMSMessage.getNumber(), null,
                mSMSMessage.getMessage(), null, null);
    }

    /**
     * getResult stays null until run finishes. The status is set once sendTextMessage returns,
     * with no delivery confirmation, because null sent and delivery intents are passed.
     */
    @Override
    public void run() {
        send();

        mResult = new Result<>();
        mResult.setStatusCode(ResponseStatus.StatusCode.RESPONSE_PROCESSED);
    }

    public Result<?> getResult() {
        return mResult;
    }
}
