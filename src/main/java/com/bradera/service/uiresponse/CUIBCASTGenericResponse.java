/*
 * Delivers a broadcast notification to the client unless the client is finished, then calls
 * cleaningup().
 */
package com.bradera.service.uiresponse;

import com.bradera.service.ICatfishClientInterface;

public class CUIBCASTGenericResponse extends CUIResponseExecutor
{	
	public CUIBCASTGenericResponse(ICatfishClientInterface ifclient) 
	{
		super(ifclient);
	}
	
	@Override
	public void run() 
	{		
		if (!ifselfclient.isFinish()) ifselfclient.onBCASTResponse();
		cleaningup();
	}
}
