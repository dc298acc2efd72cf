package com.bradera.service;
import android.os.Binder;

import com.bradera.backup.FizzlinkInfoBackupManager;
import com.bradera.backup.LocalBackup;
import com.bradera.backup.UncompleteDataHandlerManager;
import com.bradera.eventdialog.EventDialogManager;
import com.bradera.linkpreview.SelfLinkPreviewChecker;
import com.bradera.service.uidbexec.CUIDBRequestContactToSync;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * The actual implementation of the interface {@link ICatfishUIBinder}.
 */
public class CatfishUIBinder extends Binder implements ICatfishUIBinder
{
	private static final String TAG = CatfishUIBinder.class.getSimpleName();

	/**
	 * Every binder method dereferences this field, so it must be non-null before the first call
	 * from a client.
	 */
	private CatfishService catfish_service = null;

	enum RestoreFriendsServiceOP
	{
	    RESTOREFRIENDSSERVICEOP_REQUEST_UPDATEFRDPROFILE,
	    RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERACTIVITY,
	    RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERDATAPROFILE
	}

	@Override
	public void nicSetUserName(ICatfishClientInterface callback, int requestcode, String nic)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.username = nic;

		// Only request codes 2 and 5 are mapped. Any other code reaches the executor as -1.
		int ServiceOp = -1;

		// map the request code to the executor operation
		if(requestcode == 2) ServiceOp = 0;
		if(requestcode == 5) ServiceOp = 4;

