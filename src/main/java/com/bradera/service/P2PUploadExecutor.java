/*
 * Uploads one local file to a peer through the server's P2P channel calls, in chunks of at most
 * 131072 bytes, while keeping a chat message row and progress broadcasts in step. run() prepares a
 * byte stream and posts AddPrepareStatusToDB to the database thread. For photos the stream is a
 * rescaled JPEG or PNG copy; for other types it is the file itself. AddPrepareStatusToDB stores a
 * queueing row and posts OpenP2PChannel, whose success posts SetSentStatusToDB, which posts
 * BlockUploader; that uploader re-posts or parks itself once per chunk until the stream ends, a
 * cancel arrives or an error occurs. All these runnables share the outer instance's fields, so
 * offsets, stream, buffer, REST client and cancel flag live in one place. Resume runs restore
 * offsets and ids from the base class's resume data, which BlockUploader saves with
 * updateTaskState at the start of each pass.
 */
package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.bradera.R;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.media.ImageThumbnailer;
import com.bradera.svcpersistent.P2PUploadBase;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable and IDropableRunnable so the service can both run this job and drop it;
 * getAge reports when it was created.
 */
public class P2PUploadExecutor extends P2PUploadBase implements Runnable, IDropableRunnable {
	private static final String TAG = "P2PUploadExecutor";
    /**
     * Largest number of bytes read from the stream in one pass and the size of every chunk buffer,
     * so each p2pStore request covers at most this many bytes.
     */
    private static final int mChunkMaxSize = 131072;
    /**
     * Replaced with CatfishService.getServerHost() whenever an open or store call reports failure,
     * so retries go to the host the service currently reports.
     */
    private volatile String mServer = null;
    private volatile String mUserpin = null;
    private volatile String mRecipient = null;
    private volatile int mStreamType = 0;
    private volatile CatfishService mService = null;
    /**
     * Channel id passed to p2pOpenChannel and p2pStore and used as the key when this upload parks
     * in, or is removed from, the service's wait list.
     */
    private volatile long mChannelId = 0;
    private CatfishMessageObject mMessage = null;
    /**
     * mByteStart is the stream offset of the first byte the next p2pStore sends, mByteEnd is one
     * past the last byte held in the buffer (so a request's inclusive end is mByteEnd - 1), and
     * mChunkOffset is where mByteStart's byte sits in mChunkbuffer. Example: after reading 131072
     * bytes at offset 0, start is 0, end is 131072, offset is 0, and the request covers 0..131071.
     */
    private int mByteStart = 0;
    private int mByteEnd = 0;
    private int mChunkOffset = 0;
    private byte[] mChunkbuffer = null;
    /**
     * Byte count returned by the last read; -1 at end of stream makes BlockUploader finish the
     * upload.
     */
    private volatile int mChunksize = 0;
    /**
     * Total upload size taken from the file length; sent when the channel opens, saved with task
     * state, and the divisor for progress percentages.
     */
    private volatile int mDatastreamSize = 0;
    private FileInputStream mDatastream = null;
    private volatile String mFilename = null;
    /**
     * Identifies this message: the message row key, the task-state key, and the "sequence" extra
     * in progress and cancel intents.
     */
    private volatile long mSequence = 0;
    private File mDataFile = null;
    /**
     * For photos this names the compressed copy in the photo cache; for every other stream type it
     * names the source file itself.
     */
    private File mCacheFile = null;
    private int mInWaitTries = 0;
    private int mLastByteRead = 0;
    /**
     * Makes the photo copy PNG instead of JPEG; also saved in the task-state JSON under
     * "transparent".
     */
    private boolean mTransparentFormat = false;
    //flag for cancel upload
    private boolean mbCancelUpload = false;
    //for imgthumb
    private String mImagethumuri = null;
    /**
     * Set only by the third constructor; it becomes the row text for long messages, and when
     * non-empty it suppresses the CHAT_MEDIA broadcast in sendBroadcastIntent.
     */
    private String mLongMessagePreview = null;
    public int scheduleNum = 0;
    
    /**
     * Shared by the outer runnable and both inner ones, since every setRestAPI writes this same
     * field; it must be set before OpenP2PChannel or BlockUploader runs.
     */
    private CatfishRESTAPI   catfishRestAPI = null;
    
    /**
     * Creation time returned by getAge; unlike BlockUploader's age it is never refreshed.
     */
    private long mAge = System.currentTimeMillis();
    
    /**
     * Cancel requests come as local broadcasts with a "sequence" extra; only a non-zero exact
     * match with this upload's sequence sets mbCancelUpload, so one broadcast cancels one upload.
     * Each constructor registers it, and the finishing paths of OpenP2PChannel and BlockUploader
     * unregister it.
     */
    private BroadcastReceiver mCancelUploadReceiver = new BroadcastReceiver() {
 	    @Override
 	    public void onReceive(Context context, Intent intent) {
 	        long seq = intent.getLongExtra("sequence", 0);
 	        if ( seq == 0 ) {
 	        	Log.d(TAG, "INVALID SEQUENCE: DO NOT CANCEL");
 	        	return;
 	        }
 	        
 	        if ( mSequence == 0 || mSequence != seq ) {
 	        	Log.d(TAG, "Current Sequence is INVALID or 0: DO NOT CANCEL");
 	        	return;
 	        }
 		    Log.d(TAG, "-----BATALKAN DOWNLOAD ---- SEQ-NYA = " + seq + " SEQ " + mSequence);
 	 		// Only a flag is set; a request already in flight runs to completion, and the flag is
 	 		// acted on at the next check in OpenP2PChannel or BlockUploader.
 	 		mbCancelUpload = true;
 	    }
    };

