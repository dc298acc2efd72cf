/*
 * Downloads one pool message attachment from the server in byte-range chunks into a local file,
 * resuming from a partly written file, and records the outcome in pool storage. The constructor
 * parses the message prefix and text into a file name, comment and short link, picks the target
 * directory, and starts listening for cancel broadcasts. run() fetches the object's size, then
 * either marks the item pending (size at or over maxFileSize without an explicit request) or opens
 * an append stream and posts GetDataStorageChunks, which downloads one range per run and reposts
 * itself until all bytes are written. proceedToCompleted may build a thumbnail before
 * PoolNotifyDownloadComplete writes the final row on the DB thread, and every stage reports
 * progress through local DOWNLOAD_POOL broadcasts keyed by the message sequence.
 */
package com.bradera.pool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.bradera.R;
import com.bradera.media.ImageThumbnailer;
import com.bradera.media.MediaScanOnlyNotifier;
import com.bradera.media.StorageDir;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.SlinkFileInfoExecutor;
import com.bradera.service.uisvcexec.GetStreamThumbnailExecutor;
import com.bradera.svcpersistent.DataStorageDownloadBase;
import com.bradera.svcpersistent.DataStorageDownloadInfo;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Runs on the service as the first stage of a download. When its retries run out, run() calls
 * dropRunnable itself. The inner runnables read and change this object's fields, so the range,
 * written count, cancel flag and retry count form one shared download state.
 */
public class PoolLimitedDownloadExecutor extends DataStorageDownloadBase implements Runnable, IDropableRunnable {
	
	private static final String TAG = "PoolLimitedDownloadExecutor";
	private static final String LONG_MESSAGE="_longmessage_";
	
	/**
	 * Static, so every instance shares the host and user pin; each constructor overwrites them,
	 * and the failure paths replace mServer with the current server host before retrying.
	 */
	private static String mServer = null;
	private static String mUserpin = null;
	/**
	 * Static chunk size shared by all downloads: it grows after each successful chunk and shrinks
	 * after a failure that returned no bytes, so later downloads start from the adjusted size.
	 */
	private static int mChunkMaxSize =16*1024; //maksimum chunk size : 16KB

	private CatfishService mService = null;
	private String mSenderpin = null;
	private String mDataPath = null;
	private String mMessage = null;
	private String mMessageComment = null;
	private String mSlink = null;
	/**
	 * Message sequence: names the local file, keys the broadcasts, the task state and the database
	 * row, while mObjSequence identifies the stored object on the server and is what the cancel
	 * receiver matches.
	 */
	private long mSequence = 0;
	private long mObjSequence = 0;
	private Uri photo_uri = null;
	private long maxFileSize=0;
	/**
	 * mDatasize comes from the info request; mWriten counts bytes appended to the file so far and
	 * is saved into datafile_path on pending or failure so a later executor can resume.
	 */
	private int mDatasize=0;
	private int mWriten=0;
	private int mMessageType;
	private byte[] mChunkbuffer = null;
	private FileOutputStream mChunkstream = null;
	private File mDataFile = null;
    /**
     * Holds the whole "voice:..." message when no explicit request was made, so the pending row
     * keeps the full text instead of the bare file name.
     */
    private String messageTemp="";
	
	/**
	 * Inclusive range of the next chunk request, e.g. 0 and 16383 for the first 16 KB.
	 */
	private int mBytestart=0;
	private int mByteend=0;	
	private int mDataType = 0;
	/**
	 * Set by the cancel receiver; checked after the info request and before and after each chunk
	 * request.
	 */
	private boolean cancelDownload = false;
	/**
	 * When true the maxFileSize limit is skipped; topic images and attachments force it on.
	 */
	private boolean requestToDownload = false;
    private String topic_key = null;
	private CatfishRESTAPI catfishRestAPI= null;
	
	public final static String mParentVoicePath=Environment.getExternalStorageDirectory().getAbsolutePath()+
			"/Android/data/com.example.chatapp/voice/";
	
	public final static String mParentFilePath=Environment.getExternalStorageDirectory().getAbsolutePath()
			+"/Android/data/com.example.chatapp/pool/";
	
	public final static String mParentPPPath=Environment.getExternalStorageDirectory().getAbsolutePath()
			+"/Android/data/com.example.chatapp/files/";

	/**
	 * Starts as the pool directory but is always replaced by the file-type switch in the
	 * constructor.
	 */
	public String mParentPath=Environment.getExternalStorageDirectory().getAbsolutePath()
			+"/Android/data/com.example.chatapp/pool/";
	
	/**
	 * mAge is the creation time reported by getAge; mTryToDownload counts retries for both the
	 * info stage and the chunk stage, allows up to five reschedules, and is reset whenever a chunk
	 * brings data.
	 */
	private long mAge = 0;
	private int mTryToDownload = 0;
	
	public int scheduleNum=0;
	@Override
	public void incraseScheduleNum() {scheduleNum++; }
	@Override
	public int getScheduleNum() { return scheduleNum;}
	@Override
	public long getAge() { return mAge; }	
	
