/*
 * Stores download data for a fizzlink message keyed by its sequence. run() deletes any entry with
 * that sequence first, so a repeated save for the same sequence replaces the earlier entry instead
 * of adding a second one.
 */
package com.bradera.service.uidbexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FizzlinkDataStorage;

public class CUIDBSaveFizzlinkDlChace extends CUIDatabaseExecutorBase   {
	
	private static final String TAG = "CUIDBSendMessageExecutor";


	public CUIDBSaveFizzlinkDlChace(CatfishMessageObject cmo) {
		super(null, null, cmo, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
	}

	@Override
	public void run() {
		FizzlinkDataStorage ds = new FizzlinkDataStorage(getCatfishService());
		
		// Delete the old entry before storing the new one
		ds.deleteSingleFizzlink(mMessage.sequence);
		
		ds.storeFizzlinkDownloadData(mMessage);
	}
				

}
