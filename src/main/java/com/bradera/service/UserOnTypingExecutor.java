/*
 * Sends a one-shot typing signal to a recipient: typing started, or typing finished when built
 * with bdone set. run picks the REST call, requeues itself with the service on a transient failure
 * and drops on any other error. The server host and user pin are captured at construction, and
 * setRestAPI must be called before run.
 */
package com.bradera.service;

import com.bradera.util.Log;

public class UserOnTypingExecutor implements Runnable, IDropableRunnable {
    private static final String TAG = "UserOnTypingExecutor";
    private CatfishService mService = null;
    private String mNotifyRecipient = null;
    private boolean mDone = false;
    private String mUserpin = null;
    private String mServer = null;
    private CatfishRESTAPI catfishRestAPI = null;
    private long mAge = 0;
    public int scheduleNum = 0;
      
    public UserOnTypingExecutor (CatfishService svc, 
                                 String rcpt, 
                                 boolean bdone) 
    {
        
        mService = svc;
        mNotifyRecipient = rcpt;
        mDone = bdone;
        mUserpin = CatfishService.getUserPIN();
        // Captured once here; only a failed send replaces it with the host from getServerHost.
        mServer = CatfishService.getCurrentServerHost();
        mAge = System.currentTimeMillis();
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
        Log.e(TAG, "SEND ONTYPING SIGNAL: DROP BY SERVICE!!!");
    }

    @Override
    public void run() {
        CatfishRESTAPI.CatfishResult result;

        if (mDone == false)
        {
            result = catfishRestAPI.notifyWriting(mServer, mUserpin, mNotifyRecipient);            
        }
        else
        {
            result = catfishRestAPI.notifyWritingDone(mServer, mUserpin, mNotifyRecipient);    
        }
        
        if (result.hasSuccess()) 
        {
            Log.d(TAG, "ONTYPING SIGNAL SENT");
            result.cleaningup();
        }
        else if(result.hasFailure())
        {
            Log.e(TAG, "FAIL TO SEND ONTYPING SIGNAL: RESCHEDULE.");
            mServer = CatfishService.getServerHost();
            // Returns before mService is cleared, because the requeued run needs it to reschedule
            // again.
            mService.scheduleRunnableToService(this, 1);
            result.cleaningup();
            return;
        }
        else
        {
            Log.e(TAG, "FAIL TO SEND ONTYPING SIGNAL: DROP !!!");
            result.cleaningup();
        }
        
        // Cleared only after a final outcome, either success or drop.
        mService = null;
    }

    @Override
    public void setRestAPI(CatfishRESTAPI restApi) {
        catfishRestAPI = restApi;        
    }
}
