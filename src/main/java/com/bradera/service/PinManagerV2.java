/*
 * Runs account jobs for a service: device check, account check, login, registration, upgrade and
 * activation. Each instance carries one operation code. The static ui_* and deviceChecking entry
 * points build an instance and post it to the service handler. run() sends it to a worker method
 * that calls the REST API, records progress in preference keys such as cfid_loginstate, and posts
 * a response Runnable to the main handler for the client. A static, volatile state tracks the
 * device check, and account check reschedules itself until that state reaches DEVCHECK_DONE.
 * Results flagged hasFailure reschedule the same job, and dropRunnable reports an error instead. A
 * login whose user PIN differs from the stored one starts a nested RestoreUserProfile job that
 * walks through four stages.
 */
package com.bradera.service;

import android.content.Intent;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.bradera.pool.PoolTopicBackupExecutor;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

/**
 * Each instance is a single-use job for one operation. The IDropableRunnable methods expose its
 * creation time and schedule count, and let the service end it through dropRunnable.
 */
public class PinManagerV2 implements Runnable, IDropableRunnable {
	private final static String TAG = "PinManagerV2";
		
	/**
	 * run() switches on these codes. OP_NULL, or any code not listed, makes run() do nothing.
	 */
	public final static int        //  Operation
		  OP_NULL                = 0
		, OP_DEVICECHECK         = 1
		, OP_ACCOUNTCHECK        = 2
		, OP_LOGINACCOUNT        = 3
		, OP_REGISTERACCOUNT     = 4
		, OP_ACTIVATEACCOUNT     = 5
		, OP_UPGRADEACCOUNT      = 6
		;
	
	/**
	 * These values index mRegCodeStr, so they must stay consecutive from 0 and in the same order
	 * as that array. REGCODE_MAX is the slot used for out-of-range codes.
	 */
	public final static int  // Registration Response
		  REGCODE_NULL             = 0
		, REGCODE_SOMEERROR        = 1
		, REGCODE_ALREADYREGISTERED= 2
		, REGCODE_NOTREGISTERED    = 3
		, REGCODE_INVALIDREG       = 4
		, REGCODE_INVALIDORGID     = 5
		, REGCODE_AUTHERROR        = 6
		, REGCODE_ACCACTIVATED     = 7
		, REGCODE_LIMITOPS         = 8
		, REGCODE_INVALIDEMAIL     = 9
		, REGCODE_ACCSUSPENDED     = 10
		, REGCODE_HASOLDACC        = 11
		, REGCODE_MAX              = 12
		;

	/**
	 * Shares the value 0 with REGCODE_NULL, so a server code of 0 counts as success in login,
	 * registration and activation.
	 */
	public final static int REGCODE_SUCCESS = 0;

	/**
	 * These values index mAccStatStr in the same way, and ACCSTAT_MAX names the out-of-range slot.
	 */
	public final static int  //    Account Status
		  ACCSTAT_NULL           = 0  // Unknown
		, ACCSTAT_ACTIVEUSER     = 1  // Active
		, ACCSTAT_PENDING        = 2  // Pending
		, ACCSTAT_INACTIVEUSER   = 3  // Inactive
		, ACCSTAT_SUSPENDED      = 4  // Suspended
		, ACCSTAT_DELETED        = 5  // Deleted
		, ACCSTAT_PENDINGBYADMIN = 6  // Pending by Admin 
		, ACCSTAT_NOTREGISTERED  = 7  // NOT REGISTERED
		, ACCSTAT_MAX            = 8
		;

	/**
	 * The int values passed to ErrorResponseWithMsg, which forwards them as the second argument of
	 * onError.
	 */
	public final static int
		LOGIN_USER_NOT_EXIST     = 1,
		LOGIN_WRONG_PASSWORD     = 2,
		REGISTRATION_ALREADY_REGISTERED = 2
		;
	
	/**
	 * Nine names, one for each ACCSTAT value from 0 to 8, in value order; accStatToStr depends on
	 * that order.
	 */
	private static final String[] mAccStatStr = {
		  "ACCSTAT_NULL"
		, "ACCSTAT_ACTIVEUSER"
		, "ACCSTAT_PENDING"
		, "ACCSTAT_INACTIVEUSER"
		, "ACCSTAT_SUSPENDED"
		, "ACCSTAT_DELETED"
		, "ACCSTAT_PENDINGBYADMIN"
		, "ACCSTAT_NOTREGISTERED"
		, "ACCSTAT_MAX"
	};
	
	/**
	 * Thirteen names, one for each REGCODE value from 0 to 12, in value order; regCodeToStr
	 * depends on that order.
	 */
	private static final String[] mRegCodeStr = {
		"REGCODE_NULL"
	  , "REGCODE_SOMEERROR"
	  , "REGCODE_ALREADYREGISTERED"
	  , "REGCODE_NOTREGISTERED"
	  , "REGCODE_INVALIDREG"
	  , "REGCODE_INVALIDORGID"
	  , "REGCODE_AUTHERROR"
	  , "REGCODE_ACCACTIVATED"
	  , "REGCODE_LIMITOPS"
	  , "REGCODE_INVALIDEMAIL"
	  , "REGCODE_ACCSUSPENDED"
	  , "REGCODE_HASOLDACC"
	  , "REGCODE_MAX"
	};

	/**
	 * One numbering covers two uses. INIT, DEVCHECK and DEVCHECK_DONE drive the static
	 * device-check state. WAITFOR_LOGIN through FINAL are persisted under cfid_loginstate. FINAL
	 * is 100, above every other state.
	 */
	public final static int  // PinManager state
		  PINMAN_STATE_INIT           = 0
		, PINMAN_STATE_DEVCHECK       = 1
		, PINMAN_STATE_DEVCHECK_DONE  = 2
		, PINMAN_STATE_WAITFOR_LOGIN  = 3
		, PINMAN_STATE_WAITFOR_UPGRADE= 4
		, PINMAN_STATE_REGISTERED     = 5
		, PINMAN_STATE_WAITFOR_PROFILE= 6

		
		, PINMAN_STATE_FINAL          = 100
		;


