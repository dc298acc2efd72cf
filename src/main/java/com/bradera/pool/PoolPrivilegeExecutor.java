/*
 * Sends one group privilege or group type request through a REST API, picked by the action type
 * given at construction, and then routes the result. Successful reads are handed to nested
 * runnables on the service's database handler. Those runnables write local storage and post cursor
 * or status responses to the main handler for the client. A change of group type reports plain
 * success or failure to the client. A failure result refreshes the server host and reschedules
 * this same instance. An error while the topic owner is reading the group type switches the action
 * to create and reschedules. setRestAPI must run before run, because every request goes through
 * mCatfishRestAPI.
 */
package com.bradera.pool;

import android.database.Cursor;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.CatfishResult;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.CatfishUIBinder.DatabaseRequestOP;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.uiresponse.CUIDatabaseResponse;
import com.bradera.service.uiresponse.CUIResponseErrorExecutor;
import com.bradera.service.uiresponse.CUISimpleResponse;
import com.bradera.util.Log;

public class PoolPrivilegeExecutor implements Runnable, IDropableRunnable
{
	//---------Constant-------------------
	public static final String TAG = PoolPrivilegeExecutor.class.getSimpleName();
	/**
	 * Privilege codes carried in a message's type field. 0 is also forced onto a failed single
	 * lookup, so storage records the member as unknown.
	 */
	public static final int GROUP_PRIVILEGE_UNKNOWN = 0;
	public static final int GROUP_PRIVILEGE_OWNER = 1;
	public static final int GROUP_PRIVILEGE_ADMINISTRATOR = 2;
	public static final int GROUP_PRIVILEGE_MODERATOR = 3;
	public static final int GROUP_PRIVILEGE_MEMBER = 4;
	//---------GROUP TYPE ---
	public static final int GROUP_TYPE_UNKNOWN = 0;
	public static final int GROUP_TYPE_OPEN = 1;
	public static final int GROUP_TYPE_CLOSE = 2;
	//--------ACTION TYPE---------
	public static final int ACTION_TYPE_UNKNOWN = 0;
	/**
	 * Action codes picked by mActionType in run. Only doCreatePrivilege changes mActionType after
	 * construction.
	 */
	public static final int ACTION_TYPE_CREATE_PRIV = 1; //create/update group privilege
	public static final int ACTION_TYPE_SET_PRIV_ID = 2; //set member privilege
	public static final int ACTION_TYPE_GET_ALL_PRIV = 3; //get all joined member privilege
	public static final int ACTION_TYPE_GET_PRIV_ID = 4; //get single privilege
	public static final int ACTION_TYPE_GET_GROUP_TYPE = 5; //get group type
	public static final int ACTION_TYPE_CHANGE_GROUP_TYPE = 6; //change group type
	public static final int ACTION_TYPE_DELETE_ALL_PRIV = 7; //delete all member privilege
	
	//-----------Attibute----------------
	private CatfishService mService = null;
	private CatfishRESTAPI mCatfishRestAPI;
	/**
	 * Replaced by CatfishService.getServerHost() when a request fails, so the retry goes to the
	 * current host.
	 */
	private String mServer = null;
	private ICatfishClientInterface mIfclient = null;
	private long mLiveAge = 0;
	/**
	 * Counts how many times the scheduler has called incraseScheduleNum on this instance. It is
	 * kept apart from the retry rescheduling inside run.
	 */
	private int mScheduleNum = 0;
	private String mTopicKey = "";
	private int mActionType = ACTION_TYPE_UNKNOWN;
	/**
	 * Shared across reschedules: doCreatePrivilege overwrites its type before the create request
	 * reads it.
	 */
	private CatfishMessageObject mMessage = null;
	private final String mUserpin ;
	private int mTries;
	private int mMaxTries;
	/**
	 * message must be non-null, since its userpin and topic_key are copied here. Later changes to
	 * the message's type are still seen, because the object itself is kept.
	 */
	public PoolPrivilegeExecutor(CatfishService service, String server, ICatfishClientInterface ifclient, CatfishMessageObject message,
							int actionType)
	{
		mService = service;
		mServer = server;
		mMessage = message;
		mUserpin = message.userpin;
		mIfclient = ifclient;
		mTopicKey = message.topic_key;
		mActionType = actionType;
		Log.d(TAG, TAG + ":"+mUserpin+" "+mTopicKey+" "+mMessage.recipient+" "+mActionType);
	}
	
