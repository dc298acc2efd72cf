/*
 * Marks the group identified by the given topic as deleted in pool storage; run() makes that
 * single call and posts nothing back to the client.
 */
package com.bradera.service.uidbexec;

import com.bradera.pool.PoolDataStorage;
import com.bradera.service.ICatfishClientInterface;

public class CUIDBSetDeleteExecutor extends CUIDatabaseExecutorBase  {
	
	private static final String TAG = "CUIDBGetBlacklistNicExecutor";
	private String mTopic = null;

	public CUIDBSetDeleteExecutor(ICatfishClientInterface client, String strtopic) {
		super(client);
		this.mTopic =strtopic;
	}

	@Override
	public void run() {
		PoolDataStorage ds =new PoolDataStorage(getCatfishService());
		ds.setDeleteGroup(mTopic);
	}
	

}
