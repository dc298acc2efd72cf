/*
 * Passes the result's code and message to the client's onUserEmailActivated unless the client is
 * finished, then releases the result.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIUserEmailActivation extends CUIResponseExecutor {
	
	public CUIUserEmailActivation(ICatfishClientInterface ifselfclient, CatfishRESTAPI.CatfishResult result) {
		super(ifselfclient, result);
	}

	@Override
	public void run() {
		if(!ifselfclient.isFinish()) {
			ifselfclient.onUserEmailActivated(ifresult.code, ifresult.message);
		}
		cleaningup();
	}
	
}
