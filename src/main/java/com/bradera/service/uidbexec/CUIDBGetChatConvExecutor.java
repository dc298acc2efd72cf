/*
 * Reads a chat conversation for the message and posts either the client-converted rows or just
 * their number, chosen by the message's count flag.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBGetChatConvExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBGetChatConvExecutor";

	public CUIDBGetChatConvExecutor(ICatfishClientInterface client, CatfishMessageObject message) {
		super(null, client, message, CatfishUIBinder.DatabaseRequestOP.GET_CONVERSATION);
	}

	@Override
	public void run() {
		Cursor mCursor = null;
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage ds = new CatfishDataStorage(catfishService);

		// The query runs before the client check, so it happens even when no response will be
		// sent; the cursor is closed at the end in either case.
		mCursor = ds.getChatConversation(mMessage);

		if (mIfclient != null && !mIfclient.isFinish()) {
			if (!mMessage.is_need_count) {
				Object objres = mIfclient.transfromDBCursor(mOperation, mCursor, 0);
				postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_CONVERSATION", objres));
			} else {
				// Only the row count is sent; for example a cursor of 25 rows posts the Integer 25
				// under the count key.
				Integer count = mCursor.getCount();
				postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_CONVERSATION_COUNT", count));
			}
		}
		if (mCursor != null)
			mCursor.close();
	}
}
