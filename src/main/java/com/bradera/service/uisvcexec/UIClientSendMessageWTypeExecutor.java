/*
 * Sends a message with its type through the overload of sendMessage that takes the message type's
 * ordinal as an extra argument. The parent's run, status reporting and task-state handling are
 * unchanged. Because Java ordinals follow the order in which enum constants are declared,
 * reordering that enum changes the number sent to the server.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class UIClientSendMessageWTypeExecutor extends UIClientSendMessageExecutor {
    public static final String TAG = "UIClientSendMessageWTypeExecutor";

    public UIClientSendMessageWTypeExecutor(ICatfishUIBinder ibinder, CatfishService service, String svr, ICatfishClientInterface ifclient, CatfishMessageObject msg) {
        super(ibinder, service, svr, ifclient, msg);
    }

    @Override
    protected CatfishRESTAPI.CatfishResult proceedSendMessage() {
        // mMessage.messagetype must be set, since ordinal() is called on it directly.
        return catfishRestAPI.sendMessage(mSvr, mMessage.userpin, mMessage.recipient, mMessage.messagetype.ordinal(), mMessage.message, mMessage.sequence);
    }
}
