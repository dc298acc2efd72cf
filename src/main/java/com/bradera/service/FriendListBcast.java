package com.bradera.service;

import com.bradera.util.Log;

/**
 * Sends one friend-list broadcast through the REST API. setRestAPI must be called before run.
 * mServer and the other string fields are static, so a newer instance overwrites them; each
 * instance sends its own copies of the values given to its constructor.
 */
public class FriendListBcast implements Runnable, IDropableRunnable {

	private static final String TAG = "FriendListBcast";
	  
	public volatile CatfishService        mService = null;
    public ICatfishClientInterface        mIfClient = null;
    public CatfishRESTAPI              catfishRestAPI = null;
    public int scheduleNum = 0;
	
    public int     mMessageType;
    public long    mSequence;
    
    private long mAge = 0;

    public static String     mServer;
    public static String     mUserpin;
    public static String     mUsername;
    public static String     mRecipient;
    public static String     mObjectOwner;
    public static String     mMessage;
    public long     mObjSequence;

    private final String     mOwnServer;
    private final String     mOwnUserpin;
    private final String     mOwnUsername;
    private final String     mOwnRecipient;
    private final String     mOwnObjectOwner;
    private final String     mOwnMessage;
    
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
		mOwnServer = server;
		mOwnUserpin = userpin;
		mOwnUsername = username;
		mOwnRecipient = recipient;
		mOwnMessage = message;
		mOwnObjectOwner = objectowner;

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
 
    	result = catfishRestAPI.friendlistBcast(mOwnServer, mOwnUserpin, mOwnUsername, mMessageType,
    			                                 mOwnRecipient, mOwnMessage, mSequence, mObjSequence, mOwnObjectOwner);  
    	// A failure result re-queues this same object. A result that is neither success nor
    	// failure is logged and dropped.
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
