/*
 * Downloads one pooled attachment (file, voice clip, topic image or attachment, or friend profile
 * picture) from the data-storage server into local storage, then records it in the pool database.
 * The constructor derives the data type and target file from the message text. run checks storage,
 * asks the server for the object's size and opens the output stream, then hands off to
 * GetDataStorageChunks, which pulls inclusive byte ranges and reposts itself until the byte count
 * reaches that size. Completion may build a thumbnail, then posts PoolNotifyDownloadCompleate,
 * which writes the message record and signals the service; the runnables share the progress fields
 * and the open stream.
 */
package com.bradera.pool;

import android.net.Uri;
import android.os.Environment;

import com.bradera.R;
import com.bradera.media.ImageThumbnailer;
import com.bradera.media.StorageDir;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PoolDataDownloadExecutor implements Runnable, IDropableRunnable
{
	private static final String TAG = "PoolDataDownloadExecutor";
	
	private CatfishService mService = null;
	private String mServer = null;
	private String mUserpin = null;
	private String mDataPath = null;
	private String mMessage = null;
	private String mSenderpin = null;
	/**
	 * Message sequence: prefixes the stored file name and identifies the record updated on
	 * completion.
	 */
	private long   mSequence = 0;
	/**
	 * Object sequence sent to the server to identify the stored data.
	 */
	private long   mObjSequence = 0;
	private Uri photo_uri = null;
	/**
	 * Total size reported by the server; the download ends once mWriten reaches it.
	 */
	private int    mDatasize = 0;
	private int    mWriten = 0;
	/**
	 * Static, so a grown or shrunk chunk size carries over to every later download in the process.
	 */
	private static int mChunkMaxSize = 16384;
	private byte [] mChunkbuffer = null;
	private FileOutputStream mChunkstream = null;
	private File mDataFile = null; 
	/**
	 * Inclusive byte range for the next chunk request; with the initial 16384 size the first
	 * request is 0 to 16383.
	 */
	private int mBytestart = 0;
	private int mByteend = 0;
	/**
	 * Ordinal of PoolDataUploadExecutor.PoolDataType chosen from the message prefix; stays 0 when
	 * no prefix matches.
	 */
	private int datatype = 0;
	private String topic_key = null;
	private CatfishRESTAPI  catfishRestAPI = null;

	public static final String mParentVoicePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.obbenex.paytrenmessenger/voice/";
	public static final String mParentFilePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.obbenex.paytrenmessenger/pool/";
	public static final String mParentPPPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.obbenex.paytrenmessenger/files/";
	
	/**
	 * The file-type switch in the constructor always sets the final value, after the prefix
	 * branches.
	 */
	public String mParentPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.obbenex.paytrenmessenger/pool/";
	private long mAge = 0;

	/* Implements the IDropableRunnable interface */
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
		
	}
	public int scheduleNum = 0;

	public PoolDataDownloadExecutor(CatfishService svc, String server, 
			String userpin, String topic_key, String senderpin, 
			String message, long msgsequence, long objsequence) {
		this.mService = svc;
		this.mServer = server;
		this.mUserpin = userpin;
		this.topic_key = topic_key;
		this.mSenderpin = senderpin;
		this.mSequence = msgsequence;
		this.mObjSequence = objsequence;
		// message must be non-null, since startsWith is called on it directly.
		if(message.startsWith("file:")){
        	datatype = PoolDataUploadExecutor.PoolDataType.FILE.ordinal();
        	 mParentPath = mParentFilePath;
		}else if(message.startsWith("voice:")){
			datatype = PoolDataUploadExecutor.PoolDataType.VOICE.ordinal();
        	mParentPath = mParentVoicePath;
		}else if(message.startsWith("topic_image:")){
			datatype = PoolDataUploadExecutor.PoolDataType.TOPIC_IMAGE.ordinal();
    		mParentPath = mParentFilePath;
		}else if(message.startsWith("topic_attach:")){
			datatype = PoolDataUploadExecutor.PoolDataType.TOPIC_ATTACH.ordinal();
    		mParentPath = mParentFilePath;
    	}else if(message.startsWith("friend_pp:")){
			datatype = PoolDataUploadExecutor.PoolDataType.FRIEND_PP.ordinal();
			mParentPath = mParentPPPath;
		}
		
		// Keeps only the text between the first and second colon: "file:pic.jpg" gives "pic.jpg",
		// "file:a:b" gives "a"; text with no colon is used whole.
		if(message.split(":").length > 1)
			mMessage = message.split(":")[1];
		else 
			mMessage = message;

		/* Pick the group chat storage directory from the file type */
		int mtype = Utils.getFileTypeFromPath(mMessage );
		// Type codes come from Utils.getFileTypeFromPath; 1, 2, 3 and 6 pick the image, audio,
		// voice and video folders, anything else the file folder.
		switch(mtype)
		{
		case 1:
			mParentPath = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_IMAGE);
			break;
		case 2:
			mParentPath = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_AUDIO);
			break;
		case 3:
			mParentPath = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_VOICE);
			break;
		case 6:
			mParentPath = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_VIDEO);
			break;
		default:
			mParentPath = StorageDir.getGroupChatDir(StorageDir.MEDIA_TYPE_FILE);
			break;
		}

		// Prefixing the message sequence keeps same-named files apart: sequence 42 and "pic.jpg"
		// give "<dir>42pic.jpg"; profile pictures keep the bare name instead.
		this.mDataPath = resolveInParent(mParentPath, String.valueOf(msgsequence) + mMessage);
		if(datatype == PoolDataUploadExecutor.PoolDataType.FRIEND_PP.ordinal()){
			this.mDataPath = resolveInParent(mParentPath, mMessage);
		}
		Log.d(TAG, "(PoolDataDownload)simpan sebagai : "+mDataPath);
		this.mDataFile = new File(this.mDataPath);
		this.mAge = System.currentTimeMillis();
	}

	/**
	 * Joins by plain concatenation, so parent should end with a separator. If the canonical result
	 * stays under the canonical parent the joined path is returned; otherwise, or when
	 * canonicalising throws, only the last element of name is kept, so "42/../../x.jpg" becomes
	 * parent + "x.jpg".
	 */
	private static String resolveInParent(String parent, String name) {
		String joined = parent + name;
		try {
			String base = new File(parent).getCanonicalPath();
			String target = new File(joined).getCanonicalPath();
			// Appending the separator stops a sibling such as "/a/pool2" from passing as inside
			// "/a/pool".
			if (target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
				return joined;
			}
		} catch (IOException e) {
		}
		return parent + new File(name).getName();
	}
	

	@Override
	public void run() {
		String state;
		state = Environment.getExternalStorageState();		
		// Without mounted external storage the download is abandoned, not rescheduled.
		if (!state.equals(Environment.MEDIA_MOUNTED))
		{
			Log.e(TAG, "DSTORAGE RECEIVE: media not mounted in is state: " + state + ":DROP !!!");
			return;
		}
		
		File parent = mDataFile.getParentFile();
		// Creates the target folder on first use; if that fails the download is abandoned.
		if((parent.exists() == false) && (parent.mkdirs() == false)){			
			Log.e(TAG, "DSTORAGE RECEIVE: Path to file could not be created.");
			return;
		}		
		
		/* Do request to dataholder */
		CatfishRESTAPI.CatfishResult result;
		// Needs catfishRestAPI set through setRestAPI beforehand; the info call supplies datasize
		// for the chunk loop.
		result = catfishRestAPI.getDataStorageInfo(mServer, mUserpin, mSenderpin, mObjSequence);
		if(result.hasFailure() == true){
			Log.d(TAG, "DSTORAGE RECEIVE: Get Info FAIL: Reschedule !!!");
			// A failure switches to the current server host before the retry; not-found below
			// retries the same host.
			mServer = CatfishService.getServerHost();	    			    				    					    						
			mService.scheduleRunnableToService(this, 2);
			result.cleaningup();
			
			return;
		}			
		else if(result.hasNotFound() == true){
			Log.d(TAG, "DSTORAGE RECEIVE: NOT FOUND, TRY TO WAIT AND GET AGAIN");    				
			mService.scheduleRunnableToService(this, 2);
			result.cleaningup();
			return;
		}else if(result.hasSuccess() == false){
			// Any other result drops the download with no retry.
			Log.e(TAG, "DSTORAGE RECEIVE: ERROR: DROP !!!");    				
			result.cleaningup();
			return;
		}
		else{
			mDatasize = result.datasize;
			mByteend = mChunkMaxSize - 1;
			try {
				// Opening the stream truncates any existing file, so each download starts from an
				// empty file; the inner runnable writes into and closes this stream.
				mChunkstream = new FileOutputStream (mDataFile);
				/* Do another request: getting data chunk */
				mService.postToServiceHandler(new GetDataStorageChunks(), 2);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "VBCAST RECEIVE: " +  e.toString());
				return;
			} 
		} 
	}

    /**
     * Requests one byte range per run, appending it to mChunkstream, and reposts itself until
     * mWriten reaches mDatasize. It has its own catfishRestAPI field, separate from the outer one,
     * which must be supplied through this class's setRestAPI.
     */
    private class  GetDataStorageChunks implements Runnable, IDropableRunnable
    {
    	/**
    	 * Refreshed on every repost, so getAge reports the last progress rather than creation
    	 * time.
    	 */
    	private volatile long mAge = System.currentTimeMillis();
    	private CatfishRESTAPI  catfishRestAPI = null;
    	public GetDataStorageChunks()
    	{
    		
    	}
    	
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
    		
    	}

    	public int scheduleNum = 0;
    	@Override
		public void run()
		{    				
	    	Log.d(TAG, "Get byte range: bs=" + String.valueOf(mBytestart) +", be=" + String.valueOf(mByteend) +", size="+String.valueOf(mDatasize)+", mWriten="+String.valueOf(mWriten));
			CatfishRESTAPI.CatfishResult result;
			result = catfishRestAPI.downloadDataChunk(mServer, mUserpin, mSenderpin, mObjSequence, 
					mBytestart, mByteend, mChunkstream);
			Log.d(TAG, "Chunksize: " +  String.valueOf(result.chunksize));	    			
			if(result.hasSuccess() == true)
			{
				// A successful call may report zero bytes; mWriten then stays put and the same
				// start is requested again with a larger size.
				if(result.chunksize > 0)
					mWriten += result.chunksize;
				if((mWriten) < mDatasize ){	    				
					// Each successful partial chunk grows the shared size first: with 40000 bytes
					// total and 16384 written, the next range starts at 16384 and spans the grown
					// size.
					mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
					mBytestart = mWriten;
					mByteend = mBytestart + mChunkMaxSize - 1;
					mAge = System.currentTimeMillis(); // Update timestamp
					mService.postToServiceHandler(this, 2);
					result.cleaningup();
				}
				else{				
					Log.d(TAG, "DSTORAGE RECEIVE: Get Data Chunk: DONE"); 	
					proceedToCompleted();	    				
					result.cleaningup();
					return;
				}	    					 
			}	    			    					   			
			else if(result.hasFailure())
			{
				Log.d(TAG, "DSTORAGE RECEIVE: Get Data Chunk: FAIL: Reschedule");
				// Bytes that arrived before a failure are kept; the next range starts after them
				// at the unchanged chunk size, and a download that finishes this way completes
				// normally.
				if(result.chunksize > 0){
					mWriten += result.chunksize;
					if((mWriten) < mDatasize){
						mBytestart = mWriten;
						mByteend = mBytestart + mChunkMaxSize - 1;
						this.mAge = System.currentTimeMillis(); // Update timestamp
						mService.postToServiceHandler(this, 2);
						result.cleaningup();
					}
					else{
						Log.d(TAG, "DSTORAGE RECEIVE (In FAILURE): Get Data Chunk: DONE");
						proceedToCompleted();	    				
						result.cleaningup();
						return;
					}
				}
				else{
					/* Nothing received: shrink the chunk size and retry later on a fresh server host */
					mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
					mServer = CatfishService.getServerHost();
					mService.scheduleRunnableToService(this, 2);
					result.cleaningup();
				}
    		}else if (result.hasNotFound() == true){
				Log.d(TAG, "DSTORAGE RECEIVE: NOT FOUND, TRY TO WAIT AND GET AGAIN");    				
				// The stream stays open and the counters unchanged, so the retry resumes at the
				// same range.
				mService.scheduleRunnableToService(this, 2);
				result.cleaningup();
			}	    			
			else 
			{
				// The stream is closed and no completion notice is posted; nothing here deletes
				// the partly written file.
				Log.d(TAG, "DSTORAGE RECEIVE: Get Data Chunk: ERROR: DROP");    								
				try {
					mChunkstream.flush();
					mChunkstream.close();
				} catch (IOException e) {					
				}			
				mChunkbuffer = null;
				result.cleaningup();
			}
			
		}
    	
    	/**
    	 * Closes the stream before the file is read. Only FILE and TOPIC_IMAGE downloads get a
    	 * thumbnail: for an image the notice is posted only when a thumbnail Uri comes back, for a
    	 * video in either case.
    	 */
    	public void proceedToCompleted(){
    		try {
				mChunkstream.flush();
				mChunkstream.close();
			} catch (IOException e) {				
			}
    		
    		if (( datatype == PoolDataUploadExecutor.PoolDataType.TOPIC_IMAGE.ordinal()) ||
   			 (datatype == PoolDataUploadExecutor.PoolDataType.FILE.ordinal()))
    		{
    			String dataflpath = mDataFile.getName();
    			if(Utils.getFileTypeFromPath (dataflpath) == 1){
    				/* From the received file generate the thumbnail for it and also send the download notification to the UI handler*/  			
    				ImageThumbnailer dataThumbnailer = new ImageThumbnailer(mService, mSenderpin, 0, 2) {
    					@Override
    					protected void onPostExecute(Uri result)
    					{
    						if(result != null)
    						{
    							// Set before the notice is posted, so PoolNotifyDownloadCompleate
    							// can copy it into imagethumb_uri.
    							photo_uri = result;
    							/* Since this is asynchronous we also need give the download completed notification at that point*/
    			    			mService.postRunnableToDbThread(new PoolNotifyDownloadCompleate());
    						}    						
    					}    					
				
    				};
    				dataThumbnailer.execute(Uri.fromFile(mDataFile));
    			}else if(Utils.getFileTypeFromPath (dataflpath) == 6){
    				ImageThumbnailer dataThumbnailer = new ImageThumbnailer(mService, mSenderpin, 0, true, mDataFile.getAbsolutePath()) {
    					@Override
    					protected void onPostExecute(Uri result)
    					{
    						if(result != null)
    						{
    							photo_uri = result;
    							/* Since this is asynchronous we also need give the download completed notification at that point*/
    			    			mService.postRunnableToDbThread(new PoolNotifyDownloadCompleate());
    						}
    						else{
    							mService.postRunnableToDbThread(new PoolNotifyDownloadCompleate());
    						}
    					}				
    				};
    				dataThumbnailer.execute(Uri.fromFile(mDataFile));
    			} else{
    				mService.postRunnableToDbThread(new PoolNotifyDownloadCompleate());
    			}	    			
    		}
    		else
    		{
    			mService.postRunnableToDbThread(new PoolNotifyDownloadCompleate());
    		}
    	}

    	@Override
    	public void setRestAPI(CatfishRESTAPI restApi) {
    		catfishRestAPI = restApi;
    	}
    } /* End of GetDataStorageChunks */
    
    /**
     * Runs on the database thread and turns the finished download into a received message record
     * for topic_key and mSequence.
     */
    private class PoolNotifyDownloadCompleate implements Runnable
    {
    	
		@Override
		public void run() {
			PoolDataStorage ds = new PoolDataStorage(mService);
			CatfishMessageObject msg = CatfishMessageObject.obtain();
			msg.topic_key = PoolDataDownloadExecutor.this.topic_key;
			msg.sequence = mSequence;
			// Voice gets a fixed localized text; topic images and attachments replace the earlier
			// record and update topic content with the local path; profile pictures only remove
			// that record; other types get text built from mMessage and the file.
			if(datatype == PoolDataUploadExecutor.PoolDataType.VOICE.ordinal())
			{
				msg.message = mService.getString (R.string.voice_received) ;
			}    				
			else if(datatype == PoolDataUploadExecutor.PoolDataType.TOPIC_IMAGE.ordinal())
			{
				ds.deleteSingleDiscussConverence(PoolDataDownloadExecutor.this.topic_key, mSequence);
				msg.image_path = mDataFile.getAbsolutePath();
				if (photo_uri != null) msg.imagethumb_uri = photo_uri.toString();
				
				ds.updateSingleTopicContent(msg);    				
			}
			else if(datatype == PoolDataUploadExecutor.PoolDataType.TOPIC_ATTACH.ordinal())
			{
				ds.deleteSingleDiscussConverence(PoolDataDownloadExecutor.this.topic_key, mSequence);
				msg.datafile_path = mDataFile.getAbsolutePath();
				ds.updateSingleTopicContent(msg);
			}
			else if(datatype == PoolDataUploadExecutor.PoolDataType.FRIEND_PP.ordinal())
			{
				ds.deleteSingleDiscussConverence(PoolDataDownloadExecutor.this.topic_key, mSequence);
			}else
			{
				msg.message=PoolDataStorage.messageWithMetaInfoBuilder(mMessage, mDataFile);
				if(photo_uri != null) msg.imagethumb_uri = photo_uri.toString();
	    	}
			// Every branch ends here: the message is marked broadcast-received with a fresh
			// monotonic receive stamp, saved, and the topic is signalled.
			msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.BCASTRECEIVED;
			msg.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
			ds.updateDiscussContent(msg);

			mService.signalNewPoolMessageReceived(msg.topic_key);
			
			// msg came from CatfishMessageObject.obtain, so it is recycled only after all uses
			// above.
			msg.recycle();
		}
    }

	/**
	 * Must be called before run, which uses catfishRestAPI without a null check.
	 */
	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI  = restApi;
	} /* End of setRestAPI*/
    
} /* End of PoolDataDownloadExecutor */
