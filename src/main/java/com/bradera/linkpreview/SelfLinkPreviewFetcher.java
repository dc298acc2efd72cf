/*
 * Fetches a preview for the user's own link straight from the network. The caller is expected to
 * have checked the write cache already, since no check happens here. A successful fetch is saved
 * to the write-side cache, read back as a cursor, converted by the client and posted to the main
 * handler. A failed fetch hands this same runnable back to the service to run again.
 */
package com.bradera.linkpreview;

import android.database.Cursor;

import com.bradera.service.CatfishGeneralStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.uiresponse.CUIDatabaseResponse;
import com.bradera.util.Log;

public class SelfLinkPreviewFetcher implements Runnable, IDropableRunnable {
	private CatfishRESTAPI mCatfishRestAPI;
	private int mMaxTries;
	private int mTries;
	public static final String TAG = SelfLinkPreviewFetcher.class.getSimpleName();

	/** member variable **/
	private CatfishService mService = null;
	private ICatfishClientInterface mIfclient = null;
	private long mLiveAge = 0;
	private int mScheduleNum = 0;
	private CatfishMessageObject mMessage = null;

	public SelfLinkPreviewFetcher(CatfishService svc, ICatfishClientInterface client, CatfishMessageObject msg) {
		mService = svc;
		mIfclient = client;
		mMessage = msg;
		Log.d(TAG, "FETCH:" + msg.first_url);
	}

	/**
	 * Gets the age.
	 * 
	 * @return the age
	 */
	@Override
	public long getAge() {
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
		boolean success = false;
		CatfishGeneralStorage cgs = new CatfishGeneralStorage(mService);
		// Both fetch paths fill the title, description and other preview fields directly on
		// mMessage, and their boolean result decides whether anything is saved.
		if (LinkViewUtils.useImageMeta(mMessage.first_url)) {
			success = LinkViewUtils.fetchDataUsingHttpGet(mMessage, true);
		} else {
			success = LinkViewUtils.fetchDataUsingJSOUP(mMessage);
		}
		if (success) {
			// This save must come before the cursor query below, because the UI response is built
			// from the stored row.
			cgs.saveNewLinkPreviewCache(mMessage, CatfishGeneralStorage.USE_WRITE_LINK_CACHE);
			Log.d(TAG, "NewOne:" + mMessage.first_url + " " + mMessage.title + " " + mMessage.desc);
			Cursor cursor = cgs.getLinkPreviewCacheCursor(mMessage.first_url, CatfishGeneralStorage.USE_WRITE_LINK_CACHE); 
			if (cursor != null && cursor.getCount() > 0) {
				Object objres = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_LINK_PREVIEW_FROM_UPDATES_DATA, cursor, 0);
				mService.postToMainHandler(new CUIDatabaseResponse(mIfclient, "com.bradera.db.LINK_PREVIEW_DATA", objres));
			}
			if(cursor!=null) cursor.close();
		} else {
			Log.d(TAG, "LinkPreviewManager ERROR!!!!");
			// The same instance is rescheduled, so the message and its schedule count carry over
			// into the next attempt.
			mService.scheduleRunnableToService(this, 1);
		}
	}
}
