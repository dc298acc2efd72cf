/*
 * Uploads the metadata for a stored data object, fetches a share link for it, then sends that link
 * as a chat message, a friend-list status comment or a conversation post, and records the outcome
 * in local storage. run() starts a chain of runnables posted to the service: SetDsName, then
 * GetSlinkFromServer, then one sender chosen by mSource. The sender then posts a delivery-status
 * runnable to the database thread. Every network step re-schedules itself on a failure result
 * after refreshing mServer, and drops on any other non-success result. Steps share the outer
 * instance's fields: mSlink is written by GetSlinkFromServer before any sender reads it, and
 * mMessageObject is obtained and recycled within each database runnable.
 */
package com.bradera.service;

import android.content.Context;
import android.database.Cursor;
import android.webkit.MimeTypeMap;

import com.bradera.R;
import com.bradera.pool.PoolDataStorage;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.FizzlinkUtil;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BraderaGetSlinkExecutor implements Runnable{

    private static final String TAG = "BraderaGetSlinkExecutor";
    /**
     * Scratch message object shared by the database runnables; each one obtains it, fills it,
     * writes it and recycles it to null inside a single run().
     */
    CatfishMessageObject mMessageObject = null;

    /**
     * Share-link id returned by getSlink; stays null until GetSlinkFromServer succeeds, and every
     * sender appends it to the link prefix.
     */
    private String              mSlink              = null;
    private long                mFizzlinkSequence   = 0;
    private long                mstatusSequence   = 0;

    private String              mUserpin            = null;
    private String              mObjOwner           = null;
    private long                mObjSequence        = 0;
    private String              mDataPath           = null;
    private String              mMessage            = null;

    /**
     * Selects the delivery route after the link is fetched: PM, STATUS or POOL, with any other
     * value treated like POOL.
     */
    private int                 mSource             = 0;
    private Context             mContext            = null;
    private CatfishService      mService            = null;
    private ICatfishUIBinder    mServiceBinder      = null;
    /**
     * Volatile because failure branches overwrite it with CatfishService.getServerHost() before
     * re-scheduling, and the next step may run on another thread.
     */
    private volatile String     mServer             = null;
    private ICatfishClientInterface mClientInterface   = null;

    /**
     * Conversation or topic key; ShareMessageToConv expects the "<topic>:<sequence>" form, and the
     * status runnables use it to reload the conversation cursor.
     */
    public String mConvKey   = null;
    public String mRecipient = null;

    public static final int PM          = 0;
    public static final int STATUS      = 1;
    public static final int POOL        = 2;

    private Cursor dataFizzlink = null;

    /**
     * datapath must be non-null, because new File(mDataPath) below throws on null; mUserpin is
     * read from the service at construction time, not passed in.
     */
    public BraderaGetSlinkExecutor(  CatfishService service,
                                    ICatfishClientInterface clientInterface,
                                    Context context,
                                    String server,
                                    String objowner,
                                    long objseq,
                                    String datapath,
                                    String message,
                                    int source,
                                    String recipient,
                                    String convkey,
                                    long MessageSequence,
                                    long statusSequence)
    {
        mUserpin            = CatfishService.getUserPIN();
        mObjOwner           = objowner;
        mObjSequence        = objseq;
        mDataPath           = datapath;
        mMessage            = message;
        mSource             = source;
        mContext            = context;
        mClientInterface    = clientInterface;
        mService            = service;
        mServer             = server;
        // mDataFile and mFilename are declared at the end of the class, but their initializers run
        // before this body, so the values set here are kept.
        mDataFile           = new File(mDataPath);
        mFilename           = mDataFile.getName();
        mRecipient          = recipient;
        Log.d(TAG,"convkey on getslink:" + convkey);
        mConvKey            = convkey;
        mFizzlinkSequence   = MessageSequence;
        mstatusSequence     = statusSequence;
    }

    @Override
    public void run() {
        Log.d(TAG,"Running get Slink");
        // Only hands the first step to the service; the rest of the chain is driven by each step
        // posting the next one.
        mService.postRunnableToService(new SetDsName(mMessage));
    }

    /**
     * Writes a status only for the PM route; for STATUS and POOL a drop reported through here
     * leaves storage unchanged.
     */
    public void sendUpdateStatus(CatfishRESTAPI.MessageDeliveryStatus status)
    {
        if(mSource == BraderaGetSlinkExecutor.PM){
            mService.postRunnableToDbThread(    new ChatDeliveryStatus(status));
        }
    }

    /**
     * Returns null when parsing fails, when the key is missing or when what is null, because every
     * exception is caught. For what "data" it prefers imagepath over datapath, so
     * {"imagepath":"a.jpg","datapath":"b"} yields "a.jpg"; any other key returns that key's string
     * value.
     */
    public String getSlinkFromJson(String isi, String what)
    {
        String data = null;
        try {
            JSONObject jsonSlink = new JSONObject(isi);
            if(what.compareTo("data") == 0){
                if(jsonSlink.has("imagepath"))data = jsonSlink.getString("imagepath");else if(jsonSlink.has("datapath"))data = jsonSlink.getString("datapath");
            }else{
                if(jsonSlink.has(what)){
                    data = jsonSlink.getString(what);
                    Log.e(TAG,"slink:@"+what+"@ datae:"+data);
                }
            }
        }catch(Exception e){
            Log.e(TAG,"Error: "+e.toString());
        }
        return data;
    }

    /**
     * Stores the fetched link on the message identified by owner and sequence.
     */
    private class DataForSlinkUpdate implements Runnable {

        private String mslinkForData = null;

        public DataForSlinkUpdate(String slink) { mslinkForData = slink; }

        @Override
        public void run() {
            CatfishDataStorage ds = new CatfishDataStorage(mService);

            mMessageObject                      =   CatfishMessageObject.obtain();
            mMessageObject.userpin              =   mObjOwner;
            mMessageObject.sequence             =   mObjSequence;
            mMessageObject.slink                =   mslinkForData;

            if (!ds.updateMessageToInsertSlink(mMessageObject)) {
                Log.e(TAG, "----FIZZLINK: FAIL TO UPDATE SLINK FOR DATAFILE IN DB");
            }
            mMessageObject.recycle();
            mMessageObject = null;
        }
    }

    /**
     * Sends the link to a single recipient as a SHARE_SLINK chat message.
     */
    private class SendChatToFriend implements Runnable,IDropableRunnable {

        /**
         * Creation time, reported through getAge().
         */
        private long    mAge            = System.currentTimeMillis();
        private CatfishRESTAPI catfishRestAPI = null;
        /**
         * Re-schedule counter, raised by incraseScheduleNum().
         */
        public int             scheduleNum = 0;
        private String msg = null;

        public SendChatToFriend(String message) { msg = message; }

        public void incraseScheduleNum() { scheduleNum++; }

        @Override
        public int getScheduleNum() { return scheduleNum; }

        @Override
        public long getAge() {
            return mAge;
        }

        @Override
        public void dropRunnable() {
            Log.e(TAG,"SEND STATUS COMMENT: SEND ERROR: DROP BY SERVICE !!!");
        }

        @Override
        public void run(){
            String sendername = null;
            CatfishPreferences pref = CatfishService.getCatfishPreferences();
            sendername = pref.getString("username", null);

            JSONObject object = new JSONObject();
            try {
                File    dataFile     = new File(mDataPath);
                // The text sent to the server comes from the message field of the JSON in
                // mMessage; the file name comes from the data path.
                object.put("message", getSlinkFromJson(mMessage,"message"));
                object.put("name", dataFile.getName());
                object.put("slink", "bradera://m.bradera.com/" + mSlink);
            }catch (JSONException e){ e.printStackTrace();}
            Log.d(TAG,"sender: " + sendername);
            // catfishRestAPI is dereferenced here, so setRestAPI must have been called before
            // run().
            CatfishRESTAPI.CatfishResult result = catfishRestAPI.sendMessage(
                    CatfishService.getCurrentServerHost(),
                    mUserpin,
                    mRecipient,
                    CatfishRESTAPI.MessageType.SHARE_SLINK.ordinal(),
                    object.toString(),
                    mFizzlinkSequence
            );
            if(result.hasSuccess()) {
                // Local copy of the shared message, built by string concatenation; in this chain
                // msg is the same text as mMessage, passed down from SetDsName.
                String message ="{\"slink\":\"catfiz://m.catfiz.com/"+mSlink+"\", \"imagepath\":\""+mDataPath+"\", \"message\":\""+getSlinkFromJson(msg,"message")+"\"}";
                mService.postRunnableToDbThread(new ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.SENT, message , mService.getString(R.string.user_send_completed)));
                Log.d(TAG,"sended to recipient: " + mRecipient);
            } else if(result.hasFailure()) {
                mServer = CatfishService.getServerHost();
                // Failure re-schedules this same instance with zero delay; it keeps its original
                // age and its counter.
                mService.scheduleRunnableToService(this, 0);
            }else {
                Log.e(TAG, "SEND CHAT TO FRIEND: SEND ERROR: DROP !!!");
                sendUpdateStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP);
            }// ---- drop message as server respond errors
            result.cleaningup();
        }

        @Override
        public void setRestAPI(CatfishRESTAPI api) { catfishRestAPI = api; }
    }

    /**
     * Posts the link to a conference topic as a SHARE_SLINK_AT_POOL message.
     */
    private class ShareMessageToConv implements Runnable,IDropableRunnable {
        private long    mAge            = System.currentTimeMillis();

        private CatfishRESTAPI catfishRestAPI = null;
        public int             scheduleNum = 0;

        @Override
        public long getAge() {
            return mAge;
        }

        @Override
        public void dropRunnable() {
            Log.e(TAG,"SEND MESSAGE TO CONV: SEND ERROR: DROP BY SERVICE !!!");

        }

        @Override
        public void incraseScheduleNum() { scheduleNum++; }

        @Override
        public int getScheduleNum() { return scheduleNum; }

        @Override
        public void run(){
            Log.d(TAG,"share to conv:"+mConvKey);
            String sendername = null;
            CatfishPreferences pref = CatfishService.getCatfishPreferences();
            sendername = pref.getString("username", null);

            JSONObject object = new JSONObject();
            try {
                File    dataFile     = new File(mDataPath);
                object.put("message", getSlinkFromJson(mMessage,"message"));
                object.put("name", dataFile.getName());
                object.put("slink","bradera://m.bradera.com/"+mSlink);
            }catch(JSONException e){ e.printStackTrace();}
            // conversation key has the form "<topic>:<sequence>"
            CatfishRESTAPI.CatfishResult result = catfishRestAPI.conferenceSendMessage(
                    CatfishService.getCurrentServerHost(),
                    mUserpin,
                    sendername,
                    mConvKey.split(":")[0],
                    Long.parseLong(mConvKey.split(":")[1]),
                    CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL.ordinal(),
                    object.toString(),
                    mFizzlinkSequence
            );
            if(result.hasSuccess()) {
                mService.postRunnableToDbThread(new PoolDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.SENT, mMessage, mService.getString(R.string.user_send_completed)));
            } else if(result.hasFailure()) {
                mServer = CatfishService.getServerHost();
                mService.scheduleRunnableToService(this, 0);
            } else
            {
                // Invalid-topic, invalid-member and invalid-action responses leave the pool entry
                // untouched; only other errors mark it as dropped.
                if(!result.hasInvalidTopic() && !result.hasInvalidMemberTopic() && !result.hasInvalidActionTopic())
                {
                    mService.postRunnableToDbThread(new PoolDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP));
                }
            }// ---- drop message as server respond errors

        }

        @Override
        public void setRestAPI(CatfishRESTAPI api) { catfishRestAPI = api; }
    }
    /**
     * Asks the server for the share link of the object and fans out to the sender chosen by
     * mSource.
     */
    private class GetSlinkFromServer implements Runnable,IDropableRunnable{
        private long    mAge        = System.currentTimeMillis();
        /**
         * Not read in run().
         */
        private boolean send        = true;
        private boolean mIsSent     = false;
        private String mMsg         = null;

        public int scheduleNum = 0;

        private CatfishRESTAPI catfishRestAPI = null;

        public GetSlinkFromServer(String msg) { mMsg = msg; }

        @Override
        public void incraseScheduleNum() { scheduleNum++; }

        @Override
        public int getScheduleNum() { return scheduleNum; }

        @Override
        public long getAge() { return mAge; }

        @Override
        public void dropRunnable() { }

        @Override
        public void run() {
            Log.d(TAG,"Get slink");
            CatfishRESTAPI.CatfishResult result = catfishRestAPI.getSlink(
                    mServer,
                    mUserpin,
                    mObjOwner,
                    mObjSequence
                                                                        );

            if(result.hasSuccess()) {
                // Must be stored before the sender is posted, because each sender reads mSlink
                // from the outer instance.
                mSlink          = result.slink;
                Log.d(TAG,"masuk slink:"+mSource);
                if(mSource == BraderaGetSlinkExecutor.PM){
                    mService.postRunnableToService(new SendChatToFriend(mMsg));
                }else if(mSource == BraderaGetSlinkExecutor.STATUS){
                    mService.postRunnableToService(new BcastCommentToFriendList());
                }else {
                    mService.postRunnableToService(new ShareMessageToConv());
                }

            } else  if (result.hasFailure()){
                Log.d(TAG, "----CHAT GET SLINK: FAILURE !!!: Re Schedule");
                mServer = CatfishService.getServerHost();
                mService.scheduleRunnableToService(this, 0);
            } else { // -- error
                Log.e(TAG, "----CHAT GET SLINK: ERROR: DROP");
                // Reaches storage only for PM; see sendUpdateStatus.
                sendUpdateStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP);
            }
            result.cleaningup();
        }

        @Override
        public void setRestAPI(CatfishRESTAPI api) { catfishRestAPI = api; }
    }

    /**
     * Writes a chat message's delivery status and text, then signals listeners with the refreshed
     * conversation cursor.
     */
    private class ChatDeliveryStatus implements Runnable {

        private CatfishRESTAPI.MessageDeliveryStatus    mDeliveryStatus = CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED;
        private String message = null;
        private String status = null;

        public ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus status) { mDeliveryStatus    = status; }

        public ChatDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus status,String msg,String stat) {
            mDeliveryStatus    = status;
            message = msg;
            this.status = stat;
        }
        @Override
        public void run() {
            CatfishDataStorage ds = new CatfishDataStorage(mService);

            mMessageObject                      =   CatfishMessageObject.obtain();
            mMessageObject.deliverystatus       =   mDeliveryStatus;
            mMessageObject.recipient            =   mRecipient;
            mMessageObject.userpin              =   mUserpin;

            mMessageObject.sequence             =   mFizzlinkSequence;
            mMessageObject.message = message;
            // On SENT the status text is appended on a new line, so "hi" with "done" becomes "hi
            // \ndone". The one-argument constructor leaves message null, so nothing is appended.
            if(mMessageObject.message != null && mDeliveryStatus != CatfishRESTAPI.MessageDeliveryStatus.DROP){
                mMessageObject.message = mMessageObject.message + " \n"+status;
            }

            // A drop always replaces the text with the upload-failed string, whatever message was
            // passed.
            if (mMessageObject.deliverystatus == CatfishRESTAPI.MessageDeliveryStatus.DROP) {
                mMessageObject.message              =   mService.getString(R.string.upload_failed);
            }

            Log.e(TAG, "delivery status"+mDeliveryStatus.ordinal());

            // The conversation is re-queried and signalled only when the database update succeeds.
            if (ds.updateMessageSentStatusNMessage(mMessageObject))
            {
                Cursor cursor = ds.getChatConversation(mConvKey);
                CatfishService.signalFizzlinkUpload(cursor);
            }
            else
            {
                Log.e(TAG, "----DCHATSHARE: FAIL TO UPDATE DELVERY STATUS IN DB");
            }

            mMessageObject.recycle();
            mMessageObject = null;
        }
    }

    /**
     * Updates a pool discussion entry with the link text and topic key, then signals listeners
     * with the refreshed discussion cursor.
     */
    private class PoolDeliveryStatus implements Runnable {

        private CatfishRESTAPI.MessageDeliveryStatus    mDeliveryStatus = CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED;
        private String message = null;
        private String status = null;

        public PoolDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus status) { mDeliveryStatus    = status; }

        public PoolDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus status,String msg,String stat) {
            mDeliveryStatus    = status;
            message = msg;
            this.status = stat;
        }

        @Override
        public void run() {
            PoolDataStorage ds = new PoolDataStorage(mService);

            mMessageObject                      =   CatfishMessageObject.obtain();
            mMessageObject.deliverystatus       =   mDeliveryStatus;
            mMessageObject.sequence             =   mFizzlinkSequence;
            // The message value is pulled from the message field of the stored text; if that text
            // does not parse, the concatenation embeds "null".
            mMessageObject.message              =   "{\"slink\":\"catfiz://m.catfiz.com/"+mSlink+"\", \"imagepath\":\""+mDataPath+"\", \"message\":\""+getSlinkFromJson(message,"message")+"\"}";
            mMessageObject.slink                =   mSlink;
            mMessageObject.topic_key            =   mConvKey;

            // The return value is not checked, so the cursor is fetched and signalled in every
            // case.
            ds.updateDiscussStatusToSent(mMessageObject);
            Cursor cursor = ds.getDiscuss(mConvKey);
            CatfishService.signalFizzlinkUpload(cursor);

            mMessageObject.recycle();
            mMessageObject = null;
        }
    }

    /**
     * Records the broadcast outcome, BCASTSENT or BCASTFAIL, for the status comment identified by
     * the conversation key and sequence.
     */
    private class DataBcastDeliveryStatus implements Runnable {

        private CatfishRESTAPI.MessageDeliveryStatus    mDeliveryStatus = CatfishRESTAPI.MessageDeliveryStatus.UNDEFINED;

        public DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus status) {
            mDeliveryStatus    = status;
        }

        @Override
        public void run() {
            CatfishDataStorage ds = new CatfishDataStorage(mService);
            FriendListDataStorage fds = new FriendListDataStorage(mService);

            mMessageObject                      =   CatfishMessageObject.obtain();
            mMessageObject.deliverystatus       =   mDeliveryStatus;
            mMessageObject.recipient            =   mRecipient;
            mMessageObject.conversation_key     =   mConvKey;
            mMessageObject.sequence             =   mFizzlinkSequence;
            mMessageObject.messagetype          =   CatfishRESTAPI.MessageType.SHARE_SLINK_AT_COMMENT;

            // The link text is set only when a link was fetched; otherwise the message field stays
            // as obtain() left it.
            if(mSlink != null){
                String message ="{\"slink\":\"catfiz://m.catfiz.com/"+mSlink+"\", \"imagepath\":\""+mDataPath+"\", \"message\":\""+getSlinkFromJson(mMessage,"message")+"\"}";
                mMessageObject.message = message;
            }
            // The activity count is updated before, and independently of, the delivery-status
            // write.
            fds.updateActivityCount(mRecipient,100);

            Log.e(TAG, "----STATCOMM: mslink "+mSlink);
            if (ds.updateBCASTSentStatusNSlinkWKey(mMessageObject)) {
                Cursor cursor = ds.getChatConversation(mConvKey);
                CatfishService.signalFizzlinkUpload(cursor);
            } else {
                Log.e(TAG, "----STATCOMM: FAIL TO UPDATE DELVERY STATUS IN DB");
            }
            mMessageObject.recycle();
            mMessageObject = null;
        }
    }

    /**
     * Broadcasts the link as a SHARE_SLINK_AT_COMMENT to the friend list, tied to the status
     * sequence.
     */
    private class BcastCommentToFriendList implements Runnable, IDropableRunnable {

        private long    mAge        = System.currentTimeMillis();

        private CatfishRESTAPI catfishRestAPI = null;
        public int             scheduleNum = 0;

        public void incraseScheduleNum() { scheduleNum++; }

        @Override
        public int getScheduleNum() { return scheduleNum; }

        @Override
        public long getAge() { return mAge; }

        @Override
        public void dropRunnable() { Log.e(TAG,"SEND STATUS COMMENT: SEND ERROR: DROP BY SERVICE !!!"); }

        public void run() {
            CatfishPreferences pref          = CatfishService.getCatfishPreferences();
            String sendername = pref.getString("username",null);

            Log.d(TAG,"masuk bcast status:"+mSource);
            JSONObject object = new JSONObject();
            try {
                object.put("message", getSlinkFromJson(mMessage,"message"));
                object.put("slink","bradera://m.bradera.com/"+mSlink);
            }catch(JSONException e){ e.printStackTrace();}

            // Unlike the chat and conversation senders, this call uses mServer rather than the
            // current server host, and passes mRecipient in two argument positions.
            CatfishRESTAPI.CatfishResult result = catfishRestAPI.friendlistBcast(
                    mServer,
                    mUserpin,
                    sendername,
                    CatfishRESTAPI.MessageType.SHARE_SLINK_AT_COMMENT.ordinal(),
                    mRecipient,
                    object.toString(),
                    mFizzlinkSequence,
                    mstatusSequence,
                    mRecipient
                                                                                );

            if (result.hasSuccess()) {
                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.BCASTSENT));
            } else if (result.hasFailure()) {
                mServer = CatfishService.getServerHost();
                mService.scheduleRunnableToService(this, 0);
            } else { // -- error
                Log.e(TAG, "SEND IMAGE STATUS COMMENT: SEND ERROR: DROP !!!");
                mService.postRunnableToDbThread(new DataBcastDeliveryStatus(CatfishRESTAPI.MessageDeliveryStatus.BCASTFAIL));
            }
            result.cleaningup();
        }
        public void setRestAPI(CatfishRESTAPI api) { catfishRestAPI = api; }
    }

    /**
     * First network step: registers the file's safe name, type and description for the object
     * before a link is requested.
     */
    private class SetDsName implements Runnable,IDropableRunnable{
        private long    mAge        = System.currentTimeMillis();
        private CatfishRESTAPI catfishRestAPI = null;
        /**
         * Neither flag is read in run().
         */
        private boolean send        = true;
        private boolean mIsSent     = false;
        private String mMsgsetdsname = null;

        public int scheduleNum = 0;

        public SetDsName(String msg){ mMsgsetdsname = msg; }

        @Override
        public void incraseScheduleNum() { scheduleNum++; }

        @Override
        public int getScheduleNum() { return scheduleNum; }

        @Override
        public long getAge() { return mAge; }

        @Override
        public void dropRunnable() { }

        /**
         * Maps a URL's extension to a MIME type; returns null when the extension is missing or
         * unknown. Not called from run().
         */
        public String getMimeType(String url){
            String type = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if(extension != null)
            {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }
            return type;
        }

        @Override
        public void run() {
            Log.d(TAG,"Set DS name:"+mMessage);

            String  dtname = Utils.getSafeFileName(mDataFile.getName());
            int     dttype = FizzlinkUtil.getFizzlinkTypeFromExtension(mDataFile);
            // A null message is sent as an empty description.
            String dtdesc = mMsgsetdsname!=null?mMsgsetdsname:"";
            CatfishRESTAPI.CatfishResult result = catfishRestAPI.setDsName(
                    mServer,
                    mUserpin,
                    mObjOwner,
                    mObjSequence,
                    dtname,
                    dttype,
                    dtdesc
            );
            if (result.hasSuccess()) {
                // The description text is handed on so the PM sender can rebuild the stored
                // message from it.
                mService.postRunnableToService(new GetSlinkFromServer(this.mMsgsetdsname));
            } else if (result.hasFailure()) {
                Log.d(TAG, "----STATCOMM: FAILURE !!!: Re Schedule");

                mServer = CatfishService.getServerHost();
                mService.scheduleRunnableToService(this, 0);
            } else { // -- error
                Log.e(TAG, "----STATCOMM: SETDSNAME ERROR: DROP");

                sendUpdateStatus(CatfishRESTAPI.MessageDeliveryStatus.DROP);
            }
            result.cleaningup();
        }
        public void setRestAPI(CatfishRESTAPI api) { catfishRestAPI = api; }
    }

    /**
     * Base name of mDataFile, set by the constructor.
     */
    private String              mFilename           = null;

    /**
     * Package-private; SetDsName derives the upload name and link type from it.
     */
    File    mDataFile           = null;
}
