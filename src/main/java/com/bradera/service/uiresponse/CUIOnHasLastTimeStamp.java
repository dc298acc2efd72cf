/*
 * Gives the client a database cursor, or closes the cursor here when the client is finished so it
 * is not left open. References are cleared afterwards.
 */
package com.bradera.service.uiresponse;

import android.database.Cursor;

import com.bradera.service.ICatfishClientInterface;

public class CUIOnHasLastTimeStamp extends CUIResponseExecutor {
	
	public CUIOnHasLastTimeStamp(ICatfishClientInterface ifselfclient, Cursor cursor) {
		super(ifselfclient, cursor);
	}

	@Override
	public void run() {
		if(!ifselfclient.isFinish()) {
			ifselfclient.onHasLastTimeStamp(ifcursor);
		} else {
			if(ifcursor != null) ifcursor.close();
		}
		
		cleaningup();
	}
}
