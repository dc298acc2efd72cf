/*
 * Loads every friend for a UI client, either through the friend-list query or the plain query
 * depending on a constructor flag, converts the cursor via the client and posts the result under
 * the friend-list key.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBGetAllFriendExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBGetAllFriendExecutor";
	/**
	 * Set only by the two-argument constructor; the one-argument form keeps the plain query.
	 */
	private boolean mWithLimits = false;

	public CUIDBGetAllFriendExecutor(ICatfishClientInterface client) {
		super(client);
	}

	public CUIDBGetAllFriendExecutor(ICatfishClientInterface client, boolean withlimits) {
		super(client);
		mWithLimits = withlimits;
	}

	@Override
	public void run() {
		Cursor mCursor = null;

		if (mIfclient != null && !mIfclient.isFinish()) {
			FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
			if (mWithLimits)
				mCursor = fds.getAllFriendsForFriendlist();
			else
				mCursor = fds.getAllFriends();
			Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_ALL_FRIENDLIST,
					mCursor, 0);
			// Closed after conversion since the cursor itself is not posted.
			if (mCursor != null)
				mCursor.close();
			postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDLIST", objresult));
		}
	}

}
