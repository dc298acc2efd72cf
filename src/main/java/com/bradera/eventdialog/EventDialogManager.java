/*
 * Fetches, stores and delivers event dialogs as a Runnable whose action type picks the job. A
 * regular check asks a shared static EventHelper timer whether enough time has passed, and its
 * callbacks post new instances carrying a server action to the service handler. Server actions
 * read event JSON from remote storage through the injected CatfishRESTAPI, using a key suffixed
 * with the device language. A successful update fetch is handed to InsertEventUpdatePS on the DB
 * handler to be saved. The DB action reads the stored events and posts an EventDialogRespon to the
 * main handler, which passes a client-converted cursor to the client.
 */
package com.bradera.eventdialog;

import android.database.Cursor;

import com.bradera.service.CatfishGeneralStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDialogManager implements Runnable, IDropableRunnable {
    public static final String TAG = EventDialogManager.class.getSimpleName();

    /**
     * These are the values of mActionType that run dispatches on; any other value, ACTION_UNKNOWN
     * included, reaches the "Action undefined" branch and returns without doing anything.
     */
    public static final int ACTION_REGULAR_CHECK            = 0;
    public static final int ACTION_DB_GET_AVAILABLE_EVENT   = 1;
    public static final int ACTION_SERVER_GET_UPDATE_PS     = 3;
    public static final int ACTION_SERVER_GET_VERSION_FEATURE = 4;
    public static final int ACTION_SERVER_GET_GLOBAL_EVENT  = 5;
    public static final int ACTION_UNKNOWN                  = -1;
    /**
     * Key passed to the client's onDatabaseResponse when stored events are delivered.
     */
    public static final String GET_AVAILABLE_EVENT      = "com.bradera.db.GET_EVENT_DIALOG";

    /**
     * Event id checked in storage before an update fetch; a stored event with this id and the
     * current version suppresses the request.
     */
    public static final String ID_EVENT_OPEN_PLAY_STORE = "com.bradera.eventdialog.open_play_store";
    public static final String ID_EVENT_SET_USERNAME    = "com.bradera.eventdialog.event_set_username";

    private static final String EVENT_DATANAME_UPDATE_PS    = "event_update_ps";
    private static final String EVENT_DATANAME_GLOBAL_EVENT = "event_global_event";
    private static final String GLOBAL_EVENT_KEY_STORAGE    = "global_event";

    /**
     * Storage key passed to every storageGetDataByKey call, next to the per-event data name.
     */
    private static final String NIC_KEY_STORAGE = "NICEVENT01";

    private CatfishService mService = null;
    private String mServer = null;
    private ICatfishClientInterface mIfclient = null;
    /**
     * Never assigned in this class, so getAge reports 0.
     */
    private long mLiveAge = 0L;
    private int mScheduleNum = 0;
    private int mActionType = -1;
    private CatfishMessageObject mMessage = null;

    private int mTries;
    private int mMaxTries;

    /**
     * Static, so the check timers outlive the many short-lived EventDialogManager instances that
     * run posts.
     */
    private static EventHelper mEventHelper = null;

    public EventDialogManager(CatfishService service, String server, ICatfishClientInterface client,
                              CatfishMessageObject message, int actionType) {
        mService = service;
        mServer = server;
        mMessage = message;
        mIfclient = client;
        mActionType = actionType;

        Log.d(TAG, TAG + ", " + mActionType);

    }

    /**
     * Set through setRestAPI; server actions call it without a null check, so it must be set
     * before run for those action types.
     */
    private CatfishRESTAPI mCatfishRestAPI;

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
        // The listener is replaced on each regular check, so the callbacks post with this
        // instance's service and client.
        if (mActionType == ACTION_REGULAR_CHECK) {
            getEventHelperInstance().setOnEventCheck(new EventHelper.OnEventCheck() {
                @Override
                public void onEventUpdatePlayStore() {
                    Log.d(TAG, "___ onEventUpdatePlayStore");
                    // Posts a fresh instance instead of doing network work here, so the fetch runs
                    // as its own scheduled runnable against the current server host.
                    mService.postToServiceHandler(new EventDialogManager(mService, CatfishService.getCurrentServerHost(), mIfclient, null, ACTION_SERVER_GET_UPDATE_PS), 1);
                }

                @Override
                public void onEventNewFeature() {
                    Log.d(TAG, "___ onEventNewFeature");
                    // Posts the same update-store fetch as onEventUpdatePlayStore.
                    mService.postToServiceHandler(new EventDialogManager(mService, CatfishService.getCurrentServerHost(), mIfclient, null, ACTION_SERVER_GET_UPDATE_PS), 1);
                }

                @Override
                public void onEventGlobal() {
                    // Only logs, so a ten-minute tick starts no fetch.
                    Log.d(TAG, "___ onEventGlobal");
                }
            });
            getEventHelperInstance().doCheckEvent();
        } else if (mActionType == ACTION_DB_GET_AVAILABLE_EVENT) {
            /* get data from sqlite agent and post to main again */
            CatfishGeneralStorage cgs = new CatfishGeneralStorage(mService);
            // The cursor stays open here; EventDialogRespon takes it over and closes it after
            // conversion.
            Cursor mCursEvent = cgs.getAllEvent();

            // With a null string and an integer of -1, only the cursor branch of EventDialogRespon
            // fires.
            mService.postToMainHandler(new EventDialogRespon(mIfclient, null, -1, GET_AVAILABLE_EVENT, mCursEvent));
        } else {
            Log.d(TAG, "___ Start Action Now");
            CatfishRESTAPI.CatfishResult result;
            // Concatenating with an empty string turns the version into a String, used both as the
            // event version and as the storage key.
            String current_version = "" + CatfishService.getCatfishVersion();

            switch (mActionType) {
                case ACTION_SERVER_GET_UPDATE_PS:
                    Log.d(TAG, "ACTION_SERVER_GET_UPDATE_PS");
                    // If storage already holds the open-play-store event for this version, the
                    // fetch is skipped and run returns before any result handling.
                    boolean eventExist = new CatfishGeneralStorage(mService).isEventWithVersionExists(ID_EVENT_OPEN_PLAY_STORE, current_version);
                    if (!eventExist) {
                        Log.d(TAG, "Event not exist fetch from server");
                        // Example: with current_version "12" on an Indonesian device, the
                        // requested key is "12.id".
                        result = mCatfishRestAPI.storageGetDataByKey(mServer,
                                NIC_KEY_STORAGE,
                                EVENT_DATANAME_UPDATE_PS, getKeyWithLocalization(current_version));
                    } else {
                        Log.d(TAG, "Event exist, RETURN");
                        return;
                    }
                    break;
                case ACTION_SERVER_GET_GLOBAL_EVENT: {
                    Log.d(TAG, "ACTION_SERVER_GET_GLOBAL_EVENT");
                    // The global event uses a fixed key, so an Arabic device asks for
                    // "global_event.ar" whatever the app version.
                    result = mCatfishRestAPI.storageGetDataByKey(mServer,
                            NIC_KEY_STORAGE,
                            EVENT_DATANAME_GLOBAL_EVENT, getKeyWithLocalization(GLOBAL_EVENT_KEY_STORAGE));
                }
                break;
                case ACTION_SERVER_GET_VERSION_FEATURE:
                    Log.d(TAG, "ACTION_SERVER_GET_VERSION_FEATURE");
                    // Uses the global-event data name but the version-based key, so the result
                    // depends on both the app version and the language.
                    result = mCatfishRestAPI.storageGetDataByKey(mServer,
                            NIC_KEY_STORAGE,
                            EVENT_DATANAME_GLOBAL_EVENT, getKeyWithLocalization(current_version));
                    break;
                default:
                    Log.d(TAG, "!!!!!!!!!!!!!!!!!!! Action undefined");
                    return;
            }

            // Statuses are tested in this order and only the first match is handled; only an
            // update-store success stores anything.
            if (result != null) {
                if (result.hasSuccess()) {
                    switch (mActionType) {
                        case ACTION_SERVER_GET_UPDATE_PS:
                            doInsertEventUpdatePS(result);
                            break;
                        case ACTION_SERVER_GET_GLOBAL_EVENT:
                        case ACTION_SERVER_GET_VERSION_FEATURE:
                            // A success for these two actions is accepted, but nothing is stored
                            // or delivered.
                            break;
                        default:
                            Log.d(TAG, "!!!!!!!!!!!!!!!!!!! Action undefined");
                            return;
                    }
                } else if (result.hasSomeError()) {
                    Log.d(TAG, "----SOME ERROR--- :" + mActionType);
                } else if (result.hasNotFound()) {
                    Log.d(TAG, "----NOTFOUND insert data with CODE---");
                } else if (result.hasFailure()) {
                    Log.d(TAG, "----FAIL---");
                    // reschedule with a fresh server host
                    mServer = CatfishService.getServerHost();
                    mService.scheduleRunnableToService(this, 0);
                } else {
                    Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                }
                // Runs after every status branch, including after a retry has been scheduled.
                result.cleaningup();
            } else {
                Log.d(TAG, "ERROR!!!!!");
            }
        }
    }

    @Override
    public void setRestAPI(CatfishRESTAPI catfishRESTAPI) {
        mCatfishRestAPI = catfishRESTAPI;
    }

    /**
     * Maps the device language to a suffix: "ar" keeps its own, "id" and "in" (Java's older code
     * for Indonesian) both map to ".id", and every other language falls back to ".en". For
     * example, global_event on a French device becomes global_event.en.
     */
    private String getKeyWithLocalization(String key) {
        String locale = Locale.getDefault().getLanguage();
        String newKey;
        if (locale.equals("ar")) {
            newKey = key + ".ar";
        } else if (locale.equals("id") || locale.equals("in")) {
            newKey = key + ".id";
        } else {
            newKey = key + ".en";
        }
        return newKey;
    }

    /**
     * Uses replace, which removes every occurrence of the suffix and not only a trailing one;
     * ".ar" is tried first, then ".id", otherwise ".en" is removed if present. Example: "3.1.ar"
     * becomes "3.1".
     */
    private static String removeLocalizationfromKey(String key) {
        String newStr;
        if (key.contains(".ar")) {
            newStr = key.replace(".ar", "");
        } else if (key.contains(".id")) {
            newStr = key.replace(".id", "");
        } else {
            newStr = key.replace(".en", "");
        }
        return newStr;
    }

    /**
     * Builds a list from a JSON array of event objects. A JSONException, for example an element
     * that is not an object, ends parsing and returns the entries collected so far, or an empty
     * list if the text is not an array.
     */
    private static List<EventDialogModel> jsonToListEvent(String stringData) {
        List<EventDialogModel> listData = new ArrayList<>();
        try {
            JSONArray dialogArray = new JSONArray(stringData);
            int countMessage = dialogArray.length();

            for (int i = 0; i < countMessage; i++) {
                EventDialogModel data = getEventData(dialogArray.getJSONObject(i));
                if (data != null) {
                    Log.d(TAG, i + " ~~~ Data :" + data.getID() + " " + dialogArray.length());
                    listData.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listData;
    }

    /**
     * Absent keys leave the model's defaults in place. A JSONException partway through stops
     * filling the later fields, but the partly filled model is still returned.
     */
    private static EventDialogModel getEventData(JSONObject data) {
        EventDialogModel model = null;

        try {
            model = new EventDialogModel();

            if (data.has("event_id")) {
                model.setID(data.getString("event_id"));
            }

            if (data.has("event_title")) {
                model.setTitle(data.getString("event_title"));
            }

            if (data.has("event_description")) {
                model.setDescription(data.getString("event_description"));
            }

            if (data.has("event_footer")) {
                model.setFooter(data.getString("event_footer"));
            }

            if (data.has("event_version")) {
                // The language suffix is stripped, so the stored version matches the unsuffixed
                // current_version that the existence check uses.
                String version = removeLocalizationfromKey(data.getString("event_version"));
                model.setVersion(version);
            }

            if (data.has("event_slink")) {
                model.setSlink(data.getString("event_slink"));
            }

            if (data.has("event_dialog_color")) {
                model.setColorBase(data.getString("event_dialog_color"));
            }

            if (data.has("event_dialog_closable")) {
                // Any positive number means closable and zero or a negative number turns it off;
                // for example, 2 gives true.
                int i = data.getInt("event_dialog_closable");
                model.setCancelable(i > 0);
            }

            if (data.has("event_use_close_button")) {
                int i = data.getInt("event_use_close_button");
                model.setUseCloseButton(i > 0);
            }

            if (data.has("event_dialog_button")) {
                model.setActionButtonText(data.getString("event_dialog_button"));
            }

            if (data.has("event_dialog_pic_path")) {
                model.setPicturePath(data.getString("event_dialog_pic_path"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Copies the result's user pin, data and count into an obtained message and posts a copy
     * reference, so the storage write runs on the DB handler instead of in this runnable.
     */
    private void doInsertEventUpdatePS(CatfishRESTAPI.CatfishResult result) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = result.userpin;
        msg.data = result.data;
        msg.datasize = result.count;

        mService.postToDBHandler(new InsertEventUpdatePS(mService, msg.getRefCopy()));
    }

    /**
     * Parses the fetched data as one JSON object and stores it through
     * storeSingleEventReplaceExisting, whose boolean outcome is only logged; data that does not
     * parse stores nothing.
     */
    private static class InsertEventUpdatePS implements Runnable {
        private CatfishService mService = null;
        private CatfishMessageObject mMsg = null;

        public InsertEventUpdatePS(CatfishService svc, CatfishMessageObject msg) {
            mMsg = msg;
            mService = svc;
        }

        @Override
        public void run() {
            Log.d(TAG, TAG + ", Event Start insert detail:" + mMsg.userpin + " " + mMsg.data);

            CatfishGeneralStorage cgs = new CatfishGeneralStorage(mService);
            JSONObject jsonData = null;
            try {
                jsonData = new JSONObject(mMsg.data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, TAG + ", JSON nya:" + jsonData);

            if (jsonData != null) {
                EventDialogModel data = getEventData(jsonData);
                Log.d(TAG, TAG + " Datanya:" + data.getID() + " " + data.getTitle());
                if (!cgs.storeSingleEventReplaceExisting(data)) {
                    Log.e(TAG, "Insert error:" + data.getID());
                } else {
                    Log.d(TAG, "Success insert:" + data.getID());
                }
            }

        }
    }

    /**
     * Reports success or failure to a client, and is skipped when the client is null or already
     * finished.
     */
    private static class SimpleResponse implements Runnable {
        private ICatfishClientInterface mClient = null;
        private boolean mbSuccess = false;

        public SimpleResponse(ICatfishClientInterface client, boolean success) {
            mClient = client;
            mbSuccess = success;
        }

        @Override
        public void run() {
            if (mClient != null && !mClient.isFinish()) {
                if (mbSuccess) {
                    mClient.onSuccess();
                } else {
                    mClient.onError();
                }
            }
        }
    }

    /**
     * Delivers up to three independent payloads to the client: a string as type 0, a non-negative
     * integer as type 1, and a cursor the client converts. Each one is sent only when present.
     */
    private static class EventDialogRespon implements Runnable {
        private String mStringData = null;
        private int mIntegerData = -1;

        private ICatfishClientInterface mIfselfclient = null;
        private String mKey = null;
        private Cursor mIfCursor = null;

        public EventDialogRespon(ICatfishClientInterface client, String dataString, int dataInt, String key, Cursor c) {
            mIfselfclient = client;
            mStringData = dataString;
            mIntegerData = dataInt;
            mKey = key;
            mIfCursor = c;
        }

        @Override
        public void run() {
            if (mIfselfclient != null && !mIfselfclient.isFinish()) {
                if (mStringData != null) {
                    mIfselfclient.onObjectResponse(0, mStringData, 0);
                }

                if (mIntegerData >= 0) {
                    mIfselfclient.onObjectResponse(1, mIntegerData, 0);
                }

                // The cursor is closed right after the client converts it, so the client must not
                // keep it.
                if (mKey != null && mIfCursor != null) {
                    Object objresult = mIfselfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_EVENT_DIALOG, mIfCursor, 0);
                    mIfselfclient.onDatabaseResponse(GET_AVAILABLE_EVENT, objresult, 0);
                    mIfCursor.close();
                }
            }
        }
    }

    /**
     * Creates the one shared helper on first use.
     */
    private static EventHelper getEventHelperInstance() {
        if (mEventHelper == null) {
            mEventHelper = new EventHelper();
        }

        return mEventHelper;
    }

    public static class EventHelper {
        /**
         * For each check, mLastSec holds the time of the last pass in milliseconds, and
         * mSecToCompare holds the interval in seconds.
         */
        private long[] mLastSec;
        private long[] mSecToCompare;

        public enum CheckSequence {
            CHECK_1_DAY,
            CHECK_10_MINUTE,
            COUNT
        }

        public EventHelper() {
            // COUNT is a sentinel whose ordinal equals the number of real checks, two, and it
            // sizes both arrays.
            int max = CheckSequence.COUNT.ordinal();
            mLastSec = new long[max];
            mSecToCompare = new long[max];

            for (int a = 0; a < max; a++) {
                // Every timer starts at construction time, so no check passes until its full
                // interval has elapsed.
                mLastSec[a] = System.currentTimeMillis();
            }

            // 86400 seconds for the daily check and 600 for the ten-minute check.
            mSecToCompare[CheckSequence.CHECK_1_DAY.ordinal()] = 1 * 24 * 60 * 60;
            mSecToCompare[CheckSequence.CHECK_10_MINUTE.ordinal()] = 1 * 10 * 60;
        }

        private OnEventCheck mOnEventCheck = null;

        public interface OnEventCheck {
            public void onEventUpdatePlayStore();

            public void onEventNewFeature();

            public void onEventGlobal();
        }

        public void setOnEventCheck(OnEventCheck event) {
            mOnEventCheck = event;
        }

        /**
         * A listener must be set first, because the callbacks are called without a null check.
         */
        public void doCheckEvent() {
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
            String currentTime = sdf.format(new Date());

            //Time now
            long curr = System.currentTimeMillis();

            Log.d(TAG, "doCheckEvent EventDialog:" + curr + " " + currentTime);

            int max = CheckSequence.COUNT.ordinal();

            for (int a = 0; a < max; a++) {
                // Milliseconds are turned into whole seconds and compared with a strict
                // greater-than. Example: with the helper built at T and called at T+601 s, the
                // daily check fails (601 ≤ 86400), while the ten-minute check passes (601 > 600),
                // so its timer resets to now and onEventGlobal fires.
                long diffSec = (curr - mLastSec[a]) / 1000;

                if (diffSec > mSecToCompare[a]) {
                    Log.d(TAG, "passed:" + a + ", update seq");
                    mLastSec[a] = curr;

                    if (a == CheckSequence.CHECK_1_DAY.ordinal()) {
                        mOnEventCheck.onEventUpdatePlayStore();
                        // The break allows one callback per call; when the daily check passes, the
                        // ten-minute check is not evaluated and its timer keeps its old value.
                        break;
                    } else if (a == CheckSequence.CHECK_10_MINUTE.ordinal()) {
                        mOnEventCheck.onEventGlobal();
                        break;
                    }
                }
            }
        }
    }
}
