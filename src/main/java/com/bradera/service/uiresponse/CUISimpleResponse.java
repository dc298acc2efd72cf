/*
 * Calls the client's onSuccess or onError according to the flag given at construction, and skips a
 * null or finished client. References are kept after running.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.ICatfishClientInterface;

public class CUISimpleResponse implements Runnable {
	private boolean mbSuccess = false;
	private ICatfishClientInterface mClient = null;
	
	public CUISimpleResponse(ICatfishClientInterface client, boolean bSuccess) {
		mbSuccess = bSuccess;
		mClient = client;
	}

	@Override
	public void run() {
		if(mClient != null) {
			if(!mClient.isFinish()) {
				if(mbSuccess) {
					mClient.onSuccess();
				} else {
					mClient.onError();
				}
			}
		}
	}
}
