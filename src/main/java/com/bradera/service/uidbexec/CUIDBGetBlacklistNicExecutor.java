/*
 * Fetches the blocked list from message storage and posts the open cursor to the client under the
 * blacklist key.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBGetBlacklistNicExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = "CUIDBGetBlacklistNicExecutor";

	public CUIDBGetBlacklistNicExecutor(ICatfishClientInterface client) {
		super(client);
	}

	@Override
	public void run() {
		Cursor mCursor = null;
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage ds = new CatfishDataStorage(catfishService);

		// Unlike the conversion-based executors, no client-finished check is made and the cursor
		// is handed over unclosed.
		mCursor = ds.getBlockedNicList();
		postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_BLACKLISTNIC", mCursor));
	}

}
