/*
 * Checks whether the friend list on the server is older than the one last uploaded from this
 * device and, if so, rebuilds the PIN list and uploads it. run asks friendlistGetInfo for the
 * server's timestamp and compares it with "flist_timestamp" in the preferences. buildFriendList
 * then runs on the DB thread to read the PINs from FriendListDataStorage. updateFriendList then
 * runs on the service to send the PINs with friendlistSet and store the new timestamp. Network
 * failures in either request are retried up to the try limit, refreshing the server host before
 * each retry.
 */
package com.bradera.service;

import android.database.Cursor;

import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

public class FriendListUpdateExecutor implements Runnable, IDropableRunnable {

	private static final String TAG = "FriendListUpdateExecutor";
	  
	public volatile CatfishService        mService = null;
    public ICatfishClientInterface        mIfClient = null;
    public CatfishRESTAPI              catfishRestAPI = null;
    private long     mAge = 0;
    public int       scheduleNum = 0;
    public int       mTries;
    public int       mMaxTries;

    /**
     * Static, so shared by all instances and their inner tasks; the retry paths overwrite mServer
     * with the current host, and every pending task then uses that host.
     */
    public static String                 mServer;          
    public static String                 mUserpin;           

    public FriendListUpdateExecutor(CatfishService service, String server, String userpin) {		
			mService = service;
			mServer = server;
			mUserpin = userpin;
			mIfClient = null;
			mTries = 0;
			// Default try limit for the constructors without a maxtries argument.
			mMaxTries = 99;
			mAge = System.currentTimeMillis();
		}


	public FriendListUpdateExecutor(CatfishService service, String server, String userpin, int maxtries ) {		
			mService = service;
			mServer = server;
			mUserpin = userpin;
			mIfClient = null;
			mTries = 0;
			mMaxTries = maxtries;
			mAge = System.currentTimeMillis();
		}
	
    public FriendListUpdateExecutor(ICatfishClientInterface ifClient, CatfishService service, String server, String userpin) {		
			mService = service;
			mServer = server;
			mUserpin = userpin;
			mIfClient = ifClient;
			mTries = 0;
			mMaxTries = 99;
			mAge = System.currentTimeMillis();
		}
	
	public void incraseScheduleNum()
	{
		scheduleNum++;
	}

	public int getScheduleNum()
	{
		return scheduleNum;
	}
	
	public long	getAge()
	{
		return mAge;
	}
	
	public void dropRunnable()
	{
		
	}
	
	public void run() {
       
    	CatfishRESTAPI.CatfishResult result;
    	
        result = catfishRestAPI.friendlistGetInfo(mServer, mUserpin);

        if (result.hasSuccess()) {
  	         
   	  	     Log.d(TAG, "FRIENDLIST UPDATE: Check timestamp");
   
   	         CatfishPreferences mSharedPrefs = CatfishService.getCatfishPreferences();
   	  	    
   	         long timestamp = mSharedPrefs.getLong("flist_timestamp",
                    
                    // Default value
                    0);
   	  	    // Compares timestamps, e.g. stored 100 and server 150 store 150 and upload nothing;
   	  	    // equal values, including 0 and 0, do nothing; stored 200 and server 150, or any
   	  	    // non-zero stored value with server 0, rebuild and upload the local list.
   	  	    if( ( timestamp < result.timestamp ) && ( result.timestamp != 0) )
   	  	    {
   	  	    	// Set timestamp in prefs 
   	  	    	mSharedPrefs.edit().putLong("flist_timestamp", result.timestamp)
                                  .commit();
   	  	    	
   	  	    }   	  	    
   	  	    else if(timestamp == result.timestamp)
   	  	    {
   	  	    	// Nothing to do
   	  	    }
   	  	    else
   	  	    {
   	  	    	mService.postRunnableToDbThread(new buildFriendList());		  	    	
   	  	    }

  	        } 
  	  	  else if (result.hasFailure()) {
  	  		
  		    // Probably network problem.  Schedule for later try.    	
  		    mTries++;
  		    // mTries counts failures, so with maxtries 3 the call is attempted at most three
  		    // times: the third failure leaves mTries at 3 and stops rescheduling.
  		    if( mTries < mMaxTries)
  		    {
  		      mServer = CatfishService.getServerHost();
  		      mService.scheduleRunnableToService(this, 0);
  		    }
  	        } 
  	  	  else {

  	  		// A result that is neither success nor failure is treated like an outdated server list
  	  		// and also triggers a rebuild and upload.
  	  		mService.postRunnableToDbThread(new buildFriendList());
  	  	  }
        
           
    result.cleaningup();
	}
	
