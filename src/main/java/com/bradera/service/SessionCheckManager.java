/*
 * A runnable task that either runs a shared session timer or calls the REST API to check or renew
 * the user's session, depending on the action type given at construction. In the regular-check
 * case it uses one static, lazily created EventHelper shared by every instance. When that helper's
 * five-minute interval has passed, its callback posts a fresh instance with
 * ACTION_TYPE_NEW_SESSION to the service handler. The check and new-session cases read the stored
 * session and PIN from the service, call sessionCheck or sessionNewOne, and post the outcome to
 * the client through the main handler, or reschedule this instance on failure. setRestAPI must be
 * called before those cases run.
 */
package com.bradera.service;

import android.text.format.Time;

import com.bradera.service.uiresponse.CUIObjectResponse;
import com.bradera.service.uiresponse.CUISimpleResponse;
import com.bradera.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class SessionCheckManager implements Runnable, IDropableRunnable {

	public static final String TAG = SessionCheckManager.class.getSimpleName();

    public static final int ACTION_TYPE_UNKNOWN = -1;
    public static final int ACTION_TYPE_CHECK_SESSION = 1;
    public static final int ACTION_TYPE_NEW_SESSION = 2;
    /**
     * This value is handled before the switch in run, so it never reaches the action branches or
     * doValidCheck.
     */
    public static final int ACTION_REGULAR_CHECK = 0;
    
	private CatfishService mService = null;
	private String mServer = null;
	private ICatfishClientInterface mIfclient = null;
	private CatfishRESTAPI mCatfishRestAPI;

	private int mTries;
	private int mMaxTries;
	private long mLiveAge = 0;
	private int mScheduleNum = 0;
	/**
	 * This is the server code treated as success in doValidCheck; any other code means invalid or
	 * refused.
	 */
	private static final int RESPONSE_SESSION_VALID = 1;
	private int mActionType = ACTION_TYPE_UNKNOWN;

	private String mCurrentSession = null;

	/**
	 * Because this is static, the timer's last-fire time persists across all regular-check
	 * instances.
	 */
	private static EventHelper mEventHelper = null; 
	public SessionCheckManager(CatfishService service, String server, ICatfishClientInterface client, int ActionType) {
		super();

		mService = service;
		mServer = server;
		mIfclient = client;
		mActionType = ActionType;
		Log.d(TAG, TAG + ":" + mActionType);
	}

	@Override
	public long getAge() {
		return mLiveAge;
	}

	@Override
	public void dropRunnable() {
	}

	@Override
	public void incraseScheduleNum() {
		mScheduleNum++;
	}

	@Override
	public int getScheduleNum() {
		return mScheduleNum;
	}

	@Override
	public void run() {
		CatfishRESTAPI.CatfishResult result;
		if (mActionType == ACTION_REGULAR_CHECK ) {
			// Each regular run replaces the callback, so new-session requests use the service and
			// client of the latest instance.
			getEventHelperInstance().setOnEventCheck(new EventHelper.OnEventCheck() {
				
				@Override
				public void onEventRequestNewSession() {
					Log.d(TAG, "___ onEventRequestNewSession");
					mService.postToServiceHandler(
							new SessionCheckManager(mService, CatfishService.getCurrentServerHost(),
									mIfclient, ACTION_TYPE_NEW_SESSION),
							1);
				}
				
				@Override
				public void onEventCheckCurrentSession() {
					Log.d(TAG, "___ onEventCheckCurrentSession");
				}
			});
			getEventHelperInstance().doCheckEvent();
			return;
		}

		Log.d(TAG, "___ Start Action Now");
		result = null;
		mCurrentSession = CatfishService.getUserSession();
		// With no stored session there is nothing to check or renew, and no client response is
		// posted.
		if (mCurrentSession.isEmpty()) {
			return;
		}
		String myNic = CatfishService.getUserPIN();
		switch (mActionType) {
			case ACTION_TYPE_CHECK_SESSION: {
				Log.d(TAG, "ACTION_TYPE_CHECK_SESSION");
				if (!mCurrentSession.isEmpty()) {
					result = mCatfishRestAPI.sessionCheck(mServer, myNic, mCurrentSession, "A3D7");
				}
				break;
			}

			case ACTION_TYPE_NEW_SESSION: {
				Log.d(TAG, "ACTION_TYPE_NEW_SESSION");
				if (!mCurrentSession.isEmpty()) {
					result = mCatfishRestAPI.sessionNewOne(mServer, myNic, mCurrentSession, "A3D7");
				}
				break;
			}
			default:
				Log.d(TAG, "!!!!!!!!!!!!!!!!!!! Action undefined");
				return;
		}
		// A null result from the API ends the run without notifying the client.
		if (result == null) {
			Log.d(TAG, "ERROR!!!!!");
			return;
		}		

		if (result.hasSuccess()) {
			doValidCheck(result);

		} else if (result.hasSomeError()) {
			Log.d(TAG, "----SOME ERROR--- :" + mActionType);

		} else if (result.hasNotFound()) {
			Log.d(TAG, "----NOTFOUND insert data with CODE---");
			
		} else if (result.hasFailure()) {
			Log.d(TAG, "----FAIL---");
			
			//for retry, schedule again on the server host from the service
			mServer = CatfishService.getServerHost();
			mService.scheduleRunnableToService(this, 0);

		} else {
			Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
		}
		// Cleanup runs for every non-null result, including after rescheduling.
		result.cleaningup();
	}
	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		mCatfishRestAPI = restApi;
	}	
    private void doValidCheck(CatfishRESTAPI.CatfishResult catfishResult) {
    	Log.d(TAG, "doValidCheck:" + mActionType + " " + mCurrentSession + " " + catfishResult.code + " " + catfishResult.session + " " + catfishResult.newsession);
	
		switch (mActionType) {
		case ACTION_TYPE_CHECK_SESSION: {
        	// For a check, only code 1 yields true; every other code, including one on a
        	// successful response, yields false.
        	if (catfishResult.code == RESPONSE_SESSION_VALID) {
        		doClientResponse(true);
        	} else {
        		doClientResponse(false);
        	}
			break;
		}

		case ACTION_TYPE_NEW_SESSION: {
        	// A renewal counts only with code 1 and a non-empty new session, which is stored in
        	// the service before it is sent to the client.
        	if (catfishResult.code == RESPONSE_SESSION_VALID && catfishResult.newsession != null && !catfishResult.newsession.isEmpty()) {
            	mService.setUserSession(catfishResult.newsession);	
            	mService.postToMainHandler(new CUIObjectResponse(mIfclient, catfishResult.newsession, -1));

        	} else {
        		Log.d(TAG, "**** FAIL get new Session ****");
        		doClientResponse(false);
        	}
			break;
		}
		default:
			Log.d(TAG, "!!!!!!!!!!!!!!!!!!! doValidCheck Action undefined");
		}    
    		
	}

    private void doClientResponse(boolean rsl) {
		mService.postToMainHandler(new CUISimpleResponse(mIfclient, rsl));
        
    }	
    
    
    /**
     * The helper is created on first use, and later calls return the same instance.
     */
    private static EventHelper getEventHelperInstance() {
    	if (mEventHelper == null) {
    		mEventHelper = new EventHelper();
    	}
    	return mEventHelper;
    }
    public static class EventHelper {
    	private long[] mLastSec;
    	private long[] mSecToCompare;
    	/**
    	 * COUNT is a sentinel whose ordinal gives the number of real checks, currently one.
    	 */
    	public enum CheckSequence {
    		CHECK_5_MINUTE
    		, COUNT
    	}
    	private OnEventCheck mOnEventCheck = null;
    	public EventHelper() {
    		int count = CheckSequence.COUNT.ordinal();
    		mLastSec = new long[count];
    		mSecToCompare = new long[count];
    		// Start times are set to the construction time, so the first interval is measured from
    		// when the helper was created.
    		Arrays.fill(mLastSec, System.currentTimeMillis());
    		// Sixty seconds times five gives a threshold of 300 seconds.
    		mSecToCompare[CheckSequence.CHECK_5_MINUTE.ordinal()] = 60 * 5;
    		
    	}
    	public interface OnEventCheck {
    		public void onEventRequestNewSession();
    		public void onEventCheckCurrentSession();
    	}
    	public void setOnEventCheck(OnEventCheck event) {
    		mOnEventCheck = event;
    	}
    	public void doCheckEvent() {
    		SimpleDateFormat getTimeFormat = new SimpleDateFormat("HHmmss");
    		Date now = new Date();
    		String str_hms = getTimeFormat.format(now);    
    		
    		long sltm = System.currentTimeMillis();
    		Log.d(TAG, "doCheckEvent Session:" + sltm + " " + str_hms);
    		int count = CheckSequence.COUNT.ordinal();
    		long tmdif;
    		Time t;
    		for (int i = 0 ; i < count; i++) {
    			t = new Time();
    			t.set(mLastSec[i]);
    			Log.d(TAG, "Check time:" + i + ", " + t.format("%H:%M:%S"));
    			
    			tmdif = sltm - mLastSec[i];
    			// Integer division means the difference must reach 301000 ms. For example, 300999
    			// ms gives 300, which is not greater than 300.
    			if (tmdif / 1000 > mSecToCompare[i]) {
    				Log.d(TAG, "passed:" + i + ", update seq");
    				// The timestamp is reset before the callback, so the next firing needs another
    				// full interval.
    				mLastSec[i] = sltm;
    				if (i == CheckSequence.CHECK_5_MINUTE.ordinal()) {
    					// mOnEventCheck must already be set, and run sets it before calling
    					// doCheckEvent.
    					mOnEventCheck.onEventRequestNewSession();
    					break;
    				}
    			}
    		}
    	}
    	
    }    

}