	@Override
	public long getAge()
	{
		return mLiveAge;
	}

	@Override
	public void dropRunnable()
	{
		//do notihing
		
	}

	@Override
	public void incraseScheduleNum()
	{
		mScheduleNum++;
		
	}

	@Override
	public int getScheduleNum()
	{
		return mScheduleNum;
	}

	@Override
	public void run()
	{
		CatfishResult result = null;
		// Only the REST call happens here. What is done with the result depends on the action type
		// again in the second switch below.
		switch(this.mActionType)
		{
		case ACTION_TYPE_CREATE_PRIV:
			Log.d(TAG, "ACTION_TYPE_CREATE_PRIV");
			//only the group owner may create the privilege
			if(mTopicKey.split(":")[0].equals(mUserpin))
			{
				// With topic key "u1:g" and userpin "u1", the first segment matches and the
				// request is sent. A non-owner leaves result null, so only the null-result error
				// below is logged.
				result = mCatfishRestAPI.createGroupPrivilege(mServer, mTopicKey, mMessage.type);
			}
			else
			{
				Log.d(TAG, "ERROR: Yang eksekusi bukan owner!!!");
			}
			break;
		case ACTION_TYPE_SET_PRIV_ID:
			Log.d(TAG, "ACTION_TYPE_SET_PRIV_ID");
			result = mCatfishRestAPI.setMemberGroupPrivilege(mServer, mTopicKey, mUserpin, mMessage.recipient, mMessage.type);
			break;
		case ACTION_TYPE_GET_ALL_PRIV:
			Log.d(TAG, "ACTION_TYPE_GET_ALL_PRIV");
			result = mCatfishRestAPI.getAllMemberPrivilege(mServer, mTopicKey);
			break;
		case ACTION_TYPE_GET_PRIV_ID:
			Log.d(TAG, "ACTION_TYPE_GET_PRIV_ID");
			result = mCatfishRestAPI.getGroupMemberPrivilege(mServer, mTopicKey, mMessage.recipient);
			break;
		case ACTION_TYPE_GET_GROUP_TYPE:
			Log.d(TAG, "ACTION_TYPE_GET_GROUP_TYPE");
			result = mCatfishRestAPI.getGroupPrivilegeType(mServer, mTopicKey);
			break;
		case ACTION_TYPE_CHANGE_GROUP_TYPE:
			Log.d(TAG, "ACTION_TYPE_CHANGE_GROUP_TYPE");
			result = mCatfishRestAPI.changeGroupType(mServer, mTopicKey, mUserpin, mMessage.type);
			break;
		case ACTION_TYPE_DELETE_ALL_PRIV:
			Log.d(TAG, "ACTION_TYPE_DELETE_ALL_PRIV");
			result = mCatfishRestAPI.deleteGroupPrivilege(mServer, mTopicKey);
			break;
		// An unknown action returns before any result exists, so nothing is cleaned up or
		// rescheduled.
		default:
			Log.d(TAG, "!!!!!!!!!!!!!!!!!!! Action undefined");
			return;
		}
		// Reached for a non-owner create or a REST method that returns null. The request is not
		// retried in this case.
		if(result == null)
		{
			Log.d(TAG, "ERROR!!!!!");
		}
		else 
		{
			// Only the three read actions store data, and only the group type change answers the
			// client directly. Create, set and delete just log.
			if(result.hasSuccess())
			{
				switch(this.mActionType)
				{
				case ACTION_TYPE_CREATE_PRIV:
					Log.d(TAG, "result.hasSuccess() ACTION_TYPE_CREATE_PRIV");
					break;
				case ACTION_TYPE_SET_PRIV_ID:
					Log.d(TAG, "result.hasSuccess() ACTION_TYPE_SET_PRIV_ID");
					break;
				case ACTION_TYPE_GET_ALL_PRIV:
					Log.d(TAG, "result.hasSuccess() ACTION_TYPE_GET_ALL_PRIV");
					//update data
					doUpdateMemberPrivilege(result);
					break;
				case ACTION_TYPE_GET_PRIV_ID:
					Log.d(TAG, "result.hasSuccess() ACTION_TYPE_GET_PRIV_ID");
					//update data
					doUpdateSingleMemberPrivilege(result);
					break;
				case ACTION_TYPE_GET_GROUP_TYPE:
					Log.d(TAG, "result.hasSuccess() ACTION_TYPE_GET_GROUP_TYPE");
					//update data
					doUpdateGroupType(result);
					break;
				case ACTION_TYPE_DELETE_ALL_PRIV:
					Log.d(TAG, "result.hasSuccess() ACTION_TYPE_DELETE_ALL_PRIV");
					break;
				case ACTION_TYPE_CHANGE_GROUP_TYPE:
					Log.d(TAG, "result.hasSuccess() ACTION_TYPE_CHANGE_GROUP_TYPE");
					doClientResponse(true);
					break;
				default:
					Log.d(TAG, "!!!!!!!!!!!!!!!!!!! result.hasSuccess() Action undefined");
					return;
				}
			}
			else if(result.hasSomeError())
			{
				// Error handling exists only for these three actions. The others fall to the
				// default case and are dropped after cleanup.
				Log.d(TAG, "----SOME ERROR--- :"+this.mActionType);
				switch(this.mActionType)
				{
				case ACTION_TYPE_GET_PRIV_ID:
					// Overwrites the returned type, so storage records the member as unknown and
					// the client gets the MEMBER_NOT_ADMIN error.
					result.dataType = GROUP_PRIVILEGE_UNKNOWN;
					doUpdateSingleMemberPrivilege(result);
					break;
				case ACTION_TYPE_GET_GROUP_TYPE:
					// An error on reading the group type is taken to mean the server has no
					// privilege data yet. Only the owner, whose pin is the topic key's first
					// segment, may create it.
					if(mTopicKey.split(":")[0].equals(mUserpin))
					{
						//create group priv first
						doCreatePrivilege();
					}
					else
					{
						Log.d(TAG, "----NON OWNER, Mean no data @server----");
					}
					break;
				case ACTION_TYPE_CHANGE_GROUP_TYPE:
					//show UI
					doClientResponse(false);
					break;
				default:
					break;
				}
			}
			else if(result.hasNotFound())
			{
				// A not-found result is only logged. Nothing is stored and the client gets no
				// response.
				Log.d(TAG, "----NOTFOUND insert data with CODE---");
				
			}
			else if(result.hasFailure())
			{
				Log.d(TAG, "----FAIL---");
				// Retries without a limit on tries: each failure reschedules the same instance
				// with its action and message unchanged.
				this.mServer = CatfishService.getServerHost();
				this.mService.scheduleRunnableToService(this, 0);
			}
			else
			{
				Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
			}
			// Runs after every non-null branch, including the rescheduling ones, once the do
			// helpers have copied the fields they need.
			result.cleaningup();
			
		}
	}
	
