/*
 * Queues requests to a REST backend as background work and hands the results back to a client:
 * linking or unlinking an account, checking whether it is linked, and syncing friend ids or
 * contact emails. Each static helper builds an instance for one FacebookConnectCase and posts it
 * to the service handler. run then calls the matching CatfishRESTAPI method against mServer, so
 * setRestAPI must have supplied the API first. Successful connect, disconnect, Facebook-sync and
 * status replies are wrapped in a SuccessResponse and posted to the main handler, which routes
 * them to client callbacks by ParsingMode. Email-sync results go to the DB handler through
 * CUISyncContactExecutor instead.
 */
package com.bradera.facebook;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.uidbexec.CUISyncContactExecutor;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FacebookConnect implements Runnable, IDropableRunnable{

	private static String TAG = "FacebookConnect";
	
	/**
	 * Selects the branch run takes; each of the five static helpers fixes one of these values.
	 */
	public static enum FacebookConnectCase {
		CONNECT_FACEBOOK, DISCONNECT_FACEBOOK, SYNC_FACEBOOK, IS_FACEBOOK_CONNECTED, SYNC_CONTACT_EMAIL
	}	
	public static final int SYNC_WITH_FACEBOOK = 0;
	public static final int SYNC_WITH_EMAIL = 1;
	private FacebookConnectCase mOperation;
	/**
	 * Connect and disconnect need the id, token, email, user key and a client, or run does
	 * nothing; the sync and status cases use only mNic and mSession.
	 */
	private String mFbId = null, mFbToken = null, mEmail = null, mUserKey = null, mSession = null, mNic = null;
	/**
	 * Holds friend ids for SYNC_FACEBOOK or email addresses for SYNC_CONTACT_EMAIL, depending on
	 * which helper built the instance.
	 */
	private List<String> listString = null; 
	private String mServer = "api.bradera.com:8080";
	/**
	 * Last REST reply; each call overwrites it, including every email batch.
	 */
	private CatfishRESTAPI.CatfishResult result = null;
	private CatfishRESTAPI mCatfishRestApi = null;
	private CatfishService mService = null;
	private CatfishPreferences mCatfishPref = null;
	private ICatfishClientInterface mClient = null;
	/**
	 * Starts at 0, is raised by incraseScheduleNum and is read back through getScheduleNum.
	 */
	public int scheduleNum = 0;
	/**
	 * Creation time in milliseconds, set only by the four-string constructor; every other
	 * constructor leaves it 0, which getAge then returns.
	 */
	private long mAge;
	
	private static enum ParsingMode {
		DEFAULT, FETCH_SYNC_FACEBOOK, FETCH_SYNC_EMAIL, FETCH_CONNECTED
	}
	
	/**
	 * Static, so every instance shares it; only FailedResponse writes it, while SuccessResponse
	 * reads its own field of the same name.
	 */
	private static ParsingMode mParsingMode;
	public FacebookConnect(){}
	
	/**
	 * Used for connect and disconnect; it leaves mAge at 0.
	 */
	public FacebookConnect(CatfishService service, 
			ICatfishClientInterface client,
			FacebookConnectCase operation,
			String fbid,
			String FbToken,
			String userkey,
			String email){
		this.mService = service;
		this.mClient = client;
		this.mFbId = fbid;
		this.mFbToken = FbToken;
		this.mUserKey = userkey;
		this.mEmail = email;
		this.mOperation = operation;
	}
	
	/**
	 * Used for Facebook sync and email sync; the list carries friend ids in the first case and
	 * emails in the second.
	 */
	public FacebookConnect(CatfishService service, 
			ICatfishClientInterface client,
			FacebookConnectCase operation,
			String nic,
			String session,
			List<String> friends_fbid){
		this.mService = service;
		this.mClient = client;
		this.mSession = session;
		this.mNic = nic;
		this.mOperation = operation;
		this.listString = friends_fbid;
	}
	
	public FacebookConnect(CatfishService service, 
			ICatfishClientInterface client,
			FacebookConnectCase operation,
			String nic,
			String session){
		this.mService = service;
		this.mClient = client;
		this.mSession = session;
		this.mNic = nic;
		this.mOperation = operation;
	}
	
	private int getEnumInt(){
		return 10;
	}
	
	public String getFbId(){
		return mFbId;
	}
	
	public String getFbToken(){
		return mFbToken;
	}
	
	public String getUserKey(){
		return mUserKey;
	}
	
	public String getEmail(){
		return mEmail;
	}
	
	public String getNic(){
		return mNic;
	}
	
	public String getSession(){
		return mSession;
	}
	public List<String> getFriendsFbId(){
		return listString;
	}
	
	/**
	 * These constructors leave service, client and operation null, so such an instance only
	 * carries the values the getters return.
	 */
	public FacebookConnect(String nic,
			String session){
		this.mNic = nic;
		this.mSession = session;
	}
	
	public FacebookConnect(String nic,
			String session,
			List<String> friends_fbid){
		this.mNic = nic;
		this.mSession = session;	
		this.listString = friends_fbid;
	}
	
	public FacebookConnect(String fbid, String FbToken, String userkey, String email){
		this.mFbId = fbid;
		this.mFbToken = FbToken;
		this.mEmail = email;
		this.mUserKey = userkey;
		this.mAge = System.currentTimeMillis();
	}
	
	/**
	 * The helpers never call run themselves; the REST call happens when the service handler runs
	 * the posted instance.
	 */
	public static void linkFacebook(CatfishService service, 
			ICatfishClientInterface client,
			String fbid,
			String fbtoken,
			String userkey,
			String email){
		FacebookConnect fbConn = new FacebookConnect(service, client, FacebookConnectCase.CONNECT_FACEBOOK, fbid, fbtoken, userkey, email);
		service.postToServiceHandler(fbConn);
	}
	
	public static void unlinkFacebook(CatfishService service, 
			ICatfishClientInterface client,
			String fbid,
			String fbtoken,
			String userkey,
			String email){

		FacebookConnect fbConn = new FacebookConnect(service, client, FacebookConnectCase.DISCONNECT_FACEBOOK, fbid, fbtoken, userkey, email);
		service.postToServiceHandler(fbConn);
	}
	
	/**
	 * Parameters arrive as session then nic, but are passed on in the constructor's nic, session
	 * order.
	 */
	public static void SyncFacebook(CatfishService service, 
			ICatfishClientInterface client,
			String session,
			String nic,
			List<String> friends_fbid){

		FacebookConnect fbConn = new FacebookConnect(service, client, FacebookConnectCase.SYNC_FACEBOOK,nic,session,friends_fbid);
		Log.d(TAG, "SyncFacebook");
		service.postToServiceHandler(fbConn);
	}
	
	public static void isConnected(CatfishService service, 
			ICatfishClientInterface client,
			String nic,
			String session){

		FacebookConnect fbConn = new FacebookConnect(service, client, FacebookConnectCase.IS_FACEBOOK_CONNECTED,nic,session);
		service.postToServiceHandler(fbConn);
	}
	
	public static void syncContactWithEmail(CatfishService service, 
			ICatfishClientInterface client,
			String nic,
			String session,
			List<String> userEmail){

		// The email list is stored in listString, the same field that holds friend ids for
		// Facebook sync.
		FacebookConnect fbConn = new FacebookConnect(service, client, FacebookConnectCase.SYNC_CONTACT_EMAIL, nic,session, userEmail);
		service.postToServiceHandler(fbConn);
	}

	@Override
	public long getAge() {
		return this.mAge;
	}

	@Override
	public void dropRunnable() {
		
	}
	@Override
	public void incraseScheduleNum(){
		scheduleNum++;
	}
	@Override
	public int getScheduleNum(){
		return scheduleNum;
	}
	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		mCatfishRestApi = restApi;
	}

	@Override
	public void run() {
		switch(this.mOperation){
		case CONNECT_FACEBOOK :
			if(mFbId != null && mFbToken != null && mEmail != null && mUserKey != null && mClient != null){	
				result = mCatfishRestApi.facebookConnect(mServer, mEmail, mUserKey, mFbId, mFbToken);
				if(result.hasSuccess()){
					Log.d(TAG, "FacebookConnect");
					// A DEFAULT SuccessResponse ends in the client's onSuccess.
					mService.postToMainHandler(new SuccessResponse(mClient, ParsingMode.DEFAULT, null, null));
					result.cleaningup();
				}
			}
			break;
			
		case DISCONNECT_FACEBOOK :
			if(mFbId != null && mFbToken != null && mEmail != null && mUserKey != null && mClient != null){
				result = mCatfishRestApi.facebookDisconnect(mServer, mEmail, mUserKey, mFbId, mFbToken);
				if(result.hasSuccess()){
					Log.d(TAG, "FacebookDisconnect ");
					mService.postToMainHandler(new SuccessResponse(mClient, ParsingMode.DEFAULT, null, null));
					result.cleaningup();
				}
			}
			break;
			
			case SYNC_FACEBOOK :
				result = mCatfishRestApi.syncFacebook(mServer, mNic, mSession, listString);
				if(result.hasSuccess()){
					Log.d(TAG, "Facebook Sync jalan");
					for(int i = 0; i < result.listSync.size(); i++)
					Log.d(TAG, "FacebookObject jalan "+result.listSync.get(i).getId()+" "+result.listSync.get(i).getNic());
					// The reply's listSync object itself is handed over and read later, when the
					// main handler runs the response.
					mService.postToMainHandler(new SuccessResponse(mClient, ParsingMode.FETCH_SYNC_FACEBOOK, result.listSync, null));
					result.cleaningup();
				}
			
				break;
			
			case IS_FACEBOOK_CONNECTED :
				result = mCatfishRestApi.isFacebookConnected(mServer, mNic, mSession);
				if(result.hasSuccess()){
					// Code 0 reports true (connected) and code 1 reports false through onData; any
					// other code posts nothing but is still logged as success.
					switch(result.code){
					case 0 :
					mService.postToMainHandler(new SuccessResponse(mClient, ParsingMode.FETCH_CONNECTED, null, true));
					result.cleaningup();
					break;
					
					case 1 :
						Log.d(TAG, "masuk sini");
					mService.postToMainHandler(new SuccessResponse(mClient, ParsingMode.FETCH_CONNECTED, null, false));
					result.cleaningup();
					break;
					}
					Log.d(TAG, "Success Connected");
				}
				break;
			case SYNC_CONTACT_EMAIL :
				// listString must be non-null here, since both toString and iterator are called on
				// it.
				Log.d(TAG, listString.toString());
				List<String> listStringBaru = new ArrayList<String>();
				Iterator<String> iterator = listString.iterator();
				int i = 0;
				// Emails are sent in batches; whatever is left after the last full batch is sent at the end
				while(iterator.hasNext()){
					listStringBaru.add(iterator.next());
					// i is the index of the email just added, so the first send happens at i = 10
					// with 11 emails queued, and later sends at i = 20, 30 with 10 each; 25 emails
					// give batches of 11, 10 and a final 4.
					if((i > 0 ) && (i%10 == 0)){
						result = mCatfishRestApi.syncContactEmail(mServer, mNic, mSession, listStringBaru);	
						// Only a successful, non-empty reply is written, and it goes to the DB
						// handler, so no FETCH_SYNC_EMAIL response is produced here.
						if(result.hasSuccess() && result.listSync.size() > 0){
							Log.d(TAG, "sampe dapet result");
							mService.postToDBHandler(new CUISyncContactExecutor(mClient, result.listSync));
							result.cleaningup();
						}
						// Cleared whether or not the call succeeded, so a failed batch is not
						// resent.
						listStringBaru.clear();
					}
					// The emptiness check avoids a second call when the last email completed a
					// full batch; with exactly 11 emails the batch goes out at i = 10 and the list
					// is then empty.
					if(!iterator.hasNext() && !listStringBaru.isEmpty()){
						result = mCatfishRestApi.syncContactEmail(mServer, mNic, mSession, listStringBaru);	
						if(result.hasSuccess() && result.listSync.size() > 0){
							Log.d(TAG, "sampe dapet result");
							mService.postToDBHandler(new CUISyncContactExecutor(mClient, result.listSync));
							result.cleaningup();
						}
					}
					i++;
				}
				

				break;
		}
		
	}
	
	/*
	 * listener ini hanya mengeluarkan fungsi onError
	 */
	public static class FailedResponse implements Runnable{
		private ICatfishClientInterface mClient = null;
		
		public FailedResponse(ICatfishClientInterface client, ParsingMode parse, Object obj){
			this.mClient = client;
			mParsingMode = parse;
		}

		@Override
		public void run() {
			if(mClient != null && mClient.isFinish() == true){
				mClient.onError();
			}
			
		}	
	}
	
	/**
	 * Runs when the main handler executes it and does nothing if the client is null or already
	 * finished.
	 */
	public static class SuccessResponse implements Runnable{
		private ICatfishClientInterface mClient = null;
		private ArrayList<SyncObject> mObject = null;
		private Boolean connected = null;
		/**
		 * Shadows the outer static field, so each response routes by the mode it was built with.
		 */
		private ParsingMode mParsingMode = null;
		
		public SuccessResponse(ICatfishClientInterface Client, ParsingMode parse, ArrayList<SyncObject> object, Boolean arg0){
			this.mClient = Client;
			mParsingMode = parse;
			mObject = object;
			connected = arg0;
		}

		@Override
		public void run() {
			if(mClient != null && mClient.isFinish() == false){
				switch(mParsingMode){
					case DEFAULT :
						mClient.onSuccess();
						break;
						
					case FETCH_SYNC_FACEBOOK :
						// Facebook sync results pass 2 as the first argument and email results
						// pass 3, so the client can tell the two lists apart.
						mClient.onObjectResponse(2, mObject, 1);
						break;
					case FETCH_SYNC_EMAIL :
						Log.d(TAG, "sampe success response");
						mClient.onObjectResponse(3, mObject, 1);
						break;
					case FETCH_CONNECTED :
						// connected is the Boolean from the status check; it is null for every
						// other mode.
						mClient.onData(connected);
						break;
					}
			}
			
		}	
		
	}

}