	/**
	 * Used to post jobs and responses, send broadcasts, and read the device id and the PIN in
	 * secure preferences.
	 */
	private CatfishService      mService  = null;
	/**
	 * Null until setRestAPI runs. The device-check, login, register and activate workers all call
	 * it, so it must be set before run() reaches them.
	 */
	private CatfishRESTAPI      mRestAPI  = null; 

	/**
	 * Creation time in milliseconds, returned by getAge. Rescheduling does not reset it.
	 */
	private long           mAge  = 0;
	/**
	 * Only incremented and returned here.
	 */
	private int            mScheduleNum = 0; 

	private int     mOperation = OP_NULL;
	/**
	 * Null for a fresh registration; for an upgrade it is the current or old account PIN sent to
	 * the server. Login overwrites it with the PIN from secure preferences or from the server.
	 */
	private String  mUserPIN   = null;
	private String  mUserEmail = null;
	private String  mUserKey   = null;
	private String  mOrgId     = null;
	private String  mDeviceId  = null;
	/**
	 * Only the full constructor sets this; only activation reads it.
	 */
	private String  mActivationCode = null;
	
	/**
	 * Static, so every instance sees one device-check state. volatile and the synchronized
	 * accessors make each write visible to other threads.
	 */
	private volatile static int mPinManState = PINMAN_STATE_INIT;
	
	/**
	 * Null when the short constructor is used; every response class then does nothing.
	 */
	private ICatfishClientInterface  mClient = null;
	
	/**
	 * Any value outside 0..7 maps to the last entry. For example, 4 gives "ACCSTAT_SUSPENDED",
	 * while -1 or 8 give "ACCSTAT_MAX".
	 */
	public static String accStatToStr(int regstatus) {
		return (regstatus < ACCSTAT_MAX && regstatus >= 0) ? mAccStatStr[regstatus] : mAccStatStr[ACCSTAT_MAX]; 
	}

	/**
	 * For example, 11 gives "REGCODE_HASOLDACC", while 12 or -3 fall back to "REGCODE_MAX".
	 */
	public static String regCodeToStr(int regcode) {
		return (regcode < REGCODE_MAX && regcode >= 0) ? mRegCodeStr[regcode] : mRegCodeStr[REGCODE_MAX]; 
	}

	/**
	 * Used for device-check and account-check jobs, which need no client, email, key or PIN.
	 * mActivationCode stays null.
	 */
	public PinManagerV2 (CatfishService service, int operation, String orgid, String deviceid) {
		mService   = service;
		mOperation = operation;
		mDeviceId  = deviceid;
		mOrgId     = orgid;
		mUserEmail = null;
		mUserKey   = null;
		mClient    = null;
		mUserPIN   = null;
		mAge       = System.currentTimeMillis();
	}
	
	/**
	 * Used for login, registration, upgrade and activation. oldpin becomes mUserPIN, which
	 * registration sends and then compares with the server's PIN.
	 */
	public PinManagerV2 (CatfishService service, ICatfishClientInterface client, int operation, String orgid, String deviceid, String email, String userkey, String oldpin, String actvcode) {
		mService   = service;
		mOperation = operation;
		mDeviceId  = deviceid;
		mOrgId     = orgid;
		mUserEmail = email;
		mUserKey   = userkey;
		mClient    = client;
		mUserPIN   = oldpin;
		mActivationCode = actvcode;
		mAge       = System.currentTimeMillis();
	}
	
	/**
	 * Private, so only this class's workers and dropRunnable move the device-check state.
	 */
	private static synchronized void setState(int state) {
		mPinManState = state;
	}

