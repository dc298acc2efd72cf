/*
 * Loads the external friend list for the message's type and converts the cursor through the
 * client's own transform for the GET_CONTACT_TO_SYNC operation. The result is posted back under
 * the GET_EXTERNAL_CONTACT action. A finished or absent client gets nothing, but the cursor is
 * closed afterwards in either case.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;
import com.bradera.util.Log;

public class CUIDBRequestContactToSync extends CUIDatabaseExecutorBase {
 	
	private String TAG = CUIDBRequestContactToSync.class.getSimpleName();
	
	public CUIDBRequestContactToSync(ICatfishClientInterface client, CatfishMessageObject cmo) {
		super(null, client, cmo, CatfishUIBinder.DatabaseRequestOP.GET_CONTACT_TO_SYNC );
	}
	
	@Override
	public void run() {
		FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
		
		Cursor cursor  = fds.getExternalFriendList(mMessage.type);
		cursor.getCount();
		
		// The cursor is closed right after this block, so whatever transfromDBCursor returns has
		// been read from it before that point.
		if(mIfclient != null && !mIfclient.isFinish()) {
			Object  objres = mIfclient.transfromDBCursor(mOperation, cursor, 0);
			Log.d(TAG, "~~~CUIDBRequestContactToSync~~~ run() "+cursor.getCount());
			postResponse(new CUIDatabaseResponse(mIfclient, 
					"com.bradera.db.GET_EXTERNAL_CONTACT", 
					objres));
		}
		if(cursor!=null){
			cursor.close();
			Log.d(TAG, "~~~ cursor is not null ~~~");
		}
		else{
			Log.d(TAG, "~~~ cursor is null ~~~");
		}
	}

}
