/*
 * Stores a comment on an object in the local database, updates that object's comment count, shows
 * the refreshed conversation to the client, and then queues the network send. The network send is
 * a broadcast to the friend list, or to pool members when the comment comes from a pool. The send
 * runnables report their outcome by posting UpdateSendMessageStatusToDB to the database thread.
 * That runnable sets the stored row to SENT or DROP and again passes a fresh conversation cursor
 * to the client on the main thread. All inner runnables read the outer instance's fields, which
 * are fixed once the constructor has run.
 */
package com.bradera.service;

import android.database.Cursor;

import com.bradera.pool.PoolDataStorage;
import com.bradera.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs once per comment. Every follow-up step is posted to a service handler or thread instead of
 * being called directly.
 */
public class SendObjectCommentExecutor implements Runnable  {
	private static final String 	TAG				= "SendObjectCommentExecutor";
	private volatile CatfishService mService 		= null;
	/**
	 * FROMPOOL and FROMPM are the allowed values of the from argument. Any value other than
	 * FROMPOOL takes the friend-list paths.
	 */
	public static final int 		FROMPOOL 		= 1;
	public static final int 		FROMPM			= 2;
	
	private String 			mPublisherpin		= null;
	public	ICatfishClientInterface mIfClient	= null;

	/**
	 * Doubles as the row's sequence for database updates and as the message sequence sent to the
	 * server.
	 */
	private long 					mSequence;
	private long 					mPublisherSequence;
	private long 					mObjSequence;
	private long                    mRcvTimestamp;
	private String	 				mConvKey;
	private int						mFrom;
	private String					mUsername;
	private String					mUserpin;
	private String					mRecipient;
	private String					mMessage;
	private String					mObjOwner;
	private String					mServer;
	private CatfishRESTAPI.MessageType		mMessageType;
	
	public SendObjectCommentExecutor(ICatfishClientInterface client,
			CatfishService svc,
			String server,
			String userpin,
			String username,
			String recipient,
			String message,
			long   objsequence,
			String objowner,
			CatfishRESTAPI.MessageType  messageType,
			int from,
			String publiserpin,
			long   publisersequence)
	{
		mIfClient		= client;
		mService		= svc;
		
		mServer			= server;
		mUserpin		= userpin;
		mUsername		= username;
		mRecipient		= recipient;
		mMessage		= message;
		mObjSequence    = objsequence;
		mMessageType	= messageType;
		mObjOwner		= objowner;
		mPublisherpin	= publiserpin;
		mPublisherSequence = publisersequence;

		// Taking the sequence once here means the stored row, the status updates and the network
		// call all use the same value.
		mSequence		= CatfishRESTAPI.uniqueMonotonicSequence();
		mRcvTimestamp   = mSequence;
		mFrom			= from;
		// For example, owner "u1" and object sequence 42 give "oc:u1:42". Storing, reloading and
		// status updates all locate the comment by this key.
		mConvKey		= "oc:" + mObjOwner + ":" + mObjSequence;
	}	
	
	/**
	 * Runs on the database thread. It rewrites only the delivery status of the row matched by user
	 * pin, conversation key, sequence and recipient.
	 */
	private class UpdateSendMessageStatusToDB implements Runnable {		
		private CatfishRESTAPI.MessageDeliveryStatus		mDeliveryStatus;
		
		public UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus deliverystatus) {
			mDeliveryStatus = deliverystatus;
		}
		
