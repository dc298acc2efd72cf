/*
 * Records or removes one user's reaction (like, funny, pret or flag) to a comment, then broadcasts
 * it to the server, retrying while failures are transient. The constructor maps the type string to
 * a MessageType. It also builds a per-reaction key from the comment owner, comment sequence and
 * user pin, plus the key of the status conversation that is reloaded for the client. run() either
 * only checks which of the four reactions exist, when cek is set, or toggles the stored reaction.
 * It then posts a UI refresh to the main handler and a BcastCommentToFriendList to the service
 * handler. The inner runnables read the outer fields directly, so changes that run() and the
 * broadcast make to mMessageType and mServer are seen by later steps.
 */
package com.bradera.service;

import android.database.Cursor;

import com.bradera.service.CatfishRESTAPI.CatfishResult;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.util.Log;

public class SendStatusResponseExecutor implements Runnable {
	private static final String TAG = "SendStatusResponseExecutor";
	public volatile CatfishService mService = null;
	public ICatfishClientInterface mIfClient = null;
	public String mServer;
	public String mUserpin;
	public String mUsername;
	public String mRecipient;
	public CatfishRESTAPI.MessageType mMessageType;
	public String mMessage;
	public long mSequence;
	public long mObjSequence;
	public long mComentsequence;
	public String mComentOwner;
	public long mRcvTimestamp;
	public String mConvKey;
	public String mOldConvKey;
	public boolean mCek;
	public SendStatusResponseExecutor(ICatfishClientInterface client, CatfishService service, 
			String server, String userpin, String username, String recipient, 
			String message, String type, long objsequence,long cometsequence,String comentowner, boolean cek) { 
	
		this.mIfClient = client;
		this.mService = service;
		this.mServer = server;
		this.mUserpin = userpin;
		this.mUsername = username;
		this.mRecipient = recipient;
		this.mComentOwner = comentowner;
		
		// Any type other than "like", "funny" or "pret" maps to FLAG, so an unknown string is
		// treated as a flag; a null type throws NullPointerException here.
		if (type.equals("like")){
			this.mMessageType = CatfishRESTAPI.MessageType.LIKE;
		}else if (type.equals("funny")){
			this.mMessageType = CatfishRESTAPI.MessageType.FUNNY;
		} else if (type.equals("pret")) {
			mMessageType = CatfishRESTAPI.MessageType.PRET;
		}else{
			this.mMessageType = CatfishRESTAPI.MessageType.FLAG;
		}
		
		this.mCek = cek;
		this.mMessage = message;
		this.mObjSequence = objsequence;
		this.mComentsequence = cometsequence;
		
		
		
		// The one monotonic sequence also serves as the receive timestamp, so both values are
		// equal for each executor.
		this.mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
		this.mRcvTimestamp = mSequence;
		// Key of the conversation that is reloaded for the client: recipient "abc" with
		// objsequence 42 gives "sc:abc:42".
		this.mOldConvKey =  "sc:" + this.mRecipient+":"+String.valueOf(objsequence);
		
		// Per-type prefixes are scl, scf and scp, with scb for everything else; owner "o1",
		// comment sequence 7 and pin "p9" as a like give "scl:o1:7:p9".
		if (type.equals("like")){
			this.mConvKey = "scl:"+this.mComentOwner+":"+String.valueOf(mComentsequence)+":"+this.mUserpin;
		}else if (type.equals("funny")){
			this.mConvKey =  "scf:"+this.mComentOwner+":"+String.valueOf(mComentsequence)+":"+this.mUserpin;	
		}else if (type.equals("pret")){
			this.mConvKey =  "scp:"+this.mComentOwner+":"+String.valueOf(mComentsequence)+":"+this.mUserpin;	
		}else{
			this.mConvKey =  "scb:"+this.mComentOwner+":"+String.valueOf(mComentsequence)+":"+this.mUserpin;	
		}	
		
		
		
	}
	
