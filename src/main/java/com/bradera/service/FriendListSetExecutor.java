/*
 * Builds a comma-separated list of all friend PINs from FriendListDataStorage and posts it to the
 * service as a SetFriendList task. That task uploads the list with friendlistSet and, on success,
 * records its timestamp under "flist_timestamp" in the preferences. The list reaches the task
 * through the static mFriendlist, which the task copies in its field initializer, so the task must
 * be constructed before run clears that field. mServer and mUserpin are static too, so every
 * instance and every pending task uses the values from the most recent constructor.
 */
package com.bradera.service;

import android.database.Cursor;

import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

public class FriendListSetExecutor implements Runnable {

	  private static final String TAG = "FriendListSetExecutor";
	  
		public volatile CatfishService        mService = null;
	    public ICatfishClientInterface        mIfClient = null;
	    public CatfishRESTAPI              catfishRestAPI = null;

	    public static String                 mServer;          
	    public static String                 mUserpin;    
	    public static String                 mFriendlist;         

	    public FriendListSetExecutor(ICatfishClientInterface ifClient, CatfishService service, 
				String server, String userpin) {
			
			mIfClient = ifClient;
			mService = service;
			mServer = server;
			mUserpin = userpin;
		

		}
	    
	    private class SetFriendList implements Runnable, IDropableRunnable {
	    	
	    	private long mAge = 0;
	    	  public int scheduleNum = 0;
	    	  private CatfishRESTAPI              catfishRestAPI = null;   
	    	  /**
	    	   * Taken once at construction, so a rescheduled retry sends the same timestamp, and
	    	   * that same value is stored on success.
	    	   */
	    	  private long                 mTimeStamp = CatfishRESTAPI.uniqueMonotonicSequence();
	    	  private String               mFriendPins = mFriendlist;
	    	  
	      public SetFriendList() {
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
			 * catfishRestAPI must have been set through setRestAPI before this runs, since it is
			 * dereferenced directly.
			 */
			public void run() {

				CatfishRESTAPI.CatfishResult result = 
					    catfishRestAPI.friendlistSet(mServer, mUserpin, mTimeStamp, mFriendPins);
			
			    if (result.hasSuccess()) {
			  	  
			  	    // Set timestamp in prefs 
			    	Log.d(TAG, "FRIENDLIST SET: Update timestamp to prefs");
			        CatfishPreferences mSharedPrefs = CatfishService.getCatfishPreferences();
			        mSharedPrefs.edit().putLong("flist_timestamp", mTimeStamp)
			                              .commit();
			  	  	    	  
			    }
			  else if (result.hasFailure()) {
				  
				    // Probably network problem.  Schedule for later try.
		        	mService.scheduleRunnableToService(this, 0);
		        	
		          } else {
		        	  Log.e(TAG, "FRIENDLIST SET: Error when update friendlist: DROP !!!");
		          }
			
			  // cleaningup runs on every path, including after this task has been rescheduled.
			  result.cleaningup();
		  }

				public void setRestAPI(CatfishRESTAPI p_args) 
				{
			         this.catfishRestAPI = p_args;
				}	 
		
	} //SetFriendList
	
		
		// Builds the comma separated friend PIN list and posts SetFriendList to the service
		public void run() {

			    int     n;
			    int     i = 0;

				FriendListDataStorage fds = new FriendListDataStorage(mService);
				Cursor cursor = fds.getFriendPINs();
				int pinindex = cursor.getColumnIndex("friendpin");
				
				n = cursor.getCount();
				mFriendlist = "";
				   
				   
				  cursor.moveToFirst();
				    
				  // Joins PINs with commas, e.g. A1, B2, C3 give "A1,B2,C3"; with no rows the loop
				  // does not run, the list stays empty and nothing is posted.
				  while(i < n)
				  {
					  if (i > 0)
					    mFriendlist += ",";
				  	
				  	  mFriendlist += cursor.getString(pinindex); 
				  	  cursor.moveToNext();
					  i++;
				  }

				
				  if (mFriendlist.length() > 0)
				  {
					  Log.d(TAG, "FRIENDLIST SET: List is built: Post to service to send");
					  mService.postRunnableToService(new SetFriendList());
				  }
				  else
				  {
					  Log.e(TAG, "FRIENDLIST SET: NO FRIEND PINS FOUND: DROP !!!");
				  }
				  
				  mFriendlist = null;
				  cursor.close();					
		}
		
}//FriendListSetExecutor
