/*
 * Runs the device, account, phone and email registration steps of the service as jobs queued on
 * the service handler. The ui_ helpers other than ui_setProfileIsComplete, plus deviceChecking,
 * build an instance that holds one operation code and its inputs and post it; run() then sends it
 * to one worker method. Worker methods call the REST API and record progress in preferences such
 * as cfid_loginstate, cfid_acc_status, cfid_reg_status and cfid_oldacc. They reach the client by
 * posting PinManagerRespon, ErrorResponse or SuccessResponse to the main handler. A static state
 * shared by all instances tracks the device check, and the account check re-queues itself until
 * that check is done.
 */
package com.bradera.service;

import android.content.Intent;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.bradera.crypto.SimpleCrypto;
import com.bradera.pool.PoolTopicBackupExecutor;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * One queued job for one operation. The service must call setRestAPI before run, because every
 * worker method except the account check calls mRestAPI without a null check. When a call fails at
 * the network level, the job puts this same instance back in the queue, so its fields carry over
 * to the retry.
 */
public class AuthManagerV3 implements Runnable, IDropableRunnable
{
    private final static String TAG = AuthManagerV3.class.getSimpleName();

    /**
     * Operation codes stored in mOperation. run() and dropRunnable() switch on them, and each ui_
     * helper picks one when it builds an instance.
     */
    public  final static int OP_DEVICECHECK = 1;
    public  final static int OP_ACCOUNTCHECK = 2;
    public  final static int OP_LOGINACCOUNT = 3;
    public  final static int OP_REGISTERACCOUNT = 4;
    public  final static int OP_ACTIVATEACCOUNT = 5;
    public  final static int OP_UPGRADEACCOUNT = 6;
    public  final static int OP_NOTIFY_TO_VERIFY_PHONE = 7;
    public  final static int OP_VERIFY_PHONE = 8;
    public  final static int OP_REGISTER_PHONE = 9;
    public  final static int OP_REGISTER_EMAIL_ACCOUNT = 10;

    /**
     * Neither run nor dropRunnable has a case for this value, so an instance built with it does
     * nothing when run or dropped.
     */
    public  final static int OP_NULL = 0;

    //############### REGISTRATION STATUS
    public static final int REGISTRATION_STATUS_UNKNOWN =               0;
    /**
     * Account status values as the server returns them in result.status. The ACCSTAT_ names below
     * alias them, and mAccStatStr is indexed by them.
     */
    public static final int REGISTRATION_STATUS_REGISTERED_ACTIVE =     1;
    public static final int REGISTRATION_STATUS_REGISTERED_PENDING =    2;
    public static final int REGISTRATION_STATUS_REGISTERED_INACTIVE =   3;
    public static final int REGISTRATION_STATUS_SUSPENDED =             4;
    public static final int REGISTRATION_STATUS_DELETED =               5;
    public static final int REGISTRATION_STATUS_REGISTERED_PENDING_ADMIN =    6;
    public static final int REGISTRATION_STATUS_NOT_REGISTERED =        7;

    //############### REGISTRATION USERID TYPE
    public static final int REGISTRATION_USERID_TYPE_UNKNOWN =          0;
    public static final int REGISTRATION_USERID_TYPE_CUSTOM_ID =        1;
    public static final int REGISTRATION_USERID_TYPE_EMAIL =            2;
    public static final int REGISTRATION_USERID_TYPE_NIC =              3;
    public static final int REGISTRATION_USERID_TYPE_USERNAME =         4;
    public static final int REGISTRATION_USERID_TYPE_PHONE =            5;


    /**
     * Exclusive upper bounds for the two name tables. Each value is also the index of that table's
     * fallback name.
     */
    public final static int     ACCSTAT_MAX = 8;
    public final static int     REGCODE_MAX = 12;


    /**
     * ACCSTAT_NULL is the default when cfid_acc_status has not been stored. The login and register
     * paths remove that key before they call the server.
     */
    public  final static int ACCSTAT_NULL = 0;
    public  final static int ACCSTAT_ACTIVEUSER = REGISTRATION_STATUS_REGISTERED_ACTIVE;
    public  final static int ACCSTAT_PENDING = REGISTRATION_STATUS_REGISTERED_PENDING;
    public  final static int ACCSTAT_INACTIVEUSER = REGISTRATION_STATUS_REGISTERED_INACTIVE;
    public  final static int ACCSTAT_SUSPENDED = REGISTRATION_STATUS_SUSPENDED;
    public  final static int ACCSTAT_DELETED = REGISTRATION_STATUS_DELETED;
    public  final static int ACCSTAT_PENDINGBYADMIN = REGISTRATION_STATUS_REGISTERED_PENDING_ADMIN;
    public  final static int ACCSTAT_NOTREGISTERED = REGISTRATION_STATUS_NOT_REGISTERED;

    /**
     * Names indexed by account status. The order must match the constant values. Entry 8 is the
     * fallback returned for out-of-range values.
     */
    private final static String mAccStatStr[] = {
            "ACCSTAT_NULL",                         //#0
            "ACCSTAT_ACTIVEUSER",                   //#1
            "ACCSTAT_PENDING",                      //#2
            "ACCSTAT_INACTIVEUSER",                 //#3
            "ACCSTAT_SUSPENDED",                    //#4
            "ACCSTAT_DELETED",                      //#5
            "ACCSTAT_PENDINGBYADMIN",                //#6
            "ACCSTAT_NOTREGISTERED",                 //#7
            "ACCSTAT_MAX"                           //#8
    };

    /**
     * REGCODE_NULL and REGCODE_SUCCESS share the value 0. So regCodeToStr(0) prints "REGCODE_NULL"
     * even for a success, and a missing cfid_reg_status reads back as success. do_ui_account_check
     * then treats it through its default error case.
     */
    public  final static int REGCODE_NULL = 0;
    public  final static int REGCODE_SUCCESS = 0;
    public  final static int REGCODE_SOMEERROR = 1;
    public  final static int REGCODE_ALREADYREGISTERED = 2;
    public  final static int REGCODE_NOTREGISTERED = 3;
    public  final static int REGCODE_INVALIDREG = 4;
    public  final static int REGCODE_INVALIDORGID = 5;
    public  final static int REGCODE_AUTHERROR = 6;
    public  final static int REGCODE_ACCACTIVATED = 7;
    public  final static int REGCODE_LIMITOPS = 8;
    public  final static int REGCODE_INVALIDEMAIL = 9;
    public  final static int REGCODE_ACCSUSPENDED = 10;
    public  final static int REGCODE_HASOLDACC = 11;

    /**
     * Names indexed by registration code. Index 0 serves both NULL and SUCCESS, and index 12 is
     * the fallback for out-of-range codes.
     */
    private final static String mRegCodeStr[] = {
            "REGCODE_NULL",                         //#0
            "REGCODE_SOMEERROR",                    //#1
            "REGCODE_ALREADYREGISTERED",            //#2
            "REGCODE_NOTREGISTERED",                //#3
            "REGCODE_INVALIDREG",                   //#4
            "REGCODE_INVALIDORGID",                 //#5
            "REGCODE_AUTHERROR",                    //#6
            "REGCODE_ACCACTIVATED",                 //#7
            "REGCODE_LIMITOPS",                     //#8
            "REGCODE_INVALIDEMAIL",                     //#9
            "REGCODE_ACCSUSPENDED",                     //#10
            "REGCODE_HASOLDACC",                     //#11
            "REGCODE_MAX"                           //#12
    };

