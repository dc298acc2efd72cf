/*
 * Task that fetches data storage info for a user pin, sender pin and sequence, and stores it
 * locally. On success, run copies the returned data size and this sequence into a new message
 * object and queues a database saver together with the view type. Not found is logged. Failure
 * switches to the service's current host and requeues this task. Other outcomes log a parameter
 * error. The result is released on every path.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.uidbexec.CUIDBSaveDataStorageInfo;
import com.bradera.util.Log;

public class GetDataStorageInfoExecutor implements Runnable, IDropableRunnable {
	public static final String TAG = "GetDataStorageInfoExecutor";
	public CatfishService mService = null;
	private String mSvr = null;
	private ICatfishClientInterface mIfclient = null;
	private ICatfishUIBinder mIBinder = null;
	private long mLiveAge = 0;
	public int mScheduleNum = 0;
	/**
	 * Fixed at construction, so a rescheduled run asks about the same sequence again.
	 */
	private final long mSequence;
	private final String mUserpin;
	private final String mSenderpin;
	private final int mViewType;
	private CatfishRESTAPI catfishRestAPI;
	
	/**
	 * @param userpin of user
	 * @param senderpin of sender
	 */
	public GetDataStorageInfoExecutor(ICatfishUIBinder ibinder, CatfishService svc, String svr, ICatfishClientInterface ifclient, String userpin, String senderpin, long sequence, int viewType) {
		mService = svc;
		mSvr = svr;
		mUserpin = userpin;
		mSenderpin = senderpin;
		mIfclient = ifclient;
		mIBinder = ibinder;
		mSequence = sequence;
		mViewType = viewType;
	}

	@Override
	public long getAge() {
		return mLiveAge;
	}

	@Override
	public void incraseScheduleNum() {
		mScheduleNum ++;
	}

	@Override
	public void dropRunnable() {
	}

	@Override
	public int getScheduleNum() {
		return mScheduleNum;
	}

	@Override
	public void run() {
		Log.d(TAG, "----- getUserDataStorageInfoExecutor -----");
		CatfishRESTAPI.CatfishResult result = this.catfishRestAPI.getDataStorageInfo(mSvr, mUserpin, mSenderpin, mSequence);
		if(result.hasSuccess()) {
        	Log.d(TAG, "----GET USER DATA PROFILE---" + result.data_json + " " + result.toString());
        	Log.e(TAG, "Saving data profile to db, friendpin:"+result.userpin+" data:"+ result.data_json);
        	// Only datasize and sequence are set on this fresh object, and the saver receives it
        	// together with mViewType.
        	CatfishMessageObject cmo = new CatfishMessageObject();
        	cmo.datasize = result.datasize;
        	cmo.sequence = mSequence;
        	mService.postToDBHandler(new CUIDBSaveDataStorageInfo(cmo, mViewType));
		} else if(result.hasNotFound()) {
        	Log.d(TAG, "----GET DATA STORAGE: " + result.userpin + " NOT FOUND ----");
        } else if(result.hasFailure()) {
        	// Refreshing the host before requeueing makes the retry use the server the service
        	// currently reports.
        	mSvr = CatfishService.getServerHost();
        	mService.scheduleRunnableToService(this);
        } else {
        	Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
        }
		// On failure this runs after the task has been requeued. That is fine because result is a
		// local, so the rescheduled task does not hold it.
		result.cleaningup();
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		this.catfishRestAPI = restApi;
	}

}
