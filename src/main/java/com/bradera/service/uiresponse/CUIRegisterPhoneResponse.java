/*
 * Tells the client the registered phone number and status unless the client is finished. run never
 * reads the result passed in, but cleaningup still releases it.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIRegisterPhoneResponse extends CUIResponseExecutor {
	private String mPhoneNumber;
	private boolean mStatus = false;

	public CUIRegisterPhoneResponse(ICatfishClientInterface ifselfclient, CatfishRESTAPI.CatfishResult result, String phone, boolean status) {
		super(ifselfclient, result);
		this.mPhoneNumber = phone;
		this.mStatus = status;
	}

	@Override
	public void run() {
		if(!ifselfclient.isFinish()) {
			ifselfclient.onPhoneRegistered(mPhoneNumber, mStatus);
		}
		// Cleared whether or not the client was notified.
		mPhoneNumber = null;
		cleaningup();
	}
}
