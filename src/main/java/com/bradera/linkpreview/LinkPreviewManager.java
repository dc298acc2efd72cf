package com.bradera.linkpreview;

import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishGeneralStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.util.Log;

/**
 * The Class LinkPreviewManager.
 */
public class LinkPreviewManager implements Runnable, IDropableRunnable {
	private CatfishRESTAPI mCatfishRestAPI;
	private int mMaxTries;
	private int mTries;
	
	/** The Constant TAG. */
	public static final String TAG = LinkPreviewManager.class.getSimpleName();

	/** member variable **/
	private CatfishService mService = null;
	private ICatfishClientInterface mIfclient = null;
	private long mLiveAge = 0;
	private int mScheduleNum = 0;
	private int mActionType = -1;
	private CatfishMessageObject mMessage = null;

	/** The Constant ACTION_TYPE_UNKNOWN. */
	public static final int ACTION_TYPE_UNKNOWN = -1;
	
	/** The Constant ACTION_TYPE_PREVIEW_RECENT_UPDATES. */
	public static final int ACTION_TYPE_PREVIEW_RECENT_UPDATES = 0;
	
	/** The Constant ACTION_TYPE_PREVIEW_PRIVATE_CHAT. */
	public static final int ACTION_TYPE_PREVIEW_PRIVATE_CHAT = 1;
	
	/** The Constant ACTION_TYPE_PREVIEW_GROUP_CHAT. */
	public static final int ACTION_TYPE_PREVIEW_GROUP_CHAT = 2;
	
	/** The Constant ACTION_TYPE_PREVIEW_STATUS_COMMENT. */
	public static final int ACTION_TYPE_PREVIEW_STATUS_COMMENT = 3;

	/**
	 * Instantiates a new link preview manager.
	 * 
	 * @param svc
	 *            the svc
	 * @param client
	 *            the client
	 * @param msg
	 *            the msg
	 * @param action
	 *            the action
	 */
	public LinkPreviewManager(CatfishService svc, ICatfishClientInterface client, CatfishMessageObject msg, int action) {
		mService = svc;
		mIfclient = client;
		mMessage = msg;
		mActionType = action;
		// msg must not be null: its first_url is read here for logging and again in run for the
		// cache lookup and the fetch.
		Log.d(TAG, ">>>Trying fetch(" + action + "):" + msg.first_url);
	}

	/**
	 * Gets the age.
	 * 
	 * @return the age
	 */
	@Override
	public long getAge() {
		// mLiveAge starts at 0 and nothing in this class changes it, so the age reported is always
		// 0.
		return mLiveAge;
	}

	/**
	 * Drop runnable.
	 */
	@Override
	public void dropRunnable() {
	}

	/**
	 * Incrase schedule num.
	 */
	@Override
	public void incraseScheduleNum() {
		// Only counts; the value is read back through getScheduleNum and not used anywhere else in
		// this class.
		mScheduleNum++;
	}

	/**
	 * Gets the schedule num.
	 * 
	 * @return the schedule num
	 */
	@Override
	public int getScheduleNum() {
		return mScheduleNum;
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		mCatfishRestAPI = restApi;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Fetches or loads the preview for mMessage.first_url, then passes the storage update to
		// the DB handler. This class always passes !USE_WRITE_LINK_CACHE, the opposite flag value
		// from SelfLinkPreviewChecker and SelfLinkPreviewFetcher, so the two paths never look up
		// or save under the same flag.
		boolean success = false;
		CatfishGeneralStorage cgs = new CatfishGeneralStorage(mService);
		// useImageMeta picks the fetcher: a plain HTTP GET for those URLs, JSOUP for the rest.
		// Apart from that, both branches take the same cache steps.
		if (LinkViewUtils.useImageMeta(mMessage.first_url)) {
			if (!cgs.isLinkPreviewExist(mMessage.first_url, !CatfishGeneralStorage.USE_WRITE_LINK_CACHE)) {
				success = LinkViewUtils.fetchDataUsingHttpGet(mMessage, true);
				// Saved only when the fetch succeeded, with the fields the fetch left on mMessage.
				if (success) {
					cgs.saveNewLinkPreviewCache(mMessage, !CatfishGeneralStorage.USE_WRITE_LINK_CACHE);
				}
				Log.d(TAG, "NewOne:" + mMessage.first_url + " " + mMessage.title + " " + mMessage.desc);
			} else {
				cgs.getLinkPreviewCache(mMessage, !CatfishGeneralStorage.USE_WRITE_LINK_CACHE);
				// A cache hit counts as success whatever getLinkPreviewCache returns, so a hit is
				// never rescheduled.
				success = true;
				Log.d(TAG, "Exists:" + mMessage.first_url + " " + mMessage.title + " " + mMessage.desc);
			}
			Log.d(TAG, "LinkPreviewManager _ USE HTTP GET:" + success);
		} else {
			if (!cgs.isLinkPreviewExist(mMessage.first_url, !CatfishGeneralStorage.USE_WRITE_LINK_CACHE)) {
				success = LinkViewUtils.fetchDataUsingJSOUP(mMessage);
				if (success) {
					cgs.saveNewLinkPreviewCache(mMessage, !CatfishGeneralStorage.USE_WRITE_LINK_CACHE);
				}
				Log.d(TAG, "NewOne:" + mMessage.first_url + " " + mMessage.title + " " + mMessage.desc);
			} else {
				cgs.getLinkPreviewCache(mMessage, !CatfishGeneralStorage.USE_WRITE_LINK_CACHE);
				success = true;
				Log.d(TAG, "Exists:" + mMessage.first_url + " " + mMessage.title + " " + mMessage.desc);
			}
			Log.d(TAG, "LinkPreviewManager _ USE JSOUP:" + success);
		}
		if (success) {
			Log.d(TAG, "LinkPreviewManager:" + mActionType);
			// Any other value, ACTION_TYPE_UNKNOWN included, matches no case: nothing is stored
			// and nothing is rescheduled.
			switch (mActionType) {
			case ACTION_TYPE_PREVIEW_RECENT_UPDATES:
				// The write runs on the DB handler, not on this thread. Each entry carries the
				// same mMessage, which now holds the fetched or cached fields.
				mService.postToDBHandler(new UpdateRecentUpdatesEntry(mIfclient, mService, mMessage));
				break;
			case ACTION_TYPE_PREVIEW_GROUP_CHAT:
				mService.postToDBHandler(new UpdateGroupChatEntry(mIfclient, mService, mMessage));
				break;
			case ACTION_TYPE_PREVIEW_PRIVATE_CHAT:
				mService.postToDBHandler(new UpdatePrivateChatEntry(mIfclient, mService, mMessage));
				break;
			case ACTION_TYPE_PREVIEW_STATUS_COMMENT:
				mService.postToDBHandler(new UpdateStatusCommentEntry(mIfclient, mService, mMessage));
				break;
			}
		}else{
			Log.d(TAG, "LinkPreviewManager ERROR!!!!");
			// The same instance is rescheduled, so the retry keeps its message, action type and
			// schedule count.
			mService.scheduleRunnableToService(this, 1);
		}
	}

