/*
 * Fetches one friend's data profile from the server and, on success, posts it to the DB handler
 * for SAVE_DATA_PROFILE, wrapped in a CatfishMessageObject. The second constructor differs only in
 * setting an accept-friend flag, which is copied onto the message so the database step receives
 * it. A not-found result is only logged. A failure result switches to the current server host and
 * reschedules this instance. Any other result is logged as a parameter problem. setRestAPI must be
 * called before run.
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

public class GetUserDataProfileExecutor implements Runnable, IDropableRunnable {

    private CatfishRESTAPI catfishRestAPI;

    public static final String TAG = "GetUserDataProfileExecutor";

    public CatfishService mService = null;
    private  String mSvr = null;
    private  ICatfishClientInterface  mIfclient= null;
    private  ICatfishUIBinder  mIBinder = null;
    /**
     * Nothing here assigns this field, so getAge returns 0.
     */
    private long mLiveAge = 0;
    public int mScheduleNum = 0;     // Number of times this executor is scheduled
    /**
     * Stays false when the six-argument constructor is used.
     */
    private boolean mIAcceptFriend = false;

    private final String mUserpin;
    private final String mFriendpin;


    public GetUserDataProfileExecutor(ICatfishUIBinder ibinder, CatfishService svc, String svr, ICatfishClientInterface ifclient, String userpin, String friendpin) {
        mService = svc;
        mSvr = svr;
        mUserpin = userpin;
        mFriendpin = friendpin;
        mIfclient = ifclient;
        mIBinder = ibinder;
    }

    public GetUserDataProfileExecutor(ICatfishUIBinder ibinder, CatfishService svc, String svr, ICatfishClientInterface ifclient, String userpin, String friendpin, boolean isAcceptFriend) {
        mService = svc;
        mSvr = svr;
        mUserpin = userpin;
        mFriendpin = friendpin;
        mIfclient = ifclient;
        mIBinder = ibinder;
        mIAcceptFriend = isAcceptFriend;
    }

    @Override
    public void run() {
        Log.d(TAG, "----- getUserDataProfileExecutor -----");

        CatfishRESTAPI.CatfishResult result = this.catfishRestAPI.getUserDataProfile(mSvr, mUserpin, mFriendpin);
        CatfishMessageObject msg;
        if(result.hasSuccess()){
            Log.d(TAG, "----GET USER DATA PROFILE---" + result.data_json +" " + result.toString());

            Log.e(TAG, "Saving data profile to db, friendpin:"+ result.userpin+" data:" + result.data_json );

            msg = new CatfishMessageObject();
            // The sender is taken from the server's userpin, and unlike the activity executor the
            // local user pin is not set on the message.
            msg.senderpin =  result.userpin;
            msg.rcvtimestamp = result.timestamp;
            msg.message = result.data_json;
            // The flag is passed through to the database request, where it can tell a profile
            // fetched after accepting a friend from a plain lookup.
            msg.isAcceptFriend = mIAcceptFriend;

            mService.postToDBHandler(new CUIDatabaseRequestExecutor(mIBinder, mIfclient, msg,
                    CatfishUIBinder.DatabaseRequestOP.SAVE_DATA_PROFILE));
        } else if(result.hasNotFound()) {
            // The log shows the userpin from the not-found response, not mFriendpin.
            Log.d(TAG, "----GET USER DATA PROFILE: "+ result.userpin +" NOT FOUND ----");
        } else if(result.hasFailure()) {
            // The host is read again so the rescheduled run asks the server the service currently
            // reports.
            mSvr = CatfishService.getServerHost();
            this.mService.scheduleRunnableToService(this);
        } else {
            Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
        }
        // Cleanup also runs after rescheduling, because the next run makes a fresh request.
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
}
