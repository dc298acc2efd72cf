/*
 * Turns a list of sync objects into message objects and stores them as an external friend list of
 * type 1. If storing reports success, it signals the service that there are contacts to sync. It
 * runs as a plain Runnable, not through the database executor base, and posts no UI response.
 */
package com.bradera.service.uidbexec;

import com.bradera.facebook.SyncObject;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CUISyncContactExecutor implements Runnable {

	private String TAG = CUISyncContactExecutor.class.getSimpleName();
	/**
	 * Static, so each new executor replaces the client for all instances.
	 */
	private static ICatfishClientInterface mClient = null;
	private List<SyncObject> mListSyncObject = null;
	/**
	 * run() appends to this list without clearing it first.
	 */
	private ArrayList<CatfishMessageObject> alCmo = new ArrayList<CatfishMessageObject>(); 

	public CUISyncContactExecutor(ICatfishClientInterface client, List<SyncObject> listSyncObject)
	{
		mClient = client;
		mListSyncObject = listSyncObject;
	}
	
	@Override
	public void run() {
		
		Log.d(TAG, "~~~ run() database executor ~~~");
		
		CatfishService svc = CatfishService.getServiceInstance();		
		FriendListDataStorage fds = new FriendListDataStorage(svc);

		CatfishMessageObject cmo = null;
		
		for (SyncObject so : mListSyncObject)
		{
			cmo = new CatfishMessageObject();
			// The id fills both the name and the recipient, and the other value from the sync
			// object becomes the user pin. Status and type are fixed at 1, and email is empty.
			cmo.recipientname = so.getId();
			cmo.recipient = so.getId();
			cmo.userpin = so.getNic();
			cmo.status = 1;
			cmo.email = "";
			cmo.type = 1;
			Log.d(TAG, "~~~ data into database "+so.getId()+" "+so.getNic());
			alCmo.add(cmo);
		}
		
		if (fds.storeExternalFriendList(1, alCmo))
		{
			Log.d(TAG, "~~~ Signal Sent ~~~");
		
			svc.signalHasContactToSync(true);
		}
	}

}
