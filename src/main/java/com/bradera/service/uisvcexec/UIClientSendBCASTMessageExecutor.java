/*
 * Sends a broadcast message by reusing the parent's run and its null check and result branches,
 * changing only the REST call and how delivery status is reported. A success result posts
 * BCASTSENT and a non-failure error posts BCASTFAIL through postUpdateBCASTDeliveryStatus. Unlike
 * the parent's versions, these overrides do not call deleteTaskState.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class UIClientSendBCASTMessageExecutor extends UIClientSendMessageExecutor {
    public static final String TAG = "UIClientSendBCASTMessageExecutor";

    public UIClientSendBCASTMessageExecutor(ICatfishUIBinder ibinder, CatfishService service, String svr, ICatfishClientInterface ifclient, CatfishMessageObject msg) {
        super(ibinder, service, svr, ifclient, msg);
    }

    @Override
    protected CatfishRESTAPI.CatfishResult proceedSendMessage() {
        // Uses the text message field with userpin, recipient and sequence, the same arguments as
        // a plain send.
        return catfishRestAPI.sendBroadcastMessage(mSvr, mMessage.userpin, mMessage.recipient, mMessage.message, mMessage.sequence);
    }

    @Override
    protected void onSendSuccess() {
        postUpdateBCASTDeliveryStatus(mIBinder, mIfclient, mMessage, CatfishRESTAPI.MessageDeliveryStatus.BCASTSENT);
    }

    @Override
    protected void onFailToSend() {
        // Reached only for results that are neither success nor failure, because failure results
        // are rescheduled by the parent's run.
        postUpdateBCASTDeliveryStatus(mIBinder, mIfclient, mMessage, CatfishRESTAPI.MessageDeliveryStatus.BCASTFAIL);
    }
}
