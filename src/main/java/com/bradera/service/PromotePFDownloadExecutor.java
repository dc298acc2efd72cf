/*
 * Downloads a profile photo in byte-range chunks into a temporary file, then promotes that file to
 * the user's own or a friend's profile photo and signals the service. The constructor takes a
 * per-friend lock whose object is a unique token, so every later run first checks the lock is
 * still held with that token before working. The outer run() asks the server for the photo size,
 * opens the temp stream and posts GetProfilePhotoChunks. That task reposts itself chunk by chunk,
 * sharing the outer fields mWriten, mBytestart, mByteend and mChunkstream, until mWriten reaches
 * mPhotosize. The lock is released on completion, drop, error or abort.
 */
package com.bradera.service;

import android.os.Bundle;

import com.bradera.media.CatfishPhotoStorage;
import com.bradera.util.Log;
import com.bradera.util.ObjectLockManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PromotePFDownloadExecutor implements Runnable, IDropableRunnable {
    private static final String TAG = "PromotePFDownloadExecutor";
    /**
     * Static, so it is shared by every instance and also changed by them. It grows after each
     * successful chunk and shrinks after a failed one, so a later download starts from whatever
     * size the last one reached. At 16384 the first range is bytes 0..16383.
     */
    private static int mChunkMaxSize = 16384;
    
	private String mServer = null;
	private String mUserpin = null;
	private String mFriendpin = null;
    private String mObyekOwner = null;
	private CatfishService mService = null;
	private int mPhotosize = 0;
	/**
	 * Counts the bytes actually reported as written. It sets the start of the next range and is
	 * compared with mPhotosize to decide completion.
	 */
	private int mWriten = 0;
	private byte [] mChunkbuffer = null;
	private FileOutputStream mChunkstream = null;
	/**
	 * mBytestart and mByteend are an inclusive range, so a chunk of n bytes ends at start + n - 1.
	 */
	private int mBytestart = 0;
	private int mByteend = 0;
	private CatfishRESTAPI catfishRestAPI = null;
	private long mAge = 0;
	/**
	 * The key is per friend pin, so only one download per friend can hold it. The object is a
	 * unique sequence value that marks this instance as the holder.
	 */
	public  String mLockKey = null;
	public  String mLockObj = null;
    public  int scheduleNum = 0;

	public PromotePFDownloadExecutor(CatfishService svc, String svr,
			String usrpin, String friendpin, String obyekowner) {
		this.mService = svc;
		this.mServer = svr;
		this.mUserpin = usrpin;
		this.mFriendpin = friendpin;
        this.mObyekOwner = obyekowner;
		this.mLockKey = "promotepfdownload:" + this.mFriendpin;
		this.mLockObj = String.valueOf(CatfishRESTAPI.uniqueMonotonicSequence());
		// The lock is taken at construction, before scheduling; run() assumes it is already held
		// and treats a missing lock as inconsistent.
		ObjectLockManager.acquireLockKey(this.mLockKey, this.mLockObj);
		this.mAge = System.currentTimeMillis();
	}
	
	@Override
    public void incraseScheduleNum() {
        this.scheduleNum++;
    }
    
    @Override
    public int getScheduleNum() {
        return this.scheduleNum;
    }
	
	@Override
	public long getAge() {
		return this.mAge;
	}
	
	@Override
	public void dropRunnable() {
	}
	
	@Override
	public void run() {
	
		// There are three cases: lock held by this token (work), lock held by another token
		// (release and stop), or no lock at all (log and stop).
		if (ObjectLockManager.isLockKeyLocked(mLockKey) == true) {
			
			if (ObjectLockManager.checkLockKeyString(mLockKey, mLockObj) == true) {
				
				Log.d(TAG, "WE HAVE HELD THE LOCK: Continue...");
				
				// Without storage nothing can be written, so the lock is released and the task
				// ends without a retry.
				if (CatfishPhotoStorage.isPhotoStorageMounted() == false) {
					Log.d(TAG, "Promote Friend Photo Download:Media Storage is NOT MOUNTED: ABORT !!!");
					ObjectLockManager.releaseLockKey(mLockKey);
					return;
				}
				
				CatfishRESTAPI.CatfishResult result;
				result = catfishRestAPI.getUserProfileInfo(mServer, mUserpin, mFriendpin);
		    	
				// A failure keeps the lock and reschedules this same task with delay 0. A result
				// that is neither failure nor success is dropped and the lock released.
				if (result.hasFailure() == true) {
		        	Log.d(TAG, "Promote Friend Photo Download: FAIL: Re schedule");
		        	mService.scheduleRunnableToService(this, 0);
		        	result.cleaningup();
		        	return;
		        }
		        else if (result.hasSuccess() == false) {
		        	Log.d(TAG, "Promote Friend Photo Download: ERROR: DROP");
		        	ObjectLockManager.releaseLockKey(mLockKey);
		        	result.cleaningup();
		        	return;
		        }
		    	
		        mPhotosize = result.photosize;
		    	// The first range starts at mBytestart, which is 0, and spans one full chunk.
		    	mByteend = mChunkMaxSize - 1;
		    	
		    	try {
	    	    	// Equal pins mean the user's own photo, which uses the user's temp file;
	    	    	// otherwise a friend-specific temp file keyed by the pin is used.
	    	    	if (mFriendpin.compareTo(mUserpin) == 0) {
	    				mChunkstream = new FileOutputStream(CatfishPhotoStorage.getUserProfilePhotoFileTemp(mService));
	        		}
	        		else {
	        			mChunkstream = new FileOutputStream(
	        					CatfishPhotoStorage.getPromoteFriendProfilePhotoFileTemp(mService, mFriendpin));
	        		}
		    		// Each chunk runs as its own service task. Progress lives in the outer fields
		    		// so that the reposted inner task continues where the last one stopped.
		    		mService.postRunnableToService(new GetProfilePhotoChunks());
				}
		    	catch (FileNotFoundException fe) {
		    		Log.d(TAG, "Friend Photo Download: " + fe.toString());
		    		ObjectLockManager.releaseLockKey(mLockKey);
		    		try {
			    		mChunkstream.flush();
			    		mChunkstream.close();
		    		} catch (Exception e){}
				}
				catch (Exception e) {
					ObjectLockManager.releaseLockKey(mLockKey);
					try {
			    		mChunkstream.flush();
			    		mChunkstream.close();
		    		} catch (Exception e1){}
				}
			}
			else {
				Log.d(TAG, "OOPS LOCK ITS NOT MINE: CANCEL");
				ObjectLockManager.releaseLockKey(mLockKey);
			}
		}
		else {
			Log.e(TAG, "INCONSISTENT LOCK!!!: DROP");
		}
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restapi) {
		this.catfishRestAPI = restapi;
	}
	
	private class GetProfilePhotoChunks implements Runnable, IDropableRunnable {
		private boolean bNotifyUI = false;
		/**
		 * Refreshed whenever a chunk makes progress, so getAge reports the last progress rather
		 * than the creation time.
		 */
		private volatile long mAge = System.currentTimeMillis();
	    private CatfishRESTAPI catfishRestAPI = null;
	    public  int scheduleNum = 0;

	    @Override
	    public void incraseScheduleNum() {
	        this.scheduleNum++;
	    }
	    
	    @Override
	    public int getScheduleNum() {
	        return this.scheduleNum;
	    }
	    
		@Override
		public long getAge() {
			return mAge;
		}
		
		@Override
		public void dropRunnable() {
			Log.d(TAG, "Friend (" + mFriendpin + ") Photo Download: DROP BY SERVICE");
        	ObjectLockManager.releaseLockKey(mLockKey);
        	try {
        		mChunkstream.flush();
        		mChunkstream.close();
        	} catch (IOException e1){}
        	
            onDownloadPhotoFail();
		}
	    
		@Override
		public void run() {
			boolean isowner = false;
			if (ObjectLockManager.isLockKeyLocked(mLockKey) == true) {
				if (ObjectLockManager.checkLockKeyString(mLockKey, mLockObj) == true) {
					Log.d(TAG, "GetProfilePhotoChunks: WE HAVE HELD THE LOCK: Continue...");
					
					// Unlike the outer task, a missing mount here keeps the lock and reschedules,
					// so the partial file and progress are kept.
					if (CatfishPhotoStorage.isPhotoStorageMounted() == false) {
						Log.d(TAG, "Media not mounted when download chunk for " + mFriendpin + ": RESCHEDULE");
						mService.scheduleRunnableToService(this, 0);
						return;
					}
					
					Log.d(TAG, "Get byte range: bs=" + String.valueOf(mBytestart) + ", be=" + String.valueOf(mByteend) + 
							", size=" + String.valueOf(mPhotosize) + ", mWriten=" + String.valueOf(mWriten));
					
					CatfishRESTAPI.CatfishResult result;
			    	// The chunk is written straight into mChunkstream, and result.chunksize
			    	// reports how many bytes arrived.
			    	result = catfishRestAPI.downloadProfilePhotoChunk(mServer, mUserpin, mFriendpin, 
			    			mBytestart, mByteend, mChunkstream);
			    	
			    	Log.d(TAG, "Chunksize: " + String.valueOf(result.chunksize));
			    	
			    	// A success that reports 0 bytes does not count as progress and falls through
			    	// to the checks below.
			    	if (result.hasSuccess() == true && result.chunksize != 0) {
			    		this.mAge = System.currentTimeMillis();
			            // Only a positive count advances mWriten.
			            if (result.chunksize > 0) {
			                mWriten += result.chunksize;
			            }
			            
			    		// Example: with size 40000 and a first chunk of 16384, mWriten is 16384 <
			    		// 40000. The next start is 16384 and the end is 16384 + grown size - 1.
			    		// The last chunk brings mWriten to 40000 and finishes.
			    		if (mWriten < mPhotosize) {
			    			mChunkMaxSize = CatfishRESTAPI.growChunkSize(mChunkMaxSize);
    	        	    	mBytestart = mWriten;
    	        	    	mByteend = mBytestart + mChunkMaxSize - 1;
    	        	    	this.mAge = System.currentTimeMillis();
    	        	    	mService.postRunnableToService(this);
    	        	    	result.cleaningup();
    	    		    	return;
			    		}
			    		else {
    	        	    	Log.d(TAG, "Get Profile Photo Chunks: DONE");
    	                    bNotifyUI = true;
    	                    ObjectLockManager.releaseLockKey(mLockKey);
    	                    try {
	    	                    mChunkstream.flush();
	    	                    mChunkstream.close();	
    	                    } catch (IOException e) {}
    	        	    	
    	        	    	// The completed temp file replaces the stored profile photo, using the
    	        	    	// same own-versus-friend choice that picked the temp file.
    	        	    	if (mFriendpin.compareTo(mUserpin) == 0) {
    	        				CatfishPhotoStorage.setTempToUserPhotoProfile(mService);
    	            		}
    	            		else {
    	            			CatfishPhotoStorage.setTempToPromoteFriendPhotoProfile(mService, mFriendpin);
    	            		}
    	                    
    	                    onDownloadPhotoSuccess();

                            // If the current user owns the object, a comment-on-status signal is
                            // sent. Otherwise a new-message signal carries a bundle with the
                            // broadcast-image message type ordinal and the owner pin.
                            if (mObyekOwner.compareTo(CatfishService.getUserPIN()) == 0) {
                                isowner = true;
                            }
    	                    
                            if (isowner == true) {
                                mService.signalHasCommentonStatus();
                            }
                            else {
                                Bundle mStatCommBundle = new Bundle();
                                mStatCommBundle.putInt("unknown", 
                                        CatfishRESTAPI.MessageType.BCASTIMAGESTATUS.ordinal());
                                mStatCommBundle.putString("unknownowner", mObyekOwner);
                                mService.signalHasNewMessage(1, mStatCommBundle);
                            }
			    		}
	    	                    
			    	}
			    	else if (result.hasFailure() == true) {
			    		Log.d(TAG, "Get Profile Photo Chunks: FAIL: Reschedule");
			    		// Bytes that arrived before the failure still count. If more remain, the
			    		// task reposts at once with the next range; if the file is complete, it
			    		// finishes just as on success.
			    		if (result.chunksize > 0) {
			    			mWriten += result.chunksize;
			    			if (mWriten < mPhotosize) {
	        	        		mBytestart = mWriten;
	        	        		mByteend = mWriten + mChunkMaxSize - 1;
        	        	    	this.mAge = System.currentTimeMillis();
	        	        		mService.postRunnableToService(this);
	        	        		result.cleaningup();
	        	    	    	return;
	        	        	}
	        	        	else {
	        	        		Log.d(TAG, "Get Profile Photo Chunks: DONE (In Failure)");
	                            bNotifyUI = true;
	        	        		ObjectLockManager.releaseLockKey(mLockKey);
	        	        		try {
		        	        		mChunkstream.flush();
		        	        		mChunkstream.close();	
	        	        		} catch (IOException e) {}
	        	        		
	        	        		if (mFriendpin.compareTo(mUserpin) == 0) {
	        	        			CatfishPhotoStorage.setTempToUserPhotoProfile(mService);
	        	        		}
	        	        		else {
	        	        			CatfishPhotoStorage.setTempToPromoteFriendPhotoProfile(mService, mFriendpin);
	        	        		}
	        	        		
	        	        		onDownloadPhotoSuccess();
	        	        		
	                            if (mObyekOwner.compareTo(CatfishService.getUserPIN()) == 0) {
	                                isowner = true;
	                            }
	        	                    
	                            if (isowner == true) {
	                                mService.signalHasCommentonStatus();
	                            }
	                            else {
	                                Bundle mStatCommBundle = new Bundle();
	                                mStatCommBundle.putInt("unknown", 
	                                        CatfishRESTAPI.MessageType.BCASTIMAGESTATUS.ordinal());
	                                mStatCommBundle.putString("unknownowner", mObyekOwner);
	                                mService.signalHasNewMessage(1, mStatCommBundle);
	                            }
	        	        		// This branch returns early, so it sends the friend-update signal
	        	        		// here instead of reaching the bNotifyUI check at the end.
	        	        		if (mFriendpin.compareTo(mUserpin) != 0) {
	        	        			mService.signalHasFriendProfileUpdate(mFriendpin);
	        	        		}
	        	        		result.cleaningup();
	        	        		return;
	        	        	}
			    		}
			    		// No progress was made, so the chunk size is reduced and the server host
			    		// re-read before the task is rescheduled with the same range.
			    		mChunkMaxSize = CatfishRESTAPI.fallbackChunkSize(mChunkMaxSize);
		        		mServer = CatfishService.getServerHost();
		        		mService.scheduleRunnableToService(this, 0);
		        		result.cleaningup();
		        		return;
			    	}
			    	else {
			    		// Neither success nor failure: the lock is released and the failure hook
			    		// runs, then the code falls through to close the stream.
			    		Log.d(TAG, "Get Profile Photo Chunks: ERROR: DROP");
			    		ObjectLockManager.releaseLockKey(mLockKey);
			    		onDownloadPhotoFail();
			    	}

		    		try {
    	        		mChunkstream.flush();
    	        		mChunkstream.close();
		    		} catch (IOException e1){}
			    	
			    	mChunkbuffer = null;
			    	result.cleaningup();
	                
	                // Only the success-completion path sets bNotifyUI and reaches this point, so
	                // only that path signals a friend profile update here.
	                if (bNotifyUI == true) {
	                	if (mFriendpin.compareTo(mUserpin) != 0) {
	                		mService.signalHasFriendProfileUpdate(mFriendpin);
	                	}
	                }
				}
				else {
					// Another instance's token holds the key. It is released and the stream closed
					// without further progress.
					Log.d(TAG, "GetProfilePhotoChunks: OOPS LOCK ITS NOT MINE: CANCEL");
					ObjectLockManager.releaseLockKey(mLockKey);
					try {
    	        		mChunkstream.flush();
    	        		mChunkstream.close();
		    		} catch (IOException e1){}
				}
			}
			else {
				Log.e(TAG, "GetProfilePhotoChunks: INCONSISTENT LOCK!!!: DROP");
				try {
	        		mChunkstream.flush();
	        		mChunkstream.close();
	    		} catch (IOException e1){}
			}
		}
		
		@Override
		public void setRestAPI(CatfishRESTAPI restapi) {
			this.catfishRestAPI = restapi;
		}
	}
	
	/**
	 * Called when the chunk download is dropped or errors out. It is empty here, so it has no
	 * effect unless a subclass overrides it.
	 */
	public void onDownloadPhotoFail() {
		
	}
	
	/**
	 * Called after the temp file has been promoted to the profile photo. It is empty here.
	 */
	public void onDownloadPhotoSuccess() {
		
	}
}