	/**
	 * Turns this instance into a create request with type 2 (administrator) and reschedules it.
	 * The next run then passes the owner check again and calls createGroupPrivilege with that
	 * type.
	 */
	private void doCreatePrivilege()
	{
		Log.d(TAG, "OLD GROUP, TRYING CREATE NEW PRIV ONE");
		mMessage.type = GROUP_PRIVILEGE_ADMINISTRATOR;
		this.mActionType = ACTION_TYPE_CREATE_PRIV;
		this.mService.scheduleRunnableToService(this, 0);
	}
	
	/**
	 * Runs on the main handler, so the client callback runs there and not on the thread that made
	 * the request.
	 */
	private void doClientResponse(boolean success)
	{
		mService.postToMainHandler(
				new CUISimpleResponse(mIfclient, success));
	}
	
	/**
	 * Passes getRefCopy() of the obtained message to the runnable, which recycles whatever it was
	 * given.
	 */
	private void doUpdateGroupType(CatfishResult result)
	{
		CatfishMessageObject COM = CatfishMessageObject.obtain();
		COM.topic_key = mTopicKey;
		COM.type = result.grouptype;
		UpdatePoolTopic updateTopic = new UpdatePoolTopic(
				this.mService, COM.getRefCopy());
		// Set after construction because UpdatePoolTopic's constructor takes no client. Without
		// this line its response would go to a null client and be skipped.
		updateTopic.mIfclient = mIfclient;
		mService.postToDBHandler(updateTopic);
	}
	
