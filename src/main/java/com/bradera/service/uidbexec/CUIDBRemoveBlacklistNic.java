/*
 * Removes the blocked entry described by the message from storage. Only when that removal reports
 * success does it re-read the whole blocked list and post it to the client as a cursor under the
 * GET_BLACKLISTNIC action.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIDBRemoveBlacklistNic extends CUIDatabaseExecutorBase {
	private static final String TAG = "CUIDBRemoveBlacklistNic";
	

	
	public CUIDBRemoveBlacklistNic(ICatfishClientInterface client, CatfishMessageObject message) {
		super(null, client, message, CatfishUIBinder.DatabaseRequestOP.UNKNOWN );
	}
	
	public void run() {
		CatfishService catfishService = getCatfishService();
		CatfishDataStorage ds = new CatfishDataStorage(catfishService);

		// On a failed removal nothing is posted, so the client gets no reply at all.
		if(ds.removeBlockedNic(mMessage)) {
			Cursor cursor = ds.getBlockedNicList();
			postResponse(new CUIDatabaseResponse(mIfclient, 
					"com.bradera.db.GET_BLACKLISTNIC", 
					cursor));
		}
	}
}
