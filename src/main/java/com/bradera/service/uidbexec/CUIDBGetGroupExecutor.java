/*
 * Looks up one group topic by key in the pool storage and posts the open cursor, echoing the key,
 * to the client.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.pool.PoolDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;
import com.bradera.util.Log;

public class CUIDBGetGroupExecutor extends CUIDatabaseExecutorBase {

	private static final String TAG = CUIDBGetGroupExecutor.class.getSimpleName();
	private String mTopicKey = null;

	public CUIDBGetGroupExecutor(ICatfishClientInterface client, String topicKey) {
		super(client);
		mTopicKey = topicKey;
	}

	@Override
	public void run() {
		Log.d(TAG, "CUIDBGetGroupExecutor:" + mTopicKey);
		// A null key posts the error key with a null cursor and -1; the log line above still runs
		// and prints null.
		if (mTopicKey == null)
			postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_GROUP_ERROR_KEY", null, mTopicKey, -1,
					true));
		else {
			PoolDataStorage fds = new PoolDataStorage(getCatfishService());
			Cursor mCursor = null;

			mCursor = fds.getTopic(mTopicKey);
			postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_GROUP_KEY", mCursor, mTopicKey, 0, true));
		}
	}

}
