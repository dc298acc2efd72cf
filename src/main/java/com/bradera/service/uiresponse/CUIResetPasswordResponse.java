/*
 * Passes the result's code and message to the client's onResetPassword unless the client is
 * finished, then releases the result.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIResetPasswordResponse extends CUIResponseExecutor {

	public CUIResetPasswordResponse(ICatfishClientInterface ifselfclient,
			CatfishRESTAPI.CatfishResult result) {
		super(ifselfclient, result);
	}

	@Override
	public void run() {
		if(!ifselfclient.isFinish()) {
			ifselfclient.onResetPassword(ifresult.code, ifresult.message);
		}
		cleaningup();
	}

}
