/*
 * Downloads one user's profile photo in byte ranges into a temporary file, then moves it into
 * place and notifies the rest of the service. Construction takes a per-user lock and registers a
 * cancel receiver. run() fetches the profile info and, if a photo exists, opens the temp file and
 * posts the inner chunk task, which reposts itself after each range until the byte count reaches
 * the reported size. Both tasks check the lock owner before each step. Every exit path goes
 * through onDownloadPhotoSuccess, onDownloadPhotoFail, onMediaNotMounted, abortDownloadPhoto or a
 * drop handler, which unregister the receiver and feed the service's pending list.
 */
package com.bradera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.bradera.media.CatfishPhotoStorage;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.util.Log;
import com.bradera.util.ObjectLockManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * setRestAPI must be called before run(), because run() uses catfishRestAPI with no null check.
 */
public class PPFDownloadExecutor implements Runnable, IDropableRunnable {

	private static final String TAG = PPFDownloadExecutor.class.getSimpleName();
	
	private CatfishService mService = null;
	private String mServer = null;	
	private String mUserpin = null;
	private String mUserName = null;
	private String mFriendpin = null;
	/**
	 * Set only by the cancel receiver; the chunk task reads it before each range request.
	 */
	private boolean mCancel;
	// photo size in bytes
	private int mPhotosize = 0;
	
	/**
	 * Running total of bytes saved to the temp file; it also gives the start offset of the next
	 * range.
	 */
	private int mWriten = 0;
		
	/**
	 * Static, so every instance shares it: a size grown or cut back by one download carries over
	 * to the first range of the next.
	 */
	private static int mChunkMaxSize = 16384;
	
	/**
	 * Opened in run() and shared with the chunk task; every end path flushes and closes it.
	 */
	private FileOutputStream mChunkstream  = null;
	// Starting byte
	private int mBytestart = 0;
	// Ending byte
	private int mByteend = 0;
	
	private CatfishRESTAPI catfishRestAPI = null;
	public int scheduleNum = 0;

	/**
	 * The key is the same for all executors of one friend pin, while the value is unique per
	 * executor, so a newer executor for the same pin can own the key.
	 */
	public String mLockKey = null;
	public String mLockObj = null;
	
	/**
	 * When true, a successful download also posts a UPDATE_PHOTO_FRIENDS database request built
	 * from mIBinder and mIfclient.
	 */
	public boolean mLastUpdatePerStep = false;
	
	private ICatfishClientInterface mIfclient = null;
	private ICatfishUIBinder mIBinder = null;
	
	/**
	 * Construction time in milliseconds, reported by getAge().
	 */
	private long mAge;
	/**
	 * When true, the end handlers also drive the service's profile photo pending list: they run
	 * the next entry and put this pin back on the list or take it off.
	 */
	private boolean mSchedOnPendingList = false;
		
	/**
	 * Cancels only the download whose friend pin matches the "senderpin" extra; a missing extra or
	 * another pin is logged and ignored.
	 */
	private BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        
		// Get extra data included in the Intent
        String friendPin = intent.getStringExtra("senderpin");