	/**
	 * The raw JSON of all members is passed on unparsed. PoolDataStorage reads it from the
	 * message's data field.
	 */
	private void doUpdateMemberPrivilege(CatfishResult result)
	{
		CatfishMessageObject COM = CatfishMessageObject.obtain();
		COM.topic_key = mTopicKey;
		COM.data = result.data_json;
		mService.postToDBHandler(new UpdateMemberPrivilege(
				this.mService, COM, mIfclient));
	}
	
	/**
	 * The userpin comes from the result, not the request, so the row updated is the one the server
	 * reported.
	 */
	private void doUpdateSingleMemberPrivilege(CatfishResult result)
	{
		CatfishMessageObject COM = CatfishMessageObject.obtain();
		COM.topic_key = mTopicKey;
		COM.userpin = result.userpin;
		COM.type = result.dataType;
		mService.postToDBHandler(new UpdateSingleMemberPrivilege(
				this.mService, COM, mIfclient));
	}
	
	@Override
	public void setRestAPI(CatfishRESTAPI restAPI)
	{
		this.mCatfishRestAPI = restAPI;
	}
	
	/**
	 * Owns the message it is given and recycles it after the update, whether or not the update
	 * succeeded.
	 */
	private static class UpdateSingleMemberPrivilege implements Runnable
	{
		private CatfishService mService = null;
		private CatfishMessageObject mMsg = null;
		private ICatfishClientInterface mIfclient = null;
		
		public UpdateSingleMemberPrivilege(CatfishService service, CatfishMessageObject msg, ICatfishClientInterface IC)
		{
			mService = service;
			mMsg = msg;
			mIfclient = IC;

		}
		
		@Override
		public void run()
		{
			PoolDataStorage pds = new PoolDataStorage(mService);	
			boolean b = pds.updateMemberPrivilegeType(mMsg.topic_key, mMsg.userpin, mMsg.type);
			Log.d(TAG, "UpdateSingleMemberPrivilege:"+mMsg.topic_key+" "+ mMsg.userpin +" "+mMsg.type+" "+b);
			if(b)
			{
				// The client hears back only for unknown or administrator. The owner, moderator
				// and member types are stored silently.
				if(mMsg.type == GROUP_PRIVILEGE_UNKNOWN)
				{
					mService.postToMainHandler(new CUIResponseErrorExecutor(mIfclient, mMsg.userpin, 
														CatfishUIBinder.ServiceERRORCode.MEMBER_NOT_ADMIN));
				}
				else if(mMsg.type == GROUP_PRIVILEGE_ADMINISTRATOR)
				{
					mService.postToMainHandler(new CUIDatabaseResponse(
							mIfclient, 
							"com.bradera.db.ADMIN_STATUS", 
							null));
				}
			}
			// Recycling here means the posted UI responses must not read mMsg. They are given the
			// userpin and client directly.
			mMsg.recycle();
		}
		
	}
	
