/*
 * Sends a shutdown-account request for a user pin, tagged with a fresh monotonic sequence. On
 * success it blocks its thread for seven seconds and then activates the push channel. On a failure
 * result it switches to the current server host and reschedules itself through the service
 * singleton. Any other result ends the run with no further action. The two-argument constructor
 * reads the user pin from CatfishService when the executor is created, not when it runs.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.uiresponse.CUIResponseExecutor;
import com.bradera.util.Log;

public class ShutdownAccountExecutor implements Runnable, IDropableRunnable {

    private static final String TAG = ShutdownAccountExecutor.class.getName();

    private long liveAge = 0;
    public int scheduleNum = 0;     // Number of times this executor is scheduled

    private CatfishRESTAPI mCatfishRestAPI = null;

    private ICatfishClientInterface mIfclient = null;
    private String mServer = null;
    private String mUserpin = null;
    private CatfishRESTAPI.CatfishResult mTempResult = null;


    public ShutdownAccountExecutor(ICatfishClientInterface ifclient, String server) {
        // getAge returns this creation time in milliseconds, and it stays the same across
        // reschedules.
        liveAge = System.currentTimeMillis();

        mIfclient = ifclient;
        mServer = server;
        mUserpin = CatfishService.getUserPIN();
    }


    public ShutdownAccountExecutor(ICatfishClientInterface ifclient, String server, String userpin, CatfishRESTAPI.CatfishResult tempResult) {

        liveAge = System.currentTimeMillis();

        mIfclient = ifclient;
        mServer = server;
        mUserpin = userpin;
        mTempResult = tempResult;
    }



    @Override
    public long getAge() {
        return liveAge;
    }

    @Override
    public void dropRunnable() {
    }

    @Override
    public void incraseScheduleNum() { scheduleNum++; }

    @Override
    public int getScheduleNum() { return scheduleNum; }

    @Override
    public void setRestAPI(CatfishRESTAPI restApi) {
        this.mCatfishRestAPI = restApi;
    }

    @Override
    public void run() {

        // A new sequence is drawn on every run, so a rescheduled retry sends a different sequence
        // from the first attempt.
        long sequence = CatfishRESTAPI.uniqueMonotonicSequence();

        CatfishRESTAPI.CatfishResult result = mCatfishRestAPI.sendShutdownAccount(mServer, mUserpin, sequence);

        if(result.hasSuccess()) {
            try {
                // This sleep holds the executing thread for 7000 ms. If it is interrupted, the
                // stack trace is printed and the push channel is still activated.
                Thread.sleep(7000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "sendShutdownAccount success");
            CatfishService.activatePushChannel();

            return;
        }

        if(result.hasFailure()) {
            mServer = CatfishService.getServerHost();
            // The same instance is requeued, keeping its user pin and scheduleNum but using the
            // refreshed server host.
            CatfishService.getServiceInstance().scheduleRunnableToService(this);
        }
    }

    protected CatfishService getCatfishService() {
        return CatfishService.getServiceInstance();
    }

    private void postResponse(CUIResponseExecutor uirExe) {
        getCatfishService().postToMainHandler(uirExe);

    }







}
