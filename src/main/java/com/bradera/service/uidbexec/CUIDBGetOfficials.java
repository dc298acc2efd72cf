/*
 * Loads the officials list for a UI client, converts the cursor through the client with the
 * officials operation, and posts it under the same friend-list key that the friend executors use.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBGetOfficials extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBGetActiveChatExecutor";

	public CUIDBGetOfficials(ICatfishClientInterface client) {
		super(client);
	}

	@Override
	public void run() {
		if (mIfclient != null && !mIfclient.isFinish()) {
			FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
			Cursor mCursor = fds.getOfficials();
			Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_ALL_OFFICIALS,
					mCursor, 0);
			// Closed once converted, since only the converted object is posted.
			if (mCursor != null)
				mCursor.close();
			postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDLIST", objresult));
		}
	}

}
