/*
 * Queues user PINs whose profile photos still need downloading and hands each one to
 * CatfishService as a PPFDownloadExecutor job once it is due. Two parallel lists hold the queue,
 * while mTaskTracker keeps each PIN's task across pushes so that repeated attempts are counted.
 * Each push after the first raises the attempt count and moves the deadline five minutes ahead.
 * When the count reaches two, the PIN is dropped and forgotten. The execute methods pop only the
 * head entry, and only once its deadline has passed.
 */
package com.bradera.util;

import com.bradera.service.CatfishService;
import com.bradera.service.PPFDownloadExecutor;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfilePhotoPendingList {
    private static final String TAG = "ProfilePhotoPendingList";  
    
    /**
     * mProfilePhotoPendingPIN and mPendingTask must keep the same length and order, so every add
     * or remove touches both lists at the same index.
     */
    private volatile ArrayList<String> mProfilePhotoPendingPIN;
    private volatile ArrayList<ProfilePhotoPendingTask> mPendingTask;
    /**
     * Entries here outlive queue membership: popping or removeFromPending leaves them in place, so
     * a later push of the same PIN counts as a retry until removePendingTask clears it.
     */
    private volatile HashMap<String, ProfilePhotoPendingTask> mTaskTracker;

    public ProfilePhotoPendingList() {
    	mProfilePhotoPendingPIN = new ArrayList<String>();
    	mPendingTask = new ArrayList<ProfilePhotoPendingTask>();
    	mTaskTracker = new HashMap<String, ProfilePhotoPendingTask>();
    }
    
    public synchronized boolean isEmpty() {
        if (mProfilePhotoPendingPIN.size() > 0) {
        	return false;
        } else {
        	return true;
        }
    }
    
    public synchronized int getCount() {
    	int counter = mProfilePhotoPendingPIN.size();
    	return counter;
    }

    public synchronized boolean isPending(String userpin) {
        return mProfilePhotoPendingPIN.contains(userpin);
    }

    public synchronized void removeFromPending(String userpin) {
        if (mProfilePhotoPendingPIN.contains(userpin)) {
            Log.d(TAG, "Remove from pending list: " + userpin);
            // The PIN's index also locates its task in the parallel list.
            int idx = mProfilePhotoPendingPIN.indexOf(userpin);
            mProfilePhotoPendingPIN.remove(idx);
            mPendingTask.remove(idx);
    	}
    }

    public synchronized void pushPending(String userpin) {
        if (mProfilePhotoPendingPIN.contains(userpin)) {
            Log.d(TAG, "Already in pending list: " + userpin);
        } else {
        	// Fetching the task already counts the attempt and resets its deadline, before the
        	// limit is checked.
        	ProfilePhotoPendingTask task = getPendingTask(userpin);
        	// The first push creates a task with count 0. A second push of the same PIN raises it
        	// to 1 and is accepted. A third push raises it to 2, fails the count < 2 test and is
        	// removed from the tracker, so a fourth push starts over.
        	if (task.isAllowToPush() == false) {
        		Log.d(TAG, "Pending is reach maximum time: DROP: " + userpin);
        		
        		removePendingTask(userpin);
        		
        	} else {
        		mPendingTask.add(task);
        		mProfilePhotoPendingPIN.add(userpin);
                Log.d(TAG, "Push to pending list: " + userpin);
        	}
        	
        }
    }

    public synchronized void pushFrontPending(String userpin, long deadline) {
        if (mProfilePhotoPendingPIN.contains(userpin)) {
            Log.d(TAG, "Already in pending list: " + userpin);
        } else {
        	ProfilePhotoPendingTask task = getPendingTask(userpin);
        	if (task.isAllowToPush() == false) {
        		Log.d(TAG, "Pending is reach maximum time: DROP: " + userpin);
        		
        		removePendingTask(userpin);
        		
        	} else {
        		// A zero deadline makes the task due at once. Any other value replaces the
        		// five-minute deadline that getPendingTask set.
        		if (deadline == 0) {
        			task.mTaskDeadline = System.currentTimeMillis();
        		} else {
        			task.mTaskDeadline = deadline;
        		}
        		
        		mPendingTask.add(0, task);
                mProfilePhotoPendingPIN.add(0, userpin);
                Log.d(TAG, "Push to pending list: " + userpin);
        	}
        }
    }

    /**
     * This method is not synchronized itself; it is reached only through the synchronized execute
     * methods. Only the head entry is checked, so a due entry stays queued behind a head that is
     * not yet due.
     */
    private String popPending() {
        String userpin;
        if (isEmpty()) {
            Log.d(TAG, "No pending task in list");
            userpin = null;
        } else {
            userpin = mProfilePhotoPendingPIN.get(0);
			ProfilePhotoPendingTask pendingtask = mPendingTask.get(0);
			if (pendingtask.isTimeToExecute() == false) {
	            Log.d(TAG, "No pending task in deadline: count=" + mPendingTask.size());
				userpin = null;
			} else {
				mPendingTask.remove(0);
				mProfilePhotoPendingPIN.remove(0);
	            Log.d(TAG, "Pop from pending list: " + userpin);
			}
        }
        return userpin;
    }
    
    private PPFDownloadExecutor createPPFDownloadExecutor(CatfishService svc, String pintodownload) {
    	PPFDownloadExecutor downloadExec = new PPFDownloadExecutor(
                svc,
                CatfishService.getServerHost(),
                CatfishService.getUserPIN(),
                pintodownload,
                true);
    	return downloadExec;
    }

    public synchronized void executePendingByService(CatfishService svc) {
    	String userpin = this.popPending();
        if (userpin != null) {
			Log.d(TAG, "Excute by Service: Download photo profile for " + userpin);
			// Both execute methods build the same executor and differ only in which CatfishService
			// posting method receives it.
			svc.postToServiceHandler(this.createPPFDownloadExecutor(svc,userpin), 2);

        }
    }
    
    public synchronized void executeNextPending(CatfishService svc) {
    	String userpin = this.popPending();
        if (userpin != null) {
			Log.d(TAG, "Excute by Downloader: Download photo profile for " + userpin);
			svc.postRunnableToService(this.createPPFDownloadExecutor(svc,userpin), 2);
        }
    }

	/**
	 * Returns the tracked task for the PIN and creates it the first time the PIN is seen. An
	 * existing task has its count raised and its deadline reset even if the caller then refuses
	 * the push.
	 */
	private ProfilePhotoPendingTask getPendingTask(String userpin) {
		ProfilePhotoPendingTask task = null;
		if (mTaskTracker.containsKey(userpin)) {
			task = mTaskTracker.get(userpin);
			task.mExecuteCount++;
			task.setToNextDeadline();
        	Log.d(TAG, "Task " + userpin + " is EXISTS in tracker.");
		} else {
			task = new ProfilePhotoPendingTask(userpin);
			mTaskTracker.put(userpin, task);
        	Log.d(TAG, "Task " + userpin + " is CREATED.");
		}
		
		return task;
	}

	public synchronized void removePendingTask(String userpin) {
		if (mTaskTracker.containsKey(userpin)) {
			mTaskTracker.remove(userpin);
		}
	}
	
	
	private class ProfilePhotoPendingTask {
		public String mPIN;
		public long mTaskDeadline;
		public int mExecuteCount;
        /**
         * Five minutes in milliseconds: 5*60*1000 = 300000.
         */
        private final static long mTaskDuration = 5*60*1000;
        private final static int mMaxExecuting = 2;
        
		public ProfilePhotoPendingTask(String pin) {
			mPIN = pin;
			// A new task is not due for five minutes, so a PIN added by pushPending is popped only
			// after that delay.
			mTaskDeadline = System.currentTimeMillis() + mTaskDuration;
			mExecuteCount = 0;
		}
		
		public boolean isTimeToExecute() {
			long milisnow = System.currentTimeMillis();
			
			if (milisnow >= mTaskDeadline) {
				return true;
			}

			return false;
		}
		
		public void setToNextDeadline() {
			mTaskDeadline = System.currentTimeMillis() + mTaskDuration;
		}
		
		public boolean isAllowToPush() {
			return (mExecuteCount < mMaxExecuting);
		}
	}
}
