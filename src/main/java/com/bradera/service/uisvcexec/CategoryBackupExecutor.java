/*
 * Task for one of four category actions over a user's category keys and friend keys, with the same
 * scheduling interface as the other executors. run first switches on the action type and logs an
 * unknown one. It then branches on the result: success and not-found only log, failure puts this
 * same task back into the service, and any other outcome logs a parameter error. When there is no
 * result, it logs that and returns.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;

import java.util.List;

public class CategoryBackupExecutor implements Runnable, IDropableRunnable {
	
	/**
	 * Action codes for mActionType. Any other value reaches the switch default and is logged as
	 * undefined.
	 */
	public static final int ACTION_ADD_CATEGORYS = 1;
	public static final int ACTION_ADD_FRIENDS_CATEGORY = 2;
	public static final int ACTION_DELETE_CATEGORYS = 3;
	public static final int ACTION_DELETE_FRIENDS_CATEGORY = 4;
	public static final String TAG = CategoryBackupExecutor.class.getSimpleName();
	public CatfishService mService = null;
	private String mServer = null;
	private ICatfishClientInterface mIfclient = null;
	private ICatfishUIBinder mIBinder = null;
	private long mLiveAge = 0;
	public int mScheduleNum = 0;
	private final String mUserpin;
	private List<String> mCategoryKeys = null;
	private List<String> mFriendKeys = null;
	
	private int mActionType = -1;

	private CatfishRESTAPI catfishRestAPI;

	public CategoryBackupExecutor(ICatfishUIBinder ibinder, CatfishService svc, String svr, ICatfishClientInterface ifclient, String userpin, List<String> categoryKeys, List<String> FriendKeys, int actionType) {
		mService = svc;
		mServer = "203.0.113.2:8000";
		mUserpin = userpin;
		mIfclient = ifclient;
		mIBinder = ibinder;
		mCategoryKeys = categoryKeys;
		mFriendKeys = FriendKeys;
		mActionType = actionType;
	}
	
	@Override
	public long getAge() {
		return mLiveAge;
	}

	@Override
	public void incraseScheduleNum() {
		mScheduleNum ++;
	}
	
	/**
	 * Does nothing when the task is dropped.
	 */
	@Override
	public void dropRunnable() {
	}

	@Override
	public int getScheduleNum() {
		return mScheduleNum;
	}

	@Override
	public void run() {
		CatfishRESTAPI.CatfishResult result = null;
		boolean hasResult = false;
		// No request is sent for any action, so result stays null
		switch (mActionType) {
			case ACTION_ADD_CATEGORYS:
			case ACTION_ADD_FRIENDS_CATEGORY:
			case ACTION_DELETE_CATEGORYS:
			case ACTION_DELETE_FRIENDS_CATEGORY:
				break;
			default:
				Log.d(TAG, "!!!!!!!!!!!!!!!!!!! Action undefined");
				break;
        }
		
		// The checks run in the order success, not found, failure. Only failure reschedules, and
		// it requeues this same object without calling incraseScheduleNum here.
		if(hasResult) {
			if(result.hasSuccess()) {
	    		Log.d(TAG, "----SUCCESS insert data with CODE---" + result.code + " " + result.toString());
			} else if(result.hasNotFound()) {
				Log.d(TAG, "----NOTFOUND insert data with CODE---");
			} else if(result.hasFailure()) {
				Log.d(TAG, "----FAIL---");
				mService.scheduleRunnableToService(this);
			} else {
				Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
			}
		} else {
			Log.d(TAG, "----RESULT is NULL---");
		}
		// Releases the result whatever its outcome, and is skipped when there is none.
		if(result != null) result.cleaningup();
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		this.catfishRestAPI = restApi;
	}
}