	/**
	 * The Class UpdateRecentUpdatesEntry.
	 */
	private static class UpdateRecentUpdatesEntry implements Runnable {
		
		/** The m service. */
		private CatfishService mService = null;
		
		/** The client. */
		private ICatfishClientInterface mClient = null;
		
		/** The m msg. */
		private CatfishMessageObject mMsg = null;

		/**
		 * Instantiates a new update recent updates entry.
		 * 
		 * @param client
		 *            the client
		 * @param svc
		 *            the svc
		 * @param msg
		 *            the msg
		 */
		public UpdateRecentUpdatesEntry(ICatfishClientInterface client, CatfishService svc, CatfishMessageObject msg) {
			mClient = client;
			mMsg = msg;
			mService = svc;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// This is the only entry here that signals STATUSUPDT, and it does so after the write,
			// so the signal always follows the stored preview.
			Log.d(TAG, "UpdateRecentUpdatesEntry:" + mMsg.first_url);
			CatfishDataStorage ds = new CatfishDataStorage(mService);;
			ds.updateLinkPreviewForUpdates(mMsg);
			mService.signalUpdatesIncoming(CatfishService.UpdateRecent.STATUSUPDT.ordinal(), "");
		}
	}
	
	/**
	 * The Class UpdatePrivateChatEntry.
	 */
	private static class UpdatePrivateChatEntry implements Runnable {
		
		/** The m service. */
		private CatfishService mService = null;
		
		/** The client. */
		private ICatfishClientInterface mClient = null;
		
		/** The m msg. */
		private CatfishMessageObject mMsg = null;

		/**
		 * Instantiates a new update private chat entry.
		 *
		 * @param client the client
		 * @param svc the svc
		 * @param msg the msg
		 */
		public UpdatePrivateChatEntry(ICatfishClientInterface client, CatfishService svc, CatfishMessageObject msg) {
			mClient = client;
			mMsg = msg;
			mService = svc;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Private chat and status comment share updateLinkPreviewForMessageAndComment; only
			// the comment entry signals afterwards.
			Log.d(TAG, "UpdatePrivateChatEntry:" + mMsg.title);
			CatfishDataStorage ds = new CatfishDataStorage(mService);;
			ds.updateLinkPreviewForMessageAndComment(mMsg);
		}
	}
	
	/**
	 * The Class UpdateGroupChatEntry.
	 */
	private static class UpdateGroupChatEntry implements Runnable {
		
		/** The m service. */
		private CatfishService mService = null;
		
		/** The client. */
		private ICatfishClientInterface mClient = null;
		
		/** The m msg. */
		private CatfishMessageObject mMsg = null;

		/**
		 * Instantiates a new update group chat entry.
		 *
		 * @param client the client
		 * @param svc the svc
		 * @param msg the msg
		 */
		public UpdateGroupChatEntry(ICatfishClientInterface client, CatfishService svc, CatfishMessageObject msg) {
			mClient = client;
			mMsg = msg;
			mService = svc;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Group messages are stored through PoolDataStorage, not CatfishDataStorage.
			Log.d(TAG, "UpdateGroupChatEntry:" + mMsg.title);
			PoolDataStorage pds = new PoolDataStorage(mService);
			pds.updateLinkPreviewForGroupMessage(mMsg);
		}

	}

	/**
	 * The Class UpdateStatusCommentEntry.
	 */
	private static class UpdateStatusCommentEntry implements Runnable {
		
		/** The m service. */
		private CatfishService mService = null;
		
		/** The client. */
		private ICatfishClientInterface mClient = null;
		
		/** The m msg. */
		private CatfishMessageObject mMsg = null;

		/**
		 * Instantiates a new update status comment entry.
		 *
		 * @param client the client
		 * @param svc the svc
		 * @param msg the msg
		 */
		public UpdateStatusCommentEntry(ICatfishClientInterface client, CatfishService svc, CatfishMessageObject msg) {
			mClient = client;
			mMsg = msg;
			mService = svc;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			Log.d(TAG, "UpdateStatusCommentEntry:" + mMsg.title);
			CatfishDataStorage ds = new CatfishDataStorage(mService);
			ds.updateLinkPreviewForMessageAndComment(mMsg);
			// Signalled after the write, so anything reacting to it can read the stored preview.
			mService.signalHasCommentonStatus();
		}
	}

}
