/*
 * Holds a client, a message and a PoolRecipient choice; run creates a message storage and switches
 * on the choice, returning from every branch without further work.
 */
package com.bradera.service.uidbexec;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.ICatfishClientInterface;

public class CUIDBPoolAddRecipient extends CUIDatabaseExecutorBase {

	private PoolRecipient mRec;
	private static CatfishMessageObject mCmo;

	private static final String TAG = "CUIDBGetBlacklistNicExecutor";

	public CUIDBPoolAddRecipient(ICatfishClientInterface client, CatfishMessageObject cmo, PoolRecipient rec) {
		super(client);
		mCmo = cmo;
		mRec = rec;
	}

	@Override
	public void run() {
		@SuppressWarnings("unused")
		CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());

		switch (mRec) {
		case PHOTO:

			return;
		case TITLE:
			return;
		case DESC:
			return;
		default:
			return;
		}
	}

	/**
	 * Choices selected by the switch in run; each has its own case.
	 */
	public enum PoolRecipient {
		PHOTO, TITLE, DESC
	}

}
