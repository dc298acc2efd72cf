/*
 * Runs one storage REST call, chosen by the action type, against a per-user backup store, and on
 * success hands the result to a runnable posted to the service's DB handler. A full restore chains
 * through these types: RESTORE_ALL fetches every backup entry, UpdateTopicList queues a
 * GET_GROUP_DETAIL executor per entry, InsertTopicDetail stores the fetched topic and queues
 * GET_UNCOMPLETE_DELIVERY_DETAIL, and UpdateTopicDetail writes the resulting delivery state.
 * mCatfishRestAPI is assigned only in setRestAPI, so it must be set before run. On a failure
 * result the same instance reschedules itself with the current server host.
 */
package com.bradera.pool;

import android.database.Cursor;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.CatfishResult;
import com.bradera.service.CatfishRESTAPI.MessageDeliveryStatus;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoolTopicBackupExecutor implements Runnable, IDropableRunnable {
	public static final String TAG = PoolTopicBackupExecutor.class
			.getSimpleName();

	public static final int ACTION_TYPE_UNKNOWN = 0;
	public static final int ACTION_TYPE_INSERT_TOPIC_DETAIL = 1;
	public static final int ACTION_TYPE_UPDATE_TOPIC_DETAIL = 2;
	public static final int ACTION_TYPE_DELETE_TOPIC_DETAIL = 3;
	public static final int ACTION_TYPE_DELETE_TOPIC_ENTRY = 4;
	public static final int ACTION_TYPE_UPDATE_TOPIC_DELIVERY_STATE = 5;
	public static final int ACTION_TYPE_GET_GROUP_DETAIL = 6;
	public static final int ACTION_TYPE_GET_UNCOMPLETE_DELIVERY_DETAIL = 7;
	public static final int ACTION_TYPE_RESTORE_ALL = 8;

	/**
	 * Names of the two remote stores: backup entries are keyed with '.' separators, conference
	 * details with the raw ':' topic key.
	 */
	public static final String DATANAME_BACKUP_CONFERENCE = "backupconf";
	public static final String DATANAME_CONFERENCE_DETAIL = "confdetail";

	/**
	 * Values of result.data that doUpdateDeliveryTopicDetail maps to accepted and pending delivery
	 * states.
	 */
	public static final String STATE_COMPLETE_POOL = "1";
	public static final String STATE_PENDING_POOL = "2";

	private CatfishService mService = null;
	private String mServer = null;
	private ICatfishClientInterface mIfclient = null;
	private long mLiveAge = 0;
	/**
	 * Counts how many times the scheduler has queued this runnable, through incraseScheduleNum.
	 */
	private int mScheduleNum = 0;
	private String mUserpin = null;
	private String mTopicKey = null;
	private int mActionType = ACTION_TYPE_UNKNOWN;
	/**
	 * Supplies the fallback topic key and, for UPDATE_TOPIC_DELIVERY_STATE, the payload sent
	 * as-is.
	 */
	private final CatfishMessageObject mMsg;

	private CatfishRESTAPI mCatfishRestAPI;

	public PoolTopicBackupExecutor(CatfishService service, String server,
			ICatfishClientInterface client, String userpin, String topicKey,
			CatfishMessageObject msg, int action) {
		mService = service;
		mServer = server;
		mUserpin = userpin;
		mIfclient = client;
		mMsg = msg;
		// A null or empty topicKey falls back to msg.topic_key, so msg must be non-null in that
		// case.
		if (topicKey == null || topicKey.isEmpty())
			mTopicKey = msg.topic_key;
		else
			mTopicKey = topicKey;

		mActionType = action;

		Log.d(TAG, TAG + ":" + mUserpin + " " + mTopicKey + " "
				+ mActionType);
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
		CatfishResult result = null;
		// First switch performs the request; second switch below post-processes a successful
		// result for the same action.
		switch (mActionType) {
		case ACTION_TYPE_INSERT_TOPIC_DETAIL:
			Log.d(TAG, "ACTION_TYPE_INSERT_TOPIC_DETAIL");
			{
				// Reads the local topic rows and serialises them to one JSON string before
				// uploading it under the raw topic key.
				PoolDataStorage pds = new PoolDataStorage(mService);
				Cursor cursor = pds.getTopic(mTopicKey);
				String data = cursorToJSONbuilder(cursor);
				cursor.close();

				result = mCatfishRestAPI.storageInsertData(mServer, mUserpin,
						data, DATANAME_CONFERENCE_DETAIL, mTopicKey);
			}
			break;

		case ACTION_TYPE_UPDATE_TOPIC_DETAIL:
			Log.d(TAG, "ACTION_TYPE_UPDATE_TOPIC_DETAIL");
			{
				PoolDataStorage pds = new PoolDataStorage(mService);
				Cursor cursor = pds.getTopic(mTopicKey);
				String data = cursorToJSONbuilder(cursor);
				cursor.close();

				result = mCatfishRestAPI.storageUpdateData(mServer, mUserpin,
						data, DATANAME_CONFERENCE_DETAIL, mTopicKey);
			}
			break;

		case ACTION_TYPE_DELETE_TOPIC_DETAIL:
			Log.d(TAG, "ACTION_TYPE_DELETE_TOPIC_DETAIL");

			// Detail entries are deleted by the unmodified ':' key, unlike the backup entry cases
			// below.
			result = mCatfishRestAPI.storageDeleteData(mServer, mUserpin,
					DATANAME_CONFERENCE_DETAIL, mTopicKey);

			break;
		case ACTION_TYPE_DELETE_TOPIC_ENTRY:
			Log.d(TAG, "ACTION_TYPE_DELETE_TOPIC_ENTRY");
			{
				// backup entries are keyed with '.' instead of ':'
				String topicKey = mTopicKey.replace(":", ".");
				result = mCatfishRestAPI.storageDeleteData(mServer, mUserpin,
						DATANAME_BACKUP_CONFERENCE, topicKey);
			}
			break;
		case ACTION_TYPE_UPDATE_TOPIC_DELIVERY_STATE:
			Log.d(TAG, "ACTION_TYPE_UPDATE_TOPIC_DELIVERY_STATE");
			{
				// Same key encoding as the entry delete, e.g. "abc:42" becomes "abc.42" in the
				// backup store.
				String topicKey = mTopicKey.replace(":", ".");
				String data = mMsg.data;

				result = mCatfishRestAPI.storageUpdateData(mServer, mUserpin,
						data, DATANAME_BACKUP_CONFERENCE, topicKey);
			}
			break;
		case ACTION_TYPE_GET_GROUP_DETAIL:
			Log.d(TAG, "ACTION_TYPE_GET_GROUP_DETAIL");
			{
				result = mCatfishRestAPI.storageGetDataByKey(mServer, mUserpin,
						DATANAME_CONFERENCE_DETAIL, mTopicKey);
			}
			break;
		case ACTION_TYPE_GET_UNCOMPLETE_DELIVERY_DETAIL:
			Log.d(TAG, "ACTION_TYPE_GET_UNCOMPLETE_DELIVERY_DETAIL");
			{
				String topicKey = mTopicKey.replace(":", ".");

				result = mCatfishRestAPI.storageGetDataByKey(mServer, mUserpin,
						DATANAME_BACKUP_CONFERENCE, topicKey);
			}
			break;
		case ACTION_TYPE_RESTORE_ALL:
			Log.d(TAG, "ACTION_TYPE_RESTORE_ALL");
			{
				result = mCatfishRestAPI.storageGetAllData(mServer, mUserpin,
						DATANAME_BACKUP_CONFERENCE);
			}
			break;
		default:
			Log.d(TAG, "!!!!!!!!!!!!!!!!!!! Action undefined");
			break;
		}

		// result stays null when the action type matches no case.
		if (result == null) {
			Log.d(TAG, "ERROR!!!!!");
		} else {
			if (result.hasSuccess()) {
				Log.d(TAG, "----SUCCESS insert data with CODE---" + result.code
						+ " " + result.toString());
				switch (mActionType) {
				case ACTION_TYPE_INSERT_TOPIC_DETAIL:
					Log.d(TAG, "Success ACTION_TYPE_INSERT_TOPIC_DETAIL:"
							+ result.keymeta);
					break;
				case ACTION_TYPE_UPDATE_TOPIC_DETAIL:
					Log.d(TAG, "Success ACTION_TYPE_UPDATE_TOPIC_DETAIL:"
							+ result.keymeta);
					break;
				case ACTION_TYPE_DELETE_TOPIC_DETAIL:
					Log.d(TAG, "Success ACTION_TYPE_DELETE_TOPIC_DETAIL:"
							+ result.keymeta);
					break;
				case ACTION_TYPE_DELETE_TOPIC_ENTRY:
					Log.d(TAG, "Success ACTION_TYPE_DELETE_TOPIC_ENTRY:"
							+ result.keymeta);
					break;
				case ACTION_TYPE_UPDATE_TOPIC_DELIVERY_STATE:
					Log.d(TAG, "Success ACTION_TYPE_UPDATE_TOPIC_DELIVERY_STATE");
					break;
				case ACTION_TYPE_GET_GROUP_DETAIL:
					Log.d(TAG, "Success ACTION_TYPE_GET_GROUP_DETAIL");
					{
						// The detail payload is parsed and stored on the DB handler, which then
						// continues the restore chain.
						doInsertTopicDetail(result);
					}
					break;
				case ACTION_TYPE_GET_UNCOMPLETE_DELIVERY_DETAIL:
					Log.d(TAG,
							"Success ACTION_TYPE_GET_UNCOMPLETE_DELIVERY_DETAIL");
					{
						doUpdateDeliveryTopicDetail(result);
					}
					break;
				case ACTION_TYPE_RESTORE_ALL:
					Log.d(TAG, "Success ACTION_TYPE_RESTORE_ALL");
					{
						doInsertPoolTopic(result);
					}
					break;
				default:
					Log.d(TAG, "!!!!!!!!!!!!!!!!!!! Action undefined");
					break;
				}

			} else if (result.hasNotFound()) {
				Log.d(TAG, "----NOTFOUND insert data with CODE---");
			} else if (result.hasFailure()) {
				Log.d(TAG, "----FAIL---");

				// Refreshes the host before rescheduling, so the retry can go to a different
				// server than the one that failed.
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 0);
			} else {
				Log.e(TAG,
						"Please Check, Server tell that something wrong in our parameter");
			}
			// Called only after the handlers above have copied userpin, data and count into new
			// message objects.
			result.cleaningup();
		}
	}

	/**
	 * Wraps the whole list payload in a fresh message; UpdateTopicList later parses it into one
	 * request per entry.
	 */
	private void doInsertPoolTopic(CatfishResult result) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.userpin = result.userpin;
		msg.data = result.data;
		msg.datasize = result.count;

		// Posts a reference copy of msg rather than msg itself.
		mService.postToDBHandler(new UpdateTopicList(mService, msg
				.getRefCopy()));
	}

	private void doInsertTopicDetail(CatfishResult result) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.userpin = result.userpin;
		msg.data = result.data;
		msg.datasize = result.count;

		mService.postToDBHandler(new InsertTopicDetail(mService, msg
				.getRefCopy()));
	}

	private void doUpdateDeliveryTopicDetail(CatfishResult result) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.userpin = result.userpin;
		// Uses this executor's topic key, since the delivery payload carries only the state
		// string.
		msg.topic_key = mTopicKey;

		// Any value other than the two state strings leaves deliverystatus as obtain() set it.
		if (result.data.equals(STATE_COMPLETE_POOL))
			msg.deliverystatus = MessageDeliveryStatus.CONFRCACCEPTED;
		else if (result.data.equals(STATE_PENDING_POOL))
			msg.deliverystatus = MessageDeliveryStatus.CONFRCPENDING;

		mService.postToDBHandler(new UpdateTopicDetail(mService, msg
				.getRefCopy()));
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		mCatfishRestAPI = restApi;
	}

	// Only the last row of the cursor ends up in the returned string.
	private String cursorToJSONbuilder(Cursor cursor) {
		// Starts empty, so a cursor with zero rows yields "" as the uploaded data.
		String data = "";

		int count = cursor.getCount();
		Log.d(TAG, "cursorToJSONbuilder size:" + count);

		// Column indexes are looked up again for every row; each row builds a new JSONObject whose
		// string overwrites data.
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			JSONObject jso = new JSONObject();
			try {
				int nSenderPinIndex = cursor
						.getColumnIndex("senderpin");
				int nSenderNameIndex = cursor
						.getColumnIndex("sendername");
				int nTimeStampIndex = cursor
						.getColumnIndex("timestamp");
				int nTopicKeyIndex = cursor
						.getColumnIndex("topic_key");

				int nMessageIndex = cursor
						.getColumnIndex("message");
				int nSequenceIndex = cursor
						.getColumnIndex("sequence");
				int nTitleIndex = cursor
						.getColumnIndex("title");
				int nGroupTypeIndex = cursor
						.getColumnIndex("grouptype");

				jso.put("senderpin",
						cursor.getString(nSenderPinIndex));

				jso.put("sendername",
						cursor.getString(nSenderNameIndex));

				jso.put("timestamp",
						cursor.getLong(nTimeStampIndex));
				jso.put("topic_key",
						cursor.getString(nTopicKeyIndex));
				jso.put("message",
						cursor.getString(nMessageIndex));
				jso.put("sequence",
						cursor.getLong(nSequenceIndex));
				jso.put("title",
						cursor.getString(nTitleIndex));
				jso.put("grouptype",
						cursor.getString(nGroupTypeIndex));

				data = jso.toString();
				data = Utils.getSafeQuoteJSON(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, TAG + ": Data to store is:" + data);
		return data;
	}

	/**
	 * Parses a JSON array of backup entries into message objects; on a JSONException the list
	 * holds only the entries parsed before the bad one.
	 */
	private static List<CatfishMessageObject> jsonToMessageObjectbuilder(
			String jsonData) {
		List<CatfishMessageObject> listData = new ArrayList<CatfishMessageObject>();
		JSONArray jsa = null;

		try {
			jsa = new JSONArray(jsonData);
			int countMessage = jsa.length();

			for (int i = 0; i < countMessage; i++) {
				// getCMOData returns null only if obtain() does, so entries normally reach the
				// list even when partly filled.
				CatfishMessageObject data = getCMOData(jsa.getJSONObject(i));
				if (data != null) {
					Log.d(TAG, i + " " + "~~~ Data :" + data.topic_key + " "
							+ jsa.length());
					listData.add(data);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listData;
	}

	/**
	 * Copies each known field that is present into a pooled message; missing fields stay unset,
	 * and a JSONException returns the partly filled object instead of null.
	 */
	private static CatfishMessageObject getCMOData(JSONObject jsonData) {
		CatfishMessageObject data = null;
		try {
			data = CatfishMessageObject.obtain();
			// A "key" value is overwritten later if "topic_key" is also present.
			if (jsonData.has("key"))
				data.topic_key = jsonData
						.getString("key");
			if (jsonData.has("value")) {

			}
			if (jsonData.has("senderpin")) {
				data.userpin = jsonData
						.getString("senderpin");
				data.senderpin = data.userpin;
			}
			if (jsonData.has("sendername")) {
				data.sendername = jsonData
						.getString("sendername");
				data.username = data.sendername;
			}
			if (jsonData.has("message")) {
				data.message = jsonData
						.getString("message");
			}
			if (jsonData.has("imagepath")) {
				data.image_path = jsonData
						.getString("imagepath");
			}
			if (jsonData.has("topic_key")) {
				data.topic_key = jsonData
						.getString("topic_key");
			}
			// E.g. "abc.42" becomes "abc:42", giving object_owner "abc" and object_sequence 42; a
			// non-numeric second part makes Long.parseLong throw NumberFormatException, which this
			// catch does not handle.
			if (data.topic_key != null && !data.topic_key.isEmpty()) {
				// decode topic key: "owner.sequence" -> "owner:sequence"
				data.topic_key = data.topic_key.replace(".", ":");
				String[] splitted = data.topic_key.split(":");
				Log.d(TAG, "~~~ TOPIC KEY SPLIT " + data.topic_key + " "
						+ splitted.length);
				// A key with no separator keeps its topic_key but gets no owner or sequence.
				if (splitted.length >= 2) {
					Log.d(TAG, "~~~ TOPIC KEY :" + splitted[0] + " "
							+ splitted[1]);

					data.object_owner = splitted[0];
					data.object_sequence = Long.parseLong(splitted[1] + "", 10);
				}
			}
			if (jsonData.has("title")) {
				data.title = jsonData
						.getString("title");
			}
			if (jsonData.has("timestamp")) {
				data.rcvtimestamp = jsonData
						.getLong("timestamp");
			}
			if (jsonData.has("sequence")) {
				data.sequence = jsonData
						.getLong("sequence");
			}
			if (jsonData.has("grouptype")) {
				data.type = jsonData
						.getInt("grouptype");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Runs on the DB handler: parses one conference detail object, stores it locally, then asks
	 * for that topic's delivery state.
	 */
	private static class InsertTopicDetail implements Runnable {
		private CatfishService mService = null;
		private CatfishMessageObject mMsg = null;

		public InsertTopicDetail(CatfishService svc, CatfishMessageObject msg) {
			mMsg = msg;
			mService = svc;
		}

		@Override
		public void run() {
			Log.d(TAG, TAG + ", Pool Start insert detail:" + mMsg.userpin
					+ " " + mMsg.data);

			PoolDataStorage pds = new PoolDataStorage(mService);

			JSONObject jsonData = null;
			try {
				String data = mMsg.data;
				// A payload that is not a JSON object leaves jsonData null, so nothing is stored
				// or queued.
				jsonData = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonData != null) {
				CatfishMessageObject data = getCMOData(jsonData);

				// The follow-up request uses the logged-in user's PIN and the current host, not
				// the topic owner used for the detail fetch.
				if (pds.storeSingleTopic(data)) {
					mService
							.postToServiceHandler(new PoolTopicBackupExecutor(
									mService,
									CatfishService.getCurrentServerHost(),
									null,
									CatfishService.getUserPIN(),
									data.topic_key,
									data,
									PoolTopicBackupExecutor.ACTION_TYPE_GET_UNCOMPLETE_DELIVERY_DETAIL));
				} else {
					Log.e(TAG, "~~~~~~ FAIL insert detail:" + mMsg.topic_key);
				}
			}
		}
	}

	/**
	 * Runs on the DB handler and writes the delivery status chosen in doUpdateDeliveryTopicDetail
	 * into the stored topic.
	 */
	private static class UpdateTopicDetail implements Runnable {
		private CatfishService mService = null;
		private CatfishMessageObject mMsg = null;

		public UpdateTopicDetail(CatfishService svc, CatfishMessageObject msg) {
			mMsg = msg;
			mService = svc;
		}

		@Override
		public void run() {
			Log.d(TAG, TAG + ", Pool Start update delivery:" + mMsg.topic_key);

			PoolDataStorage pds = new PoolDataStorage(mService);

			pds.updateSingleTopicContent(mMsg);
		}
	}

	/**
	 * Runs on the DB handler: turns the restored entry list into one GET_GROUP_DETAIL executor per
	 * entry, posted back to the service handler.
	 */
	private static class UpdateTopicList implements Runnable {
		private CatfishService mService = null;
		private CatfishMessageObject mMsg = null;

		public UpdateTopicList(CatfishService svc, CatfishMessageObject msg) {
			mMsg = msg;
			mService = svc;
		}

		@Override
		public void run() {
			Log.d(TAG, TAG + ", Pool Start insert:" + mMsg.userpin + " "
					+ mMsg.data);

			List<CatfishMessageObject> datas = jsonToMessageObjectbuilder(mMsg.data);
			if (datas != null) {
				if (datas.size() > 0) {
					for (CatfishMessageObject data : datas) {
						// Each entry needs a non-null topic_key; its part before ':' becomes the
						// user PIN for the detail fetch, e.g. "abc:42" is fetched as owner "abc".
						String owner = data.topic_key.split(":")[0];

						Log.d(TAG, "Start get from:" + data.topic_key + " "
								+ owner);
						mService.postToServiceHandler(new PoolTopicBackupExecutor(
								mService,
								CatfishService.getCurrentServerHost(),
								null,
								owner,
								data.topic_key,
								data,
								PoolTopicBackupExecutor.ACTION_TYPE_GET_GROUP_DETAIL));
					}
				}
			}
		}
	}
}
