/*
 * Records the user's like or unlike of a status object locally, broadcasts it to the friend list
 * and reports the resulting like count to the client. run writes the message to the local stores
 * and, only when that succeeds, posts BcastCommentToFriendList. That inner task reads fields set
 * here, including resultCount, which run computes before posting it. A repeated like is ignored,
 * and a failed store is undone by negating the count. The client callback fires only while the
 * client reports it is not finished.
 */
package com.bradera.service;

import android.database.Cursor;

import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

public class StatusLikeExecutor implements Runnable {
    
    private String mServer = null;
    private String mUserpin = null;
    private String mFriendpin = null;
    private String mConvKey = null;
    private String mUsername = null;
    private long mSequence = 0;
    private int mCount = 0;
    private long mObjectSequence = 0;
    private long mRcvTimestamp = 0;
    private ICatfishClientInterface mClientInterface = null;
    private static final String TAG = "StatusLikeExecutor";
    private volatile CatfishService mService = null;
    private int resultCount;
      
    public StatusLikeExecutor(ICatfishClientInterface client,
                       CatfishService svc,
                       String server,
                       String friendpin,
                       long sequence,
                       int count) 
    
    {
        
        mClientInterface = client;
        mFriendpin = friendpin;
        mObjectSequence = sequence;
        mCount = count;
        mServer = server;
        mService = svc;
        mUserpin = CatfishService.getUserPIN();
        // Key naming the liked status: friend pin ABC and sequence 42 give sl:ABC:42.
        mConvKey = "sl:" + mFriendpin + ":" + mObjectSequence;
              
        // One monotonic value serves as both the message sequence and its receive timestamp.
        mSequence = CatfishRESTAPI.uniqueMonotonicSequence();
        mRcvTimestamp = mSequence;
    }

    @Override
    public void run() {
        CatfishDataStorage ds = new CatfishDataStorage(mService);
        FriendListDataStorage fds = new FriendListDataStorage(mService);
        CatfishMessageObject message = new CatfishMessageObject();
        
        CatfishPreferences prefs = CatfishService.getCatfishPreferences();
        // Read at run time, not in the constructor; the broadcast task later sends this same name.
        mUsername = prefs.getString("username", null);
        
        message.userpin = mUserpin;
        message.username = mUsername;
        message.recipient = mFriendpin;
        message.messagetype = CatfishRESTAPI.MessageType.STATUSLIKE;
        message.rcvtimestamp = mRcvTimestamp;
        message.conversation_key = mConvKey;
        message.message = Integer.toString(mCount);
        message.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.DELIVERED;
        message.sequence = mSequence;
        
        message.object_sequence = mObjectSequence;
        // The owner is the friend pin, so the own-status branch below applies only when that pin
        // equals the user's own.
        message.object_owner = mFriendpin;
        
     
        
        Log.d(TAG, "Check: mCount=" + String.valueOf(mCount));
        
        // A like already stored under this key makes any further positive count a duplicate; a
        // count of 0 or below always goes through.
        boolean likeduplicate = ds.isUserMessageForStatusLikeExists(mUserpin, mConvKey, null);
        
        if (likeduplicate && mCount > 0)
        {
            Log.e(TAG, "User send like more than once: IGNORE!!!");
            
            /* IGNORE */
            resultCount = fds.getLIkeCount(message);
            if (mClientInterface.isFinish() == false)
                mClientInterface.onStatusLikeResult(resultCount);
            message.cleaningup();
        }
        else
        { 
            message.senderpin = mFriendpin;
            message.messagetype = CatfishRESTAPI.MessageType.STATUSLIKE;
            // The count travels as text. Exactly 1 marks a like (isUserLike 1), and any other
            // value an unlike (isUserLike 2), which the store keeps as not liked.
            if (Integer.parseInt(message.message) == 1){
                message.isUserLike=1;
                ds.addRecentupdates(message);
                Log.d(TAG, "add recipient with 1");
            }else {
                
                message.isUserLike=2;
                Log.d(TAG, "add recipient with -1");
                ds.addRecentupdates(message);
                }
            
            Log.d(TAG, "jumlah like : "+fds.getLIkeCount(message));
               
            // Sequence of the user's own current status, used to tell a like on it apart from a
            // like on a friend's status.
            long mUserStatussSeq = prefs.getLong("userstatus_seq", 0);

            if (message.object_owner != null && message.object_owner.compareTo(mUserpin) == 0
               && message.object_sequence == mUserStatussSeq)
            {
                Log.d(TAG, "STATUSLIKE: USER STATUS");
                
             
                // dihitgung ulang
                int like =prefs.getInt("likestatus", 0);
                Log.d(TAG, "nilai like di pref"+ like);
                // The stored count is rebuilt as the rows in the key's response list plus this
                // count, floored at 0. So 3 rows with a count of 1 give 4, and 0 rows with -1 give
                // 0.
                Cursor cursorCount = ds.getResponseLikeList(mConvKey);
                like = cursorCount.getCount();
                like += Integer.parseInt(message.message);
                cursorCount.close();
                if (like < 0)
                    like = 0;
                Log.d(TAG, "nilai like ditambah message"+ like);
                prefs.edit().putInt("likestatus", like).commit();
                                            
                // Only a stored message triggers the broadcast; in that case the client is
                // notified by the broadcast task, not here.
                if (ds.storeUserMessageForStatusLike(message, mConvKey) == true)
                {
                    mService.postToServiceHandler(new BcastCommentToFriendList(),1);
                    resultCount = fds.getLIkeCount(message);
                    
                }
                else
                {
                    // When the store fails, the preference is lowered by one and the message count
                    // negated before the count is read back.
                    prefs.edit().putInt("likestatus", like - 1).commit();
                    message.message = Integer.toString(mCount * -1);
                    
                    resultCount = fds.getLIkeCount(message);
                    if (mClientInterface.isFinish() == false)
                        mClientInterface.onStatusLikeResult(resultCount);
                }
            }
            else
            {
                // For any other status, the like is applied to the friend list first. If storing
                // the message then fails, the negated count is applied again to undo it.
                if (fds.updateStatusLike(message, true) == true)
                {
                    if (ds.storeUserMessageForStatusLike(message, mConvKey) == true)
                    {
                        mService.postToServiceHandler(new BcastCommentToFriendList(),1);
                        resultCount = fds.getLIkeCount(message);
                        
                    }
                    else
                    {
                        message.message = Integer.toString(mCount * -1);
                       
                        fds.updateStatusLike(message, true);
                        resultCount = fds.getLIkeCount(message);
                        if (mClientInterface.isFinish() == false)
                            mClientInterface.onStatusLikeResult(resultCount);
                    }
                }
                else
                {
                    Log.e(TAG, "SEND STATUS COMMENT: Write to DB FAIL: DROP !!!");
                    resultCount = fds.getLIkeCount(message);
                    if (mClientInterface.isFinish() == false)
                        mClientInterface.onStatusLikeResult(resultCount);
                }
            }
        }
    }    
    
