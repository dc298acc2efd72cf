/*
 * run makes one friendlistBcast call with the stored values and branches on the result. A failure
 * puts this same instance back on the service schedule. A result that is neither success nor
 * failure is logged and dropped.
 */
package com.bradera.service;

import com.bradera.util.Log;

/**
 * Sends one friend-list broadcast through the REST API. setRestAPI must be called before run.
 * Each instance sends the values given to its constructor.
 */
public class FriendListBcast implements Runnable, IDropableRunnable {

	private static final String TAG = "FriendListBcast";
	  
	public volatile CatfishService        mService = null;
    public ICatfishClientInterface        mIfClient = null;
    public CatfishRESTAPI              catfishRestAPI = null;
    /**
     * Counts schedulings; only incraseScheduleNum changes it, and run does not.
     */
    public int scheduleNum = 0;
	
    public int     mMessageType;
    public long    mSequence;
    
    /**
     * Construction time in milliseconds; it stays unchanged when the instance is rescheduled, so
     * getAge reports when the broadcast was first created.
     */
    private long mAge = 0;

    public String     mServer;
    public String     mUserpin;
    public String     mUsername;
    public String     mRecipient;
    public String     mObjectOwner;
    public String     mMessage;
    public long     mObjSequence;
    
	public FriendListBcast(ICatfishClientInterface ifClient, CatfishService service, 
			String server, String userpin, String username,
			int messagetype, String recipient, String message, long msgsequence, long objsequence, String objectowner) {
		
		mIfClient = ifClient;
		mService = service;
		mServer = server;
		mUserpin = userpin;
		mUsername = username;
		mRecipient = recipient;
		mMessageType = messagetype;
		mMessage = message;
		mSequence = msgsequence;
		mObjSequence = objsequence;		
		mObjectOwner = objectowner;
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
 
    	result = catfishRestAPI.friendlistBcast(mServer, mUserpin, mUsername, mMessageType,
    			                                 mRecipient, mMessage, mSequence, mObjSequence, mObjectOwner);  
    	// A retry reuses this instance, so the same message and sequence numbers are sent again,
    	// with no limit on retries in this class.
    	if (result.hasFailure()) {
                   // Probably network problem.  Schedule for later try.
                   mService.scheduleRunnableToService(this);
               } else if (!result.hasSuccess()) {
            		Log.e(TAG, "FRIENDLIST BCAST: ERROR: DROP !!!");
                }
	}
	
	public void setRestAPI(CatfishRESTAPI p_args) 
	{
         this.catfishRestAPI = p_args;
	}
	
}