	/**
	 * After storing the privileges, reloads the whole member list for the topic, so the client
	 * gets a fresh cursor and not a diff.
	 */
	private static class UpdateMemberPrivilege implements Runnable
	{
		private CatfishService mService = null;
		private CatfishMessageObject mMsg = null;
		private ICatfishClientInterface mIfclient = null;
		
		public UpdateMemberPrivilege(CatfishService service, CatfishMessageObject msg, ICatfishClientInterface IC)
		{
			mService = service;
			mMsg = msg;
			mIfclient = IC;

		}
		
		@Override
		public void run()
		{
			Log.d(TAG, "UpdateMemberPrivilege:"+mMsg.data);
			PoolDataStorage pds = new PoolDataStorage(mService);	
			pds.updateMemberPrivilegeType(mMsg);
			// The cursor is closed by PoolDatabaseRespon on the main handler, not here.
			Cursor c = pds.getFriendList(mMsg.topic_key);
			mService.postToMainHandler(new PoolDatabaseRespon(
					mIfclient, "com.bradera.pool.db.CONFERENCE_MEMBER", 
					DatabaseRequestOP.GET_CONFERENCE_MEMBER, c));
			mMsg.recycle();
		}
		
	}
	
	/**
	 * Writes the group type only when it differs from the stored one. For example, a stored 1 and
	 * a fetched 2 cause an update and a topic cursor response, while equal values cause no write
	 * and no response.
	 */
	private static class UpdatePoolTopic implements Runnable
	{
		private CatfishService mService = null;
		private CatfishMessageObject mMsg = null;
		private ICatfishClientInterface mIfclient = null;
		
		public UpdatePoolTopic(CatfishService service, CatfishMessageObject msg)
		{
			mService = service;
			mMsg = msg;

		}
		
		@Override
		public void run()
		{
			PoolDataStorage pds = new PoolDataStorage(mService);	
			int dataType = pds.getGroupType(mMsg.topic_key);
			if(dataType != mMsg.type)
			{
				boolean b = pds.updateGroupType(mMsg.topic_key, mMsg.type);
				Log.d(TAG, "Updated Topic:"+mMsg.topic_key+" "+mMsg.type+" "+b);
				if(b)
				{
					Cursor c = pds.getTopic(mMsg.topic_key);
					mService.postToMainHandler(new PoolDatabaseRespon(
							mIfclient, "com.bradera.db.GET_GROUP_KEY", 
							DatabaseRequestOP.GET_SINGLE_TOPICS, c));
				}
			}
			else
			{
				Log.d(TAG, "GROUP TYPE HAS SAME TYPE");
			}
			mMsg.recycle();
		}
	}
	
	/**
	 * Carries a database cursor from the database handler to the main handler. There the client
	 * turns it into an object under the given key and request op.
	 */
	private static class PoolDatabaseRespon implements Runnable
	{
		private String mUniqueKey = null;
		private DatabaseRequestOP mReqOP = null;
		private ICatfishClientInterface mIfselfclient = null;
		private Cursor mIfcursor = null;
		
		public PoolDatabaseRespon(ICatfishClientInterface IC, String key, 
								DatabaseRequestOP reqOP, Cursor c)
		{
			mUniqueKey = key;
			mIfselfclient = IC;
			mIfcursor = c;
			mReqOP = reqOP;
		}
		
		@Override
		public void run()
		{
			// Nothing is delivered to a missing or finished client. The cursor is closed in
			// every case, after any transform for delivery.
			if(mIfselfclient != null && !mIfselfclient.isFinish())
			{
				Object objresult = mIfselfclient.transfromDBCursor(
											mReqOP, mIfcursor, 0);
				mIfselfclient.onDatabaseResponse(mUniqueKey, objresult, 0);
			}
			if(mIfcursor != null)
				mIfcursor.close();
		}
	}
}
