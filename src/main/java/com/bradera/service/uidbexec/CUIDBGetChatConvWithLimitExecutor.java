/*
 * Reads a limited slice of a chat conversation, lets the client convert it with the conversation
 * operation set in the constructor, and posts the result under the with-limit key.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBGetChatConvWithLimitExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBGetChatConvWithLimitExecutor";

	public CUIDBGetChatConvWithLimitExecutor(ICatfishClientInterface client, CatfishMessageObject message) {
		super(null, client, message, CatfishUIBinder.DatabaseRequestOP.GET_CONVERSATION);
	}

	@Override
	public void run() {
		Cursor mCursor = null;
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage ds = new CatfishDataStorage(catfishService);

		// Queried before the client check, so the read happens even for a finished client; the
		// cursor is then closed in either case.
		mCursor = ds.getChatConvWithLimit(mMessage);

		if (mIfclient != null && !mIfclient.isFinish()) {
			Object objres = mIfclient.transfromDBCursor(mOperation, mCursor, 0);
			postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_CONVERSATION_WITHLIMIT", objres));
		}
		if (mCursor != null)
			mCursor.close();
	}

}