        if(friendPin == null){

            Log.d(TAG,"INVALID Sender Pin: DO NOT CANCEL");

        }else{
            if ((mFriendpin != null) && (mFriendpin.equals(friendPin))) {                

                Log.d(TAG,"-----BATALKAN DOWNLOAD ---- SEQ-NYA = " + friendPin);

				mCancel = true;
				
			} else {

                Log.d(TAG,"Current Sequence is INVALID or 0: DO NOT CANCEL");

			}
		}
    }
	};

	/**
	 * All three constructors run initPPFDownloadExecutor, so building an instance already takes
	 * the lock key and registers the receiver.
	 */
	public PPFDownloadExecutor(CatfishService svc,
							   String svr,
							   String usrpin,
							   String friendpin) {
		
		initPPFDownloadExecutor(svc, svr, usrpin, friendpin);
		mSchedOnPendingList = false;
	}
	
	public PPFDownloadExecutor(CatfishService svc,
							   String svr,
							   String usrpin,
							   String friendpin,
							   boolean schedonpendinglist
	) {
		
		initPPFDownloadExecutor(svc, svr, usrpin, friendpin);
		
		mSchedOnPendingList = schedonpendinglist;
	}
	
	/**
	 * Only this constructor sets the client and binder that a per-step UI update needs.
	 */
	public PPFDownloadExecutor(ICatfishClientInterface ifclient, 
							   ICatfishUIBinder	iBinder,
							   CatfishService svc,
							   String svr,
							   String usrpin,
							   String friendpin,
							   boolean schedonpendinglist,
							   boolean lastUpdatePerStep) {
		initPPFDownloadExecutor(svc, svr, usrpin, friendpin);
		
		mSchedOnPendingList = schedonpendinglist;
		
		mIfclient = ifclient;
		mIBinder  = iBinder;
		mLastUpdatePerStep = lastUpdatePerStep;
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

    /**
     * Runs when the service drops this task before it completes; the pin is pushed back onto the
     * pending list after the next pending entry is started.
     */
    @Override
    public void dropRunnable() {
        ObjectLockManager.releaseLockKey(mLockKey);
        if(mSchedOnPendingList == true){
            Log.d(TAG,"DROP BY SERVICE " + mFriendpin + " PHOTO: EXECUTE NEXT PENDING AND ADD TO PENDING");
            mService.getProfilePhotoPendingList()
                .executePendingByService(mService);
            mService.getProfilePhotoPendingList().pushPending(mFriendpin); // Masukkan dulu friend di pending
        }
    }


	private void	initPPFDownloadExecutor(
							CatfishService svc,
							String svr,
							String usrpin,
							String friendpin
							) {
		mService = svc;
		mServer = svr;
		mUserpin = usrpin;
		mFriendpin = friendpin;
		// With friend pin "42" the key is "ppfdownload:42"; each executor for that pin uses this
		// same key.
		mLockKey = "ppfdownload:" +  mFriendpin;
		// A fresh monotonic sequence value marks this executor as the lock owner, which the tasks
		// compare in checkLockKeyString.
		mLockObj = String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence());
		ObjectLockManager.acquireLockKey(mLockKey, mLockObj);
		mAge = System.currentTimeMillis();
		// The receiver stays registered until one of the end paths unregisters it.
		LocalBroadcastManager.getInstance(mService)
		.registerReceiver(mCancelReceiver,
				new IntentFilter("com.bradera.intents.action.CANCEL_PROFILE_DOWNLOAD"));
	}
	
	/**
	 * Unregisters the receiver but does not release the lock; every caller releases it first.
	 */
	public void onDownloadPhotoFail() {
		LocalBroadcastManager.getInstance(mService)
			.unregisterReceiver(mCancelReceiver);
		if(mSchedOnPendingList == true){
			Log.d(TAG,"FAIL TO DOWNLOAD " + mFriendpin + " PHOTO: EXECUTE NEXT PENDING AND ADD TO PENDING");
			mService.getProfilePhotoPendingList()
				.executeNextPending(mService);
			mService.getProfilePhotoPendingList().pushPending(mFriendpin); // Masukkan dulu friend di pending
		}
				
	}

	/**
	 * The pin is removed from the pending tasks before the next pending entry starts, and
	 * listeners then get a PPFDONE broadcast carrying the pin as "ppf_friendpin".
	 */
	public void onDownloadPhotoSuccess() {
		LocalBroadcastManager.getInstance(mService)
		.unregisterReceiver(mCancelReceiver);
		
		mService.getProfilePhotoPendingList().removePendingTask(mFriendpin); 
		
		if(mSchedOnPendingList == true){
			mService.getProfilePhotoPendingList().
				executeNextPending(mService);
		}
		if(mLastUpdatePerStep == true){
			mService.postToDBHandler
				(new CUIDatabaseRequestExecutor(this.mIBinder,
											this.mIfclient,
											CatfishUIBinder.DatabaseRequestOP.UPDATE_PHOTO_FRIENDS
										));
		}

        Log.d(TAG,"ppf download download successsend broadcast photo");

        Intent refreshintent = new Intent("com.bradera.intents.action.PPFDONE");
        refreshintent.putExtra("ppf_friendpin",mFriendpin);

        android.support.v4.content.LocalBroadcastManager.getInstance(mService).sendBroadcast(refreshintent);


    }

	/**
	 * The pin goes back on the pending list so it can be retried later; the lock is released by
	 * the caller.
	 */
	public void onMediaNotMounted(){
    	if(mSchedOnPendingList == true){
			Log.d(TAG,"FAIL TO DOWNLOAD:MEDIA NOT MOUNTED: " + mFriendpin + " PHOTO: ADD " + mFriendpin + " TO PENDING LIST");
			mService.getProfilePhotoPendingList().pushPending(mFriendpin); // Masukkan dulu friend di pending
		}
		
		LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
    }



    /**
     * Pass null when the lock is not held, as in the inconsistent-lock case, so no release
     * happens.
     */
    public void abortDownloadPhoto(String lockkey) {
		if(lockkey != null){
			ObjectLockManager.releaseLockKey(lockkey);
		}
		LocalBroadcastManager.getInstance(mService)
			.unregisterReceiver(mCancelReceiver);
		// Unlike the fail path, the pin is taken off the pending list for good rather than pushed
		// back.
		if(mSchedOnPendingList == true){
			mService.getProfilePhotoPendingList().
				removeFromPending(mFriendpin);
			mService.getProfilePhotoPendingList().removePendingTask(mFriendpin); 
			Log.d(TAG,"DOWNLOAD ABORTED: " + mFriendpin + " EXECUTE NEXT PENDING");
			mService.getProfilePhotoPendingList().
				executeNextPending(mService);
		}
	}

	/**
	 * Proceeds only if the key is locked and its value is this executor's mLockObj; otherwise the
	 * download ends without contacting the server.
	 */
	@Override
	public void run() {
		if(ObjectLockManager.isLockKeyLocked(mLockKey) == true){
			if(ObjectLockManager.checkLockKeyString(mLockKey, mLockObj) == true){
				Log.d(TAG,"WE HAVE HELD THE LOCK: Continue...");
				if(CatfishPhotoStorage.isPhotoStorageMounted()){
					// One profile request decides the path: failure retries, not found or any
					// other non-success ends the task, a missing photo ends it, and an available
					// photo starts the chunk loop.
					CatfishRESTAPI.CatfishResult result = catfishRestAPI.getUserProfileInfo(mServer, mUserpin, mFriendpin);
					if (result.hasFailure()) {	
						
	        			Log.d(TAG,"Friend (" + mFriendpin + ") Photo Download: FAIL GET USER PROFILE: Re schedule");
	        			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
	        			// The server host is read again before the retry, so the retry may go to a
	        			// different host; the lock stays held.
	        			mServer = CatfishService.getServerHost();
	        			mService.scheduleRunnableToService(this, 2);
	        			result.cleaningup();

	        		} else if (result.hasNotFound()) {
	        		
	        			Log.d(TAG,"Friend (" + mFriendpin + ") Photo Download: USER PROFILE NOT FOUND: DROP");
	        			abortDownloadPhoto(mLockKey);
	        			result.cleaningup();
	        		
	        		} else if (!result.hasSuccess()) {
	        		
	        			Log.d(TAG,"Friend (" + mFriendpin + ") Photo Download: ERROR GET USER PROFILE: DROP");
	        			abortDownloadPhoto(mLockKey);
	        			result.cleaningup();
	
	        		} else if (result.photoavailable == false){
	        		
	        			// Both missing-photo cases end the same way; the branches differ only in
	        			// their log text.
	        			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
	        			
	        			if (result.photoincomplete == true){
	        			
	        				Log.d(TAG,"Friend (" + mFriendpin + ") Photo Download: PHOTO IS INCOMPLETE (BECOME AVAILABLE): DROP");
	        				abortDownloadPhoto(mLockKey);
	        				result.cleaningup();
	        			
	        			} else {
	        			
	        				Log.d(TAG,"Friend (" + mFriendpin + ") Photo Download: PHOTO IS NOT AVAILABLE: DROP");
	        				abortDownloadPhoto(mLockKey);
	        				result.cleaningup();
	        			
	        			}
	    			} else {
	    				mPhotosize = result.photosize;
	    				mUserName = result.username;
	    				
	    				// The first range is inclusive from 0: with the starting size 16384 it
	    				// asks for bytes 0 to 16383.
	    				mByteend = mChunkMaxSize - 1;
	    				try {
	    					// Equal pins mean the user's own photo, which goes to a separate temp
	    					// file from friends' photos.
	    					if(mFriendpin.compareTo(mUserpin) == 0){
	    						mChunkstream = new FileOutputStream(CatfishPhotoStorage.getUserProfilePhotoFileTemp(mService));
		    				}else{
		    					mChunkstream = new FileOutputStream(CatfishPhotoStorage.getFriendProfilePhotoFileTemp(mService, mFriendpin));
		    				}
	    					// The pin leaves the pending list only after the temp file opens, so
	    					// an open failure leaves the list unchanged.
	    					mService.getProfilePhotoPendingList().removeFromPending(mFriendpin); // ilangkan dari antrian
	    			
	    					Log.d(TAG,"Friend (" + mFriendpin + ") Photo Download: Start Download...");
	    					// From here the chunk task carries the download; this runnable takes
	    					// no further part.
	    					mService.postToServiceHandler(new GetProfilePhotoChunks(), 2);
	    				} catch (FileNotFoundException fe) {
	    					Log.d(TAG,"Friend (" + mFriendpin + ") Photo Download: " + fe.toString());
	    					abortDownloadPhoto(mLockKey);
	    					try {
								mChunkstream.flush();
								mChunkstream.close();
							} catch (Exception e) {
							}
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    					Log.d(TAG,"Friend (" + mFriendpin + ") Photo Download Fail");
	    					abortDownloadPhoto(mLockKey);
	    					try {
								mChunkstream.flush();
								mChunkstream.close();
							} catch (Exception e2) {
							}
	    				} 
	    			}
				}else{
					Log.d(TAG,"Friend (" + mFriendpin + ") Photo Download:Media Storage is NOT MOUNTED: ABORT !!!");
					// Not-mounted releases the lock here and leaves the receiver to
					// onMediaNotMounted.
					ObjectLockManager.releaseLockKey(mLockKey);
					LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
					onMediaNotMounted();
				}
			}else{
				Log.d(TAG,"OOPS LOCK ITS NOT MINE: CANCEL");
				abortDownloadPhoto(mLockKey);
			}
		}else{
			Log.e(TAG,"INCONSISTENT LOCK!!!: DROP");
			// The key is not locked, so there is nothing to release.
			abortDownloadPhoto(null);
		}
		

	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}
	
	/**
	 * Works on the outer instance's offsets, stream, lock and counters, so only one of these
	 * should run per executor at a time.
	 */
	private class GetProfilePhotoChunks implements Runnable, IDropableRunnable {

		private boolean bNotifyUI = false;
		/**
		 * Starts at construction and is refreshed on each range that writes bytes.
		 */
		private volatile long mAge;
		private CatfishRESTAPI catfishRestAPI = null;
		public int scheduleNum = 0;

		public GetProfilePhotoChunks(){
			mAge = System.currentTimeMillis();
		}



        @Override
        public void setRestAPI(CatfishRESTAPI api){
            this.catfishRestAPI = api;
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

		/**
		 * Unlike the outer drop, this one also closes the temp file and unregisters the receiver.
		 */
		@Override
		public void dropRunnable() {
            Log.d(TAG,"Friend (" + mFriendpin + ") Photo Download: DROP BY SERVICE");
            ObjectLockManager.releaseLockKey(mLockKey);
            LocalBroadcastManager.getInstance(mService)
                .unregisterReceiver(mCancelReceiver);
            try {
                mChunkstream.flush();
                mChunkstream.close();
            } catch (IOException e) {

                LocalBroadcastManager.getInstance(mService)
                        .unregisterReceiver(mCancelReceiver);
            }
            if (mSchedOnPendingList == true) {
                Log.d(TAG, "DROP BY SERVICE " + mFriendpin + " PHOTO: EXECUTE NEXT PENDING AND ADD TO PENDING");
                mService.getProfilePhotoPendingList()
                        .executePendingByService(mService);
                mService.getProfilePhotoPendingList().pushPending(mFriendpin); // Masukkan dulu friend di pending

            }
		}

		/**
		 * Each run requests one range and then reposts itself or finishes; its lock and storage
		 * checks repeat those in the outer run().
		 */
		@Override
		public void run() {
     
			if(ObjectLockManager.isLockKeyLocked(mLockKey) == true){
				if(ObjectLockManager.checkLockKeyString(mLockKey, mLockObj) == true){
					
					Log.d(TAG,"GetProfilePhotoChunks: WE HAVE HELD THE LOCK: Continue...");
					if(CatfishPhotoStorage.isPhotoStorageMounted()){
						Log.d(TAG,"Get byte range: bs=" + String.valueOf(mBytestart) + ", be=" + String.valueOf(mByteend) 
								+ ", size=" + String.valueOf(mPhotosize) 
			        			+ ", mWriten=" + String.valueOf(mWriten)
			        			+ ", friend=" + mFriendpin);
			        	
			        		
			        	// Cancellation is seen only at the start of a run, so a range already in
			        	// progress finishes first.
			        	if (mCancel) {
			        		Log.d(TAG,"canceling upload is on progress.....");
			        		ObjectLockManager.releaseLockKey(mLockKey);
			        		onDownloadPhotoFail();
			        		try {
								mChunkstream.flush();
								mChunkstream.close();
							} catch (IOException e) {
							}
			        	
			        	}else {
			        		// Bytes from mBytestart to mByteend inclusive are written straight
			        		// into mChunkstream, so a partial response still advances the file.
			        		CatfishRESTAPI.CatfishResult result = catfishRestAPI.downloadProfilePhotoChunk(mServer, mUserpin, mFriendpin, mBytestart, mByteend, mChunkstream);
			        		Log.d(TAG,"Chunksize: " + String.valueOf(result.chunksize));
			        		// A success with a chunk size of 0 is not treated as progress and
			        		// falls through to the branches below.
			        		if (result.hasSuccess() && result.chunksize != 0) {
			        			// update time stamp
			        			mAge = System.currentTimeMillis();
			        			if (result.chunksize > 0) {
			        				mWriten += result.chunksize;
			        			}
			        			// The photo is complete once the total reaches the size from the
			        			// profile info; the temp file is then closed and moved over the
			        			// working copy.
			        			if (mWriten >= mPhotosize) {
			        				
			        				Log.d(TAG,"Get Profile Photo Chunks: DONE");
			        				bNotifyUI = true;
			        				
			        				// RELEASE THE LOCK WHEN SUCCESFULLY DOWNLOADED ALL PHOTO BYTES
			        				ObjectLockManager.releaseLockKey(mLockKey);
			        				try {
			        					mChunkstream.flush();
										mChunkstream.close();
									} catch (IOException e) {
									}
			        			
			        				// Copy file to working copy
                                    if(mFriendpin.compareTo(mUserpin) == 0){
                                        CatfishPhotoStorage.setTempToUserPhotoProfile(mService);
                                    }else{
                                        CatfishPhotoStorage.setTempToFriendPhotoProfile(mService,mFriendpin);
                                    }

			        				onDownloadPhotoSuccess();
			        				// Update recent updates
			        				mService.postRunnableToDbThread(new SetRecentUpdatesDB());
			        			} else {

			        				// Example: a photo of 40000 bytes whose first range returns
			        				// 16384 bytes gives mWriten 16384; with a grown size of N the
			        				// next range is 16384 to 16383+N.
			        				mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
			        				mBytestart = mWriten;
			        				mByteend = mBytestart + mChunkMaxSize - 1;
			        				// update time stamp
			        				mAge = System.currentTimeMillis();
			        				
			        				// reschedule the task
			        				mService.postToServiceHandler(this, 2);
			        				result.cleaningup();
			        				return;
			        			}
			        		} else if (result.hasNotFound() && mWriten > 0) {
			        			
			        			Log.d(TAG,"Get Profile Photo Chunks: NOT FOUND IN MIDLE DOWNLOAD: Cancel!!!");
			        				ObjectLockManager.releaseLockKey(mLockKey);
			        				try {
			        					mChunkstream.flush();
										mChunkstream.close();
									} catch (IOException e) {
									}
			        				bNotifyUI = false;
			        				
			        				onDownloadPhotoFail();
			        		} else {
			        			if (result.hasFailure()) {


                                    Log.d(TAG,"Get Profile Photo Chunks: FAIL: Reschedule");
			        				// if partial success, continue to the rest of bytes
			        				if (result.chunksize > 0) {

                                        // On a failure that still delivered bytes, the bytes are
                                        // counted and the download either completes or continues.
                                        mAge = System.currentTimeMillis();
			        					mWriten += result.chunksize;
			        					if (mWriten >= mPhotosize) {

                                            Log.d(TAG,"Get Profile Photo Chunks: DONE (In Failure)");
			        						bNotifyUI = true;
			        						
			        						ObjectLockManager.releaseLockKey(mLockKey);
			        						try {
			        							mChunkstream.flush();
			        							mChunkstream.close();
			        						} catch (IOException e) {
			        						}
					        				if(mFriendpin.compareTo(mUserpin) == 0){
					        					CatfishPhotoStorage.setTempToUserPhotoProfile(mService);
					        				}else{
					        					CatfishPhotoStorage.setTempToFriendPhotoProfile(mService,mFriendpin);
					        				}
					        				onDownloadPhotoSuccess();
					        				if (mFriendpin.compareTo(mUserpin) != 0) {
					        					mService.signalHasFriendProfileUpdate(mFriendpin);
					        				}
			        						
					        				mService.postRunnableToDbThread(new SetRecentUpdatesDB());
			        						result.cleaningup();
			        						return;
			        					}
			        					// The next range keeps the current chunk size instead of
			        					// growing it.
			        					mBytestart = mWriten;
				        				mByteend = mWriten + mChunkMaxSize - 1;
				        				// update time stamp
				        				mAge = System.currentTimeMillis();
				        				
				        				mService.postToServiceHandler(this, 2);
				        				result.cleaningup();
				        				return;
			        				}
			        				
			        				// With no bytes received, the chunk size goes to the fallback
			        				// size and the same range is retried on a freshly read host
			        				// with the lock still held.
			        				mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
			        				
			        				// RESCHEDULE AND LEAVE THE LOCK HELD
			        				mServer = CatfishService.getServerHost();
			        				mService.scheduleRunnableToService(this, 2);
			        				result.cleaningup();
			        				return;
			        			} else {
	
                                    // Any other result ends the download: the lock is released,
                                    // the file closed and the fail handler run.
                                    Log.d(TAG,"Get Profile Photo Chunks: ERROR: DROP");
			        				ObjectLockManager.releaseLockKey(mLockKey);
			        				try {
			        					mChunkstream.flush();
			        					mChunkstream.close();
			        				} catch (IOException e) {
			        				}
			        				bNotifyUI = false;
			        				onDownloadPhotoFail();
			        			}
			        		}
			        		result.cleaningup();
			        	
			        		// Only a completed download of a friend's photo sets bNotifyUI, so the
			        		// user's own photo never signals a friend update.
			        		if (bNotifyUI && mFriendpin.compareTo(mUserpin) != 0) {
			        			mService.signalHasFriendProfileUpdate(mFriendpin);
			        		}
			        	}
					}else{
						// The lock and temp file are kept, and the task is rescheduled to try the
						// same range later.
						Log.d(TAG,"Media not mounted when download chunk for " + mFriendpin + ": RESCHEDULE");
	        			LocalBroadcastManager.getInstance(mService).unregisterReceiver(mCancelReceiver);
	        			mService.scheduleRunnableToService(this, 2);
					}
				}else{
					Log.d(TAG,"GetProfilePhotoChunks: OOPS LOCK ITS NOT MINE: CANCEL");
					// The lock is now held by another executor; the temp file is closed after the
					// abort.
					abortDownloadPhoto(mLockKey);
					try {
						mChunkstream.flush();
						mChunkstream.close();
					} catch (IOException e) {
						LocalBroadcastManager.getInstance(mService)
						.unregisterReceiver(mCancelReceiver);
					}
				}
			}else{
				Log.e(TAG,"GetProfilePhotoChunks: INCONSISTENT LOCK!!!: DROP");
				try {
					mChunkstream.flush();
					mChunkstream.close();
				} catch (IOException e) {
					LocalBroadcastManager.getInstance(mService)
					.unregisterReceiver(mCancelReceiver);
				}
				// The file is closed first, and null is passed because there is no lock to
				// release.
				abortDownloadPhoto(null);
			}
        }
	}
	
	/**
	 * Posted to the database thread after a successful download.
	 */
	private class SetRecentUpdatesDB implements Runnable {

		@Override
		public void run() {
    	    // Update last updates time stamp
    	    if (mFriendpin.compareTo(mUserpin) != 0) {
    	    	FriendListDataStorage fds = new FriendListDataStorage(mService);
    	    	// A unique monotonic sequence value serves as the activity stamp.
    	    	long mTimestamp = CatfishRESTAPI.uniqueMonotonicSequence();
	    	    fds.setFriendLastActivity(mFriendpin, mTimestamp);
    	    }
		}
		
	}


}