	public void setRestAPI(CatfishRESTAPI p_args) 
	{
        this.catfishRestAPI = p_args;
	}
	
	private class buildFriendList implements Runnable {
		
		private String                 mFriendList;
		
		  public void run() {

			    int     n;
			    int     i = 0;

				FriendListDataStorage fds = new FriendListDataStorage(mService);
				Cursor cursor = fds.getFriendPINs();
				int pinindex = cursor.getColumnIndex("friendpin");
				
				n = cursor.getCount();
				mFriendList = "";
				   
				   
				  // On an empty cursor the loop does not run, the list stays empty and the drop
				  // branch below is taken.
				  cursor.moveToFirst();
				    
				  while(i < n)
				  {
					  if (i > 0)
					    mFriendList += ",";
				  	
				  	  mFriendList += cursor.getString(pinindex); 
				  	  cursor.moveToNext();
					  i++;
				  }

				
				  if (mFriendList.length() > 0)
				  {
					  Log.d(TAG, "FRIENDLIST UPDATE: List is built: Post to service to send");
					  // The upload task inherits this executor's try limit but starts its own
					  // failure count from zero.
					  mService.postRunnableToService(new updateFriendList(mFriendList,mMaxTries));
				  }
				  else
				  {
					  Log.e(TAG, "FRIENDLIST UPDATE: NO FRIEND PINS FOUND: DROP !!!");
				  }
				  
				  mFriendList = null;
				  cursor.close();					
		  }
		} //buildFriendList

	private class updateFriendList implements Runnable, IDropableRunnable {
    	
    	  public int scheduleNum = 0;
    	  private long    mAge = 0;
    	  private CatfishRESTAPI              catfishRestAPI = null;
    	  private String                 mFriendList;
    	  private long                 mTimeStamp;
    	  private int       mTries;
    	  private int       mMaxTries;
    	  
      public updateFriendList(String friendlist, int maxtries) {
    	  
          mFriendList = friendlist;
          // Fixed at construction, so retries resend the same timestamp and a success stores
          // exactly the value the server received.
          mTimeStamp = CatfishRESTAPI.uniqueMonotonicSequence();
          mTries = 0;
          mMaxTries = maxtries;
    	  mAge = System.currentTimeMillis();

      }
    	
		public void incraseScheduleNum()
		{
			scheduleNum++;
		}

		public int getScheduleNum()
		{
			return scheduleNum;
		}
		
		public long	getAge()
		{
			return mAge;
		}
		
		public void dropRunnable()
		{
			
		}
	  
		/**
		 * Uses this task's own catfishRestAPI, which must be set through setRestAPI before run;
		 * the outer executor's field of the same name is not consulted.
		 */
		public void run() {

			CatfishRESTAPI.CatfishResult result = 
				    catfishRestAPI.friendlistSet(mServer, mUserpin, mTimeStamp, mFriendList);
		
		    if (result.hasSuccess()) {
		  	  
		  	    // Set timestamp in prefs 
		    	Log.d(TAG, "FRIENDLIST UPDATE: Update timestamp to prefs");
		        CatfishPreferences mSharedPrefs = CatfishService.getCatfishPreferences();
		        mSharedPrefs.edit().putLong("flist_timestamp", mTimeStamp)
		                              .commit();
		  	  	    	  
		  	} else if (result.hasFailure()) {
			  
			    // Probably network problem.  Schedule for later try.    	
				mTries++;
	  		    if( mTries < mMaxTries)
	  		    {
	  		      mServer = CatfishService.getServerHost();
	  		      mService.scheduleRunnableToService(this, 0);
	  		    }
	        	
	          } else {
	        	  Log.e(TAG, "FRIENDLIST UPDATE: Error when update friendlist: DROP !!!");
	          }
		
		  result.cleaningup();
	  }

			public void setRestAPI(CatfishRESTAPI p_args) 
			{
		         this.catfishRestAPI = p_args;
			}	 
	
} //updateFriendList


	
}
