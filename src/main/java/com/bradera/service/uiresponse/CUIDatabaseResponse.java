/*
 * Carries a database result from a worker to the client: one or two cursors or an object, plus a
 * string key and an int argument. run() chooses one callback through a fixed order of checks and
 * closes the cursors it does not pass on.
 */
package com.bradera.service.uiresponse;

import android.database.Cursor;

import bradera.crypto.util.Log;

import com.bradera.service.ICatfishClientInterface;

public class CUIDatabaseResponse extends CUIResponseExecutor {
	/**
	 * Lets the client tell responses apart; it also selects the pool-drop and notification-list
	 * paths in run().
	 */
	private String mUniqueKey = null;
	private int mArgInt0 = 0;
	/**
	 * When true, run() uses the record callback with mRecordID; only the six-argument constructor
	 * sets it.
	 */
	private boolean mSingleRecord = false;	
	private String mRecordID = null;
	
	private static final String TAG = CUIDatabaseResponse.class.getSimpleName(); 

	public CUIDatabaseResponse(ICatfishClientInterface ifclient, String uniqueKey, int argint0)
	{
		super(ifclient);
		mUniqueKey = uniqueKey;
		mSingleRecord = false;
		mArgInt0 = argint0;
	}

	public CUIDatabaseResponse(ICatfishClientInterface ifclient, String uniqueKey, Cursor cursorResponse)
	{
		super(ifclient, cursorResponse);
		mUniqueKey = uniqueKey;
		mSingleRecord = false;
	}
		
	public CUIDatabaseResponse(ICatfishClientInterface ifclient, String uniqueKey, Cursor cursorResponse, int argint0)
	{
	    super(ifclient, cursorResponse);
	    mUniqueKey = uniqueKey;
	    mArgInt0 = argint0;
	    mSingleRecord = false;
	}
	
	public CUIDatabaseResponse(ICatfishClientInterface ifclient, String uniqueKey, Cursor cursorResponse1, Cursor cursorResponse2)
	{
		super(ifclient, cursorResponse1, cursorResponse2);
		mUniqueKey = uniqueKey;
		mSingleRecord = false;
	}

	public CUIDatabaseResponse(ICatfishClientInterface ifclient, String uniqueKey, Cursor cursorResponse, String recordID, int argint0, boolean singleRecord)
	{
	    super(ifclient, cursorResponse);
	    mUniqueKey = uniqueKey;
	    mArgInt0 = argint0;
	    mRecordID = recordID;
	    mSingleRecord = singleRecord;
	}
	
	/**
	 * An object result takes precedence over every cursor path except the single-record and
	 * pool-drop cases.
	 */
	public CUIDatabaseResponse(ICatfishClientInterface ifclient, String uniqueKey, Object objres)
	{
	    super(ifclient, objres);
	    mUniqueKey = uniqueKey;
	    mSingleRecord = false;
	}

	public CUIDatabaseResponse(ICatfishClientInterface ifclient, String uniqueKey, Object objres, int argInt)
	{
		super(ifclient, objres);
	    mUniqueKey = uniqueKey;
	    mSingleRecord = false;
	    mArgInt0 = argInt;
	    
	}
		
	@Override
	public void run()
	{
		Log.d(TAG, "~~~ CUIDatabaseResponse ~~~");
		// The checks run in this order: single record, then the pool-drop key, then any object
		// result, then the notification-list key, then the plain cursor callback. For example, an
		// object response with the NOTIFICATIONLIST key still goes to onDatabaseResponse with the
		// object, because objectResult is checked first.
		if(ifselfclient != null)
		{
			if(!ifselfclient.isFinish())
			{
				if(mSingleRecord)
				{
					// The client receives ifcursor together with the record id and the int
					// argument.
					ifselfclient.onDatabaseRecordResponse(mUniqueKey, ifcursor, mRecordID, mArgInt0);
					objectResult = null;
				}
				else if (0 == mUniqueKey.compareTo("com.bradera.pool.db.DROPPED"))
				{
					// The client is told of the deletion without any data, so both cursors are
					// closed here.
					ifselfclient.onPoolTopicDeleted(null);
					if(ifcursor != null)
						ifcursor.close();
					if(ifcursor2 != null)
						ifcursor2.close();
					objectResult = null;
				}
				else if (objectResult != null)
				{
					ifselfclient.onDatabaseResponse(mUniqueKey, objectResult, mArgInt0);
					objectResult = null;
				}
				else if (0 == mUniqueKey.compareTo("com.bradera.db.NOTIFICATIONLIST"))
				{
					// mArgInt0 is passed for both int arguments.
					ifselfclient.onDatabaseResponseDouble(mUniqueKey, ifcursor, ifcursor2, mArgInt0, mArgInt0);
					objectResult = null;
				}
				else
				{
					// Only the first cursor goes to the client, so the second is closed here.
					ifselfclient.onDatabaseResponse(mUniqueKey, ifcursor, mArgInt0);					
					if(ifcursor2 != null)
						ifcursor2.close();
					objectResult = null;
				}								
			}
			else
			{
				// A finished client gets nothing; both cursors are closed and the object reference
				// is cleared.
				if(ifcursor != null)
					ifcursor.close();
				if(ifcursor2 != null)
					ifcursor2.close();
				objectResult = null;				
			}
		}
		else 
		{
			// Without a client, the same release takes place.
			if(ifcursor != null)
				ifcursor.close();
			if(ifcursor2 != null)
				ifcursor2.close();
			objectResult = null;			
		}
	}
}
