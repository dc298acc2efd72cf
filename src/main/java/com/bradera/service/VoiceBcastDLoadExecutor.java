/*
 * Downloads a voice broadcast object from the server in byte ranges into a new file under external
 * storage, then records it as a received message. `run` checks that storage is mounted, creates
 * the directory and asks for the object's size info. Only when `datasize` equals `currentdatasize`
 * does it open the output stream and post `GetDataStorageChunks`. That task requests `[mBytestart,
 * mByteend]`, adds each `chunksize` to `mWriten` and reposts itself until `mWriten` reaches
 * `mDatasize`. It then posts `VoiceBcastDLUpdateDB` to the DB thread. The outer fields hold the
 * download state shared across reposts, and the open stream is closed by the chunk task.
 */
package com.bradera.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.bradera.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceBcastDLoadExecutor implements Runnable, IDropableRunnable  {
	private static final String TAG = "VoiceBcastDLoadExecutor";
	private CatfishService mService = null;
	private String mServer = null;
	private String mUserpin = null;
	private String mSenderpin = null;
	private String mVoicePath = null;
	private String mMessage = null;
	private long mSequence = 0L;
	private long mObjSequence = 0L;
	private int mDatasize = 0;
	private int mWriten = 0;
	/**
	 * Static, so a size grown or shrunk by one download carries over to every later download in
	 * the process; starts at 16384.
	 */
	private static int mChunkMaxSize = 16384;
	private byte[] mChunkbuffer = null;
	private FileOutputStream mChunkstream = null;
	private File mDataFile = null;
	/**
	 * Inclusive byte range of the next request; the first request is 0 to 16383 when the chunk
	 * size is still 16384.
	 */
	private int mBytestart = 0;
	private int mByteend = 0;
	private long mAge = 0L;
	private CatfishRESTAPI catfishRestAPI = null;
	
	public int scheduleNum = 0;
	
	public static final String mParentPath =
			Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.obbenex.paytrenmessenger"; 
	
	@Override
	public void incraseScheduleNum() {
		scheduleNum++;
		return;
	}
	
	@Override
	public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
		this.catfishRestAPI = catfishRestAPI;
		return;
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
		return;
	}
	
	private class GetDataStorageChunks implements Runnable, IDropableRunnable {
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;
		
		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
			return;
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
			return;
		}
		
		@Override
		public void run() {
			Log.d(TAG, "Get byte range: bs="+String.valueOf(mBytestart)+
					", be="+String.valueOf(mByteend)+", size="+String.valueOf(mDatasize)+
					", mWriten="+String.valueOf(mWriten));
			
			CatfishRESTAPI.CatfishResult res = 
					catfishRestAPI.downloadDataChunk(mServer, mUserpin, mSenderpin, mObjSequence, 
							                   mBytestart, mByteend, mChunkstream);
			Log.d(TAG, "Chunksize: "+String.valueOf(res.chunksize));
			
			if (res.hasSuccess()) {
				mAge = System.currentTimeMillis();
				// A zero or negative `chunksize` adds nothing to progress.
				if (res.chunksize > 0) {
					mWriten += res.chunksize;
				}
				
				// Example: `mDatasize` 40000, first chunk 16384 gives `mWriten` 16384, which is
				// below 40000. If `growChunkSize` returns 32768, the next range is 16384 to 49151.
				// The server's `chunksize` decides how much is actually counted.
				if (mWriten < mDatasize) {
					mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
					mBytestart = mWriten;
					mByteend = mBytestart + mChunkMaxSize - 1;
					// The same object is reposted, so its own `mAge` (refreshed just above) and
					// `scheduleNum` persist across chunks.
					mService.postToServiceHandler(this, 2);
					res.cleaningup();
					return;
				}
				else {
					Log.d(TAG, "VBCAST RECEIVE: Get Data Chunk: DONE");
					// No return here, so the code falls through to flush and close the stream
					// below.
					mService.postRunnableToDbThread(new VoiceBcastDLUpdateDB());
				}
			}
			else if (res.hasFailure()){
				Log.d(TAG, "VBCAST RECEIVE: Get Data Chunk: FAIL: Reschedule");
				// A failed request that still wrote bytes keeps that progress and continues from
				// `mWriten` without changing the chunk size.
				if (res.chunksize > 0) {
					mAge = System.currentTimeMillis();
					mWriten += res.chunksize;
					if (mWriten < mDatasize) {
						mBytestart = mWriten;
						mByteend = mWriten + mChunkMaxSize - 1;
						mService.postToServiceHandler(this, 2);
						res.cleaningup();
						return;
					}
					else {
						Log.d(TAG, "VBCAST RECEIVE (In FAILURE): Get Data Chunk: DONE");
						mService.postRunnableToDbThread(new VoiceBcastDLUpdateDB());
						try {
							mChunkstream.flush();
							mChunkstream.close();
						} catch (IOException e) {
						}
						res.cleaningup();
						return;
					}
				}
				else {
					// Nothing was received: shrink the chunk size, refresh the host and retry the
					// same range.
					mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this, 2);
					res.cleaningup();
					return;
				}
			}
			else {
				// Dropped downloads also reach the stream close below, leaving a partial file at
				// `mVoicePath`.
				Log.d(TAG, "VBCAST RECEIVE: Get Data Chunk: ERROR: DROP");
			}
			
			try {
				mChunkstream.flush();
				mChunkstream.close();
			} catch (IOException e) {
			}
			
			mChunkbuffer=null;
			res.cleaningup();
			return;
		}
		
		@Override
		public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
			this.catfishRestAPI = catfishRestAPI;
			return;
		}
	}
	
	/**
	 * Builds and stores a broadcast-voice message pointing at the downloaded file, then announces
	 * it by intent and by `signalHasNewMessage`.
	 */
	private class VoiceBcastDLUpdateDB implements Runnable {
		@Override
		public void run() {
			CatfishDataStorage mDatastorage = 
					new CatfishDataStorage(mService);
			FriendListDataStorage mFriendListDatastorage = 
					new FriendListDataStorage(mService);
			CatfishMessageObject newmsg = 
					new CatfishMessageObject();
			
			Log.d(TAG, "mSenderpin : " + mSenderpin);
			newmsg.senderpin = mSenderpin;
			newmsg.sendername = mFriendListDatastorage.getFriendname(mSenderpin);
			newmsg.userpin = mUserpin;
			newmsg.messagetype = CatfishRESTAPI.MessageType.BCASTVOICE;
			// The receive timestamp comes from `uniqueMonotonicSequence()`, not from the wall
			// clock.
			newmsg.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
			newmsg.message = mMessage;
			newmsg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED;
			newmsg.sequence = mSequence;
			newmsg.object_sequence = mObjSequence;
			newmsg.voicefilepath = mVoicePath;
			mDatastorage.storeSingleMessage(newmsg);
			
			// Set after `storeSingleMessage` has been called. `sendBroadcastIntent` builds its own
			// key in the opposite order, `userpin:senderpin`.
			newmsg.conversation_key = mSenderpin+":"+mUserpin;
			sendBroadcastIntent(newmsg);

			Bundle newMessagesBundle = new Bundle();
			// Maps the sender PIN to the `BCASTVOICE` ordinal, passed with a count of 1.
			newMessagesBundle.putInt(mSenderpin, CatfishRESTAPI.MessageType.BCASTVOICE.ordinal());
			mService.signalHasNewMessage(1, newMessagesBundle);		
		}
	}
	
	/**
	 * Fields not set by the caller, such as `image_path` or `object_owner`, are sent with whatever
	 * the message object holds. `setPackage` limits delivery to this app's own package.
	 */
	public void sendBroadcastIntent(CatfishMessageObject newmsg) {
		Intent broadcastintent = new Intent();
		String conversationkey = newmsg.userpin+":"+newmsg.senderpin ;
	    broadcastintent.putExtra("senderpin", newmsg.senderpin);
	    broadcastintent.putExtra("sendername", newmsg.sendername);
	    broadcastintent.putExtra("conversation_key", conversationkey);
	    broadcastintent.putExtra("image_path", newmsg.image_path);
	    broadcastintent.putExtra("sequence", newmsg.sequence);
	    broadcastintent.putExtra("imagethumb_uri", newmsg.imagethumb_uri);
	    broadcastintent.putExtra("voicefilepath", newmsg.voicefilepath);
	    broadcastintent.putExtra("datafile_path", newmsg.datafile_path);
	    broadcastintent.putExtra("message", newmsg.message);
	    broadcastintent.putExtra("messagetype", newmsg.messagetype.ordinal());
	    broadcastintent.putExtra("rcvtimestamp", newmsg.rcvtimestamp);
	    broadcastintent.putExtra("object_owner", newmsg.object_owner);
	    broadcastintent.putExtra("object_sequence", newmsg.object_sequence);
	    broadcastintent.setAction("com.bradera.intents.action.CHAT_MEDIA");
	    broadcastintent.setPackage(mService.getPackageName());
	    mService.sendBroadcast(broadcastintent);
	    Log.e(TAG, "SEND BROADCAST MEDIA FROM CHAT : VOICE");
	}
	
	/**
	 * The file name joins the user PIN with a unique monotonic sequence, so repeated downloads
	 * from the same user get distinct `.3gp` files.
	 */
	public VoiceBcastDLoadExecutor(CatfishService service, 
			String server, String userpin, String senderpin, String message, 
			long msgsequence, long objsequence) {
		mService = service;
		mServer = server; 
		mUserpin = userpin; 
		mSenderpin = senderpin;
		mMessage = message;
		mSequence = msgsequence;
		mObjSequence = objsequence;
		mAge = System.currentTimeMillis();
		mVoicePath = mParentPath+"/voice/rvc"+userpin+String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence())+".3gp";
		mDataFile = new File(mVoicePath);
	}
	
	public void run() {
		String state = Environment.getExternalStorageState();

        if (!state.equals(Environment.MEDIA_MOUNTED))  {
        	Log.e(TAG, "VBCAST RECEIVE: media not mounted in is state: "+state+":DROP !!!");
        	return;
        }
        
		/* Make sure the voice directory exists. */
        File path = mDataFile.getParentFile();
        if (!path.exists() && !path.mkdirs()) {
        	Log.e(TAG, "VBCAST RECEIVE: Path to file could not be created.");
        	return;
        }
		
		CatfishRESTAPI.CatfishResult res = 
				catfishRestAPI.getDataStorageInfo(mServer, mUserpin, mSenderpin, mObjSequence);
		// Failure retries on a refreshed host. Not-found retries on the same host, waiting for the
		// object to appear.
		if (res.hasFailure()) {
			Log.d(TAG, "VBCAST RECEIVE: Get Info FAIL: Reschedule !!!");
			mServer = CatfishService.getServerHost();
			mService.scheduleRunnableToService(this, 2);
			res.cleaningup();
			return;
		}
		else if (res.hasNotFound()) {
			Log.d(TAG, "VBCAST RECEIVE: NOT FOUND TRY TO WAIT AND GET AGAIN");
			mService.scheduleRunnableToService(this, 2);
			res.cleaningup();
		}
		else if (!res.hasSuccess()) {
			Log.e(TAG, "VBCAST RECEIVE: ERROR: DROP !!!");
			res.cleaningup();
			return;
		}
		else if (res.datasize != res.currentdatasize) {
			Log.e(TAG, "VBCAST RECEIVE: INVALID DATA SIZE: DROP !!!");
			res.cleaningup();
			return;
		}
		else {
			mDatasize = res.datasize;
			mByteend = mChunkMaxSize-1;
			
			try {
				// `FileOutputStream` creates or truncates the file. The stream stays open across
				// all chunk tasks, which write into it through `downloadDataChunk`.
				mChunkstream = new FileOutputStream(mDataFile);
				mService.postToServiceHandler(new GetDataStorageChunks(),
						  2);
			}
			catch (FileNotFoundException e) {
				Log.e(TAG, "VBCAST RECEIVE: "+e.toString());
				return;
			}
		}
	}
}
