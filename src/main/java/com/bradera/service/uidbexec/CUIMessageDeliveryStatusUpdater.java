/*
 * Applies a delivery status update to one sent message. It fills in derived fields, records the
 * status as the friend's last message status, then updates the stored message. Only if that update
 * succeeds does it reload the conversation and post it to the client under GET_CONVERSATION.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIMessageDeliveryStatusUpdater extends CUIDatabaseExecutorBase {

	public CUIMessageDeliveryStatusUpdater(
			ICatfishUIBinder uibinder, 
			ICatfishClientInterface ifclient,
			CatfishMessageObject message) 
	{
		super(uibinder, ifclient, message, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);

	}

	@Override
	public void run() 
	{
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage catfishDataStorage = new CatfishDataStorage(catfishService);
		// The sequence value doubles as the receive timestamp.
		mMessage.rcvtimestamp = mMessage.sequence;
		// The key is sender pin, a colon, then recipient, for example "A1:B2". It is set before
		// getChatConversation, which receives this same message object.
		mMessage.conversation_key = mMessage.userpin + ":" + mMessage.recipient;
		
		FriendListDataStorage friendListDataStorage = new FriendListDataStorage(getCatfishService());
		// This runs first and regardless of whether the message update later succeeds.
		friendListDataStorage.setLastMessageStatus(true, mMessage.recipient, mMessage.deliverystatus.ordinal());
		
		
		if(catfishDataStorage.updateMessageSentStatus(mMessage))
		{
			Cursor cursor = catfishDataStorage.getChatConversation(mMessage);
	    	postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_CONVERSATION", cursor));
		}
	}

}
