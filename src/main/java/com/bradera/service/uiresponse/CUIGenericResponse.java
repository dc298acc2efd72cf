/*
 * Reduces a REST result to its hasSuccess() flag and sends that to the client's status callback
 * unless the client is finished, then calls cleaningup().
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIGenericResponse extends CUIResponseExecutor {
	
	public CUIGenericResponse(ICatfishClientInterface ifclient, CatfishRESTAPI.CatfishResult result) {
		super(ifclient, result);
		
	}

	@Override
	public void run() {
		if (!ifselfclient.isFinish()) ifselfclient.onStatusResponse(ifresult.hasSuccess());
		cleaningup();
	}
	
	
}
