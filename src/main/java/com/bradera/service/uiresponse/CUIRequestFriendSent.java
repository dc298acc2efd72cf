/*
 * Reports to the client whether the friend-request result succeeded, unless the client is
 * finished, then releases the result and clears its references.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIRequestFriendSent extends CUIResponseExecutor {
	
	public CUIRequestFriendSent(ICatfishClientInterface ifselfclient, CatfishRESTAPI.CatfishResult result) {
		super(ifselfclient, result);
	}

	@Override
	public void run() {
		if(!ifselfclient.isFinish()) {
			ifselfclient.onRequestFriendSent(ifresult.hasSuccess());
		}
		cleaningup();
	}
}
