/*
 * Sends a message whose body is the byte payload in messagebyte instead of the text field, through
 * sendLongMessage. Everything else comes from the parent: its run, deleting task state, and
 * reporting SENT or DROP.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class UIClientSendLongMessageExecutor extends UIClientSendMessageExecutor {
    public static final String TAG = "UIClientSendLongMessageExecutor";

    public UIClientSendLongMessageExecutor(ICatfishUIBinder ibinder, CatfishService service, String svr, ICatfishClientInterface ifclient, CatfishMessageObject msg) {
        super(ibinder, service, svr, ifclient, msg);
    }

    @Override
    protected CatfishRESTAPI.CatfishResult proceedSendMessage() {
        // Uses mMessage.messagebyte, so the caller must fill that field and not only message.
        return catfishRestAPI.sendLongMessage(mSvr, mMessage.userpin, mMessage.recipient, mMessage.messagebyte, mMessage.sequence);
    }
}