	public static synchronized int getState() {
		return mPinManState;
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		mRestAPI = restApi;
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
	public long getAge() {
		return mAge;
	}

	/**
	 * Device check resets the state to INIT so that a later deviceChecking call can start again.
	 * The four user operations broadcast the network-problem action and post onError to the
	 * client. OP_ACCOUNTCHECK has no case, so dropping it sends nothing.
	 */
	@Override
	public void dropRunnable() {
		switch (mOperation) {
			case OP_DEVICECHECK: {
				Log.d(TAG, "OPERATION: OP_DEVICECHECK: DROP");
				setState(PINMAN_STATE_INIT);
				break;
			}
			case OP_LOGINACCOUNT: {
				Log.d(TAG, "OPERATION: OP_LOGINACCOUNT: DROP");
				sendNetworkProblemBroadcast();
				postResponse(new ErrorResponse(mClient));
				break;
			}
			case OP_REGISTERACCOUNT: {
				Log.d(TAG, "OPERATION: OP_REGISTERACCOUNT: DROP");
				sendNetworkProblemBroadcast();
				postResponse(new ErrorResponse(mClient));
				break;
			}
			case OP_ACTIVATEACCOUNT: {
				Log.d(TAG, "OPERATION: OP_ACTIVATEACCOUNT: DROP");
				sendNetworkProblemBroadcast();
				postResponse(new ErrorResponse(mClient));
				break;
			}
			case OP_UPGRADEACCOUNT: {
				Log.d(TAG, "OPERATION: OP_UPGRADEACCOUNT: DROP");
				sendNetworkProblemBroadcast();
        postResponse(new ErrorResponse(mClient));
				break;
			}
		}
	}

	@UiThread
	public static void ui_accountChecking (CatfishService service) {
		// No device id is passed, because do_ui_account_check reads it from the service when it
		// has to start a device check.
		PinManagerV2 pinman = new PinManagerV2(service, OP_ACCOUNTCHECK, "A3D7", null);
		service.postToServiceHandler(pinman);
	}

	@UiThread
	public static void ui_loginAccount (CatfishService service, ICatfishClientInterface client, String email, String userkey) {
		// run() sends OP_LOGINACCOUNT to do_ui_paytrenLoginAccount, not do_ui_loginAccount.
		PinManagerV2 pinman = new PinManagerV2(service, client, OP_LOGINACCOUNT, "A3D7", service.getDeviceId_2(), email, userkey, null, null);
		service.postToServiceHandler(pinman);
	}

	@UiThread
	public static void ui_registerAccount (CatfishService service, ICatfishClientInterface client, String email, String userkey) {
		PinManagerV2 pinman = new PinManagerV2(service, client, OP_REGISTERACCOUNT, "A3D7", service.getDeviceId_2(), email, userkey, null, null);
		service.postToServiceHandler(pinman);
	}
	
	@UiThread
	public static void ui_activateAccount (CatfishService service, ICatfishClientInterface client, String email, String code) {
		// The device id is null; do_ui_activateAccount does not check it.
		PinManagerV2 pinman = new PinManagerV2(service, client, OP_ACTIVATEACCOUNT, "A3D7", null, email, null, null, code);
		service.postToServiceHandler(pinman);
	}
	
	@UiThread
	public static void ui_upgradeAccount (CatfishService service, ICatfishClientInterface client, String email, String userkey) {
		// The PIN from secure preferences wins, with the old account saved by the device check as
		// fallback. If both are null, run() rejects the upgrade with an error response.
		String oldaccount = CatfishService.getCatfishPreferences().getString("cfid_oldacc", null);
		String currentPIN = service.getCatfishIDFromSecurePref();

		if (currentPIN == null) {
			currentPIN = oldaccount;
		}

		PinManagerV2 pinman = new PinManagerV2(service, client, OP_UPGRADEACCOUNT, "A3D7", service.getDeviceId_2(), email, userkey, currentPIN, null);
		service.postToServiceHandler(pinman);
	}
	
	@UiThread
	public static void ui_setProfileIsComplete(CatfishService service) {
		// Always sets the profile-complete flag, but only moves WAITFOR_PROFILE to REGISTERED; any
		// other login state, such as FINAL, stays as it was. REGISTERED is the state that
		// activation requires.
		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		int loginstate = prefs.getInt("cfid_loginstate", PINMAN_STATE_INIT);
		
		prefs.edit().putBoolean("cfid_profile_complete", true).commit();
		
		if (loginstate == PINMAN_STATE_WAITFOR_PROFILE) {
			prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_REGISTERED).commit();
		}
	}

	/**
	 * Posts a device check only while the state is INIT; otherwise the call is only logged.
	 * do_device_check tests again because the state can change before the posted job runs.
	 */
	public static void deviceChecking (CatfishService service, String orgid, String deviceid) {
		if (getState() != PINMAN_STATE_INIT) {
			Log.d(TAG, "PinManager is not at initial state.");
		} else {
			PinManagerV2 pinman = new PinManagerV2(service, OP_DEVICECHECK, orgid, deviceid);
			service.postToServiceHandler(pinman);
		}
	}

	@Override
	public void run() {
		switch (mOperation) {
			case OP_DEVICECHECK:
				do_device_check();
				break;
			case OP_ACCOUNTCHECK:
				do_ui_account_check();
				break;
			case OP_REGISTERACCOUNT:
				do_ui_registerAccount();
				break;
			case OP_LOGINACCOUNT:
				do_ui_paytrenLoginAccount();
				break;
			case OP_UPGRADEACCOUNT:
				// REGISTER ACCOUNT WITH OLD PIN
				if (mUserPIN == null) {
					Log.e(TAG, "Account upgrade with current pin NULL is not allowed.");
          postResponse(new ErrorResponse(mClient));
					break;
				}
				do_ui_registerAccount();
				break;
			case OP_ACTIVATEACCOUNT:
				do_ui_activateAccount();
				break;
		}
	}
	
	@WorkerThread
	private void do_device_check() {
		// Resetting to INIT lets a waiting account check trigger a new device check rather than
		// wait forever.
		if (mDeviceId == null || mOrgId == null) {
			Log.d(TAG, "Invalid deviceid or orgid");
			setState(PINMAN_STATE_INIT);
			return;
		}
		
		// Another device-check job may have claimed the state since deviceChecking posted this
		// one.
		if (getState() != PINMAN_STATE_INIT) {
			Log.d(TAG, "PinManager is already checking the device.");
			return; // already running by other thread
		} else {
			setState(PINMAN_STATE_DEVCHECK);
		}

		String server = CatfishService.getRegistrationServer();
		// A blocking call on the worker thread. The result must be released with cleaningup on
		// every path.
		CatfishRESTAPI.CatfishResult result = mRestAPI.deviceCheck(server, mDeviceId, mOrgId);
		
    if (result.hasSuccess() == true) {
			Log.d(TAG, "Device check is okay: code: " + regCodeToStr(result.code) + ", status: " + accStatToStr(result.status));
			CatfishPreferences prefs = CatfishService.getCatfishPreferences();
			// These codes are persisted before the state turns DEVCHECK_DONE, so an account check
			// that sees DONE finds them stored. Each put commits on its own.
			prefs.edit().putInt("cfid_reg_status", result.code).commit();
			prefs.edit().putInt("cfid_acc_status", result.status).commit();
			// Written only when the server sends a PIN, so an earlier stored old account survives
			// a reply without one.
			if (result.userpin != null) {
				prefs.edit().putString("cfid_oldacc", result.userpin).commit();
			}
			setState(PINMAN_STATE_DEVCHECK_DONE);
			result.cleaningup();
			return;
    }
    
		// A failure reschedules this job, and the state still returns to INIT below, so the
		// rescheduled run passes the INIT guard again. A reply that is neither success nor failure
		// goes back to INIT with no retry.
		if (result.hasFailure() == true) {
			Log.d(TAG, "FAIL Registering to " + server + ": RESCHEDULE");
			mService.scheduleRunnableToService(this);
		}
		setState(PINMAN_STATE_INIT);
		result.cleaningup();
	}

