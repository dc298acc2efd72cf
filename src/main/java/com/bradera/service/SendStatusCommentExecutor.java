/*
 * Sends a user's comment on a status object. It records the comment locally as queued, pushes it
 * to the server as a friend-list broadcast, and writes back the final delivery status. run() fills
 * a CatfishMessageObject from the fields set by initSendStatusCommentExecutor, stores it, and
 * refreshes the client. It then either hands a long plain comment to LongMessageRunnable for a
 * file upload, or schedules BcastCommentToFriendList. The broadcast runnables reschedule
 * themselves on failure and report SENT or DROP through UpdateSendMessageStatusToDB, which rereads
 * the shared fields such as mSequence and mConvKey, so those must not change after run() has set
 * them.
 */
package com.bradera.service;

import android.database.Cursor;

import com.bradera.linkpreview.LinkViewUtils;
import com.bradera.linkpreview.SelfLinkPreviewChecker;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.svcpersistent.CommonMessageInfo;
import com.bradera.svcpersistent.CommonPersistentExecutorBase;
import com.bradera.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isResumeProcess, getResumeUploadData, updateTaskState and deleteTaskState come from
 * CommonPersistentExecutorBase, and every call here keys the task state by the comment's sequence
 * written as a decimal string.
 */
public class SendStatusCommentExecutor extends CommonPersistentExecutorBase implements Runnable {

	private final static String TAG = "SendStatusCommentExecutor";

	private String mServer = null;
	private String mUserpin = null;
	private String mUsername = null;
	private String mRecipient = null;
	private String mMessage = null;
	private long   mSequence = 0L;
	private long   mObjSequence = 0L;
	private long   mRcvTimestamp = 0L;
	private String mConvKey = null;
	/**
	 * Overwritten by initSendStatusCommentExecutor, and switched to LONGSTATUSCOMMENT by
	 * LongMessageRunnable; the broadcasts send its ordinal as the type.
	 */
	private MessageType mMessageType = MessageType.STATUSCOMMENT;
	
	/**
	 * Shared with the inner runnables, which are handed to other handlers and read this field when
	 * they run.
	 */
	private volatile CatfishService mService = null;
	private ICatfishClientInterface mIfClient = null;
	
	/**
	 * Holds only the comment text, which buildMessage passes as the selection for
	 * getContactInfoList.
	 */
	private String[] mSelected_contacts = null;
	/**
	 * When true, run() sends mMessage as given, even for PROMOTECONTACT.
	 */
	private boolean mResend = false;

	/**
	 * Writes a delivery status for this comment, matched by userpin, conversation key, sequence
	 * and recipient, all read from the outer fields at run time.
	 */
	private class UpdateSendMessageStatusToDB implements Runnable {

		private MessageDeliveryStatus mDeliveryStatus;

		public UpdateSendMessageStatusToDB(MessageDeliveryStatus deliverystatus) {
			mDeliveryStatus = deliverystatus;
		}

		@Override
		public void run() {
	
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			CatfishMessageObject message = CatfishMessageObject.obtain();
			message.userpin = mUserpin;
			message.conversation_key = mConvKey;
			message.sequence = mSequence;
			message.recipient = mRecipient;
			message.deliverystatus = mDeliveryStatus;
			// The client is refreshed only when the status row was updated; on failure the ordinal
			// of the status is logged instead.
			if (ds.updateMessageSentStatusWConvkey(message, null)) {
				if ( null != mIfClient ) {
					if ( ! mIfClient.isFinish()) {
						Cursor cursor = ds.getChatConversation(mConvKey);
						mService.postToMainHandler(new InvokeClientCallback(mIfClient, cursor));
					}
				}
			} else {
				Log.e(TAG,"SEND STATUS COMMENT: UPDATE SEND STATUS FAIL: " + 
						String.valueOf(message.deliverystatus.ordinal()));
			}
			// The message came from obtain(), so it is handed back once the update is done.
			message.recycle();
		}
	}

	
	/**
	 * Hands a conversation cursor to the client's onDatabaseResponse.
	 */
	private class InvokeClientCallback implements Runnable {

		private Cursor mCursor;
		private ICatfishClientInterface mIfClient;
 
		public InvokeClientCallback(ICatfishClientInterface client, Cursor cursor) {
			mCursor = cursor;
			mIfClient = client;
		}

		public void run() {
			// isFinish is checked again here because the client can finish between posting and
			// running.
			if (! mIfClient.isFinish()) {
				mIfClient.onDatabaseResponse("com.bradera.db.GET_STATCOMM_CONVERSATION_KEY", mCursor, 0);
			}
		}
	}

    /**
     * Same broadcast as BcastCommentToFriendList, but it sends the text passed to its constructor,
     * and its drop path leaves the task state in place.
     */
    private class BcastLongCommentToFriendList implements Runnable, IDropableRunnable {