	@Override
	public void run() {
		CatfishDataStorage ds = new CatfishDataStorage(mService);
		CatfishMessageObject message = new CatfishMessageObject();
		message.userpin = mUserpin;
		message.username = mUsername;
		message.recipient = mRecipient;
		message.messagetype = mMessageType;
		message.rcvtimestamp = mRcvTimestamp;
		message.conversation_key = mConvKey;
		message.message = mMessage;
		message.deliverystatus = MessageDeliveryStatus.QUEUEING;
		message.sequence = mSequence;
		// The stored row takes the comment sequence, not objsequence, so a reaction is tied to the
		// comment it answers.
		message.object_sequence = mComentsequence;
		message.object_owner = mComentOwner;
		
		// This path only looks things up: each of the four kinds is checked against its own key
		// for this comment and user, and nothing is stored or broadcast.
		if(mCek){
			Log.d(TAG,"mUserpin:"+mUserpin+" mConvKey:"+mConvKey+" MessageType.LIKE.ordinal():"+MessageType.LIKE.ordinal());
			 // All four prefixes are three characters long, so this keeps ":owner:seq:pin" and
			 // lets the keys for all four reaction kinds be rebuilt from whichever one mConvKey
			 // holds.
			 String keySuffix = mConvKey.substring(3);
			 boolean status_like = ds.isResponseAlready(mUserpin, "scl" + keySuffix,MessageType.LIKE.ordinal());
			 boolean status_funny = ds.isResponseAlready(mUserpin, "scf" + keySuffix,MessageType.FUNNY.ordinal());
			 boolean status_pret = ds.isResponseAlready(mUserpin, "scp" + keySuffix,MessageType.PRET.ordinal());
			 boolean status_flag = ds.isResponseAlready(mUserpin, "scb" + keySuffix,MessageType.FLAG.ordinal());
			 if (status_like) {
			 	Log.d(TAG,"Sudah ada like bang");
			 }else{
			 	Log.d(TAG,"Blm ada like bang");
			 }//status like
			if ((mIfClient != null) && (!mIfClient.isFinish())){
				
				mService.postToMainHandler(new InvokeClientCallbackForResponse(status_like,status_funny,status_flag,status_pret));
			}
		} else {
			
			// Toggle rule: if no reaction of this type exists under mConvKey it is stored,
			// otherwise it is deleted.
			boolean status = ds.isResponseAlready(mUserpin, mConvKey,mMessageType.ordinal());
			
			if (!status) {
				// The client is refreshed whether the write succeeds or fails, but the broadcast
				// is queued only after a successful write.
				if (ds.storeUserMessageWConvKeyForResponse(message, null)){
					// Done Store to Database
					if ((mIfClient != null) && (!mIfClient.isFinish())){
						Cursor cursor = ds.getChatConversation(mOldConvKey);
						mService.postToMainHandler(new InvokeClientCallback(mIfClient,cursor));
					}
					// Write Output to DB SUCCESS
					mService.postToServiceHandler(new BcastCommentToFriendList(),1);
				} else {
					Log.e(TAG, "SEND STATUS COMMENT: Write to DB FAIL: DROP !!!");
					if ((mIfClient != null) && (!mIfClient.isFinish())){
						Cursor cursor = ds.getChatConversation(mOldConvKey);
						mService.postToMainHandler(new InvokeClientCallback(mIfClient,cursor));
					}//client
				}
				 
			} else {
				Log.d(TAG,"Sudah pernah like");
				// Repeating a like turns it into UNLIKE. The field is changed as well because the
				// broadcast reads mMessageType when it runs, so it sends the UNLIKE ordinal. Other
				// kinds keep their own type on removal.
				if (message.messagetype == MessageType.LIKE) {
					message.messagetype = MessageType.UNLIKE;
					mMessageType =  MessageType.UNLIKE;
				}
				
				
				if (ds.deleteUserMessageWConvKeyForResponse(message, null)){
					// Done Store to Database
					if ((mIfClient != null) && (!mIfClient.isFinish())){
						Cursor cursor = ds.getChatConversation(mOldConvKey);
						mService.postToMainHandler(new InvokeClientCallback(mIfClient,cursor));
					}
					// Write Output to DB SUCCESS
					mService.postToServiceHandler(new BcastCommentToFriendList(),1);
				} else {
					Log.e(TAG, "SEND STATUS COMMENT: Write to DB FAIL: DROP !!!");
					if ((mIfClient != null) && (!mIfClient.isFinish())){
						Cursor cursor = ds.getChatConversation(mOldConvKey);
						mService.postToMainHandler(new InvokeClientCallback(mIfClient,cursor));
					}//client
				}//delete user message
			}//status
		}
		message.cleaningup();

	}
	
