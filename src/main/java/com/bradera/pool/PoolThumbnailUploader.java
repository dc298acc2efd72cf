/*
 * Uploads a local file to the pool server in 256 KiB chunks and, once the whole file is sent,
 * sends a conference notice so topic members learn of the thumbnail. The constructor opens the
 * file and allocates the buffer, and run posts PoolDataUploadChunk. That task reads one chunk,
 * uploads it and reposts itself until a read returns no data, then posts
 * PoolUploadThumbnailNotifyMember. Chunk position, buffer and read flag live in the outer
 * instance, so a retried pass resends the same buffered bytes.
 */
package com.bradera.pool;

import android.net.Uri;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.CatfishResult;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.CatfishService;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class PoolThumbnailUploader implements Runnable, IDropableRunnable {
		
	private static final String TAG="PoolThumbnailUploader";
	private long mAge = System.currentTimeMillis();
	public static final int mChunkMaxSize = 256*1024;
	
	/**
	 * These are static, so each new uploader replaces the server, pin and user name for all
	 * instances. The topic belongs to each instance.
	 */
	private static String mServer = null;
	private static String mUserpin = null;
	private static String mUsername = null;
	private String topic_key = null;
	public int mBytestart = 0;
	public int mChunksent = 0;
	public int mChunksize = 0;
	public volatile int mDatasize = 0;
	public byte[] mChunkbuffer = null;
	public FileInputStream mChunkstream = null;
	public boolean bNeedRead = true;
	
	private CatfishService mService = null;
	private CatfishRESTAPI catfishRestAPI = null;
	
	private volatile long mObjSequence = 0;
	private volatile long mSequence = 0;
	private String mMessage = null;	private File mDataFile = null;
	
	public int scheduleNum = 0;
	
	@Override
	public void incraseScheduleNum() {
		scheduleNum++;
	}
	
	@Override
	public int getScheduleNum() {
		return scheduleNum;
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}
	
	@Override
	public long getAge() {
		return mAge;
	}
	
	@Override
	public void dropRunnable() {}
	
	public PoolThumbnailUploader(CatfishService svc, String server, String userpin, String username, String topic_key,
			Uri fileuri, long msgsequence) {
		mService = svc;
		mServer = server;
		mUserpin = userpin;
		mUsername = username;
		this.topic_key = topic_key;
		// The object sequence is one less than the given message sequence, and the given value is
		// sent as the message text: 42 gives object sequence 41 and message "42".
		mObjSequence = msgsequence-1;
		mSequence = mObjSequence;
		mMessage = String.valueOf(msgsequence);
		
		try {
			mDataFile = new File(new URI(fileuri.toString()));
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		
		// The file length is narrowed to an int for mDatasize, so it can only hold sizes up to
		// Integer.MAX_VALUE.
		Long lpz = mDataFile.length();
		mDatasize = lpz.intValue();
		try {
			mChunkstream = new FileInputStream(mDataFile);
			mChunkbuffer = new byte[mChunkMaxSize];
		} catch (FileNotFoundException e) {
			Log.e(TAG, "----POOLBCAST FAIL TO ACCESS DATA FILE: "+e.toString());
			mChunkstream = null;
		}
	}
	
	@Override
	public void run() {
		mService.postToServiceHandler(new PoolDataUploadChunk(), 2);
	}
	
	private class PoolUploadThumbnailNotifyMember implements Runnable, IDropableRunnable {
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;
		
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
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;
		}

		@Override
		public void dropRunnable() {}
		
		@Override
		public void run() {
			// We notify members that the message is now in the Pool Server
			Log.d(TAG, "MOBJSEQUENCE = "+mObjSequence+", MSEQUENCE = "+mSequence);
			// topic_key must contain a colon: the part before it is passed as a string and the
			// part after it is parsed as a long, so "t:7" gives "t" and 7.
			CatfishResult result = catfishRestAPI.conferenceSendData(mServer, mUserpin, mUsername,
					topic_key.split(":")[0], Long.parseLong(topic_key.split(":")[1]), MessageType.POOL_THUMBNAIL_DATA.ordinal(), mMessage, mSequence, mObjSequence);
			if(result.hasSuccess()){
				//Success 
			}else if(result.hasFailure()){
				//fail so reschedule
				mServer = CatfishService.getServerHost();
				// On failure the notice is rescheduled after the server host is refreshed; other
				// non-success results are only logged.
				mService.scheduleRunnableToService(this,2);
			}else
				Log.e(TAG, "Error Sending Data: DROP");
		}
	}
	
	private class PoolDataUploadChunk implements Runnable, IDropableRunnable {
		
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;
		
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
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;
		}

		@Override
		public void dropRunnable() {
			Log.d(TAG, "UPLOAD DROPPED");
		}
		
		@Override
		public void run() {
			//Get a chunk of data
			if(mChunkstream==null){
				mChunkbuffer = null;
				return;
			}
			try {
				// bNeedRead is cleared before reading so that a retry or resend reuses the
				// buffered chunk instead of reading the next bytes.
				if(bNeedRead){
					bNeedRead = false;
					mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);
				}
			} catch (IOException e) {
				mChunkbuffer = null;
				return;
			}
			
    		// A read of 0 or -1 means the file is fully consumed, so the stream is closed and the
    		// member notice is posted.
    		if((mChunksize<=0)){
    			/* Notify Task Completion */
				Log.d(TAG, "----POOLBCAST: SENT COMPLETE");
    			try{ mChunkstream.close(); }catch(IOException e){}
    			mService.postToServiceHandler(new PoolUploadThumbnailNotifyMember(), 2);
    			mChunkbuffer = null;
    		}else{
    			Log.d(TAG, "Get byte range: bs="+String.valueOf(mBytestart)+", chsize="+String.valueOf(mChunksize)+", size="+String.valueOf(mDatasize)+", ");
    			//Send data
    			CatfishResult result = catfishRestAPI.uploadDataChunk(mServer, mUserpin, mObjSequence, mDatasize, mBytestart, mChunksize, mChunkbuffer);
				if(result.hasSuccess()){
					//Success 
					if(result.byteend==0){
						Log.d(TAG, "----Byte End is 0: RESEND");
						bNeedRead = false;
						mService.postToServiceHandler(this, 2);
						return;
					}
					// The server must acknowledge exactly the chunk sent: with start 0 and 262144
					// bytes it must return end 262143, and the next start then becomes 262144; any
					// other end stops the upload and closes the stream.
					if(mChunksize==(result.byteend-mBytestart+1)){
						mChunksent += (result.byteend-mBytestart+1);
						mBytestart = result.byteend+1;
						bNeedRead = true;
						mService.postToServiceHandler(this, 2);
					}else{
						Log.d(TAG, "----TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");
						//TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.
						mChunkbuffer = null;
						try{ mChunkstream.close(); }catch(IOException e){}
					}
				}else if(result.hasFailure()){
					//fail so reschedule
					Log.d(TAG, "----POOLBCAST: FAILURE !!!: Re Schedule");
					// Failure keeps the current chunk, switches to the current server host and
					// reschedules this same pass.
					bNeedRead = false;
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this, 2);
				}else{
					Log.e(TAG, "----POOLBCAST: ERROR: DROP");
					mChunkbuffer = null;
					try{ mChunkstream.close(); }catch(IOException e){}
				}
				// The success paths with a nonzero end and all failure or error results release
				// the result here; the zero-end resend returns before reaching this line.
				result.cleaningup();
    		}
		}
	}
}