    /**
     * Result codes sent to the client as the integer payload of PinManagerRespon. Raw server
     * result.code values go through the same payload, so a client can receive 1 from either
     * GENERALERROR or REGCODE_SOMEERROR.
     */
    public final static int SYNCHRONIZE_SERVICE_SUCCESS = 0;
    public final static int SYNCHRONIZE_SERVICE_GENERALERROR = 1;
    public final static int SYNCHRONIZE_SERVICE_NOTFOUND = 2;
    public final static int SYNCHRONIZE_SERVICE_INVALIDCONTEXT = 3;
    public final static int SYNCHRONIZE_SERVICE_INVALIDPARAMS = 4;
    public final static int SYNCHRONIZE_SERVICE_DBERROR = 5;
    public final static int SYNCHRONIZE_SERVICE_MEMORYALLOCERROR = 6;
    public final static int SYNCHRONIZE_RETURN_AUTHENTICATION_ERROR = 7;
    public final static int SYNCHRONIZE_RETURN_FOUND = 8;
    public final static int SYNCHRONIZE_RETURN_NOT_REGISTER = 9;

    /**
     * Set above the ranges of the other codes so the client can tell them apart. SETPROFILE asks
     * for a profile after a phone registration, and EVERYHTING_DONE ends a phone login.
     */
    public final static int SYNCHRONIZE_SETPROFILE = 1000;
    public final static int SYNCHRONIZE_EVERYHTING_DONE = 1001;
    
    /**
     * INIT, DEVCHECK and DEVCHECK_DONE are the only values held by the static mPinManState. The
     * other values are written to the cfid_loginstate preference, and INIT is the default when
     * that preference is read back.
     */
    public final static int PINMAN_STATE_INIT      = 0;
    public final static int PINMAN_STATE_DEVCHECK  = 1;
    public final static int PINMAN_STATE_DEVCHECK_DONE     = 2;
    public final static int PINMAN_STATE_WAITFOR_LOGIN     = 3;
    public final static int PINMAN_STATE_WAITFOR_UPGRADE   = 4;
    public final static int PINMAN_STATE_REGISTERED    = 5;
    public final static int PINMAN_STATE_WAITFOR_PROFILE =  6;
    public final static int PINMAN_STATE_FINAL         = 100;

    /**
     * Shared by every instance and every thread. Writes go through synchronized setState, but
     * check-then-set sequences in callers are separate calls.
     */
    private volatile static int mPinManState = PINMAN_STATE_INIT;

    /**
     * Owning service. It supplies preferences, handlers, stored identifiers and the UI signals.
     */
    private CatfishService mService = null;
    /**
     * Set only through setRestAPI before run.
     */
    private CatfishRESTAPI mRestAPI = null;

    /**
     * Creation time in milliseconds, reported through getAge.
     */
    private long mAge = 0;
    /**
     * Counts scheduling attempts. It only grows, through incraseScheduleNum.
     */
    private int mScheduleNum = 0;
    private int mOperation = 0;
    /**
     * Holds the old PIN for an upgrade. The login and phone paths overwrite it with the stored PIN
     * or the server's PIN.
     */
    private String mUserPIN = null;
    private String mUserEmail = null;
    /**
     * Holds the password as the user typed it. do_register_email_account hashes it with SHA1
     * before sending.
     */
    private String mUserKey = null;
    private String mOrgId = null;
    private String mDeviceId = null;
    /**
     * Holds either an email activation code or a phone verification code, depending on the
     * operation.
     */
    private String mActivationCode = null;
    private String mPhoneNumber = null;
    private ICatfishClientInterface mClient = null;

    /**
     * Used for the device check and the account check. It leaves email, key, client and PIN null,
     * and activation code and phone keep their field defaults of null.
     */
    public AuthManagerV3(CatfishService service, int operation, String orgid, String deviceid) {
        mService = service;
        mOperation = operation;
        mDeviceId = deviceid;
        mOrgId = orgid;
        mUserEmail = null;
        mUserKey = null;
        mClient = null;
        mUserPIN = null;

        mAge = System.currentTimeMillis();
    }

    /**
     * Full constructor used by the user-facing helpers. oldpin goes into mUserPIN, and actvcode is
     * shared by email activation and phone verification.
     */
    public AuthManagerV3(CatfishService service, ICatfishClientInterface client, int operation, String orgid, String deviceid, String email, String userkey, String oldpin, String actvcode, String phone)
    {
        mService = service;
        mOperation = operation;
        mDeviceId = deviceid;
        mOrgId = orgid;
        mUserEmail = email;
        mUserKey = userkey;
        mClient = client;
        mUserPIN = oldpin;
        mActivationCode = actvcode;
        mPhoneNumber = phone;

        mAge = System.currentTimeMillis();
    }


    /**
     * Maps a status to its name and sends anything outside 0..7 to the last entry. For example, 3
     * gives "ACCSTAT_INACTIVEUSER", while -1, 8 or 42 give "ACCSTAT_MAX".
     */
    public static String accStatToStr(int regstatus) {
        if (regstatus < ACCSTAT_MAX && regstatus >= 0)
            return mAccStatStr[regstatus];
        else
            return mAccStatStr[ACCSTAT_MAX];
    }

    /**
     * Same lookup for registration codes. For example, 6 gives "REGCODE_AUTHERROR", 0 gives
     * "REGCODE_NULL", and 12 or -3 give "REGCODE_MAX".
     */
    public static String regCodeToStr(int regcode) {
        if (regcode < REGCODE_MAX && regcode >= 0)
            return mRegCodeStr[regcode];
        else
            return mRegCodeStr[REGCODE_MAX];
    }

    /**
     * Static synchronized, so it locks the class object. Together with volatile, a new state is
     * visible to the next getState on any thread.
     */
    private static synchronized void setState(int state) {
        mPinManState = state;
    }

    public static synchronized int getState() {
        return mPinManState;
    }

    /**
     * Gives the job the REST client it must use. This has to happen before run.
     */
    @Override
    public void setRestAPI(CatfishRESTAPI restApi) {
        mRestAPI = restApi;
    }

    /**
     * Only increases the counter. Nothing in this class reads it except getScheduleNum.
     */
    @Override
    public void incraseScheduleNum() {
        ++mScheduleNum;
    }

    @Override
    public int getScheduleNum() {
        return mScheduleNum;
    }

    /**
     * Returns the creation time set in the constructor. Re-queueing does not reset it.
     */
    @Override
    public long getAge() {
        return mAge;
    }

