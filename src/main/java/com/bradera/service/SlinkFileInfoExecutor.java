/*
 * Fetches one slink's metadata with a fixed user pin and builds a local file name and path. It
 * points the stored message with the given sequence at that path and queues a metadata save on the
 * DB handler. When requested, it also queues the data download. Locking works as in
 * SlinkFileInfoDownloadExecutor: a lock keyed by the slink with a unique owner token, checked at
 * the start of run and released on each terminal path. No client is involved, so errors other than
 * a failed request (which reschedules with the lock held) just drop. setRestAPI must precede run.
 */
package com.bradera.service;

import android.os.Environment;

import com.bradera.media.StorageDir;
import com.bradera.service.uidbexec.CUIDBSaveFizzlinkInfo;
import com.bradera.util.Log;
import com.bradera.util.ObjectLockManager;
import com.bradera.util.Utils;

import java.io.File;

public class SlinkFileInfoExecutor  implements Runnable, IDropableRunnable {
	
	private final static String TAG = "SlinkFileInfoExecutor";
	private long mAge = 0;
	public int scheduleNum = 0;
    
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
	/**
	 * Selects which stored message has its image path updated; it is also copied into the saved
	 * metadata.
	 */
	private long    mSequence =  0;
	private String mSenderName = null;
	private String mSenderPin = null;
	
	/**
	 * mIsGroup is handed to the DB save task; mDownload decides whether the data download is
	 * queued.
	 */
	private boolean mIsGroup = false;
	private boolean mDownload = false;
	
	public String mLockKey = null;
	public String mLockObj = null;
	
 	public SlinkFileInfoExecutor(
 		CatfishService service,
 		long sequence,
 		String server,
 		String slink,
 		boolean download,
 		boolean isGroup) {
 		mSequence = sequence;
 		mService = service;
		mServer   = server;
		// The same fixed pin is passed to the data download executor.
		mUserpin  = "DLFIZZAPP";
		mSlink = slink;
		mDownload = download;
		mIsGroup = isGroup;
		mLockKey = mSlink;
		mLockObj = String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence());
		ObjectLockManager.acquireLockKey(mLockKey, mLockObj);
		mAge = System.currentTimeMillis();
	}
	
	/*
	 * Methods
	 */
 	
	public long getAge() {
		return mAge;
	}
	
	public void dropRunnable() {
		ObjectLockManager.releaseLockKey(mLockKey);
	}
	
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
 			// Another executor for the same slink now owns the lock, so this one cancels.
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
 			Log.e(TAG, "SLINKINFO: INCONSISTENT LOCK!!!: DROP");
 			return;
 		}
 		
 		//6. Step Get Slink Data Distribution Info(s)
 		CatfishRESTAPI.CatfishResult result = catfishRestAPI.getSlinkInfo(mUserpin, mSlink);
 		
		// Rescheduled with the lock still held; every other failure releases the lock and drops
		// silently.
		if(result.hasFailure() == true)
		{
			Log.d(TAG, "SLINKINFO: Get Slink Info FAIL: Reschedule !!!");
			mService.scheduleRunnableToService(
					SlinkFileInfoExecutor.this, 2);
			result.cleaningup();
			return;
		}
		else if(result.hasNotFound() == true)
 		{
			Log.d(TAG, "SLINKINFO: NOT FOUND: DROP !!!");
			ObjectLockManager.releaseLockKey(mLockKey);
			result.cleaningup();
 			return;
 		}
		else if(result.hasSuccess() == false)
 		{
			Log.e(TAG, "SLINKINFO: ERROR: DROP !!!");
			ObjectLockManager.releaseLockKey(mLockKey);
			result.cleaningup();
 			return;
 		}
 		else if(result.datasize != result.currentdatasize)
 		{
 			// The reported size and the current size differ, so nothing is stored or downloaded.
 			ObjectLockManager.releaseLockKey(mLockKey);
 			Log.e(TAG, "FIZZLINK THUMB RECEIVE: INVALID DATA SIZE: DROP !!!");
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
 		mFileName = Utils.buildFileName(mFileName, result.mime_type);
 		if(mFileName != null)
 		{
 			// Strips directory components; empty, "." or ".." falls back to the default name.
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


 		String[] datainfo = {String.valueOf(result.dataType), result.desciption, mSenderName };
 		
 		// Point the stored message of this slink to the local file path
 		CatfishDataStorage ds = new CatfishDataStorage(mService);
 		CatfishMessageObject msget = CatfishMessageObject.obtain();
 		msget.image_path = mDataPath;
 		msget.slink = mSlink;
 		msget.sequence = mSequence; 
 		ds.updateOfficialImagePath(msget);
 		
 		
 		//12. Step Save File Metadata into DB
 	
 		CatfishMessageObject msg = new CatfishMessageObject();												
 		msg.slink = mSlink;
 		msg.datafile_path = mDataPath;
 		msg.datasize = mDatasize;
 		msg.filename = mFileName;	
 		msg.sendername = mSenderName;
 		msg.senderpin = mSenderPin;
 		msg.desc = result.desciption;
 		msg.datatype = result.dataType;
 		msg.sequence = mSequence;
 		msg.rcvtimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
 		
 			
 		
 		// mIsGroup is passed through to the save task.
 		mService.postToDBHandler(new CUIDBSaveFizzlinkInfo(msg, mIsGroup));
 		Log.d(TAG, "save fizzlink info");
 	
 		//13. Step Releaase the lock and Commit to databases
 		ObjectLockManager.releaseLockKey(mLockKey);
 		
 		
 		// Queued only after the lock is released. It uses the current server host rather than
 		// mServer, no client, and the derived size, path and name.
 		if(mDownload){
 			mService.postRunnableToService( new SlinkDataDownloadExecutor(
 					mService, 
 					CatfishService.getCurrentServerHost(), 
 					"DLFIZZAPP", 
 					mSlink, 
 					null,
 					mDatasize, 
 					mDataPath, 
 					mFileName,
 					false), 2);
 		}
  	}
 	
	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}
}
