/*
 * Delivers an error string and service error code to the client's onResponseError. Unlike the
 * other response runnables, it checks only that the client is not null and never asks isFinish.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;

public class CUIResponseErrorExecutor implements Runnable {

	private ICatfishClientInterface ifselfclient = null;
	private CatfishUIBinder.ServiceERRORCode iferrcode;
	private String iferrstr = null;

	public CUIResponseErrorExecutor(ICatfishClientInterface icc, final String errstr, final CatfishUIBinder.ServiceERRORCode errcode) {
		ifselfclient = icc;
		iferrstr = errstr;
		iferrcode = errcode;
	}

	@Override
	public void run() {
		if(ifselfclient != null) {
			ifselfclient.onResponseError(iferrstr, iferrcode);
		}
		cleaningup();
	}

	/**
	 * Only the client and string are dropped; the error code field stays set.
	 */
	protected void cleaningup() {
		ifselfclient = null;
		iferrstr = null;
	}

}
