/*
 * Uploads a profile photo file to the server in chunks through CatfishRESTAPI, as a Runnable that
 * posts itself again after each accepted chunk. Each run checks that the per-user lock still holds
 * this executor's own lock object. It deletes the existing photo once, then reads up to 128 KiB
 * and sends it, advancing the byte offset by the range the server confirms. At end of stream it
 * marks the upload complete, then on the DB thread gathers friend PINs to notify and records a
 * recent update. Failures reschedule with a refreshed server host; errors release the lock and
 * stop, and the REST API must be set through setRestAPI before run.
 */
package com.bradera.service;

import android.database.Cursor;
import android.widget.Toast;

import com.bradera.R;
import com.bradera.util.Log;
import com.bradera.util.ObjectLockManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Progress lives in fields, so every run resumes where the last one stopped: bNeedDelete skips a
 * delete already done, and bNeedRead decides whether to read a new chunk or resend the buffered
 * one.
 */
public class PPFUploadExecutor
	implements Runnable, IDropableRunnable {
	
	private static final String TAG =
		PPFUploadExecutor.class.getSimpleName();
	
	/**
	 * Replaced with CatfishService.getServerHost() on every failure retry, so a retried step may
	 * go to a different host.
	 */
	private String mServer   = null;
	private String mUserpin  = null;
	
	private CatfishService mService = null;
	
	/**
	 * Offset of the first byte of the current chunk in the file; mChunksize holds what the last
	 * read returned, which is -1 at end of stream.
	 */
	private int  mBytestart = 0;
	private int  mChunksent = 0;
	private int  mChunksize = 0;
	private int  mPhotosize = 0;
	
	private byte[] mChunkbuffer = null; 
	private FileInputStream mChunkstream = null;
	
	private boolean bNeedRead = true;
	private boolean bNeedDelete = true;
	
	/**
	 * 131072 bytes per chunk; a 300000-byte photo goes as 131072, 131072 and 37856 bytes, then a
	 * fourth run reads -1 and marks completion.
	 */
	private static final int mChunkMaxSize = 128*1024;
	
	private CatfishRESTAPI catfishRestAPI = null;
	/**
	 * Refreshed whenever a chunk is accepted, so getAge reports the time of the last progress
	 * rather than the time of creation.
	 */
	private volatile long mAge = 0;
	public  int scheduleNum = 0;
	
	/**
	 * The key is per user PIN, and the object is a unique sequence value that marks this executor
	 * as the lock's owner.
	 */
	public String mLockKey = null;
	public String mLockObj = null;
	
	public String mNotifyRecipients;
	
	///////////////////////////////////////////////////////////////////
	// ctor
	
	public PPFUploadExecutor(CatfishService svc, String svr, String usrpin, File profilephoto) {
		
		mServer  = svr;
		mService = svc;
		mUserpin = usrpin;
		
		try {
			
			Long photoLength = profilephoto.length(); 
			mPhotosize = photoLength.intValue();
			mChunkstream = new FileInputStream(profilephoto);
			mChunkbuffer = new byte[mChunkMaxSize];
			
		} catch(FileNotFoundException ex) {
			
			Log.d(TAG, "ERROR UPLOAD PROFILE PHOTO: " + ex.toString());
			// A null stream marks the executor invalid; the lock is still acquired below, and
			// run() releases it and shows the error toast.
			mChunkstream = null;

		} catch(Exception ex) {
			
			ex.printStackTrace();
			Log.d(TAG, "FATAL ERROR UPLOAD PROFILE PHOTO");
			mChunkstream = null;
			
		}
		
		mLockKey = "ppfupload:" + mUserpin;
		mLockObj = String.valueOf( CatfishRESTAPI.uniqueMonotonicSequence() );
		// Acquired at construction, so the lock is held while the executor waits in a queue;
		// dropRunnable releases it if the service discards this runnable.
		ObjectLockManager.acquireLockKey(mLockKey, mLockObj);
		
		mAge = System.currentTimeMillis();
	}
	
	///////////////////////////////////////////////////////////////////////

	@Override
	public void incraseScheduleNum() { ++scheduleNum; }

	@Override
	public int getScheduleNum() { return scheduleNum; }

	@Override
	public long getAge() { return mAge; }

	@Override
	public void dropRunnable() {
		
		ObjectLockManager.releaseLockKey(mLockKey);
		
	}

	////////////////////////////////////////////////////////////////////////
	// Profile Photo state logic

	@Override
	public void run() {
	
		if(mChunkstream == null) {
			
			Log.d(TAG, "----PROFILE PHOTO: INVALID: CANCELED");
			
			ObjectLockManager.releaseLockKey(mLockKey);
			Toast.makeText(mService, R.string.profile_pict_error_title, Toast.LENGTH_LONG).show();
			
			mChunkbuffer = null;
			
			return;
		}

		// Another upload for the same PIN may have taken the key since construction; only the
		// holder of mLockObj continues.
		if( ObjectLockManager.isLockKeyLocked(mLockKey) ) {
			
			if( ObjectLockManager.checkLockKeyString(mLockKey, mLockObj) ) {
				Log.d(TAG, "WE HAVE HELD THE LOCK: Continue...");
			}
			else {
				Log.d(TAG, "OOPS LOCK ITS NOT MINE: CANCEL");
				
				ObjectLockManager.releaseLockKey(mLockKey);
				
				try { mChunkstream.close(); } catch(IOException ex) {}
				
				return;
			}
		} else {
			Log.e(TAG, "INCONSISTENT LOCK!!!: DROP");
			
			try { mChunkstream.close(); } catch(IOException ex) {}
			
			return;
		}
		
		// Deleting comes before the first chunk; if processDeleteFirst rescheduled or dropped,
		// this run ends with the delete flag still set.
		if( bNeedDelete ) {
			
			if( processDeleteFirst() ) {
				bNeedDelete = false;	
			}
			else {
				return;
			}
			
		}
		
		try {
			
			// Clearing the flag before reading means a rescheduled run after a failed send resends
			// the same buffer at the same offset instead of reading past it.
			if(bNeedRead) {
				
				bNeedRead = false;
				
				mChunksize = mChunkstream.read(mChunkbuffer, 0, mChunkMaxSize);
			}
			
		}
		catch(IOException ex) {
			
			Log.d(TAG, "----PROFILE PHOTO: FAIL TO READ: CANCELED");
			
			ObjectLockManager.releaseLockKey(mLockKey);
			Toast.makeText(mService, R.string.profile_pict_error_title, Toast.LENGTH_LONG).show();
			
			mChunkbuffer = null;
			
			return;
		}
		
		// Also covers a read of 0 bytes, which is treated as complete.
		if( mChunksize <= 0 ) {
			
			Log.d(TAG, "----PROFILE PHOTO: SENT COMPLETE");
			
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.setProfilePhotoAsComplete(mServer, mUserpin);
			if( result.hasSuccess() ) {
				
				Log.e(TAG, "Setting Profile Photo as Complete state: DONE");
				
				ObjectLockManager.releaseLockKey(mLockKey);
				
				mService.postRunnableToDbThread( new GetFriendPinsToNotify() );
				mService.postRunnableToDbThread( new AddRecentUpdate() );
				
			}
			else if( result.hasFailure() ) {
				
				// Re-schedule
				Log.e(TAG, "Setting Profile Photo as Complete state: FAIL: Re schedule");
				// Only the completion call is retried through SetUploadAsComplete; the chunks
				// already sent are not sent again.
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService( new SetUploadAsComplete(), 2 );

			}
			else if( !result.hasSuccess() ) {
				
				// Otherwise: Error: Drop
				Log.e(TAG, "Setting Profile Photo as Complete state: ERROR: DROP");
				
				Toast.makeText(mService, R.string.profile_pict_error_title, Toast.LENGTH_LONG).show();
				
				ObjectLockManager.releaseLockKey(mLockKey);
			}
			
			try { mChunkstream.close(); } catch(IOException ex) {}
			
			mChunkbuffer = null;
			result.cleaningup();
			
			return;
		}
		
		Log.d(TAG, "Chunk Send: bs=" + String.valueOf(mBytestart) + ", size=" + String.valueOf(mChunksize));
		
		CatfishRESTAPI.CatfishResult result = catfishRestAPI.uploadProfilePhotoChunk(
				mServer, mUserpin,
				CatfishRESTAPI.IMAGE_TYPE_JPEG, mPhotosize, mBytestart, mChunksize, mChunkbuffer );
		if( result.hasSuccess() ) {
			
			mAge = System.currentTimeMillis();
			
			// byteend is inclusive: with bs=0 and size=131072 the server must answer
			// byteend=131071, giving the next bs=131072.
			if( mChunksize == (result.byteend - mBytestart + 1) ) {
				
				Log.d(TAG, "Chunk Sent: " + String.valueOf(result.byteend - mBytestart) + " bytes: "
							+ String.valueOf(mBytestart) + "-" + String.valueOf(result.byteend) + ": SELF RE-POST");
				
				mChunksent += result.byteend - mBytestart + 1;
				mBytestart = result.byteend + 1;
				
				bNeedRead = true;
				
				mAge = System.currentTimeMillis();
				
				// Post myself again
				mService.postToServiceHandler(this, 2);
				
			}
			else {
				
				Log.d(TAG, "----TODO: HANDLE THIS BUFFERING PROBLEM: SERVER ACCEPT LESS THAN WE WANT TO.: DROP");
				
				mChunkbuffer = null;
				
				ObjectLockManager.releaseLockKey(mLockKey);
				Toast.makeText(mService, R.string.profile_pict_error_title, Toast.LENGTH_LONG).show();
				
				try { mChunkstream.close(); } catch(IOException ex) {}	
			}

		}
		else if( result.hasFailure() ) {
			
			// Re-schedule
			Log.d(TAG, "----PROFILE PHOTO: FAILURE !!!: Re Schedule");
			// Keeps the buffered chunk and the lock, so the retry sends the same bytes; mBytestart
			// is unchanged.
			bNeedRead = false;
			mServer = CatfishService.getServerHost();
			mService.scheduleRunnableToService(this, 2);
			
		}
		else {
			
			// Otherwise: Error: Drop
			Log.e(TAG, "----PROFILE PHOTO: ERROR: DROP");
			
			mChunkbuffer = null;
			
			ObjectLockManager.releaseLockKey(mLockKey);
			Toast.makeText(mService, R.string.profile_pict_error_title, Toast.LENGTH_LONG).show();
			
			try { mChunkstream.close(); } catch(IOException ex) {}
			
		}
		
		result.cleaningup();
	}
	
	/**
	 * Returns true only on success. On failure it has already rescheduled this executor, keeping
	 * the lock for that run; on an error it releases the lock. Either way the caller just returns
	 * without posting again.
	 */
	private boolean processDeleteFirst() {
		
		Log.d(TAG, "Deleting Profile Photo...");
		
		// On success nothing is cleaned up here; the caller clears bNeedDelete and continues to
		// the chunk upload in the same run.
		CatfishRESTAPI.CatfishResult result = catfishRestAPI.deleteProfilePhoto(mServer, mUserpin);
		boolean bRet = true;
		
		if( result.hasFailure() ) {
			
			// Re-schedule
			Log.d(TAG, "Deleting Profile Photo: FAIL: Re schedule");
			mServer = CatfishService.getServerHost();
			mService.scheduleRunnableToService(this, 2);
			result.cleaningup();
			
			bRet = false;
		}
		else if( !result.hasSuccess() ) {
			
			Log.e(TAG, "Deleting Profile Photo: ERROR: DROP");
			ObjectLockManager.releaseLockKey(mLockKey);
			result.cleaningup();
			
			bRet = false;
		}
		else {
			
			Log.d(TAG, "Deleting Profile Photo...DONE");
			bRet = true;
		}
		
		return bRet;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Implementation
	
	private class SetUploadAsComplete
		implements Runnable, IDropableRunnable {
	
		/**
		 * Set once at creation and never refreshed, unlike the outer executor's age.
		 */
		private long mAge = System.currentTimeMillis();
		public  int scheduleNum = 0;
		
		@Override
		public void incraseScheduleNum() { ++scheduleNum; }

		@Override
		public int getScheduleNum() { return scheduleNum; }

		@Override
		public long getAge() { return mAge; }

		@Override
		public void dropRunnable() {
			
			Log.e(TAG, "Setting Profile Photo as Complete state: ERROR: DROP BY SERVICE");
			
			ObjectLockManager.releaseLockKey(mLockKey);
		}
		
		private CatfishRESTAPI catfishRestAPI = null;

		@Override
		public void run() {
			
			// Uses the outer executor's key and object, so completion proceeds only while the
			// upload's lock is still its own.
			if( ObjectLockManager.isLockKeyLocked(mLockKey) ) {
				
				if( ObjectLockManager.checkLockKeyString(mLockKey, mLockObj) ) {
					Log.d(TAG, "SetUploadAsComplete: WE HAVE HELD THE LOCK: Continue...");	
				}
				else {
					Log.d(TAG, "SetUploadAsComplete: OOPS LOCK ITS NOT MINE: CANCEL");
					
					ObjectLockManager.releaseLockKey(mLockKey);
					
					return;
				}
			} else {
				Log.e(TAG, "SetUploadAsComplete: INCONSISTENT LOCK!!!: DROP");
				return;
			}
			
			// Sends to the outer mServer, which the failure branch below refreshes for the next
			// attempt.
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.setProfilePhotoAsComplete(mServer, mUserpin);
			if( result.hasSuccess() ) {
				
				Log.e(TAG, "Setting Profile Photo as Complete state: DONE");
				
				ObjectLockManager.releaseLockKey(mLockKey);
				
				mService.postRunnableToDbThread( new GetFriendPinsToNotify() );
				mService.postRunnableToDbThread( new AddRecentUpdate() );
				
			}
			else if( result.hasFailure() ) {
				
				// Re-schedule
				Log.e(TAG, "Setting Profile Photo as Complete state: FAIL: Re schedule");
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService( this, 2 );

			}
			else if( !result.hasSuccess() ) {
				
				// Otherwise: Error: Drop
				Log.e(TAG, "Setting Profile Photo as Complete state: ERROR: DROP");
				
				ObjectLockManager.releaseLockKey(mLockKey);
				
				Toast.makeText(mService, R.string.profile_pict_error_title, Toast.LENGTH_LONG).show();
			}
			
			result.cleaningup();
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;
		}
		
	}
	
	private class GetFriendPinsToNotify
		implements Runnable {
		
		@Override
		public void run() {
			
			// Runs on the DB thread after completion succeeded and the lock was released.
			Toast.makeText(mService, R.string.profile_pict_title, Toast.LENGTH_LONG).show();
			
			new CatfishDataStorage(mService);
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			
			Cursor cursor;
			int i, n, pinindex;
			
			cursor = fds.getFriendPINs();
			pinindex = cursor.getColumnIndex( "friendpin" );
			
			// n rows are read in cursor order; two rows with PINs 111 and 222 produce "111,222".
			i = 0; n = cursor.getCount();
			
			// Rebuilt from empty on each run and stored in the outer field; here it only decides
			// whether a notification is posted.
			mNotifyRecipients = "";
			cursor.moveToFirst();
			
			// Build a comma-separated list of friend PINs
			while(i < n) {
				
				if(i > 0)mNotifyRecipients += ",";
				
				mNotifyRecipients += cursor.getString(pinindex);
				cursor.moveToNext(); ++i;
			}
			
			if( mNotifyRecipients.length() > 0 ) {
				
				Log.d(TAG, "DB Thread: Notify Friend for Photo Update: Post to service");
				// Posted only when at least one PIN was found; with no friends, no notify request
				// is sent.
				mService.postToServiceHandler( new NotifyFriendsForUpdate(), 2 );
				
			}
			else
			{
				Log.d(TAG, "DB Thread: Notify Friend for Photo Update: NO FRIEND PINS FOUND !!!");
			}
			
			
			cursor.close();
		}
		
	}
	
	private class NotifyFriendsForUpdate
		implements Runnable, IDropableRunnable {
	
		private long mAge = System.currentTimeMillis();
		
		private CatfishRESTAPI catfishRestAPI = null;
		public  int scheduleNum = 0;

		@Override
		public void incraseScheduleNum() { ++scheduleNum; }

		@Override
		public int getScheduleNum() { return scheduleNum; }

		@Override
		public long getAge() { return mAge; }

		/**
		 * Holds no lock, since the lock was released when completion succeeded, so dropping needs
		 * no cleanup.
		 */
		@Override
		public void dropRunnable() {
			
		}
		
		@Override
		public void run() {
			
			// Retries reuse this same object with the refreshed outer mServer until the result is
			// success or error.
			CatfishRESTAPI.CatfishResult result = catfishRestAPI.notifyFriendsPhotoUpdate(mServer, mUserpin);
			if( result.hasSuccess() ) {
				
				Log.e(TAG, "Notify friends: Photo Update: DONE");
				
			}
			else if( result.hasFailure() ) {
				
				// Re-schedule
				Log.e(TAG, "Notify friends: Photo Update: FAIL: Re schedule");
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService( this, 2 );

			}
			else if( !result.hasSuccess() ) {
				
				// Otherwise: Error: Drop
				Log.e(TAG, "Notify friends: Photo Update: ERROR: DROP");
			}
			
			result.cleaningup();
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			catfishRestAPI = restApi;
		}
		
	}
	
	/**
	 * Records the self-photo change in local storage, then tells the service with the
	 * SELFPHOTOUPDT ordinal and an empty payload.
	 */
	private class AddRecentUpdate
		implements Runnable {

		@Override
		public void run() {
			
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			ds.addRecentupdatesSelfPhoto();
			
			mService.signalUpdatesIncoming(CatfishService.UpdateRecent.SELFPHOTOUPDT.ordinal(), "");
		}
		
	}

	/**
	 * Must be called before the first run, since every REST call in run goes through this field.
	 */
	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}
}
