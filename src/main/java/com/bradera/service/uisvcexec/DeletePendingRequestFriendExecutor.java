/*
 * Task that asks the server to delete a pending friend request between two user pins. run takes a
 * fresh sequence number, calls deletePendingFriend on the REST API, and acts on the result.
 * Success does nothing further. Not found and other errors are logged and released. Failure
 * switches to the service's current server host and requeues this task. run calls catfishRestAPI
 * directly, so setRestAPI has to supply it first.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;

public class DeletePendingRequestFriendExecutor implements Runnable, IDropableRunnable {
	public static final String TAG = "DeletePendingRequestFriendExecutor";
	public CatfishService mService = null;
	private String mSvr = null;
	private ICatfishClientInterface mIfclient = null;
	private ICatfishUIBinder mIBinder = null;
	private long mLiveAge = 0;
	public int mScheduleNum = 0;
	private final String mUserpin;
	private final String mFriendpin;
	private CatfishRESTAPI catfishRestAPI;
	
	public DeletePendingRequestFriendExecutor(ICatfishUIBinder ibinder, CatfishService svc, String svr, ICatfishClientInterface ifclient, String userpin, final String friendpin) {
		mService = svc;
		mSvr = svr;
		mUserpin = userpin;
		mFriendpin = friendpin;
		mIfclient = ifclient;
		mIBinder = ibinder;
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
		Log.d(TAG, "----DELETE PENDING REQUEST: ("+mFriendpin+") profile");
		// Taken inside run, so every attempt, rescheduled ones included, draws its own sequence
		// instead of reusing one fixed at construction.
		long sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		CatfishRESTAPI.CatfishResult result = this.catfishRestAPI.deletePendingFriend(mSvr, mUserpin, mFriendpin, sequence);
		if(result.hasSuccess()) {
			
        } else if(result.hasNotFound()) {
        	Log.e(TAG, "Please Check, Server tell that Photo is not FOUND");
        	result.cleaningup();
        } else if(result.hasFailure()) {
        	Log.d(TAG, "----DELETE PENDING REQUEST:" + mFriendpin +" FAIL: Reschedule!!!---");
			// The host is refreshed before requeueing so the retry goes to whatever server the
			// service reports now, not the one given at construction.
			mSvr = CatfishService.getServerHost();
        	result.cleaningup();
        	mService.scheduleRunnableToService(this);
        } else if(!result.hasSuccess()){
    		Log.d(TAG, "----DELETE PENDING REQUEST:" + mFriendpin +" ERROR: DROP---");
    		result.cleaningup();
        }
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		this.catfishRestAPI = restApi;
	}

}
