/*
 * Holds two queued tasks that resume a waiting peer-to-peer transfer for a channel id.
 * P2PDataReady looks up the receiver waiting on that channel, marks the channel complete if asked,
 * and reposts it to the service handler. P2PDelivered does the same for the sender waiting on the
 * channel. Both record their creation time as their age and count schedulings, and they ignore the
 * event when nothing is waiting.
 */
package com.bradera.service;

import com.bradera.util.Log;

public class P2PServiceExecutor
{
    final private static String TAG = P2PServiceExecutor.class.getSimpleName();



    /**
     * Resumes the receiver waiting on a channel once data for that channel is ready.
     */
    public static class P2PDataReady implements Runnable, IDropableRunnable
    {
        private CatfishService  mService        = null;
        private long            mChannelId      = 0;
        private boolean         mChannelCompleted   = false;
        private long mAge = 0;
        public int scheduleNum = 0;

        public P2PDataReady(CatfishService svc, long channelid, boolean channelcompleted)
        {
            mService = svc;
            mChannelId = channelid;
            mChannelCompleted = channelcompleted;
            // Age is the wall-clock creation time in milliseconds, as returned by getAge.
            mAge = System.currentTimeMillis();
        }

        @Override
        public void incraseScheduleNum()
        {
            scheduleNum++;
        }

        @Override
        public int getScheduleNum()
        {
            return scheduleNum;
        }

        @Override
        public long getAge()
        {
            return mAge;
        }

        @Override
        public void dropRunnable()
        {

        }

        @Override
        public void run()
        {
            IP2PDropableRunnable rcvrunnable = mService.getWaitP2PReceiver(mChannelId);
            if(rcvrunnable != null)
            {
                Log.d(TAG, "P2P READY: CONTINUE");

                // The receiver must also implement IP2PChunkData here, and IDropableRunnable
                // below, or the casts throw ClassCastException.
                if(mChannelCompleted)
                    ((IP2PChunkData)rcvrunnable).setChannelCompleted(true);

                mService.postToServiceHandler((IDropableRunnable)rcvrunnable, 2);
            }
            else
            {
                Log.d(TAG,"P2P READY: NO RECEIVER IN WAIT: IGNORE");
            }


        }

        @Override
        public void setRestAPI(CatfishRESTAPI restApi) {}

    }


    /**
     * Resumes the sender waiting on a channel once its previous data has been delivered.
     */
    public static class P2PDelivered implements Runnable, IDropableRunnable
    {
        private CatfishService  mService    = null;
        long mChannelId = 0;
        private long mAge = 0;
        public int scheduleNum = 0;

        public P2PDelivered(CatfishService svc, long channelid)
        {
            mService = svc;
            mChannelId = channelid;
            mAge = System.currentTimeMillis();
        }

        @Override
        public void incraseScheduleNum()
        {
            scheduleNum++;
        }

        @Override
        public int getScheduleNum()
        {
            return scheduleNum;
        }

        @Override
        public long getAge()
        {
            return mAge;
        }

        @Override
        public void dropRunnable()
        {

        }

        @Override
        public void run()
        {
            IP2PDropableRunnable rcvrunnable = mService.getWaitP2PSender(mChannelId);

            if(rcvrunnable != null)
            {
                Log.d(TAG, "P2P DELIVERED: UPLOAD CONTINUE");
                // The waiting sender must also implement IDropableRunnable for this cast.
                mService.postToServiceHandler((IDropableRunnable)rcvrunnable, 2);

            }
            else
            {
                Log.d(TAG,"P2P DELIVERED: NO SENDER IN WAIT: IGNORE");
            }

        }
        @Override
        public void setRestAPI(CatfishRESTAPI restApi) {}

    }
}
