/*
 * Updates the fizzlink info of a stored message in either the pool storage or the chat storage,
 * depending on the group flag passed at construction. Nothing is posted back because no client is
 * attached.
 */
package com.bradera.service.uidbexec;

import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishUIBinder;

public class CUIDBSaveFizzlinkInfo extends CUIDatabaseExecutorBase {
	
	private static final String TAG = "CUIDBSendMessageExecutor";
	private boolean mIsGroup = false;
	
	public CUIDBSaveFizzlinkInfo(CatfishMessageObject cmo, boolean isGroup ) {
		super(null, null, cmo, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
		this.mIsGroup = isGroup;
	}

	@Override
	public void run() {
		// true selects the pool storage; false selects the chat storage.
		if(mIsGroup) {
			PoolDataStorage ds = new PoolDataStorage(getCatfishService());
			ds.updateFizzlinkMessageInfo(mMessage);
			
		} else {
			CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
			ds.updateFizzlinkMessageInfo(mMessage);
		}
		
	}

}