		@Override
		public void run() {
			Cursor cursor = null;
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			CatfishMessageObject message	= new CatfishMessageObject();
			
			message.userpin				= mUserpin;
			message.conversation_key	= mConvKey;
			message.sequence			= mSequence;
			message.recipient			= mRecipient;
			message.deliverystatus		= mDeliveryStatus;
			
			// Update the delivery status of the stored comment
			if(ds.updateObjectCommSentStatus(message)) {
				// Reload data from db and report it to the UI.
				if(mIfClient != null && !mIfClient.isFinish()) {
					// we just update the delivery status, store to db 
					cursor = ds.getObjectConversation(mConvKey);
					// Cursors are read on the database thread, but the client callback is posted
					// to the main handler.
					mService.postToMainHandler(new InvokeClientCallback(mIfClient, cursor));
				}
			} else {
				Log.e(TAG, "SEND STATUS COMMENT: UPDATE SEND STATUS FAIL: " + message.deliverystatus.ordinal());
			}
			// Runs on both branches, so the temporary message object is cleaned up whether or not
			// the update succeeded.
			message.cleaningup();
		}
	};
	
	/**
	 * Checks isFinish again when it runs, because the client may have finished between posting and
	 * execution.
	 */
	private class InvokeClientCallback implements Runnable {
		private ICatfishClientInterface mIfClient;
		private Cursor mCursor;

		public InvokeClientCallback(ICatfishClientInterface client, Cursor cursor) {
			mCursor = cursor;
			mIfClient = client;
		}

		@Override
		public void run() {
			if(!mIfClient.isFinish()){
				mIfClient.onDatabaseResponse("com.bradera.db.GET_OBJCOMM_CONVERSATION_KEY", mCursor, 0);  
			}
		}
	}
	
	
	@Override
	public void run() 
	{
		CatfishDataStorage ds = new CatfishDataStorage(mService); 
		
		CatfishMessageObject	message = new CatfishMessageObject(); 
		message.senderpin	= mUserpin;
		message.sendername	= mUsername;
		message.recipient	= mRecipient;
		message.messagetype	= mMessageType;
		message.rcvtimestamp = mRcvTimestamp;
		message.conversation_key = mConvKey;
		// Every comment is stored as QUEUEING first. Only the send runnables later move it to SENT
		// or DROP.
		message.deliverystatus	= CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;
		message.sequence	= mSequence;  
        message.object_sequence = mObjSequence;
        message.object_owner    = mObjOwner;
		message.message		= mMessage;
		
		byte[] autf8bytes = null;
		try {
			// The size limits below count UTF-8 bytes, not characters. For example, 600 two-byte
			// characters give 1200 bytes, which passes the 1024 threshold.
			autf8bytes = mMessage.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Only the stored type is changed. A 2000-byte pool comment is saved as
		// LONGOBJECTCOMMENT_POOL, while mMessageType, which is sent to the server, keeps its
		// original value.
		if (autf8bytes.length > 1024) {
			if(mFrom == FROMPOOL) {
				message.messagetype = CatfishRESTAPI.MessageType.LONGOBJECTCOMMENT_POOL;
			} else {
				message.messagetype = CatfishRESTAPI.MessageType.LONGOBJECTCOMMENT;
			}
		} 
		
		// store message to db, next retrieve conversation to update to UI.
		if(ds.storeObjectComment(message)) 
		{
			// Pool comments update the count through PoolDataStorage. All other comments update it
			// through CatfishDataStorage.
			if(mFrom == FROMPOOL) {
				PoolDataStorage dsp = new PoolDataStorage(mService);
				dsp.increaseObjCommCount(message);
			} else {
				ds.increaseObjCommCount(message);
			}

			// The client sees the new row right away, still in QUEUEING state, before any network
			// work.
			if(mIfClient != null && !mIfClient.isFinish()){
				Cursor cursor = ds.getObjectConversation(mConvKey); 			
				// Call back to UI to update the UI   
				mService.postToMainHandler(new InvokeClientCallback(mIfClient, cursor)); 
			}

			// These tests use the type passed in, not the stored type. For example, a 5000-byte
			// OBJECTCOMMENT goes to the long-message handler. A 20000-byte one fails the 10240
			// bound and falls through to the normal broadcast.
			if(mMessageType == CatfishRESTAPI.MessageType.OBJECTCOMMENT && 
					autf8bytes.length > 1024 && autf8bytes.length < 10240) {
				mService.postToLongMessageHandler(new LongMessageRunnable(mIfClient, message)); 
			} else if (mMessageType == CatfishRESTAPI.MessageType.LONGOBJECTCOMMENT_POOL && 
					autf8bytes.length > 1024 && autf8bytes.length < 10240) {
				// long pool comments are not sent
			} else {
				if(mFrom == FROMPOOL) {
					mService.postToServiceHandler(new BcastCommentToPoolMember()); 
				} else {
					mService.postToServiceHandler(new BcastCommentToFriendList()); 
				}
			}
		} else {
			// When the write fails, nothing is sent. The client still gets a reloaded conversation
			// so its view matches the database.
			Log.e(TAG, "SEND OBJECT COMMENT: Write to DB FAIL: DROP !!!");
			if(mIfClient != null && !mIfClient.isFinish()){
				Cursor cursor = ds.getObjectConversation(mConvKey); 			
				// Call back to UI to update the UI
				mService.postToMainHandler(new InvokeClientCallback(mIfClient, cursor)); 
			}
		}
	}
	
	/**
	 * Keeps the client and the stored message, but its run only logs.
	 */
	public class LongMessageRunnable implements Runnable {
		private ICatfishClientInterface mInterfaceClient 	= null;
		private CatfishMessageObject message				= null; 
		
		public LongMessageRunnable(ICatfishClientInterface iclient, CatfishMessageObject msg) {
			mInterfaceClient = iclient;
			message = msg;
		}

		@Override
		public void run() { 
			Log.e("SendObjectCommentExecutor", "NOT DEVELOPED YET");
		} 
	}
	
	
	/**
	 * Implements IDropableRunnable so the service can count retries through the schedule number
	 * and age. The service calls dropRunnable when it gives up.
	 */
	private class BcastCommentToFriendList implements Runnable, IDropableRunnable {
		/**
		 * Set once when the runnable is created and kept across retries, so the age counts from
		 * the first attempt.
		 */
		private long  mAge					= System.currentTimeMillis();
		private CatfishRESTAPI		catfishRestAPI	= null;
		public  int	  scheduleNum			= 0;

		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
		}

		@Override
		public int getScheduleNum() {
			return scheduleNum;
		}

		@Override
		public long getAge() {
			return mAge;
		}

		/**
		 * Marks the stored comment DROP through the same database-thread update used for send
		 * results.
		 */
		@Override
		public void dropRunnable() {
			Log.e(TAG, "SEND STATUS COMMENT: SEND ERROR: DROP BY SERVICE !!!");
			mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus.DROP));
		}

		@Override
		public void run() {
			// Calls catfishRestAPI, which is only set through setRestAPI, so the service must
			// inject the API before running this.
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.friendlistBcast(
					mServer,
					mUserpin,
					mUsername,
					mMessageType.ordinal(),
					mRecipient,
					mMessage,
					mSequence,
					mObjSequence,
					mObjOwner);

			// A success marks the row SENT. A failure reschedules this same instance, so
			// scheduleNum and mAge carry over. Any other result marks the row DROP without
			// retrying.
			if (result.hasSuccess()) {
				// UPDATE DB	
				mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus.SENT));
				Log.e(TAG,"object komen send:"+mMessageType.ordinal());
			} else {
				if (result.hasFailure()) {
					// schedule for retry
					mService.scheduleRunnableToService(this);
				} else {
					Log.e(TAG, "SEND STATUS COMMENT: SEND ERROR: DROP !!!");
					mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				}
			}
			// Runs after every outcome, including a reschedule, so each attempt releases its own
			// result.
			result.cleaningup();	
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;
		}
	}
	
	/**
	 * Does the same retry and drop handling as the friend-list broadcast, but sends to the
	 * publisher's conference identified by publisher pin and sequence.
	 */
	private class BcastCommentToPoolMember implements Runnable, IDropableRunnable {
		private long  mAge					= System.currentTimeMillis();
		private CatfishRESTAPI		catfishRestAPI	= null;
		public  int	  scheduleNum			= 0;

		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
		}

		@Override
		public int getScheduleNum() {
			return scheduleNum;
		}

		@Override
		public long getAge() {
			return mAge;
		}

		@Override
		public void dropRunnable() {
			Log.e(TAG, "SEND Object COMMENT: SEND ERROR: DROP BY SERVICE !!!");
			mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus.DROP));
		}

		@Override
		public void run() {
			// Wraps the text with the object owner and sequence into one JSON string, because the
			// conference call has no separate fields for them.
			JSONObject object = new JSONObject();
			// If building the JSON fails, the payload falls back to the plain message text.
			String payload = mMessage;
			try {
				object.put("message", mMessage);  
				object.put("objectowner", mObjOwner);
				object.put("objectsequence", mObjSequence);
				payload = object.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.conferenceSendMessage(
					mServer,
					mUserpin,
					mUsername,
					mPublisherpin,
					mPublisherSequence,
					mMessageType.ordinal(),
					payload,
					mSequence);

			if (result.hasSuccess()) {
				// UPDATE DB
				mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus.SENT));
				Log.e(TAG,"object komen send:"+mMessageType.ordinal());
			} else {
				if (result.hasFailure()) {
					// schedule for retry
					mService.scheduleRunnableToService(this);
				} else {
					Log.e(TAG, "SEND STATUS COMMENT: SEND ERROR: DROP !!!");
					mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				}
			}
			result.cleaningup();	
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			// Must be called before run, because run uses catfishRestAPI.
			catfishRestAPI = restApi;
		}
	}
	
}