    /**
     * Called when the job is given up instead of run. A dropped device check puts the shared state
     * back to INIT. Each user operation broadcasts a network problem and sends onError to its
     * client. OP_ACCOUNTCHECK has no case, so dropping it does nothing.
     */
    @Override
    public void dropRunnable()
    {
        switch (mOperation) {
            case OP_DEVICECHECK: {
                Log.d(TAG, "OPERATION: OP_DEVICECHECK: DROP");
                // Without this reset the state could stay at DEVCHECK. deviceChecking would then
                // refuse to start a new check, and the account check would keep waiting.
                setState(PINMAN_STATE_INIT);
            }
            break;
            case OP_LOGINACCOUNT: {
                Log.d(TAG, "OPERATION: OP_LOGINACCOUNT: DROP");
                // The broadcast is sent through the service before the client error is posted.
                sendNetworkProblemBroadcast();
                postResponse(new ErrorResponse(mClient));
            }
            break;
            case OP_REGISTERACCOUNT: {
                Log.d(TAG, "OPERATION: OP_REGISTERACCOUNT: DROP");
                sendNetworkProblemBroadcast();
                postResponse(new ErrorResponse(mClient));
            }
            break;
            case OP_ACTIVATEACCOUNT: {
                Log.d(TAG, "OPERATION: OP_ACTIVATEACCOUNT: DROP");
                sendNetworkProblemBroadcast();
                postResponse(new ErrorResponse(mClient));
            }
            break;
            case OP_UPGRADEACCOUNT: {
                Log.d(TAG, "OPERATION: OP_UPGRADEACCOUNT: DROP");
                sendNetworkProblemBroadcast();
                postResponse(new ErrorResponse(mClient));
            }
            break;

            case OP_NOTIFY_TO_VERIFY_PHONE: {
                Log.d(TAG, "OPERATION: OP_NOTIFY_TO_VERIFY_PHONE: DROP");
                sendNetworkProblemBroadcast();
                postResponse(new ErrorResponse(mClient));
            }
            break;
            case OP_VERIFY_PHONE: {
                Log.d(TAG, "OPERATION: OP_VERIFY_PHONE: DROP");
                sendNetworkProblemBroadcast();
                postResponse(new ErrorResponse(mClient));
            }
            break;
            case OP_REGISTER_PHONE: {
                Log.d(TAG, "OPERATION: OP_REGISTER_PHONE: DROP");
                sendNetworkProblemBroadcast();
                postResponse(new ErrorResponse(mClient));
            }
            break;
            case OP_REGISTER_EMAIL_ACCOUNT: {
                Log.d(TAG, "OPERATION: OP_REGISTER_EMAIL_ACCOUNT: DROP");
                sendNetworkProblemBroadcast();
                postResponse(new ErrorResponse(mClient));
            }
            break;
        }
    }

    /**
     * Asks the server to start verifying a phone number. Like the other ui_ helpers, it passes the
     * fixed org id literal "A3D7" and the service's device id.
     */
    @UiThread
    public static void ui_notifyToVerifyPhone(CatfishService service, ICatfishClientInterface client, String phone)
    {
        AuthManagerV3 pinman = new AuthManagerV3(service, client, OP_NOTIFY_TO_VERIFY_PHONE, "A3D7",
                service.getDeviceId_2(), null, null, null, null, phone);
        service.postToServiceHandler(pinman);
    }

    /**
     * The verification code travels in the activation-code slot of the constructor.
     * do_verify_phone reads it back from mActivationCode.
     */
    @UiThread
    public static void ui_verifyPhoneNumber(CatfishService service, ICatfishClientInterface client, String phone, String vercode)
    {
        AuthManagerV3 pinman = new AuthManagerV3(service, client, OP_VERIFY_PHONE, "A3D7",
                service.getDeviceId_2(), null, null, null, vercode, phone);
        service.postToServiceHandler(pinman);
    }

    /**
     * Also called from do_verify_phone on the worker thread when verification finds no PIN for the
     * number.
     */
    @UiThread
    public static void ui_registerWithPhone(CatfishService service, ICatfishClientInterface client, String phone)
    {
        AuthManagerV3 pinman = new AuthManagerV3(service, client, OP_REGISTER_PHONE, "A3D7",
                service.getDeviceId_2(), null, null, null, null, phone);
        service.postToServiceHandler(pinman);
    }

    /**
     * The password is stored as mUserKey and hashed only when the worker runs.
     */
    @UiThread
    public static void ui_registerEmailAccount(CatfishService service, ICatfishClientInterface client, String email, String password)
    {
        AuthManagerV3 pinman = new AuthManagerV3(service, client, OP_REGISTER_EMAIL_ACCOUNT, "A3D7",
                service.getDeviceId_2(), email, password, null, null, null);
        service.postToServiceHandler(pinman);
    }

    /**
     * Passes a null device id. do_ui_account_check fetches one from the service itself when it
     * needs to start a device check.
     */
    @UiThread
    public static void ui_accountChecking(CatfishService service){
        AuthManagerV3 pinman = new AuthManagerV3(service, OP_ACCOUNTCHECK, "A3D7",null);
        service.postToServiceHandler(pinman);
    }

    /**
     * Email and key are sent to the server unchanged. do_ui_loginAccount refuses to run if any of
     * org id, email, key, client or device id is null.
     */
    @UiThread
    public static void ui_loginAccount(CatfishService service, ICatfishClientInterface client, String email, String userkey)
    {
        AuthManagerV3 pinman = new AuthManagerV3(service, client, OP_LOGINACCOUNT, "A3D7",
                service.getDeviceId_2(), email, userkey, null, null, null);
        service.postToServiceHandler(pinman);
    }

    /**
     * Builds a fresh registration with no old PIN. That null PIN is what lets
     * do_ui_registerAccount skip its PIN-match check.
     */
    @UiThread
    public static void ui_registerAccount(CatfishService service, ICatfishClientInterface client, String email, String userkey)
    {
        AuthManagerV3 pinman = new AuthManagerV3(service, client, OP_REGISTERACCOUNT, "A3D7",
                service.getDeviceId_2(), email, userkey, null, null, null);
        service.postToServiceHandler(pinman);
    }

    /**
     * Passes a null device id, because do_ui_activateAccount does not check it.
     */
    @UiThread
    public static void ui_activateAccount(CatfishService service, ICatfishClientInterface client, String email, String code)
    {
        AuthManagerV3 pinman = new AuthManagerV3(service, client, OP_ACTIVATEACCOUNT, "A3D7",
                null, email, null, null, code, null);
        service.postToServiceHandler(pinman);
    }

    @UiThread
    public static void ui_upgradeAccount(CatfishService service, ICatfishClientInterface client, String email, String userkey)
    {
        // Prefers the PIN in secure preferences and falls back to cfid_oldacc as stored by the
        // device check. If both are null, run() refuses the upgrade with an ErrorResponse.
        String oldaccount = CatfishService.getCatfishPreferences().getString("cfid_oldacc", null);
        String currentPIN = service.getCatfishIDFromSecurePref();
        if (currentPIN == null) currentPIN = oldaccount;

        AuthManagerV3 pinman = new AuthManagerV3(service, client, OP_UPGRADEACCOUNT, "A3D7",
                service.getDeviceId_2(), email, userkey, currentPIN, null, null);
        service.postToServiceHandler(pinman);
    }

