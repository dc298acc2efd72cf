/*
 * Fetches the activity data of one friend pin for the local user pin from the server, and on
 * success hands it to the DB handler as a CatfishMessageObject with the
 * SAVE_DOWNLOADED_USER_ACTIVITY operation. A not-found result saves nothing, and any other
 * non-success result is only logged. A failure result points the executor at the current server
 * host and reschedules it through the service singleton. setRestAPI must be called before run.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.util.Log;

public class GetUserActivityExecutor implements Runnable, IDropableRunnable {

    private CatfishRESTAPI catfishRestAPI;

    public static final String TAG = "GetUserActivityExecutor";

    public CatfishService mService = null;
    private  String mSvr = null;
    private  ICatfishClientInterface  mIfclient= null;
    private  ICatfishUIBinder  mIBinder = null;
    /**
     * Nothing here assigns this field, so getAge returns 0.
     */
    private long mLiveAge = 0;
    public int mScheduleNum = 0;     // Number of times this executor is scheduled

    private final String mUserpin;
    private final String mFriendpin;


    public GetUserActivityExecutor(ICatfishUIBinder ibinder, CatfishService svc, String svr, ICatfishClientInterface ifclient, String userpin, String friendpin) {
        mService = svc;
        mSvr = svr;
        mUserpin = userpin;
        mFriendpin = friendpin;
        mIfclient = ifclient;
        mIBinder = ibinder;
    }

    @Override
    public void run() {
        Log.d(TAG, "----GET USER ACTIVITY---");
        CatfishRESTAPI.CatfishResult result = this.catfishRestAPI.getUserActivity(mSvr, mUserpin, mFriendpin);

        if(result.hasSuccess()){
            Log.e(TAG, "Saving useractivity to db, friendpin:"+ result.userpin+" data:" + result.data_json );


            CatfishMessageObject msg = new CatfishMessageObject();

            // userpin carries the local user's pin from the constructor, while senderpin comes
            // from the server response, not from mFriendpin.
            msg.userpin = mUserpin;
            msg.senderpin  = result.userpin;
            msg.rcvtimestamp   = result.timestamp;
            msg.message = result.data_json;

            // The service is taken from the singleton here, not from mService.
            getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, mIfclient, msg,
                    CatfishUIBinder.DatabaseRequestOP.SAVE_DOWNLOADED_USER_ACTIVITY));

        } else if(result.hasNotFound()) {
            // nothing to save when the server has no activity
        } else if(result.hasFailure()) {
            // The host is read again before rescheduling, so the retry goes to whatever host the
            // service reports at that time.
            mSvr = CatfishService.getServerHost();
            getCatfishService().scheduleRunnableToService(this);
        } else {
            Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
        }
        // Cleanup runs on every branch, including after this instance has been rescheduled.
        result.cleaningup();
    }

    @Override
    public long getAge() {
        return mLiveAge;
    }

    @Override
    public void dropRunnable() {
    }

    @Override
    public void incraseScheduleNum() { mScheduleNum++; }

    @Override
    public int getScheduleNum() { return mScheduleNum; }

    @Override
    public void setRestAPI(CatfishRESTAPI restApi) {
        this.catfishRestAPI = restApi;
    }

    private CatfishService getCatfishService() {
        return CatfishService.getServiceInstance();
    }

}
