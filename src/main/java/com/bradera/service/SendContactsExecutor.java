/*
 * Sends a chosen set of contacts as a chat message. run() reads each contact's pin and name from
 * the friend list store and builds JSON of the form {"contacts":[{"pin","name"}],"count":"n"}. It
 * stores the message locally as QUEUEING, updates last-chat data, queues SendContactToServer and
 * posts the conversation to the client on the main thread. SendContactToServer sends over REST: on
 * success or a hard error it posts UpdateSendMessageStatusToDB to the DB thread to record SENT or
 * DROP and refresh the client, and on a transient failure it reschedules itself. mSequence ties
 * the local row to the send.
 */
package com.bradera.service;

import android.database.Cursor;

import com.bradera.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendContactsExecutor implements Runnable{
	private static final String TAG = "SendContactsExecutor";
    public volatile CatfishService mService = null;
    public  CatfishRESTAPI.MessageType mMessageType = CatfishRESTAPI.MessageType.PERSONCONTACT;
    public  ICatfishClientInterface mIfClient = null;
    public  String [] mContacts;
    public  String mMessage;
    public  String mServer;
    public  String mUserpin;
    public  String mUsername;
    public  String mRecipient;
    public	long mSequence;
    public	long mRcvTimestamp;
    
    public SendContactsExecutor(ICatfishClientInterface client, 
    							CatfishService svc, 
    							String server, 
    							String userpin, 
    							String username, 
    							String recipient, 
    							String[] arraycontacts) {
    	mIfClient = client;
    	mService = svc;
    	mServer = server;
    	mUserpin = userpin;
    	mUsername = username;
    	mRecipient = recipient;
    	mContacts = arraycontacts;
    	// The same sequence value also serves as the receive timestamp, so the stored row, the
    	// last-message entry and the server send all share one identifier.
    	mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
    	mRcvTimestamp = mSequence;
    }
	
    private void buildMessage(FriendListDataStorage mFriendListDB) {
        Cursor cursorcontacts;
        // One row per pin in mContacts. Each row supplies the "friendpin" and "friendname" columns
        // read below.
        cursorcontacts = mFriendListDB.getContactInfoList(mContacts);

        // The cursor must sit on the first row before the loop reads; each pass then reads the
        // current row and advances.
        cursorcontacts.moveToFirst();

        int numarray = cursorcontacts.getCount();

        int nfrdnameindex = cursorcontacts.getColumnIndex("friendname");
        int nfrdpinindex = cursorcontacts.getColumnIndex("friendpin");

        JSONObject jsonobj = new JSONObject();
        JSONArray jarray = new JSONArray();

        try {
            // Example: two matching contacts give two objects in the array and count "2". No
            // matches give an empty array and count "0".
            for(int i=0;i<numarray;i++) {
                JSONObject intobj  = new JSONObject();
                intobj.put("pin",cursorcontacts.getString(nfrdpinindex));
                intobj.put("name",cursorcontacts.getString(nfrdnameindex));
                jarray.put(intobj);
                cursorcontacts.moveToNext();
            }
            jsonobj.put("contacts", jarray);
            jsonobj.put("count", String.valueOf(numarray));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSON error, the message holds whatever was added before the exception.
        mMessage = jsonobj.toString();
        Log.d(TAG, "auto:" + jsonobj.toString());

        cursorcontacts.close();
    }
	
	@Override
	public void run() {
		CatfishDataStorage mUserDB = new CatfishDataStorage(mService);
    	FriendListDataStorage mFriendListDB = new FriendListDataStorage(mService);
		CatfishMessageObject mCatfishMessageObj = new CatfishMessageObject();
		
		buildMessage(mFriendListDB);
		
		mCatfishMessageObj.userpin = mUserpin;
		mCatfishMessageObj.username = mUsername;
		mCatfishMessageObj.recipient = mRecipient;
		mCatfishMessageObj.messagetype = mMessageType;
		mCatfishMessageObj.rcvtimestamp = mRcvTimestamp;
		mCatfishMessageObj.message = mMessage;
		// The message stays QUEUEING until the server result is written by
		// UpdateSendMessageStatusToDB.
		mCatfishMessageObj.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;
		mCatfishMessageObj.sequence = mSequence;
		mCatfishMessageObj.object_sequence = 0;
		
		Log.d(TAG, "MESSAGE: " + mCatfishMessageObj.message);
		
		// A failed store is only logged; the message is still sent and the client still refreshed.
		if (mUserDB.storeUserMessage(mCatfishMessageObj) == false) {
			Log.e(TAG, "SEND CONTACT: FAIL STORE MESSAGE TO DB");
		}
		
		mFriendListDB.updateLastChatActivity(mCatfishMessageObj.recipient, mCatfishMessageObj.rcvtimestamp);
		mFriendListDB.setLastMessage(true, 
				mCatfishMessageObj.recipient, 
				mCatfishMessageObj.sequence, 
				mCatfishMessageObj.message, 
				mCatfishMessageObj.deliverystatus.ordinal(), 
				mCatfishMessageObj.messagetype.ordinal(), 
				null);
		
        // The send is queued after the local row exists, so the later status update can find that
        // row by sequence.
        this.mService.postToServiceHandler(new SendContactToServer());
        mFriendListDB.updateActivityCount(mCatfishMessageObj.recipient, 600);
        
        // Conversations are keyed as "userpin:recipient".
        Cursor cursor = mUserDB.getChatConversation(	this.mUserpin + 
        												":" + 
        												this.mRecipient);
        
        //hand the conversation cursor to the client on the main thread
        this.mService.postToMainHandler(new InvokeClientCallback(mIfClient, cursor));
	}
	
	private class InvokeClientCallback implements Runnable {
	    
	    private ICatfishClientInterface mIfClient;
	    private Cursor mCursor;
	    public InvokeClientCallback(ICatfishClientInterface ifaceclient, Cursor cursor) {
	        this.mCursor = cursor;
	        this.mIfClient = ifaceclient;
	    }
	    
	    public void run() {
	        // The callback is skipped if there is no client or it has finished, so the cursor is
	        // not delivered then.
	        if (this.mIfClient != null && this.mIfClient.isFinish() == false) {
	            Object objresult = this.mIfClient.transfromDBCursor(
	            		CatfishUIBinder.DatabaseRequestOP.SEND_CONV_MESSAGE, mCursor, 0);
	            this.mIfClient.onDatabaseResponse("com.bradera.db.GET_CONVERSATION", objresult, 0);
	        }
	    }
	}
	
	private class UpdateSendMessageStatusToDB implements Runnable {
		private CatfishRESTAPI.MessageDeliveryStatus mDeliveryStatus;
		
		public UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus delivstatus) {
			this.mDeliveryStatus = delivstatus;
		}

		@Override
		public void run() {
			// Runs on the DB thread and builds a minimal message object: only the user pin,
			// recipient, sequence and new status, which is what the status update needs.
			CatfishDataStorage mUserDB = new CatfishDataStorage(mService);
	    	FriendListDataStorage mFriendListDB = new FriendListDataStorage(mService);
			CatfishMessageObject mCatfishMessageObj = new CatfishMessageObject();
			
			mCatfishMessageObj.userpin = mUserpin;
			mCatfishMessageObj.recipient = mRecipient;
			mCatfishMessageObj.sequence = mSequence;
			mCatfishMessageObj.deliverystatus = mDeliveryStatus;
			
			// The friend list's last-message status is updated whether or not the message row
			// update below succeeds.
			mFriendListDB.setLastMessageStatus(true, 
					mCatfishMessageObj.recipient, 
					mCatfishMessageObj.deliverystatus.ordinal());

			// The client's conversation is re-read and posted only when the row's status actually
			// changed.
			if (mUserDB.updateMessageSentStatus(mCatfishMessageObj) == true) {
	            if (mIfClient != null && mIfClient.isFinish() == false) {
	            	String convkey = mUserpin + ":" + mRecipient;
	                Cursor cursor = mUserDB.getChatConversation(convkey);
	                mService.postToMainHandler(new InvokeClientCallback(mIfClient, cursor));
	            }
			}
			else {
				Log.e(TAG, "SEND CONTACT: UPDATE SEND STATUS FAIL: " + String.valueOf(mCatfishMessageObj.deliverystatus.ordinal()));
			}
			mCatfishMessageObj.cleaningup();
		}
	}
	
	private class SendContactToServer implements Runnable, IDropableRunnable {
	    private long mAge = System.currentTimeMillis();
	    private CatfishRESTAPI catfishRestAPI = null;
	    public int scheduleNum = 0;
	    
	    @Override
	    public void incraseScheduleNum() {
	        this.scheduleNum++;
	    }
	    
	    @Override
	    public int getScheduleNum() {
	        return this.scheduleNum;
	    }
	    
	    @Override
	    public long getAge() {
	        return this.mAge;
	    }
	    
	    @Override
	    public void dropRunnable() {
	        Log.d(TAG, "SEND CONTACT: ERROR: DROP BY SERVICE");
	        // A task dropped by the service is recorded as DROP, so the stored message does not
	        // stay QUEUEING.
	        mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus.DROP));
	    }

	    @Override
	    public void run() {
	    	CatfishRESTAPI.CatfishResult result;
	    	result = catfishRestAPI.sendMessage(mServer, mUserpin, mRecipient, mMessageType.ordinal(), mMessage, mSequence);
	            
	        if (result.hasSuccess() == true) {
	        	Log.d(TAG, "SEND CONTACT: SENT");
            	//record the new status on the db thread
            	mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus.SENT));
	        }
	        else if (result.hasFailure() == true) {
	        	Log.d(TAG, "SEND CONTACT: FAILURE: RESCEHDULE");
	            // On a transient failure the same task, with its message and sequence, is
	            // rescheduled, and the stored status stays QUEUEING.
	            mService.scheduleRunnableToService(this);
	        }
	        else {
	        	Log.d(TAG, "SEND CONTACT: ERROR: DROP");
            	mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(CatfishRESTAPI.MessageDeliveryStatus.DROP));
	        }
	        // The result is cleaned up on every branch, after any status task has been posted.
	        result.cleaningup();
	    }
        
	    @Override
        public void setRestAPI(CatfishRESTAPI restapi) {
            this.catfishRestAPI = restapi;
        }
	}
}
