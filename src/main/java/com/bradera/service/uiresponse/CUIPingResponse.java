/*
 * Reports to the client whether the ping result succeeded, unless the client is finished, and then
 * clears its references.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIPingResponse extends CUIResponseExecutor {

	public CUIPingResponse(ICatfishClientInterface ifselfclient, CatfishRESTAPI.CatfishResult result) {
		super(ifselfclient, result);
	}
	
	/**
	 * ifresult stays null here until setResult supplies one, and run reads hasSuccess from it.
	 */
	public CUIPingResponse(ICatfishClientInterface ifselfclient) {
		super(ifselfclient);
	}

	@Override
	public void run() {
		if(!ifselfclient.isFinish()) {
			ifselfclient.onPingServerResponse(ifresult.hasSuccess());
		}
		cleaningup();
	}

}
