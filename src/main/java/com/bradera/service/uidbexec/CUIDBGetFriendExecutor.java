/*
 * Looks up one friend by PIN and posts the open cursor to the client, echoing the PIN in the
 * response.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBGetFriendExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBGetFriendExecutor";
	private String mFriendPin = null;

	public CUIDBGetFriendExecutor(ICatfishClientInterface client, String friendpin) {
		super(client);
		mFriendPin = friendpin;
	}

	@Override
	public void run() {
		// A null PIN skips the query and posts the error key with a null cursor and -1 in place of
		// the 0 sent on success.
		if (mFriendPin == null)
			postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_FRIEND_ERROR_KEY", null, mFriendPin, -1,
					true));
		else {
			FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
			Cursor mCursor = null;

			mCursor = fds.getFriend(mFriendPin);
			postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_FRIEND_KEY", mCursor, mFriendPin, 0,
					true));
		}
	}

}
