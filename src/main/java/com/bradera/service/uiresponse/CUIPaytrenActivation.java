/*
 * Forwards the activation result to the client's onPaytrenActivated unless the client is finished,
 * and logs which path was taken.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.util.Log;

public class CUIPaytrenActivation extends CUIResponseExecutor {
	private static final String TAG = "CUIPaytrenActivation";

	public CUIPaytrenActivation(ICatfishClientInterface ifselfclient, CatfishRESTAPI.CatfishResult result) {
		super(ifselfclient, result);
	}

	@Override
	public void run() {
		if(!ifselfclient.isFinish()) {
			Log.d(TAG, "notify fragment client");
			ifselfclient.onPaytrenActivated(ifresult);
		} else {
			Log.d(TAG, "notify fragment client finished");
		}
		// Runs on both paths and releases the result only after the client callback has returned.
		cleaningup();
	}
}