    /**
     * Sends the like to the friend list through the REST client. It reports the resultCount
     * computed by run on success or on a hard error, and on a transient failure it refreshes the
     * host and requeues itself. Its REST field must be set through setRestAPI before it runs.
     */
    private class BcastCommentToFriendList implements Runnable, IDropableRunnable {
        
        private long mAge = System.currentTimeMillis();
        private CatfishRESTAPI catfishRestAPI = null;
        public int scheduleNum = 0;
        
        @Override
        public void incraseScheduleNum() {
            scheduleNum++;
        }

        @Override
        public int getScheduleNum() {
            return scheduleNum;
        }

        @Override
        public long getAge() {
            return mAge;
        }

        @Override
        public void dropRunnable() {
            // Only logs; the client gets no count when the service drops this task.
            Log.e(TAG, "SEND STATUS COMMENT: SEND ERROR: DROP BY SERVICE !!!");
        }

        @Override
        public void run() {
         CatfishRESTAPI.CatfishResult result = catfishRestAPI.friendlistBcast(mServer, mUserpin, mUsername, 
        		                 CatfishRESTAPI.MessageType.STATUSLIKE.ordinal(), 
                                 mFriendpin,
                                 Integer.toString(mCount),
                                 mSequence,
                                 mObjectSequence,
                                 mFriendpin);
         
         if (result.hasSuccess())
         {
                 
                 Log.d(TAG, "sukses gan ");
                
                 if (mClientInterface.isFinish() == false)
                 {
                     Log.d(TAG, "result like count :"+resultCount);
                     mClientInterface.onStatusLikeResult(resultCount);
                     }
                 
         }
         else if (result.hasFailure())
         {
        	 
        	 // The refreshed host is written to the outer field, so the retry and any later use
        	 // see it.
        	 mServer = CatfishService.getServerHost();
             mService.scheduleRunnableToService(this, 1);
         }
         else
         {
             
             Log.e(TAG, "SEND STATUS COMMENT: SEND ERROR: DROP !!!");
             if (mClientInterface.isFinish() == false)
                 mClientInterface.onStatusLikeResult(resultCount);
         }
         
         result.cleaningup();
   }

    @Override
    public void setRestAPI(CatfishRESTAPI restApi) {
        catfishRestAPI = restApi;        
    }

    }  
}
