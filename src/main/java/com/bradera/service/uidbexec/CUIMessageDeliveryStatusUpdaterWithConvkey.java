/*
 * Updates a sent message's delivery status using the conversation key already on the message,
 * unlike the other updater, which builds the key itself. On success it refreshes the client.
 * NIC_MESSAGE messages reload that message list under the NIC_MESAGE key, and all other messages
 * reload their conversation under GET_CONVERSATION. On failure it only logs.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.uiresponse.CUIDatabaseResponse;
import com.bradera.util.Log;

public class CUIMessageDeliveryStatusUpdaterWithConvkey extends CUIDatabaseExecutorBase 
{
	private static final String TAG = CUIMessageDeliveryStatusUpdaterWithConvkey.class.getSimpleName();

	public CUIMessageDeliveryStatusUpdaterWithConvkey(
			ICatfishUIBinder uibinder, 
			ICatfishClientInterface ifclient,
			CatfishMessageObject message) 
	{
		super(uibinder, ifclient, message, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
		// Reads the message in the constructor, so the message must be non-null when the executor
		// is created.
		Log.d(TAG, "Conv Key: " + mMessage.conversation_key);
	}

	@Override
	public void run() 
	{
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage catfishDataStorage = new CatfishDataStorage(catfishService);
		// As in the other updater, the sequence value is copied into the receive timestamp before
		// the update.
		mMessage.rcvtimestamp = mMessage.sequence;

		if(catfishDataStorage.updateMessageSentStatusWithConvkey(mMessage))
		{
			if (mMessage.messagetype == CatfishRESTAPI.MessageType.NIC_MESSAGE) {
				Cursor cursor = catfishDataStorage.getNicMessageList();
				postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.NIC_MESAGE", cursor));
			} else {
				Cursor cursor = catfishDataStorage.getChatConversation(mMessage);
				postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_CONVERSATION", cursor));
			}
		}else
		{
			// No response is posted on this path, so the client hears nothing of the failure.
			Log.d(TAG, "Message Delivery Status set to: SENT: FAIL: Conv key:" + mMessage.conversation_key);
		}
	}

}
