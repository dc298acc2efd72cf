/*
 * Fetches one slink's metadata from the server, builds a local file name and path under the media
 * directory, and hands the result to the client on the main handler. It then queues a cache save
 * on the DB handler and, when the description names a thumbnail sequence, a thumbnail download.
 * The constructor takes a lock keyed by the slink with a unique owner token. run goes on only
 * while that token still owns the lock, and releases it on each terminal path; dropRunnable
 * releases it when the runnable is discarded. setRestAPI must be called before run, because run
 * calls the stored API object directly.
 */
package com.bradera.service;

import android.os.Environment;

import com.bradera.media.StorageDir;
import com.bradera.service.uidbexec.CUIDBSaveFizzlinkDlChace;
import com.bradera.util.Log;
import com.bradera.util.ObjectLockManager;
import com.bradera.util.Utils;

import java.io.File;

import org.json.JSONObject;

public class SlinkFileInfoDownloadExecutor  implements Runnable, IDropableRunnable {
	
	private final static String TAG = "SlinkFileInfoDownloadExecutor";
	private ICatfishClientInterface mClient;
	private long mAge = 0;
	public int scheduleNum = 0;
    /**
     * The file name is concatenated directly onto this prefix, with no separator added, to form
     * the local data path.
     */
    public static final String mParentPath =  StorageDir.getMediaDir(StorageDir.MEDIA_TYPE_FIZZLINK);
	
	// Fields
	private CatfishService mService = null;
	private String mServer =  null; 	// Remote Server
	private String mUserpin =  null; 	// User Pin
	private String mSlink =  null; 	// Slink
    private CatfishRESTAPI  catfishRestAPI = null;
    
	private int mDatasize = 0;
	private String mDataPath = null;
	private String mFileName = null;
	private File   mDataFile = null;
	private String mSenderName = null;
	private String mSenderPin  = null;
	
	/**
	 * The lock key is the slink itself, so executors created for the same slink compete for one
	 * lock.
	 */
	public String mLockKey = null;
	public String mLockObj = null;
	
 	public SlinkFileInfoDownloadExecutor(
 		CatfishService service, 
 		String server,
 		String userpin,
 		String slink,
 		ICatfishClientInterface ifClient) {
 		mService = service;
		mServer   = server;
		mUserpin  = userpin;
		mSlink = slink;
		
		mClient = ifClient;
		
		mLockKey = mSlink;
		// A fresh monotonic sequence value marks this instance as the lock owner, so run can
		// detect whether a later executor for the same slink has taken the lock over.
		mLockObj = String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence());
		
