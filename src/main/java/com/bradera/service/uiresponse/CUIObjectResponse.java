/*
 * Runnable that hands one value to the client's onObjectResponse, and which constructor was used
 * decides the key. A string goes with key 0, otherwise a non-negative integer goes with key 1,
 * otherwise the stored key and object are sent. The third argument is always 0.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIObjectResponse implements Runnable {
	private Object mObject = null;
	private String mStringData = null;
	private int mIntegerData = -1;
	private int mKey = -1;
	private ICatfishClientInterface mIfselfclient = null;
	
	public CUIObjectResponse(ICatfishClientInterface ifselfclient, String data, int status) {
		mStringData = data;
		mIntegerData = status;
		mIfselfclient = ifselfclient;
	}
	
	public CUIObjectResponse(ICatfishClientInterface ifselfclient, int key, Object obj) {
		mObject = obj;
		mKey = key;
		mIfselfclient = ifselfclient;
	}
	
	/**
	 * The result argument is not stored, so this acts like the key-and-object constructor.
	 */
	public CUIObjectResponse(ICatfishClientInterface ifselfclient, CatfishRESTAPI.CatfishResult result, int key, Object obj) {
		mObject = obj;
		mKey = key;
		mIfselfclient = ifselfclient;
	}
	
	@Override
	public void run() {
		if(mIfselfclient != null) {
			if(!mIfselfclient.isFinish()) {
				if(mStringData != null) {
					mIfselfclient.onObjectResponse(0, mStringData, 0);
				} else if(mIntegerData >= 0) {
					mIfselfclient.onObjectResponse(1, mIntegerData, 0);
				} else {
					mIfselfclient.onObjectResponse(mKey, mObject, 0);
				}
			}
		}
	}
}
