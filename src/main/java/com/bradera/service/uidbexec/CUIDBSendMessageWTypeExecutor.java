/*
 * Sends a private message that keeps the type the incoming message already carries. Both the
 * long-message check and getMessageType() return that type unchanged, so no byte-size check runs.
 * The hand-off in this class always goes to UIClientSendMessageWTypeExecutor on the service
 * handler and never to the long-message handler.
 */
package com.bradera.service.uidbexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.uisvcexec.UIClientSendMessageWTypeExecutor;

public class CUIDBSendMessageWTypeExecutor extends CUIDBSendMessageExecutor {
	private static final String TAG = "CUIDBSendMessageWTypeExecutor";

	public CUIDBSendMessageWTypeExecutor(ICatfishUIBinder binder, ICatfishClientInterface clientif,
			CatfishMessageObject cmo) {
		super(binder, clientif, cmo);		
	}
	
	protected CatfishRESTAPI.MessageType doLongMessageCheck() {
		return this.mMessage.messagetype;
	}
	
	protected CatfishRESTAPI.MessageType getMessageType () {
		return this.mMessage.messagetype;
	}
	
	protected void doPostProcessToNetworkThread() {
		getCatfishService().postToServiceHandler(new UIClientSendMessageWTypeExecutor(
				mIBinder, 
				getCatfishService(), 
				// The current server host
				getCatfishService().getCurrentServerHost(),
				// The catfish client
				mIfclient,
				// Message
				mMessage), 1);		
	}
	

}
