/*
 * Asks the server to drop a topic, identified by owner and sequence, from a service worker, and
 * falls back to a leave request. run calls conferenceDrop. On failure it takes the current server
 * host and schedules itself again. A result that is neither success nor failure posts a
 * TryToLeave, which does the same with conferenceLeave. setRestAPI has to be called before run,
 * because the REST client field starts as null.
 */
package com.bradera.pool;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;

public class LeaveOrDropTopicExecutor implements Runnable, IDropableRunnable
{
    private static final String TAG = "LeaveOrDropTopicExecutor";

    private String mServer = null;
    private String mUserpin = null;
    private String mObjectOwner = null;
    private long mObjectSequence = 0;
    private CatfishRESTAPI catfishRestAPI = null;
    private CatfishService mService = null;
    private long mAge = 0;

    /**
     * Counter exposed through IDropableRunnable; this class only increments it and returns it.
     */
    public int scheduleNum = 0;
    public LeaveOrDropTopicExecutor(CatfishService svc, String svr, String userpin, String objectowner, long objectsequence)
    {
        mService = svc;
        mServer = svr;
        mUserpin = userpin;
        mObjectOwner = objectowner;
        mObjectSequence = objectsequence;

        // Creation time in milliseconds, returned by getAge.
        mAge = System.currentTimeMillis();
    }

    public void incraseScheduleNum()
    {
        scheduleNum++;
    }

    public int getScheduleNum()
    {
        return scheduleNum;
    }

    public long getAge()
    {
        return mAge;
    }

    public void dropRunnable()
    {

    }

    public void run()
    {
        CatfishRESTAPI.CatfishResult result = catfishRestAPI.conferenceDrop(mServer, mUserpin, mObjectOwner, mObjectSequence);

        if (result.hasSuccess())
        {
            Log.d(TAG, "----DROP TOPIC: SUCCESS---");
        }
        else if (result.hasFailure())
        {
            // Refreshes the host before rescheduling so that the retry goes to the current server;
            // the same instance is reused, so the pin, owner and sequence stay the same.
            mServer = CatfishService.getServerHost();
            Log.d(TAG, "----DROP TOPIC FAIL: Reschedule!!!---");
            mService.scheduleRunnableToService(this, 0);
        }
        else
        {
            // Reached only when the drop result reports neither success nor failure.
            mService.postRunnableToService(new TryToLeave());
        }
    }

    public void setRestAPI(CatfishRESTAPI restApi)
    {
        catfishRestAPI = restApi;
    }

    /**
     * As an inner class it uses the outer pin, owner, sequence and server fields, but it has its
     * own REST client field, set through its own setRestAPI.
     */
    public class TryToLeave implements Runnable, IDropableRunnable
    {
        private long mAge = System.currentTimeMillis();
        private CatfishRESTAPI catfishRestAPI = null;

        public int scheduleNum = 0;

        public void incraseScheduleNum()
        {
            scheduleNum++;
        }

        public int getScheduleNum()
        {
            return scheduleNum;
        }

        public long getAge()
        {
            return mAge;
        }

        public void dropRunnable()
        {

        }

        public void run()
        {
            CatfishRESTAPI.CatfishResult result = catfishRestAPI.conferenceLeave(mServer, mUserpin, mObjectOwner, mObjectSequence);

            if (result.hasSuccess())
            {
                Log.d(TAG, "----LEAVE TOPIC: SUCCESS---");
            }
            else if (result.hasFailure())
            {
                // Writes the outer mServer, which it shares with the drop executor that created
                // it.
                mServer = CatfishService.getServerHost();
                Log.d(TAG, "----LEAVE TOPIC FAIL: Reschedule!!!---");
                mService.scheduleRunnableToService(this, 0);
            }
        }

        public void setRestAPI(CatfishRESTAPI restApi)
        {
            catfishRestAPI = restApi;
        }
    }
}
