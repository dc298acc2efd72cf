/*
 * Fetches a friend's profile info in a single pass. On success it queues a photo download when the
 * server reports one, then posts the name and status to the database handler. On failure it
 * switches to a fresh server host and requeues itself; other outcomes are logged and dropped.
 * setRestAPI must be called before run.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.PPFDownloadExecutor;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.util.Log;

public class UpdateFriendProfileExecutor implements Runnable, IDropableRunnable {

	final public static String TAG = "UpdateFriendProfileExecutor";
	public CatfishService mService = null;
	private String mSvr = null;
	private ICatfishClientInterface mIfclient = null;
	private ICatfishUIBinder mIBinder = null;
	private long mLiveAge = 0L;
	public int mScheduleNum= 0;
	private final String mUserpin;
	private final String mFriendpin;
	private CatfishRESTAPI catfishRestAPI;

	public UpdateFriendProfileExecutor (ICatfishUIBinder ibinder, CatfishService svc, String svr, ICatfishClientInterface client, String userpin, String friendpin) {
		mService = svc;
		mSvr = svr;
		mUserpin = userpin;
		mFriendpin = friendpin;
		mIfclient = client;
		mIBinder = ibinder;
	}
	
	@Override
	public long getAge() {
		return mLiveAge;
	}

	@Override
	public void dropRunnable() {
	}


	@Override
	public void incraseScheduleNum() {
		mScheduleNum++;
	}

	@Override
	public int getScheduleNum() {
		return mScheduleNum;
	}

	@Override
	public void run() {

		Log.d(TAG, "----GET FRIEND PROFILE: (" + mFriendpin +") profile");
		CatfishRESTAPI.CatfishResult result = catfishRestAPI.getUserProfileInfo(mSvr, mUserpin, mFriendpin);

		//Set Status
		if (result.hasSuccess()) {
			if (result.photoavailable) {
				Log.d(TAG, "----Photo Available: Get The Photo");
				// The download is queued before the username check, so it is requested even when
				// the profile write below is skipped.
				mService.postToServiceHandler(new PPFDownloadExecutor(mService, mSvr, mUserpin, mFriendpin, true), 2);
			} else {
				Log.d(TAG, "Friend (" + mFriendpin + "): No Photo Available");
			}

			// The message comes from the pool via obtain. On the write path it is handed to the
			// database job, so it is recycled only when nothing was posted.
			CatfishMessageObject msg = CatfishMessageObject.obtain();
			msg.recipient = mFriendpin;
			msg.object_sequence = result.object_sequence;
			if (result.username != null) {
				if (result.username.length() > 0) {
					msg.username = result.username;
					msg.userstatus = result.userstatus;
					Log.d(TAG, "Friend: " + mFriendpin+ " : Post to update profile DB");
					mService.postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, mIfclient, msg, CatfishUIBinder.DatabaseRequestOP.UPDATE_FRIENDPROFILE));
					// Returning here skips msg.recycle, so the queued database job keeps a message
					// that has not been recycled.
					return;
				} else {
					Log.d(TAG, "Friend: " + mFriendpin+ " : Username is zero length");
				}
			} else {
				Log.d(TAG, "Friend: " + mFriendpin+ " : Username is NULL");
			}
			Log.d(TAG, "Friend: " + mFriendpin + " : NOT AVAILABLE");
			msg.recycle();
		} else if (result.hasNotFound()) {
			Log.e(TAG,
					"Please Check, Server tell that Photo is not FOUND");
			result.cleaningup();
		} else if (result.hasFailure()) {
			// The host is refreshed before requeueing this instance, so the retry calls the new
			// server with the same pins.
			Log.d(TAG, "----GET FRIEND PROFILE:" + mFriendpin + " FAIL: Reschedule!!!---");

			mSvr = CatfishService.getServerHost();
			result.cleaningup();

			mService.scheduleRunnableToService(this);

		} else if (!result.hasSuccess()) {
			Log.d(TAG, "----GET FRIEND PROFILE:" + mFriendpin + " ERROR: DROP---");

			result.cleaningup();
		}
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}
}
