/*
 * Downloads the thumbnail for an slink into a file under a fixed thumbs folder on external
 * storage, in byte-range chunks, then caches the file path in the database and passes it to the
 * client. run checks the storage, creates the folder and fetches the object's size. It then opens
 * the output stream and posts a GetDataStorageChunks task, which reposts itself for each chunk
 * through the service handler. The two tasks share the outer progress fields: range, bytes
 * written, total size and stream. Each task reads its REST client field, so that field must be
 * injected through setRestAPI before the task runs.
 */
package com.bradera.service;

import android.os.Environment;

import com.bradera.util.Log;

import java.io.IOException;

public class SlinkThumbDownloadExecutor implements Runnable, IDropableRunnable {
	private static final String TAG = "SlinkThumbDownloadExecutor";
	private static final String THUMB_NAME = "flt_";
	/**
	 * Static, so a chunk size grown or shrunk by one download carries over to every other instance
	 * and to later downloads. Its starting value of 16384 makes the first range 0 to 16383.
	 */
	private static int mChunkMaxSize = 16384;
	/**
	 * Built once from the external storage root when the class loads; every thumb file sits
	 * directly inside this folder.
	 */
	public static final String mParentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.obbenex.paytrenmessenger/thumbs/";
	private CatfishService mService = null;
	private String mServer = null;
	private String mUserpin = null;
	private String mObjOwner = null;
	private String mDataPath = null;
	private long mObjSequence = 0;
	private String mTipe = null;
	private String mSlink = null;
	private int mDatasize = 0;
	/**
	 * Bytes written so far; compared with mDatasize to decide whether another chunk is needed.
	 */
	private int mWriten = 0;
	private byte[] mChunkbuffer = null;
	private java.io.FileOutputStream mChunkstream = null;
	private java.io.File mDataFile = null;
	/**
	 * Inclusive byte range of the next request; each time it is computed, mByteend is mBytestart
	 * plus the chunk size minus one.
	 */
	private int mBytestart = 0;
	private int mByteend = 0;
	/**
	 * Creation time reported through getAge; the chunk task keeps its own separate age field.
	 */
	private long mAge = 0;
	public int scheduleNum = 0;
	private CatfishRESTAPI catfishRestAPI = null;
	private ICatfishClientInterface mClient = null;
	