    	private String longMessage = null;
    	private long   mAge = 0L;
    	private CatfishRESTAPI catfishRestAPI = null;
    	/**
    	 * The schedule count and age are exposed through IDropableRunnable; nothing shown here
    	 * reads them.
    	 */
    	public int scheduleNum = 0;
    
        public BcastLongCommentToFriendList(String message) {
        	mAge = System.currentTimeMillis();
       	    longMessage = message;
        }
        
        public void incraseScheduleNum() {
        	scheduleNum++;
        }
        
        public int getScheduleNum() {
        	return scheduleNum;
        }
        
        public long getAge() {
        	return mAge;
        }

        public void dropRunnable() {
			Log.e(TAG,"SEND STATUS COMMENT: SEND ERROR: DROP BY SERVICE !!!");
			mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(MessageDeliveryStatus.DROP));
        }

        @Override
        public void run() {
			CatfishRESTAPI.CatfishResult result =
				catfishRestAPI.friendlistBcast(mServer,mUserpin,mUsername,mMessageType.ordinal(),
						           mRecipient,longMessage,mSequence,mObjSequence,mRecipient);
			// There are three outcomes. Success marks the comment SENT. A failure reschedules this
			// same runnable. Any other result marks it DROP.
			if (result.hasSuccess()) {
				mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(MessageDeliveryStatus.SENT));
			} else if (result.hasFailure()) {
				// The server host is fetched again before retrying, so a retry may go to a
				// different host than the first attempt.
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this,1);
			} else {
				Log.e(TAG,"SEND STATUS COMMENT: SEND ERROR: DROP !!!");
				mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(MessageDeliveryStatus.DROP));
			}
			result.cleaningup();
        }
        
        
        public void setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }
    }
    
    /**
     * Handles a plain comment over 1024 UTF-8 bytes. It saves the full text to a file and uploads
     * that file through StatusDataBcastUploadExecutor with a short text preview.
     */
    public class LongMessageRunnable implements Runnable {

    	private CatfishMessageObject message = null;
    	private ICatfishClientInterface mInterfaceClient = null;

        public LongMessageRunnable(ICatfishClientInterface iclient,CatfishMessageObject msg) {
        	mInterfaceClient = iclient;
        	message = msg;
        }

        @Override
        public void run() {
    		String filepath = (new LongMessageExecutor(message.message,message.sequence)).saveSentLongMessageToFile();
    		// run() sends only comments over 1024 bytes here, so the text is expected to be longer
    		// than the preview length.
    		String previewMsg = message.message.substring(0, LongMessageExecutor.LONG_MESSAGE_CHAR_PREVIEW);
    		// This changes the outer field, so any later read of mMessageType sees
    		// LONGSTATUSCOMMENT.
    		mMessageType = MessageType.LONGSTATUSCOMMENT;
    		mService.postToDBHandler(
        					new StatusDataBcastUploadExecutor(
        							mService,
        							mInterfaceClient, 
        							null,
        				            CatfishService.getCurrentServerHost(),
        				            mUserpin, 
        				            mRecipient,
        				            filepath,
        				            "_longmessage_",
        				            mObjSequence,
        				            null,
        				            "text",
        				            previewMsg,
        				            message.sequence));
    		// The message is a reference copy made in run(), so it is released here after its text
    		// and sequence have been used.
    		message.recycle();
	        }
    }

	
	/**
	 * Broadcasts mMessage for this comment and clears its saved task state once the outcome is
	 * final.
	 */
	private class BcastCommentToFriendList implements Runnable, IDropableRunnable {

    	private long   mAge = 0L;
    	private CatfishRESTAPI catfishRestAPI = null;
    	public int scheduleNum = 0;
    
        public BcastCommentToFriendList() {
        	mAge = System.currentTimeMillis();
        }
        
        public void incraseScheduleNum() {
        	scheduleNum++;
        }
        
        public int getScheduleNum() {
        	return scheduleNum;
        }
        
        public long getAge() {
        	return mAge;
        }
        
        public void dropRunnable() {
			Log.e(TAG,"SEND STATUS COMMENT: SEND ERROR: DROP BY SERVICE !!!");
			// The task state is deleted before DROP is written, so a dropped comment is not
			// resumed later.
			deleteTaskState(String.valueOf(mSequence), false);
	    	mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(MessageDeliveryStatus.DROP));
        }

        @Override
        public void run() {
		CatfishRESTAPI.CatfishResult result =
			catfishRestAPI.friendlistBcast(mServer,mUserpin,mUsername,mMessageType.ordinal(),
					                       mRecipient,mMessage,mSequence,mObjSequence,mRecipient);

		if (result.hasSuccess()) {
            // The task state is cleared only on success or drop; a failure keeps it, because the
            // same runnable is rescheduled.
            deleteTaskState(String.valueOf(mSequence), false);
			mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(MessageDeliveryStatus.SENT));
			Log.e(TAG, "sattus komen send:"+mMessageType.ordinal());
		} else if (result.hasFailure()) {
			mServer = CatfishService.getServerHost();
			mService.scheduleRunnableToService(this,1);
		} else {
            deleteTaskState(String.valueOf(mSequence), false);
			Log.e(TAG,"SEND STATUS COMMENT: SEND ERROR: DROP !!!");
			mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(MessageDeliveryStatus.DROP));
		}
		result.cleaningup();
        }
        
        public void setRestAPI(CatfishRESTAPI restApi) {
            catfishRestAPI = restApi;
        }
    }

	public SendStatusCommentExecutor(ICatfishClientInterface client, CatfishService svc,
			String server, String userpin, String username,
			String recipient, String message, long objsequence,
			MessageType messageType) {
        initSendStatusCommentExecutor(client, svc, server,
        		userpin, username, recipient, message,
        		objsequence, messageType, false);
	}

	public SendStatusCommentExecutor(ICatfishClientInterface client, CatfishService svc,
			String server, String userpin, String username,
			String recipient, String message, long objsequence,
			MessageType messageType, boolean bresend) {
        initSendStatusCommentExecutor(client, svc, server,
        		userpin, username, recipient, message,
        		objsequence, messageType, bresend);
	}

	/**
	 * Copies the arguments into fields and derives the sequence, the timestamp and the
	 * conversation key. run() relies on all of them.
	 */
	public void initSendStatusCommentExecutor(ICatfishClientInterface client, CatfishService svc,
		String server, String userpin, String username,
		String recipient, String message, long objsequence,
		MessageType messageType, boolean bresend) {
        mIfClient = client;
        mService = svc;
        mServer = server;
        mUserpin = userpin;
        mUsername = username;
        mRecipient = recipient;
        mMessage = message;
        mObjSequence = objsequence;
        mMessageType = messageType;
        mResend = bresend;

		// The message text becomes the only entry of the contact selection used by buildMessage.
		String[] selection = {message};
		mSelected_contacts = selection;
		// A fresh sequence also serves as the receive timestamp; run() replaces both when
		// resuming.
		mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
        mRcvTimestamp = mSequence;
        // For recipient "abc" and objsequence 42 the key is "sc:abc:42", which groups every
        // comment on one status object.
        mConvKey = "sc" + ":" + 
			mRecipient + ":" + String.valueOf(objsequence);
    }

	@Override
	public void run() {
		Log.e(TAG,"~~~~~~~~~SendStatusCommentExecutor:" + mSequence);
		// A resumed task takes the sequence saved as its task key, so the DB row and task state
		// match the first attempt.
		if (isResumeProcess()) {
			mSequence = Long.parseLong(getResumeUploadData().mKey);
			mRcvTimestamp = mSequence;
		}
		CatfishDataStorage ds = new CatfishDataStorage(mService);
		FriendListDataStorage fds = new FriendListDataStorage(mService);
		CatfishMessageObject message = CatfishMessageObject.obtain();
        message.userpin = mUserpin;
		message.username = mUsername;
		message.recipient = mRecipient;
		message.senderpin = mUserpin;
        message.messagetype = mMessageType;
        message.rcvtimestamp = mRcvTimestamp;
		message.conversation_key = mConvKey;
		message.deliverystatus = MessageDeliveryStatus.QUEUEING;
		message.sequence = mSequence;
		message.object_sequence = mObjSequence;
		message.object_owner = mRecipient;

		// PROMOTECONTACT comments carry a JSON contact list built from storage rather than the raw
		// text, unless this is a resend.
		if (!mResend) {
			if ( mMessageType == MessageType.PROMOTECONTACT ) {
				message.message = buildMessage(fds);
	        } else {
	        	message.message = mMessage;
			}
		} else {
			message.message = mMessage;
		}
		// The recent-updates entry is always stored as STATUSCOMMENT; the real type is restored
		// right after.
		message.isUserComment = true;
		message.messagetype = MessageType.STATUSCOMMENT;
		ds.addRecentupdates(message);
		message.messagetype = mMessageType;

		// Sticker size fields are moved out of the JSON into the message. For
		// {"id":"x","stickerHeight":120,"stickerWidth":80} the height becomes 120, the width 80,
		// and the text {"id":"x"}.
		if(MessageType.STIKER_MESSAGE_STATUS == mMessageType){
			try {
				JSONObject object = new JSONObject(message.message);
				try{
					// A missing key makes remove return null, so toString throws and the size
					// falls back to 0.
					message.stickerheight =Integer.parseInt(object.remove("stickerHeight").toString());
				}catch (Exception e) {
					message.stickerheight = 0;
				}
				try{
					message.stickerwidth = Integer.parseInt(object.remove("stickerWidth").toString());
				}catch (Exception e) {
					message.stickerwidth = 0;
				}
				message.message = object.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
		// A resumed comment was stored on its first run, so this path only records the task state
		// again and queues the broadcast.
		if (isResumeProcess()) {
			updateTaskState(String.valueOf(mSequence),mRecipient,mMessageType.ordinal(),
            		CommonMessageInfo.MessageContext.STATUS_COMMENT_MESSAGE.ordinal(),
            		null,true);
			mService.postToServiceHandler(new BcastCommentToFriendList(),1);
		} else {
    		byte[] autf8bytes = null;
    		try {
				autf8bytes = mMessage.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The limit counts bytes, not characters: 400 characters of 3 bytes each make 1200
			// bytes, so that comment is stored as LONGSTATUSCOMMENT.
			if (autf8bytes.length > 1024) {
				message.messagetype = MessageType.LONGSTATUSCOMMENT;
			} // else let the original commet go

            if (ds.storeUserMessageWConvKey(message, null)) {
                //linkPreview
                if (message.messagetype == MessageType.STATUSCOMMENT) {
                    String firstLink = LinkViewUtils.getFirstLinkCapture(message.message);

                    Log.d("SendStatusCommentExecutor", "SELF_SC, captured:" + firstLink);
                    // An empty capture means no link was found in the text.
                    if (!firstLink.equals("")) {
                        CatfishMessageObject objMsg = message.getRefCopy();
                        objMsg.first_url = firstLink;
                        objMsg.senderpin = objMsg.userpin;

                        getCatfishService().postToDBHandler(
                                new SelfLinkPreviewChecker(mIfClient, getCatfishService(), objMsg, SelfLinkPreviewChecker.ACTION_TYPE_ADD_MY_STATUS_COMMENT_PREVIEW)
                        );

                    }
                }

                if ( null != mIfClient ) {
                    if ( ! mIfClient.isFinish()) {
                        Cursor cursor = ds.getChatConversation(mConvKey);
                        mService.postToMainHandler(new InvokeClientCallback(mIfClient, cursor));
                    }
                }
                // This tests mMessageType, not message.messagetype. A long comment of another
                // type, such as PROMOTECONTACT, still uses the normal broadcast below.
                if (mMessageType == MessageType.STATUSCOMMENT &&
                        autf8bytes.length > 1024) {
                    // The long path passes a reference copy, so the recycle below does not release
                    // the instance that LongMessageRunnable still uses.
                    mService.postToLongMessageHandler(new LongMessageRunnable(mIfClient, message.getRefCopy()));

                } else {
                    // The task state is saved before the broadcast is queued, so an interrupted
                    // send can be resumed with the same sequence.
                    updateTaskState(String.valueOf(mSequence), mRecipient, mMessageType.ordinal(),
                            CommonMessageInfo.MessageContext.STATUS_COMMENT_MESSAGE.ordinal(),
                            null, true);
                    mService.postToServiceHandler(new BcastCommentToFriendList(), 1);
                }
            } else {
                // If the write fails, nothing is broadcast, but the client is still refreshed from
                // the stored conversation.
                Log.e(TAG, "SEND STATUS COMMENT: Write to DB FAIL: DROP !!!");
                if (null != mIfClient) {
                    if (!mIfClient.isFinish()) {
                        Cursor cursor = ds.getChatConversation(mConvKey);
                        mService.postToMainHandler(new InvokeClientCallback(mIfClient, cursor));
                    }
                }
            }


			message.recycle();
		}
	}

	/**
	 * Builds {"contacts":[{"pin":...,"name":...},...],"count":"N"} from the contact rows, where N
	 * is the row count as a string. No rows gives an empty array and "0".
	 */
	private String buildMessage(FriendListDataStorage ds){
		Cursor cursor = ds.getContactInfoList(mSelected_contacts);
		cursor.moveToFirst();
		int numarray = cursor.getCount();
		int nfrdnameindex = cursor.getColumnIndex("friendname");
		int nfrdpinindex = cursor.getColumnIndex("friendpin");
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < numarray; i++) {
				JSONObject obj = new JSONObject();
				obj.put("pin", cursor.getString(nfrdpinindex));
				obj.put("name", cursor.getString(nfrdnameindex));
				array.put(obj);
				cursor.moveToNext();
			}
			object.put("contacts", array);
			object.put("count", String.valueOf(numarray));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// mMessage is overwritten, so the UTF-8 length check and the broadcast in run() use this
		// JSON, not the original text.
		mMessage = object.toString();
		cursor.close();

		return mMessage;
	}
}
