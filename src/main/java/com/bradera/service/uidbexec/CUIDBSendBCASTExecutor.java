/*
 * Queues a broadcast message for several recipients. Inside one storage transaction, run() stores
 * a local copy per recipient and updates that recipient's activity and last message. It then joins
 * the recipients into a comma-separated list on the original message and passes the message to
 * UIClientSendBCASTMessageExecutor through the service handler.
 */
package com.bradera.service.uidbexec;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.uisvcexec.UIClientSendBCASTMessageExecutor;
import com.bradera.setting.CatfishPreferences;

public class CUIDBSendBCASTExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBSendMessageExecutor";

	public CUIDBSendBCASTExecutor(ICatfishUIBinder binder, ICatfishClientInterface clientif,
			CatfishMessageObject cmo) {
		super(binder, clientif, cmo, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
	}

	@Override
	public void run() {

		CatfishService catfishService = getCatfishService();
		CatfishDataStorage ds = new CatfishDataStorage(catfishService);
		FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
		
		// One object serves as the local copy for every recipient; only rcvtimestamp and recipient
		// are reassigned on each pass, and the other fields stay as set here.
		CatfishMessageObject ds_msg = new CatfishMessageObject();
		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		ds_msg.userpin = this.mMessage.userpin;
		ds_msg.username = prefs.getString("username", null);
		ds_msg.messagetype = CatfishRESTAPI.MessageType.BCASTMESSAGE;
		ds_msg.message = this.mMessage.message;
		ds_msg.sequence = this.mMessage.sequence;
		ds_msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTQUEUE;
		
		String rcpts = new String();
		final int numarray = this.mMessage.recipients.length;

		// ncount is the number of recipients still left after the current one, so a comma follows
		// every name but the last: for a, b, c it goes 2, 1, 0 and yields "a,b,c".
		int ncount = numarray - 1;
		// The transaction spans all recipients; if any call throws, setTransactionSuccessful is
		// skipped and the finally block ends the transaction without marking it successful.
		ds.beginTransaction();
		try {
			for (int i = 0; i < numarray; i++) {

				// A fresh monotonic value gives each stored copy its own receive timestamp, and
				// the same value becomes that friend's last activity.
				ds_msg.rcvtimestamp = mIBinder.getUniqueMonotonic();
				ds_msg.recipient = this.mMessage.recipients[i];
				
				ds.storeUserMessage(ds_msg);

				fds.setFriendLastActivity(this.mMessage.recipients[i], ds_msg.rcvtimestamp);
				fds.updateActivityCount(this.mMessage.recipients[i], 0x000258);
								
				fds.updateLastChatActivity(this.mMessage.recipients[i], ds_msg.rcvtimestamp);
				
				fds.setLastMessage(true, this.mMessage.recipients[i], this.mMessage.sequence,
						this.mMessage.message, this.mMessage.deliverystatus.ordinal(),
						this.mMessage.messagetype.ordinal(), null);

				if (ncount > 0)
				{
					rcpts += this.mMessage.recipients[i] + ",";
				}
				else
				{
					rcpts += this.mMessage.recipients[i];
				}
				ncount--;
			}
			ds.setTransactionSuccessful();
		} finally {
			ds.endTransaction();
		}
		// The joined list overwrites the single recipient field before the message is passed on.
		this.mMessage.recipient = rcpts;

		getCatfishService().postToServiceHandler(new UIClientSendBCASTMessageExecutor(
				mIBinder, getCatfishService(), 
				// The current server host
				getCatfishService().getCurrentServerHost(),
				// The catfish client
				mIfclient,
				// Message
				mMessage), 1);

	}

}