	public SlinkThumbDownloadExecutor (CatfishService svc, String server, String userpin, String objowner,
			ICatfishClientInterface ifClient, long objsequence, String slink,String filename)
	{
		mSlink = slink;
		mService = svc;
		mServer = server;
		mUserpin = userpin;
		mObjOwner = objowner;
		mObjSequence = objsequence;
		mAge = System.currentTimeMillis();
		mClient = ifClient;
	
		// The caller's name loses its last extension and gains .png, then the flt_ prefix is
		// added, so photo.jpg becomes flt_photo.png inside mParentPath.
		filename = getThumbFileName(filename);
		mDataPath = mParentPath + THUMB_NAME + filename;
		
		Log.d(TAG,"path: "+mDataPath);
		
		mDataFile = new java.io.File(mDataPath);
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

	@Override
	public void run() {
		
		
		// Without mounted external storage nothing is written, and the task is dropped rather than
		// rescheduled.
		String state = Environment.getExternalStorageState();
		
		if (!state.equals(Environment.MEDIA_MOUNTED))
		{
			Log.e(TAG, "FIZZLINK THUMB RECEIVE: media not mounted in is state: " + state + ":DROP !!!");
			return;
		}
			
		java.io.File dir = mDataFile.getParentFile();
		
		// mkdirs is tried only when the folder is missing; if it fails, the task is dropped.
		if (!dir.exists() && !dir.mkdirs())
		{
			Log.e(TAG, "FIZZLINK THUMB RECEIVE: Path to file could not be created.");	
			return;
		}
		
		Log.d(TAG, "!@@@ objsequencethumb:" + mObjSequence + " "+"ownerpin:" + mObjOwner+" mUserpin:"+mUserpin);
		
		// run dereferences catfishRestAPI here, so setRestAPI must have been called first.
		CatfishRESTAPI.CatfishResult result = catfishRestAPI.getSlinkInfo(mUserpin, mObjOwner, mObjSequence);
		
		if (result.hasFailure())
		{
			// A transient failure refreshes the server host and queues this same instance again
			// with the service.
			Log.d(TAG, "FIZZLINK THUMB RECEIVE: Get Info FAIL: Reschedule !!!");
			mServer = CatfishService.getServerHost();
			mService.scheduleRunnableToService(this,2);
			result.cleaningup();
			return;
		}
		else if (result.hasNotFound())
		{
			Log.e(TAG, "FIZZLINK THUMB RECEIVE: NOT FOUND: DROP !!!");
		}
		else if (result.hasSuccess()==false)
		{
			Log.e(TAG, "FIZZLINK THUMB RECEIVE: ERROR: DROP !!!");
		}
		else if (result.datasize != result.currentdatasize)
		{
			// Only an object whose reported size equals its current size is downloaded.
			Log.e(TAG, "FIZZLINK THUMB RECEIVE: INVALID DATA SIZE: DROP !!!");
		}
		else
		{
			mDatasize = result.datasize;
			mByteend = mChunkMaxSize -1;
			
			try {
				// The stream stays open across all chunk runs and is closed by the run that
				// finishes or drops the download.
				mChunkstream = new java.io.FileOutputStream(mDataFile);
				
				mService.postToServiceHandler(new GetDataStorageChunks(), 2);
				
			} catch (java.io.FileNotFoundException e) {

				Log.e(TAG, "FIZZLINK THUMB RECEIVE: " + e.toString());
			}
			
			return;
		}
		
		result.cleaningup();		
	}

	/**
	 * Fetches one byte range per run, appends it to the shared stream, and reposts itself until
	 * mWriten reaches mDatasize. It has its own REST field, set through its own setRestAPI, and
	 * its own age, which it refreshes whenever bytes arrive.
	 */
	private class GetDataStorageChunks implements Runnable, IDropableRunnable {
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;
		private volatile long mAge = 0;
		
		public GetDataStorageChunks() 
		{
			mAge = System.currentTimeMillis();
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
		
		@Override
		public void run() {
			Log.d(TAG, "Get byte range: bs=" + String.valueOf(mBytestart) + ", be=" + String.valueOf(mByteend) + ", size=" + String.valueOf(mDatasize) + ", mWriten=" + String.valueOf(mWriten));
			
				CatfishRESTAPI.CatfishResult result = catfishRestAPI.downloadDataChunk(mServer, mUserpin, mObjOwner, mObjSequence, mBytestart, mByteend, mChunkstream);
			
				Log.d(TAG, "Chunksize: " + String.valueOf(result.chunksize));
		
				if (result.hasSuccess())
				{
					mAge = System.currentTimeMillis();
					
					// Only the reported chunk size advances the count, so a zero-length success
					// requests again from the same start.
					if (result.chunksize > 0)
					{
						mWriten += result.chunksize;
					}
		
					if (mWriten < mDatasize)
					{
						/* Get next chunk */
						mChunkMaxSize = catfishRestAPI.growChunkSize(mChunkMaxSize);
						// Example: with a size of 40000 and a full first chunk of 16384, the next
						// start is 16384, and the end is 16384 plus the grown chunk size minus
						// one.
						mBytestart = mWriten;
						mByteend = mBytestart + mChunkMaxSize - 1;
						
						mAge = System.currentTimeMillis();
						mService.postToServiceHandler(this,2);
						
						result.cleaningup();
						
						return;
					}
					else
					{
						// Once all bytes are in, the database update is posted, and control falls
						// through to flush and close the stream below.
						Log.d(TAG, "FIZZLINK THUMB RECEIVE: Get Data Chunk: DONE");
						
						/* End of data stop here */
						mService.postRunnableToDbThread(new FizzlinkThumbDLUpdateDB());
					}
				}
				else if (result.hasFailure())
				{
					Log.d(TAG, "FIZZLINK THUMB RECEIVE: Get Data Chunk: FAIL: Reschedule");
					
					
					// Bytes received before the failure still count, so the next request resumes
					// after them with the chunk size unchanged.
					if (result.chunksize > 0)
					{
						mAge = System.currentTimeMillis();
						
						mWriten += result.chunksize;
			
						if (mWriten < mDatasize)
						{
							/* continue with same chunksize */
							mBytestart = mWriten;
							mByteend = mBytestart + mChunkMaxSize - 1;
							
							mAge = System.currentTimeMillis();
							mService.postToServiceHandler(this, 2);
							
							result.cleaningup();
							
							return;
						}
						else
						{
							Log.d(TAG, "FIZZLINK THUMB RECEIVE (In FAILURE): Get Data Chunk: DONE");
							
							/* End of data stop here */
							mService.postRunnableToDbThread(new FizzlinkThumbDLUpdateDB());
							
							try {
						
								mChunkstream.flush();
								mChunkstream.close();
							} catch (IOException exio) {

							}
							
							result.cleaningup();
							
							return;
						}
					}
					else
					{
						// When nothing was received, the chunk size is reduced, the server host
						// refreshed and the same task rescheduled with the same start.
						mChunkMaxSize = catfishRestAPI.fallbackChunkSize(mChunkMaxSize);
						
						mServer = CatfishService.getServerHost();
						mService.scheduleRunnableToService(this,2);
						
						result.cleaningup();
						
						return;
					}
				}
				else
				{
					// Any other result drops the download; the stream is still flushed and closed
					// below.
					Log.d(TAG, "FIZZLINK THUMB RECEIVE: Get Data Chunk: ERROR: DROP");
				}
		
				try {
			
					mChunkstream.flush();
					mChunkstream.close();
				} catch (IOException exio) {
		
				}
		
				mChunkbuffer = null;
				
				result.cleaningup();
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;		
		}

	}
	
	/**
	 * Reports the finished thumb path only while the client says it is not finished.
	 */
	private void NotifyUI()
	{
		if (mClient.isFinish()==false)
		{
			mClient.onFizzlinkThumbReady(mSlink, mDataPath);
		}
	}
	
	/**
	 * Runs on the database thread: it caches the slink's local path, then notifies the client.
	 */
	private class FizzlinkThumbDLUpdateDB implements Runnable
	{

		@Override
		public void run() {
			Log.d(TAG, "--- Download thumb finish, update db for cache ---");
			
			FizzlinkDataStorage ds = new FizzlinkDataStorage(mService);
			
			ds.updateFizzlinkDownloadData(mSlink, mDataPath);
			
			NotifyUI();
		}
		
	}
	@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;		
		}
	/**
	 * Cuts the name at its last dot and appends .png. With no dot, or a dot only at index 0, the
	 * whole name is kept, so archive becomes archive.png and .cfg becomes .cfg.png.
	 */
	private String getThumbFileName(String fileName) {
    
        int start = 0;
        int end = fileName.lastIndexOf(".");
        if (start >= end) {
            end = fileName.length();
        }
        
        String  mPng = fileName.substring(start, end);
        mPng = mPng + ".png";
        
        
        return mPng;
    }
}
