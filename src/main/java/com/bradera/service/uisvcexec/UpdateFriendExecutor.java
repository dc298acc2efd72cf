/*
 * Runs one step of refreshing a friend's data from the server, picked by the UpdateFriendAction
 * given at construction, and passes what it gets to the database handler as
 * CUIDatabaseRequestExecutor jobs. A STATUS step fetches profile info, stores name and status, and
 * always queues a PROFILE step with the same flags. A PHOTO step queues a photo download, and a
 * PROFILE step fetches and saves the data profile. On a server failure the same instance is
 * requeued with a refreshed host.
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

public class UpdateFriendExecutor implements Runnable, IDropableRunnable {

	final public static String TAG = UpdateFriendExecutor.class.getSimpleName();
	public CatfishService mService = null;
	private String mSvr = null;
	private ICatfishClientInterface mIfclient = null;
	private ICatfishUIBinder mIBinder = null;
	private long mLiveAge = 0L;
	public int mScheduleNum= 0;
	private final String mUserpin;
	private final String mFriendpin;
	private CatfishRESTAPI catfishRestAPI;
	private UpdateFriendAction mUpdateAction = null;
	/**
	 * When true, the PROFILE step also posts a friend-status model update. STATUS hands the flag
	 * to the PROFILE step it spawns, so for a STATUS run the update comes from that later step.
	 */
	private boolean mLastUpdatePerStep = false;

	public enum UpdateFriendAction {
		STATUS,
		PHOTO,
		PROFILE,
	};

	public UpdateFriendExecutor (ICatfishUIBinder ibinder, CatfishService svc, String svr, ICatfishClientInterface client, String userpin, String friendpin, UpdateFriendAction updateAction, boolean lastUpdatePerStep) {
		mService = svc;
		mSvr = svr;
		mUserpin = userpin;
		mFriendpin = friendpin;
		mIfclient = client;
		mIBinder = ibinder;
		mUpdateAction = updateAction;
		mLastUpdatePerStep = lastUpdatePerStep;
	}
	
	@Override
	public long getAge() {
		return mLiveAge;
	}

	@Override
	public void dropRunnable() {
	}


	/**
	 * Scheduler retry counter, raised once per call and read by getScheduleNum; nothing in this
	 * class resets it.
	 */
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
		CatfishRESTAPI.CatfishResult result;
		if (mUpdateAction == UpdateFriendAction.STATUS) {
			result = catfishRestAPI.getUserProfileInfo(mSvr, mUserpin, mFriendpin);

			//Set Status
			if (result.hasSuccess()) {
				CatfishMessageObject msg = new CatfishMessageObject();
				msg.recipient = mFriendpin;
				msg.object_sequence = result.object_sequence;
				// The profile write needs a username that is both non-null and non-empty.
				// Otherwise only a log line is written, but the PROFILE step and mark reset below
				// still run.
				if (result.username != null) {
					if (result.username.length() > 0) {
						msg.username = result.username;
						msg.userstatus = result.userstatus;
						Log.d(TAG, "Friend: " + mFriendpin+ " : Post to update profile DB, username = "+msg.recipient);
						mService.postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, mIfclient, msg, CatfishUIBinder.DatabaseRequestOP.UPDATE_FRIENDPROFILE));
						// A friend with no photo has its photo-update mark set to 0 here.
						if (result.photoavailable == false) {
							//Set the photoupdate to zero
							CatfishMessageObject cmo = new CatfishMessageObject();
							cmo.updatemark = 0;
							cmo.userpin = mFriendpin;
							mService.postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, mIfclient, cmo, CatfishUIBinder.DatabaseRequestOP.UPDATE_FRIEND_PHOTOUPDATE_MARK));
						}
					} else {
						Log.d(TAG, "Friend: " + mFriendpin+ " : Username is zero length");
					}
				} else {
					Log.d(TAG, "Friend: " + mFriendpin+ " : Username is NULL");
				}
				Log.d(TAG, "Friend: " + mFriendpin + " : NOT AVAILABLE");
			} else if (result.hasNotFound()) {
				Log.e(TAG,
						"Please Check, Server tell that Photo is not FOUND");
				result.cleaningup();
			} else if (result.hasFailure()) {
				Log.d(TAG, "----GET FRIEND PROFILE:" + mFriendpin + " FAIL: Reschedule!!!---");

				// On failure, the next attempt must go to a fresh host, so mSvr is refreshed
				// before this same object is requeued. The PROFILE step and status mark reset
				// below are still posted on this pass.
				mSvr = CatfishService.getServerHost();
				result.cleaningup();

				mService.scheduleRunnableToService(this);

			} else if (!result.hasSuccess()) {
				Log.d(TAG, "----GET FRIEND PROFILE:" + mFriendpin + " ERROR: DROP---");

				result.cleaningup();
			}

			//Schedule a Get Profile Service in any case
			mService.postToServiceHandler(new UpdateFriendExecutor(mIBinder, mService, mSvr, mIfclient, mUserpin, mFriendpin, UpdateFriendAction.PROFILE, mLastUpdatePerStep));

			//Set Status Update Flag
			CatfishMessageObject cmo = new CatfishMessageObject();
			cmo.updatemark = 0;
			cmo.userpin = mFriendpin;
			// The status-update mark is reset to 0 even when the fetch failed or was dropped.
			mService.postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, mIfclient, cmo, CatfishUIBinder.DatabaseRequestOP.UPDATE_FRIEND_STATUSUPDATE_MARK));

		} else if (mUpdateAction == UpdateFriendAction.PHOTO) {
			Log.d(TAG, "----Photo Available: Get The Photo");
			Log.d(TAG, "ppf download prepare to download");

			// The download is a separate queued job, so the photo-update mark below is cleared as
			// soon as the job is queued, not when it finishes.
			mService.postToServiceHandler(new PPFDownloadExecutor(mIfclient, mIBinder, mService, mSvr, mUserpin, mFriendpin, true, mLastUpdatePerStep), 2);

			//Set the photoupdate to zero
			CatfishMessageObject cmo = new CatfishMessageObject();
			cmo.updatemark = 0;
			cmo.userpin = mFriendpin;
			mService.postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, mIfclient, cmo, CatfishUIBinder.DatabaseRequestOP.UPDATE_FRIEND_PHOTOUPDATE_MARK));

		} else if (mUpdateAction == UpdateFriendAction.PROFILE) {
			result = catfishRestAPI.getUserDataProfile(mSvr, mUserpin, mFriendpin);
			if (result.hasSuccess()) {

				Log.d(TAG, "----GET USER DATA PROFILE---"+ result.data_json + " " + result.toString());
				Log.e(TAG, "Saving data profile to db, friendpin:"+result.userpin+" data:"+result.data_json);

				//Save to DB
				CatfishMessageObject msg = new CatfishMessageObject();
				msg.senderpin = result.userpin;
				msg.rcvtimestamp = result.timestamp;
				msg.message = result.data_json;
				mService.postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, mIfclient, msg, CatfishUIBinder.DatabaseRequestOP.SAVE_DATA_PROFILE));

			} else if (result.hasNotFound()) {
				Log.d(TAG, "----GET USER DATA PROFILE: "+result.userpin +" NOT FOUND ----");
			} else if (result.hasFailure()) {
				// Same retry as STATUS: refresh the host and requeue this instance. Unlike STATUS,
				// no further step is spawned.
				mSvr = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this);
			}else {
				Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
			}
			// Cleanup runs for every PROFILE outcome, including after a reschedule, because the
			// retry makes a new request with its own result.
			result.cleaningup();
		}

		if (mLastUpdatePerStep) {
			//set friend status
			//Update model
			if (mUpdateAction == UpdateFriendAction.PROFILE) {
				mService.postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, mIfclient,
						CatfishUIBinder.DatabaseRequestOP.UPDATE_STATUS_FRIENDS));
			}
		}
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}
}
