/*
 * Adds a blocked entry to message storage and, if that succeeds, posts a refreshed list to the
 * client: the friend-request list when the message names a user, otherwise the blocked list.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBBlacklistNic extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBBlacklistNic";

	public CUIDBBlacklistNic(ICatfishClientInterface client, CatfishMessageObject message) {
		super(null, client, message, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
	}

	@Override
	public void run() {
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage ds = new CatfishDataStorage(catfishService);
		FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
		Cursor mCursor = null;
		boolean success;

		// A failed store ends the run without any response.
		success = ds.storeBlockedNic(mMessage);
		if (success) {
			// The username decides which list the client gets back; either cursor is posted open,
			// under a different key.
			if (mMessage.username != null) {
				mCursor = fds.getAllFriendRequest();
				postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDREQLIST", mCursor));
			} else {
				mCursor = ds.getBlockedNicList();
				postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_BLACKLISTNIC", mCursor));
			}
		}

	}

}
