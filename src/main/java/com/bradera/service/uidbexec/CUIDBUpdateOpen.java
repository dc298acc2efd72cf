/*
 * Saves one of three recent-open markers for a friend pin when run on a background thread,
 * choosing the storage call by an integer action code. The storage object is built fresh from the
 * running service on each run.
 */
package com.bradera.service.uidbexec;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishUIBinder;

public class CUIDBUpdateOpen extends CUIDatabaseExecutorBase 
{
	private static final String TAG = "CUIDBSendMessageExecutor";	
	private final String mFriendPin;
	private int mActionOpen = 0;
	
	public CUIDBUpdateOpen(String friendPin, int actionOpen) 
	{
		// No binder, client or message is passed, so this executor never posts a response to any
		// UI.
		super(null, null, null,
				CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
		mFriendPin = friendPin;
		mActionOpen = actionOpen;
	}

	@Override
	public void run() 
	{
		CatfishDataStorage dataStorage = new CatfishDataStorage(getCatfishService());
		// Save the recent-open state that matches the requested action.
		switch (mActionOpen) 
		{		
			// Code 0, like any code outside 1 to 3, saves nothing.
			case 0:
				break;
			case 1:
				dataStorage.saveUpdateRecentOpen(mFriendPin);
				break;
			case 2:
				dataStorage.saveUpdateRecentOpenComment(mFriendPin);
				break;
			case 3:
				dataStorage.saveUpdateRecentOpenLike(mFriendPin);
				break;
		}
	}

}
