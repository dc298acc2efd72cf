/*
 * Sends a ping through the inherited private-message flow. The stored copy is typed PING whatever
 * the message says, so no size check, link preview or sticker copy applies. The hand-off goes to
 * UIClientSendPINGExecutor on the service handler, and the store, friend-update and reply steps
 * are inherited unchanged.
 */
package com.bradera.service.uidbexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.uisvcexec.UIClientSendPINGExecutor;

public class CUIDBSendPINGFriendExecutor extends CUIDBSendMessageExecutor{
	private static final String TAG = "CUIDBSendPINGFriendExecutor";
	

	public CUIDBSendPINGFriendExecutor(ICatfishUIBinder binder, ICatfishClientInterface clientif,
			CatfishMessageObject cmo) {
		super(binder, clientif, cmo);
		
	}
	protected CatfishRESTAPI.MessageType doLongMessageCheck() {
		return CatfishRESTAPI.MessageType.PING;
	}
	
	protected CatfishRESTAPI.MessageType getMessageType() {
		return CatfishRESTAPI.MessageType.PING;
	}
	
	@Override
	protected void doPostProcessToNetworkThread() {
		getCatfishService().postToServiceHandler(new UIClientSendPINGExecutor(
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
