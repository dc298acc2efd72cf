/*
 * Delivers two cursors and two int arguments to the client's double-response callback under a key.
 * When the client is missing or finished, it closes both cursors itself instead.
 */
package com.bradera.service.uiresponse;

import android.database.Cursor;

import com.bradera.service.ICatfishClientInterface;

public class CUIDatabaseResponseDoubleCursor extends CUIResponseExecutor {
	private String mUniqueKey = null;
	private int mArgInt0 = 0;
	private int mArgInt1 = 0;

	private static final String TAG = CUIDatabaseResponseDoubleCursor.class.getSimpleName(); 

	/**
	 * With this constructor, both int arguments stay 0.
	 */
	public CUIDatabaseResponseDoubleCursor(ICatfishClientInterface ifclient, String uniqueKey, Cursor cursorResponse1, Cursor cursorResponse2)
	{
		super(ifclient, cursorResponse1, cursorResponse2);
		mUniqueKey = uniqueKey;
	}
	public CUIDatabaseResponseDoubleCursor(ICatfishClientInterface ifclient, String uniqueKey, Cursor cursorResponse1, Cursor cursorResponse2, int argint0, int argint1)
	{
		super(ifclient, cursorResponse1, cursorResponse2);
		mUniqueKey = uniqueKey;
		mArgInt0 = argint0;
		mArgInt1 = argint1;
	}

	@Override
	public void run()
	{
		if(ifselfclient != null)
		{
			if(!ifselfclient.isFinish())
			{
				// Both cursors go to the client; nothing is closed here, and cleaningup() is not
				// called in this class.
				ifselfclient.onDatabaseResponseDouble(mUniqueKey, ifcursor, ifcursor2, mArgInt0, mArgInt1);					
			}
			else
			{
				if(ifcursor != null)
					ifcursor.close();
				if(ifcursor2 != null)
					ifcursor2.close();				
			}
		}
		else 
		{
			if(ifcursor != null)
				ifcursor.close();
			if(ifcursor2 != null)
				ifcursor2.close();				
		}
	}
}
