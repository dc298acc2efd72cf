package com.bradera.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.bradera.media.CatfishPhotoStorage;
import com.bradera.pool.PoolDataStorage;
import com.bradera.R;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.setting.CatfishPreferences;
import com.bradera.svcpersistent.TaskDatabaseExecutor;
import com.bradera.svcpersistent.TaskDatabaseExecutor.TaskDatabaseAction;
import com.bradera.util.Log;
import com.bradera.util.ProfilePhotoPendingList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The background service. Bradera starts it (CLIENTSERVICE) and binds it (UISERVICE) in the same
 * process; the binder is a CatfishUIBinder. It owns the account state (PIN, session, key) in
 * CatfishPreferences, the server hosts, the threads the executors are posted to, the push channel
 * and the message fetch it triggers, and the clients bound per action for the signal* events.
 *
 * Threads: the main handler (UI responses and signals), the DB thread (postAtFrontOfQueue for the
 * high priority lane), the long message thread, the local storage worker, the push channel thread
 * and the service queue: three threads for the lanes callers pass (0 message fetch, 1 UI
 * requests (the default), 2 chunk and transfer jobs). Each IDropableRunnable gets a new
 * CatfishRESTAPI before it runs; a rescheduled one waits longer each time and is dropped once it
 * is too old or was scheduled too often.
 */
public class CatfishService extends Service {
	private static final String TAG = "CatfishService";

	/*
	 * Test server. When set, requests go over http (not https) and CatfishRESTAPI reaches every
	 * host it is given, fixed ones included, at SERVER_TEST:SERVER_TEST_PORT. Null in production.
	 */
	public static volatile String SERVER_TEST = null;
	public static volatile int SERVER_TEST_PORT = 8080;

	/*
	 * Repository key of the server setting (hosts, push, stream, registration servers)
	 */
	public static final String SERVER_SETTING_REPO = "serversetting";

	/*
	 * Service queue: a rescheduled runnable waits SCHEDULE_DELAY ms per time it was scheduled
	 * (at most MAX_SCHEDULE_DELAY). It is dropped once scheduled more than MAX_SCHEDULE times or
	 * older than MAX_AGE (an age of 0 is no time: many jobs never stamp it).
	 */
	private static final long SCHEDULE_DELAY = 1000;
	private static final long MAX_SCHEDULE_DELAY = 30000;
	private static final int MAX_SCHEDULE = 50;
	private static final long MAX_AGE = 5 * 60 * 60 * 1000;

	/*
	 * Push channel: delay before a scheduled restart; the socket read timeout is this plus 480000 ms
	 */
	private static final long PUSH_CHANNEL_DELAY = 120000;

	public static String OFFICIAL_NAME = null;
	public static String OFFICIAL_MESSAGE = "";

	public enum RegistrationState {
		NEW_REGISTER,
		RESTORE_REGISTER
	}

	/*
	 * Kind of a recent update. The ordinal is stored with the update.
	 */
	public enum UpdateRecent {
		ACCEPTFRIEND,
		PHOTOUPDT,
		STATUSUPDT,
		USERNAMEUPDT,
		SELFPHOTOUPDT,
		SELFSTATUSUPDT,
		SELFUSERNAMEUPDT,
		POOLPHOTOUPDT,
		POOLTITLEUPDT,
		POOLDESCUPDT
	}

	public static class AppsHelper {
		public int apps_id;
		public int priv;
		public int apps_type;
		public String name;
		public String icon_url;
		public String ps_url;
		public String packagename;
	}

	public static class AdsHelper {
		public int ads_id;
		public int ads_pos;
		public int ads_expcount;
		public String ads_uri;
		public String ads_img_url;
		public long ads_img_size;
	}

	private static volatile CatfishService mInstance = null;
	private static CatfishPreferences mPrefs = null;
	private static int mCatfishVersion = 1;
	private static RegistrationState mRegistrationState = null;
	private static Drawable mStoredDrawable = null;
	private static final Map<String, String> mOfficialNotifHelper = new ConcurrentHashMap<String, String>();
	public static final Set<String> mFriendOnTypingList = Collections.synchronizedSet(new HashSet<String>());

	/*
	 * Server hosts ("host:port"). A list holds a host as many times as its weight, so a random pick
	 * favours the heavier ones.
	 */
	private static final Random mRandom = new Random();
	private static String[] mServerHosts = { CatfishRESTAPI.SERVER_REGISTATION };
	private static int mServerIndex = 0;
	private static String[] mStreamServers = { CatfishRESTAPI.SERVER_REGISTATION };
	private static String[] mRegistrationServers = { CatfishRESTAPI.SERVER_REGISTATION };
	private static String mPushHost = null;
	private static int mPushPort = 0;

	/*
	 * Message fetch: one CatfishServiceExecutor at a time; a signal that comes meanwhile fetches
	 * again when it is done.
	 */
	private static final Object mGetMessagesLock = new Object();
	private static boolean mGetMessagesRunning = false;
	private static boolean mGetMessagesAgain = false;

	private Handler mMainHandler = null;
	private Handler mDBHandler = null;
	private Handler mLongMessageHandler = null;
	private Handler mLocalStorageHandler = null;
	private Handler mPushHandler = null;
	private final Handler[] mServiceHandlers = new Handler[3];
	private final Set<IDropableRunnable> mPendingRunnables = Collections.synchronizedSet(new HashSet<IDropableRunnable>());
	private final CatfishPushExecutor mPushExecutor = new CatfishPushExecutor();