		ObjectLockManager.acquireLockKey(mLockKey, mLockObj);
		// Creation time in milliseconds, exposed through getAge.
		mAge = System.currentTimeMillis();
	}
	
	/*
	 * Methods
	 */
	private class SlinkInfoResponseExecutor implements Runnable {
		private String mDataName;
		private String mDataPath;
		private int mDataSize;
		private String[] mDataInfo;
		private ICatfishClientInterface mClient;
		
		public SlinkInfoResponseExecutor(
				ICatfishClientInterface ifclient,
				String dataname,
				String datapath,
				int    datasize,
				String[] datainfo) {
			mDataName = dataname;
			mDataPath = datapath;
			mDataSize = datasize;
			mDataInfo = datainfo;
			mClient   = ifclient;
		}

		/**
		 * Delivers the result at most once: nothing is sent if the client is null or reports it is
		 * finished, and the reference is cleared after the callback.
		 */
		public void run() {
			if( mClient != null && mClient.isFinish() == false )
			{
				Log.d(TAG, "dataname:" + mDataName + ", size:" + mDataSize );
				mClient.onGetSlinkInfoResult(mDataName, mDataPath, mDataSize, mDataInfo);
				mClient = null;
			}
			
		}
	}

	public long getAge() {
		return mAge;
	}
	
	/**
	 * Releases the slink's lock by key alone, with no owner token check.
	 */
	public void dropRunnable() {
		ObjectLockManager.releaseLockKey(mLockKey);
	}
	
	/**
	 * Only incremented here; callers read it through getScheduleNum.
	 */
	public void incraseScheduleNum() {
		scheduleNum++;
	}
	
	public int getScheduleNum() {
		return scheduleNum;
	}
	
 	@Override
  	public void run() {
 		//5. Step Lock Check
 		if(ObjectLockManager.isLockKeyLocked(mLockKey))
 		{
 			// The lock exists, but a different token means another executor for the same slink
 			// owns it, so this one cancels without contacting the server.
 			if(ObjectLockManager.checkLockKeyString(mLockKey, mLockObj))
 			{
 				Log.d(TAG, "SLINKINFO: WE HAVE HELD THE LOCK: Continue...");
 			}
 			else
 			{
 				Log.d(TAG, "SLINKINFO: OOPS LOCK ITS NOT MINE: CANCEL");
 				ObjectLockManager.releaseLockKey(mLockKey);
 				return;
 			}
 		}
 		else
 		{
 			// No lock at all: returns without notifying the client.
 			Log.e(TAG, "SLINKINFO: INCONSISTENT LOCK!!!: DROP");
 			return;
 		}
 		
 		//6. Step Get Slink Data Distribution Info(s)
 		CatfishRESTAPI.CatfishResult result = catfishRestAPI.getSlinkInfo(mUserpin, mSlink);
 		
		// On failure this same object is rescheduled with its lock still held, and the client
		// hears nothing yet.
		if(result.hasFailure() == true)
		{
			Log.d(TAG, "SLINKINFO: Get Slink Info FAIL: Reschedule !!!");
			mService.scheduleRunnableToService(
					SlinkFileInfoDownloadExecutor.this, 2);
			result.cleaningup();
			return;
		}
		else if(result.hasNotFound() == true)
 		{
			// Not found, other errors and a size mismatch all post the same empty result (null
			// name and path, size 0), so the client always gets a callback.
			Log.d(TAG, "SLINKINFO: NOT FOUND: DROP !!!");
			ObjectLockManager.releaseLockKey(mLockKey);
			postResponse(new SlinkInfoResponseExecutor(mClient,null,null, 0,null));
			result.cleaningup();
 			return;
 		}
		else if(result.hasSuccess() == false)
 		{
			Log.e(TAG, "SLINKINFO: ERROR: DROP !!!");
			ObjectLockManager.releaseLockKey(mLockKey);
			postResponse(new SlinkInfoResponseExecutor(mClient,null,null, 0,null));
			result.cleaningup();
 			return;
 		}
 		else if(result.datasize != result.currentdatasize)
 		{
 			Log.e(TAG, "SLINKINFO: INVALID DATA SIZE: DROP !!! (USER COULD TRY AGAIN)");
 			ObjectLockManager.releaseLockKey(mLockKey);
 			//Still return value, but set empty content
 			postResponse(new SlinkInfoResponseExecutor(mClient,null,null, 0,null));
 			result.cleaningup();
 			return;
 		}
 		
 		//At this point we already have the metadata of the slink
 		
		//8. Build the local file name from the object name and mime type
		mFileName =  result.obyek_name;
 		if(mFileName == null)
 		{
 			mFileName = "file_unkown";
 		}
 		// Null is passed on untouched, so only a built name goes through the checks below.
 		mFileName = Utils.buildFileName(mFileName, result.mime_type);
 		if(mFileName != null)
 		{
 			// Keeps only the last path component, e.g. "a/b/report.pdf" becomes "report.pdf"; an
 			// empty result, "." or ".." falls back to the default name.
 			mFileName = new File(mFileName).getName();
 			if(mFileName.length() == 0 || mFileName.equals(".") || mFileName.equals(".."))
 			{
 				mFileName = Utils.buildFileName("file_unkown", result.mime_type);
 			}
 		}
 		
 		//9. Step Initialize values
 		mSenderPin = result.userpin;
 		mSenderName = result.username;
 		mDatasize = result.datasize;
 		mDataPath = mParentPath + mFileName;
 		mDataFile = new File(mDataPath);
 		Log.d(TAG, "slink data path: " + mDataPath);
 		
 		//10. Step check if external directory path accessible
 		String state = Environment.getExternalStorageState();
 		// If storage is not mounted, the lock is released and the method returns without posting
 		// any result to the client.
 		if (!state.equals(Environment.MEDIA_MOUNTED))  {
 			Log.e(TAG, "GETSLINKDNAME: media not mounted in is state: " + state+":DROP !!!" );
 			ObjectLockManager.releaseLockKey(mLockKey);
 			return;
 		}
 		
 		//11. Cek apakah directory parent file ada apa engga, kalo
 		// engga ada, kita bikin dulu.
 		File parent_path = mDataFile.getParentFile();
 		if (!parent_path.exists() && !parent_path.mkdirs()) {
 			Log.e(TAG, "GETSLINKDNAME: Path to file could not be created." );
 			ObjectLockManager.releaseLockKey(mLockKey);
 			return;
 		}
 		
 		//12. Notify User: Return the slink info
 		String[] datainfo = {String.valueOf(result.dataType), result.desciption, mSenderName, mSenderPin };
 		// The client is answered before the cache save is queued and before the lock is released.
 		postResponse(new SlinkInfoResponseExecutor(mClient,mFileName, mDataPath, mDatasize,datainfo));


 		CatfishMessageObject msg = new CatfishMessageObject();												
 		msg.slink = mSlink;
 		msg.datafile_path = mDataPath;
 		msg.datasize = mDatasize;
 		msg.filename = mFileName;	
 		msg.sendername = mSenderName;
 		msg.senderpin = mSenderPin;
 		msg.desc = result.desciption;
 		msg.datatype = result.dataType;
 		msg.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
 		
 			
 		
 		mService.postToDBHandler(new CUIDBSaveFizzlinkDlChace(msg));
 		
 		
 	
 		//13. Step Releaase the lock and Commit to databases
 		ObjectLockManager.releaseLockKey(mLockKey);
 	
		// The description is read as JSON. The "objsequencethumb" value must be numeric, otherwise
		// no thumbnail is downloaded.
		try {
		// For example, a description of {"objsequencethumb":"42"} queues a thumbnail download for
		// sequence 42. A missing key, a null description or unparsable JSON yields null, so
		// nothing is queued.
		if(getMsgFromJson(result.desciption, "objsequencethumb") != null){
			Log.d( TAG, "!@@@ objsequencethumb:" + Long.parseLong(getMsgFromJson(result.desciption, "objsequencethumb"))+" ownerpin:"+ mSenderPin);
			// Queued after the lock is released; it reuses the same client and the derived file
			// name.
			mService.postToServiceHandler( new SlinkThumbDownloadExecutor(
					mService,
					mServer,
					mUserpin, 
					mSenderPin, 
					mClient, 
					Long.parseLong(getMsgFromJson(result.desciption, "objsequencethumb")),
					mSlink, 
					mFileName), 2);
		}else{
			Log.d( TAG, "-- no thumb objsequence found in desc, thumb not downloaded" );
		}
		} catch (NumberFormatException e) {
			Log.e(TAG, "-- invalid thumb objsequence in desc, thumb not downloaded");
		}
 		
		//Done getting metadata of a slink
		result.cleaningup();
  	}
 	/**
 	 * Goes through the service singleton rather than mService; if no instance exists, the response
 	 * is silently dropped.
 	 */
 	protected void postResponse(Runnable response) {
		CatfishService service = CatfishService.getServiceInstance();
	    if(service != null)
	    	service.postToMainHandler(response);
	}

    /**
     * Returns the value for the key as a string. It returns null when either argument is null, the
     * key is absent, or parsing fails; parse errors are logged.
     */
    public String getMsgFromJson(String isi, String what){
    	String msg = null;
    	if(isi != null && what != null){
	        try {
	            JSONObject jsonSlink = new JSONObject(isi);
	            if(jsonSlink.has(what)){
	          	  msg = jsonSlink.getString(what);
	            }
	        } catch (Exception e) {
	            Log.e(TAG, "Error: " + e.toString());
	        }
    	} else {
    		msg = null;
    	}
        return msg;
    }
    
	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		// Must be set before run is invoked.
		catfishRestAPI = restApi;
	}
}
