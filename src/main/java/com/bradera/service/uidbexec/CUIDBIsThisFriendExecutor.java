/*
 * Checks whether the message's sender PIN is in the friend list and posts the open cursor under
 * the is-this-friend key, along with the message's binary type.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBIsThisFriendExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBIsThisFriendExecutor";

	public CUIDBIsThisFriendExecutor(ICatfishClientInterface client, CatfishMessageObject msg) {
		super(null, client, msg, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
	}

	@Override
	public void run() {
		Cursor mCursor = null;
		FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

		// Only senderpin and binarytype of the message are read.
		mCursor = fds.isThisOurFriend(mMessage.senderpin);
		postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.IS_THIS_FRIEND", mCursor, mMessage.binarytype));
	}

}