	/**
	 * Runs on the service handler. The service must call setRestAPI before run, since run
	 * dereferences catfishRestAPI without a null check. getAge returns the creation time taken in
	 * mAge, and the schedule counter only grows through incraseScheduleNum.
	 */
	private class BcastCommentToFriendList  implements Runnable, IDropableRunnable {
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		
		@Override
		public void setRestAPI(CatfishRESTAPI restAPI) {
			this.catfishRestAPI = restAPI;
		}

		
		//penghitung salah
		public int scheduleNum = 0;
		
		@Override
		public void incraseScheduleNum(){
			scheduleNum++;
		}
		
		@Override
		public int getScheduleNum(){
			return scheduleNum;
		}

		@Override
		public long getAge(){
			return this.mAge;
		}

		@Override
		public void dropRunnable(){
			Log.e(TAG, "SEND STATUS COMMENT: SEND ERROR: DROP BY SERVICE !!!");
			// When the service gives up on this runnable, the same DB-thread step as a permanent
			// error runs, which reloads the client's conversation.
			mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(MessageDeliveryStatus.DROP));		
		}

		@Override
		public void run() {
			Log.d(TAG, "mesagetipenya :"+mMessageType.ordinal());
			// The body sent is the recipient, two spaces, then the message, so recipient "abc"
			// with message "hi" sends "abc  hi".
			CatfishResult result = catfishRestAPI.friendlistBcast(mServer, mUserpin, mUsername, 
					mMessageType.ordinal(), mRecipient, mRecipient + "  " +mMessage, mSequence, mComentsequence,mComentOwner);
			if (result.hasSuccess()){
				
				mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(MessageDeliveryStatus.SENT));								
				Log.d(TAG,"sukses gan ");
				
			} else if (result.hasFailure()){
				// On a transient failure it re-reads the server host into the shared mServer field
				// and reschedules this same instance, so retries keep its age and schedule count.
				mServer = CatfishService.getServerHost();
				// Schedule for another send
				mService.scheduleRunnableToService(this,1);
			} else {
				// Permanent Error => dropped
				Log.e(TAG, "SEND STATUS COMMENT: SEND ERROR: DROP !!!");
				// A result that is neither success nor failure is treated as permanent, and no
				// further retry is scheduled.
				mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(MessageDeliveryStatus.DROP));				
			}			
			result.cleaningup();
		}
	}
	
	/**
	 * Posted to the main handler. isFinish is checked again at run time because the client can
	 * finish between posting and running; the cursor is handed over under a fixed action string.
	 */
	private class InvokeClientCallback implements Runnable {
		private ICatfishClientInterface mIfClient = null;
		private Cursor mCursor = null;
		public InvokeClientCallback(ICatfishClientInterface ifClient, Cursor cursor){
			this.mCursor = cursor;
			this.mIfClient = ifClient;
		}

		@Override
		public void run(){
			if (!mIfClient.isFinish()){
				mIfClient.onDatabaseResponse("com.bradera.db.GET_STATCOMM_CONVERSATION_KEY", mCursor, 0);
			}
		}
	}
	
	/**
	 * Runs on the DB thread after the broadcast outcome. If the client is still active, it reloads
	 * the mOldConvKey conversation and posts it back to the main handler.
	 */
	private class UpdateSendMessageStatusToDB implements Runnable {
		private MessageDeliveryStatus mDeliveryStatus;
		public UpdateSendMessageStatusToDB(MessageDeliveryStatus deliverystatus){
			mDeliveryStatus = deliverystatus;
		}
		
		@Override
		public void run() {
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			CatfishMessageObject message = new CatfishMessageObject();
			message.userpin = mUserpin;
			message.conversation_key = mOldConvKey;
			message.sequence = mSequence;
			message.recipient = mRecipient;		
			message.deliverystatus = mDeliveryStatus;
			// Get New Data & Callback to Update UI
			if ((mIfClient != null) && (!mIfClient.isFinish())){
				Cursor cursor = ds.getChatConversation(mOldConvKey);					
				mService.postToMainHandler(new InvokeClientCallback(mIfClient,cursor));
			}
			message.cleaningup();
		}			
	}//update send
	
	private class InvokeClientCallbackForResponse implements Runnable {
		private boolean mlike=false,mfun=false,mflag=false,mpret=false;
		
		public InvokeClientCallbackForResponse(boolean like,boolean fun,boolean flag,boolean pret){
			
			this.mlike = like;
			this.mfun = fun;
			this.mflag = flag;
			this.mpret = pret;
			
		}

		@Override
		public void run(){
			if (!mIfClient.isFinish()){
			}
		}
	}
}
