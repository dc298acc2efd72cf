/*
 * Passes the code, message and status of a REST result to the client's email registration check
 * callback unless the client is finished. cleaningup() then runs either way.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIEmailRegCheck extends CUIResponseExecutor 
{
	public CUIEmailRegCheck(ICatfishClientInterface ifclient, CatfishRESTAPI.CatfishResult result) 
	{
		super(ifclient, result);
	}

	@Override
	public void run() 
	{		
		if (!ifselfclient.isFinish()) ifselfclient.onEmailRegCheck(ifresult.code, ifresult.message, ifresult.status);
		cleaningup();
	}
	
	
}