    public P2PUploadExecutor(CatfishService svc,String svr, String userpin, String recipient,int stream_type, File datafile){
        mService = svc;
        mServer = svr;
        mUserpin = userpin;
        mRecipient = recipient;
        mStreamType = stream_type;
        // A null datafile makes getName throw; both fields then stay null and run() drops the
        // upload with only a log line.
        try {
        	// Locale.US keeps the lowercase name independent of the device locale; under a Turkish
        	// locale, for instance, "I" would otherwise become a dotless i.
        	mFilename = datafile.getName().toLowerCase(Locale.US);
        	mDataFile = datafile;
        }
        catch (Exception ex) {
        	mFilename = null;
        	mDataFile = null;
        }
        
        // Both ids start at 0, so each new instance draws fresh values from
        // uniqueMonotonicSequence; a resume run later overwrites them from saved state.
        if ( mChannelId == 0 ) {
            mChannelId = CatfishRESTAPI.uniqueMonotonicSequence();
        }
        
        if ( mSequence == 0 ) {
            mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
        }
        // P2P_STREAM_LONGMESSAGE never sends UPLOAD_CHAT progress intents, here or in BlockUploader.
        if(mStreamType != CatfishRESTAPI.P2P_STREAM_LONGMESSAGE){
        	// Progress 0 lets listeners show this sequence as started before any byte is sent.
        	Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
	    	intent.putExtra("progress", 0);
	    	intent.putExtra("sequence",mSequence);
	    	LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
	    }
        //to get the cancel upload from the chat activity
        Log.d(TAG, "register the cancel chat upload");
        // Registration lasts until one of the finishing paths unregisters it, so the service's
        // local broadcasts reach this instance for the whole upload.
        LocalBroadcastManager.getInstance(mService).registerReceiver(mCancelUploadReceiver,
	      	      new IntentFilter("com.bradera.intents.action.CANCEL_CHAT_UPLOAD"));
    }
    /**
     * Same setup as the first constructor, plus the transparency flag that switches the photo copy
     * to PNG.
     */
    public P2PUploadExecutor(CatfishService svc,String svr, String userpin, String recipient,int stream_type, File datafile,boolean transparent){
        mService = svc;
        mServer = svr;
        mUserpin = userpin;
        mRecipient = recipient;
        mStreamType = stream_type;
        mTransparentFormat = transparent;
        try {
        	mFilename = datafile.getName().toLowerCase(Locale.US);
        	mDataFile = datafile;
        }
        catch (Exception ex) {
        	mFilename = null;
        	mDataFile = null;
        }
        
        if ( mChannelId == 0 ) {
            mChannelId = CatfishRESTAPI.uniqueMonotonicSequence();
        }
        
        if ( mSequence == 0 ) {
            mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
        }
        if(mStreamType != CatfishRESTAPI.P2P_STREAM_LONGMESSAGE){
        	Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
	    	intent.putExtra("progress", 0);
	    	intent.putExtra("sequence",mSequence);
	    	LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
	    }
        //to get the cancel upload from the chat activity
        Log.d(TAG, "register the cancel chat upload");
        LocalBroadcastManager.getInstance(mService).registerReceiver(mCancelUploadReceiver,
	      	      new IntentFilter("com.bradera.intents.action.CANCEL_CHAT_UPLOAD"));
    }
    /**
     * The caller supplies the sequence, so the row, progress and cancel intents use an id the
     * caller already holds; messageText is kept as the long-message preview.
     */
    public P2PUploadExecutor(CatfishService svc,String svr, String userpin, String recipient, long sequence,int stream_type, String messageText, File datafile){
        mService = svc;
        mServer = svr;
        mUserpin = userpin;
        mRecipient = recipient;
        mStreamType = stream_type;
        mLongMessagePreview = messageText;

        try {
        	mFilename = datafile.getName().toLowerCase(Locale.US);
        	mDataFile = datafile;
        }
        catch (Exception ex) {
        	mFilename = null;
        	mDataFile = null;
        }
        
        if ( mChannelId == 0 ) {
            mChannelId = CatfishRESTAPI.uniqueMonotonicSequence();
        }
        
        // The sequence is taken as given, including 0, which the cancel receiver never matches.
        mSequence = sequence;
        if(mStreamType != CatfishRESTAPI.P2P_STREAM_LONGMESSAGE){
        	Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
	    	intent.putExtra("progress", 0);
	    	intent.putExtra("sequence",mSequence);
	    	LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
	    }
        //to get the cancel upload from the chat activity
        Log.d(TAG, "register the cancel chat upload");
        LocalBroadcastManager.getInstance(mService).registerReceiver(mCancelUploadReceiver,
	      	      new IntentFilter("com.bradera.intents.action.CANCEL_CHAT_UPLOAD"));
    }
    
    public void incraseScheduleNum() {
		scheduleNum++;
	}
	
	public int getScheduleNum() {
		return scheduleNum;
	}

    @Override
    public long getAge() {
    	return mAge;
    }

    /**
     * Removes the file mCacheFile names, if it exists; the stream, buffer, message row and
     * receiver are left untouched.
     */
    @Override
    public void dropRunnable() {
    	if ( mCacheFile != null ) {
    		if ( mCacheFile.exists() ) {
    			mCacheFile.delete();
    		}
    	}
    }
    

    /**
     * Rewrites the existing message row keyed by mSequence with a status text and refreshes the
     * friend's activity data. Row text by stream type: "Video Chat " plus the status for video,
     * the status alone for voice, the long-message preview for long messages, and otherwise the
     * file name, a space and the status, e.g. "cat.jpg " followed by the status string.
     */
    public class UpdateSendMessageStatusToDB implements Runnable {
    	String   mMessageText = null;
    	
    	public UpdateSendMessageStatusToDB(String msgtext){
    		mMessageText = msgtext;
    	}
    	
    	@Override
    	public void run(){
    		CatfishDataStorage ds = new CatfishDataStorage(mService);
    		FriendListDataStorage fds = new FriendListDataStorage(mService);
	    	CatfishMessageObject message = CatfishMessageObject.obtain();

	    	message.userpin = mUserpin;
			message.recipient = mRecipient;
			message.rcvtimestamp = mSequence;
	    	message.sequence = mSequence;
	    	message.message = mDataFile.getName() + " " + mMessageText;
	    	switch ( mStreamType ){
	    	case CatfishRESTAPI.P2P_STREAM_VIDEO:
	    		message.message = "Video Chat " + mMessageText;
	    		break;
	    	case CatfishRESTAPI.P2P_STREAM_VOICE:
	    		message.message = mMessageText;
              break;
	    	case CatfishRESTAPI.P2P_STREAM_LONGMESSAGE:
	    		message.message = mLongMessagePreview ;
	    		break;
	    	default:
	    		message.message = mDataFile.getName() + " " + mMessageText;
	    		break;
	    	}
    	    // A failed write is only logged; the friend updates and service signal below still
    	    // run.
    	    if (!ds.updateSendFileMessageStatus(message))
    	    	Log.e(TAG,"Error: Writing User message to DB FAIL !!!");

    	    // The sequence doubles as the activity timestamp, since rcvtimestamp was set from it
    	    // above.
    	    fds.setFriendLastActivity(mRecipient, message.rcvtimestamp);
    	    fds.updateActivityCount(mRecipient,600);
    	    fds.updateLastChatActivity(mRecipient, message.rcvtimestamp);

    	    Log.d(TAG,"sent:" + message.message);

    	    // Returns the pooled object obtained above; it must not be touched after this call.
    	    message.recycle();
    		 mService.signalUploadStartSending();
    }
    }

    /**
     * Marks the row SENT with the given text and then starts the chunk loop by posting a fresh
     * BlockUploader, so the first chunk is posted only after the row update has been issued on the
     * database thread.
     */
    public class SetSentStatusToDB implements Runnable {
    	String   mMessageText = null;
    	
    	public SetSentStatusToDB(String msgtext){
    		mMessageText = msgtext;
    	}
    	
