/*
 * Applies a stream thumbnail status for a fizzlink to both the chat storage and the pool storage,
 * then posts a response carrying the same fizzlink and status. The nested response runs separately
 * and passes both values to the client's onStreamHasThumbnail only while that client is present
 * and not finished.
 */
package com.bradera.service.uidbexec;

import com.bradera.pool.PoolDataStorage;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIResponseExecutor;
import com.bradera.util.Log;

public class CUIDBStreamThumbUpdate extends CUIDatabaseExecutorBase {
	
	private static final String TAG = "CUIDBStreamThumbUpdate";
	private String mFizzlink = null;
	private int mStatus = 0;

	public CUIDBStreamThumbUpdate(ICatfishClientInterface client, String fizzlink, int status ) {
		super(client);
		mStatus = status;
		Log.d(TAG, "update thumbnail get : "+status);
		this.mFizzlink = fizzlink;
	}

	@Override
	public void run() {
		Log.d(TAG, "UPDATE STREAM THUMBNAIL: update DB");
   		CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
   		ds.updateStreamThumbnail(mFizzlink, mStatus);
   		
   		PoolDataStorage pds = new PoolDataStorage(getCatfishService());
   		pds.updateStreamThumbnail(mFizzlink, mStatus);
	    
	    // The response is posted only after both storage updates, so the client is notified once
	    // both stores hold the new status.
	    postResponse(new CUIStreamThumbUpdateResponse(mIfclient, mFizzlink, mStatus));
	}

	public static class CUIStreamThumbUpdateResponse extends CUIResponseExecutor {
		private String mFizzlink = null;
		private int mStatus = 0;
		
		public CUIStreamThumbUpdateResponse(ICatfishClientInterface client, 
				String fizzlink,
				int status) { 
			super(client);
			mFizzlink = fizzlink;
			mStatus = status;
		}
		
		public void run() {
			// A missing or finished client drops the notification without any other effect.
			if(ifselfclient == null || ifselfclient.isFinish())  return;
			Log.d(TAG, "UPDATE STREAM THUMBNAIL: status: " + mStatus);
			Log.d(TAG, "UPDATE STREAM THUMBNAIL: fizzlink: " + mFizzlink);
			ifselfclient.onStreamHasThumbnail(mFizzlink, mStatus);
		}
	}
}