	@WorkerThread
	private void do_ui_account_check() {
		if (mOrgId == null) {
			Log.d(TAG, "Invalid orgid");
			return;
		}
		
		if (getState() == PINMAN_STATE_INIT) {
			Log.d(TAG, "PinManager is not checking device or something error: TRY DEVICE CHECK");
			String deviceid = mService.getDeviceId_2();
			if (deviceid == null) {
				Log.d(TAG, "TRY DEVICE CHECK: Device id is invalid: CANCEL");
				return;
			}
			// The device check and this job are both queued; the rescheduled run then finds
			// DEVCHECK or DEVCHECK_DONE.
			deviceChecking(mService, mOrgId, deviceid);
			mService.scheduleRunnableToService(this);
		} else if (getState() != PINMAN_STATE_DEVCHECK_DONE) {
			Log.d(TAG, "PinManager is checking the device: WAIT");
			mService.scheduleRunnableToService(this);
		} else {
			CatfishPreferences prefs = CatfishService.getCatfishPreferences();
			int regstat = prefs.getInt("cfid_reg_status", REGCODE_NULL);
			int accstat = prefs.getInt("cfid_acc_status", ACCSTAT_NULL);
			String oldaccount = prefs.getString("cfid_oldacc", null);
			String currentPIN = mService.getCatfishIDFromSecurePref();

			if (currentPIN == null) {
				currentPIN = oldaccount;
			}

			// NOTREGISTERED leads to login. ALREADYREGISTERED leads to upgrade only when the
			// account status is NOTREGISTERED and a PIN is known, and to login otherwise.
			// HASOLDACC requires a PIN. Any other code is a registration error. For example,
			// regstat 2, accstat 7 and a known PIN give WAITFOR_UPGRADE.
			switch (regstat) {
			case REGCODE_NOTREGISTERED:
				prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_LOGIN).commit();
				mService.signalUIToLogin();
				break;
			case REGCODE_ALREADYREGISTERED:
				if (accstat == ACCSTAT_NOTREGISTERED && currentPIN != null) {
					prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_UPGRADE).commit();
					mService.signalUIToUpgrade(currentPIN);
				} else {
					prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_LOGIN).commit();
					mService.signalUIToLogin();
				}
				break;
			case REGCODE_HASOLDACC:
				if (currentPIN == null) {
					Log.d(TAG, "ERROR: Server state HASOLDACC but not send current nic");
					mService.signalUIRegistrationError();
					break;
				} 
				prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_UPGRADE).commit();
				mService.signalUIToUpgrade(currentPIN);
				break;
			default:
				Log.e(TAG, "ERROR: regcode: " + regCodeToStr(regstat) + ", accstat: " + accStatToStr(accstat));
				mService.signalUIRegistrationError();
				break;
			}
		}
	}

	@WorkerThread
	private void do_ui_loginAccount() {
		if (!(mOrgId != null && mUserEmail != null && mUserKey != null && mClient != null && mDeviceId != null)) {
			Log.e(TAG, "ERROR: Invalid parameters");
			return;
		}

		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		int loginstate = prefs.getInt("cfid_loginstate", PINMAN_STATE_INIT);

		// The old status is removed before the request, so a login that fails leaves no stale
		// status behind.
		prefs.edit().remove("cfid_acc_status").commit();

		// cfid_loginstate defaults to INIT when missing, so login is refused until an account
		// check has stored a state.
		if (loginstate == PINMAN_STATE_INIT) {
			Log.e(TAG, "ERROR: Login not allowed at INIT state");
			postResponse(new PinManagerRespon(mClient, null, REGCODE_SOMEERROR));
			return;
		}

		String server = CatfishService.getRegistrationServer();
		CatfishRESTAPI.CatfishResult result = mRestAPI.loginBraderaAccount(server, mUserEmail, mUserKey, mDeviceId);
		
    if (result.hasSuccess()) {
	    // hasSuccess alone is not enough; the server code must also be 0.
	    if (result.code != REGCODE_SUCCESS) {
			  Log.e(TAG, "ERROR: Server error = " + regCodeToStr(result.code) + ": DROP");
			  postResponse(new PinManagerRespon(mClient, null, result.code));
			  result.cleaningup();
			  return;
	    }
	    if (result.userpin == null) {
			  Log.e(TAG, "ERROR: Server return NULL for user pin: DROP");
			  postResponse(new PinManagerRespon(mClient, null, result.code));
			  result.cleaningup();
			  return;
	    }
	    int accstat = result.status;

			prefs.edit().putInt("cfid_acc_status", accstat).commit();
			
			Log.d(TAG, "LOGIN SUCCESS: user pin = " + result.userpin + ", accstat: " + accStatToStr(accstat));
			
			if (accstat == ACCSTAT_ACTIVEUSER) {
				prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_FINAL).commit();
				prefs.edit().putInt("cfid_prev_loginstate", PINMAN_STATE_FINAL).commit();
			} else {
				prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_REGISTERED).commit();
				prefs.edit().putInt("cfid_prev_loginstate", PINMAN_STATE_REGISTERED).commit();
			}

			prefs.edit().putBoolean("cfid_profile_complete", true).commit();
			if (result.session != null) {
				mService.setUserSession(result.session);
			}
			mUserPIN = mService.getCatfishIDFromSecurePref();
			// The restore only runs when the PIN changed, and setUserPIN receives the resulting
			// PIN either way.
			if (result.userpin != null && !result.userpin.equals(mUserPIN)) {
				mUserPIN = result.userpin;
				mService.postToServiceHandler(new RestoreUserProfile(mService, mClient, mUserPIN));
			}
			mService.setUserPIN(mUserPIN);
			postResponse(new PinManagerRespon(mClient, null, REGCODE_SUCCESS));
			result.cleaningup();			
			return;
		}
		
		// A failure reschedules. Any other reply falls through to the error response with the
		// server code.
		if (result.hasFailure() == true) {
			Log.d(TAG, "FAIL Login to " + server + ": RESCHEDULE");
			mService.scheduleRunnableToService(this);
			result.cleaningup();
			return;
		}
		
		Log.e(TAG, "ERROR: Server error = " + regCodeToStr(result.code) + ": DROP");
		postResponse(new PinManagerRespon(mClient, null, result.code));
		result.cleaningup();
	}

	@WorkerThread
	private void do_ui_paytrenLoginAccount() {
		if (!(mOrgId != null && mUserEmail != null && mUserKey != null && mClient != null && mDeviceId != null)) {
			Log.e(TAG, "ERROR: Invalid parameters");
			return;
		}

		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		int loginstate = prefs.getInt("cfid_loginstate", PINMAN_STATE_INIT);

		prefs.edit().remove("cfid_acc_status").commit();

		if (loginstate == PINMAN_STATE_INIT) {
			Log.e(TAG, "ERROR: Login not allowed at INIT state");
			postResponse(new ErrorResponse(mClient));
			return;
		}

		String server = CatfishService.getRegistrationServer();
		// The device id comes from the service singleton, not from mDeviceId, although mDeviceId
		// must be non-null to get this far.
		CatfishRESTAPI.CatfishResult result = mRestAPI.activatePaytrenId("https://www.login-service.example/andro/login.php" ,mUserEmail, mUserKey, CatfishService.getServiceInstance().getDeviceId_2());
		
    if (result.hasSuccess()) {
	    // The status is fixed to active, so a successful first call always records FINAL in both
	    // login-state keys.
	    int accstat =  ACCSTAT_ACTIVEUSER;

			prefs.edit().putInt("cfid_acc_status", accstat).commit();
			
			Log.d(TAG, "LOGIN SUCCESS: user pin = " + result.userpin + ", accstat: " + accStatToStr(accstat));
			
			if (accstat == ACCSTAT_ACTIVEUSER) {
				prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_FINAL).commit();
				prefs.edit().putInt("cfid_prev_loginstate", PINMAN_STATE_FINAL).commit();
			} else {
				prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_REGISTERED).commit();
				prefs.edit().putInt("cfid_prev_loginstate", PINMAN_STATE_REGISTERED).commit();
			}

			prefs.edit().putBoolean("cfid_profile_complete", true).commit();

			// The client hears about the login before the second request is made.
			postResponse(new PaytrenLoginResponse(mClient));

			// result is replaced. A success updates the PIN and may start a profile restore. Any
			// other reply is released and set to null, so no session is saved, yet SuccessResponse
			// is still posted below.
			result = mRestAPI.registerCustomCobranding("203.0.113.3:8000", mUserEmail, "0", mService.getDeviceId_2());
		    
		  if (result.hasSuccess() == true) {
	    	mUserPIN = mService.getCatfishIDFromSecurePref();
	    	Log.d(TAG, "username:" + result.username + " result.userpin:" + result.userpin);
				if (result.userpin != null && !result.userpin.equals(mUserPIN)) {
					mUserPIN = result.userpin;
					mService.postToServiceHandler(new RestoreUserProfile(mService, mClient, mUserPIN));
				}
				mService.setUserPIN(mUserPIN);
		  } else if (result.hasFailure() == true) {
				result.cleaningup();
				result = null;
			} else {
				Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
				result.cleaningup();
				result = null;
			}

			// The session is taken only from the second request's reply.
			if(result != null && result.session != null) {
				prefs.edit().putString("session_key", result.session).commit();
			}

			postResponse(new SuccessResponse(mClient));
			if (result != null) {
				result.cleaningup();
			}
			return;
		}
		
		// A failure of the first request reschedules the whole job, which repeats both requests.
		if (result.hasFailure() == true) {
			Log.d(TAG, "FAIL Login to " + server + ": RESCHEDULE");
			Log.d(TAG, "message1:" + result.message);
			mService.scheduleRunnableToService(this);
			result.cleaningup();
			return;
		}

		// A generic error forwards the server message with kind 0. Not-found and wrong-password
		// send kinds 1 and 2 with the default empty message.
		if (result.hasSomeError()) {
				Log.d(TAG, "message1:" + result.message);
				postResponse(new ErrorResponseWithMsg(mClient, result.message));

				result.cleaningup();
				return;
		} else if (result.hasNotFound()) {
			Log.d(TAG, "message1:" + result.message);
			postResponse(new ErrorResponseWithMsg(mClient, LOGIN_USER_NOT_EXIST));
			result.cleaningup();
			return;
		} else if (result.hasWrongPassword()) {
			Log.d(TAG, "message1:" + result.message);
			postResponse(new ErrorResponseWithMsg(mClient, LOGIN_WRONG_PASSWORD));
			result.cleaningup();		
			return;

		}
		// A reply matching none of the checks reaches the client as its raw code through
		// PinManagerRespon.
		Log.e(TAG, "do_ui_loginAccount UNKNOWN result");
		Log.e(TAG, "ERROR: Server error = " + regCodeToStr(result.code) + ": DROP");
		postResponse(new PinManagerRespon(mClient, null, result.code));
		result.cleaningup();
	}

	@WorkerThread
	private void do_ui_registerAccount() {
		if (!(mOrgId != null && mUserEmail != null && mUserKey != null && mClient != null && mDeviceId != null)) {
			Log.e(TAG, "ERROR: Invalid parameters");
			return;
		}

		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		int loginstate = prefs.getInt("cfid_loginstate", PINMAN_STATE_INIT);
		
		// Cleared first so a failed attempt leaves no stale status.
		prefs.edit().remove("cfid_acc_status").commit();

		if (loginstate == PINMAN_STATE_INIT) {
			Log.e(TAG, "ERROR: Register not allowed at INIT state");
			postResponse(new PinManagerRespon(mClient, null, REGCODE_SOMEERROR));
			return;
		}

		String server = CatfishService.getRegistrationServer();
		// mUserPIN is null for a new account and the old PIN for an upgrade.
		CatfishRESTAPI.CatfishResult result = mRestAPI.registerBraderaAccount(server, mUserEmail, mUserKey, mDeviceId, mUserPIN);
		
    if (result.hasSuccess()) {
      if (result.code != REGCODE_SUCCESS) {
        Log.e(TAG, "ERROR: Server error = " + regCodeToStr(result.code) + ": DROP");
        postResponse(new PinManagerRespon(mClient, null, result.code));
        result.cleaningup();
        return;
      }
      if (result.userpin == null) {
        Log.e(TAG, "ERROR: Server return NULL for user pin: DROP");
        postResponse(new PinManagerRespon(mClient, null, result.code));
        result.cleaningup();
        return;
      }
      Log.d(TAG, "REGISTER SUCCESS: user pin = " + result.userpin);
      // Cek apakah server memberi nic
      if (result.userpin == null) {
        Log.e(TAG, "ERROR: Server send null nic");
        postResponse(new PinManagerRespon(mClient, null, result.code));
        result.cleaningup();
        return;
      }
      // Cek apakah nic lama = null atau nic baru = nic lama;
      if (mUserPIN != null && !mUserPIN.equals(result.userpin)) {
        Log.e(TAG, "ERROR: Server send null nic");
        postResponse(new PinManagerRespon(mClient, null, result.code));
        result.cleaningup();
        return;
      }
      
      int accstat = result.status;

      prefs.edit().putInt("cfid_acc_status", accstat).commit();
      // Registration stops at WAITFOR_PROFILE; activation stays refused until the profile is
      // marked complete.
      prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_PROFILE).commit();
      mService.setUserPIN(result.userpin);
      postResponse(new PinManagerRespon(mClient, null, REGCODE_SUCCESS));
      result.cleaningup();
      return;
    }
    
    if (result.hasFailure() == true) {
      Log.d(TAG, "FAIL Registering to " + server + ": RESCHEDULE");
      mService.scheduleRunnableToService(this);
      result.cleaningup();
      return;
    }
		
		// Reached when the reply is neither success nor failure.
		Log.e(TAG, "do_ui_registerAccount UNKNOWN result");
		Log.e(TAG, "ERROR: Server error = " + regCodeToStr(result.code) + ": DROP");
		postResponse(new PinManagerRespon(mClient, null, result.code));
		result.cleaningup();
	}
	
	@WorkerThread
	private void do_ui_activateAccount() {
		if (!(mOrgId != null && mUserEmail != null && mActivationCode != null && mClient != null)) {
			Log.e(TAG, "ERROR: Invalid parameters");
			return;
		}

		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		int loginstate = prefs.getInt("cfid_loginstate", PINMAN_STATE_INIT);
		
    // For example, WAITFOR_PROFILE (6) is rejected until ui_setProfileIsComplete runs, and FINAL
    // (100) is rejected after activation.
    if (loginstate != PINMAN_STATE_REGISTERED) {
			Log.e(TAG, "ERROR: Activation at wrong state: " + loginstate + ", expected: " + PINMAN_STATE_REGISTERED);
			postResponse(new ErrorResponse(mClient));
			return;
		}
    
		String server = CatfishService.getRegistrationServer();
		CatfishRESTAPI.CatfishResult result = mRestAPI.activateBraderaUser(server, mUserEmail, mActivationCode);
		
    if (result.hasSuccess()) {
      // A success reply with a code other than 0 still counts as an error.
      if (result.code != REGCODE_SUCCESS) {
        Log.e(TAG, "ERROR: Server error = " + regCodeToStr(result.code) + ": DROP");
        postResponse(new ErrorResponse(mClient));
        result.cleaningup();
        return;
      }
      
      Log.d(TAG, "ACTIVATION ACCOUNT SUCCESS: user pin = " + result.userpin + ", code:" + mActivationCode);
      
        prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_FINAL).commit();
        mService.setUserPIN(result.userpin);
        postResponse(new SuccessResponse(mClient));
        
        result.cleaningup();
        return;
    } else if (result.hasFailure() == true) {
      Log.d(TAG, "FAIL Activation Account to " + server + ": RESCHEDULE");
      mService.scheduleRunnableToService(this);
      result.cleaningup();
      return;

    }  else {
      Log.d(TAG, "ERROR Activation Account to " + server + ": DROP");
      postResponse(new ErrorResponse(mClient));
      result.cleaningup();
      return;
    } 
	}
	
	/**
	 * Sends a fixed action with no extras.
	 */
	private void sendNetworkProblemBroadcast() {
		Intent intent = new Intent("com.bradera.ui.ACTION_UI_REGISTER_NETWORKPROBLEM");
		mService.sendBroadcast(intent);
	}

	/**
	 * Response Runnables go to the main handler, so client callbacks run on its thread and not on
	 * the worker.
	 */
	private void postResponse(Runnable runnable) {
		mService.postToMainHandler(runnable);
	}
	
	/**
	 * Checks the client at run time, not when posting, because the client may finish in between.
	 * Every response class below follows the same check.
	 */
	private static class ErrorResponse implements Runnable {
		private ICatfishClientInterface   mClient = null;
		
		public ErrorResponse(ICatfishClientInterface client) {
			mClient = client;
		}
		@Override
		public void run() {
			if (mClient != null && mClient.isFinish() == false) {
				mClient.onError();
			}
		}
	}

	/**
	 * Calls onPaytrenLoginMessage on a live client.
	 */
	private static class PaytrenLoginResponse implements Runnable {
		private ICatfishClientInterface   mClient = null;
		
		public PaytrenLoginResponse(ICatfishClientInterface client) {
			mClient = client;
		}
		@Override
		public void run() {
			if (mClient != null && mClient.isFinish() == false) {
				mClient.onPaytrenLoginMessage();
			}
		}
	}

	/**
	 * Calls onSuccess on a live client.
	 */
	private static class SuccessResponse implements Runnable {
		private ICatfishClientInterface   mClient = null;
		
		public SuccessResponse(ICatfishClientInterface client) {
			mClient = client;
		}
		@Override
		public void run() {
			if (mClient != null && mClient.isFinish() == false) {
				mClient.onSuccess();
			}
		}
	}

	/**
	 * Each constructor fills either the message or the error kind. The other field keeps its
	 * default of "" or 0, and onError always receives both.
	 */
	private static class ErrorResponseWithMsg implements Runnable {
		private ICatfishClientInterface   mClient = null;
		private String  mMsg = "";
		private int mErrorState = 0;

		public ErrorResponseWithMsg(ICatfishClientInterface client, int jenis) {
			mClient = client;
			mErrorState = jenis;
		}

		public ErrorResponseWithMsg(ICatfishClientInterface client, String msg) {
			mClient = client;
			mMsg = msg;
		}

		@Override
		public void run() {
			if (mClient != null && mClient.isFinish() == false) {
				mClient.onError(mMsg, mErrorState);
			}
		}
	}
		
	/**
	 * Sends the string under key 0 when it is non-null, and the int under key 1 when it is 0 or
	 * more. The calls in this document pass a null string, so only key 1 is sent.
	 */
	private static class PinManagerRespon implements Runnable {
		private String                    mStringData   = null;
		private int                       mIntegerData  = -1;
		private ICatfishClientInterface   mIfselfclient = null;
		
		public PinManagerRespon(ICatfishClientInterface client, String dataString, int dataInt) {
			mIfselfclient = client;
			mStringData   = dataString;
			mIntegerData  = dataInt;
		}
		
		@Override
		public void run() {
			if (mIfselfclient != null && mIfselfclient.isFinish() == false) {
				if (mStringData != null) {
					mIfselfclient.onObjectResponse(0, mStringData, 0);
				}
				if (mIntegerData >= 0) {
					mIfselfclient.onObjectResponse(1, mIntegerData, 0);
				}
			}
		}		
	}

	/**
	 * Forwards mStringData under key 2, 3, 4 or 5 when mKey has that value. Any other value,
	 * including the initial -1, posts nothing.
	 */
	private static class PaytrenLoginRespon implements Runnable {
		private String                    mStringData   = null;
		private int                       mIntegerData  = -1;
		private ICatfishClientInterface   mIfselfclient = null;
		private int                       mKey = -1;
		
		public PaytrenLoginRespon(ICatfishClientInterface client, String dataString, int dataInt) {
			mIfselfclient = client;
			mStringData   = dataString;
			mIntegerData  = dataInt;
		}
		
		@Override
		public void run() {
			if (mIfselfclient != null && mIfselfclient.isFinish() == false) {
				switch(mKey) {
					case 2:
						mIfselfclient.onObjectResponse(2, mStringData, 0);
						break;
					case 3:
						mIfselfclient.onObjectResponse(3, mStringData, 0);
						break;
					case 4:
						mIfselfclient.onObjectResponse(4, mStringData, 0);
						break;
					case 5:
						mIfselfclient.onObjectResponse(5, mStringData, 0);
						break;
				}
			}
		}		
	}
	
	/**
	 * Stages reached in order, each by reposting the same instance. Stage 0 restores the profile
	 * info, stage 1 the user data, stage 2 requests the friend list, and stage 3 restores groups
	 * and signals completion. A failure retries the current stage.
	 */
	private static class RestoreUserProfile implements Runnable, IDropableRunnable {
		private CatfishService      mService = null;
		private CatfishRESTAPI      mRestAPI = null; 
		
		private long           mAge  = 0;
		private int            mScheduleNum = 0; 
		
		private String         mServerHost = null;
		private ICatfishClientInterface   mClient = null;
		
		/**
		 * Lives on the instance, so it survives reposting and rescheduling.
		 */
		private int            mStage    = 0;
		private String         mUserPIN  = null;
		private boolean        mRestoreAllFriends = true;
		
		public RestoreUserProfile(CatfishService service, ICatfishClientInterface client, String userpin) {
			mService = service;
			mClient = client;
			mAge = System.currentTimeMillis();
			mUserPIN = userpin;
		}
		
		/**
		 * These values are stored in mStage and chosen by run()'s switch.
		 */
		private static final int RESTORE_USRPROFILE_STAGE0 = 0;
		private static final int RESTORE_USRPROFILE_STAGE1 = 1;
		private static final int RESTORE_USRPROFILE_STAGE2 = 2;
		private static final int RESTORE_USRPROFILE_STAGE3 = 3;

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			mRestAPI = restApi;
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
		public long getAge() {
			return mAge;
		}

		/**
		 * Empty, so a dropped restore notifies nobody.
		 */
		@Override
		public void dropRunnable() {
		}
		
		@Override
		public void run() {
			// The host is resolved on the first run only; do_retry replaces it later.
			if (mServerHost == null) {
				mServerHost = CatfishService.getCurrentServerHost();
			}
			
			// Without a PIN none of the requests can be made, so the job ends quietly.
			if (mUserPIN == null) {
				Log.e(TAG, "ERROR: RestoreUserProfile can't running with NULL userpin");
				return;
			} 
			
			switch (mStage) {
				case RESTORE_USRPROFILE_STAGE0:
					Log.d(TAG, "STAGE0: Restore user profile");
					do_restore_userprofile();
					break;
				case RESTORE_USRPROFILE_STAGE1:
					Log.d(TAG, "STAGE1: Restore user data");
					do_restore_userdata();
					break;
				case RESTORE_USRPROFILE_STAGE2:
					Log.d(TAG, "STAGE2: Restore All Friends");
					do_restore_allfriends();
					break;
				case RESTORE_USRPROFILE_STAGE3:
					Log.d(TAG, "STAGE3: Restore Group Data");
					do_restore_group_data();
					break;
		  }
		}
		
		@WorkerThread
		private void gonext_stage(int stage) {
			if (mStage == stage) {
				Log.e(TAG, "ERROR: RestoreUserProfile in circular stage call: DROP");
			} else {
				mStage = stage;
				mService.postToServiceHandler(this);
			}
		}
		
		@WorkerThread
		private void do_retry() {
			// Retries use getServerHost rather than the host from the first run.
			mServerHost = CatfishService.getServerHost();
			mService.scheduleRunnableToService(this);
		}
		
		@WorkerThread
		private void do_restore_userprofile() {
			// The PIN is passed as both user arguments.
			CatfishRESTAPI.CatfishResult result = mRestAPI.getUserProfileInfo(mServerHost, mUserPIN, mUserPIN);
    	
    	if (result.hasSuccess()) {
      	// The profile is set only when the username is non-empty.
      	if (result.username != null && result.username.length() > 0) {
      		mService.setUserProfile(result.username, result.userstatus, result.object_sequence);
        }
        // The photo download is queued as a separate job and does not hold back the next stage.
        if (result.photoavailable) {
        	do_get_userprofile_photo();
        }
      	gonext_stage(RESTORE_USRPROFILE_STAGE1);
      	result.cleaningup();
        return;
    	}
    	// Not-found counts as finished. It signals registration complete and skips every later
    	// stage.
    	if (result.hasNotFound() == true) {
				mService.signalUIRegistrationComplete();

        result.cleaningup();
				return;
			} 
    	
      if (result.hasFailure() == true) {
				Log.d(TAG, "FAIL Get User Profile Info from " + mServerHost + ": RESCHEDULE");
				do_retry();
				result.cleaningup();
				return;
      }
      // Any other reply reports an error to the client and ends the restore.
      postResponse(new ErrorResponse(mClient));
    	result.cleaningup();
    	return;
		}

		@WorkerThread
		private void do_restore_userdata() {
			CatfishRESTAPI.CatfishResult result = mRestAPI.getUserDataProfile(mServerHost, mUserPIN, mUserPIN);
    	
    	// A reply that is neither success nor failure still advances to stage 2 without writing
    	// anything.
    	if (result.hasSuccess()) {
    		write_userdata_to_db(result);
      } else if (result.hasFailure() == true) {
				Log.d(TAG, "FAIL to restore user data from " + mServerHost + ": RESCHEDULE");
				do_retry();
				result.cleaningup();
				return;
      }
      
      gonext_stage(RESTORE_USRPROFILE_STAGE2);
      result.cleaningup();
		}
		
		private void write_userdata_to_db(CatfishRESTAPI.CatfishResult result) {
			// Fills a pooled message and hands a ref copy to the DB handler, then recycles its
			// own. StoreUserDataToDB recycles the copy.
			CatfishMessageObject msg = CatfishMessageObject.obtain();
			msg.senderpin = mUserPIN;
			msg.rcvtimestamp = result.timestamp;
			msg.message = result.data_json;
			
			mService.postToDBHandler(new StoreUserDataToDB(mService, msg.getRefCopy()));
      msg.recycle();
		}
		
		@WorkerThread
		private void do_get_userprofile_photo() {
			mService.postToServiceHandler(new PPFDownloadExecutor(mService, mServerHost, mUserPIN, mUserPIN, true), 2);
		}
		
		@WorkerThread
		private void do_restore_allfriends() {
			// The executor gets whichever client is registered for that action, which may be null.
			ICatfishClientInterface client = mService.getCallBack("com.bradera.action.DEVICEIDREGISTERED");
			CatfishMessageObject msg = CatfishMessageObject.obtain();
			msg.userpin = mUserPIN;
			CatfishUIBinder binder = new CatfishUIBinder(mService);
			mService.postToServiceHandler(
				new CUIServiceExecutor(binder, client, mServerHost, msg.getRefCopy(), CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_REQUEST_ALL_FRIENDPIN)
			);
			msg.recycle();
			// Advances right after queuing, without waiting for the friend request.
			gonext_stage(RESTORE_USRPROFILE_STAGE3);
		}
		
		@WorkerThread
		private void do_restore_group_data() {
			CatfishMessageObject msg = CatfishMessageObject.obtain();
			msg.userpin = mUserPIN;
			// Uses the static host and the static user PIN from CatfishService, and hands msg over
			// directly rather than as a ref copy.
			mService.postToServiceHandler(
				new PoolTopicBackupExecutor(mService, CatfishService.getCurrentServerHost(), null, CatfishService.getUserPIN(), null, msg, PoolTopicBackupExecutor.ACTION_TYPE_RESTORE_ALL)				
			);
			// Signalled once the group restore is queued, not once it finishes.
			mService.signalUIRegistrationComplete();
		}

		private void postResponse(Runnable runnable) {
			mService.postToMainHandler(runnable);
		}
	}

	/**
	 * Runs on the DB handler. It skips the write when the sender PIN or the JSON is empty, and
	 * recycles the message it was given on every path.
	 */
	private static class StoreUserDataToDB implements Runnable {
		private CatfishService      mService = null;
		private CatfishMessageObject mMsg = null;
		
		public StoreUserDataToDB(CatfishService service, CatfishMessageObject msg) {
			mService = service;
			mMsg = msg;
		}
		
		@Override
		public void run() {
			if (mMsg.senderpin == null || mMsg.senderpin.length() <= 0) {
				mMsg.recycle();
				return;
			}
			if (mMsg.message == null || mMsg.message.length() <= 0) {
				mMsg.recycle();
				return;
			}
			// mService   - mMsg is getcopyref
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			fds.updateFriendDataProfile(mMsg);
			mMsg.recycle();
		}
	}
}
