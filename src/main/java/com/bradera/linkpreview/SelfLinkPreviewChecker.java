/*
 * Resolves a link preview for a message the user wrote, using the write-side link cache. The first
 * switch fills the message fields from that cache, or, for the local preview action on a cache
 * miss, hands the fetch to SelfLinkPreviewFetcher on the service handler. The second switch acts
 * only when the first one succeeded: local preview posts a UI response to the main handler, and
 * each add action writes the preview into its own table for updates, private chat, group chat or
 * status comments.
 */
package com.bradera.linkpreview;

import android.database.Cursor;

import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishGeneralStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;
import com.bradera.util.Log;

public class SelfLinkPreviewChecker implements Runnable {
	public static final String TAG = SelfLinkPreviewChecker.class.getSimpleName();
	public static final int ACTION_TYPE_UNKNOWN = -1;
	public static final int ACTION_TYPE_LOCAL_PREVIEW = 0;
	public static final int ACTION_TYPE_ADD_MY_STATUS_PREVIEW = 1;
	public static final int ACTION_TYPE_ADD_MY_PRIVATE_CHAT_PREVIEW = 2;
	public static final int ACTION_TYPE_ADD_MY_GROUP_CHAT_PREVIEW = 3;
	public static final int ACTION_TYPE_ADD_MY_STATUS_COMMENT_PREVIEW = 4;
	
	private CatfishService mService = null;
	private ICatfishClientInterface mClient = null;
	private CatfishMessageObject mMsg = null;
	private int mAction = ACTION_TYPE_UNKNOWN;
	
	public SelfLinkPreviewChecker(ICatfishClientInterface client, CatfishService svc, CatfishMessageObject msg, int action){
		mClient = client;
		mMsg = msg;
		mService = svc;
		mAction = action;
	}
	
	@Override
	public void run() {
		Log.d(TAG, "SelfLinkPreviewChecker:" + mAction + " " + mMsg.first_url);
		boolean success = false;
		CatfishGeneralStorage cgs = new CatfishGeneralStorage(mService);
		switch(this.mAction){
		case ACTION_TYPE_LOCAL_PREVIEW:
			if (!cgs.isLinkPreviewExist(mMsg.first_url, CatfishGeneralStorage.USE_WRITE_LINK_CACHE)) {
				// On a miss, success stays false, so the second switch does nothing for this
				// action; the fetcher saves the result and posts the UI response itself once its
				// fetch succeeds.
				mService.postToServiceHandler(new SelfLinkPreviewFetcher(mService, mClient, mMsg), 1);
			}else{
				success = cgs.getLinkPreviewCache(mMsg, CatfishGeneralStorage.USE_WRITE_LINK_CACHE); 
			}
			break;
		default:
			// The add actions never fetch, so success is whatever getLinkPreviewCache reports. An
			// unknown action such as -1 also reads the cache here, but it matches no case in the
			// second switch, so nothing is written.
			success = cgs.getLinkPreviewCache(mMsg, CatfishGeneralStorage.USE_WRITE_LINK_CACHE); 
			break;
		}
		Log.d(TAG, "^>>:" + success + " "
				+mMsg.first_url + " "
				+mMsg.title + " "
				+mMsg.desc);
		
		switch(this.mAction){
		case ACTION_TYPE_LOCAL_PREVIEW:
			if (success) {
				// The response is built from the stored cache row rather than from mMsg, so it
				// carries exactly what the cache holds.
				Cursor cursor = cgs.getLinkPreviewCacheCursor(mMsg.first_url, CatfishGeneralStorage.USE_WRITE_LINK_CACHE);
				if (cursor != null && cursor.getCount() > 0) {
					Object objres = mClient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_LINK_PREVIEW_FROM_UPDATES_DATA, cursor, 0);
					mService.postToMainHandler(new CUIDatabaseResponse(mClient, "com.bradera.db.LINK_PREVIEW_DATA", objres));
				}
				// The cursor is closed whenever it is non-null, including when it has zero rows
				// and no response was sent.
				if(cursor!=null) cursor.close();
			}
			break;
		case ACTION_TYPE_ADD_MY_STATUS_PREVIEW:
			if (success) {
				Log.d(TAG, "ACTION_TYPE_ADD_MY_STATUS_PREVIEW:" + mMsg.sequence + " " + mMsg.first_url);
				CatfishDataStorage ds = new CatfishDataStorage(mService);
				ds.updateLinkPreviewForUpdates(mMsg);
			}
			break;
		case ACTION_TYPE_ADD_MY_PRIVATE_CHAT_PREVIEW:
			if (success) {
				Log.d(TAG, "ACTION_TYPE_ADD_MY_PRIVATE_CHAT_PREVIEW:" + mMsg.sequence + " " + mMsg.first_url);
				CatfishDataStorage ds = new CatfishDataStorage(mService);
				ds.updateLinkPreviewForMessageAndComment(mMsg);
			}
			break;
		case ACTION_TYPE_ADD_MY_GROUP_CHAT_PREVIEW:
			if (success) {
				Log.d(TAG, "ACTION_TYPE_ADD_MY_GROUP_CHAT_PREVIEW:" + mMsg.sequence + " " + mMsg.first_url);
				PoolDataStorage pds = new PoolDataStorage(mService);
				pds.updateLinkPreviewForGroupMessage(mMsg);
			}
			break;
		case ACTION_TYPE_ADD_MY_STATUS_COMMENT_PREVIEW:
			if (success) {
				Log.d(TAG, "ACTION_TYPE_ADD_MY_STATUS_COMMENT_PREVIEW:" + mMsg.sequence + " " + mMsg.first_url);
				CatfishDataStorage ds = new CatfishDataStorage(mService);
				ds.updateLinkPreviewForMessageAndComment(mMsg);
			}
			break;
		}
		
		
	}
}
