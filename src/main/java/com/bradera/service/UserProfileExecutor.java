/*
 * Pushes the user's profile to the server as a chain of queued steps. The constructor snapshots
 * the name, status and status sequence from preferences, plus the user PIN and current host. `run`
 * sets the name and, on success, posts `UpdateUserStatus`, which sets the status and then posts a
 * photo upload and two friend notifications. On a failure result, each step switches to
 * `CatfishService.getServerHost()` and reschedules itself; any other non-success result is logged
 * and dropped. The inner steps read and write the outer fields, so a host change made by one step
 * is seen by every later step.
 */
package com.bradera.service;

import com.bradera.media.CatfishPhotoStorage;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

public class UserProfileExecutor implements Runnable, IDropableRunnable {
	private static final String TAG = "UserProfileExecutor";
	private CatfishService mService;
	private String mServer;
	private String mUserpin;
	private String mUsername;
	private String mNotifyRecipients;
	private String mUserstatus;
	/**
	 * Status sequence read from preferences (0 if unset) and sent with every status update and
	 * status notification.
	 */
	private long mUserstatusSeq;
	/**
	 * Creation time in milliseconds, reset in the constructor and returned by `getAge`.
	 */
	private long mAge = 0L;
	private CatfishRESTAPI catfishRestAPI;
	
	/**
	 * Counts how often `incraseScheduleNum` has been called on this object; starts at 0.
	 */
	public int scheduleNum = 0;
	
	@Override
	public void incraseScheduleNum() {
		scheduleNum++;
		return;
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
		return;
	}
	
	/**
	 * Tells friends about the current `mUsername`; its own `mAge` is fixed when the object is
	 * created.
	 */
	private class NotifyFriendsUsernameUpdated implements Runnable, IDropableRunnable {
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;
		
		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
			return;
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
			return;
		}
		
		@Override
		public void run() {
			Log.d(TAG, "Notify friends: User name refresh");
			
			CatfishRESTAPI.CatfishResult res = catfishRestAPI.notifyFriendsNameUpdate(mServer, mUserpin, mUsername);
			
			// On failure the host is refreshed into the shared outer `mServer` and this same
			// object is rescheduled, so its `scheduleNum` and `mAge` carry over. A result that is
			// neither failure nor success is dropped; success needs no further work.
			if (res.hasFailure()) {
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 0);
				return;
			}
			else if (!res.hasSuccess()) {
				Log.e(TAG, "Notify User name refresh is ERROR: DROP");
				return;
			}
		}
		
		@Override
		public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
			this.catfishRestAPI = catfishRestAPI;
			return;
		}
	}
	
	private class NotifyFriendsUserstatusUpdated implements Runnable, IDropableRunnable {
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;
		
		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
			return;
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
			return;
		}
		
		@Override
		public void run() {
			Log.d(TAG, "Notify friends: User status refresh");
			
			CatfishRESTAPI.CatfishResult res = 
					catfishRestAPI.notifyFriendsStatusUpdateEx(mServer, mUserpin, mUsername, mUserstatus, mUserstatusSeq);
			
			// Same retry rule as the name notification: refresh the host, then reschedule this
			// object with 0.
			if (res.hasFailure()) {
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 0);
				return;
			}
			else if (!res.hasSuccess()) {
				Log.e(TAG, "Notify User status refresh is ERROR: DROP");
				return;
			}
		}
		
		@Override
		public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
			this.catfishRestAPI = catfishRestAPI;
			return;
		}
	}
		
	private class UpdateUserStatus implements Runnable, IDropableRunnable {
		private long mAge = System.currentTimeMillis();
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;
		
		@Override
		public void incraseScheduleNum() {
			scheduleNum++;
			return;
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
			return;
		}
		
		@Override
		public void run() {
			CatfishRESTAPI.CatfishResult res = 
					catfishRestAPI.setUserStatus(mServer, mUserpin, mUserstatus, mUserstatusSeq);
			
			// Only after the status is stored are the follow-ups posted: the profile photo upload
			// (with argument 2), then the name and status notifications, all using the outer
			// fields as they are now.
			if (res.hasSuccess()) {
				Log.d(TAG, "User Status updated");
				mService.postRunnableToService(
						new PPFUploadExecutor(mService, mServer, mUserpin, CatfishPhotoStorage.getUserProfilePhotoFile(mService)), 
						2);
				mService.postRunnableToService(new NotifyFriendsUsernameUpdated());
				mService.postRunnableToService(new NotifyFriendsUserstatusUpdated());
				res.cleaningup();
				return;
			}
			else if (res.hasFailure()) {
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 0);
				res.cleaningup();
				return;
			}
			else {
				Log.e(TAG, "FAIL TO SET USERSTATUS");
				res.cleaningup();
				mService = null;
				return;
			}
		}
		
		@Override
		public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
			this.catfishRestAPI = catfishRestAPI;
			return;
		}
	}

	/**
	 * `username` and `userstatus` default to null when absent from preferences; later retries use
	 * `getServerHost()` rather than the `getCurrentServerHost()` used here.
	 */
	public UserProfileExecutor(CatfishService service) {
		mService = service;
		CatfishPreferences mSettings = CatfishService.getCatfishPreferences();
		mService.getResources();
		mUsername = mSettings.getString("username", null);
		mUserstatus = mSettings.getString("userstatus", null);
		mUserstatusSeq = mSettings.getLong("userstatus_seq", 0L);
		mUserpin = CatfishService.getUserPIN();
		mServer = CatfishService.getCurrentServerHost();
		mAge = System.currentTimeMillis();
	}
	
	@Override
	public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
		this.catfishRestAPI = catfishRestAPI;
		return;
	}
	
	/**
	 * First step of the chain: the status update is posted only once the name has been accepted.
	 */
	public void run() {
		CatfishRESTAPI.CatfishResult res = 
				catfishRestAPI.setUserName(mServer, mUserpin, mUsername);
		if (res.hasSuccess()) {
			Log.d(TAG, "User status updated");
			mService.postRunnableToService(new UpdateUserStatus());
			res.cleaningup();
			return;
		}
		else if (res.hasFailure()) {
			// Failure: switch to the refreshed host and reschedule this executor, keeping its
			// `scheduleNum`.
			mServer = CatfishService.getServerHost();
			mService.scheduleRunnableToService(this, 0);
			res.cleaningup();
			return;
		}
		else {
			Log.e(TAG, "FAIL TO SET USERNAME");
			res.cleaningup();
			mService = null;
			return;
		}
	}
}
