/*
 * Passes the result's code and message to the client's onResetPasswordActivation unless the client
 * is finished. cleaningup then releases the result.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIResetPasswordActivation extends CUIResponseExecutor {
	
	public CUIResetPasswordActivation(ICatfishClientInterface ifselfclient, CatfishRESTAPI.CatfishResult result) {
		super(ifselfclient, result);
	}

	@Override
	public void run() {
		if(!ifselfclient.isFinish()) {
			ifselfclient.onResetPasswordActivation(ifresult.code, ifresult.message);
		}
		cleaningup();
	}
}