	private final Map<String, ICatfishClientInterface> mCallBacks = new ConcurrentHashMap<String, ICatfishClientInterface>();
	private final Map<Long, IP2PDropableRunnable> mWaitP2PReceivers = new ConcurrentHashMap<Long, IP2PDropableRunnable>();
	private final Map<Long, IP2PDropableRunnable> mWaitP2PSenders = new ConcurrentHashMap<Long, IP2PDropableRunnable>();
	private final ProfilePhotoPendingList mProfilePhotoPendingList = new ProfilePhotoPendingList();
	public final ArrayList<String> mContactSelection = new ArrayList<String>();

	/*
	 * Notification data: "name\u0007message" entries and sender names, chats and pools
	 */
	private ArrayList<String> mNotificationMsgList = new ArrayList<String>();
	private ArrayList<String> mNotificationNameList = new ArrayList<String>();
	private ArrayList<String> mPoolNotificationMsgList = new ArrayList<String>();
	private ArrayList<String> mPoolNotificationNameList = new ArrayList<String>();

	/*
	 * Upload / download progress by sequence, filled from the progress broadcasts
	 */
	private final Map<String, Integer> mProgressMap = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Integer> mProgressStateMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * Turns the test server on (host and port of the stand-in) or off (null).
	 */
	public static void setServerTest(String host, int port) {
		SERVER_TEST_PORT = port;
		SERVER_TEST = host;
	}

