/*
 * Writes updated info for the stored message to one of two stores, chosen by the view type given
 * at construction: 1 selects the pool storage and any other value selects the chat storage. No
 * client is attached, so nothing is posted back.
 */
package com.bradera.service.uidbexec;

import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishUIBinder;

public class CUIDBSaveDataStorageInfo extends CUIDatabaseExecutorBase {
	
	private static final String TAG = "CUIDBSendMessageExecutor";
	private final CatfishMessageObject mCmo;
	private final int mViewType;
	
	public CUIDBSaveDataStorageInfo(CatfishMessageObject cmo, int viewType ) {
		super(null, null, cmo, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
		this.mCmo = cmo;
		this.mViewType = viewType;
	}

	@Override
	public void run() {
		if(this.mViewType == 1) {
			PoolDataStorage pds = new PoolDataStorage(getCatfishService());
			pds.updateMessageInfo(mMessage);
		}else {
			CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
			ds.updateMessageInfo(mMessage);
		}
		
	}

}