    	@Override
    	public void run() {
    		CatfishDataStorage ds = new CatfishDataStorage(mService);
    		FriendListDataStorage fds = new FriendListDataStorage(mService);
	    	CatfishMessageObject message = CatfishMessageObject.obtain();

	    	message.userpin = mUserpin;
			message.recipient = mRecipient;
			message.rcvtimestamp = mSequence;
	    	message.sequence = mSequence;
	    	message.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.SENT;
	    	message.message = mDataFile.getName() + " " + mMessageText;
	    	switch ( mStreamType ){
	    	// Video rows get the status alone here, without the "Video Chat " prefix that
	    	// UpdateSendMessageStatusToDB adds.
	    	case CatfishRESTAPI.P2P_STREAM_VIDEO:
                message.message = mMessageText;
                break;
            case CatfishRESTAPI.P2P_STREAM_VOICE:
                message.message = mMessageText;
                break;
            case CatfishRESTAPI.P2P_STREAM_LONGMESSAGE:
            	message.message = mLongMessagePreview ;
	    		break;
            default:
                message.message = mDataFile.getName() + " " + mMessageText;
                break;
            
	    }
    	    if (!ds.updateSendFileMessageStatus(message))
    	    	Log.e(TAG,"Error: Writing User message to DB FAIL !!!");

    	    fds.setFriendLastActivity(mRecipient, message.rcvtimestamp);
    	    fds.updateActivityCount(mRecipient,600);
    	    fds.updateLastChatActivity(mRecipient, message.rcvtimestamp);

    	    message.recycle();
    		 mService.signalUploadStartSending();
    		 // The only place a BlockUploader is created, so every chunk loop begins after a
    		 // successful channel open or on a resume run.
    		 mService.postToServiceHandler(new BlockUploader(),2);
    	}
    }

    /**
     * Stores the new outgoing row with QUEUEING status and a prepare-to-send text, copies it into
     * mMessage for the completion broadcast, then posts OpenP2PChannel. Long messages skip both
     * the row and mMessage and go straight to OpenP2PChannel, so their upload ends without a
     * CHAT_MEDIA broadcast.
     */
    public class AddPrepareStatusToDB implements Runnable {
		@Override
		public void run(){
    		CatfishDataStorage ds = new CatfishDataStorage(mService);
    		FriendListDataStorage fds = new FriendListDataStorage(mService);
	    	CatfishMessageObject message = CatfishMessageObject.obtain();

	    	message.userpin = mUserpin;
			message.recipient = mRecipient;
			message.messagetype = CatfishRESTAPI.MessageType.MESSAGE;
			message.rcvtimestamp = mSequence;
			message.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;
	    	message.sequence = mSequence;
			// The thumbnail callbacks in run() set mImagethumuri before posting this runnable, so
			// a thumbnail made for a photo or image/video data file is present here.
			if(mImagethumuri != null){
				message.imagethumb_uri = mImagethumuri.toString();
				Log.d(TAG, "masuk");
			}
			else
				Log.d(TAG, "ga masuk");
	    	switch ( mStreamType ){
	    	case CatfishRESTAPI.P2P_STREAM_VIDEO:
	    		message.datafile_path = mDataFile.getAbsolutePath();
	    		message.message = mService.getResources().getString(R.string.user_prepare_to_send);
	    		break;
	    	case CatfishRESTAPI.P2P_STREAM_VOICE:
	    		message.voicefilepath = mDataFile.getAbsolutePath();
	    		message.message = mService.getResources().getString(R.string.user_prepare_to_send);
	    		break;
	    	case CatfishRESTAPI.P2P_STREAM_LONGMESSAGE:
	    		mService.postToServiceHandler(new OpenP2PChannel(),2);
	    		return;
	    	default:
	    		message.datafile_path = mDataFile.getAbsolutePath();
	    		message.message = mDataFile.getName() + " " + mService.getResources().getString(R.string.user_prepare_to_send);
	    		break;
	    	}
	    	
			// Must run before message.recycle() below, because it copies fields out of this
			// object.
			fillMessage(message);
			
    	    // A failed store is only logged; the upload continues either way.
    	    if (!ds.storeUserMessage(message)) {
    	    	Log.e(TAG,"Error: Writing User message to DB FAIL !!!: CONTINUE SENDING");
    	    } else {
    	    	Log.d(TAG,"Success: Writing User message to DB: GOOD !!!: CONTINUE SENDING");
    	    }

    	    fds.setFriendLastActivity(mRecipient, message.rcvtimestamp);
    	    fds.updateActivityCount(mRecipient,600);
    	    fds.updateLastChatActivity(mRecipient, message.rcvtimestamp);

    	    message.recycle();
    		mService.signalUploadStartSending();
    		mService.postToServiceHandler(new OpenP2PChannel(),2);
    	}
    }
	
    /**
     * Opens the server channel for this upload, or on a resume run goes straight to
     * SetSentStatusToDB because the channel id already comes from saved state. Its dropRunnable
     * does nothing, so dropping it leaves the row, stream and receiver as they are.
     */
    private class OpenP2PChannel implements Runnable, IDropableRunnable {
    	private long   mAge = System.currentTimeMillis();
    	public int scheduleNum = 0;
	    public void incraseScheduleNum() {
			scheduleNum++;
		}
		
		public int getScheduleNum() {
			return scheduleNum;
		}
    	
	    @Override
	    public long getAge() {
	    	return mAge;
	    }
	
	    @Override
	    public void dropRunnable() {
	    	// Do nothing
		}
	
