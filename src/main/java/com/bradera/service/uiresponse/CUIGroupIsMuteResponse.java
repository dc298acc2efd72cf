/*
 * Passes a mute flag to the client's onIsMute callback unless the client is finished. It holds no
 * REST result, and cleaningup() follows.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.ICatfishClientInterface;

public class CUIGroupIsMuteResponse extends CUIResponseExecutor 
{
	private boolean mIsMute;
	
	public CUIGroupIsMuteResponse (ICatfishClientInterface ifclient, boolean ismute) 
	{
		super(ifclient);
		mIsMute = ismute;
	}

	@Override
	public void run() 
	{
		if (!ifselfclient.isFinish()) ifselfclient.onIsMute(mIsMute);
		cleaningup();
	}
}
