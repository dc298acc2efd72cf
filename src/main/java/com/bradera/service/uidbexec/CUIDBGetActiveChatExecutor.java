/*
 * Loads the active-chat friend list for a UI client, has the client turn the cursor into its own
 * result object, and posts that object under the friend-list key.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBGetActiveChatExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBGetActiveChatExecutor";

	public CUIDBGetActiveChatExecutor(ICatfishClientInterface client) {
		super(client);
	}

	@Override
	public void run() {
		// Skips all database work when there is no client or it has finished, so nothing is posted
		// then.
		if (mIfclient != null && !mIfclient.isFinish()) {
			FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
			Cursor mCursor = fds.getActiveChat();
			Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_ALL_ACTIVE_FRIENDLIST,
					mCursor, 0);
			// The cursor is closed here because only the converted object leaves this method.
			if (mCursor != null)
				mCursor.close();
			postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDLIST", objresult));
		}
	}

}
