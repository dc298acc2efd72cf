/*
 * Reads a status-comment conversation and posts its open cursor to the client; when the second
 * colon-separated part of the conversation key equals the user's PIN, the unread status-comment
 * count is reset as well.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBGetStatCommConvExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBGetStatCommConvExecutor";

	public CUIDBGetStatCommConvExecutor(ICatfishClientInterface client, CatfishMessageObject message) {
		super(null, client, message, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
	}

	@Override
	public void run() {
		Cursor mCursor = null;
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage ds = new CatfishDataStorage(catfishService);

		mCursor = ds.getChatConversation(mMessage);
		// The key is split on colons and part 1 compared with the user's PIN, so the key must
		// contain a colon; for example key A:B resets the count only when getUserPIN returns B.
		if (this.mMessage.conversation_key.split(":")[1].compareTo(CatfishService.getUserPIN()) == 0)
			ds.resetUnreadStatusCommentCount();
		postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_STATCOMM_CONVERSATION_KEY", mCursor));
	}

}