	public static CatfishService getServiceInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "**** CREATE ****");
		mPrefs = new CatfishPreferences(getApplicationContext());
		try {
			mCatfishVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.e(TAG, "No package info: " + e.toString());
		}
		OFFICIAL_NAME = getString(R.string.official_name);

		mMainHandler = new Handler(Looper.getMainLooper());
		mDBHandler = newThreadHandler("CatfishDB");
		mLongMessageHandler = newThreadHandler("CatfishLongMessage");
		mLocalStorageHandler = newThreadHandler("CatfishLocalStorage");
		mPushHandler = newThreadHandler("CatfishPush");
		for (int i = 0; i < mServiceHandlers.length; i++) {
			mServiceHandlers[i] = newThreadHandler("CatfishService" + i);
		}
		mInstance = this;

		IntentFilter progress = new IntentFilter();
		for (String action : new String[] { "UPLOAD_CHAT", "UPLOAD_POOL", "UPLOAD_STATUS", "UPLOAD_FIZZLINK",
				"DOWNLOAD_POOL", "DOWNLOAD_STATUS", "DOWNLOAD_FIZZLINK" }) {
			progress.addAction("com.bradera.intents.action." + action);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(mProgressReceiver, progress);
		IntentFilter typing = new IntentFilter("com.bradera.intents.action.USER_ONTYPING");
		typing.addAction("com.bradera.intents.action.USER_ONTYPING_DONE");
		LocalBroadcastManager.getInstance(this).registerReceiver(mTypingReceiver, typing);
		CatfishPhotoStorage.startWatchingPhotoStorage(this);

		// start-up: the server setting, then the tasks left pending, the messages waiting and the group and chat
		// history kept no longer than chosen (SettingChatGroupFragment)
		postToServiceHandler(new SettingDownloadExecutor(this, getCurrentServerHost(), SERVER_SETTING_REPO));
		if (getUserPIN() != null) {
			postToDBHandler(new TaskDatabaseExecutor(TaskDatabaseAction.EXECUTE_ALL_PENDING_TASK));
			pushSignalToGetMessages();
			postToDBHandler(new Runnable() {
				@Override
				public void run() {
					new PoolDataStorage(CatfishService.this).dropExpiredDiscussConference();
					new CatfishDataStorage(CatfishService.this).dropExpiredChatConversation();
				}
			});
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = (intent == null) ? null : intent.getAction();
		Log.d(TAG, "**** START: " + action + " ****");
		if (action == null) return START_STICKY;
		switch (action) {
		case "com.bradera.net.NETWORK_WIFI_WAKEUP":
		case "com.bradera.net.NETWORK_MOBILE_WAKEUP":
			activatePushChannel();
			pushSignalToGetMessages();
			break;
		case "com.bradera.net.NO_NETWORK":
		case "com.bradera.net.NO_CONNECTED_NETWORK":
			mPushHandler.removeCallbacks(mPushExecutor);
			mPushExecutor.abortPUSHChannel();
			break;
		case "com.bradera.alarm.PUSHALARM_WAKEUP":
			activatePushChannel();
			break;
		case "com.bradera.alarm.ALARM_WAKEUP":
		case "com.bradera.alarm.CATFISH_SCHEDULED_GETMESSAGES":
		case "com.bradera.alarm.CATFISH_FETCHING_ALARM":
			pushSignalToGetMessages();
			break;
		case "com.bradera.alarm.CATFISH_HOUSEKEEPING":
			dropWaitP2P(mWaitP2PReceivers, false);
			dropWaitP2P(mWaitP2PSenders, false);
			break;
		default:
			// boot, client start, UI bind and the other alarms: the service runs, nothing more
			break;
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "**** BIND: " + intent.getAction() + " ****");
		return new CatfishUIBinder(this);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "**** DESTROY ****");
		mInstance = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgressReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTypingReceiver);
		CatfishPhotoStorage.stopWatchingPhotoStorage(this);
		mPushHandler.removeCallbacks(mPushExecutor);
		mPushExecutor.abortPUSHChannel();
		for (Handler h : new Handler[] { mDBHandler, mLongMessageHandler, mLocalStorageHandler, mPushHandler,
				mServiceHandlers[0], mServiceHandlers[1], mServiceHandlers[2] }) {
			h.getLooper().quit();
		}
		IDropableRunnable[] pending;
		synchronized (mPendingRunnables) {
			pending = mPendingRunnables.toArray(new IDropableRunnable[0]);
			mPendingRunnables.clear();
		}
		for (IDropableRunnable r : pending) r.dropRunnable();
		dropWaitP2P(mWaitP2PReceivers, true);
		dropWaitP2P(mWaitP2PSenders, true);
		super.onDestroy();
	}

	private static Handler newThreadHandler(String name) {
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		return new Handler(thread.getLooper());
	}

	/*
	 * ------------------------------------------------------------------------------------------
	 * Threads
	 * ------------------------------------------------------------------------------------------
	 */
	public void postToMainHandler(Runnable runnable) {
		mMainHandler.post(runnable);
	}

	public void postToDBHandler(Runnable runnable) {
		mDBHandler.post(runnable);
	}

	public void postHighPrioToDBHandler(Runnable runnable) {
		mDBHandler.postAtFrontOfQueue(runnable);
	}

	public void postRunnableToDbThread(Runnable runnable) {
		mDBHandler.post(runnable);
	}

	public void postToLongMessageHandler(Runnable runnable) {
		mLongMessageHandler.post(runnable);
	}

	public void postRunnableToLongMessageThread(Runnable runnable) {
		mLongMessageHandler.post(runnable);
	}

	public void postToLocalStorageWorker(Runnable runnable) {
		mLocalStorageHandler.post(runnable);
	}

	public void postDelayedToLocalStorageWorker(Runnable runnable, long milisecond) {
		mLocalStorageHandler.postDelayed(runnable, milisecond);
	}

	public void postToServiceHandler(IDropableRunnable runnable) {
		postToServiceHandler(runnable, 1);
	}

	public void postToServiceHandler(IDropableRunnable runnable, int lane) {
		mServiceHandlers[lane].post(new ServiceRunnable(runnable));
	}

	public void postRunnableToService(Runnable runnable) {
		postRunnableToService(runnable, 1);
	}

	public void postRunnableToService(Runnable runnable, int lane) {
		if (runnable instanceof IDropableRunnable) {
			postToServiceHandler((IDropableRunnable) runnable, lane);
		} else {
			mServiceHandlers[lane].post(runnable);
		}
	}

	public void scheduleRunnableToService(IDropableRunnable runnable) {
		scheduleRunnableToService(runnable, 1);
	}

	/**
	 * Runs the runnable again later, or drops it when it is too old or was scheduled too often.
	 */
	public void scheduleRunnableToService(IDropableRunnable runnable, int lane) {
		runnable.incraseScheduleNum();
		if (runnable.getScheduleNum() > MAX_SCHEDULE || runnable.getAge() > 0 && System.currentTimeMillis() - runnable.getAge() > MAX_AGE) {
			Log.e(TAG, "DROP " + runnable.getClass().getSimpleName() + ": scheduled " + runnable.getScheduleNum() + " times");
			runnable.dropRunnable();
			return;
		}
		long delay = Math.min(SCHEDULE_DELAY * runnable.getScheduleNum(), MAX_SCHEDULE_DELAY);
		mServiceHandlers[lane].postDelayed(new ServiceRunnable(runnable), delay);
	}

	public void rescheduleUIBinderExecutor(CUIServiceExecutor executor) {
		scheduleRunnableToService(executor, 1);
	}

	/*
	 * Hands the runnable a CatfishRESTAPI of its own before it runs
	 */
	private class ServiceRunnable implements Runnable {
		private final IDropableRunnable mRunnable;

		ServiceRunnable(IDropableRunnable runnable) {
			mRunnable = runnable;
			mPendingRunnables.add(runnable);
		}

		@Override
		public void run() {
			mPendingRunnables.remove(mRunnable);
			CatfishRESTAPI restApi = new CatfishRESTAPI();
			mRunnable.setRestAPI(restApi);
			mRunnable.run();
			restApi.tearDown();
		}
	}

	/*
	 * ------------------------------------------------------------------------------------------
	 * Server hosts
	 * ------------------------------------------------------------------------------------------
	 */
	public static synchronized String getCurrentServerHost() {
		return mServerHosts[mServerIndex];
	}

	/**
	 * Switches to another host of the list (after a failure) and returns it.
	 */
	public static synchronized String getServerHost() {
		mServerIndex = mRandom.nextInt(mServerHosts.length);
		return mServerHosts[mServerIndex];
	}

	public static synchronized String getRegistrationServer() {
		return mRegistrationServers[mRandom.nextInt(mRegistrationServers.length)];
	}

	public static synchronized String getStreamingServer() {
		return mStreamServers[mRandom.nextInt(mStreamServers.length)];
	}

	public static synchronized String getPushHost() {
		return mPushHost;
	}

	public static synchronized int getPushPort() {
		return mPushPort;
	}

	public static long getPushChannelDelay() {
		return PUSH_CHANNEL_DELAY;
	}

	private static String[] joinHostPort(String[] host, String[] port, String[] current) {
		if (host == null || port == null || host.length == 0) return current;
		String[] hosts = new String[host.length];
		for (int i = 0; i < host.length; i++) hosts[i] = host[i] + ":" + port[i];
		return hosts;
	}

	public void setServerSetting(String[] host, String[] port, String[] pushHost, int[] pushPort) {
		synchronized (CatfishService.class) {
			mServerHosts = joinHostPort(host, port, mServerHosts);
			mServerIndex = mRandom.nextInt(mServerHosts.length);
			if (pushHost != null && pushPort != null && pushHost.length > 0) {
				int i = mRandom.nextInt(pushHost.length);
				mPushHost = pushHost[i];
				mPushPort = pushPort[i];
			}
		}
		Log.d(TAG, "Server: " + getCurrentServerHost() + ", push: " + mPushHost + ":" + mPushPort);
		activatePushChannel();
	}

	public void setStreamServerSetting(String[] host, String[] port) {
		synchronized (CatfishService.class) {
			mStreamServers = joinHostPort(host, port, mStreamServers);
		}
	}

	public void setRegistrationServerSetting(String[] host, String[] port) {
		synchronized (CatfishService.class) {
			mRegistrationServers = joinHostPort(host, port, mRegistrationServers);
		}
	}

	/*
	 * ------------------------------------------------------------------------------------------
	 * Push channel and message fetch
	 * ------------------------------------------------------------------------------------------
	 */
	public static void activatePushChannel() {
		activatePushChannel(0);
	}

	/**
	 * (Re)starts the push channel after delay ms, unless it runs, there is no push host yet or
	 * no service.
	 */
	public static void activatePushChannel(long delay) {
		CatfishService svc = mInstance;
		if (svc == null || getPushHost() == null || CatfishServiceConnState.isPushExecutorRunning()) return;
		svc.mPushHandler.removeCallbacks(svc.mPushExecutor);
		svc.mPushExecutor.resetPUSHChannel();
		CatfishServiceConnState.setExecutorPosted(true);
		svc.mPushHandler.postDelayed(svc.mPushExecutor, delay);
	}

	public static void schedulePushChannel() {
		activatePushChannel(PUSH_CHANNEL_DELAY);
	}

	public static void pushSignalToGetMessages() {
		requestGetMessages();
	}

	public static void pushSignalToGetControlMessages() {
		requestGetMessages();
	}

	public static void pushSignalToGetStatusComment() {
		requestGetMessages();
	}

	public static void pushSignalToGetConference() {
		requestGetMessages();
	}

	public static void pushSignalToGetLowPrio() {
		requestGetMessages();
	}

	/*
	 * All mailboxes come with one fetch (the read counter follows all of them)
	 */
	private static void requestGetMessages() {
		CatfishService svc = mInstance;
		String userpin = getUserPIN();
		if (svc == null || userpin == null) return;
		synchronized (mGetMessagesLock) {
			if (mGetMessagesRunning) {
				mGetMessagesAgain = true;
				return;
			}
			mGetMessagesRunning = true;
			mGetMessagesAgain = false;
		}
		svc.postToServiceHandler(new CatfishServiceExecutor(svc, getCurrentServerHost(), userpin), 0);
	}

	public static void releaseGetMessagesLock() {
		synchronized (mGetMessagesLock) {
			mGetMessagesRunning = false;
		}
	}

	/**
	 * A fetch is done: fetch again if it brought messages (there may be more) or a push came.
	 */
	public void signalGetMessagesDone(boolean hasmessages) {
		boolean again;
		synchronized (mGetMessagesLock) {
			mGetMessagesRunning = false;
			again = hasmessages || mGetMessagesAgain;
		}
		if (again) requestGetMessages();
	}

	/*
	 * ------------------------------------------------------------------------------------------
	 * Account
	 * ------------------------------------------------------------------------------------------
	 */
	public static CatfishPreferences getCatfishPreferences() {
		return mPrefs;
	}

	public static int getCatfishVersion() {
		return mCatfishVersion;
	}

	public static String getUserPIN() {
		return (mPrefs == null) ? null : mPrefs.getString("userpin", null);
	}

	public void setUserPIN(String userpin) {
		mPrefs.edit().putString("userpin", userpin).commit();
		// a running channel subscribed under the former PIN ends; it subscribes again after it
		mPushExecutor.abortPUSHChannel();
		mPushHandler.post(new Runnable() {
			@Override
			public void run() {
				activatePushChannel();
			}
		});
	}

	public static String getUserSession() {
		return (mPrefs == null) ? null : mPrefs.getString("session_key", null);
	}

	public void setUserSession(String session) {
		mPrefs.edit().putString("session_key", session).commit();
	}

	public static String getUserPhoneNumber() {
		return (mPrefs == null) ? null : mPrefs.getString("phone_number", null);
	}

	public void setUserPhoneNumber(String phone) {
		mPrefs.edit().putString("phone_number", phone).commit();
	}

	public void setUserKey(String userkey) {
		mPrefs.edit().putString("userkey", userkey).commit();
	}

	public String getLongPIN() {
		return mPrefs.getString("longpin", null);
	}

	public void setLongPIN(String longpin) {
		mPrefs.edit().putString("longpin", longpin).commit();
	}

	public void setUserProfile(String name, String status, long statusseq) {
		mPrefs.edit().putString("username", name).putString("userstatus", status).putLong("userstatus_seq", statusseq).commit();
	}

	/**
	 * The account (PIN) this device holds, if any.
	 */
	public String getCatfishIDFromSecurePref() {
		return mPrefs.getString("userpin", null);
	}

	public String getUniqueIDFromDevice(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceId_2() {
		return getUniqueIDFromDevice(this);
	}

	public static RegistrationState getRegistrationState() {
		return mRegistrationState;
	}

	public static void setRegistrationState(RegistrationState state) {
		mRegistrationState = state;
	}

	/*
	 * ------------------------------------------------------------------------------------------
	 * State
	 * ------------------------------------------------------------------------------------------
	 */
	public ProfilePhotoPendingList getProfilePhotoPendingList() {
		return mProfilePhotoPendingList;
	}

	public static Map<String, String> getOfficialNotifHelper() {
		return mOfficialNotifHelper;
	}

	public static Drawable getStoredDrawable() {
		return mStoredDrawable;
	}

	public static void setStoredDrawable(Drawable drawable) {
		mStoredDrawable = drawable;
	}

	public static void resetStoredDrawable() {
		mStoredDrawable = null;
	}

	public void putWaitP2PReceiver(long channelid, IP2PDropableRunnable runnable) {
		mWaitP2PReceivers.put(channelid, runnable);
	}

	/**
	 * Takes the receiver waiting on the channel (null if none).
	 */
	public IP2PDropableRunnable getWaitP2PReceiver(long channelid) {
		return mWaitP2PReceivers.remove(channelid);
	}

	public void cancelWaitP2PReceiver(long channelid) {
		mWaitP2PReceivers.remove(channelid);
	}

	public void putWaitP2PSender(long channelid, IP2PDropableRunnable runnable) {
		mWaitP2PSenders.put(channelid, runnable);
	}

	public IP2PDropableRunnable getWaitP2PSender(long channelid) {
		return mWaitP2PSenders.remove(channelid);
	}

	public void cancelWaitP2PSender(long channelid) {
		mWaitP2PSenders.remove(channelid);
	}

	/*
	 * Drops the waits in deep wait or too old (all of them when all is set)
	 */
	private void dropWaitP2P(Map<Long, IP2PDropableRunnable> waits, boolean all) {
		for (Long channelid : waits.keySet()) {
			IP2PDropableRunnable r = waits.get(channelid);
			if (r != null && (all || r.isInDeepWait() || System.currentTimeMillis() - r.getAge() > MAX_AGE)) {
				Log.d(TAG, "DROP P2P WAIT: " + r.getChannelId());
				waits.remove(channelid);
				r.dropRunnable();
			}
		}
	}

	public ArrayList<String> getNotificationMsgList() {
		return mNotificationMsgList;
	}

	public void setNotificationMsgList(ArrayList<String> list) {
		mNotificationMsgList = list;
	}

	public ArrayList<String> getNotificationNameList() {
		return mNotificationNameList;
	}

	public void setNotificationNameList(ArrayList<String> list) {
		mNotificationNameList = list;
	}

	public ArrayList<String> getPoolNotificationMsgList() {
		return mPoolNotificationMsgList;
	}

	public void setPoolNotificationMsgList(ArrayList<String> list) {
		mPoolNotificationMsgList = list;
	}

	public ArrayList<String> getPoolNotificationNameList() {
		return mPoolNotificationNameList;
	}

	public void setPoolNotificationNameList(ArrayList<String> list) {
		mPoolNotificationNameList = list;
	}

	public void resetArrayForNotifChat() {
		mNotificationMsgList = new ArrayList<String>();
		mNotificationNameList = new ArrayList<String>();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("chatNotificationCount", 0).commit();
		cancelNotification(R.string.newmessage_notify_id);
	}

	public void resetArrayForNotifPool() {
		mPoolNotificationMsgList = new ArrayList<String>();
		mPoolNotificationNameList = new ArrayList<String>();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("poolNotificationCount", 0).commit();
		cancelNotification(R.string.pool_newmessage_notify_id);
	}

	public void resetArrayForNotifOfficialMessage() {
		for (String senderid : mOfficialNotifHelper.keySet()) {
			cancelNotification(officialNotificationId(senderid));
		}
		mOfficialNotifHelper.clear();
	}

	/*
	 * ------------------------------------------------------------------------------------------
	 * Notifications
	 * ------------------------------------------------------------------------------------------
	 */
	public void cancelNotification(int id) {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
	}

	/**
	 * A notification was opened: it is done.
	 */
	public void handleNotification(Intent intent) {
		cancelNotification(intent.getIntExtra("notification_id", 0));
	}

	/*
	 * kind "chat" or "pool": the notification takes the sound, vibrate and dim (light) chosen for it in
	 * SettingNotifFragment (null: none). From Oreo the channel carries them and can't change once made, so each
	 * set of choices has a channel of its own.
	 */
	private void showNotification(int id, String title, String text, int number, String kind) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String ringtone = mPrefs.getString("select_" + kind + "_ringtone", null);
		Uri sound = ringtone != null && mPrefs.getBoolean("enable_" + kind + "_ringtone", false) ? Uri.parse(ringtone) : null;
		boolean vibrate = mPrefs.getBoolean("enable_" + kind + "_vibrate", false);
		boolean dim = mPrefs.getBoolean("enable_dim_" + kind, false);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(TAG + sound + vibrate + dim, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			channel.enableVibration(vibrate);
			channel.enableLights(dim);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(this, channel.getId());
		} else {
			builder = new Notification.Builder(this).setSound(sound)
					.setDefaults((vibrate ? Notification.DEFAULT_VIBRATE : 0) | (dim ? Notification.DEFAULT_LIGHTS : 0));
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(getPackageName());
		intent.putExtra("notification_id", id);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text)
				.setNumber(number).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(id, builder.build());
	}

	/*
	 * Title: the senders; text: the last "name\u0007message" entry
	 */
	private void showMessagesNotification(int id, ArrayList<String> msgs, ArrayList<String> names, String kind) {
		if (msgs.isEmpty()) return;
		String[] last = msgs.get(msgs.size() - 1).split("\u0007", 2);
		StringBuilder title = new StringBuilder();
		for (String name : names) title.append(title.length() > 0 ? ", " : "").append(name);
		showNotification(id, title.toString(), last.length > 1 ? last[1] : last[0], msgs.size(), kind);
	}

	private int officialNotificationId(String senderid) {
		try {
			return new JSONObject(mOfficialNotifHelper.get(senderid)).getInt("id");
		} catch (Exception e) {
			return 0;
		}
	}

	/*
	 * ------------------------------------------------------------------------------------------
	 * Callbacks by action and signals (delivered on the main thread)
	 * ------------------------------------------------------------------------------------------
	 */
	public void bindCallBackToAction(String action, ICatfishClientInterface client) {
		if (client != null) mCallBacks.put(action, client);
	}

	/**
	 * Unbinds the client only if it is still the one bound to the action.
	 */
	public void unBindCallBackToAction(String action, ICatfishClientInterface client) {
		if (client != null) mCallBacks.remove(action, client);
	}

	public ICatfishClientInterface getCallBack(String action) {
		return mCallBacks.get(action);
	}

	/*
	 * One signal: on the main thread, delivered to the live client bound to the action; when
	 * there is none or it did not take it, undelivered runs.
	 */
	private abstract class SignalTo implements Runnable {
		private final String mAction;

		SignalTo(String action) {
			mAction = action;
		}

		abstract boolean deliver(ICatfishClientInterface client);

		void undelivered() {
		}

		@Override
		public void run() {
			ICatfishClientInterface client = getCallBack(mAction);
			if (client == null || client.isFinish() || !deliver(client)) undelivered();
		}
	}

	/*
	 * A cursor signal: the cursor is closed when it is not handed to the client
	 */
	private abstract class CursorSignalTo extends SignalTo {
		final Cursor mCursor;

		CursorSignalTo(String action, Cursor cursor) {
			super(action);
			mCursor = cursor;
		}

		@Override
		void undelivered() {
			if (mCursor != null) mCursor.close();
		}
	}

	private class ChatSignalTo extends SignalTo {
		ChatSignalTo(String action) {
			super(action);
		}

		boolean deliver(ICatfishClientInterface client) {
			return true;
		}

		@Override
		void undelivered() {
			showMessagesNotification(R.string.newmessage_notify_id, mNotificationMsgList, mNotificationNameList, "chat");
		}
	}

	public void signalHasNewMessage(final int count, final Bundle messages) {
		Log.d(TAG, "SIGNAL: " + count + " new messages");
		postToMainHandler(new ChatSignalTo("com.bradera.action.HASNEWMESSAGE") {
			boolean deliver(ICatfishClientInterface client) {
				boolean handled = false;
				for (String senderpin : messages.keySet()) {
					if (messages.get(senderpin) instanceof Integer) {
						handled |= client.onHasNewMessage(senderpin, messages.getInt(senderpin), messages.getString(senderpin + "owner"));
					}
				}
				return handled;
			}
		});
	}

	public void signalHasPing(int count) {
		postToMainHandler(new ChatSignalTo("com.bradera.action.HASPING") {
			boolean deliver(ICatfishClientInterface client) {
				return client.onPingReceived();
			}
		});
	}

	public void signalImageFileReceived(String path, String mimetype) {
		postToMainHandler(new ChatSignalTo("com.bradera.action.CATISFH_ACTION_IMAGEFILE_RECEIVED") {
			boolean deliver(ICatfishClientInterface client) {
				return client.onImageFileReceived();
			}
		});
	}

	public void signalDataFileReceived(final String senderpin) {
		postToMainHandler(new ChatSignalTo("com.bradera.action.CATISFH_ACTION_DATAFILE_RECEIVED") {
			boolean deliver(ICatfishClientInterface client) {
				return client.onDataFileReceived(senderpin);
			}
		});
	}

	public void signalVoiceChatReceived(final String senderpin) {
		postToMainHandler(new ChatSignalTo("com.bradera.action.CATISFH_ACTION_VOICECHAT_RECEIVED") {
			boolean deliver(ICatfishClientInterface client) {
				return client.onVoiceChatReceived(senderpin);
			}
		});
	}

	public void signalOfficialMessageReceived(final String senderid) {
		postToMainHandler(new SignalTo("com.bradera.action.HASNEWNICMESSAGE") {
			boolean deliver(ICatfishClientInterface client) {
				return client.onHasNewNicMessage(MessageType.MESSAGE.ordinal(), senderid);
			}

			@Override
			void undelivered() {
				try {
					JSONObject official = new JSONObject(mOfficialNotifHelper.get(senderid));
					showNotification(official.getInt("id"), official.getString("name"), official.getString("name"), official.getInt("unread"), "chat");
				} catch (Exception e) {
					Log.e(TAG, "Official notification: " + e.toString());
				}
			}
		});
	}

	public void signalHasTopicNeedToNotif(int count, String title, String topickey) {
		postToMainHandler(new SignalTo("com.bradera.action.NEWMESSAGEPOOLRECEIVE") {
			boolean deliver(ICatfishClientInterface client) {
				return true;
			}

			@Override
			void undelivered() {
				showMessagesNotification(R.string.pool_newmessage_notify_id, mPoolNotificationMsgList, mPoolNotificationNameList, "pool");
			}
		});
	}

	public void signalNewPoolMessageReceived(final String topickey) {
		postToMainHandler(new SignalTo("com.bradera.action.NEWMESSAGEPOOLRECEIVE") {
			boolean deliver(ICatfishClientInterface client) {
				client.onHasNewPoolDiscuss(topickey);
				return true;
			}
		});
	}

	public void signalResponsePoolMessageReceived(String topickey) {
		postToMainHandler(new SignalTo("com.bradera.action.RESPONSEPOOLMESSAGERECEIVE") {
			boolean deliver(ICatfishClientInterface client) {
				client.onHasPoolDiscusUpdate();
				return true;
			}
		});
	}

	public void signalNewTopicReceived(Cursor cursor) {
		postToMainHandler(new CursorSignalTo("com.bradera.action.NEWTOPICRECEIVE", cursor) {
			boolean deliver(ICatfishClientInterface client) {
				client.onNewGroupInvitation();
				return false;
			}
		});
	}

	public void signalNewTopicMessageUpdated(Cursor cursor) {
		postToMainHandler(new CursorSignalTo("com.bradera.action.NEWMESSAGEPOOLRECEIVE", cursor) {
			boolean deliver(ICatfishClientInterface client) {
				client.onHasPoolDiscusUpdate();
				return false;
			}
		});
	}

	public void signalTopicMemberUpdated(final String topickey) {
		postToMainHandler(new SignalTo("com.bradera.action.TOPICMEMBERUPDATED") {
			boolean deliver(ICatfishClientInterface client) {
				client.onTopicMemberUpdated(topickey);
				return true;
			}
		});
	}

	public void signalTopicConverenceDeleted(final String topickey, final String title) {
		postToMainHandler(new SignalTo("com.bradera.action.TOPICPOOLDELETED") {
			boolean deliver(ICatfishClientInterface client) {
				client.onPoolTopicDeleted(topickey);
				return true;
			}
		});
		postToMainHandler(new SignalTo("com.bradera.action.HASGROUP_DELETE") {
			boolean deliver(ICatfishClientInterface client) {
				return client.onHasGroupDelete(topickey);
			}

			@Override
			void undelivered() {
				showNotification(R.string.topic_deleted_notify_id, title, title, 0, "pool");
			}
		});
	}

	public void signalServerMessageReceived(final Cursor cursor) {
		postToMainHandler(new CursorSignalTo("com.bradera.action.NEWSERVERMESSAGERECEIVED", cursor) {
			boolean deliver(ICatfishClientInterface client) {
				client.onDatabaseResponse("com.bradera.pool.db.SERVER_MESSAGE", cursor, 0);
				return true;
			}
		});
	}

	public void signalNicMsgRecipientNameReady(final Cursor cursor) {
		postToMainHandler(new CursorSignalTo("com.bradera.action.NICMSGRECIPIENTNAMEREADY", cursor) {
			boolean deliver(ICatfishClientInterface client) {
				client.onDatabaseResponse("com.bradera.db.NIC_MESAGE", cursor, 0);
				return true;
			}
		});
	}

	public void signalBlacklistNicNameReady(Cursor cursor) {
		postToMainHandler(new CursorSignalTo("com.bradera.action.BLACKLISTNICNAMEREADY", cursor) {
			boolean deliver(ICatfishClientInterface client) {
				client.onBlacklistNameReady();
				return false;
			}
		});
	}

	public static void signalFizzlinkUpload(final Cursor cursor) {
		CatfishService svc = mInstance;
		if (svc == null) {
			if (cursor != null) cursor.close();
			return;
		}
		svc.postToMainHandler(svc.new CursorSignalTo("com.bradera.action.FIZZLINKUPLOAD", cursor) {
			boolean deliver(ICatfishClientInterface client) {
				client.onDatabaseResponse("com.bradera.db.GET_CONVERSATION", cursor, 0);
				return true;
			}
		});
	}

	public void signalDeliveryStatusUpdated(final int status) {
		postToMainHandler(new SignalTo("com.bradera.action.DELIVERYSTATUS_UPDATED") {
			boolean deliver(ICatfishClientInterface client) {
				client.onDeliveryStatusUpdate(status);
				return true;
			}
		});
	}

	public static void signalHasOnTyping(final String senderpin, final boolean done) {
		if (done) mFriendOnTypingList.remove(senderpin);
		else mFriendOnTypingList.add(senderpin);
		CatfishService svc = mInstance;
		if (svc == null) return;
		svc.postToMainHandler(svc.new SignalTo("com.bradera.action.HASONTYPINGSIGNAL") {
			boolean deliver(ICatfishClientInterface client) {
				client.onFriendIsTyping(senderpin, !done);
				return true;
			}
		});
	}

	public static void signalToast(final String text) {
		final CatfishService svc = mInstance;
		if (svc == null) return;
		svc.postToMainHandler(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(svc, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void signalHasNewFriend(Bundle friend) {
		postToMainHandler(new SignalTo("com.bradera.action.HASNEWFRIEND") {
			boolean deliver(ICatfishClientInterface client) {
				client.onHasNewFriend();
				return true;
			}
		});
	}

	public void signalHasFriendRequest(final int count) {
		postToMainHandler(new SignalTo("com.bradera.action.HASNEWFRIEND") {
			boolean deliver(ICatfishClientInterface client) {
				client.onNewFriendRequest();
				return true;
			}

			@Override
			void undelivered() {
				showNotification(R.string.newfriendrequest_notify_id, getString(R.string.app_name), getString(R.string.incoming_friend), count, null);
			}
		});
	}

	public void signalNewFriendAdded() {
		postToMainHandler(new SignalTo("com.bradera.action.CATFISH_ACTION_NEWFRIENDADDED") {
			boolean deliver(ICatfishClientInterface client) {
				client.onNewFriendAdded();
				return true;
			}
		});
	}

	public void signalDeletedByFriend(final String friendpin) {
		postToMainHandler(new SignalTo("com.bradera.action.DELETEBYFRD") {
			boolean deliver(ICatfishClientInterface client) {
				client.onDeletedByFriend(friendpin);
				return true;
			}
		});
	}

	/*
	 * A friend's profile changed: both the profile view and the main view are told
	 */
	private void signalFriendProfile(final String friendpin, final String name, final String status, final long statusseq, final boolean changestatus) {
		postToMainHandler(new SignalTo("com.bradera.action.CATISFH_ACTION_FRDPFI_UPDATE") {
			boolean deliver(ICatfishClientInterface client) {
				client.onFriendProfileUpdate(friendpin, name, status, statusseq, changestatus);
				return true;
			}
		});
		postToMainHandler(new SignalTo("com.bradera.action.CATISFH_ACTION_MAINVIEW_FRDPFI_UPDATE") {
			boolean deliver(ICatfishClientInterface client) {
				client.onMainViewFriendProfileUpdate(friendpin, name, status, statusseq, changestatus);
				return true;
			}
		});
	}

	public void signalHasFriendProfileUpdate(String friendpin) {
		signalFriendProfile(friendpin, null, null, 0, false);
	}

	public void signalFriendHasNameUpdate(String friendpin, String name) {
		signalFriendProfile(friendpin, name, null, 0, false);
	}

	public void signalFriendHasStatusUpdate(String friendpin, String status, long statusseq) {
		signalFriendProfile(friendpin, null, status, statusseq, true);
	}

	public void signalFriendHasUserActivityUpdate(String friendpin, String activity) {
		postToMainHandler(new SignalTo("com.bradera.action.HASUSERACTIVITYUPDATE") {
			boolean deliver(ICatfishClientInterface client) {
				client.onHasFriendUserActivityUpdate();
				return true;
			}
		});
	}

	public void signalUpdatesIncoming(final int updateRecent, final String data) {
		postToMainHandler(new SignalTo("com.bradera.action.HASUPDATES") {
			boolean deliver(ICatfishClientInterface client) {
				client.onUpdatesIncoming(updateRecent, data);
				return true;
			}
		});
	}

	public void signalHasCommentonStatus() {
		postToMainHandler(new SignalTo("com.bradera.action.HASCOMMENT_ONSTATUS") {
			boolean deliver(ICatfishClientInterface client) {
				return client.onHasCommentOnStatus();
			}
		});
	}

	public void signalHasResponseStatus() {
		postToMainHandler(new SignalTo("com.bradera.action.HASRESPONSE_ONCOMENT") {
			boolean deliver(ICatfishClientInterface client) {
				return client.onHasResponseOnStatus();
			}
		});
	}

	public void signalHasResponseStatusNetral() {
		postToMainHandler(new SignalTo("com.bradera.action.HASRESPONSENETRAL_ONCOMENT") {
			boolean deliver(ICatfishClientInterface client) {
				return client.onHasResponseNetralOnStatus();
			}
		});
	}

	public void signalHasBCASTResponse() {
		postToMainHandler(new SignalTo("com.bradera.action.CATFISH_ACTION_BCASTRESPONSE") {
			boolean deliver(ICatfishClientInterface client) {
				client.onBCASTResponse();
				return true;
			}
		});
	}

	public void signalUploadStartSending() {
		postToMainHandler(new SignalTo("com.bradera.action.CATFISH_ACTION_UPLOAD_START_SENDING") {
			boolean deliver(ICatfishClientInterface client) {
				client.onUploadStartSending();
				return true;
			}
		});
	}

	public void signalHasContactToSync(final boolean hascontact) {
		postToMainHandler(new SignalTo("com.bradera.action.SYNCFROMCONTACT") {
			boolean deliver(ICatfishClientInterface client) {
				if (hascontact) client.onSignalHasContactToSync();
				return true;
			}
		});
	}

	public void signalDeviceIdNPinRegistered(final boolean registered) {
		postToMainHandler(new SignalTo("com.bradera.action.DEVICEIDREGISTERED") {
			boolean deliver(ICatfishClientInterface client) {
				client.onDeviceIdNPinRegistered(registered);
				return true;
			}
		});
	}

	public void signalUIRegistrationComplete() {
		postToMainHandler(new SignalTo("com.bradera.action.UIREGISTRATION") {
			boolean deliver(ICatfishClientInterface client) {
				client.onSignalRegistrationComplete();
				return true;
			}
		});
	}

	public void signalUIRegistrationError() {
		postToMainHandler(new SignalTo("com.bradera.action.UIREGISTRATION") {
			boolean deliver(ICatfishClientInterface client) {
				client.onSignalRegistrationError();
				return true;
			}
		});
	}

	public void signalUIToLogin() {
		postToMainHandler(new SignalTo("com.bradera.action.UIREGISTRATION") {
			boolean deliver(ICatfishClientInterface client) {
				client.onSignalUserNeedToLogin();
				return true;
			}
		});
	}

	public void signalUIToUpgrade(final String userpin) {
		postToMainHandler(new SignalTo("com.bradera.action.UIREGISTRATION") {
			boolean deliver(ICatfishClientInterface client) {
				client.onSignalUserNeedToUpgrade(userpin);
				return true;
			}
		});
	}

	/*
	 * ------------------------------------------------------------------------------------------
	 * Upload / download progress
	 * ------------------------------------------------------------------------------------------
	 */

	/*
	 * Keeps the progress of each transfer (by sequence) and passes it on to the client bound for
	 * it: "com.bradera.intents.action.UPLOAD_CHAT" goes to "com.bradera.UPLOAD_CHAT" and so on,
	 * the fizzlink ones to "com.bradera.action.FIZZLINKUPLOAD" / "...FIZZLINKDOWNLOAD".
	 */
	private final BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			String sequence = String.valueOf(extras.containsKey("sequence") ? extras.get("sequence")
					: extras.containsKey("idrecord") ? extras.get("idrecord") : extras.get("idRecord"));
			int progress = intent.getIntExtra("progress", 0);
			int state = intent.getIntExtra("progress_state", 0);
			if (progress > 100) mProgressMap.remove(sequence);
			else mProgressMap.put(sequence, progress);
			mProgressStateMap.put(sequence, state);

			String action = intent.getAction().replace("intents.action.", "");
			if (action.endsWith("_FIZZLINK")) {
				action = action.startsWith("com.bradera.UPLOAD") ? "com.bradera.action.FIZZLINKUPLOAD" : "com.bradera.action.FIZZLINKDOWNLOAD";
			}
			ICatfishClientInterface client = getCallBack(action);
			if (client != null && !client.isFinish()) client.onUpdateProgressDownloadNUpload(sequence, progress, state);
		}
	};

	/*
	 * The chat screen's typing broadcasts go to the friend (notify WRITING / WRITING_DONE)
	 */
	private final BroadcastReceiver mTypingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean done = intent.getAction().endsWith("_DONE");
			postToServiceHandler(new UserOnTypingExecutor(CatfishService.this, intent.getStringExtra("friendpin"), done));
		}
	};

	public void requestAllProgressUploadDownload(final ICatfishClientInterface client) {
		postToMainHandler(new Runnable() {
			@Override
			public void run() {
				if (!client.isFinish()) {
					client.onHasProgressUploadDownNUpload(new HashMap<String, Integer>(mProgressMap), new HashMap<String, Integer>(mProgressStateMap));
				}
			}
		});
	}
}
