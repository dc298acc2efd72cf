/*
 * Reports the outcome of an ID request, with the caller's success flag choosing the callback. The
 * success callback gets the result's custom id, and the failure callback gets its message and
 * custom id. A finished client receives nothing, and cleaningup() always follows.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIGetIDMitraPaytrenResponse extends CUIResponseExecutor 
{
	private boolean mIsSuccess = false;
	public CUIGetIDMitraPaytrenResponse(ICatfishClientInterface ifclient, CatfishRESTAPI.CatfishResult result, boolean isSuccess) 
	{
		super(ifclient, result);
		mIsSuccess = isSuccess;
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
				ifselfclient.onPaytrenGetIDMitraFailed(ifresult.message, ifresult.customid);
			}
		} 
		cleaningup();
	}

}
