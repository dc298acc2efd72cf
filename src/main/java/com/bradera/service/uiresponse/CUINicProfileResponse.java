/*
 * Runnable that delivers one of three nick-profile events to the client, picked by the key action
 * given at construction. Any other key does nothing. Unlike most response executors here, run does
 * not call cleaningup, so the message and client stay referenced after it runs.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.ICatfishClientInterface;

public class CUINicProfileResponse extends CUIResponseExecutor {
	private static final String TAG = "CUINicProfileExcecutor";
	private CatfishMessageObject mCmo = null;
	private int mKeyAction = 0;
	public final static int NIC_PROFILE = 1;
	public final static int NIC_PICTURE_COMPLETE = 2;
	public final static int NIC_PROFILE_NOTFOUND = 3;
	private ICatfishClientInterface mClientInterface = null;
	
	public CUINicProfileResponse(ICatfishClientInterface ifselfclient, CatfishMessageObject cmessage, int keyAction) {
		super(ifselfclient, cmessage);
		mCmo = cmessage;
		mClientInterface = ifselfclient;
		mKeyAction = keyAction;
	}

	@Override
	public void run() {
		// The null and isFinish checks use the inherited ifselfclient, which the constructor sets
		// to the same object as mClientInterface.
		if(ifselfclient != null) {
			if(!ifselfclient.isFinish()) {
				switch(mKeyAction) {
					case NIC_PROFILE:
						mClientInterface.onNicProfile(mCmo);
						break;
					case NIC_PICTURE_COMPLETE:
						mClientInterface.onNicPictureComplete();
						break;
					case NIC_PROFILE_NOTFOUND:
						mClientInterface.onNicProfileNotFound();
						break;
					default:
						break;
				}
			}
		}
	}
}