		@Override
		public void run() {
			if ( P2PUploadExecutor.this.isResumeProcess() ) {
			    P2PUploadExecutor.this.mService.postRunnableToDbThread(new SetSentStatusToDB(mService.getResources().getString(R.string.user_sending)));
			} else {
				Log.d(TAG, "----P2P Open Channel (datasize="+String.valueOf(mDatastreamSize)+")----");
				// The open call is made even when a cancel already arrived; the flag is only
				// checked once it returns.
				CatfishRESTAPI.CatfishResult   result = catfishRestAPI.p2pOpenChannel(mServer, mUserpin, mRecipient, mStreamType, mChannelId, mDatastreamSize, mFilename, mSequence);
				Log.d(TAG, "cancel upload is " + mbCancelUpload);
				// A cancel wins over the call's outcome: the result is discarded and the row gets
				// the send-fail text. Here the 101 progress goes out under the DOWNLOAD_POOL
				// action, not UPLOAD_CHAT.
				if(mbCancelUpload){
					LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
					Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
		    		intentSuccess.putExtra("progress", 101);
		    		intentSuccess.putExtra("sequence",mSequence);
		    		
		    		LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
		    		
		    		result.cleaningup();
		    		// Only photo copies are deleted; for other types mCacheFile is the source
		    		// file.
		    		if ( mCacheFile != null ) {
		    			switch ( mStreamType ){
		        		  case CatfishRESTAPI.P2P_STREAM_PHOTO:
		        			  if ( mCacheFile.exists() )
		        			    mCacheFile.delete();
		        			  break;
		        		  default:
		        			  break;
		        		}
		    		}
		    		 mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(mService.getResources().getString(R.string.user_send_fail)));
				} else if ( result.hasSuccess() ) {
					Log.d(TAG, "----P2P Open Channel: SUCCESS: UPLOAD...");
					P2PUploadExecutor.this.mService.postRunnableToDbThread(new SetSentStatusToDB(mService.getResources().getString(R.string.user_sending)));
		    		result.cleaningup();
				} else if ( result.hasFailure() ) {
					// Failure re-schedules this same runnable against the current host; sequence,
					// channel id and stream are kept for the retry.
					Log.d(TAG, "----P2P Open Channel: FAIL: Re schedule !!!");
					mServer = CatfishService.getServerHost();	// Change to new Server address
					mService.scheduleRunnableToService(this,2);
		    		result.cleaningup();
				} else {
					// Any other outcome ends the upload: receiver removed, stream closed, row
					// marked failed; a photo copy is not deleted on this path.
					Log.d(TAG, "----P2P Open Channel: ERROR: DROP !!!");
					LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
					if ( mDatastream != null ) {
						try {
							mDatastream.close();
						} catch (IOException e) {
							// Do NOTHING
						}
					}
					mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(mService.getResources().getString(R.string.user_send_fail)));
		    		result.cleaningup();
				}
			}
		}

	    @Override
	    public void setRestAPI(CatfishRESTAPI restApi) {
	    	catfishRestAPI = restApi;
	    }
    }
    
    /**
     * Sends the stream with p2pStore, one request per run, then re-posts itself, parks with
     * putWaitP2PSender until the service wakes it, or finishes. bNeedRead tells the next run
     * whether to read a fresh chunk or resend the rest of the current buffer from mChunkOffset.
     */
    private class BlockUploader implements Runnable, IP2PDropableRunnable, IDropableRunnable {
    	private boolean  bNeedRead = true;
    	/**
    	 * Refreshed on each successful store, so getAge reports the time since the last progress
    	 * rather than since creation.
    	 */
    	private volatile long  mAge = 0;
    	/**
    	 * Set when a wait-block reply shows the whole chunk arrived and the next chunk is queued;
    	 * cleared by a plain success.
    	 */
    	private boolean  mDeepWait = false;
    	public int scheduleNum = 0;
	    public void incraseScheduleNum() {
			scheduleNum++;
		}
		
		public int getScheduleNum() {
			return scheduleNum;
		}
    	
    	public BlockUploader() {
    		mAge = System.currentTimeMillis();
    	}
    	
    	/**
    	 * The channel id as text; it is the same id used when this uploader parks with
    	 * putWaitP2PSender.
    	 */
    	@Override
	    public String getChannelId() {
	    	return String.valueOf(mChannelId);
	    }

	    @Override
	    public long getAge() {
	    	return mAge;
	    }

		@Override
		public boolean isInDeepWait() {
			return mDeepWait;
		}

	    /**
	     * Called when the service discards this uploader: removes the receiver, deletes a photo
	     * copy and marks the row failed. When no stream was opened it returns before
	     * deleteTaskState, so saved task state is kept in that case.
	     */
	    @Override
	    public void dropRunnable() {
	    	// The lock covers only this method; run() does not take it.
	    	synchronized(this) {
	    		Log.d(TAG, "---P2P Channel: " + String.valueOf(mChannelId)+": DROP BY SERVICE !!!");
		    LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelUploadReceiver);
		    	
	    		if ( mCacheFile != null ) {
	    			switch ( mStreamType ){
	        		case CatfishRESTAPI.P2P_STREAM_PHOTO:
	        			if ( mCacheFile.exists() )
	        			    mCacheFile.delete();
	        			break;
	        		default:
	        			break;
	        		}
	    		}
	    		if (mService!=null)
	    		 mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(mService.getResources().getString(R.string.user_send_fail)));
	    		if ( mDatastream == null ) return;
	    		try {
					mDatastream.close();
				} catch (IOException e) {
					// Do NOTHING
				}
	    		mChunkbuffer = null;
	    	}
	    	P2PUploadExecutor.this.deleteTaskState(String.valueOf(mSequence), false);
	    }
	
		@Override
		public void run() {
			// Saved into task state as JSON such as {"transparent":false}, alongside the offsets.
			JSONObject additionalData = new JSONObject();
			try {
				additionalData.put("transparent", mTransparentFormat);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	// Progress is saved before every attempt, so a resume restarts at the last saved
	    	// mByteStart and resends at most the current chunk.
	    	P2PUploadExecutor.this.updateTaskState(String.valueOf(mSequence), mCacheFile.getAbsolutePath(), mRecipient, mDatastreamSize, mByteStart, mChunkOffset, mStreamType, mChannelId, additionalData.toString(), false);

			if ( P2PUploadExecutor.this.mDatastream == null ) {
				Log.d(TAG,"----P2P Block Upload: Data Stream INVALID (NULL): DROP !!!");
				P2PUploadExecutor.this.mChunkbuffer = null;
				P2PUploadExecutor.this.mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(P2PUploadExecutor.this.mService.getResources().getString(R.string.user_send_fail)));
				LocalBroadcastManager.getInstance(P2PUploadExecutor.this.mService).unregisterReceiver(mCancelUploadReceiver);
			    P2PUploadExecutor.this.deleteTaskState(String.valueOf(mSequence), false);
			} else {
				try {
					// A fresh read fills the buffer from index 0, and mByteEnd uses the count
					// actually read. Example: a 300000-byte file reads 131072, 131072 and then
					// 37856 bytes, so the last request covers 262144..299999.
					if ( bNeedRead ) {
						bNeedRead = false;
						P2PUploadExecutor.this.mChunkOffset = 0;
						P2PUploadExecutor.this.mChunksize = P2PUploadExecutor.this.mDatastream.read(P2PUploadExecutor.this.mChunkbuffer, 0, mChunkMaxSize);
						P2PUploadExecutor.this.mByteEnd = P2PUploadExecutor.this.mByteStart + P2PUploadExecutor.this.mChunksize;
					}
				} catch (IOException e) {
					Log.d(TAG, "----P2P Block Upload: FAIL TO READ DATA INPUTSTREAM: CANCELED");
					P2PUploadExecutor.this.mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(P2PUploadExecutor.this.mService.getResources().getString(R.string.user_send_fail)));
					LocalBroadcastManager.getInstance(P2PUploadExecutor.this.mService).unregisterReceiver(mCancelUploadReceiver);
				    P2PUploadExecutor.this.deleteTaskState(String.valueOf(mSequence), false);
					P2PUploadExecutor.this.mChunkbuffer = null;
					return;
				}
				
				// read returns -1 at end of stream; a zero-byte file ends here on its first pass
				// without any p2pStore, so the percentage division below is never reached with a
				// zero size.
				if ( P2PUploadExecutor.this.mChunksize <= 0 ) {
					Log.d(TAG, "----P2P Block Upload: SENT COMPLETE");
					// mMessage is null for long messages, so they send no CHAT_MEDIA broadcast.
					if ( P2PUploadExecutor.this.mMessage != null ) {
						sendBroadcastIntent(P2PUploadExecutor.this.mMessage);
						P2PUploadExecutor.this.mMessage.recycle();
						P2PUploadExecutor.this.mMessage = null;
					}
					LocalBroadcastManager.getInstance(P2PUploadExecutor.this.mService).unregisterReceiver(mCancelUploadReceiver);
					
					if ( P2PUploadExecutor.this.mCacheFile != null ) {
		    			switch ( P2PUploadExecutor.this.mStreamType ){
		        		case CatfishRESTAPI.P2P_STREAM_PHOTO:
		        			if ( P2PUploadExecutor.this.mCacheFile.exists() )
		        				P2PUploadExecutor.this.mCacheFile.delete();
		        			break;
		        		default:
		        			break;
		        		}
					}
					
					try {
						P2PUploadExecutor.this.mDatastream.close();
					} catch (IOException e) {
						// Do NOTHING
					}
					P2PUploadExecutor.this.mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(P2PUploadExecutor.this.mService.getResources().getString(R.string.user_send_completed)));
		    		
		    		// 101 marks the end, outside the 0 to 100 range the per-chunk percentage
		    		// produces.
		    		if(mStreamType != CatfishRESTAPI.P2P_STREAM_LONGMESSAGE){
			    		Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
						intent.putExtra("progress", 101);
						intent.putExtra("sequence",mSequence);
						LocalBroadcastManager.getInstance(P2PUploadExecutor.this.mService).sendBroadcast(intent);
					}
					P2PUploadExecutor.this.deleteTaskState(String.valueOf(mSequence), false);
					P2PUploadExecutor.this.mChunkbuffer = null;
				} else if (mbCancelUpload) {
					// Cancel is checked after the read and before the store, so the chunk just
					// read is never sent; the row is marked failed.
					LocalBroadcastManager.getInstance(P2PUploadExecutor.this.mService).unregisterReceiver(mCancelUploadReceiver);
					
					if(mStreamType != CatfishRESTAPI.P2P_STREAM_LONGMESSAGE){
						Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
						intent.putExtra("progress", 101);
						intent.putExtra("sequence",mSequence);
						LocalBroadcastManager.getInstance(P2PUploadExecutor.this.mService).sendBroadcast(intent);
					}
					if ( P2PUploadExecutor.this.mCacheFile != null ) {
		    			switch ( P2PUploadExecutor.this.mStreamType ){
		        		case CatfishRESTAPI.P2P_STREAM_PHOTO:
		        			if ( P2PUploadExecutor.this.mCacheFile.exists() )
		        				P2PUploadExecutor.this.mCacheFile.delete();
		        			break;
		        		default:
		        			break;
		        		}
		    			// On this path task state is deleted only when mCacheFile is set.
		    			P2PUploadExecutor.this.deleteTaskState(String.valueOf(mSequence), false);
					}
					
					try {
						P2PUploadExecutor.this.mDatastream.close();
					} catch (IOException e) {
						// Do NOTHING
					}
					P2PUploadExecutor.this.mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(P2PUploadExecutor.this.mService.getResources().getString(R.string.user_send_fail)));
					P2PUploadExecutor.this.mChunkbuffer = null;
				} else {
					Log.d(TAG, "----P2P Block Upload:EXECUTE p2pStore BYTESTART = " + String.valueOf(P2PUploadExecutor.this.mByteStart) + ", BYTEEND = " + String.valueOf(P2PUploadExecutor.this.mByteEnd));
					// Sends bytes mByteStart through mByteEnd - 1 inclusive, taken from
					// mChunkbuffer starting at mChunkOffset.
					CatfishRESTAPI.CatfishResult   result = P2PUploadExecutor.this.catfishRestAPI.p2pStore(P2PUploadExecutor.this.mServer, P2PUploadExecutor.this.mUserpin, P2PUploadExecutor.this.mRecipient, P2PUploadExecutor.this.mStreamType, 
							P2PUploadExecutor.this.mChannelId, P2PUploadExecutor.this.mByteStart, P2PUploadExecutor.this.mByteEnd- 1, P2PUploadExecutor.this.mChunkOffset, P2PUploadExecutor.this.mChunkbuffer);
					// bNeedRead stays false, so when the service wakes the parked uploader it
					// resends the same bytes to the host just taken from getServerHost.
					if ( result.hasFailure() ) {
						Log.d(TAG, "----P2P Block Upload: FAIL: Re schedule in P2P !!!");
						mServer = CatfishService.getServerHost();	// Change to new Server address
						P2PUploadExecutor.this.mService.putWaitP2PSender(P2PUploadExecutor.this.mChannelId, this);
					} else if ( result.hasSuccess() ) {
						mAge = System.currentTimeMillis();
						P2PUploadExecutor.this.mChunkOffset = 0;
						// The next chunk starts where this one ended, and bNeedRead makes the next
						// run read it.
						P2PUploadExecutor.this.mByteStart = P2PUploadExecutor.this.mByteEnd;
						bNeedRead = true;
						
						if(mStreamType != CatfishRESTAPI.P2P_STREAM_LONGMESSAGE){
							// The long cast keeps mByteStart * 100 from overflowing int once
							// mByteStart passes about 21.4 million. Example: 262144 of 300000
							// bytes gives 26214400 / 300000 = 87.
							int progress = (int) ((long) P2PUploadExecutor.this.mByteStart * 100/P2PUploadExecutor.this.mDatastreamSize);
							Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
				    		intent.putExtra("progress", progress);
				    		intent.putExtra("sequence",mSequence);
				    		LocalBroadcastManager.getInstance(P2PUploadExecutor.this.mService).sendBroadcast(intent);
						}
						
						P2PUploadExecutor.this.mInWaitTries = 0;
						mDeepWait = false;
						
						Log.d(TAG, "----P2P Block Upload: SELF POST TO UPLOAD NEXT CHUNK");
						mAge = System.currentTimeMillis();
						P2PUploadExecutor.this.mService.postToServiceHandler(this,2);
					} else if ( result.hasWaitBlock() ) {
						// A wait-block reply carries the server's read position in byteread. At or
						// past mByteEnd - 1 the whole chunk is through, e.g. chunk 0..131071 with
						// byteread 131071 moves mByteStart to 131072 and queues a fresh read.
						if ( result.byteread >= (P2PUploadExecutor.this.mByteEnd - 1) ) {
							P2PUploadExecutor.this.mChunkOffset = 0;
							P2PUploadExecutor.this.mByteStart = P2PUploadExecutor.this.mByteEnd;
							bNeedRead = true;
							P2PUploadExecutor.this.mInWaitTries = 0;
							mDeepWait = true;
							
							Log.d(TAG, "----P2P Block Upload (In Waitblock): SELF POST TO UPLOAD NEXT CHUNK: DEEP WAIT MARK");
							P2PUploadExecutor.this.mService.postToServiceHandler(this,2);
						} else if ( result.byteread > P2PUploadExecutor.this.mByteStart ) {
							/* Start offset adjustment for next read and BYTESTART. */
							P2PUploadExecutor.this.mChunkOffset += result.byteread - P2PUploadExecutor.this.mByteStart + 1;
							// Partial progress: the bytes already taken are skipped within the
							// buffer. Example: start 0, end 131072, byteread 49999 gives offset
							// 50000 and start 50000, so the woken run sends 50000..131071 from
							// buffer index 50000 without reading.
							bNeedRead = false;
							
							P2PUploadExecutor.this.mByteStart = result.byteread + 1;
							Log.d(TAG, "----P2P Block Upload(In Waitblock): BYTESTART = " + String.valueOf(P2PUploadExecutor.this.mByteStart) + 
								", BYTEEND = " + String.valueOf((P2PUploadExecutor.this.mByteEnd - 1)) +
								", CHUNKOFFS = " + String.valueOf(P2PUploadExecutor.this.mChunkOffset) +
								", LEN = " + String.valueOf((P2PUploadExecutor.this.mByteEnd - P2PUploadExecutor.this.mByteStart + 1)));
							
							if ( P2PUploadExecutor.this.mByteStart >= P2PUploadExecutor.this.mByteEnd ) {
								Log.d(TAG, "----P2P Block Upload(In Waitblock): MARK READ STREAM");
								P2PUploadExecutor.this.mChunkOffset = 0;
								bNeedRead = true;
							    P2PUploadExecutor.this.mInWaitTries = 0;
							    mDeepWait = true;
							    P2PUploadExecutor.this.mService.postToServiceHandler(this,2);
							    return;
							}
						} else if ( (result.byteend - result.bytestart - 1) > 0 ) {
							/* Start offset adjustment for next read and BYTESTART. */
							P2PUploadExecutor.this.mChunkOffset += result.byteend - P2PUploadExecutor.this.mByteStart + 1;
							// Same adjustment using byteend when byteend exceeds bytestart + 1,
							// e.g. mByteStart 0 and byteend 9999 give offset 10000 and start
							// 10000.
							bNeedRead = false;
							
							P2PUploadExecutor.this.mByteStart = result.byteend + 1;
							Log.d(TAG, "----P2P Block Upload: BYTESTART = " + String.valueOf(P2PUploadExecutor.this.mByteStart) + ", BYTEEND = " + String.valueOf((P2PUploadExecutor.this.mByteEnd - 1)) +
								", CHUNKOFFS = " + String.valueOf(P2PUploadExecutor.this.mChunkOffset) +
								", LEN = " + String.valueOf((P2PUploadExecutor.this.mByteEnd - P2PUploadExecutor.this.mByteStart + 1)));
							
							// If the reported end covers the whole buffer, the next chunk is read
							// at once instead of parking.
							if ( P2PUploadExecutor.this.mByteStart >= P2PUploadExecutor.this.mByteEnd ) {
								Log.d(TAG, "----P2P Block Upload: MARK READ STREAM");
								P2PUploadExecutor.this.mChunkOffset = 0;
								bNeedRead = true;
							    P2PUploadExecutor.this.mInWaitTries = 0;
							    mDeepWait = true;
							    P2PUploadExecutor.this.mService.postToServiceHandler(this,2);
							    return;
							}
						}
						// Park this uploader until the receiver side asks for more data
						Log.d(TAG, "----P2P Block Upload: WAIT");
						P2PUploadExecutor.this.mService.putWaitP2PSender(P2PUploadExecutor.this.mChannelId, this);
					} else {
						Log.d(TAG, "----P2P Block Upload: ERROR: DROP !!!");
						// Any other result ends the upload: the channel leaves the service's wait
						// list, progress 0 with "fail" true is broadcast, the stream is closed and
						// the row is marked failed.
						LocalBroadcastManager.getInstance(P2PUploadExecutor.this.mService).unregisterReceiver(mCancelUploadReceiver);
						P2PUploadExecutor.this.mService.cancelWaitP2PSender(P2PUploadExecutor.this.mChannelId);
						if(mStreamType != CatfishRESTAPI.P2P_STREAM_LONGMESSAGE){
							Intent intent = new Intent("com.bradera.intents.action.UPLOAD_CHAT");
				    		intent.putExtra("progress", 0);
				    		intent.putExtra("sequence",mSequence);
				    		intent.putExtra("fail",true);
				    		LocalBroadcastManager.getInstance(P2PUploadExecutor.this.mService).sendBroadcast(intent);
						}
		        		 
			    		if ( P2PUploadExecutor.this.mCacheFile != null ) {
			    			switch ( P2PUploadExecutor.this.mStreamType ){
			        		case CatfishRESTAPI.P2P_STREAM_PHOTO:
			        			if ( P2PUploadExecutor.this.mCacheFile.exists() ) {
			        				// Delete temp file for image processing
			        				P2PUploadExecutor.this.mCacheFile.delete();
			        			}
			        			break;
			        		default:
			        			break;
			        		}
			    		}
						try {
							P2PUploadExecutor.this.mDatastream.close();
						} catch (IOException e) {
							// Do NOTHING
						}
						P2PUploadExecutor.this.mService.postRunnableToDbThread(new UpdateSendMessageStatusToDB(P2PUploadExecutor.this.mService.getResources().getString(R.string.user_send_fail)));
						P2PUploadExecutor.this.deleteTaskState(String.valueOf(mSequence), false);
						P2PUploadExecutor.this.mChunkbuffer = null;
					}
					result.cleaningup();
				}
			}
		}

	    /**
	     * Writes the outer shared field, the same one OpenP2PChannel and the outer class set.
	     */
	    @Override
	    public void setRestAPI(CatfishRESTAPI restApi) {
	    	catfishRestAPI = restApi;
	    }
    }
    
    /**
     * Prepares the stream for the stream type and hands off to AddPrepareStatusToDB; nothing is
     * sent from here. Photos and data files with type codes 1 or 6 wait for an asynchronous
     * thumbnail and continue in its onPostExecute.
     */
    @Override
    public void run() {
    	// On resume, offsets and ids come from saved state; mByteEnd here is only a provisional
    	// bound until the first read sets it from the real byte count.
    	if ( isResumeProcess() ) {
    		mByteStart = getResumeUploadData().mBytestart;
    		mByteEnd = mByteStart + mChunkMaxSize;
    		// Restoring mSequence and mChannelId ties this run to the saved row and the channel
    		// opened earlier, which OpenP2PChannel then skips reopening.
    		mSequence = Long.parseLong(getResumeUploadData().mKey);
    		mChannelId = Long.parseLong(getResumeUploadData().mChannelID);
    		mChunkOffset = getResumeUploadData().mChunkOffset;
    	}
    	
    	if (mFilename == null || mDataFile == null) {
    		Log.d(TAG, "ERROR: P2P With NULL File: DROP");
    		
    	} else if ( mStreamType == CatfishRESTAPI.P2P_STREAM_PHOTO ) {
    	    // Write a JPEG or PNG (by the transparency flag) to the cache folder
        	ImageThumbnailer thumbnailer = new ImageThumbnailer(mService, CatfishService.getUserPIN(), mStreamType){
        	    protected void onPostExecute(Uri result) {
        		  if (result!=null){
        			  mImagethumuri = result.toString();
        			Log.d(TAG, "Thumbnail is created: " + result.toString());
		    		  try {
		    			mCacheFile = CatfishPhotoStorage.getCacheFile(P2PUploadExecutor.this.mService, mFilename);
		    			if ( mCacheFile != null ) {
		    				FileOutputStream fo = new FileOutputStream(mCacheFile);
		    				Bitmap bitmapimage = rescaleBitmap();
		    				if(bitmapimage == null){
		    					try {
									fo.close();
								} catch (IOException e) {
									// Do NOTHING
								}
		    				}else{
			    				// Android ignores the quality value for PNG, which is lossless; it
			    				// applies only to JPEG.
			    				if(!mTransparentFormat)
			    					bitmapimage.compress(Bitmap.CompressFormat.JPEG, 60, fo);//60 is quality (0,100)
			    				else
			    					bitmapimage.compress(Bitmap.CompressFormat.PNG, 60, fo);//60 is quality (0,100)
			    				try {
			    					fo.flush();
			    					fo.close();
			    				} catch (IOException e) {
			    					// Do NOTHING
			    				}
			    				// The compressed copy's length, not the original file's, becomes
			    				// the upload size.
			    				Long lpz = mCacheFile.length();
			    				mDatastreamSize = lpz.intValue();
								mDatastream = new FileInputStream(mCacheFile);
			    				mChunkbuffer = new byte[mChunkMaxSize];
			    		    	// The skip puts the stream where the saved upload stopped; it
			    		    	// assumes the freshly encoded copy has the same bytes as the one
			    		    	// uploaded before.
			    		    	if ( isResumeProcess() ) {
			    		    		mDatastream.skip((long)mByteStart);
			    		    	}
								P2PUploadExecutor.this.mService.postRunnableToDbThread(new AddPrepareStatusToDB());
							}
		    			}
		    		} catch (FileNotFoundException e) {
		    			// On any failure the stream stays null, the partial copy is deleted and no
		    			// row is posted.
		    			Log.d(TAG, "----P2P DATA FILE: " + e.toString());
		    			mDatastream = null;
		    			if ( mCacheFile != null && mCacheFile.exists() )
		    				mCacheFile.delete();
					} catch (Exception ex) {
						ex.printStackTrace();
						mDatastream = null;
		    			if ( mCacheFile != null && mCacheFile.exists() )
		    				mCacheFile.delete();
					}
        		  }
        		  else
        			  Log.d(TAG, "Thumbnail FAIL to create");
        		}
        	};
        	Log.d(TAG, "uri" + Uri.fromFile(mDataFile));
        	thumbnailer.execute(Uri.fromFile(mDataFile));
    	} else if ( mStreamType == CatfishRESTAPI.P2P_STREAM_VOICE ) {
			P2PUploadExecutor.this.mService.postRunnableToDbThread(new AddPrepareStatusToDB());
			mCacheFile = new File(mDataFile.getAbsolutePath());
			Long lpz = mCacheFile.length();
			mDatastreamSize = lpz.intValue();
			// The "r" prefix changes only the name sent with p2pOpenChannel; mDataFile keeps its
			// real name.
			mFilename = "r" + mFilename;
			try {
				mDatastream = new FileInputStream(mCacheFile);
				mChunkbuffer = new byte[mChunkMaxSize];
				if ( isResumeProcess() ) {
					mDatastream.skip((long)mByteStart);
				}
			} catch (IOException e) {
				Log.d(TAG, "----P2P DATA FILE: " + e.toString());
				// A failed open leaves mDatastream null, which BlockUploader treats as a drop with
				// the send-fail status.
				mDatastream = null;
			}
    	} else if ( mStreamType == CatfishRESTAPI.P2P_STREAM_LONGMESSAGE ) {
			P2PUploadExecutor.this.mService.postRunnableToDbThread(new AddPrepareStatusToDB());
			mCacheFile = new File(mDataFile.getAbsolutePath());
			Long lpz = mCacheFile.length();
			mDatastreamSize = lpz.intValue();
			try {
				mDatastream = new FileInputStream(mCacheFile);
				mChunkbuffer = new byte[mChunkMaxSize];
				if ( isResumeProcess() ) {
					mDatastream.skip((long)mByteStart);
				}
			} catch (IOException e) {
				Log.d(TAG, "----P2P DATA FILE: " + e.toString());
				mDatastream = null;
			}
		}
		else if ( mStreamType == CatfishRESTAPI.P2P_STREAM_DATA || mStreamType == CatfishRESTAPI.P2P_STREAM_VIDEO){
			String dataflpath = mDataFile.getName();
			Log.d(TAG,"url :"+dataflpath);
			// Type code 1 gets an image thumbnail and code 6 a thumbnail built from the file path;
			// any other code uploads with no thumbnail. In both thumbnail cases the row and stream
			// are set up in onPostExecute whether or not the thumbnail was made.
			if(Utils.getFileTypeFromPath(dataflpath) == 1){
				ImageThumbnailer dataThumbnailer = new ImageThumbnailer(mService, CatfishService.getUserPIN(), mStreamType){
					protected void onPostExecute(Uri result){
						if(result!=null){
				    			mImagethumuri = result.toString();
							    Log.d(TAG, "Thumbnail is created: " + result.toString());
							 }
						else{
							mImagethumuri = null;
							Log.d(TAG, "Thumbnail FAIL to create");
						}
						 P2PUploadExecutor.this.mService.postRunnableToDbThread(new AddPrepareStatusToDB());
			    		 mCacheFile = new File(mDataFile.getAbsolutePath());
						 Long lpz = mCacheFile.length();
						 mDatastreamSize = lpz.intValue();
						 try {
							mDatastream = new FileInputStream(mCacheFile);
							mChunkbuffer = new byte[mChunkMaxSize];
							if ( isResumeProcess() ) {
					    		mDatastream.skip((long)mByteStart);
					    	}
						} catch (IOException e) {
							Log.d(TAG, "----P2P DATA FILE: " + e.toString());
							mDatastream = null;
						}
					}};
				dataThumbnailer.execute(Uri.fromFile(mDataFile));
			}else if(Utils.getFileTypeFromPath(dataflpath) == 6){
				Log.d(TAG,"video lewat data masuk ga");
				ImageThumbnailer dataThumbnailer = new ImageThumbnailer(mService, CatfishService.getUserPIN(), mStreamType, true, mDataFile.getAbsolutePath()){
					protected void onPostExecute(Uri result){
						if(result!=null){
				    			mImagethumuri = result.toString();
							    Log.d(TAG, "Thumbnail is created: " + result.toString());
							 }
						else{
							mImagethumuri = null;
							Log.d(TAG, "Thumbnail FAIL to create because 3gp are not always video");
						}
						 P2PUploadExecutor.this.mService.postRunnableToDbThread(new AddPrepareStatusToDB());
			    		 mCacheFile = new File(mDataFile.getAbsolutePath());
						 Long lpz = mCacheFile.length();
						 mDatastreamSize = lpz.intValue();
						 try {
							mDatastream = new FileInputStream(mCacheFile);
							mChunkbuffer = new byte[mChunkMaxSize];
							if ( isResumeProcess() ) {
					    		Log.d(TAG, "---- SKIP BYTESTART : " + mByteStart);
					    		mDatastream.skip((long)mByteStart);
					    	}
						} catch (IOException e) {
							Log.d(TAG, "----P2P DATA FILE: " + e.toString());
							mDatastream = null;
						}
					}};
				dataThumbnailer.execute(Uri.fromFile(mDataFile));
			}else{
				mService.postRunnableToDbThread(new AddPrepareStatusToDB());
	    		mCacheFile = new File(mDataFile.getAbsolutePath());
				Long lpz = mCacheFile.length();
				mDatastreamSize = lpz.intValue();
				try {
					mDatastream = new FileInputStream(mCacheFile);
					mChunkbuffer = new byte[mChunkMaxSize];
					if ( isResumeProcess() ) {
						mDatastream.skip((long)mByteStart);
					}
				} catch (IOException e) {
					Log.d(TAG, "----P2P DATA FILE: " + e.toString());
					mDatastream = null;
				}
			}
			
		}
    }
    
    /**
     * Decodes the photo at a power-of-two sample size, halving both sides while both halves stay
     * at least 240 pixels. Example: 1000×800 halves once to 500×400 with scale 2, stops because
     * 400/2 = 200 is under 240, and decodes about 500×400.
     */
    private Bitmap rescaleBitmap(){
    	// Decode image size only
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    // This first pass fills only outWidth and outHeight; no pixels are decoded.
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(mDataFile.getAbsolutePath(), o);
	    
	    // Find the correct scale value. It should be the power of 2.
	    final int REQUIRED_SIZE=240;
	    int width_tmp=o.outWidth, height_tmp=o.outHeight;
	    int scale=1;
	    while(true){
	        // An image under 480 pixels on either side keeps scale 1 and decodes at full size.
	        if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE){
	            break;
	        }
	        width_tmp/=2;
	        height_tmp/=2;
	        scale*=2;
	    }
	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize=scale;
	    o2.inJustDecodeBounds = false;
	    o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    // decodeFile returns null for an unreadable image, which run() handles by closing the
	    // output file and stopping.
	    return BitmapFactory.decodeFile(mDataFile.getAbsolutePath(), o2);
    }
    
    /**
     * Keeps a pooled copy of the stored row for the completion broadcast, recycling any earlier
     * copy first. Its text is left empty and conversation_key joins userpin and recipient with a
     * colon, e.g. "A1:B2".
     */
    private void fillMessage(CatfishMessageObject msg){
    	if ( mMessage != null ) {
    		mMessage.recycle();
    	}
    	
    	mMessage = CatfishMessageObject.obtain();
	    mMessage.senderpin = msg.userpin;
	    mMessage.sendername = msg.username;
	    mMessage.conversation_key = msg.userpin + ":" + msg.recipient;
	    mMessage.imagethumb_uri = msg.imagethumb_uri;
	    mMessage.image_path = msg.image_path;
	    mMessage.sequence = msg.sequence;
	    mMessage.voicefilepath = msg.voicefilepath;
	    mMessage.datafile_path = msg.datafile_path;
	    mMessage.message = "";
	    mMessage.messagetype = msg.messagetype;
	    mMessage.rcvtimestamp = msg.rcvtimestamp;
    }
    
    /**
     * Sends CHAT_MEDIA only when the long-message preview is null or empty, or the message or its
     * text is null; uploads from the first two constructors always have a null preview. The intent
     * carries the copied row fields, with messagetype sent as its enum ordinal.
     */
    private void sendBroadcastIntent(CatfishMessageObject msg) {
    	Log.d(TAG,"sendBroadcastIntent:"+mLongMessagePreview);

       	if ((msg == null) || (msg.message == null) || (mLongMessagePreview == null) || (mLongMessagePreview.isEmpty() )) {
		    Intent broadcastIntent = new Intent();
		    broadcastIntent.putExtra("senderpin", msg.senderpin);
		    broadcastIntent.putExtra("sendername", msg.sendername);
		    broadcastIntent.putExtra("conversation_key", msg.conversation_key);
		    broadcastIntent.putExtra("image_path", msg.image_path);
		    broadcastIntent.putExtra("sequence", msg.sequence);
		    broadcastIntent.putExtra("imagethumb_uri", msg.imagethumb_uri);
		    broadcastIntent.putExtra("voicefilepath", msg.voicefilepath);
		    broadcastIntent.putExtra("datafile_path", msg.datafile_path);
		    broadcastIntent.putExtra("message", msg.message);
		    broadcastIntent.putExtra("messagetype", msg.messagetype.ordinal());
		    broadcastIntent.putExtra("rcvtimestamp", msg.rcvtimestamp);
		    broadcastIntent.putExtra("object_owner", msg.object_owner);
		    broadcastIntent.putExtra("object_sequence", msg.object_sequence);
		    broadcastIntent.setAction("com.bradera.intents.action.CHAT_MEDIA");
		    broadcastIntent.setPackage(mService.getPackageName());
		    // This is sent through the Context, limited to this app's package, unlike the
		    // LocalBroadcastManager progress intents.
		    mService.sendBroadcast(broadcastIntent);
		    Log.d(TAG,"convkey : " + msg.conversation_key);
		    Log.e(TAG,"SEND BROADCAST MEDIA FROM CHAT : P2P");
       	}
    }

    @Override
    public void setRestAPI(CatfishRESTAPI restApi) {
    	catfishRestAPI = restApi;
    }
}
