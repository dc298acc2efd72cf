/*
 * Writes a recent-update entry for one recipient, using the recipient name and action code
 * captured by the constructor. run() opens chat storage on the service and, for the accept-friend
 * action, stores a localized new-friend text, the ACCEPTFRIEND ordinal and a fresh monotonic
 * sequence.
 */
package com.bradera.service.uidbexec;

import com.bradera.R;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.util.Log;

public class CUIDBRecentUpdate extends CUIDatabaseExecutorBase{
	
	private static final String TAG = CUIDBRecentUpdate.class.getSimpleName();
	private String mRecipient = null;
	private int mAction = 0 ;
	
	public CUIDBRecentUpdate(ICatfishClientInterface client, String recname, int action) {
		super(client);
		this.mRecipient= recname;
		this.mAction = action;
	}

	@Override
	public void run() {
		Log.d(TAG, "add to recent update action : "+mAction + ", recipient : "+mRecipient);
		CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
		
		// Only action 1 writes anything; any other code, including the default 0, leaves storage
		// untouched.
		switch(mAction){
		case 1 : Log.d(TAG, "Menambah teman di recent update 2");
		 	ds.addRecentupdates(mRecipient, CatfishService.UpdateRecent.ACCEPTFRIEND.ordinal()
			  , getCatfishService().getString(R.string.rac_friend_new_friend),CatfishRESTAPI.uniqueMonotonicSequence());
				
		 		
			default:
				break;
		}
	}

}