    /**
     * Runs on the calling thread rather than through a queue. It always marks the profile
     * complete. It moves cfid_loginstate from WAITFOR_PROFILE (6) to REGISTERED (5) and leaves any
     * other value as it was.
     */
    @UiThread
    public static void ui_setProfileIsComplete(CatfishService service) {
        CatfishPreferences prefs = CatfishService.getCatfishPreferences();

        int loginstate  = prefs.getInt("cfid_loginstate", PINMAN_STATE_INIT);
        prefs.edit().putBoolean("cfid_profile_complete", true).commit();

        if (loginstate == PINMAN_STATE_WAITFOR_PROFILE)
            prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_REGISTERED).commit();
    }

    //============================================= SUPPPORT FUNCTIONS ============================================
    public static void deviceChecking(CatfishService service, String orgid, String deviceid) {
        // Posts a device check only when the shared state is INIT. The worker tests the state
        // again, because it can change between posting and running.
        if (getState() != PINMAN_STATE_INIT) {
            Log.d(TAG, "PinManager is not at initial state.");
        } else {
            AuthManagerV3 pinman = new AuthManagerV3(service, OP_DEVICECHECK, orgid, deviceid);
            service.postToServiceHandler(pinman);
        }
    }

    @Override
    public void run() {
        switch (mOperation) {
            case OP_DEVICECHECK: {
                do_device_check();
            }break;
            case OP_ACCOUNTCHECK: {
                do_ui_account_check();
            }break;
            case OP_LOGINACCOUNT: {
                do_ui_loginAccount();
            }break;
            case OP_UPGRADEACCOUNT:
                // OP_REGISTERACCOUNT also passes a null PIN, so without this check an upgrade
                // would reach the server in exactly the same form as a fresh registration.
                if (mUserPIN == null) {
                    Log.e(TAG, "Account upgrade with current pin NULL is not allowed.");
                    postResponse(new ErrorResponse(mClient));
                    break;
                }
                // an upgrade with a known pin goes on as a registration
            case OP_REGISTERACCOUNT:{
                do_ui_registerAccount();
            }break;
            case OP_ACTIVATEACCOUNT:{
                do_ui_activateAccount();
            }break;
            case OP_NOTIFY_TO_VERIFY_PHONE: {
                do_notify_to_verify_phone();
            }break;
            case OP_VERIFY_PHONE: {
                do_verify_phone();
            }break;
            case OP_REGISTER_PHONE: {
                do_register_with_phone();
            }break;
            case OP_REGISTER_EMAIL_ACCOUNT: {
                do_register_email_account();
            }break;
        }
    }

    @WorkerThread
    private void do_notify_to_verify_phone()
    {
        // Success posts the server's result.code to the client. A network failure re-queues this
        // instance. A result that is neither success nor failure only frees the result, and the
        // client gets no reply.
        Log.d(TAG, "do_notify_to_verify_phone");
        final String server = CatfishService.getRegistrationServer();

        CatfishRESTAPI.CatfishResult result = mRestAPI.notifyToVerifyNumber(server, mPhoneNumber);
        if (result.hasSuccess()) {
            Log.d(TAG, "do_notify_to_verify_phone: code: " + result.code);
            postResponse(new PinManagerRespon(mClient, null, result.code));
            result.cleaningup();
        } else {
            if (result.hasFailure()) {
                Log.d(TAG, "FAIL do_notify_to_verify_phone to " + server + ": RESCHEDULE");
                mService.scheduleRunnableToService(this);
            }
            result.cleaningup();
        }
    }

    @WorkerThread
    private void do_verify_phone()
    {
        Log.d(TAG, "do_verify_phone");

        String email = null;
        // The email stored by an earlier login or email registration goes along with the code. It
        // stays null if none was saved.
        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        if (prefs != null) {
            email = prefs.getString("email", null);
        }

        final String server = CatfishService.getRegistrationServer();
        CatfishRESTAPI.CatfishResult result = mRestAPI.verifyNumberForLoginRegister(server, mPhoneNumber, mActivationCode, email);
        if (result.hasSuccess()) {
            Log.d(TAG, "do_verify_phone: code: " + result.code + " "+result.userpin);
            if (result.code == REGCODE_SUCCESS){
                // A PIN that is null, empty or the literal "(null)" means the number has no
                // account yet. In that case a new phone-registration job is posted, and that job
                // answers the client instead of this one.
                if (result.userpin == null || result.userpin.isEmpty() || result.userpin.equals("(null)")) {
                    Log.d(TAG, "~~~~~~~~~~~~~~~~~~~~~ DO REGISTER");
                    ui_registerWithPhone(mService, mClient, mPhoneNumber);
                } else {
                    Log.d(TAG, "~~~~~~~~~~~~~~~~~~~~~ DO LOGIN");
                    // From here the number has an account, and this branch mirrors
                    // do_ui_loginAccount: it stores the status, the session and the email the
                    // server returned.
                    final int accstat = result.status;
                    prefs.edit().putInt("cfid_acc_status", accstat).commit();

                    Log.d(TAG, "LOGIN do_verify_phone: user pin = " + result.userpin + ", accstat: " + accStatToStr(accstat));
                    // An active account goes straight to FINAL. Any other status stops at
                    // REGISTERED, which is the only state do_ui_activateAccount accepts.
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

                    if (result.email != null && !result.email.equals("(null)")) {
                        Log.d(server, "################### Has email");
                        prefs.edit().putString("email", result.email).commit();
                    }

                    // Compares the server PIN with the one already stored. For example, stored
                    // "P1" and server "P1" skip the restore, while stored null or "P2" start
                    // RestoreUserProfile with the server's PIN.
                    mUserPIN = mService.getCatfishIDFromSecurePref();
                    if (!result.userpin.equals(mUserPIN))
                    {
                        mUserPIN = result.userpin;
                        //Restore User Profile
                        mService.postToServiceHandler(new RestoreUserProfile(mService, mClient, mUserPIN));
                    }
                    // Runs on both branches, so the service ends up holding whichever PIN mUserPIN
                    // now has.
                    mService.setUserPIN(mUserPIN);
                    mService.setUserPhoneNumber(mPhoneNumber);
                    postResponse(new PinManagerRespon(mClient, null, SYNCHRONIZE_EVERYHTING_DONE));

                }
            } else {
                Log.d(TAG, "!!!!!!!!!!! do_verify_phone FAIL ERROR result.code != 0");
                // Passes the server's nonzero code through to the client unchanged.
                postResponse(new PinManagerRespon(mClient, null, result.code));
            }

            result.cleaningup();
        } else {
            if (result.hasFailure()) {
                Log.d(TAG, "FAIL do_verify_phone to " + server + ": RESCHEDULE");
                mService.scheduleRunnableToService(this);
            }
            result.cleaningup();
        }
    }

    @WorkerThread
    private void do_register_with_phone()
    {
        // Registration must come back with code 0, status PENDING (2) and a non-empty PIN to count
        // as done. Anything else passes result.code to the client.
        Log.d(TAG, "do_register_with_phone");

        final String server = CatfishService.getRegistrationServer();
        CatfishRESTAPI.CatfishResult result = mRestAPI.registerWithPhoneNumber(server, mPhoneNumber);

        if (result.hasSuccess()) {
            Log.d(TAG, "do_notify_to_verify_phone: code: " + result.code + ","+result.userpin+","+result.status);
            if (result.code == REGCODE_SUCCESS){
                if (result.status == ACCSTAT_PENDING && result.userpin != null && !result.userpin.isEmpty()) {
                    Log.d(TAG, "do_register_with_phone SUCCESS");
                    CatfishPreferences prefs = CatfishService.getCatfishPreferences();
                    final int accstat = result.status;
                    prefs.edit().putInt("cfid_acc_status", accstat).commit();

                    // WAITFOR_PROFILE holds until ui_setProfileIsComplete moves it to REGISTERED.
                    // The client is sent SYNCHRONIZE_SETPROFILE (1000) to start that profile step.
                    prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_PROFILE).commit();
                    mService.setUserPIN(result.userpin);
                    if (result.session != null) {
                        mService.setUserSession(result.session);
                    }
                    mService.setUserPhoneNumber(mPhoneNumber);
                    postResponse(new PinManagerRespon(mClient, null , SYNCHRONIZE_SETPROFILE));
                } else {
                    Log.d(TAG, "!!!!!!!!!!! do_register_with_phone FAIL result.userpin KOSONG");
                    // The status or PIN check failed while code was 0, so the client receives 0
                    // here.
                    postResponse(new PinManagerRespon(mClient, null, result.code));
                }
            } else {
                Log.d(TAG, "!!!!!!!!!!! do_register_with_phone FAIL ERROR result.code != 0");
                postResponse(new PinManagerRespon(mClient, null, result.code));
            }

            result.cleaningup();
        } else {
            // A network failure re-queues the same instance with the same phone number.
            if (result.hasFailure()) {
                Log.d(TAG, "FAIL do_notify_to_verify_phone to " + server + ": RESCHEDULE");
                mService.scheduleRunnableToService(this);
            }
            result.cleaningup();
        }
    }

    @WorkerThread
    private void do_register_email_account() {
        Log.d(TAG, "do_register_email_account");

        // Depends on a PIN and phone number the service already holds, normally from the phone
        // registration or login.
        String userpin = CatfishService.getUserPIN();
        String phoneNumb = CatfishService.getUserPhoneNumber();
        if (!userpin.isEmpty() && !phoneNumb.isEmpty()) {
            String userkey = "";
            try {
                // If hashing throws, the exception is printed and the empty string above is sent
                // as the key.
                userkey = SimpleCrypto.SHA1(mUserKey);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            final String server = CatfishService.getRegistrationServer();
            // Sends the hashed key. The unhashed mUserKey is what gets saved under "userkey" on
            // success.
            CatfishRESTAPI.CatfishResult result = mRestAPI.registerEmailAccount(server, userpin, phoneNumb, mUserEmail, userkey);

            if (result.hasSuccess()) {
                Log.d(TAG, "do_register_email_account: code: " + result.code);

                if (result.code == REGCODE_SUCCESS){
                    CatfishPreferences pref = CatfishService.getCatfishPreferences();
                    pref.edit().putString("email", mUserEmail).commit();
                    pref.edit().putString("userkey", mUserKey).commit();

                    // On success the client receives SYNCHRONIZE_SERVICE_SUCCESS (0).
                    postResponse(new PinManagerRespon(mClient, null, SYNCHRONIZE_SERVICE_SUCCESS));
                } else {
                    Log.d(TAG, "!!!!!!!!!!! do_register_email_account FAIL:" + result.code);
                    postResponse(new PinManagerRespon(mClient, null, result.code));
                }
            }
            // Tested separately from the success branch. A result that reports neither success nor
            // failure is freed without any client reply.
            if (result.hasFailure()) {
                Log.d(TAG, "FAIL do_register_email_account to " + server + ": RESCHEDULE");
                mService.scheduleRunnableToService(this);
            }
            result.cleaningup();
        } else {
            // No response is posted here, so the client hears nothing when the PIN or phone number
            // is missing.
            Log.d(TAG, "!!!!! FAIL userpin or phone numb is empty");
        }
    }
    /**
     * Do Device Check
     */
    @WorkerThread
    private void do_device_check() {
        // A check without both ids cannot be sent. Resetting to INIT lets a later deviceChecking
        // call try again with valid ids.
        if (mDeviceId == null || mOrgId == null) {
            Log.d(TAG, "Invalid deviceid or orgid");
            setState(PINMAN_STATE_INIT);
            return;
        }

        // A second job that was posted while the first was in progress stops here. This is why
        // deviceChecking's own test is not enough on its own.
        if (getState() != PINMAN_STATE_INIT) {
            Log.d(TAG, "PinManager is already checking the device.");
            return;
        }

        setState(PINMAN_STATE_DEVCHECK); //Set the state first otherwise other call will retry this loop

        final String server = CatfishService.getRegistrationServer();
        CatfishRESTAPI.CatfishResult result = mRestAPI.deviceCheck(server, mDeviceId, mOrgId);

        if (result.hasSuccess())
        {
            Log.d(TAG, "Device check is okay: code: " + regCodeToStr(result.code) + ", status: " + accStatToStr(result.status));
            CatfishPreferences prefs = CatfishService.getCatfishPreferences();
            // The code is stored for do_ui_account_check, which picks the login, upgrade or error
            // path from it.
            prefs.edit().putInt("cfid_reg_status", result.code).commit();
            prefs.edit().putInt("cfid_acc_status", result.status).commit();
            if (result.userpin != null) {
                // Keeps any PIN the server knows for this device. The account check and
                // ui_upgradeAccount fall back to it when secure preferences hold no PIN.
                prefs.edit().putString("cfid_oldacc", result.userpin).commit();
            }

            // DEVCHECK_DONE is the state that lets a waiting account check go on.
            setState(PINMAN_STATE_DEVCHECK_DONE);
            result.cleaningup();
        } else {
            if (result.hasFailure()) {
                Log.d(TAG, "FAIL Registering to " + server + ": RESCHEDULE");
                mService.scheduleRunnableToService(this);
            }
            // Set after any re-queue so that the retried instance, and any new deviceChecking
            // call, pass the INIT guard again.
            setState(PINMAN_STATE_INIT);
            result.cleaningup();
        }
    }

    @WorkerThread
    private void do_ui_account_check() {

        // Returns with neither a UI signal nor a client reply.
        if (mOrgId == null) {
            Log.d(TAG, "Invalid orgid");
            return;
        }

        // No device check has started yet, or the last one was reset. This job starts one and
        // re-queues itself to wait for the result.
        if (getState() == PINMAN_STATE_INIT) {
            Log.d(TAG, "PinManager is not checking device or something error: TRY DEVICE CHECK");
            String deviceid = mService.getDeviceId_2();
            if (deviceid == null) {
                Log.d(TAG, "TRY DEVICE CHECK: Device id is invalid: CANCEL");
            } else {
                deviceChecking(mService, mOrgId, deviceid);
                mService.scheduleRunnableToService(this);
            }
            return;
        }

        // The device check is still in progress, so the job re-queues itself. It keeps doing so
        // until the state reaches DEVCHECK_DONE or falls back to INIT.
        if (getState() != PINMAN_STATE_DEVCHECK_DONE) {
            Log.d(TAG, "PinManager is checking the device: WAIT");
            mService.scheduleRunnableToService(this);
            return;
        }

        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        // The defaults make a missing status read as 0 and 0. The switch below sends that to its
        // error case.
        final int regstat = prefs.getInt("cfid_reg_status", REGCODE_NULL);
        final int accstat = prefs.getInt("cfid_acc_status", ACCSTAT_NULL);
        final String oldaccount = prefs.getString("cfid_oldacc", null);

        String currentPIN = mService.getCatfishIDFromSecurePref();
        if (currentPIN == null) currentPIN = oldaccount;


        // Worked example: reg 2 with status 7 and a known PIN sets WAITFOR_UPGRADE and asks the UI
        // to upgrade. Reg 2 with status 1 goes to login. Reg 3 goes to login. Reg 11 goes to
        // upgrade only if a PIN is known. Every other code is reported as a registration error.
        switch (regstat) {
            case REGCODE_ALREADYREGISTERED : {
                if (accstat == ACCSTAT_NOTREGISTERED && currentPIN != null) {
                    prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_UPGRADE).commit();
                    mService.signalUIToUpgrade(currentPIN);
                } else {
                    prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_LOGIN).commit();
                    mService.signalUIToLogin();
                }
            }break;
            case REGCODE_NOTREGISTERED : {
                prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_LOGIN).commit();
                mService.signalUIToLogin();
            }break;
            case REGCODE_HASOLDACC: {
                if (currentPIN == null) {
                    Log.d(TAG, "ERROR: Server state HASOLDACC but not send current nic");
                    mService.signalUIRegistrationError();
                    break;
                }

                prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_UPGRADE).commit();
                mService.signalUIToUpgrade(currentPIN);
            }break;
            default: {
                Log.e(TAG, "ERROR: regcode: " + regCodeToStr(regstat) + ", accstat: " + accStatToStr(accstat));
                mService.signalUIRegistrationError();
            }break;
        }
    }

    @WorkerThread
    private void do_ui_loginAccount(){
        // Invalid input returns without posting anything, so the client gets no reply.
        if (mOrgId == null || mUserEmail == null || mUserKey == null || mClient == null || mDeviceId == null) {
            Log.e(TAG, "ERROR: Invalid parameters");
            return;
        }

        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        final int loginstate = prefs.getInt("cfid_loginstate", PINMAN_STATE_INIT);
        prefs.edit().remove("cfid_acc_status").commit(); //Invalidate the account status

        // INIT means the account check never chose a path. The client gets GENERALERROR (1) and no
        // server call is made.
        if (loginstate == PINMAN_STATE_INIT) {
            Log.e(TAG, "ERROR: Login not allowed at INIT state");
            postResponse(new PinManagerRespon(mClient, null, SYNCHRONIZE_SERVICE_GENERALERROR));
            return;
        }

        final String server = CatfishService.getRegistrationServer();
        CatfishRESTAPI.CatfishResult result = mRestAPI.loginBraderaAccount(server, mUserEmail, mUserKey, mDeviceId);

        if (result.hasSuccess()) {
            // A nonzero server code is sent to the client as-is and ends the attempt with no
            // retry.
            if (result.code != REGCODE_SUCCESS) {
                Log.e(TAG, "ERROR: Server error = " + regCodeToStr(result.code) + ": DROP");
                postResponse(new PinManagerRespon(mClient, null, result.code));
                result.cleaningup();
                return;
            }

            if (result.userpin == null) {
                Log.e(TAG, "ERROR: Server return NULL for user pin: DROP");
                // The code check above already passed, so the client receives 0 here.
                postResponse(new PinManagerRespon(mClient, null, result.code));
                result.cleaningup();
                return;
            }

            final int accstat = result.status;
            prefs.edit().putInt("cfid_acc_status", accstat).commit();

            Log.d(TAG, "LOGIN SUCCESS: user pin = " + result.userpin + ", accstat: " + accStatToStr(accstat));
            // An active account reaches FINAL. Any other status reaches REGISTERED, where
            // activation is allowed.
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

            // The literal "(null)" is treated the same as a missing phone number.
            if (result.phone != null && !result.phone.equals("(null)")) {
                Log.d(server, "################### Has phone number");
                mService.setUserPhoneNumber(result.phone);
            }

            // Restores the profile only when the server PIN differs from the stored one, including
            // when nothing is stored yet.
            mUserPIN = mService.getCatfishIDFromSecurePref();
            if (!result.userpin.equals(mUserPIN))
            {
                mUserPIN = result.userpin;
                //Restore User Profile
                mService.postToServiceHandler(new RestoreUserProfile(mService, mClient, mUserPIN));
            }
            // The client gets SYNCHRONIZE_SERVICE_SUCCESS (0) whether or not a restore was
            // started.
            mService.setUserPIN(mUserPIN);
            postResponse(new PinManagerRespon(mClient, null, SYNCHRONIZE_SERVICE_SUCCESS));
            result.cleaningup();
            return;
        }

        // Network failure re-queues this instance, and its inputs are kept.
        if (result.hasFailure()) {
            Log.d(TAG, "FAIL Login to " + server + ": RESCHEDULE");
            mService.scheduleRunnableToService(this);
            result.cleaningup();
            return;
        }

        // A result that is neither success nor failure is passed to the client with whatever code
        // it carries.
        Log.e(TAG, "do_ui_loginAccount UNKNOWN result");
        Log.e(TAG, "ERROR: Server error = " + regCodeToStr(result.code) + ": DROP");
        postResponse(new PinManagerRespon(mClient, null, result.code));
        result.cleaningup();
    }

    @WorkerThread
    private void do_ui_registerAccount() {
        if (mOrgId == null || mUserEmail == null || mUserKey == null || mClient == null || mDeviceId == null) {
            Log.e(TAG, "ERROR: Invalid parameters");
            return;
        }

        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        final int loginstate = prefs.getInt("cfid_loginstate", PINMAN_STATE_INIT);
        // Cleared before the call, so a failed registration leaves no stale status behind.
        prefs.edit().remove("cfid_acc_status").commit(); //Invalidate the account status

        if (loginstate == PINMAN_STATE_INIT) {
            Log.e(TAG, "ERROR: Register not allowed at INIT state");
            postResponse(new PinManagerRespon(mClient, null, SYNCHRONIZE_SERVICE_GENERALERROR));
            return;
        }

        final String server = CatfishService.getRegistrationServer();
        // mUserPIN is the old PIN for an upgrade and null for a fresh registration.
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
            if (result.userpin == null) {
                Log.e(TAG, "ERROR: Server send null nic");
                postResponse(new PinManagerRespon(mClient, null, result.code));
                result.cleaningup();
                return;
            }

            // For an upgrade, the server must return the same PIN that was sent. On a mismatch the
            // client receives result.code, which is 0 at this point.
            if (mUserPIN != null && !mUserPIN.equals(result.userpin)) {
                Log.e(TAG, "ERROR: Server send null nic");
                postResponse(new PinManagerRespon(mClient, null, result.code));
                result.cleaningup();
                return;
            }

            final int accstat = result.status;
            prefs.edit().putInt("cfid_acc_status", accstat).commit();
            // After registration the flow waits for the profile. ui_setProfileIsComplete later
            // moves it to REGISTERED.
            prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_WAITFOR_PROFILE).commit();
            mService.setUserPIN(result.userpin);
            postResponse(new PinManagerRespon(mClient, null, SYNCHRONIZE_SERVICE_SUCCESS));
            result.cleaningup();
            return;
        }

        if (result.hasFailure()) {
            Log.d(TAG, "FAIL Registering to " + server + ": RESCHEDULE");
            mService.scheduleRunnableToService(this);
            result.cleaningup();
            return;
        }

        Log.e(TAG, "do_ui_registerAccount UNKNOWN result");
        Log.e(TAG, "ERROR: Server error = " + regCodeToStr(result.code) + ": DROP");
        postResponse(new PinManagerRespon(mClient, null, result.code));
        result.cleaningup();
    }

    @WorkerThread
    private void do_ui_activateAccount() {
        // Invalid input returns silently, without posting an ErrorResponse.
        if (mOrgId == null || mUserEmail == null || mActivationCode == null || mClient == null) {
            Log.e(TAG, "ERROR: Invalid parameters");
            return;
        }

        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        final int loginstate = prefs.getInt("cfid_loginstate", PINMAN_STATE_INIT);

        // Activation only runs from REGISTERED, the state a login with a non-active status leaves
        // behind. Other states send onError without calling the server.
        if (loginstate != PINMAN_STATE_REGISTERED) {
            Log.e(TAG, "ERROR: Activation at wrong state: " + loginstate + ", expected: " + PINMAN_STATE_REGISTERED);
            postResponse(new ErrorResponse(mClient));
            return;
        }

        final String server = CatfishService.getRegistrationServer();
        CatfishRESTAPI.CatfishResult result = mRestAPI.activateBraderaUser(server, mUserEmail, mActivationCode);

        if (result.hasSuccess()) {
            if (result.code != REGCODE_SUCCESS) {
                Log.e(TAG, "ERROR: Server error = " + regCodeToStr(result.code) + ": DROP");
                // This path reports failure only as onError and does not pass the server code on.
                postResponse(new ErrorResponse(mClient));
                result.cleaningup();
                return;
            }

            Log.d(TAG, "ACTIVATION ACCOUNT SUCCESS: user pin = " + result.userpin);
            // FINAL marks the login flow as complete. The client gets onSuccess instead of an
            // integer code.
            prefs.edit().putInt("cfid_loginstate", PINMAN_STATE_FINAL).commit();
            mService.setUserPIN(result.userpin);
            postResponse(new SuccessResponse(mClient));
            result.cleaningup();
            return;
        }

        if (result.hasFailure()) {
            Log.d(TAG, "FAIL Activation Account to " + server + ": RESCHEDULE");
            mService.scheduleRunnableToService(this);
            result.cleaningup();
            return;
        }

        // A result that is neither success nor failure ends the attempt with onError.
        Log.d(TAG, "ERROR Activation Account to " + server + ": DROP");
        postResponse(new ErrorResponse(mClient));
        result.cleaningup();
    }

    //===================================================== SUPPORT FUNCTIONS =======================================
    private void sendNetworkProblemBroadcast() {
        // The UI side receives this action only through the broadcast, not through the client
        // interface.
        Intent intent = new Intent("com.bradera.ui.ACTION_UI_REGISTER_NETWORKPROBLEM");
        mService.sendBroadcast(intent);
    }

    /**
     * Client callbacks run from the main handler, not on the worker thread.
     */
    private void postResponse(Runnable runnable) {
        mService.postToMainHandler(runnable);
    }

    //================================================= INNER CLASSES ===============================================
    private static class StoreUserDataToDB implements Runnable {
        /**
         * Writes restored user data on the DB handler. It owns the message copy it is given and
         * recycles it on every path.
         */
        private CatfishService mService = null;
        private CatfishMessageObject mMsg = null;

        public StoreUserDataToDB(CatfishService service, CatfishMessageObject msg) {
            mService = service;
            mMsg = msg;
        }

        @Override
        public void run() {
            // Writes only when both the sender PIN and the message are non-empty. An empty payload
            // is recycled without touching storage.
            if (mMsg.senderpin != null && mMsg.senderpin.length() > 0) {
                if (mMsg.message != null && mMsg.message.length() > 0) {
                    FriendListDataStorage fds = new FriendListDataStorage(mService);
                    fds.updateFriendDataProfile(mMsg);
                    mMsg.recycle();
                } else mMsg.recycle();
            } else mMsg.recycle();
        }
    }

    /**
     * Restores an existing user's data in four stages, 0 to 3. Each stage re-posts this same
     * instance with the next stage number, and a retry re-queues the current stage. Stage 0 can
     * end the chain early when the server does not know the PIN.
     */
    private static class RestoreUserProfile implements Runnable, IDropableRunnable {
        private final static int RESTORE_USRPROFILE_STAGE0 = 0;
        private final static int RESTORE_USRPROFILE_STAGE1 = 1;
        private final static int RESTORE_USRPROFILE_STAGE2 = 2;
        private final static int RESTORE_USRPROFILE_STAGE3 = 3;

        private CatfishService mService = null;
        private CatfishRESTAPI mRestAPI = null;
        private long mAge = 0;
        private int mScheduleNum = 0;
        private String mServerHost = null;
        private ICatfishClientInterface mClient = null;
        /**
         * Current stage. Only gonext_stage changes it, and run reads it to choose the step.
         */
        private int mStage = RESTORE_USRPROFILE_STAGE0;
        private String mUserPIN = null;
        private boolean mRestoreAllFriends = true;

        public RestoreUserProfile(CatfishService service, ICatfishClientInterface client, String userpin) {
            mService = service;
            mClient = client;

            mAge = System.currentTimeMillis();
            mUserPIN = userpin;
        }

        @Override
        public void setRestAPI(CatfishRESTAPI restApi) {
            mRestAPI = restApi;
        }

        @Override
        public void incraseScheduleNum() {
            ++mScheduleNum;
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
         * Dropping a restore reports nothing to the client or the UI.
         */
        @Override
        public void dropRunnable() {
        }

        @Override
        public void run() {
            // The host is resolved on the first run only and kept for later stages. do_retry
            // replaces it.
            if (mServerHost == null) mServerHost = CatfishService.getCurrentServerHost();
            // Returns before any stage runs, so nothing is signalled.
            if (mUserPIN == null) {
                Log.e(TAG, "ERROR: RestoreUserProfile can't running with NULL userpin");
                return;
            }

            switch (mStage) {
                case RESTORE_USRPROFILE_STAGE0: {
                    Log.d(TAG, "STAGE0: Restore user profile");
                    do_restore_userprofile();
                }break;
                case RESTORE_USRPROFILE_STAGE1: {
                    Log.d(TAG, "STAGE1: Restore user data");
                    do_restore_userdata();
                }break;
                case RESTORE_USRPROFILE_STAGE2: {
                    Log.d(TAG, "STAGE2: Restore All Friends");
                    do_restore_allfriends();
                }break;
                case RESTORE_USRPROFILE_STAGE3: {
                    Log.d(TAG, "STAGE3: Restore Group Data");
                    do_restore_group_data();
                }break;
            }
        }

        @WorkerThread
        private void gonext_stage(int stage) {
            // Refuses to post the same stage again. This stops a stage from chaining into itself.
            if (mStage == stage) {
                Log.e(TAG, "ERROR: RestoreUserProfile in circular stage call: DROP");
                return;
            }
            mStage = stage;
            // Posted directly to the service handler rather than scheduled, so the next stage runs
            // as soon as that handler reaches it.
            mService.postToServiceHandler(this);
        }

        @WorkerThread
        private void do_retry() {
            // A retry switches to getServerHost, while the first run used getCurrentServerHost.
            // The stage is unchanged, so the same step runs again.
            mServerHost = CatfishService.getServerHost();
            mService.scheduleRunnableToService(this);
        }

        @WorkerThread
        private void do_restore_userprofile() {
            // The user's own PIN is passed twice, once as the requester and once as the profile
            // owner.
            CatfishRESTAPI.CatfishResult result = mRestAPI.getUserProfileInfo(mServerHost, mUserPIN, mUserPIN);
            if (result.hasSuccess()) {
                if (result.username != null && result.username.length() > 0) {
                    // The profile is set only when a non-empty user name comes back.
                    mService.setUserProfile(result.username, result.userstatus, result.object_sequence);
                }

                if (result.photoavailable) {
                    // The photo download is posted as its own job, and this stage moves on without
                    // waiting for it.
                    do_get_userprofile_photo();
                }
                gonext_stage(RESTORE_USRPROFILE_STAGE1);
                result.cleaningup();
                return;
            }

            if (result.hasNotFound()) {
                //NIC not found, so this is a new user
                mService.signalUIRegistrationComplete();
                result.cleaningup();
                return;
            }

            if (result.hasFailure()) {
                Log.d(TAG, "FAIL Get User Profile Info from " + mServerHost + ": RESCHEDULE");
                do_retry();
                result.cleaningup();
                return;
            }

            // A result that is neither success, not-found nor failure sends onError and stops the
            // chain.
            postResponse(new ErrorResponse(mClient));
            result.cleaningup();
        }

        @WorkerThread
        private void do_restore_userdata() {
            CatfishRESTAPI.CatfishResult result = mRestAPI.getUserDataProfile(mServerHost, mUserPIN, mUserPIN);
            if (result.hasSuccess()) {
                // Success stores the data, and a result that is neither success nor failure skips
                // the store. Both go on to stage 2.
                write_userdata_to_db(result);
            } else if (result.hasFailure()) {
                Log.d(TAG, "FAIL to restore user data from " + mServerHost + ": RESCHEDULE");
                do_retry();
                result.cleaningup();
                return;
            }

            gonext_stage(RESTORE_USRPROFILE_STAGE2);
            result.cleaningup();
        }

        private void write_userdata_to_db(CatfishRESTAPI.CatfishResult result) {
            // The DB job receives a copy of the message and recycles it itself. This method
            // recycles its own instance right after posting.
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
            // The friend request reports to the callback registered under that action string. That
            // callback can be null if none is registered.
            ICatfishClientInterface client = mService.getCallBack("com.bradera.action.DEVICEIDREGISTERED");
            CatfishMessageObject msg = CatfishMessageObject.obtain();
            msg.userpin = mUserPIN;

            CatfishUIBinder binder = new CatfishUIBinder(mService);
            // The friend list request is posted as a separate job, and the stage advances straight
            // away without waiting for it.
            mService.postToServiceHandler(new CUIServiceExecutor(binder, client, mServerHost, msg.getRefCopy(),
                    CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_REQUEST_ALL_FRIENDPIN));
            msg.recycle();

            gonext_stage(RESTORE_USRPROFILE_STAGE3);
        }

        @WorkerThread
        private void do_restore_group_data()
        {
            // Last stage. It posts a full group restore and signals registration complete without
            // calling gonext_stage. The restore job receives msg itself rather than a copy.
            CatfishMessageObject msg = CatfishMessageObject.obtain();
            msg.userpin = mUserPIN;

            // The group restore reads the PIN from CatfishService.getUserPIN(), while msg carries
            // mUserPIN.
            mService.postToServiceHandler(new PoolTopicBackupExecutor(mService, CatfishService.getCurrentServerHost(), null,
                    CatfishService.getUserPIN(), null, msg, PoolTopicBackupExecutor.ACTION_TYPE_RESTORE_ALL));

            mService.signalUIRegistrationComplete();
        }

        private void postResponse(Runnable runnable) {
            mService.postToMainHandler(runnable);
        }
    }

    /**
     * Delivers a string and/or integer result to the client on the main thread. The string goes
     * with type 0 and the integer with type 1.
     */
    private static class PinManagerRespon implements Runnable {
        private String mStringData = null;
        /**
         * -1 means no integer. Only values of 0 or more are delivered, so every code used in this
         * class gets through.
         */
        private int mIntegerData = -1;
        private ICatfishClientInterface mIfselfclient = null;

        public PinManagerRespon(ICatfishClientInterface client, String dataString, int dataInt) {
            mIfselfclient = client;
            mStringData = dataString;
            mIntegerData = dataInt;
        }

        @Override
        public void run() {
            // Nothing is delivered if the client is null or reports that it is finished. Every
            // construction in this class passes a null string, so only the integer call is made.
            if (mIfselfclient != null && !mIfselfclient.isFinish()) {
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
     * Reports failure without a code. It is skipped if the client is null or finished.
     */
    private static class ErrorResponse implements Runnable {
        private ICatfishClientInterface mClient = null;

        public ErrorResponse(ICatfishClientInterface client) {
            mClient = client;
        }

        @Override
        public void run() {
            if (mClient != null && !mClient.isFinish()) {
                mClient.onError();
            }
        }
    }

    /**
     * Reports success without a code. It is posted only after a successful activation.
     */
    private static class SuccessResponse implements Runnable {
        private ICatfishClientInterface mClient = null;

        public SuccessResponse(ICatfishClientInterface client) {
            mClient = client;
        }

        @Override
        public void run() {
            if (mClient != null && !mClient.isFinish()) {
                mClient.onSuccess();
            }
        }
    }
}
