/*
 * Fetches the conversation attached to an object-comment key from message storage and posts the
 * open cursor to the client, logging before the query and after the post.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;
import com.bradera.util.Log;

public class CUIDBGetObjectConvExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBGetObjectConvExecutor";

	public CUIDBGetObjectConvExecutor(ICatfishClientInterface client, CatfishMessageObject message) {
		super(null, client, message, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
	}

	@Override
	public void run() {
		Cursor mCursor = null;
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage ds = new CatfishDataStorage(catfishService);

		Log.d(TAG, "----GET OBJ CONVERSATION: " + this.mMessage.conversation_key + "---");
		// No client or finished check is made, and the cursor is not closed here because it
		// travels inside the response.
		mCursor = ds.getObjectConversation(mMessage);
		postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_OBJCOMM_CONVERSATION_KEY", mCursor));
		Log.d(TAG, "----GET OBJ CONVERSATION: Post Cursor to Client---");

	}

}
