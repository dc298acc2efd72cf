/*
 * Reads the like list for a conversation key, lets the client convert it with the user-like-list
 * operation set in the constructor, and posts the result under the like-list key.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBGetUserLikeListExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBGetUserLikeListExecutor";

	public CUIDBGetUserLikeListExecutor(ICatfishClientInterface client, CatfishMessageObject msg) {
		super(null, client, msg, CatfishUIBinder.DatabaseRequestOP.GET_USER_LIKE_LIST);
	}

	@Override
	public void run() {
		Cursor mCursor = null;
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage ds = new CatfishDataStorage(catfishService);

		// Queried before checking the client, so the read happens even when nothing is posted; the
		// cursor is closed in either case.
		mCursor = ds.getResponseLikeList(this.mMessage.conversation_key);

		if (mIfclient != null && !mIfclient.isFinish()) {
			Object objres = mIfclient.transfromDBCursor(mOperation, mCursor, 0);
			postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.USER_LIKE_LIST", objres));
		}
		if (mCursor != null)
			mCursor.close();
	}

}
