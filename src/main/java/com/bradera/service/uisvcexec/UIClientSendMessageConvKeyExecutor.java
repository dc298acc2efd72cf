/*
 * Sends a typed message through the inherited proceedSendMessage, which passes the message type.
 * On success it reports delivery through postUpdateDeliveryStatusWithConvkey instead of the plain
 * status update. Failure rescheduling and drop-on-error come unchanged from
 * UIClientSendMessageExecutor.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class UIClientSendMessageConvKeyExecutor  extends UIClientSendMessageWTypeExecutor{
    public static final String TAG = "UIClientSendMessageConvKeyExecutor";

    public UIClientSendMessageConvKeyExecutor(ICatfishUIBinder ibinder, CatfishService service, String svr, ICatfishClientInterface ifclient, CatfishMessageObject msg) {
        super(ibinder, service, svr, ifclient, msg);
    }

    @Override
    protected void onSendSuccess() {
        // The task-state entry, keyed by the message sequence as a string, is removed before the
        // SENT status is posted, as in the parent's success path.
        deleteTaskState(String.valueOf(mMessage.sequence), false);
        postUpdateDeliveryStatusWithConvkey(mIBinder, mIfclient, mMessage, CatfishRESTAPI.MessageDeliveryStatus.SENT);
    }
}
