/*
 * Fetches the user's profile info through a REST API that setRestAPI must supply before run. On
 * success, and at most once per maintenance interval, it posts a friend-list update. In that same
 * window, if the server reports no photo and a non-empty local profile photo exists, it first
 * posts a photo upload. On failure it reschedules itself, switching to the service's server host,
 * for up to two retries. On not-found it posts a profile-creation executor. The constructor takes
 * a snapshot of the PIN, the current server host and the username and status from preferences.
 */
package com.bradera.service;

import android.content.res.Resources;

import com.bradera.R;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

import java.io.File;

public class CheckUserProfileExecutor implements Runnable,IDropableRunnable {
	private static final String TAG = "CheckUserProfileExecutor";

	private static final String CHECKUSERPROFILE_LASTSET = "checkuserprofile_lastset";

	public int scheduleNum = 0;
	private long mAge = 0;

	private String mServer = null;
	private String mUserpin = null;
	private String mUsername = null;
	private String mUserstatus = null;
	private long mUserstatusSeq = 0;
	private String mNotifyRecipients = null;

	private int mTries;

	private CatfishService mService;
	/**
	 * Stays null until setRestAPI is called, and run dereferences it directly.
	 */
	private CatfishRESTAPI catfishRestAPI;

	private class CheckUserFriendList implements Runnable {

		@Override
		public void run() {
		}
	}

	public CheckUserProfileExecutor(CatfishService svc) {
		mService = svc;

		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		/*
		 * For future use. Checking the currrent username & status
		 */
		Resources mResources = mService.getResources();
		mUsername = prefs.getString("username", null);
		mUserstatus = prefs.getString("userstatus", null);
		mUserstatusSeq = prefs.getLong("userstatus_seq", 0);
		mUserpin = CatfishService.getUserPIN();
		mServer = CatfishService.getCurrentServerHost();

		mTries = 0;

		// Creation time in milliseconds, returned unchanged by getAge.
		mAge  = System.currentTimeMillis();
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
		// Needs setRestAPI to have been called first; the PIN is passed for both of the last two
		// arguments.
		CatfishRESTAPI.CatfishResult result = catfishRestAPI.getUserProfileInfo(mServer,mUserpin,mUserpin);

		if (result.hasSuccess()) {
			/*
			 * LOAD USERPROFILE INFO FROM JSONDATA
			 */
			CatfishPreferences prefs = CatfishService.getCatfishPreferences();
			if (prefs==null) {
				
				/*
				 * PREFS IS NULL, RETURNING
				 */
				Log.e(TAG, "PREFS IS NULL, RETURN");
				return;
			}
			
			Resources mResources = mService.getResources();
			// A default of 0 makes the first check always count as overdue.
			long lastmaintain = prefs.getLong(CHECKUSERPROFILE_LASTSET,0);
			long currenttime = System.currentTimeMillis();

			// Compared against a difference in milliseconds; a resource value that is not numeric
			// makes parseLong throw.
			long profile_maintenance_time = Long.parseLong(mResources.getString(R.string.profile_maintenance_time));
			if (!result.photoavailable && 
					(currenttime-lastmaintain) > profile_maintenance_time) {

				/*
				 * No profile photo on the server
				 */
				File f = CatfishPhotoStorage.getUserProfilePhotoFile(mService);
				if (f!=null && f.length() > 0) {
					/*
					 * Need to reupload the profile image
					 */
					mService.postRunnableToService(new PPFUploadExecutor (mService,mServer,mUserpin,f),2);
				}
			}
			
			if ((currenttime-lastmaintain) > profile_maintenance_time) {
				// The timestamp is committed before the friend-list update is posted, so the next
				// overdue window is measured from this run.
				prefs.edit().putLong(CHECKUSERPROFILE_LASTSET, currenttime).commit();

				/*
				 * Profile exists, update the friend list
				 */
				Log.d(TAG,"Profile is Okay, now update friendlist");
				mService.postRunnableToService(new FriendListUpdateExecutor(mService,mServer,mUserpin,2));
			}
		} else if (result.hasFailure()) {
			/*
			 * FAIL TO RUN THE EXECUTOR
			 * SCHEDULE A RETRY
			 */
			mTries++;
			// The first and second failures reschedule, and the third stops, giving at most three
			// attempts; later attempts go to getServerHost instead of the host captured at
			// construction.
			if (mTries <= 2) {
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this,0);
			}
		} else if (result.hasNotFound()) {
			/*
			 * USER DO NOT HAVE ANY PROFILE
			 * CREATE USER PROFILE
			 */
			
			mService.postRunnableToService(new UserProfileExecutor (mService));
		} else {
			// Any other result is only logged, and the check is not retried.
			Log.e(TAG,"CheckUserProfileExecutor: ERROR WHEN GET USER PROFILE: DROP !!!");
		}
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		this.catfishRestAPI = restApi;
	}
}
