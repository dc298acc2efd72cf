/*
 * Runs one nickname or username request against a REST endpoint on a service worker and hands the
 * outcome back to a client callback. The constructor fixes the action code and message, and
 * setRestAPI must supply the API object before run is called. run reads the stored credentials and
 * session, sends the request that matches the action, then branches on whether the result reports
 * success, error, not-found or failure. Replies are wrapped as Runnables and posted to the
 * service's main handler, while a friend-name update goes to the DB handler, which posts its own
 * replies. On failure the same executor takes the current server host and reschedules itself with
 * no delay.
 */
package com.bradera.service;

import com.bradera.crypto.SimpleCrypto;
import com.bradera.service.uiresponse.CUIObjectResponse;
import com.bradera.service.uiresponse.CUISimpleResponse;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class NicUsernameExecutor implements Runnable, IDropableRunnable
{
    final public static String TAG = NicUsernameExecutor.class.getSimpleName();
    /**
     * Action codes choose both the REST call made in run and how its result is handled; any other
     * value logs and returns without sending anything.
     */
    final public static int ACTION_TYPE_UNKNOWN = -1;
    final public static int ACTION_TYPE_SET_USERNAME = 0;
    final public static int ACTION_TYPE_GET_USERNAME = 1;
    final public static int ACTION_TYPE_GET_NIC = 2;
    final public static int ACTION_TYPE_CHECK_ID = 3;
    final public static int ACTION_TYPE_SET_USERNAME_WITH_PHONE_NUMBER = 4;
    final public static int ACTION_TYPE_CHECK_IDPAYTREN = 5;


    /**
     * Compared against result.dataType, and also passed as reply codes to the client.
     */
    final public static int RESPONSE_SUCCESS = 0;
    final public static int RESPONSE_USERNAME_FOUND = 1;
    final public static int RESPONSE_BAD_WORD = 9;
    /**
     * Sent to NicUsernameRespon when the ID check succeeds but carries no userpin.
     */
    final public static int RESPONSE_NOT_PAYTREN_ID = 10;

    private CatfishService mService = null;
    /**
     * Replaced with CatfishService.getServerHost() when a request fails, just before this executor
     * is rescheduled.
     */
    private String mServer = null;
    /**
     * Host used only by ACTION_TYPE_CHECK_IDPAYTREN; every other action goes to mServer.
     */
    private String mServerPaytren = null;
    private ICatfishClientInterface mIfclient = null;
    private long mLiveAge = 0;

    private int mTries;
    private int mMaxTries;

    /**
     * Counts calls to incraseScheduleNum and is read back through getScheduleNum.
     */
    private int mScheduleNum = 0;
    private int mActionType = ACTION_TYPE_UNKNOWN;
    private CatfishMessageObject mMessage = null;
    private CatfishRESTAPI  mCatfishRestAPI;
    /**
     * message must be non-null, because its fields are logged here and read later by run.
     */
    public NicUsernameExecutor(CatfishService service, String server, ICatfishClientInterface client, CatfishMessageObject message, int action)
    {
        mService = service;
        mServer = server;
        mServerPaytren = "203.0.113.10:8001";
        mMessage = message;
        mIfclient = client;
        mActionType = action;
        Log.d(TAG, TAG+":"+mMessage.userpin+" "+mMessage.username+" " + mMessage.recipient+" "+mMessage.recipientname+" "+mActionType);
    }

    @Override
    public long getAge()
    {
        return mLiveAge;
    }

    @Override
    public void dropRunnable()
    {

    }

    @Override
    public void incraseScheduleNum()
    {
        mScheduleNum++;
    }

    @Override
    public int getScheduleNum()
    {
        return mScheduleNum;
    }

    @Override
    public void run()
    {
        // Stays null when the action's precondition (a non-empty email, session or phone number)
        // is not met, which sends control to the error log below without any client reply.
        CatfishRESTAPI.CatfishResult result = null;
        CatfishPreferences prefs = CatfishService.getCatfishPreferences();

        // Without preferences no request is sent and the client gets no reply.
        if (prefs == null)
            return;

        String session = CatfishService.getUserSession();
        String phonenumber = CatfishService.getUserPhoneNumber();
        // An empty default means a missing email reaches isEmpty as "" rather than null.
        String credmail = prefs.getString("email","");

        String cred2 = prefs.getString("userkey","");
        String credkey = "";
        try
        {
            // If hashing throws either exception, credkey keeps its empty initial value and the
            // request below is still sent with it.
            credkey = SimpleCrypto.SHA1(cred2);
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Log.d(TAG, "... key hashed");
        switch (mActionType)
        {
            case ACTION_TYPE_SET_USERNAME:
                Log.d(TAG, "ACTION_TYPE_SET_USERNAME");
                // Sends the stored email and the hashed key, not the session.
                if (!credmail.isEmpty() && !credmail.isEmpty())
                    result = mCatfishRestAPI.setNicUserName(mServer, credmail, credkey, "A3D7", mMessage.username);
                break;
            case ACTION_TYPE_GET_USERNAME:
                Log.d(TAG, "ACTION_TYPE_GET_USERNAME");
                if (!session.isEmpty())
                    result = mCatfishRestAPI.getUserNameFromNic(mServer, mMessage.userpin, "A3D7", session, mMessage.recipient);
                break;
            case ACTION_TYPE_GET_NIC:
                Log.d(TAG, "ACTION_TYPE_GET_NIC");
                if (!session.isEmpty())
                    result = mCatfishRestAPI.getNicFromUserName(mServer, mMessage.userpin, "A3D7", session, mMessage.recipientname);
                break;
            case ACTION_TYPE_CHECK_ID:
                Log.d(TAG, "ACTION_TYPE_CHECK_ID");
                if (!session.isEmpty())
                    result = mCatfishRestAPI.checkIDType(mServer, mMessage.userpin, "A3D7", session, mMessage.recipientname);
                break;
            // Keyed on the phone number instead of the session, and registered with the phone
            // user-ID type.
            case ACTION_TYPE_SET_USERNAME_WITH_PHONE_NUMBER:
                if (!phonenumber.isEmpty())
                    result = mCatfishRestAPI.setUserNameWithSess(mServer, phonenumber, AuthManagerV3.REGISTRATION_USERID_TYPE_PHONE, "A3D7", mMessage.username);
                break;
            case ACTION_TYPE_CHECK_IDPAYTREN:
                Log.d(TAG, "ACTION_TYPE_CHECK_IDPAYTREN");
                if (!session.isEmpty())
                    result = mCatfishRestAPI.checkPaytrenId(mServerPaytren, mMessage.recipientname);
                break;
            default:
                Log.d(TAG, "!!!!!!!!!!!!!!!!!!! Action undefined");
                // Returns before result handling, so there is nothing to clean up.
                return;
        }

        if (result == null)
        {
            Log.d(TAG, "ERROR!!!!!");
        }
        else if (result.hasSuccess())
        {
            switch (mActionType)
            {
                case ACTION_TYPE_CHECK_ID:
                    Log.d(TAG, "success ACTION_TYPE_CHECK_ID :"+ result.dataType);
                    // The userpin is forwarded only when dataType is positive; otherwise success
                    // posts nothing.
                    if(result.dataType > 0)
                        DoclientToast(result.userpin);
                    break;
                case ACTION_TYPE_CHECK_IDPAYTREN:
                    Log.d(TAG, "success ACTION_TYPE_CHECK_IDPAYTREN :"+ result.dataType);
                    // A found ID is posted with code -1, so only the string reaches the client; a
                    // missing one becomes an empty string with RESPONSE_NOT_PAYTREN_ID.
                    if(result.userpin != null)
                        DoclientResponsePaytren(result.userpin, -1);
                    else
                        DoclientResponsePaytren("", RESPONSE_NOT_PAYTREN_ID);
                    break;
                case ACTION_TYPE_SET_USERNAME:
                case ACTION_TYPE_SET_USERNAME_WITH_PHONE_NUMBER:

                    Log.d(TAG, "Success SET_USERNAME with sess:"+ result.session);
                    // A dataType of 0 commits the change: the nickname is stored, the returned
                    // session is adopted, and the login state saved under cfid_prev_loginstate is
                    // restored before that key is removed.
                    if (result.dataType == RESPONSE_SUCCESS)
                    {
                        prefs.edit().putString("nic_username", mMessage.username).commit();
                        mService.setUserSession(result.session);
                        // Falls back to PINMAN_STATE_REGISTERED when no previous state was saved.
                        int prev_state = prefs.getInt("cfid_prev_loginstate", AuthManagerV3.PINMAN_STATE_REGISTERED);
                        prefs.edit().putInt("cfid_loginstate", prev_state).commit();
                        prefs.edit().remove("cfid_prev_loginstate").commit();
                        mService.postToMainHandler( new CUIObjectResponse(mIfclient, null, RESPONSE_SUCCESS) );
                    }
                    else
                    {
                        Log.d(TAG, "Just error set username with hasSuccess(), code:"+ result.dataType);
                        // Any other code reported alongside success is passed to the client
                        // unchanged.
                        mService.postToMainHandler( new CUIObjectResponse(mIfclient, null, result.dataType) );
                    }
                    break;
                case ACTION_TYPE_GET_USERNAME:
                    doUpdateFriendNicName(result);
                    break;

                case ACTION_TYPE_GET_NIC:
                    // Carries the resolved userpin as the object, with code -1.
                    mService.postToMainHandler( new CUIObjectResponse(mIfclient, result.userpin, -1) );
                    break;

                default:
                    Log.d(TAG, "!!!!!!!!!!!!!!!!!!! result.hasSuccess() Action undefined");
                    return;
            }

        }
        else if (result.hasSomeError())
        {
            Log.d(TAG, "----SOME ERROR--- :"+ mActionType);
            switch (mActionType)
            {
                case ACTION_TYPE_SET_USERNAME:
                case ACTION_TYPE_SET_USERNAME_WITH_PHONE_NUMBER:
                {
                    // Code 9 gets its own reply so the client can tell a rejected name from other
                    // errors, which become a plain failure.
                    if (result.dataType == RESPONSE_BAD_WORD)
                    {
                        Log.d(TAG, "Bad word set username");
                        mService.postToMainHandler( new CUIObjectResponse(mIfclient, null, RESPONSE_BAD_WORD) );
                    } else {
                        Log.d(TAG, "Just error set username hasSomeError()");
                        doclientResponse(false);
                    }
                }
                break;

                default:
                    doclientResponse(false);
                    break;
            }

        }
        else if (result.hasNotFound())
        {
            // A not-found result posts no reply to the client.
            Log.d(TAG, "----NOTFOUND insert data with CODE---");

        }
        else if (result.hasFailure())
        {
            Log.d(TAG, "----FAIL---");
            // reconnect and re-schedule by 0 ms
            mServer = CatfishService.getServerHost();
            // The same instance is queued again with its action and message, now aimed at the host
            // the service currently reports.
            mService.scheduleRunnableToService(this, 0);
        }
        else
        {
            // Reached when the result reports none of the four states; no reply is posted.
            Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
        }

        if (result != null)
            result.cleaningup();
    }


    @Override
    public void setRestAPI(CatfishRESTAPI restApi)
    {
        mCatfishRestAPI = restApi;
    }

    /**
     * Pairs the recipient's pin with the name the server returned and posts a reference copy to
     * the DB handler, so storage is updated there.
     */
    private void doUpdateFriendNicName(CatfishRESTAPI.CatfishResult result)
    {
        CatfishMessageObject msg = CatfishMessageObject.obtain();

        msg.userpin  = mMessage.recipient;
        msg.username = result.username;
        mService.postToDBHandler(new UpdateFriendNicName(mIfclient, mService, msg.getRefCopy()));
    }

    private void DoclientToast(String resultstring)
    {
        mService.postToMainHandler( new CUIObjectResponse(mIfclient, resultstring,-1) );
    }
    private void DoclientResponsePaytren(String resultstring, int code)
    {
        mService.postToMainHandler(new NicUsernameRespon(mIfclient, mService, resultstring, code) );
    }
    /**
     * Posts a bare success or failure flag to the main handler.
     */
    private void doclientResponse(boolean success)
    {
        mService.postToMainHandler( new CUISimpleResponse(mIfclient, success) );
    }

    /**
     * Calls onSuccess or onError only while the client exists and reports it is not finished.
     */
    public static class SimpleResponse implements Runnable
    {
        private ICatfishClientInterface  mClient        = null;
        private boolean                 mbSuccess       = false;

        public SimpleResponse(ICatfishClientInterface  client, boolean success)
        {
            mClient = client;
            mbSuccess = success;
        }

        @Override
        public void run()
        {
            if (mClient != null && !mClient.isFinish())
            {
                if (mbSuccess)
                    mClient.onSuccess();
                else
                    mClient.onError();
            }
        }

    }

    /**
     * Turns a string and an integer code into one or two onObjectResponse calls on the main
     * handler, skipped if the client is gone or finished.
     */
    private static class  NicUsernameRespon implements Runnable
    {
        private CatfishService mService = null;
        private String mStringData = null;
        private int mIntegerData = -1;
        private ICatfishClientInterface mIfselfclient = null;
        public NicUsernameRespon(ICatfishClientInterface client, CatfishService svc, String dataString, int dataInt)
        {
            mService = svc;
            mIfselfclient = client;
            mStringData = dataString;
            mIntegerData = dataInt;
        }
        @Override
        public void run()
        {
            if (mIfselfclient != null && !mIfselfclient.isFinish())
            {
                // Example: ("", 10) yields one call, onObjectResponse(0, "", 0). ("X", -1) yields
                // only onObjectResponse(0, "X", 0). ("X", 3) would add onObjectResponse(1, 3, 0).
                if(mStringData != null && mStringData.equals("") && mIntegerData == RESPONSE_NOT_PAYTREN_ID)
                {
                    mIfselfclient.onObjectResponse(0, mStringData, 0);

                } else {
                    if(mStringData != null)
                        mIfselfclient.onObjectResponse(0, mStringData, 0);
                    if(mIntegerData >= 0)
                        mIfselfclient.onObjectResponse(1, mIntegerData, 0);
                }
            }
        }

    }

    /**
     * Applies a resolved nickname either to the user's own profile or to a friend's entries in
     * three tables, posting the result to the main handler.
     */
    public static class UpdateFriendNicName implements  Runnable
    {
        private CatfishService  mService        = null;
        private ICatfishClientInterface mClient = null;
        private CatfishMessageObject mMsg       = null;
        public UpdateFriendNicName(ICatfishClientInterface client, CatfishService svc, CatfishMessageObject msg)
        {
            mClient = client;
            mMsg    = msg;
            mService = svc;
        }

        @Override
        public void run()
        {
            FriendListDataStorage fds = new FriendListDataStorage(mService);
            // mMsg.userpin must be non-null here; matching the user's own PIN updates the stored
            // nic_username instead of the friend tables.
            if (mMsg.userpin.equals(CatfishService.getUserPIN())) // this is my profil
            {
                Log.d(TAG, "UpdateFriendNicName Mynd");
                mService.postToMainHandler( new CUIObjectResponse(mClient, mMsg.username,-1) );

                CatfishPreferences prefs = CatfishService.getCatfishPreferences();
                prefs.edit().putString("nic_username", mMsg.username).commit();
            }
            else
            {
                // Each of the three tables is tried on its own and posts its own reply, so one
                // lookup can give the client up to three callbacks mixing success and failure.
                if (fds.setFriendNameNic("friendlist", mMsg.userpin, mMsg.username))
                {
                    Log.d(TAG, "UpdateFriendNicName FriendList Friend:" + mMsg.userpin);
                    mService.postToMainHandler( new CUIObjectResponse(mClient, mMsg.username,-1) );
                }
                else
                {
                    Log.d(TAG, "UpdateFriendNicName FriendList Error:" + mMsg.userpin);
                    mService.postToMainHandler( new CUISimpleResponse(mClient, false) );
                }

                if (fds.setFriendNameNic("requestfriend", mMsg.userpin, mMsg.username))
                {
                    Log.d(TAG, "UpdateFriendNicName Req Friend:" + mMsg.userpin);
                    mService.postToMainHandler( new CUIObjectResponse(mClient, mMsg.username,-1) );
                }
                else
                {
                    Log.d(TAG, "UpdateFriendNicName Req Error:" + mMsg.userpin);
                    mService.postToMainHandler( new CUISimpleResponse(mClient, false) );
                }

                if (fds.setFriendNameNic("pendingreq", mMsg.userpin, mMsg.username))
                {
                    Log.d(TAG, "UpdateFriendNicName Pending Req Friend:" + mMsg.userpin);
                    mService.postToMainHandler( new CUIObjectResponse(mClient, mMsg.username,-1) );
                }
                else
                {
                    Log.d(TAG, "UpdateFriendNicName Pending Req Error:" + mMsg.userpin);
                    mService.postToMainHandler( new CUISimpleResponse(mClient, false) );
                }
            }
        }

    };


}
