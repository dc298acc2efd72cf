/*
 * Downloads a pool thumbnail from the server in ranged chunks into a file under the thumbnail
 * folder, then records it in pool storage. run first checks the target path and external storage,
 * asks getDataStorageInfo for the total size, opens the output file and posts
 * GetDataStorageChunks. That task fetches one byte range per pass and reposts itself until the
 * written count reaches the total. It then hands PoolNotifyDownloadCompleate to the DB thread,
 * which updates the stored message and signals the service. The server, user pin and chunk size
 * are static and so shared by every downloader instance, while the retry counter is shared by the
 * outer task and the chunk task.
 */
package com.bradera.pool;

import android.net.Uri;
import android.os.Environment;

import com.bradera.R;
import com.bradera.pool.PoolDataUploadExecutor.PoolDataType;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.CatfishResult;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishService;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PoolThumbnailDownloader implements Runnable, IDropableRunnable {
	
	@SuppressWarnings("unused")
	private static final String TAG = "PoolThumbnailDownloader";
	
	private static String mServer = null;
	private static String mUserpin = null;
	/**
	 * Static, so a size grown or reduced by one download carries over to the next downloader
	 * instance; 16384 is only the starting value.
	 */
	private static int mChunkMaxSize = 16384;
	
	private CatfishService mService = null;
	private String mSenderpin = null;
	private String mDataPath = null;
	private String mMessage = null;
	private String mMessageComment = null;;
	private long mSequence = 0;
	private long mObjSequence = 0;
	private Uri photo_uri = null;
	private long maxFileSize = 0;
	
	private int mDatasize = 0;
	private int mWriten = 0;
	private byte[] mChunkbuffer = null;
	private FileOutputStream mChunkstream = null;
	private File mDataFile = null;
	private int mBytestart = 0;
	private int mByteend = 0;
	private int datatype = 0;
	private boolean requestToDownload = false;
	private String topic_key = null;
	private CatfishRESTAPI catfishRestAPI = null;

	public String mThumbnailPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.obbenex.paytrenmessenger/pool/thumbs/";
	private long mAge = 0;
	/**
	 * Retry count shared by run and GetDataStorageChunks; each path stops rescheduling once it
	 * reaches 5, and a successful chunk that needs more data resets it to 0.
	 */
	private int mTryToDownload = 0;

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
	public void dropRunnable() {}
	
	public PoolThumbnailDownloader(CatfishService svc, String server, String userpin, String topic_key, String senderpin, String message, long msgsequence, long objsequence){
		mService = svc;
		mServer = server;
		mUserpin = userpin;
		this.topic_key = topic_key;
		mSenderpin = senderpin;
		mSequence = msgsequence;
		mObjSequence = mSequence;
		mMessage = message;

		// The message is appended directly to the thumbnail folder path and acts as the file name;
		// a value that resolves outside that folder leaves mDataFile null, and run then drops the
		// task.
		mDataPath = mThumbnailPath+mMessage;
		mDataFile = new File(mDataPath);
		if(!isInsideFolder(mDataFile, mThumbnailPath))
			mDataFile = null;
		
		mAge = System.currentTimeMillis();
	}
	
	/**
	 * Both paths are made canonical so that ".." parts and links are resolved before comparing,
	 * and the trailing separator stops a sibling folder such as "thumbs2" from matching "thumbs";
	 * any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File file, String folder) {
		try {
			String base = new File(folder).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public void run() {
		if(mDataFile == null) {
			Log.e(TAG, "VBCAST RECEIVE: invalid data path: DROP !!!");
			return;
		}
		String state = Environment.getExternalStorageState();
		if(!state.equals(Environment.MEDIA_MOUNTED))  {
			Log.e(TAG, "VBCAST RECEIVE: media not mounted in is state: "+state+":DROP !!!");
			return;
        }
		File folder = mDataFile.getParentFile();
		// An empty .nomedia file is added only when the folder has to be created here; a failed
		// mkdirs ends run without a retry.
		if (!folder.exists()) {
			if(!folder.mkdirs())
				return;
			File localFileName = new File(folder, ".nomedia");
			if (!localFileName.exists()) {
				try {
					localFileName.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		CatfishResult result = catfishRestAPI.getDataStorageInfo(mServer, mUserpin, mSenderpin, mObjSequence);
		// Failure refreshes the server host and reschedules this task, stopping after five
		// retries; not found is retried the same way without changing host; any other non-success
		// result drops the download.
		if(result.hasFailure()){
			//fail so reschedule
			mServer = CatfishService.getServerHost();
			if(mTryToDownload<5){
				mService.scheduleRunnableToService(this,2);
				mTryToDownload++;
			}else
				dropRunnable();
			result.cleaningup();
			return;
		}else if(result.hasNotFound()){
			if (mTryToDownload < 5) {
				mService.scheduleRunnableToService(this, 2);
				mTryToDownload++;
			}
			result.cleaningup();
			return;
		}else if(!result.hasSuccess()){
			Log.e(TAG, "VBCAST RECEIVE: ERROR: DROP !!!");
			result.cleaningup();
			return;
		}
		mDatasize = result.datasize;
		// Only the first successful pass sets the range, starting at byte 0; with the default size
		// it is 0..16383.
		if(mByteend==0)
			mByteend = mChunkMaxSize-1;
		try {
			// The file is opened from the start, so any earlier content is replaced and each chunk
			// is added after the bytes already written by this download.
			mChunkstream = new FileOutputStream(mDataFile, false);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		// The chunk loop runs as a separate task on the service handler and reads the shared range
		// fields and output stream.
		mService.postToServiceHandler(new GetDataStorageChunks(), 2);
	}
	
	private class GetDataStorageChunks implements Runnable, IDropableRunnable {
		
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
		}

		@Override
		public void run() {
			// The bytes from mBytestart to mByteend are written straight into mChunkstream, so the
			// file grows in request order.
			CatfishResult result = catfishRestAPI.downloadDataChunk(mServer, mUserpin, mSenderpin, mObjSequence, mBytestart, mByteend, mChunkstream);
			if(result.hasSuccess()){
				if(result.chunksize>0)
					mWriten+=result.chunksize;
				// Example: with a total of 40000 bytes and 16384 received, the next start is 16384
				// and the end is 16384 plus the grown size minus 1.
				if(mWriten<mDatasize){
					//request more chunk of data
					mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
					mBytestart = mByteend+1;
					mByteend = mBytestart+mChunkMaxSize-1;
					mTryToDownload = 0;
					mAge = System.currentTimeMillis();
					mService.postToServiceHandler(this, 2);
					result.cleaningup();
					return;
				}else{
					try {
						mChunkstream.flush();
						mChunkstream.close();
					} catch (Exception e) {}
					// Completion is reported only after all mDatasize bytes are counted, and the
					// notify step runs on the DB thread.
					mService.postRunnableToDbThread(new PoolNotifyDownloadCompleate());
					result.cleaningup();
					return;
				}
			}else if(result.hasFailure()){
				//fail so reschedule
				if(result.chunksize>0){
					mWriten+=result.chunksize;
					if(mWriten<mDatasize){
						mBytestart = mWriten;
						mByteend = mWriten+mChunkMaxSize-1;
					}else {
						result.cleaningup();
						return;
					}
				}
				mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
				mServer = CatfishService.getServerHost();
				if(mTryToDownload<5){
					mService.scheduleRunnableToService(this,2);
					mTryToDownload++;
				}else
					dropRunnable();
				result.cleaningup();
			}else if(result.hasNotFound()){
				if(mTryToDownload<5){
					mService.scheduleRunnableToService(this,2);
					mTryToDownload++;
				}
				result.cleaningup();
			}else {
				// Any other result ends the download by closing the stream, and no completion
				// notice is sent.
				try {
					mChunkstream.flush();
					mChunkstream.close();
				} catch (Exception e) {}
				mChunkbuffer = null;
				result.cleaningup();
			}
		}
	}
	
	/**
	 * Builds the stored message record for the finished file; which fields are filled depends on
	 * comparing datatype with PoolDataType ordinals.
	 */
	private class PoolNotifyDownloadCompleate implements Runnable { 
		
		@Override
		public void run() {
			PoolDataStorage ds = new PoolDataStorage(mService);
			CatfishMessageObject msg = new CatfishMessageObject();
			msg.topic_key = topic_key;
			msg.sequence = mSequence;
			if(datatype==PoolDataType.VOICE.ordinal())
				msg.message = mService.getString(R.string.voice_received);
			else if(datatype==PoolDataType.TOPIC_IMAGE.ordinal()){
				// For topic images and attachments, the existing conversation row for this
				// sequence is deleted before the topic content is updated with the local path.
				ds.deleteSingleDiscussConverence(topic_key, mSequence);
				msg.image_path = mDataFile.getAbsolutePath();
				if(photo_uri!=null){
					msg.imagethumb_uri = photo_uri.toString();
				}
				ds.updateSingleTopicContent(msg);
			}else if(datatype==PoolDataType.TOPIC_ATTACH.ordinal()){
				ds.deleteSingleDiscussConverence(topic_key, mSequence);
				msg.datafile_path = mDataFile.getAbsolutePath();
				ds.updateSingleTopicContent(msg);
			}else if(datatype==PoolDataType.FRIEND_PP.ordinal()){
				ds.deleteSingleDiscussConverence(topic_key, mSequence);
			}else if(datatype==PoolDataType.VIDEO.ordinal()){
				msg.message = "Video Chat Received";
				msg.datafile_path = mDataFile.getAbsolutePath();
				if(photo_uri!=null){
					msg.imagethumb_uri = photo_uri.toString();
				}
			}else{
				// The shown name is the file name with the sequence number text removed, so
				// "12photo.jpg" with sequence 12 gives "photo.jpg".
				msg.message = mService.getString(R.string.file)+" : "+mDataFile.getName().replace(String.valueOf(mSequence), "")+" "+mService.getString(R.string.file_received);
				if(mMessageComment != null){
					msg.message += "\n"+mService.getString(R.string.message)+" : "+mMessageComment;
				}
				msg.datafile_path = mDataFile.getAbsolutePath();
				if(photo_uri!=null){
					msg.imagethumb_uri = photo_uri.toString();
				}
			}
			// All branches end here: the message is marked as broadcast received and stamped with
			// a unique receive sequence, setUnReadItemInTopic is called with 1, the discussion row
			// is updated and the service is signalled for the topic.
			msg.deliverystatus = MessageDeliveryStatus.BCASTRECEIVED;
			msg.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
			ds.setUnReadItemInTopic(topic_key, 1); 
			ds.updateDiscussContent(msg);
			mService.signalNewPoolMessageReceived(msg.topic_key);
		}		
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}
}
