/*
 * Keeps a per-user list of fizzlink keys and one JSON entry per fizzlink on a storage server, and
 * restores missing fizzlinks from it. One instance walks a chain of steps: each run sends one
 * storage request, then either sets mActionType to the next step and reposts itself to the service
 * handler, or stops. mMsg is shared across the steps. Its slink names the fizzlink, its type picks
 * insert or delete, and its data receives the node list fetched by the check step for the list
 * update that follows. A failure result repeats the same step against
 * CatfishService.getServerHost(), and only the restore step answers the client.
 */
package com.bradera.backup;

import android.database.Cursor;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.FizzlinkDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BraderaBackupHelper to reach getBackupStatusPreferences and PREFS_FIZZLINK_LIST_RESTORED
 * after a restore.
 */
public class FizzlinkInfoBackupManager extends BraderaBackupHelper implements
        Runnable, IDropableRunnable {

    public static final String TAG = FizzlinkInfoBackupManager.class
            .getSimpleName();

    /**
     * One data name holds both the node list, keyed by DATAFIELD_NODE_LIST, and each fizzlink
     * entry, keyed by its slink.
     */
    private final String DATANAME_FIZZLINK_NODE = "fizzlinknode";
    private final String DATAFIELD_NODE_LIST = "nodelist";

    private final static boolean DISABLE_MEANWHILE = true;

    private CatfishService mService = null;
    private String mServer = null;
    private ICatfishClientInterface mIfclient = null;
    /**
     * Its data field is overwritten by run with the fetched node list, so the caller's value does
     * not survive a check step.
     */
    private CatfishMessageObject mMsg = null;
    private long mLiveAge = System.currentTimeMillis();
    private int mScheduleNum = 0;
    private int mActionType = ACTION_TYPE_UNKNOWN;
    private int mTries;
    private int mMaxTries;

    public final static int ACTION_TYPE_UNKNOWN = -1;

    public final static int ACTION_TYPE_CHECK_NODE_LIST = 0;
    public final static int ACTION_TYPE_CREATE_NODE_LIST = 1;
    public final static int ACTION_TYPE_UPDATE_NODE_LIST = 2;
    public final static int ACTION_TYPE_INSERT_FIZZLINK = 3;
    public final static int ACTION_TYPE_DELETE_FIZZLINK = 4;
    public final static int ACTION_TYPE_RESTORE_ALL = 5;

    /**
     * Values of mMsg.type: 0 adds mMsg.slink to the list, 1 removes it.
     */
    public final static int ACT_NODE_LIST_TO_INSERT = 0;
    public final static int ACT_NODE_LIST_TO_DELETE = 1;

    private CatfishRESTAPI mCatfishRestAPI;

    public FizzlinkInfoBackupManager(CatfishService service, String server,
            ICatfishClientInterface client, CatfishMessageObject msg, int action) {
        mService = service;
        mMsg = msg;
        mServer = server;
        mIfclient = client;
        mActionType = action;
        if (mMsg != null) {
            Log.d(TAG, TAG + ":" + mActionType + " " + mMsg.slink + " "
                    + mMsg.data);
        } else {
            Log.d(TAG, TAG + ":" + mActionType);
        }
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
     * ACTION_TYPE_CHECK_NODE_LIST reads the node list ("list:a,b") kept under DATAFIELD_NODE_LIST
     * and goes on with UPDATE_NODE_LIST, or with CREATE_NODE_LIST when none is kept yet. mMsg.type
     * says whether mMsg.slink is added (ACT_NODE_LIST_TO_INSERT, then INSERT_FIZZLINK keeps its
     * JSON under the slink) or dropped (ACT_NODE_LIST_TO_DELETE, then DELETE_FIZZLINK removes that
     * entry; with no list kept it goes there at once). ACTION_TYPE_RESTORE_ALL reads the list,
     * stores here the fizzlinks missing, marks the list restored and answers the client. A failure
     * retries the same step against another host.
     */
    public void run() {
        CatfishRESTAPI.CatfishResult result = null;
        final String myNic = CatfishService.getUserPIN();
        // Fixed for the whole chain; with mMsg null it counts as a delete.
        final boolean insert = (mMsg != null) && (mMsg.type == ACT_NODE_LIST_TO_INSERT);
        int next = ACTION_TYPE_UNKNOWN;
        switch (mActionType) {
        case ACTION_TYPE_CHECK_NODE_LIST:
        case ACTION_TYPE_RESTORE_ALL:
            result = mCatfishRestAPI.storageGetDataByKey(mServer, myNic, DATANAME_FIZZLINK_NODE, DATAFIELD_NODE_LIST);
            break;
        case ACTION_TYPE_CREATE_NODE_LIST:
            result = mCatfishRestAPI.storageInsertData(mServer, myNic, getNodeListToInsert(), DATANAME_FIZZLINK_NODE, DATAFIELD_NODE_LIST);
            break;
        case ACTION_TYPE_UPDATE_NODE_LIST:
            result = mCatfishRestAPI.storageUpdateData(mServer, myNic, insert ? getNodeListToInsert() : getNodeListToDelete(), DATANAME_FIZZLINK_NODE, DATAFIELD_NODE_LIST);
            break;
        case ACTION_TYPE_INSERT_FIZZLINK:
            result = mCatfishRestAPI.storageInsertData(mServer, myNic, getFizzlinkJSONData(mMsg.slink), DATANAME_FIZZLINK_NODE, mMsg.slink);
            break;
        case ACTION_TYPE_DELETE_FIZZLINK:
            result = mCatfishRestAPI.storageDeleteData(mServer, myNic, DATANAME_FIZZLINK_NODE, mMsg.slink);
            break;
        default:
            Log.d(TAG, "Action undefined:" + mActionType);
            return;
        }
        Log.d(TAG, "Action " + mActionType + ": " + result.getStatus());
        // The step is retried before any other outcome is looked at; mActionType is unchanged, so
        // the same request is sent again.
        if (result.hasFailure()) {
            mServer = CatfishService.getServerHost();
            mService.scheduleRunnableToService(this, 0);
        } else if (mActionType == ACTION_TYPE_RESTORE_ALL) {
            // checkNSyncFizzlinkList always returns true, so the flag and the client's success
            // depend only on the list fetch, even when some fizzlinks could not be fetched.
            if (result.hasSuccess() && checkNSyncFizzlinkList(result.data))
                getBackupStatusPreferences().edit().putInt(PREFS_FIZZLINK_LIST_RESTORED, 1).commit();
            mService.postToMainHandler(new CategoryContactBackupManager.SimpleResponse(mIfclient, result.hasSuccess()));
        } else if (mActionType == ACTION_TYPE_CHECK_NODE_LIST) {
            // Trace for adding s: a kept list "list:a" is a success and leads to UPDATE_NODE_LIST
            // with "list:a,s", while no kept list leads to CREATE_NODE_LIST with "list:s". When
            // removing with no kept list, the list step is skipped and DELETE_FIZZLINK runs at
            // once.
            mMsg.data = result.data;
            next = result.hasSuccess() ? ACTION_TYPE_UPDATE_NODE_LIST : (insert ? ACTION_TYPE_CREATE_NODE_LIST : ACTION_TYPE_DELETE_FIZZLINK);
        } else if (result.hasSuccess() && mActionType < ACTION_TYPE_INSERT_FIZZLINK) {
            next = insert ? ACTION_TYPE_INSERT_FIZZLINK : ACTION_TYPE_DELETE_FIZZLINK;
        }
        // Each result is cleaned up before the next step is posted; that step reads only mMsg.
        result.cleaningup();
        if (next != ACTION_TYPE_UNKNOWN) {
            // The same instance is reposted, so mMsg and mServer carry over to the next step.
            mActionType = next;
            mService.postToServiceHandler(this);
        }
    }

    /**
     * nodeList has the form "list:a,b,c". This method always returns true. A null or empty list,
     * or a bare "list:", skips the comparison. Each entry not in the local list is fetched from
     * the storage server and stored as an uploaded fizzlink; one that cannot be read is skipped.
     */
    private boolean checkNSyncFizzlinkList(String nodeList) {
        Log.d(TAG, "checkNSyncFizzlinkList:" + nodeList);
        boolean proceed = (nodeList != null) ? true : false;
        if (proceed) {
            proceed = !(nodeList.isEmpty()) ? true : false;
        }
        if (proceed) {
            if (nodeList.equals("list:")) {
                Log.d(TAG, "Empty List >>> " + nodeList);
                return true;
            }
            FizzlinkDataStorage fds = new FizzlinkDataStorage(mService);
            String localList = fds.getAllSlinkFizzlinkList();
            Log.d(TAG, "checkNSyncFizzlinkList localList:" + localList);
            String stripper = "list:";
            // Every "list:" is removed before splitting, so "list:a,b" gives the keys a and b.
            nodeList = nodeList.replace(stripper, "");
            String[] list = nodeList.split(",");
            Log.d(TAG, "Found some:" + list.length);
            for (int i = 0; i < list.length; i++) {
                // An entry is fetched only when its key does not occur in the text returned by
                // getAllSlinkFizzlinkList.
                if (localList.contains(list[i])) {
                    Log.d(TAG, "Contains:" + list[i] + " PASS");
                } else {
                    Log.d(TAG, "Not Contains:" + list[i] + " fetch");
                    // Each missing entry is fetched synchronously with its slink as key, on the
                    // same server as the list.
                    CatfishRESTAPI.CatfishResult entry = mCatfishRestAPI.storageGetDataByKey(mServer, CatfishService.getUserPIN(), DATANAME_FIZZLINK_NODE, list[i]);
                    try {
                        if (entry.hasSuccess())
                            fds.storeFizzlinkUploadMessage(getCMOData(new JSONObject(entry.data)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Appends mMsg.slink to the list in mMsg.data: null or empty gives "list:s", "list:" gives
     * "list:s", and "list:a" gives "list:a,s". A key already present is appended again.
     */
    private String getNodeListToInsert() {
        boolean proceed = (mMsg.data != null) ? true : false;
        String nodeList = "";
        if (proceed) {
            proceed = !(mMsg.data.isEmpty()) ? true : false;
        }
        if (proceed) {
            if (mMsg.data.equals("list:")) {
                nodeList = mMsg.data + mMsg.slink;
            } else {
                nodeList = mMsg.data + "," + mMsg.slink;
            }
        } else {
            nodeList = "list:" + mMsg.slink;
        }
        Log.d(TAG, "Daftar(Insert)=" + nodeList);
        return nodeList;
    }

    /**
     * Rebuilds the list without mMsg.slink, dropping every copy of it: "list:a,s,b" becomes
     * "list:a,b," and then "list:a,b". mMsg.data must not be null; from run this method is reached
     * only after a successful check has filled it.
     */
    private String getNodeListToDelete() {
        String nodeList = "list:";
        String delDaftar = mMsg.slink;
        String stripper = "list:";
        String daftar = mMsg.data.replace(stripper, "");
        String[] list = daftar.split(",");
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(delDaftar)) {
                Log.d(TAG, "Found " + delDaftar + " , need to delete data!");
            } else {
                nodeList = nodeList + list[i] + ",";
            }
        }
        // Only a trailing comma is cut; removing the sole key of "list:s" leaves "list:", which
        // ends in a colon and is kept.
        int last_index = nodeList.length() - 1;
        if (nodeList.charAt(last_index) == ',') {
            nodeList = nodeList.substring(0, last_index);
        }
        Log.d(TAG, "Daftar(Delete)=" + nodeList);
        return nodeList;
    }

    /**
     * Builds the stored JSON from the first row for slink, or returns an empty string when no row
     * exists.
     */
    private String getFizzlinkJSONData(String slink) {
        FizzlinkDataStorage fds = new FizzlinkDataStorage(mService);

        Cursor cursor = fds.getSingleFizzlinkUpload(slink);
        String data = "";
        int count = cursor.getCount();
        Log.d(TAG, "getFizzlinkJSONData size:" + count);
        if (count > 0) {
            cursor.moveToFirst();
            JSONObject jso = new JSONObject();

            try {
                int slinkIdx = cursor.getColumnIndex("slink");
                int dataFilePathIdx = cursor.getColumnIndex("datafilepath");
                int objSeqIdx = cursor.getColumnIndex("objectsequence");
                int mesageIdx = cursor.getColumnIndex("message");
                int imgThumbIdx = cursor.getColumnIndex("imagethumburi");
                int timeStampIdx = cursor.getColumnIndex("timestamp");
                int dataSizeIdx = cursor.getColumnIndex("datasize");

                jso.put("slink", cursor.getString(slinkIdx));
                jso.put("datafilepath", cursor.getString(dataFilePathIdx));
                jso.put("objectsequence", cursor.getLong(objSeqIdx));
                jso.put("message", cursor.getString(mesageIdx));
                jso.put("imagethumburi", cursor.getString(imgThumbIdx));
                jso.put("timestamp", cursor.getLong(timeStampIdx));
                // datasize is written as a string; getCMOData reads it back with getInt, which
                // accepts a numeric string.
                jso.put("datasize", cursor.getString(dataSizeIdx));
                data = jso.toString();
                data = Utils.getSafeQuoteJSON(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.d(TAG, "getFizzlinkJSONData data:" + data);
        return data;
    }

    /**
     * Copies each key present into a fresh CatfishMessageObject; absent keys leave the obtained
     * object's values, and a JSONException keeps the fields set before it. The stored timestamp
     * becomes rcvtimestamp.
     */
    private static CatfishMessageObject getCMOData(
            JSONObject jsonData) {
        CatfishMessageObject data = null;
        try {
            data = CatfishMessageObject.obtain();

            if (jsonData.has("slink")) {
                data.slink = jsonData.getString("slink");
            }
            if (jsonData.has("datafilepath")) {
                data.datafile_path = jsonData.getString("datafilepath");
            }
            if (jsonData.has("objectsequence")) {
                data.object_sequence = jsonData.getLong("objectsequence");
            }
            if (jsonData.has("message")) {
                data.message = jsonData.getString("message");
            }
            if (jsonData.has("imagethumburi")) {
                data.imagethumb_uri = jsonData.getString("imagethumburi");
            }
            if (jsonData.has("timestamp")) {
                data.rcvtimestamp = jsonData.getLong("timestamp");
            }
            if (jsonData.has("datasize")) {
                data.datasize = jsonData.getInt("datasize");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Set the REST API used for storage requests
     */
    public void setRestAPI(CatfishRESTAPI restApi) {
        // Must be set before run, which calls it with no null check.
        mCatfishRestAPI = restApi;
    }

}
