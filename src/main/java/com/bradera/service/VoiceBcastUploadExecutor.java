/*
 * Sends a recorded voice file as a broadcast to several recipients. The constructor opens the file
 * and takes two sequence numbers. run stores one queued message row per recipient in a single
 * transaction, builds a comma-joined recipient list, then posts a chunk uploader to the service
 * handler. The uploader sends up to 256K per pass and reposts itself until end of file, then sends
 * a local CHAT_MEDIA broadcast per recipient and posts a notifier that reports the broadcast to
 * the server. The inner runnables share the outer object's stream, buffer and byte offsets, and
 * each terminal outcome posts a status runnable that updates the stored message on the DB thread.
 */
package com.bradera.service;

import android.content.Intent;

import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VoiceBcastUploadExecutor implements Runnable {
	private final static String TAG = "VoiceBcastUploadExecutor";
	/**
	 * Upper bound on bytes per upload pass and the size of the read buffer: 1024 * 256 = 262144.
	 */
	static public final int mChunkMaxSize = 1024 * 256;  //= 256K
  	/**
  	 * These three are static, so they are shared by every instance and each new executor
  	 * overwrites them; the uploader also replaces mServer before a retry.
  	 */
  	private static String mServer = null;
  	private static String mUserpin = null;
  	private static String mUsername = null;
  	private CatfishService mService = null;
  	private String[] mRecipients = null;
  	private String mRcpts 		= null;
  	private String mMessage 	= null; 
  	/**
  	 * mSequence identifies the message itself, while mObjSequence identifies the uploaded data
  	 * object in both the chunk upload and the broadcast notification.
  	 */
  	private long mSequence 		= 0;
  	private long mObjSequence 	= 0;
  	CatfishMessageObject mMessageObject = null;
  	
  	public File mDataFile = null;
  	/**
  	 * mBytestart is the file offset of the chunk being sent, mChunksent a running total of
  	 * accepted bytes, and mChunksize the count held in mChunkbuffer.
  	 */
  	public int mBytestart = 0;
  	public int mChunksent = 0;
  	public int mChunksize = 0;
  	public int mDatasize = 0;
  	public byte[] mChunkbuffer = null; 
  	public FileInputStream mChunkstream = null;
  	/**
  	 * When false, the buffer still holds a chunk the server has not accepted, so the next pass
  	 * resends it without reading.
  	 */
  	public boolean bNeedRead = true;
  	  	  	  	
	public VoiceBcastUploadExecutor(CatfishService svc, String server, String userpin, String[] recipients,
			String voicepath, String message) {
		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		mService = svc;
		mServer = server;
		mUserpin = userpin;
		mUsername = prefs.getString("username", null);
		mRecipients = recipients;
		mMessage  = message;
    	mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
    	mObjSequence = CatfishRESTAPI.uniqueMonotonicSequence();
    	mDataFile 	= new File(voicepath);
    	// The file length is narrowed to int, because mDatasize is passed to the upload as the
    	// total size.
    	Long lpz 	= mDataFile.length();
    	mDatasize 	= lpz.intValue();
    	try {
    		mChunkstream = new FileInputStream(mDataFile);
    		mChunkbuffer = new byte[mChunkMaxSize];
    	}
    	catch(FileNotFoundException e) {
    		Log.e(TAG, "----VBCAST FAIL TO ACCESS DATA FILE: "+e.toString());
    		mChunkstream = null;
    	}
	}
	
	public void run() {
		Log.d(TAG, "----VBCAST: Put Message in recipients record: "+mDataFile.getAbsolutePath());
		 CatfishDataStorage ds = new CatfishDataStorage(mService);
		FriendListDataStorage fds = new FriendListDataStorage(mService);
		mMessageObject = new CatfishMessageObject();
		mMessageObject.messagetype 			= CatfishRESTAPI.MessageType.BCASTVOICE;
		mMessageObject.userpin 				= mUserpin;
		mMessageObject.username 			= mUsername;
		mMessageObject.message 				= mMessage;
		mMessageObject.sequence 			= mSequence;
		mMessageObject.object_sequence 		= mObjSequence;
		mMessageObject.voicefilepath  	   	= mDataFile.getAbsolutePath();
		mMessageObject.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTQUEUE;
		
		// store the message for each recipient and build the comma-separated recipient list
		mRcpts = new String();
		int numarray = mRecipients.length;
		// ncount is the number of recipients after the current one, so a comma follows every entry
		// but the last; for A, B, C this gives "A,B,C".
		int ncount = numarray - 1;
		// All recipient rows commit together; if a store call throws, setTransactionSuccessful is
		// skipped and endTransaction in the finally block ends the transaction without it.
		ds.beginTransaction();
		try {
		for(int i = 0; i < numarray; i++) {
			// Each recipient row gets its own rcvtimestamp, and the message object keeps the last
			// one after the loop.
			mMessageObject.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
			mMessageObject.recipient 	= mRecipients[i];
			ds.storeUserMessage(mMessageObject);
			fds.updateActivityCount(mMessageObject.recipient, 600);
			fds.setFriendLastActivity(mMessageObject.recipient, mMessageObject.rcvtimestamp);
			fds.updateLastChatActivity(mMessageObject.recipient, mMessageObject.rcvtimestamp);
			fds.setLastMessage(
		                /*lastMessage*/true, 
		                /*frienduserpin*/mMessageObject.recipient, 
		                /*sequence*/mMessageObject.sequence, 
		                /*message*/mMessageObject.message,
		                /*deliverystatus*/mMessageObject.deliverystatus.ordinal(),
		                /*messagetype*/mMessageObject.messagetype.ordinal(),
		                /*voicepathmsg*/mMessageObject.voicefilepath);
			if(ncount > 0) {
				mRcpts += mRecipients[i]+",";
			}
			else {
				mRcpts += mRecipients[i];
			}
			ncount--;
		}
		ds.setTransactionSuccessful();
	} finally {
		ds.endTransaction();
	}
		
		Log.d(TAG, "----VBCAST: Put Message in recipients record: DONE");
		Log.d(TAG, "----VBCAST: Post To Service: Upload DATA Chunks");
		// The upload starts only after the rows are committed, so the status runnables later have
		// stored rows to update.
		mService.postToServiceHandler(this.new VoiceBcastUploadChunk(), 2);
	}
	
	private void sendBroadcastIntent(CatfishMessageObject msg) {
		// The recipient list is rebuilt from mRcpts, the comma-joined string built in run.
		String[] recipients = mRcpts.split(",");
		Log.d(TAG, "prepare for sending broadcast to gallery with recipients : "+ mRcpts);
		Log.d(TAG, "recipients size : "+ recipients.length);
		for(int i = 0; i < recipients.length; i++) {
			Intent broadcastIntent = new Intent();
			// conversation key is sender pin + ":" + recipient pin
			Log.d(TAG, "sending broadcast to gallery with recipient : "+ recipients[i] + "sequence : "+ msg.sequence);
			String convkey 	= msg.userpin + ":" + recipients[i];
			broadcastIntent.putExtra("senderpin", msg.userpin);
			broadcastIntent.putExtra("sendername", msg.username);
			broadcastIntent.putExtra("conversation_key", convkey);
			broadcastIntent.putExtra("image_path", msg.image_path);
			broadcastIntent.putExtra("sequence", msg.sequence);
			broadcastIntent.putExtra("imagethumb_uri", msg.imagethumb_uri);
			broadcastIntent.putExtra("voicefilepath", msg.voicefilepath);
			broadcastIntent.putExtra("datafile_path", msg.datafile_path);
			broadcastIntent.putExtra("message", msg.message);
			broadcastIntent.putExtra("messagetype", msg.messagetype.ordinal());
			// Adding i gives each intent a distinct timestamp, starting from the value the last
			// recipient got in run.
			broadcastIntent.putExtra("rcvtimestamp", msg.rcvtimestamp + i);
			broadcastIntent.putExtra("object_owner", msg.object_owner);
			broadcastIntent.putExtra("object_sequence", msg.object_sequence);
			broadcastIntent.setAction("com.bradera.intents.action.CHAT_MEDIA");
			// Limiting the intent to this app's package keeps the broadcast inside the app.
			broadcastIntent.setPackage(mService.getPackageName());
			mService.sendBroadcast(broadcastIntent);
		}
		Log.e(TAG, "SEND BROADCAST MEDIA FROM CHAT : VOICE");
	}
	 		
	private class VoiceBcastNotifyRecipients implements Runnable, IDropableRunnable {
		/**
		 * mAge is the creation time reported through getAge.
		 */
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum	= 0;
		public void incraseScheduleNum() {
			scheduleNum++;
		}	
		public int getScheduleNum() {
			return scheduleNum;
		}
		public long getAge() {return mAge;}
		
		public void dropRunnable() {
		}
		
		public void run() {
			// catfishRestAPI is null until setRestAPI supplies it, so it must be set before this
			// runs.
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.sendBcastMessageWType(mServer, 
													mUserpin, 
													mRcpts,
													CatfishRESTAPI.MessageType.BCASTVOICE.ordinal(), 
													mMessage, 
													mSequence,
													mObjSequence);			
			if(result.hasSuccess()) {
				mService.postRunnableToDbThread(VoiceBcastUploadExecutor.this.new VoiceBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.BCASTSENT));
			}
			else if(result.hasFailure()) {
				Log.d(TAG, "----VBCAST: BCAST NOTIFY FAILURE !!!: Re Schedule");
				// A failure result reschedules this same instance; a result that is neither
				// success nor failure ends the broadcast as BCASTFAIL.
				mService.scheduleRunnableToService(this, 2);
			}
			else {
				Log.e(TAG, "----VBCAST: ERROR: DROP !!!");
				mService.postRunnableToDbThread(VoiceBcastUploadExecutor.this.new VoiceBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.BCASTFAIL));
			}
			result.cleaningup();
		}
		
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;
		}
}
	private class VoiceBcastUploadChunk implements Runnable, IDropableRunnable {
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum	= 0;
		public void incraseScheduleNum() {
			scheduleNum++;
		}	
		
		public int getScheduleNum() {
			return scheduleNum;
		}
		
		public long getAge() {return mAge;}
		
		public void dropRunnable() {
		}
		
		public void run() {
			if(mChunkstream == null) {
				// invalid input stream..
				Log.d(TAG, "----VBCAST: INVALID CHUNKSTREAM (NULL): CANCELED");
				mService.postRunnableToDbThread(VoiceBcastUploadExecutor.this.new VoiceBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.BCASTFAIL));
				mChunkbuffer = null;
				return;
			}
			try {
				// The flag is cleared before reading, and a retry path leaves it false so the same
				// buffer is resent.
				if(bNeedRead) {
					bNeedRead = false;
					mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);
				}
			} catch (IOException e) {
				Log.d(TAG, "----VBCAST: FAIL TO READ STREAM: CANCELED");
				mChunkbuffer = null;
				mService.postRunnableToDbThread(VoiceBcastUploadExecutor.this.new VoiceBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.BCASTFAIL));
				return;
			}
			
			// read returns -1 at end of file, so an empty file finishes at once, with nothing
			// uploaded.
			if(mChunksize <= 0) {
				// DONE
				Log.d(TAG, "----VBCAST: SENT COMPLETE");
				if(mMessageObject != null) {
					sendBroadcastIntent(mMessageObject);
				}
				Log.d(TAG, "----VBCAST: Post To Notify Recipients");
				mService.postToServiceHandler( VoiceBcastUploadExecutor.this.new VoiceBcastNotifyRecipients(), 2);
				try {
					mChunkstream.close();
				} catch (IOException e) {}
				mChunkbuffer = null;
				return;
			}
			
			// Each call sends the total file size with the start offset and chunk length, keyed by
			// mObjSequence.
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.uploadDataChunk(mServer, 
												mUserpin, 
												mObjSequence, 
												mDatasize,
												mBytestart, 
												mChunksize, 
												mChunkbuffer);
			if(result.hasSuccess()) {
				// Refreshing mAge on every accepted call makes getAge measure time since the last
				// progress.
				mAge = System.currentTimeMillis();
				// A byteend of 0 means the server did not take the chunk, so the unchanged buffer
				// is reposted at once.
				if(result.byteend == 0) {
					// server not receive chunk.
					Log.d(TAG, "----Byte End is 0: RESEND");		
					bNeedRead  = false;
					mService.postToServiceHandler(this, 2);
					return;
				}
				// The server reports an inclusive end byte: with mBytestart 0 and a full chunk of
				// 262144, byteend must be 262143, and any other value ends the broadcast as
				// BCASTFAIL.
				if(mChunksize != (result.byteend - mBytestart + 1)) {
					Log.d(TAG, "----TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");
					mChunkbuffer = null;
					try {
						mChunkstream.close();
					} catch (IOException e) {}
					mService.postRunnableToDbThread(VoiceBcastUploadExecutor.this.new VoiceBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.BCASTFAIL));
					result.cleaningup();
					return;
				}

				Log.d(TAG, "Chunk Sent: "+String.valueOf(result.byteend - mBytestart) +" bytes: "
									+String.valueOf(mBytestart)+ "-" +String.valueOf(result.byteend)
									+": SELF RE-POST");	
				// Continuing the example, mChunksent becomes 262144 and the next chunk starts at
				// offset 262144.
				mChunksent += (result.byteend - mBytestart + 1);
				mBytestart = result.byteend + 1;
				bNeedRead = true;
				mService.postToServiceHandler(this, 2);
			}
			else if(result.hasFailure()) {
				Log.d(TAG, "----VBCAST: FAILURE !!!: Re Schedule");
				// Before a retry the server host is fetched again, and the unsent buffer is kept.
				mServer = CatfishService.getServerHost();
				bNeedRead = false;
				mService.scheduleRunnableToService(this, 2);				
			}
			else {
				// A result that is neither success nor failure closes the stream and marks the
				// broadcast failed.
				Log.e(TAG, "----VBCAST: ERROR: DROP");
				mChunkbuffer = null;
				try {
					mChunkstream.close();
				} catch (IOException e) {}
				mService.postRunnableToDbThread(VoiceBcastUploadExecutor.this.new VoiceBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.BCASTFAIL));
			}
			result.cleaningup();
		}
		
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;
		}
	}
	
	private class VoiceBcastDeliveryStatus implements Runnable {
		private CatfishRESTAPI.MessageDeliveryStatus mDeliveryStatus = CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED; 
		
		public VoiceBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus deliverystatus) {
			mDeliveryStatus = deliverystatus;
		}

		public void run() {
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			// The status runnable writes its status into the shared message object and attaches
			// the full recipient array, so one update covers every stored recipient row.
			mMessageObject.deliverystatus = mDeliveryStatus;
			mMessageObject.recipients = mRecipients;
			// The service is signalled only when the database update reports success.
			if(ds.updateBCASTSentStatus(mMessageObject)) {
				Log.d(TAG, "----VBCAST: Signaling for BCAST Response");
				mService.signalHasBCASTResponse();
			}
			else {
				Log.e(TAG, "----VBCAST: FAIL TO UPDATE DELVERY STATUS IN DB");
			}
		}
	}
	
}
