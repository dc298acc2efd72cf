/*
 * Sends a private message in two stages. run() writes a queued copy into chat storage, updates the
 * recipient's activity and last message, and calls doPostProcessToNetworkThread() to hand the
 * original message to a network or long-message handler. It then posts the refreshed conversation
 * cursor back to the client, while a resumed task skips straight to the hand-off. Subclasses
 * change the stored type and the hand-off by overriding doLongMessageCheck(), getMessageType() and
 * doPostProcessToNetworkThread().
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.linkpreview.LinkViewUtils;
import com.bradera.linkpreview.SelfLinkPreviewChecker;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.uiresponse.CUIDatabaseResponse;
import com.bradera.service.uisvcexec.UIClientSendMessageExecutor;
import com.bradera.svcpersistent.CommonMessageInfo;
import com.bradera.util.Log;

import java.io.UnsupportedEncodingException;

public class CUIDBSendMessageExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBSendMessageExecutor";
	/**
	 * A message whose encoded form is longer than this many bytes is treated as a long message.
	 */
	private final int LONG_MESSAGE_SIZE = 1024;
	/**
	 * doLongMessageCheck() sets this field and doPostProcessToNetworkThread() reads it, so the
	 * check has to run before the hand-off.
	 */
	protected byte[] mAutf8bytes = null;

	public CUIDBSendMessageExecutor(ICatfishUIBinder binder, ICatfishClientInterface clientif,
			CatfishMessageObject cmo) {
		super(binder, clientif, cmo, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
	}

	/**
	 * Encodes the text as UTF-8, falling back to the platform default charset if UTF-8 is reported
	 * unsupported. It returns LONG_MESSAGE above 1024 bytes and MESSAGE otherwise: 1024 bytes
	 * stays MESSAGE and 1025 becomes LONG_MESSAGE. Because bytes are counted, multi-byte text can
	 * be long with fewer than 1024 characters. A null message or text returns MESSAGE and leaves
	 * mAutf8bytes unset.
	 */
	protected CatfishRESTAPI.MessageType doLongMessageCheck() {
		CatfishRESTAPI.MessageType	nmsgtype = CatfishRESTAPI.MessageType.MESSAGE;
		if (mMessage == null || mMessage.message == null)
			return nmsgtype;
		try {
			mAutf8bytes = mMessage.message.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			mAutf8bytes = mMessage.message.getBytes();
			e.printStackTrace();
		}
		if (mAutf8bytes.length > LONG_MESSAGE_SIZE) {
			nmsgtype = CatfishRESTAPI.MessageType.LONG_MESSAGE;
		}
		return nmsgtype;
	}

	protected CatfishRESTAPI.MessageType getMessageType() {
		return CatfishRESTAPI.MessageType.MESSAGE;
	}
	
	/**
	 * A short message has its task state recorded as a private message and goes to the service
	 * handler through UIClientSendMessageExecutor. A longer one goes to the long-message handler
	 * with the CREATEJSONMESSAGE_CHAT_SENDVIADS operation.
	 */
	protected void doPostProcessToNetworkThread() {
		if (mAutf8bytes.length <= LONG_MESSAGE_SIZE) {
			
			updateTaskState(String.valueOf(mMessage.sequence), this.mMessage.recipient, 
					getMessageType().ordinal(),
					CommonMessageInfo.MessageContext.PRIVATE_MESSAGE.ordinal(),
					null,
					true);
			Log.d(TAG, "-- sendMessage to service executor");
			getCatfishService().postToServiceHandler(new UIClientSendMessageExecutor(
					mIBinder, 
					getCatfishService(), 
					// The current server host
					getCatfishService().getCurrentServerHost(),
					// The catfish client
					mIfclient,
					// Message
					mMessage), 1);	
		}
		else {
			getCatfishService().postToLongMessageHandler(
					new CUIDatabaseRequestExecutor.LongMessageRunnable(mIBinder, mIfclient, mMessage, CatfishUIBinder.LongMessageOperation.CREATEJSONMESSAGE_CHAT_SENDVIADS));
		}
	}

	@Override
	public void run() {
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage ds = new CatfishDataStorage(catfishService);
		FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

		CatfishMessageObject ds_msg = new CatfishMessageObject();
		ds_msg.userpin = this.mMessage.userpin;
		ds_msg.recipient = this.mMessage.recipient;
		ds_msg.username = this.mMessage.username;
		ds_msg.messagetype =  getMessageType();
		ds_msg.message = this.mMessage.message;

		// The sequence doubles as the receive timestamp of the locally stored copy.
		ds_msg.rcvtimestamp = this.mMessage.sequence;
		ds_msg.sequence = this.mMessage.sequence;
		ds_msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;
		
		// This overwrites the type set above; in this class a short text becomes MESSAGE and one
		// over the limit becomes LONG_MESSAGE.
		ds_msg.messagetype = doLongMessageCheck();
		
		// Sticker dimensions are copied only when getMessageType() reports STIKER_MESSAGE.
		if(getMessageType() == CatfishRESTAPI.MessageType.STIKER_MESSAGE) {
			ds_msg.stickerheight = mMessage.stickerheight;
			ds_msg.stickerwidth = mMessage.stickerwidth;
		}

		// On resume, storage, friend updates and the conversation reply are skipped and only the
		// hand-off runs.
		if(isResumeProcess()) {
			doPostProcessToNetworkThread();
		} else {
			// If the store fails, there is no hand-off and no reply.
			if (ds.storeUserMessage(ds_msg)) {

				// A link preview is requested only for plain text. An empty result from
				// getFirstLinkCapture means no link; otherwise the checker gets a reference copy
				// carrying the link, with the sequence as timestamp and the user's own pin as
				// sender.
				if(ds_msg.messagetype == CatfishRESTAPI.MessageType.MESSAGE) {
					final String firstLink = LinkViewUtils.getFirstLinkCapture(ds_msg.message);
					Log.d(TAG, "SELF_PM, captured:" + firstLink);
					if(!(firstLink.equals(""))) {
						CatfishMessageObject objMsg = ds_msg.getRefCopy();
						objMsg.first_url = firstLink;
						objMsg.rcvtimestamp = objMsg.sequence;
						objMsg.senderpin = objMsg.userpin;
						getCatfishService().postToDBHandler(
								new SelfLinkPreviewChecker(
										this.mIfclient, getCatfishService(), 
										objMsg, SelfLinkPreviewChecker.ACTION_TYPE_ADD_MY_PRIVATE_CHAT_PREVIEW));
							
					}					
				}

				// The friend updates read the original message's fields, including its own
				// delivery status, rather than the queued copy's.
				fds.setFriendLastActivity(mMessage.recipient, mMessage.sequence);
				fds.updateActivityCount(mMessage.recipient, 0x000258);
				
				fds.updateLastChatActivity(mMessage.recipient, mMessage.sequence);

				fds.setLastMessage(true, mMessage.recipient, mMessage.sequence, mMessage.message,
						mMessage.deliverystatus.ordinal(), ds_msg.messagetype.ordinal(), null);

				doPostProcessToNetworkThread();
				
				// The key is userpin:recipient, so pins A and B give "A:B"; it selects the
				// conversation that is re-read for the reply.
				ds_msg.conversation_key = this.mMessage.userpin+":"+this.mMessage.recipient;
				Cursor cursor = ds.getChatConversation(ds_msg);

				postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_CONVERSATION", cursor));
			}
		}

	}
}
