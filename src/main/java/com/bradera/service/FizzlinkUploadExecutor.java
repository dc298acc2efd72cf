/*
 * Uploads one local file to the server in chunks of at most 256 KB, then sets the stored data's
 * name, type and description, and finally fetches a share link, each step a runnable posted to the
 * service handler. run() opens the file, records the upload or resumes from a saved offset, saves
 * task state and posts the first DataUploadChunk, which re-posts itself until the stream is
 * exhausted and then posts SetDsName, whose success posts GetSlinkFromServer. All steps share the
 * executor's fields: sequence, offsets, buffer, stream and server host. Outcomes are written to
 * the database by posting DataBcastDeliveryStatus with SENT or DROP, while progress goes out as
 * local broadcasts and a receiver registered in the constructor sets a cancel flag.
 */
package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.bradera.backup.FizzlinkInfoBackupManager;
import com.bradera.svcpersistent.DataStorageDownloadInfo;
import com.bradera.svcpersistent.DataStorageUploadBase;
import com.bradera.util.FizzlinkUtil;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FizzlinkUploadExecutor extends DataStorageUploadBase implements Runnable {
	private final static String TAG = "FizzlinkUploadExecutor";
	private ICatfishClientInterface mClientInterface = null;
	private CatfishService mService = null;
	private String mServer = null;
	private String mFilepath = null;
	private String mMessage = null;
	public  File mDataFile = null;
	private String mFilename = null;
	/**
	 * Set to true only by mCancelDownloadReceiver for a matching sequence; DataUploadChunk reads
	 * it before reading a chunk and again after each upload call returns.
	 */
	private boolean cancelDownload = false;
	
	/**
	 * Also the size of mChunkbuffer and the most bytes read per chunk.
	 */
	public static final int mChunkMaxSize = 256 * 1024;  /* 256k maximum data chunk size sent */
		
	/**
	 * File offset of the next chunk to send; advanced to byteend + 1 after each fully accepted
	 * chunk and restored from saved task state on resume.
	 */
	public int mBytestart = 0;
	/**
	 * Total bytes the server has acknowledged, used only for the progress percentage; on resume it
	 * starts equal to mBytestart.
	 */
	public int mChunksent = 0;
	/**
	 * Byte count returned by the last read; -1 or 0 means the stream is exhausted.
	 */
	public int mChunksize = 0;
	public int mDatasize = 0;
	public byte[] mChunkbuffer = null;
	public FileInputStream mChunkstream = null;
	/**
	 * True means the next DataUploadChunk run reads a fresh chunk; false keeps the buffer and
	 * mChunksize so the same bytes are sent again.
	 */
	public boolean bNeedRead = true;
	CatfishMessageObject mMessageObject = null;
	/**
	 * Created unique at construction and replaced by the saved key on resume; it keys the REST
	 * calls, task state, broadcasts and the cancel filter.
	 */
	private long mObjSequence = 0L;
	private String mUserpin = null;
	private String mSlink = null;
	/**
	 * File length taken once at construction and stored as the record's datasize; mDatasize is
	 * read again in run().
	 */
	private final int mSize;
	
	/**
	 * Last step: requests the share link once the name is set, then hands the link to the backup
	 * manager.
	 */
	private class GetSlinkFromServer implements Runnable, IDropableRunnable {
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		private boolean send = true;
		private boolean mIsSent = false;
		public int scheduleNum = 0;
		
		public void incraseScheduleNum(){
			scheduleNum++;
		}
		
		public int getScheduleNum(){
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
		public void dropRunnable() {
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
		}

		@Override
		public void run() {
			/* request the share link from server */
			CatfishRESTAPI.CatfishResult result = null;
			Log.e(TAG, "UPLOADFIZZLINK:GETLINK:data getslink muserpin: " + mUserpin + " mobjsequence" + mObjSequence);
			result = catfishRestAPI.getSlink(mServer, mUserpin, mUserpin, mObjSequence);

			if (result.hasSuccess()) {
				/* Response is SUCCESS */
				mSlink = result.slink;
				/* Post to db thread for broadcast delivery status */
				mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.SENT));
				Intent intentSuccess = new Intent("com.bradera.intents.action.UPLOAD_FIZZLINK");

				// Progress 101 is above any percentage a chunk reports, and progress_state 2
				// accompanies it only on this success path.
				intentSuccess.putExtra("progress", 101);
				intentSuccess.putExtra("progress_state", 2);
				intentSuccess.putExtra("sequence", mObjSequence);
				LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
				Log.d(TAG,"Trying backup fizzlink:" +mSlink);
				// A separate pooled object carries the link, because DataBcastDeliveryStatus
				// recycles mMessageObject.
				CatfishMessageObject msg = CatfishMessageObject.obtain();
				msg.slink = mSlink;
				msg.type = FizzlinkInfoBackupManager.ACT_NODE_LIST_TO_INSERT;

				mService.postToServiceHandler(new FizzlinkInfoBackupManager(mService,
						CatfishService.getCurrentServerHost(), mClientInterface,msg,
						FizzlinkInfoBackupManager.ACTION_TYPE_CHECK_NODE_LIST));
				
			} else if (result.hasFailure()) {
				Log.d(TAG,"----UPLOADFIZZLINK:GETLINK: FAILURE !!!: Re Schedule");
				/* Retry To Send Message */
				/* TODO: SCHEDULING */
				mServer = CatfishService.getServerHost();
				FizzlinkUploadExecutor.this.mService.scheduleRunnableToService(this, 2);
			} else {
				// A result that is neither success nor failure ends the upload: the receiver is
				// removed, task state deleted and DROP recorded.
				Log.e(TAG,"----STATCOMM: ERROR: DROP");
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
				deleteTaskState(String.valueOf(mObjSequence), false);
				FizzlinkUploadExecutor.this.mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
			}
			
			// Runs after every branch, so result must never be null here.
			result.cleaningup();		
		}
		
	}
	
	/**
	 * Runs once after the last chunk is accepted; only its success moves on to requesting the
	 * link.
	 */
	private class SetDsName implements Runnable, IDropableRunnable {
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		private boolean send = true;
		private boolean mIsSent = false;
		public int scheduleNum = 0;
		
		public void incraseScheduleNum(){
			scheduleNum++;
		}
		
		public int getScheduleNum(){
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
		public void dropRunnable() {
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
		}
		
		public String getMimeType(String url) 
		{
			Uri uri = Uri.parse(url);
			return Utils.getmimetype(uri);
		}

		@Override
		public void run() {
			/* POST json setdsinfo to server */
			String dtname = "";
			String dtdesc = "";
			int dttype = 0;
			CatfishRESTAPI.CatfishResult result = null;
			// The name comes from the file name through getSafeFileName, the type from its
			// extension, and the description is empty when no message was given.
			dtname = Utils.getSafeFileName(mDataFile.getName());
			dttype = FizzlinkUtil.getFizzlinkTypeFromExtension(mDataFile);
			dtdesc = mMessage!=null?mMessage:"";
			result = catfishRestAPI.setDsName(mServer, mUserpin, mUserpin, mObjSequence, dtname,dttype, dtdesc);

			if (result.hasSuccess()) {
				mService.postToServiceHandler(new GetSlinkFromServer(),2);
			} else if (result.hasFailure()) {
				Log.d(TAG,"----UPLOADFIZZLINK:SETDSNAME: FAILURE !!!: Re Schedule");
				/* Retry To Send Message */
				/* TODO: SCHEDULING */
                mServer = CatfishService.getServerHost();
				FizzlinkUploadExecutor.this.mService.scheduleRunnableToService(this, 2);		
			} else {
				Log.e(TAG,"----UPLOADFIZZLINK:SETDSNAME: ERROR: DROP");
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
				deleteTaskState(String.valueOf(mObjSequence), false);
				FizzlinkUploadExecutor.this.mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
			}
			
			result.cleaningup();		
		}
		
	}
	/**
	 * One instance carries the whole transfer: each run sends at most one chunk and re-posts this
	 * same object, so its counters persist across chunks.
	 */
	private class DataUploadChunk implements Runnable, IDropableRunnable {
		/**
		 * Refreshed on every accepted response, so getAge reports the time of the last progress
		 * rather than creation time.
		 */
		private volatile long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		private boolean send = true;
		private boolean mIsSent = false;
		public int scheduleNum = 0;
		
		public void incraseScheduleNum(){
			scheduleNum++;
		}
		
		public int getScheduleNum(){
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
		public void dropRunnable() {
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			// Also deletes the saved task state under this sequence.
			deleteTaskState(String.valueOf(mObjSequence), false);
		}
		
		@Override
		public void run() {
			CatfishRESTAPI.CatfishResult result = null;
			// Cancellation is checked before any read, so a cancel between chunks stops without
			// sending another one.
			if(cancelDownload == true)
			{
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
				Intent intentSuccess = new Intent("com.bradera.intents.action.UPLOAD_FIZZLINK");

				intentSuccess.putExtra("progress", 0);
				intentSuccess.putExtra("sequence", mObjSequence);
				intentSuccess.putExtra("progress_state", 3);
				LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
				deleteTaskState(String.valueOf(mObjSequence), false);
				FizzlinkUploadExecutor.this.mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				return;
			}
			if (mChunkstream == null) {
				Log.d(TAG,"----UPLOADFIZZLINK: INVALID CHUNKSTREAM (NULL): CANCELED");
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
				deleteTaskState(String.valueOf(mObjSequence), false);
				FizzlinkUploadExecutor.this.mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				return;
			}
			
			try {
				// The read is skipped when bNeedRead is false, so a resend reuses the bytes and
				// mChunksize already in the buffer.
				if (bNeedRead == true) {
					bNeedRead = false;
					// The read may return fewer than 256 KB for the last chunk and -1 at end of
					// file.
					mChunksize = mChunkstream.read(mChunkbuffer,0,mChunkMaxSize);
					if (mIsSent == false)
						mIsSent = true;
				}
			} catch (IOException e) {
				Log.d(TAG,"----UPLOADFIZZLINK: FAIL TO READ STREAM: CANCELED");
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
				deleteTaskState(String.valueOf(mObjSequence), false);
				FizzlinkUploadExecutor.this.mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				return;
			}

			// For an empty file the first read returns -1, so no chunk is sent and SetDsName is
			// posted at once.
			if (mChunksize <= 0) {
				Log.d(TAG,"----UPLOADFIZZLINK: SENT COMPLETE");
				Log.d(TAG,"----UPLOADFIZZLINK: Post To Notify Recipients");
				FizzlinkUploadExecutor.this.mService.postToServiceHandler(new SetDsName(), 2);	
				
		        try {mChunkstream.close();} catch (IOException e) {}
		        mChunkbuffer = null;
		        // Task state is deleted here because all data is up; the remaining steps do not
		        // use it.
		        deleteTaskState(String.valueOf(mObjSequence), false);
			} else {
				Log.e(TAG, "UPLOADFIZZLINK:data upload chunck muserpin: " + mUserpin + " mobjsequence" + mObjSequence);
				// Sends the total size, this chunk's start offset, its length and the buffer; the
				// call returns before the cancel flag is checked again.
				result = catfishRestAPI.uploadDataChunk(mServer, mUserpin, mObjSequence, mDatasize, mBytestart, mChunksize,mChunkbuffer);
				// A cancel that arrives during the upload call discards its result and reports
				// progress_state 3 and DROP.
				if (cancelDownload == true) {
					LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
					Intent intentSuccess = new Intent("com.bradera.intents.action.UPLOAD_FIZZLINK");
	
					intentSuccess.putExtra("progress", 0);
					intentSuccess.putExtra("sequence", mObjSequence);
					intentSuccess.putExtra("progress_state", 3);
					LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
					deleteTaskState(String.valueOf(mObjSequence), false);
					FizzlinkUploadExecutor.this.mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
				} else {
					if (result.hasSuccess()) {
						/* update runnable age */
						mAge = System.currentTimeMillis();

						/* Response is ACCEPTED */
						if (result.byteend == 0) {
							/* RE SEND the same chunk */
							/* TODO: SCHEDULING */
							Log.d(TAG,"----UPLOADFIZZLINK:Byte End is 0: RESEND");
							bNeedRead = false;
							mAge = System.currentTimeMillis();
							FizzlinkUploadExecutor.this.mService.postToServiceHandler(this, 2);
							return;
						} else if (mChunksize != (result.byteend - mBytestart + 1)) {
							/* Server accept less bytes than we want */
							/* just drop this message and return the FAIL status to java app */
							/* TODO: HANDLE THIS PROPERLY */
							Log.d(TAG,"----UPLOADFIZZLINK:TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");
							LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			                mChunkbuffer = null;
					        try {mChunkstream.close();} catch (IOException e) {}
					        deleteTaskState(String.valueOf(mObjSequence), false);
					        FizzlinkUploadExecutor.this.mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
							result.cleaningup();		
							return;
						} else {
							/* Server accept all chunk byte */
							Log.d(TAG,"UPLOADFIZZLINK:Chunk Sent: " + String.valueOf(result.byteend - mBytestart) + " bytes: " + String.valueOf(mBytestart) + "-" + String.valueOf(result.byteend) + ": SELF RE-POST");

							// With mBytestart 262144 and byteend 524287, mChunksent grows by
							// 262144 and mBytestart becomes 524288.
							mChunksent += (result.byteend - mBytestart) + 1;
							mBytestart = result.byteend + 1;

		   	                // Multiplying by 100L keeps the product in long; for a 1000000 byte
		   	                // file with 524288 bytes sent, progress is 52.
		   	                long progress = (mChunksent * 100L) / mDatasize;	 
		    		        Intent intent = new Intent("com.bradera.intents.action.UPLOAD_FIZZLINK");
		                    
		               	    intent.putExtra("progress", (int)progress);
		            	    intent.putExtra("sequence", mObjSequence);
		            	    LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
		                    Log.d(TAG,"progress fizzlink uploading : " + progress + " data size :" + mDatasize + ", chunk sent " + mChunksent+ ", with id : " +mObjSequence);
							bNeedRead = true;

							// Saves the new offset before posting the next chunk, so a resume
							// continues from mBytestart.
							updateTaskState(String.valueOf(mObjSequence), mDataFile.getAbsolutePath(), mDatasize, mBytestart,
									DataStorageDownloadInfo.DataStorageStreamType.FIZZLINK_DATA.ordinal(), null, false);
							/* send the next chunk of the message */
							
							FizzlinkUploadExecutor.this.mService.postToServiceHandler(this, 2);
						}
							
					} else if (result.hasFailure()) {
						/* Retry To Send Data Chunk */
		   	            long progress = (mChunksent * 100L) / mDatasize;	 
		    		    Intent intent = new Intent("com.bradera.intents.action.UPLOAD_FIZZLINK");
		                intent.putExtra("progress", (int)progress);
		            	intent.putExtra("sequence", mObjSequence);
		           	    LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
						Log.d(TAG,"----UPLOADFIZZLINK: FAILURE !!!: Re Schedule");
						bNeedRead = false;
						mServer = CatfishService.getServerHost();
						FizzlinkUploadExecutor.this.mService.scheduleRunnableToService(this, 2);
					} else {
						Log.e(TAG,"----UPLOADFIZZLINK: ERROR: DROP");
						LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
						Intent intentSuccess = new Intent("com.bradera.intents.action.UPLOAD_FIZZLINK");
						intentSuccess.putExtra("progress", 0);
						intentSuccess.putExtra("sequence", mObjSequence);
						intentSuccess.putExtra("progress_state", 4);
						LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
						mChunkbuffer = null;
						try {mChunkstream.close();} catch (IOException e) {}
						deleteTaskState(String.valueOf(mObjSequence), false);
						FizzlinkUploadExecutor.this.mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
					}
					
					result.cleaningup();
				}
			}
		}
	}
		
	/**
	 * Hands the refreshed upload list to the client under the ALL_UPLOADED_FIZZLINK key, only
	 * while the client reports it is not finished.
	 */
	private class InvokeClientCallback implements Runnable {
		private ICatfishClientInterface mIfClient = null;
		private Cursor mCursor = null;
		
		public InvokeClientCallback(ICatfishClientInterface clientifc, Cursor resultcursor) {
			mCursor = resultcursor;
			
			mIfClient = clientifc;
		}
		
		public void run() {
			if ((mIfClient != null) && (mIfClient.isFinish() == false)) {
				mIfClient.onDatabaseResponse("com.bradera.db.ALL_UPLOADED_FIZZLINK", mCursor, 0);
			}
		}
	}	
	
	/**
	 * Runs on the DB thread. It writes the final status and share link into mMessageObject and,
	 * once the database update succeeds, passes the refreshed list to the client on the main
	 * handler. Each upload posts one of these, at its end, so it gives mMessageObject back to the
	 * pool.
	 */
	private class DataBcastDeliveryStatus implements Runnable {
		private CatfishRESTAPI.MessageDeliveryStatus mDeliveryStatus = CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED;
		
		public DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus deliverystatus) {
			mDeliveryStatus = deliverystatus;
		}
		
		public void run() {
			FizzlinkDataStorage ds = new FizzlinkDataStorage(mService);
			mMessageObject.deliverystatus = mDeliveryStatus;
			mMessageObject.object_sequence = mObjSequence;
			mMessageObject.slink = mSlink;
			if (ds.updateUploadFizzlinkStatus(mMessageObject)) {
				Cursor cursor = ds.getAllUploadedFizzlinkList();
				mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));
			} else {
				Log.e(TAG, "----UPLOADFIZZLINK: FAIL TO UPDATE DELVERY STATUS IN DB");
			}
			// Recycled whether or not the update succeeded, so nothing may use mMessageObject
			// afterwards.
			mMessageObject.recycle();
		}
	}
	
	/**
	 * Only sets the flag; the transfer stops at the next check in DataUploadChunk. Sequence 0,
	 * also the default when the extra is missing, and any other upload's sequence are ignored.
	 */
	private BroadcastReceiver mCancelDownloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			long seq = intent.getLongExtra("sequence",0);
			if(seq == 0)
			{
				Log.d(TAG,"INVALID SEQUENCE: DO NOT CANCEL");
				return;
			}
			if(mObjSequence == 0 || mObjSequence != seq)
			{
				Log.d(TAG,"Current Object Sequence is INVALID or 0: DO NOT CANCEL");
				return;
			}
			else
			{
				Log.d(TAG,"-----BATALKAN DOWNLOAD ---- SEQ-NYA = " + seq);
	    		cancelDownload = true;
			}
		}
    };
    
	/**
	 * Registers the cancel receiver, which the steps unregister on success or drop, and announces
	 * progress 0 with the new sequence before run() is called.
	 */
	public FizzlinkUploadExecutor(CatfishService service, ICatfishClientInterface clientifc, String serverhost, String filename, String message) {
		super();
		mClientInterface = clientifc;
		mService = service;
		mServer = serverhost;
		mFilepath = filename;
		mMessage = message;
		mDataFile = new File(filename);
		mSize  =(int)mDataFile.length();
		mFilename = mDataFile.getName();
		mObjSequence = CatfishRESTAPI.uniqueMonotonicSequence();
		// The same PIN is passed as both user arguments in each REST call.
		mUserpin = CatfishService.getUserPIN();
		
		LocalBroadcastManager.getInstance(mService).registerReceiver(mCancelDownloadReceiver,new IntentFilter("com.bradera.intents.action.CANCEL_FIZZLINK_UPLOAD"));
	    Intent intent = new Intent("com.bradera.intents.action.UPLOAD_FIZZLINK");
		intent.putExtra("progress", 0);
	    intent.putExtra("sequence", mObjSequence);
		LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
	}

	@Override
	public void run() {
		Long lpz = mDataFile.length();
		mDatasize = lpz.intValue();
		/* pertama, put the DATA FILE PATH into recipients record */
		try {
			// If the file cannot be opened, only the receiver is removed and nothing is posted, so
			// no status is written.
			mChunkstream = new FileInputStream(mDataFile);
			/* mChunk max size is define as constant in the head of this code, max size is 256K size */
			mChunkbuffer = new byte[mChunkMaxSize]; 
		} catch (FileNotFoundException e) {
			Log.d(TAG,"----UPLOAD FIZZLINK DATA FILE: " + e.toString());
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			mChunkstream = null;
			return;
		} 
	
		Log.d(TAG,"----UPLOAD FIZZLINK: Put Message in recipients record: " + mDataFile.getAbsolutePath());
		FizzlinkDataStorage ds = new FizzlinkDataStorage(mService);
		
		// Resuming takes the offset and key from saved data; mChunksent starts at that offset so
		// progress continues instead of restarting at 0.
		if (isResumeProcess()) {
			mBytestart = getResumeUploadData().mBytestart;
			mChunksent = mBytestart;
			mObjSequence = Long.parseLong(getResumeUploadData().mKey);
		}
		mMessageObject = CatfishMessageObject.obtain();
		mMessageObject.message = mMessage;
		mMessageObject.object_sequence = mObjSequence;
		// The receive timestamp is the sequence value itself.
		mMessageObject.rcvtimestamp = mObjSequence;
		mMessageObject.slink = "0";
		mMessageObject.datafile_path = mFilepath;  /* filepaths */
		mMessageObject.datasize = mSize;
		
		// A resumed upload skips the bytes already sent and writes no new record; a skip error is
		// only printed.
		if (isResumeProcess()) {
			try {
				mChunkstream.skip(mBytestart);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// A new upload is stored first, and the refreshed list goes to the client before any
			// chunk is sent.
			ds.storeFizzlinkUploadMessage(mMessageObject);

			/* hand the updated list to the client */
			Cursor cursor = ds.getAllUploadedFizzlinkList();
			mService.postToMainHandler(new InvokeClientCallback(mClientInterface, cursor));

			Log.d(TAG,"----UPLOAD FIZZLINK: Put Message in recipients record: DONE");    
		}
		
		/* kedua, SEND DATA CHUNK !!! */
		Log.d(TAG,"----UPLOAD FIZZLINK: Post To Service: Upload DATA Chunks");
		// Saves task state at the starting offset before the first chunk, passing true where
		// per-chunk updates pass false.
		updateTaskState(String.valueOf(mObjSequence), mDataFile.getAbsolutePath(), mDatasize, mBytestart,
				DataStorageDownloadInfo.DataStorageStreamType.FIZZLINK_DATA.ordinal(), null, true);
		mService.postToServiceHandler(new DataUploadChunk(), 2);   
	}

}