		catfish_service.postToServiceHandler(
				new	NicUsernameExecutor(catfish_service, catfish_service.getCurrentServerHost(), callback, cmo, ServiceOp),
				1);
	}

	@Override
	public void nicGetUserNameFromNic(ICatfishClientInterface callback, String userpin, String nic)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.userpin = userpin;
		cmo.recipient = nic;

		catfish_service.postToServiceHandler(
				new	NicUsernameExecutor(catfish_service, catfish_service.getCurrentServerHost(), callback, cmo, 1),
				1);
	}

	@Override
	public void nicGetNicFromUserName(ICatfishClientInterface callback, String userpin, String username)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.userpin = userpin;
		cmo.recipientname = username;

		catfish_service.postToServiceHandler(
				new	NicUsernameExecutor(catfish_service, catfish_service.getCurrentServerHost(), callback, cmo, 2),
				1);
	}

	@Override
	public void activatePaytren(ICatfishClientInterface callback, String userid, String pass)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.password = pass;
		cmo.username = userid;

		// Unlike the other service requests, this one is sent to a fixed host, not to
		// getCurrentServerHost().
		catfish_service.postToServiceHandler(
				new	CUIServiceExecutor(this, callback, "203.0.113.3:8000", cmo.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_ACTIVATION_PAYTREN));

		// Only this method recycles its pooled object here. The executor receives getRefCopy()
		// instead of cmo, while the other methods hand the obtained object itself to their
		// executor and do not recycle it.
		cmo.recycle(); //pair with obtain()
	}

	@Override
	public void checkUserIDType(ICatfishClientInterface callback, String userpin, String userid)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.userpin = userpin;
		cmo.recipientname = userid;

		catfish_service.postToServiceHandler(
				new	NicUsernameExecutor(catfish_service, catfish_service.getCurrentServerHost(), callback, cmo, 3),
				1);
	}

	@Override
	public void checkUserIDPaytren(ICatfishClientInterface callback, String userpin, String userid)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.userpin = userpin;
		cmo.recipientname = userid;

		catfish_service.postToServiceHandler(
				new	NicUsernameExecutor(catfish_service, catfish_service.getCurrentServerHost(), callback, cmo, 5),
				1);
	}

	@Override
	public void sessionCheck(ICatfishClientInterface callback)
	{
		catfish_service.postToServiceHandler(
				new SessionCheckManager(catfish_service, catfish_service.getCurrentServerHost(), callback, 0),
				1);
	}

	@Override
	public void eventDialogRegularCheck(ICatfishClientInterface callback)
	{
		catfish_service.postToDBHandler(
				new EventDialogManager(catfish_service, catfish_service.getCurrentServerHost(), callback, null, 0));
	}

	@Override
	public void eventDialogGetEvent(ICatfishClientInterface callback)
	{
		catfish_service.postToDBHandler(
				new EventDialogManager(catfish_service, catfish_service.getCurrentServerHost(), callback, null, 1));
	}

	/**
	 * Drafts are keyed by recipient for chats and by topic_key for group conversations. Both reads
	 * and writes run on the DB handler, in posting order.
	 */
	@Override
	public void setChatDraft(ICatfishClientInterface client, String recipient, String draft)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.recipient = recipient;
		cmo.message = draft;

		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.SET_CHAT_DRAFT));
	}

	@Override
	public void getChatDraft(ICatfishClientInterface client, String recipient)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.recipient = recipient;

		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.GET_CHAT_DRAFT));
	}

	@Override
	public void setGroupConvDraft(ICatfishClientInterface client, String topic_key, String draft)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.topic_key = topic_key;
		cmo.message = draft;

		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.SET_GROUP_CONV_DRAFT));
	}

	@Override
	public void getGroupConvDraft(ICatfishClientInterface client, String topic_key)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.topic_key = topic_key;

		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.GET_GROUP_CONV_DRAFT));
	}

	@Override
	public void fizzlinkCheckBackup(ICatfishClientInterface client)
	{
		catfish_service.postToServiceHandler(
				new FizzlinkInfoBackupManager(catfish_service, catfish_service.getCurrentServerHost(), client, null, 5));
	}

	@Override
	public void fixUncompleteData(ICatfishClientInterface client)
	{
		catfish_service.postToDBHandler(
				new UncompleteDataHandlerManager(this, catfish_service, client, null, 0));
	}

	@Override
	public void checkUncompleteProfile(ICatfishClientInterface client)
	{
		catfish_service.postToDBHandler(
				new UncompleteDataHandlerManager(this, catfish_service, client, null, 3));
	}

	@Override
	public void getAndCachingLocalLinkPreview(ICatfishClientInterface client, String src_url)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.first_url = src_url;

		catfish_service.postToDBHandler(
				new SelfLinkPreviewChecker(client, catfish_service, cmo, 0));
	}

	@Override
	public void fetchLinkPreviewFromUpdatesData(ICatfishClientInterface client, String userpin, String src_url)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.senderpin = userpin;
		cmo.first_url = src_url;

		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.GET_LINK_PREVIEW_FROM_UPDATES_DATA));
	}

	@Override
	public void syncContactFromEmail(ICatfishClientInterface client, List<String> account) {
		catfish_service.signalHasContactToSync(true);
		Log.d(TAG, "~~~syncContactFromEmail~~~");
	}

	@Override
	public void requestContactToSync(ICatfishClientInterface client)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.type = 1;
		catfish_service.postToDBHandler(
				new CUIDBRequestContactToSync(client, cmo));
		Log.d(TAG, "~~~requestContactToSync~~~");
	}

	/**
	 * Restores one friend at a time from messages, starting at index, as a chain of three
	 * executors: UPDATEFRDPROFILE, then GETUSERACTIVITY, then GETUSERDATAPROFILE. Once the data
	 * profile step ends, index moves on and RestoreFriendsProfileDatabaseExecutor is posted for
	 * the next friend. setRestAPI must be called before run(), because catfishRestAPI starts out
	 * null.
	 */
	class RestoreFriendsProfileExecutor implements Runnable, IDropableRunnable
	{
	    public int scheduleNum = 0;
	    /**
	     * This is the construction time in milliseconds, returned by getAge(), not the time of the
	     * last run.
	     */
	    private long liveAge = 0;
	    private ICatfishClientInterface mClientInterface = null;
	    private String svr = null;
	    private String mUserpin = null;
	    private CatfishMessageObject msg = null;
	    private ArrayList<CatfishMessageObject> messages = null;
	    private int index = 0;
	    private int message_count = 0;
	    private CatfishRESTAPI catfishRestAPI = null;
	    private RestoreFriendsServiceOP mOperation = null;

	    public RestoreFriendsProfileExecutor(ICatfishClientInterface client, String service, String userpin, ArrayList<CatfishMessageObject> messages_, int index_, RestoreFriendsServiceOP operation)
	    {
	        liveAge = System.currentTimeMillis();
	        svr = service;
	        mClientInterface = client;

	        // The count is fixed here, so items added to the list later are never visited. The
	        // constructor reads messages.get(index), so index must be in 0..size-1, and an empty
	        // list throws.
	        message_count = messages_.size();

	        messages = messages_;
	        mOperation = operation;
	        mUserpin = userpin;
	        index = index_;


	        //create new cmo
	        msg = new CatfishMessageObject();
	        msg.userpin = mUserpin;
	        msg.recipient = messages.get(index).userpin;
	        msg.message = null;
	    }

	    @Override
	    public long getAge()
	    {
	        return liveAge;
	    }

	    @Override
	    public void dropRunnable()
	    {
	    }

	    @Override
	    public void incraseScheduleNum()
	    {
	        scheduleNum++;
	    }

	    @Override
	    public int getScheduleNum()
	    {
	        return scheduleNum;
	    }

	    @Override
	    public void run()
	    {
	        CatfishRESTAPI.CatfishResult result = null;

	        switch (mOperation)
	        {
	            case RESTOREFRIENDSSERVICEOP_REQUEST_UPDATEFRDPROFILE:
	                Log.d(TAG, " --- RESTOREFRIENDSSERVICEOP_REQUEST_UPDATEFRDPROFILE --- ");

	                Log.d(TAG, "Get Friend (" + msg.recipient + ") profile");

	                result = catfishRestAPI.getUserProfileInfo(svr, msg.userpin, msg.recipient);

	                Log.d(TAG, "SERVICEOP_REQUEST_UPDATEFRDPROFILE result: " + result);

	                if(result.hasSuccess())
	                {
	                    // get photo profile
	                    if(result.photoavailable)
	                    {
	                        Log.d(TAG, "----Photo Available: Get The Photo");
	                        // Note the second argument, 2, where the binder entry points use 1.
	                        catfish_service.postToServiceHandler(
	                                new PPFDownloadExecutor(catfish_service, svr,  msg.userpin, msg.recipient)
	                                {
	                                    @Override
	                                    public void onDownloadPhotoFail()
	                                    {
	                                        super.onDownloadPhotoFail();
	                                        // The qualified this refers to the enclosing
	                                        // executor's msg, not to a field of the download
	                                        // executor.
	                                        Log.d(TAG, "Friend (" + RestoreFriendsProfileExecutor.this.msg.recipient + "): Fail When Get Photo");
	                                    }
	                                }, 2);
	                    }else
	                    {
	                        Log.d(TAG, "Friend (" + msg.recipient + "): No Photo Available");
	                    }

	                    // Set before the profile update is posted, so UPDATE_FRIENDPROFILE sees
	                    // the server's sequence for this friend.
	                    msg.object_sequence = result.object_sequence;
	                    //step 2 : update friend profile information
	                    Log.d(TAG,"--- RESTOREFRIENDSSERVICEOP_REQUEST_UPDATEFRDPROFILE ---," +
	                            "uname=" + result.username + ";");
	                    if(result.username != null)
	                    {


	                        // A username of exactly one space counts as absent, so nothing is
	                        // saved for it.
	                        if(result.username.length() > 0 && result.username.compareTo(" ") != 0)
	                        {
	                            msg.username = result.username;
	                            msg.userstatus = result.userstatus;
	                            Log.d(TAG, "Friend: " + msg.recipient + " : Post to update profile DB");
	                            catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(CatfishUIBinder.this, mClientInterface, msg, DatabaseRequestOP.UPDATE_FRIENDPROFILE));
	                        }else if(result.username.compareTo(" ") != 0)
	                        {
	                            Log.d(TAG, "Friend: " + msg.recipient + " : Username is zero length");
	                        }

	                    }else
	                    {
	                        Log.d(TAG, "Friend: " + msg.recipient + " : Username is NULL");
	                    }
	                    Log.d(TAG, "Friend: " + msg.recipient + " : NOT AVAILABLE");

	                }else if(result.hasNotFound())
	                {
	                    // On not-found the friend is deleted from the local friend list. The
	                    // activity and data profile steps are skipped for this friend, and the
	                    // break below skips the post at the end of this case.
	                    Log.e(TAG, "Please Check, Server tell that Photo is not FOUND");

	                    catfish_service.postToDBHandler(
	                            new Runnable()
	                            {

	                                @Override
	                                public void run()
	                                {
	                                    // This runs later on the DB handler. It reads
	                                    // msg.recipient and mUserpin when it runs, not when it is
	                                    // posted.
	                                    final CatfishDataStorage ds = new CatfishDataStorage(catfish_service);
	                                    CatfishMessageObject cmo = new CatfishMessageObject();
	                                    cmo.userpin = mUserpin;
	                                    cmo.recipient = msg.recipient;
	                                    ds.deleteRecipientFromFriend(cmo);
	                                }
	                            });
	                    
	                    // check whether this is the end of item or not
	                    index ++;
	                    if(index < message_count)
	                    {
	                        // send this to database to get The Next Data
	                       catfish_service.postToDBHandler(
	                                new RestoreFriendsProfileDatabaseExecutor(mClientInterface, svr, mUserpin, messages, index));
	                    }else
	                    {
	                            if(LocalBackup.isBackupExists(catfish_service))
	                            {
	                            }
	                        Log.d(TAG, "--- RESTORE FRIENDLIST + PROFILE DATA COMPLETE ---");
	                    }

	                    result.cleaningup();
	                    break;

	                }else if(result.hasFailure())
	                {

	                    Log.d(TAG, "----GET FRIEND PROFILE:" + msg.recipient + " FAIL: Reschedule!!!---");
	                    // Just do the reschedule
	                    svr = catfish_service.getServerHost();
	                    result.cleaningup();

	                    // The same instance is rescheduled, keeping mOperation, index and msg, so
	                    // the retry repeats this step for this friend.
	                    catfish_service.scheduleRunnableToService(this);
	                }else if(!result.hasSuccess())
	                {
	                    Log.e(TAG,"Please Check, Server tell that something wrong in our parameter");
	                    result.cleaningup();
	                }
	                // The next step is a new executor with the same list and index, so it rebuilds
	                // msg for the same friend from messages.get(index).
	                catfish_service.postToServiceHandler(
	                        new RestoreFriendsProfileExecutor(mClientInterface, svr, mUserpin, messages, index, RestoreFriendsServiceOP.RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERACTIVITY));
	                break;

	            case RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERACTIVITY:
	                Log.d(TAG, "----GET USER ACTIVITY---");

	                result = catfishRestAPI.getUserActivity(svr, msg.userpin, msg.recipient);

	                if(result.hasSuccess())
	                {
	                    Log.e(TAG,"Saving useractivity to db, friendpin:" + result.userpin + " data:" + result.data_json);
	                    // The same msg object is reused, so senderpin, rcvtimestamp and message
	                    // are overwritten with the activity data.
	                    msg.senderpin =  result.userpin;
	                    msg.rcvtimestamp = result.timestamp;
	                    msg.message = result.data_json;

	                    catfish_service.postToDBHandler(
	                            new CUIDatabaseRequestExecutor(CatfishUIBinder.this, mClientInterface, msg, DatabaseRequestOP.SAVE_DOWNLOADED_USER_ACTIVITY));
	                }else if(result.hasNotFound())
	                {
	                    // no activity to save
	                }else if(result.hasFailure())
	                {
	                    svr = catfish_service.getServerHost();
	                    catfish_service.scheduleRunnableToService(this);

	                }else
	                {
	                    Log.e(TAG,"Please Check, Server tell that something wrong in our parameter");
	                }
	                result.cleaningup();

	                catfish_service.postToServiceHandler(
	                        new RestoreFriendsProfileExecutor(mClientInterface, svr, mUserpin, messages, index, RestoreFriendsServiceOP.RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERDATAPROFILE));

	                break;

	            case RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERDATAPROFILE:
	                Log.d(TAG, "---- RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERDATAPROFILE---");

	                result = catfishRestAPI.getUserDataProfile(svr, msg.userpin, msg.recipient);

	                if(result.hasSuccess())
	                {
	                    Log.d(TAG, "----GET USER DATA PROFILE---" + result.data_json + " " + result.toString());
	                    Log.e(TAG,"Saving data profile to db, friendpin:" + result.userpin + " data:" + result.data_json);
	                    // This overwrites the activity fields set in the previous step with the
	                    // data profile results.
	                    msg.senderpin =  result.userpin;
	                    msg.rcvtimestamp = result.timestamp;
	                    msg.message = result.data_json;

	                    catfish_service.postToDBHandler(
	                            new CUIDatabaseRequestExecutor(CatfishUIBinder.this, mClientInterface, msg, DatabaseRequestOP.SAVE_DATA_PROFILE));

	                }else if(result.hasNotFound())
	                {
	                    Log.d(TAG, "----GET USER DATA PROFILE: " + result.userpin + " NOT FOUND ----");
	                }else if(result.hasFailure())
	                {
	                    svr = catfish_service.getServerHost();
	                    catfish_service.scheduleRunnableToService(this);

	                }else
	                {
	                    Log.e(TAG,"Please Check, Server tell that something wrong in our parameter");
	                }
	                result.cleaningup();

	                // This is called once per friend, after that friend's data profile step,
	                // whatever its result.
	                catfish_service.signalDeviceIdNPinRegistered(false);
	                // When index reaches message_count, no further executor is posted and the
	                // restore chain ends here.
	                index ++;
	                if(index < message_count)
	                {
	                    catfish_service.postToDBHandler(
	                            new RestoreFriendsProfileDatabaseExecutor(mClientInterface, svr, mUserpin, messages, index));
	                }else
	                {
	                    if(LocalBackup.isBackupExists(catfish_service))
	                    {
	                    }
	                    Log.d(TAG, "--- RESTORE FRIENDLIST + PROFILE DATA COMPLETE ---");
	                }

	                break;
	            default:
	                break;
	        }

	    }

	    @Override
	    public void setRestAPI(CatfishRESTAPI restapi)
	    {
	        catfishRestAPI = restapi;
	    }

	}
}
