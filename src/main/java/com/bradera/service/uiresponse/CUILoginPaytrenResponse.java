/*
 * Reports a login outcome through the same ID success and failure callbacks as the ID request
 * response, with the success flag choosing which. The callback gets the result's custom id, plus
 * its message on failure. cleaningup() always follows.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUILoginPaytrenResponse extends CUIResponseExecutor{

	private boolean mIsSuccess = false;
	
	public CUILoginPaytrenResponse(ICatfishClientInterface ifclient,
			CatfishRESTAPI.CatfishResult result, boolean issuccess) 
	{
		super(ifclient, result);
		mIsSuccess = issuccess;
	}
	
	@Override
	public void run() {
		if (!ifselfclient.isFinish())
		{
			if(mIsSuccess)
			{
				ifselfclient.onPaytrenGetIDMitraSuccess(ifresult.customid);		
			}
			else
			{
				ifselfclient.onPaytrenGetIDMitraFailed(ifresult.message,ifresult.customid);		
			}
		} 
		cleaningup();
	}
}
