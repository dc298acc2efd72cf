/*
 * Backs up the user's contact categories to a storage server and restores them, one action per
 * instance, chosen at construction. Each instance is a runnable handed to CatfishService.
 * setRestAPI must be called before run, which uses the REST API without a null check. run issues
 * one storage request and passes its outcome to the client as a single onSuccess or onError
 * through SimpleResponse, posted to the service's main handler. A failure result instead points
 * mServer at the current server host and reschedules this same instance, so the request repeats
 * with the same action.
 */
package com.bradera.backup;

import android.database.Cursor;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage category backup on the storage server
 *
 */
public class CategoryContactBackupManager implements Runnable,
        IDropableRunnable {

    public static final String TAG = CategoryContactBackupManager.class
            .getSimpleName();

    private CatfishService mService = null;
    private String mServer = null;
    private ICatfishClientInterface mIfclient = null;
    /**
     * Creation time in milliseconds, returned by getAge.
     */
    private long mLiveAge = System.currentTimeMillis();
    /**
     * Raised only by incraseScheduleNum and read by getScheduleNum; run leaves it unchanged.
     */
    private int mScheduleNum = 0;
    private int mActionType = ACTION_TYPE_UNKNOWN;
    private int mTries;
    private int mMaxTries;

    public final static String DATANAME_CATEGORY_NODE =

    "categorynode";

    public final static int ACTION_TYPE_UNKNOWN = -1;

    public final static int ACTION_TYPE_INSERT_CATEGORY = 1;
    public final static int ACTION_TYPE_DELETE_CATEGORY = 2;
    public final static int ACTION_TYPE_UPDATE_CATEGORY = 3;
    public final static int ACTION_TYPE_RESTORE_ALL = 4;
    /**
     * run gives this code the same fetch as ACTION_TYPE_RESTORE_ALL; in both, the fetched data is
     * not read here and only success or error reaches the client.
     */
    public final static int ACTION_VALIDATE_COUNT = 0;

    private CatfishRESTAPI mCatfishRestAPI;

    public CategoryContactBackupManager(CatfishService service, String server,
            ICatfishClientInterface client, int action) {
        mService = service;
        mServer = server;
        mIfclient = client;
        mActionType = action;
        Log.d(TAG, TAG + ":" + mActionType);
    }

    public long getAge() {
        return mLiveAge;
    }

    public void dropRunnable() {

    }

    public void incraseScheduleNum() {
        mScheduleNum++;
    }

    public int getScheduleNum() {
        return mScheduleNum;
    }

    /**
     * ACTION_VALIDATE_COUNT and ACTION_TYPE_RESTORE_ALL fetch all data under DATANAME_CATEGORY_NODE
     * for the current user. INSERT and UPDATE keep the local categories with their members
     * (getCategoryJSONData) as the user's one entry there, keyed by the user pin; DELETE removes
     * it. Any other value is logged and returns without a request or a client callback.
     */
    public void run() {
        CatfishRESTAPI.CatfishResult result = null;
        // The user pin is both the requester and, for INSERT, UPDATE and DELETE, the entry key, so
        // those actions all target the same single entry.
        final String myNic = CatfishService.getUserPIN();
        switch (mActionType) {
        case ACTION_VALIDATE_COUNT:
            Log.d(TAG, "ACTION_VALIDATE_COUNT");
            result = mCatfishRestAPI.storageGetAllData(mServer, myNic, DATANAME_CATEGORY_NODE);
            break;
        case ACTION_TYPE_INSERT_CATEGORY:
            Log.d(TAG, "ACTION_TYPE_INSERT_CATEGORY");
            result = mCatfishRestAPI.storageInsertData(mServer, myNic, getCategoryJSONData(), DATANAME_CATEGORY_NODE, myNic);
            break;
        case ACTION_TYPE_DELETE_CATEGORY:
            Log.d(TAG, "ACTION_TYPE_DELETE_CATEGORY");
            result = mCatfishRestAPI.storageDeleteData(mServer, myNic, DATANAME_CATEGORY_NODE, myNic);
            break;
        case ACTION_TYPE_UPDATE_CATEGORY:
            Log.d(TAG, "ACTION_TYPE_UPDATE_CATEGORY");
            result = mCatfishRestAPI.storageUpdateData(mServer, myNic, getCategoryJSONData(), DATANAME_CATEGORY_NODE, myNic);
            break;
        case ACTION_TYPE_RESTORE_ALL:
            Log.d(TAG, "ACTION_TYPE_RESTORE_ALL");
            result = mCatfishRestAPI.storageGetAllData(mServer, myNic, DATANAME_CATEGORY_NODE);
            break;
        default:
            Log.d(TAG, "!!!!!!!!!!!!!!!!!!! Action undefined");
            return;
        }

        // A null result is logged and reported to the client as an error. It is not retried.
        if (result == null) {
            Log.d(TAG, "ERROR!!!!!");
            doClientResponse(false);
        } else {
            // Checks run in order: success, some-error, not-found, failure, other. Only failure
            // reschedules, and every other branch ends with one client callback.
            if (!result.hasSuccess()) {
                if (result.hasSomeError()) {
                    Log.d(TAG, "----SOME ERROR--- :" + mActionType);
                    doClientResponse(false);
                } else if (result.hasNotFound()) {
                    // A missing entry is reported as an error like the others, even for DELETE.
                    Log.d(TAG, "----NOTFOUND insert data with CODE---");
                    doClientResponse(false);
                } else if (result.hasFailure()) {
                    Log.d(TAG, "----FAIL---");
                    // retry against the current server host
                    mServer = CatfishService.getServerHost();
                    // Rescheduling keeps mActionType, so the next run sends the same request
                    // again; the client is answered only once a later run ends without a failure
                    // result.
                    mService.scheduleRunnableToService(this, 0);
                } else {
                    Log.e(TAG,
                            "Please Check, Server tell that something wrong in our parameter");
                    doClientResponse(false);
                }
            } else {
                doClientResponse(true);
            }
            // Called on each non-null result, after the response or retry has been queued.
            result.cleaningup();
        }
    }

    /**
     * The local categories as a JSON array of {"groupcontactname": name, "members": [friend pins]}
     */
    private String getCategoryJSONData() {
        // getGroupContact(true, null) lists the categories, and getGroupContact(false, id) lists
        // the members of the category with that _id. For example, a category Work with members p1
        // and p2 gives [{"groupcontactname":"Work","members":["p1","p2"]}].
        FriendListDataStorage fds = new FriendListDataStorage(mService);
        Cursor categories = fds.getGroupContact(true, null);
        JSONArray list = new JSONArray();
        try {
            while (categories.moveToNext()) {
                JSONArray members = new JSONArray();
                Cursor friends = fds.getGroupContact(false, categories.getString(categories.getColumnIndex("_id")));
                while (friends.moveToNext())
                    members.put(friends.getString(friends.getColumnIndex(FriendListDataStorage.FRIENDPIN)));
                friends.close();
                list.put(new JSONObject().put(FriendListDataStorage.GROUPCONTACTNAME,
                        categories.getString(categories.getColumnIndex(FriendListDataStorage.GROUPCONTACTNAME))).put("members", members));
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, so the categories added before it are still returned.
            e.printStackTrace();
        }
        categories.close();
        // The array text passes through Utils.getSafeQuoteJSON before it becomes the stored value;
        // with no categories it starts as [].
        return Utils.getSafeQuoteJSON(list.toString());
    }

    /**
     * Set the REST API used for storage requests
     */
    public void setRestAPI(CatfishRESTAPI restApi) {
        mCatfishRestAPI = restApi;
    }

    /**
     * Posting to the main handler makes the client callback run there rather than on the thread
     * running this backup step.
     */
    private void doClientResponse(boolean isValidate) {
        mService.postToMainHandler(new SimpleResponse(mIfclient, isValidate));
    }

    /**
     * Delivers one onSuccess or onError; nothing is called when the client is null or already
     * reports isFinish. FizzlinkInfoBackupManager also posts it after a restore.
     */
    public static class SimpleResponse implements Runnable {
        private ICatfishClientInterface mClient = null;
        private boolean mbSuccess = false;

        public SimpleResponse(ICatfishClientInterface client, boolean success) {
            mClient = client;
            mbSuccess = success;
        }

        public void run() {
            if ((mClient != null) && (mClient.isFinish() == false)) {
                if (mbSuccess) {
                    mClient.onSuccess();
                } else {
                    mClient.onError();
                }
            }
        }
    }

    /**
     * Sends up to two onObjectResponse calls: code 0 with the string when it is not null, then
     * code 1 with the integer when it is zero or more, so -1 stands for no integer.
     */
    private static class FizzlinkInfoBackupRespon implements Runnable {
        private String mStringData = null;
        private int mIntegerData = -1;
        private ICatfishClientInterface mIfselfclient = null;

        public FizzlinkInfoBackupRespon(ICatfishClientInterface client,
                String stringData, int integerData) {
            mIfselfclient = client;
            mStringData = stringData;
            mIntegerData = integerData;
        }

        public void run() {
            if ((mIfselfclient != null)
                    && (mIfselfclient.isFinish() == false)) {
                if (mStringData != null) {
                    mIfselfclient.onObjectResponse(0, mStringData, 0);
                }
                if (mIntegerData >= 0) {
                    mIfselfclient.onObjectResponse(1, mIntegerData, 0);
                }
            }
        }
    }
}