	@Override
	public void dropRunnable() {
		mService.postRunnableToDbThread(new PoolNotifyDownloadFail());
        LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
        deleteTaskState(String.valueOf(mSequence),false);					  
        Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
		intent.putExtra("progress", 0);
		intent.putExtra("sequence", mSequence);
		intent.putExtra("progress_state", 4);
		LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
	}
	
	/**
	 * bytestart, byteend and writen let a download continue from the values a pending or failed
	 * row saved in datafile_path.
	 */
	public PoolLimitedDownloadExecutor(CatfishService svc, String server, String userpin, String topic_key,
			String senderpin, String message, long msgsequence, long objsequence, long maxfile, boolean request_todownload,
			int bytestart, int byteend, int writen, String messageComment, int messageType) {
		
		this.mBytestart = bytestart;
		this.mByteend = byteend;
		this.mWriten = writen;
		this.mMessageType= messageType;
		mService = svc;
		mServer = server;
		mUserpin = userpin;
		this.topic_key = topic_key;
		mSenderpin = senderpin;
		mSequence = msgsequence;
		mObjSequence = objsequence;			
		maxFileSize = maxfile;
		requestToDownload = request_todownload;

		Log.d(TAG,"Trace isi: "+message+" "+userpin+" " +topic_key+" "+senderpin+" "+msgsequence+" "+ objsequence +" "+
				maxfile+" "+bytestart+" "+byteend+" "+writen+" "+messageType );
		
        // The prefix sets the data type and a default directory; any unknown prefix is handled as
        // FILE.
        if (message.startsWith("file:")) { 
        	mDataType = PoolDataUploadExecutor.PoolDataType.FILE.ordinal();
        	mParentPath=mParentFilePath;
			Log.d(TAG,"Message Type: FILE");
        }
        else if (message.startsWith("voice:")) {
        	mDataType = PoolDataUploadExecutor.PoolDataType.VOICE.ordinal();
        	mParentPath=mParentVoicePath;
			Log.d(TAG,"Message Type: VOICE");
			
        }
        else if (message.startsWith("topic_image:")) {
        	mDataType = PoolDataUploadExecutor.PoolDataType.TOPIC_IMAGE.ordinal();
			mParentPath=mParentFilePath;
			// Topic images and attachments are always downloaded regardless of size, and their
			// name is parsed by the second branch below.
			this.requestToDownload = true;
			Log.d(TAG,"Message Type: TOPIC_IMAGE");
			
        }
        else if (message.startsWith("topic_attach:")) {
        	mDataType = PoolDataUploadExecutor.PoolDataType.TOPIC_ATTACH.ordinal();
        	mParentPath=mParentFilePath;
			this.requestToDownload = true;			
			Log.d(TAG,"Message Type: TOPIC ATTACHMENT FILE");
        } else if (message.startsWith("friend_pp:")) {
			mDataType = PoolDataUploadExecutor.PoolDataType.FRIEND_PP.ordinal();
			mParentPath=mParentPPPath;
			Log.d(TAG,"Message Type: FRIEND PP");
		} else if (message.startsWith("video:")) {
			mDataType = PoolDataUploadExecutor.PoolDataType.VIDEO.ordinal();
			mParentPath=mParentFilePath;
			Log.d(TAG,"Message Type: VIDEO");
		}
		else {
        	mDataType = PoolDataUploadExecutor.PoolDataType.FILE.ordinal();
        	mParentPath=mParentFilePath;
			Log.d(TAG,"Message Type: UNKNOWN: SET AS FILE");
        }

		// Without an explicit request the text is "type:name[:comment[:slink]]"; for
		// "voice:a.amr:hi" mMessage becomes "a.amr" and the comment "hi". A colon inside the name
		// would cut it short.
		if ( !requestToDownload && message.split(":")[0] != null) {
			if(message.startsWith("voice:")) {
                messageTemp=message;
            }
			mMessage = message.split(":")[1];
			if (message.split(":").length>2)
            {
                mMessageComment=message.split(":")[2];
            }
			if (message.split(":").length>3)
            {
                mSlink=message.split(":")[3];
            }
        }
		else if ( message.split(":")[0] != null ) {
			mMessage = message;
			if (message.startsWith("voice:")) {
                mMessage = message.split(":")[1];
                if (message.split(":").length>2)
                {   mMessageComment=message.split(":")[2]; }
            }
			else if (message.startsWith("topic_image:") || message.startsWith("topic_attach:")) {
				mMessage = message.split(":")[1];
			}
		}
		//disini comment dari param, tpi sebelumnya smp komen d message
		if(messageComment != null){
			mMessageComment=messageComment;
		}
		
    	Log.d(TAG," isi message setelah di split : "+mMessage+" request to download : "+request_todownload);
    	// The file type of the parsed name chooses the group chat subdirectory: 1 image, 2 audio,
    	// 3 voice, 6 video, anything else the file directory.
    	switch(Utils.getFileTypeFromPath(mMessage)) {
    	case 1:
    		mParentPath=StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_IMAGE);
    		break;
    	case 2:
    		mParentPath=StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_AUDIO);
    		break;
    	case 3:
    		mParentPath=StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_VOICE);
    		break;
    	case 6:
    		mParentPath=StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_VIDEO);
    		break;
    	default:
    		mParentPath=StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_FILE);
    		break;
    	}
    	
    	// The sequence is prefixed to the name, so sequence 42 and "a.jpg" give "<dir>42a.jpg";
    	// profile pictures keep the bare name.
    	mDataPath = mParentPath + String.valueOf(msgsequence)+mMessage;

		if(mDataType == PoolDataUploadExecutor.PoolDataType.FRIEND_PP.ordinal()) {
			mDataPath = mParentPath + mMessage;
		}
		// If the name resolves outside the chosen directory, e.g. "../x.jpg", only its last path
		// component is used after the sequence.
		if (!isWithinDirectory(new File(mDataPath), mParentPath)) {
			mDataPath = mParentPath + String.valueOf(msgsequence) + new File(mMessage).getName();
		}
    	Log.d(TAG,"(PoolLimitedDownload)simpan sebagai : "+mDataPath);
		mDataFile = new File(mDataPath);
    	mAge = System.currentTimeMillis();

		// progress_state 1 with progress 0 announces the download before run() starts.
		Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
		intent.putExtra("progress", 0);

		intent.putExtra("sequence", mSequence);
		intent.putExtra("progress_state", 1);
		LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
		
        // The receiver stays registered until a finishing, dropping or error path unregisters it.
        LocalBroadcastManager.getInstance(mService).registerReceiver(mCancelDownloadReceiver,
                new IntentFilter("com.bradera.intents.action.CANCEL_POOL_DOWNLOAD"));
    	Log.d(TAG,"mSlink = "+mSlink);
	}

	@Override
	public void run() {

		// Without mounted external storage the download stops here with no broadcast or database
		// update.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.e(TAG,  "POOLDOWNLOAD RECEIVE: "+"media not mounted in is state: "+state+":DROP !!!");
            LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			return;
        }

		// Topic images and attachments proceed only when the part of topic_key before the first
		// colon equals the sender pin.
		if(mDataType == PoolDataUploadExecutor.PoolDataType.TOPIC_IMAGE.ordinal() ||
		   mDataType == PoolDataUploadExecutor.PoolDataType.TOPIC_ATTACH.ordinal()) {
			Log.d(TAG,"Topic key = "+topic_key+" msenderpin = "+mSenderpin);
			if (topic_key.split(":")[0].compareTo(mSenderpin) != 0) return;  //hanya yang mempunyai topic/bcast
		}
		
        File path = mDataFile.getParentFile();
        if (! path.exists())  path.mkdirs();				  //membuat direktori
		Log.d(TAG,"path dari mdata file :"+path.getAbsolutePath());

        // Removing .nomedia lets the media scanner index the downloaded file in this directory.
        File noScanFile = new File(path, ".nomedia");
        if (noScanFile.exists()) {
            noScanFile.delete();
        }
		// get info nya dulu
        CatfishRESTAPI.CatfishResult result =  catfishRestAPI.getDataStorageInfo(mServer, mUserpin, mSenderpin, mObjSequence);

        // A cancel arriving during the info request ends the download with progress_state 3; the
        // CANCELED error leaves the database row untouched.
        if (cancelDownload) {
			mService.postRunnableToDbThread(new PoolNotifyDownloadError(PoolNotifyDownloadError.CANCELED));
        	LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			if (result != null)
				result.cleaningup();
        	Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
			intentSuccess.putExtra("progress", 0);
        	intentSuccess.putExtra("progress_state", 3);
        	intentSuccess.putExtra("sequence", mSequence);
            LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
            LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
        }
        else if (result.hasFailure()) {
			Log.d(TAG,  "POOLDOWNLOAD GETDATAINFO: Get Info FAIL: Reschedule !!!");
			mServer = CatfishService.getServerHost();
			if (mTryToDownload < 5) {
				mService.scheduleRunnableToService(this, 2);
				mTryToDownload++;
			} else {
				dropRunnable();
			}
			result.cleaningup();
		}
		else if (result.hasNotFound()) {
			Log.d(TAG,  "POOLDOWNLOAD GETDATAINFO: NOT FOUND, TRY TO WAIT AND GET AGAIN");
			if (mTryToDownload < 5) {
				mService.scheduleRunnableToService(this, 2);
				mTryToDownload++;
			} else {
				mService.postRunnableToDbThread(new PoolNotifyDownloadError(PoolNotifyDownloadError.NOTFOUND));
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			}
            result.cleaningup();
		}
		else if (!result.hasSuccess()) {
			Log.e(TAG, "POOLDOWNLOAD GETDATAINFO: ERROR: DROP !!!");
			mService.postRunnableToDbThread(new PoolNotifyDownloadError(PoolNotifyDownloadError.ERROR));
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
            result.cleaningup();
		}
		else {
			mDatasize = result.datasize;
			// A fresh download starts with the range 0 to chunk size minus 1.
			if (mByteend ==0) mByteend = mChunkMaxSize - 1;


			// When resuming, the existing file length decides where to continue: 40000 bytes on
			// disk with a 16384 chunk gives range 40000 to 56383.
			if (isResumeProcess() && mDataFile.exists()) {
				mWriten = (int) mDataFile.length();
				mBytestart = mWriten;
				mByteend = mBytestart + mChunkMaxSize -1;
			}
			// Large items are not fetched: the progress notice is removed with state 5 and the row
			// is marked pending so the user can request it.
			if (mDatasize >= maxFileSize && !requestToDownload) {
				Log.d(TAG,"remove notification front progress");
				Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
				intent.putExtra("progress", 0);

				intent.putExtra("sequence", mSequence);
				intent.putExtra("progress_state", 5);
				LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

				Log.d(TAG, "POOLDOWNLOAD: Data exceed max size: PENDING" );
				mService.postRunnableToDbThread(new PoolNotifyDownloadPending(mDataType));
				LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);

			} else {
				try {
					// Starting from byte 0 removes any old file so the append stream does not add
					// to stale data.
					if(mBytestart == 0 && mDataFile.exists()) mDataFile.delete();
					// Append mode makes resumed chunks land after the bytes already on disk.
					mChunkstream = new FileOutputStream(mDataFile, true);

					Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
					intent.putExtra("progress", 0);
					intent.putExtra("sequence", mSequence);
					intent.putExtra("progress_state", 1);
					LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

					// The task state is saved before any chunk so an interrupted download can be
					// found and resumed.
					updateTaskState(String.valueOf(mSequence),mDataFile.getAbsolutePath(),mDatasize,
							DataStorageDownloadInfo.DataStorageStreamType.POOL_DATA.ordinal(),null,false);

					// Messages of this type skip the chunk stage and go straight to the completion
					// update.
					if (mMessageType == CatfishRESTAPI.MessageType.BCASTCONFERENCE_VIDEO.ordinal()) {
							Log.d(TAG, "POOLDOWNLOAD GETDATAINFO: DONE");
							mService.postRunnableToDbThread(new PoolNotifyDownloadComplete(mDataType));
					} else {
							mService.postRunnableToService(new GetDataStorageChunks(), 2);
					}
				} catch (FileNotFoundException e) {
					Log.e(TAG, "POOLDOWNLOAD RECEIVE: "+e.toString());
				}
			}
		}
	}

	/**
	 * ERROR and NOTFOUND delete the message row from pool storage; CANCELED and any other value
	 * change nothing.
	 */
	private class PoolNotifyDownloadError implements Runnable {
		public static final int CANCELED =100, ERROR=200, NOTFOUND=300;
		private int mErrorType = 0;
		public PoolNotifyDownloadError(int errortype) {
			mErrorType = errortype;
		}
		@Override
		public void run() {
			switch(mErrorType) {
			case PoolNotifyDownloadError.ERROR :
			case PoolNotifyDownloadError.NOTFOUND :
				PoolDataStorage pds = new PoolDataStorage(mService);
				pds.deleteSingleDiscussConverence(topic_key, mSequence);
				break;
			default :
				break;
			}
		}
	};
	
	/**
	 * Writes the row as pending download, with datafile_path "obj:start:end:written[:comment]",
	 * e.g. "7:0:16383:0", which a later executor parses back to resume.
	 */
	private class PoolNotifyDownloadPending implements Runnable {
		private int mDataType = 0;
		public PoolNotifyDownloadPending(int datatype) {
			mDataType = datatype;
		}
		
		@Override
			public void run() {
			Log.d(TAG,"~~~~~~~~~~PoolNotifyDownloadPending");

			PoolDataStorage pcds = new PoolDataStorage(mService);
			CatfishMessageObject cmo = CatfishMessageObject.obtain();			
			cmo.topic_key = topic_key;
			cmo.sequence = mSequence;

			cmo.datatype = Utils.poolDataTypeToFileType(mDataType);
			// The stored name is the file name with every occurrence of the sequence digits
			// removed.
			cmo.message = mDataFile.getName().replace(String.valueOf(mSequence), "");
			if(!messageTemp.equals("")){
                cmo.message=messageTemp;
            }
            cmo.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.CONFRCPENDINGDOWNLOAD;
			cmo.datafile_path =  String.valueOf(mObjSequence)+":"+String.valueOf(mBytestart)
						+":"+String.valueOf(mByteend)+":"+String.valueOf(mWriten);
			if(mMessageComment != null){
				cmo.datafile_path += ":"+mMessageComment; // add comment
			}

			Log.d(TAG,"----GetSlinkFromServer: !!!: "+mSlink );
			// With a known short link the thumbnail and file info are fetched and the row saved;
			// without one, the link is fetched first and this runnable runs again.
			if(mSlink != null){
				cmo.slink=mSlink;
				mService.postRunnableToService(new GetStreamThumbnailExecutor(mService, cmo.slink));
				mService.postRunnableToService(new SlinkFileInfoExecutor(mService,mSequence,
						CatfishService.getCurrentServerHost(),mSlink,false,true),2);

				Log.d(TAG,"----GetSlinkFromServer: SUCCESS SAVE!!!: "+mSlink);
				if(pcds.updateDiscussContent(cmo)) {
					mService.signalNewPoolMessageReceived(cmo.topic_key);
				}
			}else{
				mService.postRunnableToService(new GetSlinkFromServer(mDataType),2);
			}


			cmo.recycle();
		}
	};
	
	/**
	 * Asks the server for the short link of this message; on success it stores it in mSlink and
	 * reposts the pending update, on failure it switches host and reschedules itself.
	 */
	private class GetSlinkFromServer implements Runnable,IDropableRunnable {

		private long mAge= System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		private boolean send=true;
		private boolean mIsSent = false;
		@Override
		public void dropRunnable() {
		}
		public int scheduleNum=0;
		@Override
		public void incraseScheduleNum() { scheduleNum++; }
		@Override
		public int getScheduleNum() { return scheduleNum;}
		@Override
		public long getAge() { return mAge; }
		
		private int mDataType = 0;
		
		public GetSlinkFromServer(int dataType) {
			mDataType = dataType;
		}
		
		@Override
		public void run() {
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.getSlink(mServer, mSenderpin, mSenderpin, mSequence);
			if (result.hasSuccess()) {
				mSlink= result.slink;
				// Posted through the DB handler so the pending row is written on the database
				// side, now with mSlink set.
				mService.postToDBHandler(new PoolNotifyDownloadPending(mDataType));
				Log.d(TAG,"----GetSlinkFromServer: SUCCESS !!!: "+mSlink);	
			}
			else if (result.hasFailure()) {
				Log.d(TAG,"----GetSlinkFromServer: FAILURE !!!: Re Schedule");
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 2);
			}
			else {
				Log.e(TAG,"----GetSlinkFromServer: ERROR: DROP");
			}
			result.cleaningup();						
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;
		}
		
	}
	
	/**
	 * Writes the final row for the finished download on the DB thread; topic images, attachments
	 * and profile pictures first delete the discussion row, and store_gds marks types whose
	 * thumbnail and file info are fetched afterwards.
	 */
	private class PoolNotifyDownloadComplete implements Runnable {
		
		private int mDataType = 0;
		
		public PoolNotifyDownloadComplete(int datatype) {
			mDataType = datatype;
		}
		
		@Override
		public void run() {

			PoolDataStorage pcds = new PoolDataStorage(mService);
			CatfishMessageObject cmo = CatfishMessageObject.obtain();			
				cmo.topic_key = topic_key;
				cmo.sequence = mSequence;

			cmo.datatype = Utils.poolDataTypeToFileType(mDataType);
			boolean store_gds=false;
            if(mDataType == PoolDataUploadExecutor.PoolDataType.VOICE.ordinal()) {
				cmo.message = mService.getString(R.string.voice_received);
			}
			else if(mDataType == PoolDataUploadExecutor.PoolDataType.TOPIC_IMAGE.ordinal()) {
					pcds.deleteSingleDiscussConverence(topic_key, mSequence);
					cmo.image_path=mDataFile.getAbsolutePath();
					if(photo_uri != null) {
						cmo.imagethumb_uri=photo_uri.toString();
					}
					pcds.updateSingleTopicContent(cmo);
					store_gds=true;
            }
			else if(mDataType == PoolDataUploadExecutor.PoolDataType.TOPIC_ATTACH.ordinal()) {
					pcds.deleteSingleDiscussConverence(topic_key, mSequence);
					cmo.datafile_path=mDataFile.getAbsolutePath();
					pcds.updateSingleTopicContent(cmo);
			}
			else if(mDataType == PoolDataUploadExecutor.PoolDataType.FRIEND_PP.ordinal()) {
				pcds.deleteSingleDiscussConverence(topic_key, mSequence);
			}	
			else if(mDataType == PoolDataUploadExecutor.PoolDataType.VIDEO.ordinal()) {
				cmo.message = "Video Chat Received";
				cmo.datafile_path=mDataFile.getAbsolutePath();
				store_gds=true;
				if(photo_uri != null) {
					cmo.imagethumb_uri=photo_uri.toString();
				}
			}
			else {
				// The comment had its colons replaced on upload because colons separate fields;
				// the substitute is turned back into ':' here before the comment is shown.
				if(mMessageComment != null){
					Log.d(TAG,"mMessageComment == null , isinya:"+mMessageComment);
				}else{
					Log.d(TAG,"mMessageComment == null");
				}
				if (mMessageComment != null){
					try {
						if(mMessageComment != null) {
							byte[] pipeseperator = {':'};
							mMessageComment = mMessageComment.replace(new String(PoolDataUploadExecutor.messageCharSubstitute, "UTF-8"),
									new String(pipeseperator, "UTF-8"));
							// change special string
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// With no comment, sticker files (svg, svgz, svg.gz, .sticker) get an empty
					// message so the row shows only the sticker.
					cmo.message = PoolDataStorage.messageWithMetaInfoBuilder(mMessageComment,mDataFile); } else {
					cmo.message = PoolDataStorage.messageWithMetaInfoBuilder("",mDataFile);

					// kasih tau kalau dia sticket..
					if (mDataFile.getName().endsWith("svg") || mDataFile.getName().endsWith("svgz") || mDataFile.getName().endsWith("svg.gz")
							|| mDataFile.getName().endsWith(".sticker")) cmo.message = "";
				}
				cmo.datafile_path=mDataFile.getAbsolutePath();
				if(photo_uri != null) {
					cmo.imagethumb_uri=photo_uri.toString();
				}
				store_gds=true;

			}

			// The row is marked received and the topic's unread count raised by one before
			// listeners are signalled.
			cmo.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED;		//tampilkan sbg already received link
			pcds.setUnReadItemInTopic(topic_key, 1);
			pcds.updateDiscussContent(cmo);
			mService.signalNewPoolMessageReceived(cmo.topic_key);

			// The same object is reused to carry the comment, sender and short link (read back
			// from storage) for the thumbnail and file info requests.
			if (store_gds) {
				if(mMessageComment != null){
					cmo.message = mMessageComment;
				}else{
					cmo.message = "";
				}
				cmo.senderpin = mSenderpin;
				cmo.rcvtimestamp = mSequence;
				cmo.slink = pcds.getSlink(topic_key, cmo.sequence);
				Log.d(TAG, "get slink :" + cmo.slink);
				mService.postRunnableToService(new GetStreamThumbnailExecutor(mService, cmo.slink));
				mService.postRunnableToService(new SlinkFileInfoExecutor(mService, mSequence,
						CatfishService.getCurrentServerHost(), cmo.slink, false, true), 2);
			}
			
			Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
			// Progress 101 with state 2 signals a finished download.
			intentSuccess.putExtra("progress", 101);
			intentSuccess.putExtra("sequence", mSequence);
			intentSuccess.putExtra("progress_state", 2);
			LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);			
			cmo.recycle();

			String mimetype = Utils.getExtension(mDataFile.getAbsolutePath());
			if (mimetype == null)
				mimetype = "*/*";
			else
				mimetype = Utils.getmimetypeFromExtension(mimetype);

			String path =mDataFile.getAbsolutePath();
			new MediaScanOnlyNotifier(mService,path,mimetype);

		}
	}

    /**
     * Cancels only when the broadcast's sequence equals this download's object sequence; a zero or
     * different value is ignored.
     */
    private BroadcastReceiver mCancelDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	long seq = intent.getLongExtra("sequence", 0);
        	if (seq == 0) {
        		Log.d(TAG, "INVALID SEQUENCE: DO NOT CANCEL");
        	}
        	else {
        		// check if this canceling download is valid one, so compare the sequence, in valid will be all zero
        		// evrything zero mean the current object sequence (obj_seq) are also zero means no downloading activities
        		// in silly word... "we dont need to cancel imaginary download :P"
        		if (mObjSequence != 0 && mObjSequence == seq) {
	        		Log.d(TAG, "-----BATALKAN DOWNLOAD ---- SEQ-NYA = "+seq);
        			cancelDownload = true;        			
        		}
        		else {
        			// Nah ini kasus lagu-lagu dimana user cancel downloading di mana download itu nggak ada
        			Log.d(TAG, "Current Object Sequence is INVALID or 0: DO NOT CANCEL");
        		}
        	}
        }
    };
	
	/**
	 * Each run requests mBytestart to mByteend, appends the bytes to mChunkstream, then reposts
	 * itself, retries, finishes or drops.
	 */
	private class GetDataStorageChunks implements Runnable,IDropableRunnable {

		private long mAge= System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		@Override
		public void dropRunnable() {
			mService.postRunnableToDbThread(new PoolNotifyDownloadFail());
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
			deleteTaskState(String.valueOf(mSequence),false);
			Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
			intent.putExtra("progress", 0);
			intent.putExtra("sequence", mSequence);
			intent.putExtra("progress_state", 4);
			LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
		}
		public int scheduleNum=0;
		@Override
		public void incraseScheduleNum() { scheduleNum++; }
		@Override
		public int getScheduleNum() { return scheduleNum;}
		@Override
		public long getAge() { return mAge; }	
		
		@Override
		public void run() {

			if (cancelDownload) {
	        	Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
				intentSuccess.putExtra("progress", 101);

				intentSuccess.putExtra("sequence", mSequence);
				intentSuccess.putExtra("progress_state", 3);
				LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
	            LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
				mService.postRunnableToDbThread(new PoolNotifyDownloadFail());
				deleteTaskState(String.valueOf(mSequence),false);
			}
			else {
				CatfishRESTAPI.CatfishResult result = catfishRestAPI.downloadDataChunk(mServer,mUserpin,mSenderpin,
						mObjSequence, mBytestart, mByteend, mChunkstream);

				// Checked again because a cancel can arrive while the chunk request blocks.
				if (cancelDownload) {
					Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
					intentSuccess.putExtra("progress", 101);

					intentSuccess.putExtra("sequence", mSequence);
					intentSuccess.putExtra("progress_state", 3);
					LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
					LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
					mService.postRunnableToDbThread(new PoolNotifyDownloadFail());
					deleteTaskState(String.valueOf(mSequence),false);
				}
				else {
					Log.d(TAG,"POOLDOWNLOAD Chunksize: "+String.valueOf(result.chunksize));

					if (result.hasSuccess()) {
						mAge= System.currentTimeMillis();
						mTryToDownload = 0;
						
						// chunksize is the number of bytes actually written for this request.
						if(result.chunksize >0) {
							mWriten += result.chunksize;
						}
						// The long cast keeps mWriten*100 from overflowing int on files above
						// about 21 MB; e.g. 8192 of 32768 bytes gives 25, and a zero size reports
						// 100.
						int progress = mDatasize > 0 ? (int) ((long) mWriten * 100 / mDatasize) : 100;
						Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
						intent.putExtra("progress", progress);
						intent.putExtra("sequence", mSequence);
						intent.putExtra("progress_state", 1);
						LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);
	
						if (mWriten < mDatasize) {
							// The next range follows the last one and is cut to what is left: with
							// size 40000, written 16384 and end 16383, it becomes 16384 to 32767.
							mBytestart = mByteend+1;
							mByteend = mBytestart +((mDatasize-mWriten) > mChunkMaxSize ? mChunkMaxSize:(mDatasize-mWriten)) - 1;

							// The grown size applies from the next range on, since the current one
							// is already computed.
							mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
							mTryToDownload = 0;
							mService.postRunnableToService(this, 2);
							result.cleaningup();
						} else {
							Log.d(TAG, "POOLDOWNLOAD RECEIVE: Get Data Chunk: DONE" );
							proceedToCompleted();
							result.cleaningup();
							deleteTaskState(String.valueOf(mSequence),false);
						}
					} else if (result.hasFailure()) {
						Log.d(TAG, "POOLDOWNLOAD RECEIVE: Get Data Chunk: FAIL: Reschedule" );
						if(result.chunksize >0) {
							mAge = System.currentTimeMillis();
							mTryToDownload = 0;
							mWriten += result.chunksize;
							int progress = (int) ((long) mWriten * 100 / mDatasize);
							Intent intent = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
							intent.putExtra("progress", progress);
							intent.putExtra("sequence", mSequence);
							intent.putExtra("progress_state", 1);
							LocalBroadcastManager.getInstance(mService).sendBroadcast(intent);

							if (mWriten < mDatasize) {
								mBytestart = mWriten;
								mByteend = mWriten + mChunkMaxSize - 1;		//mulai dari blok yang hilang
								mService.postRunnableToService(this, 2);
								result.cleaningup();
							} else {
								Log.d(TAG, "POOLDOWNLOAD RECEIVE (In FAILURE): Get Data Chunk: DONE" );
								proceedToCompleted();
								deleteTaskState(String.valueOf(mSequence),false);
								result.cleaningup();
							}
						} else {
							// With no bytes the chunk size shrinks and the host is refreshed, but
							// the range is left as it was, so the retry asks for the same bytes;
							// after five retries the download is dropped.
							mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);

							mServer = CatfishService.getServerHost();

							Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
							intentSuccess.putExtra("progress", 0);

							intentSuccess.putExtra("sequence", mSequence);
							intentSuccess.putExtra("progress_state", 4);
							LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
							if (mTryToDownload < 5) {
								mService.scheduleRunnableToService(this, 2);
								mTryToDownload++;
							} else {
								dropRunnable();
							}
							result.cleaningup();
						}
					} else if (result.hasNotFound()) {
						Log.d(TAG, "POOLDOWNLOAD RECEIVE: NOT FOUND, TRY TO WAIT AND GET AGAIN");
						if (mTryToDownload < 5) {
							Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
							intentSuccess.putExtra("progress", 0);

							intentSuccess.putExtra("sequence", mSequence);
							intentSuccess.putExtra("progress_state", 4);
							LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);

							LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
							mService.scheduleRunnableToService(this, 2);
							mTryToDownload++;
						} else {
							Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
							intentSuccess.putExtra("progress", 101);
							intentSuccess.putExtra("progress_state", 4);
							intentSuccess.putExtra("sequence", mSequence);
							LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);

							LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);
							mService.postRunnableToDbThread(new PoolNotifyDownloadError(PoolNotifyDownloadError.NOTFOUND));
							deleteTaskState(String.valueOf(mSequence),false);
						}
						result.cleaningup();
					} else {
						Intent intentSuccess = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
						intentSuccess.putExtra("progress", 0);
						intentSuccess.putExtra("sequence", mSequence);
						intentSuccess.putExtra("progress_state", 4);
						LocalBroadcastManager.getInstance(mService).sendBroadcast(intentSuccess);
						LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);

						Log.d(TAG, "POOLDOWNLOAD RECEIVE: Get Data Chunk: ERROR: DROP");
						mService.postRunnableToDbThread(new PoolNotifyDownloadError(PoolNotifyDownloadError.ERROR));
						deleteTaskState(String.valueOf(mSequence),false);
						try {
							mChunkstream.flush();
							mChunkstream.close();
						} catch (IOException e) {}
						mChunkbuffer = null;
						result.cleaningup();
					}
				}
			}
		}

		/**
		 * Closes the stream, then for images, files and videos whose extension maps to type 1 or 6
		 * builds a thumbnail in the background and posts the completion update from onPostExecute,
		 * so photo_uri is set before the row is written; all other cases post it at once.
		 */
		public void proceedToCompleted() {
			Log.d(TAG,  " --- proceedToCompleted --- ");
			try {
				mChunkstream.flush();
				mChunkstream.close();
			} catch (IOException e) { }
			
			if(mDataType == PoolDataUploadExecutor.PoolDataType.TOPIC_IMAGE.ordinal() ||
			   mDataType == PoolDataUploadExecutor.PoolDataType.FILE.ordinal() ||
			   mDataType == PoolDataUploadExecutor.PoolDataType.VIDEO.ordinal())
	        {
	            // Holds the file's extension, which getFileTypeFromPath accepts as well as a full
	            // path.
	            String url = Utils.getExtension(mDataFile.getName());
	            Log.d(TAG,"url :"+url);
	            if (Utils.getFileTypeFromPath(url) == 1) {
	                Log.d(TAG, "--- proceedToCompleted ImageThumbnailer image ---");

	                ImageThumbnailer dataThumbnailer = new ImageThumbnailer(mService, mSenderpin, 0, 2.0F)
	                {
	                    @Override
	                    protected void onPostExecute(Uri result) {
	                        if (result != null) {
	                            Log.d(TAG, "--- onPostExecute ImageThumbnailer result ---" + result.toString());
	                            photo_uri = result;
	                        }
	                        PoolLimitedDownloadExecutor.this.mService.postRunnableToDbThread(
	                                new PoolNotifyDownloadComplete(PoolLimitedDownloadExecutor.this.mDataType));
	                    }
	                };
	                dataThumbnailer.execute(Uri.fromFile(mDataFile));
	            } else if (Utils.getFileTypeFromPath(url) == 6) {
	                ImageThumbnailer dataThumbnailer = new ImageThumbnailer(mService, mSenderpin, 0, true, mDataFile.getAbsolutePath())
	                {
	                    @Override
	                    protected void onPostExecute(Uri result) {
	                        if (result != null)
	                            photo_uri = result;
	                        PoolLimitedDownloadExecutor.this.mService.postRunnableToDbThread(
	                                new PoolNotifyDownloadComplete(PoolLimitedDownloadExecutor.this.mDataType));
	                    }
	                };
	                dataThumbnailer.execute(Uri.fromFile(mDataFile));

				} else mService.postRunnableToDbThread(new PoolNotifyDownloadComplete(mDataType));

			}
			else {
				mService.postRunnableToDbThread(new PoolNotifyDownloadComplete(mDataType));
			}
			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelDownloadReceiver);	
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;
		}
		
	}

	/**
	 * Must be set before run(), since the info request uses this field directly; the inner
	 * runnables get their own API through their own setRestAPI.
	 */
	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator keeps "/a/pool" from
	 * matching "/a/poolx". An IOException counts as outside, which selects the fallback name.
	 */
	private static boolean isWithinDirectory(File file, String dir) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	 /**
	  * Marks a non-voice row as failed, keeping the object sequence, range, written count and
	  * comment in datafile_path so the download can be resumed; voice rows are left unchanged.
	  */
	 private class PoolNotifyDownloadFail implements Runnable {

		@Override
		public void run() {
			if (mDataType != PoolDataUploadExecutor.PoolDataType.VOICE.ordinal()) {
				PoolDataStorage pcds = new PoolDataStorage(mService);
				CatfishMessageObject cmo = CatfishMessageObject.obtain();
				cmo.topic_key = topic_key;
				cmo.sequence = mSequence;															
				cmo.message = mDataFile.getName().replace(String.valueOf(mSequence), "");
				cmo.datafile_path =  String.valueOf(mObjSequence)+":"+String.valueOf(mBytestart)
						+":"+String.valueOf(mByteend)+":"+String.valueOf(mWriten);
				if(mMessageComment != null){
					cmo.datafile_path += ":"+mMessageComment; // add comment
				}
				cmo.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.CONFRCFAILDOWNLOAD;
				pcds.updateDiscussContent(cmo);
				cmo.recycle();			
			}
		}
	}
	 
}
