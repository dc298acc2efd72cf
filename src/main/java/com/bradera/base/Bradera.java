/*
 * Client-side facade that connects an Android context to a bound background service and turns
 * account, friend, chat, group, status, profile and link-sharing requests into calls on that
 * service's binder. Construction runs init, which starts the client service if no instance exists,
 * dispatches any recognised action from the launching Activity's intent, and binds the UI service.
 * Once the binder arrives, mConnection loads the current user from preferences, tells the IBradera
 * interface whether to proceed as started or as registering, and attaches the optional
 * SignalBinder. Nearly every request wraps its callback in a fresh ClientInterface so the service
 * can report back asynchronously, and most of them need mService and mUser, which exist only after
 * connection. A static, sorted friend list is shared by all instances for fast id lookups, and
 * profile edits go through the JSON string kept under the "profile" preference key.
 */
package com.bradera.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.bradera.base.Callback.AcceptFriendCallback;
import com.bradera.base.Callback.AddFriendCallback;
import com.bradera.base.Callback.FetchCategoryCallback;
import com.bradera.base.Callback.FetchEventDialogCallback;
import com.bradera.base.Callback.FetchGroupMessageLikesCallback;
import com.bradera.base.Callback.FetchGroupMessagesCallback;
import com.bradera.base.Callback.FetchGroupMessagesWithLimitCallback;
import com.bradera.base.Callback.FetchIDMitraCallback;
import com.bradera.base.Callback.FetchIntegerObjectCallback;
import com.bradera.base.Callback.FetchLinkPreviewCallback;
import com.bradera.base.Callback.FetchNotificationCallback;
import com.bradera.base.Callback.FetchStatusComment;
import com.bradera.base.Callback.FetchStringObjectCallback;
import com.bradera.base.Callback.FetchUserCategoriesCallback;
import com.bradera.base.Callback.FetchUserCategoryCallback;
import com.bradera.base.Callback.FizzlinkDownloadDetails;
import com.bradera.base.Callback.FizzlinkInfo;
import com.bradera.base.Callback.FizzlinkUploadedList;
import com.bradera.base.Callback.GetCountCallback;
import com.bradera.base.Callback.GroupMessageCountCallback;
import com.bradera.base.Callback.IsGroupMute;
import com.bradera.base.Callback.NicProfileCallback;
import com.bradera.base.Callback.OnGroupDeleted;
import com.bradera.base.Callback.OnSendLikeCallback;
import com.bradera.base.Callback.PaytrenLoginCallback;
import com.bradera.base.Callback.PrivateFetchActiveFriendsCallback;
import com.bradera.base.Callback.PrivateFetchMessagesCallback;
import com.bradera.base.Callback.PrivateFetchMessagesCountCallback;
import com.bradera.base.Callback.ProgressUploadDownload;
import com.bradera.base.Callback.StreamHasThumbnailCallback;
import com.bradera.base.Callback.UpdatesFetchRecentNews;
import com.bradera.base.Callback.UserDeletePendingRequestCallback;
import com.bradera.base.Callback.UserFetchBlackListCallback;
import com.bradera.base.Callback.UserFetchContactListCallback;
import com.bradera.base.Callback.UserFetchFriendsCallback;
import com.bradera.base.Callback.UserFetchFriendsRequestCallback;
import com.bradera.base.Callback.UserFetchGroupMembersCallback;
import com.bradera.base.Callback.UserFetchGroupsCallback;
import com.bradera.base.Callback.UserFetchOfficalsCallback;
import com.bradera.base.Callback.UserFetchPendingRequestCallback;
import com.bradera.base.Callback.UserFetchProfileCallback;
import com.bradera.base.Callback.UserFetchStatusLike;
import com.bradera.base.Callback.UserFetchSyncContactBraderaRequestCallback;
import com.bradera.base.Constant.ActivityAction;
import com.bradera.base.Constant.RegistrationState;
import com.bradera.base.IBradera.IBraderaActivityAction;
import com.bradera.facebook.FacebookConnect;
import com.bradera.intents.CatfishIntents;
import com.bradera.model.Account;
import com.bradera.model.Comment;
import com.bradera.model.Email;
import com.bradera.model.Fizzlink;
import com.bradera.model.Group;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.service.AuthManagerV3;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.PinManagerV2;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.SignalBinder;
import com.bradera.sticker.StickerMessageObject;
import com.bradera.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own binding, lifecycle flags and cached user, while the friend-list
 * helper and its lock are static and shared by every instance in the process.
 */
public class Bradera {
	private static final String TAG = Bradera.class.getSimpleName();

	/**
	 * Every read or write of _mFriendsListHelper in the three static helpers below runs while
	 * holding this lock.
	 */
	private static final Object mFriendListHelperLOCK = new Object();
	/**
	 * Kept sorted with mCompareUserId so matchFriendData can binary search it. setFriendListHelper
	 * refills this same list object in place rather than assigning a new one, so a list returned
	 * earlier by getFriendListHelper sees the new contents.
	 */
	private static volatile List<User> _mFriendsListHelper = new ArrayList<User>();
	/**
	 * The same comparator must be used for the sort in setFriendListHelper and the search in
	 * matchFriendData, because Collections.binarySearch only gives defined results when the list
	 * was sorted by the comparator it is given.
	 */
	private static final CompareUserId mCompareUserId = new CompareUserId();

	/**
	 * True from onServiceConnected until onServiceDisconnected or reInit. It decides whether start
	 * and setSignalBinder bind immediately and whether destroy and reInit must call unbindService.
	 */
	private boolean mBound = false;
	private Context mAndroidContext = null;
	private IBradera mInterface = null;
	private SignalBinder mSignalBinder = null;
	/**
	 * Stays null until onServiceConnected stores the binder. Methods that call it without a null
	 * check need the connection to have happened first.
	 */
	private ICatfishUIBinder mService = null;
	/**
	 * Long-lived client shared by the IBradera interface and the SignalBinder. Per-request calls
	 * create their own ClientInterface instead.
	 */
	private ClientInterface mClient = null;
	/**
	 * Set in onServiceConnected when no user id is available, and cleared again by resetState.
	 */
	private boolean mRegisterProgress = false;;
	/**
	 * Set in onServiceConnected when a user id exists. It is cleared by resetState and by
	 * onServiceDisconnected.
	 */
	private boolean mBraderaStarted = false;
	private RegistrationState mRegistrationState = RegistrationState.UNDEFINED;
	/**
	 * Once true, mConnection stops delivering onBraderaStarted, onRegisterProgress and
	 * onBraderaStopped. finish and destroy set it, and start clears it.
	 */
	private boolean isFinish = false;
	/**
	 * Set by init when the launching intent carried a recognised action. While it is true,
	 * onServiceConnected skips the started/registering notification, because the interface already
	 * received onBraderaAction.
	 */
	private boolean inActivityAction = false;
	/**
	 * Rebuilt from preferences by initUser on every connection. It is null before the first
	 * connection, and every method that reads mUser.getId() depends on it.
	 */
	private User mUser = null;
	private StickerMessageObject[] mStickerPackages = null;

	/**
	 * No IBradera events reach anyone through this instance until setInterface is called. The
	 * service is still started and bound.
	 */
	public Bradera(Context androidContext) {
		mAndroidContext = androidContext;
		mClient = new ClientInterface(this);

		init();
	}

	/**
	 * mClient must exist before setInterface, which forwards the interface to it. init runs last
	 * so that its activity-action check already sees the interface.
	 */
	public Bradera(Context androidContext, IBradera braderaInterface) {
		mAndroidContext = androidContext;
		mInterface = braderaInterface;

		mClient = new ClientInterface(this);
		setInterface(mInterface);

		init();
	}

	/**
	 * The signal binder is stored before init, so the later onServiceConnected can bind it without
	 * another call.
	 */
	public Bradera(Context androidContext, IBradera braderaInterface,
			SignalBinder signalBinder) {
		mSignalBinder = signalBinder;
		mAndroidContext = androidContext;
		mInterface = braderaInterface;

		mClient = new ClientInterface(this);
		setInterface(mInterface);

		init();
	}

	public Bradera(Context androidContext, IBradera braderaInterface,
			SignalBinder signalBinder, String tagSignalAction) {
		mSignalBinder = signalBinder;
		mAndroidContext = androidContext;
		mInterface = braderaInterface;

		mClient = new ClientInterface(this);
		setInterface(mInterface);

		init();

	}
	
	/**
	 * Returns the shared list itself, not a copy. The null branch yields an immutable empty list.
	 */
	public static List<User> getFriendListHelper() {
		synchronized (mFriendListHelperLOCK) {
			return _mFriendsListHelper == null ? Collections
					.<User> emptyList() : _mFriendsListHelper;
		}
	}

	/**
	 * Clears the shared list, then copies the new entries and re-sorts them. A null argument
	 * leaves the list empty. Example: ids "B","A","C" end up ordered "C","B","A", because
	 * mCompareUserId sorts in descending id order.
	 */
	public static void setFriendListHelper(List<User> helper) {
		synchronized (mFriendListHelperLOCK) {
			if (_mFriendsListHelper != null) {
				_mFriendsListHelper.clear();
			}

			if (helper != null) {
				_mFriendsListHelper.addAll(helper);
				Collections.sort(_mFriendsListHelper, mCompareUserId);
			}
		}
	}
	
	/**
	 * Builds a probe User carrying only the id and searches the sorted list for it. The result is
	 * the stored User, or null when no entry has that id.
	 */
	public static User matchFriendData(String id) {
		synchronized (mFriendListHelperLOCK) {
			User userMatched = null;
			if (_mFriendsListHelper != null) {
				User user = new User(id);

				// binary search
				int index = Collections.binarySearch(_mFriendsListHelper, user,
						mCompareUserId);

				// binarySearch returns a negative insertion-point code when the id is absent, so
				// only a non-negative index is a real match.
				if (index >= 0) {
					userMatched = _mFriendsListHelper.get(index);
					Log.d(TAG,"Matched @" + index + " with user > id:" + userMatched.getName() + " " + userMatched.getId());
				}
			}

			return userMatched;
		}
	}
	
	/**
	 * A null argument is only logged, and any interface set earlier stays in place. Otherwise the
	 * new interface replaces the old one and is handed to mClient so service events reach it.
	 */
	public void setInterface(IBradera braderaInterface) {
		if (braderaInterface == null) {
			Log.d(TAG, "cannot set bradera interface");
		} else {
			if (mInterface != null) {
				mInterface = null;
			}

			mInterface = braderaInterface;
			mClient.setBraderaInterface(mInterface);

			Log.d(TAG, "set bradera interface");
		}
	}

	/**
	 * When the service is already bound, the binder is attached at once. If not,
	 * onServiceConnected attaches it later. A null argument changes nothing.
	 */
	public void setSignalBinder(SignalBinder signalBinder) {
		if (signalBinder != null) {
			mSignalBinder = signalBinder;

			if (mBound) {
				Log.d(TAG, "bind service on set signal");
				mSignalBinder.bind(mService, mClient);
			}
		}
	}

	public Context getAndroidContext() {
		return mAndroidContext;
	}

	/**
	 * If the service is not bound yet, nothing is bound here. onServiceConnected binds the signal
	 * binder later instead. Clearing isFinish lets mConnection deliver interface events again.
	 */
	public void start() {
		if (mSignalBinder != null && mBound) {
			Log.d(TAG, "bind service on start");
			mSignalBinder.bind(mService, mClient);
		}

		isFinish = false;
	}

	/**
	 * Detaches only the signal binder. The service connection stays bound, and isFinish suppresses
	 * further interface notifications from mConnection.
	 */
	public void finish() {
		if (mSignalBinder != null) {

			mSignalBinder.unBind(mService, mClient);
		}

		isFinish = true;
	}

	/**
	 * Unbinds the service connection only when it is bound, since unbinding an unbound connection
	 * throws IllegalArgumentException on Android. It does not detach the signal binder; finish
	 * does that.
	 */
	public void destroy() {
		isFinish = true;
		if (mBound) {
			Log.d(TAG, "destroy bradera");
			mAndroidContext.unbindService(mConnection);
		}
	}

	public boolean isFinish() {
		return isFinish;
	}

	/**
	 * Runs three steps in order: start the client service if needed, dispatch a launching-intent
	 * action, then bind the UI service. The action step must come before the bind so that
	 * inActivityAction is set before onServiceConnected can read it.
	 */
	private void init() {

		// Started through the application context, so the start is not tied to this particular
		// Activity.
		if (CatfishService.getServiceInstance() == null) {
			Intent intent = CatfishIntents.newIntent(mAndroidContext,
					"com.bradera.service.CLIENTSERVICE");
			mAndroidContext.getApplicationContext().startService(intent);
		}

		// on activity action
		if (!isFinish() && mInterface != null
				&& mInterface instanceof IBraderaActivityAction
				&& mAndroidContext instanceof Activity) {

			// Only reached when the context is an Activity and the interface implements
			// IBraderaActivityAction. The action comes from the intent that launched that
			// Activity.
			String action = ((Activity) mAndroidContext).getIntent()
					.getAction();

			// A null or empty action means the Activity was opened normally, and no action
			// callback is made.
			if (action != null && action.length() > 0) {
				ActivityAction activityAction = Action
						.getActivityAction(action);

				// Action.getActivityAction yields UNDEFINED for strings it does not recognise.
				// Those strings are ignored, and the normal started/registering flow follows.
				if (activityAction != ActivityAction.UNDEFINED) {

					inActivityAction = true;
					((IBraderaActivityAction) mInterface)
							.onBraderaAction(activityAction);
				}
			}
		}

		// BIND_AUTO_CREATE creates the service if it is not running. The connection result arrives
		// later and asynchronously, through mConnection.
		Intent intent = CatfishIntents.newIntent(mAndroidContext,
				"com.bradera.service.UISERVICE");
		Log.d(TAG, "null service?");
		mAndroidContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Clears the two progress flags so that the next onServiceConnected decides them afresh.
	 */
	private void resetState(){
		mBraderaStarted = false;
		mRegisterProgress = false;
	}

	/**
	 * Forces a fresh connection: resets the flags, unbinds if bound, then binds again. mBound
	 * stays false until the new onServiceConnected, so start and setSignalBinder wait for it in
	 * the meantime.
	 */
	public void reInit(){
		resetState();
		
		if(mBound){
			mAndroidContext.unbindService(mConnection);
		}
		// Set explicitly because unbindService does not trigger onServiceDisconnected, which would
		// otherwise be the place that clears it.
		mBound = false;
		
		Intent intent = CatfishIntents.newIntent(mAndroidContext,
				"com.bradera.service.UISERVICE");
		mAndroidContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	

	public boolean isBraderaStarted() {
		return mBraderaStarted;
	}

	public boolean isRegisterProgress() {
		return mRegisterProgress;
	}

	/**
	 * Fills mUser from the service's preferences and the PIN. If there are no preferences, the
	 * whole process ends through System.exit. Missing string keys become "" and a missing status
	 * sequence becomes 0, but the id comes straight from getUserPIN and may be null, which
	 * mConnection treats as "not registered".
	 */
	private void initUser(){
		CatfishPreferences prefs= CatfishService.getCatfishPreferences();
		if(prefs==null)System.exit(0);
		mUser=new User();
		String userpin = CatfishService.getUserPIN();
		String username = prefs.getString("username", "");
		String userstatus = prefs.getString("userstatus", "");
		long statusseq = prefs.getLong("userstatus_seq", 0);
		String nicname = prefs.getString("nic_username", "");
		String phonenumber = prefs.getString("phone_number", "");
		Log.d(TAG," --- Userpin = --- " + userpin + " " + username);
		mUser.setId(userpin);
		mUser.setName(username);
		mUser.setStatus(userstatus);
		mUser.setStatusSequence(statusseq);
		mUser.setNicName(nicname);
		mUser.setPhoneNumber(phonenumber);
	}

	/**
	 * Null until the first onServiceConnected has run initUser.
	 */
	public User getUser(){
		return mUser;
	}

	/**
	 * Maps the stored login state and profile-complete flag to a RegistrationState and caches the
	 * result in mRegistrationState. Example: the state PINMAN_STATE_REGISTERED with
	 * cfid_profile_complete false gives WAITFORPROFILE, while the same state with true gives
	 * REGISTERED. When the preferences are null, UNDEFINED is returned and the cached field is
	 * left unchanged.
	 */
	public RegistrationState getRegistrationState() {
		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		if(prefs==null)return RegistrationState.UNDEFINED;

		int loginstate = prefs.getInt("cfid_loginstate", AuthManagerV3.PINMAN_STATE_INIT);
		boolean profilecomplete = prefs.getBoolean("cfid_profile_complete", false);
		switch (loginstate) {
		case AuthManagerV3.PINMAN_STATE_WAITFOR_PROFILE:
			mRegistrationState = RegistrationState.WAITFORPROFILE;
			break;
		case AuthManagerV3.PINMAN_STATE_REGISTERED:
			if(profilecomplete == false){
				//waiting complete profile username
				mRegistrationState = RegistrationState.WAITFORPROFILE;
			}
			else {
				//registered & verified & profile complete
				mRegistrationState = RegistrationState.REGISTERED;
			}
			break;
		case AuthManagerV3.PINMAN_STATE_FINAL: // indicated they are registered
			mRegistrationState = RegistrationState.COMPLETE;
			break;
		default:
			mRegistrationState = RegistrationState.UNDEFINED;
		}
		return mRegistrationState;
	}

	/**
	 * Connection callbacks for the UI service binding. The system calls them on the main thread
	 * after bindService.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast straight to ICatfishUIBinder, so the service must return that
			// type from onBind, or this throws ClassCastException.
			mService = (ICatfishUIBinder) service;

			Log.d(TAG, "onServiceConnected:" + mService.getServiceInstance());
			mBound = true;
			// Must run before the check below, which reads mUser.getId().
			initUser();
			// Skipped when the instance is finished, has no interface, or has already delivered an
			// activity action from init. A non-null user id means the user is registered, so
			// onBraderaStarted is sent. A null id leads to onRegisterProgress instead.
			if (!isFinish() && mInterface != null && !inActivityAction) {
				if(mUser.getId() != null){
					mBraderaStarted = true;
					mInterface.onBraderaStarted();
				}else{
					mRegisterProgress = true;
					mInterface.onRegisterProgress();
				}
			}

			// Attached after the interface callbacks, on every connection including those started
			// by reInit.
			if (mSignalBinder != null) {
				Log.d(TAG,
						"bind service on connected client interface tag : "
								+ mClient.getTagAction());
				mSignalBinder.bind(mService, mClient);
			}
		}

		// Clears mBraderaStarted and mBound, so start and setSignalBinder will not bind to the
		// lost binder. onBraderaStopped is only delivered while the instance is not finished.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBraderaStarted = false;
			mBound = false;

			if (!isFinish() && mInterface != null) {
				mInterface.onBraderaStopped();
			}
		}
	};

	/**
	 * Hands the service instance to AuthManagerV3. No callback is attached, so results are not
	 * reported through this call.
	 */
	public void checkAccount(){
		AuthManagerV3.ui_accountChecking(mService.getServiceInstance());
	}

	/**
	 * Only COMPLETE counts as verified. REGISTERED, WAITFORPROFILE and UNDEFINED all return false.
	 */
	public boolean isAccountVerified(){
		RegistrationState currentRegistrationState = getRegistrationState();
		if(currentRegistrationState == RegistrationState.COMPLETE){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Reads the preferences without a null check. Returns true only when no "email" key is stored
	 * and the user has not dismissed the email prompt. A stored empty string counts as an email
	 * and gives false.
	 */
	public boolean isUserNeedRegisteringEmail(){
		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		String email = prefs.getString("email", null);
		boolean userHasDismiss = prefs.getBoolean("user_has_dismiss_register_email", false);
		if(!userHasDismiss && email == null){
			return true;
		}
		return false;
	}

	/**
	 * Asks AuthManagerV3 to send a verification to the account's phone number. The outcome arrives
	 * through the integer callback wrapped in the client.
	 */
	public void notifyForVerificationNumber(Account account,FetchIntegerObjectCallback callback) {
		ClientInterface client = new ClientInterface(this, callback);
		AuthManagerV3.ui_notifyToVerifyPhone(mService.getServiceInstance(),
				client, account.getPhone());
	}

	/**
	 * Submits the code received for the account's phone number. verificationPhoneNumber is the
	 * follow-up to notifyForVerificationNumber.
	 */
	public void verificationPhoneNumber(Account account,String vercode,FetchIntegerObjectCallback callback){
		ClientInterface client = new ClientInterface(this, callback);
		AuthManagerV3.ui_verifyPhoneNumber(
				mService.getServiceInstance(), client, account.getPhone(), vercode);
	}

	/**
	 * Registers using only the account's phone number. The email and password on the Account are
	 * not sent here.
	 */
	public void accountRegisterWithPhoneNumber(Account account,FetchIntegerObjectCallback callback){
		ClientInterface client = new ClientInterface(this, callback);
		AuthManagerV3.ui_registerWithPhone(mService.getServiceInstance(),
				client, account.getPhone());
	}
	
	/**
	 * Sends the email and password to AuthManagerV3's email-account registration. The outcome
	 * arrives through the integer callback.
	 */
	public void accountRegisterEmail(Account account,FetchIntegerObjectCallback callback) {
		ClientInterface client = new ClientInterface(this, callback);
		AuthManagerV3.ui_registerEmailAccount(mService.getServiceInstance(),
				client, account.getEmail(), account.getPassword());
	}

	/**
	 * Builds an Account from the stored "email" and "userkey" values, each null when absent. No
	 * network request is made.
	 */
	public Account getAccount(){
		Account account=new Account();
		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		account.setEmail(prefs.getString("email", null));
		account.setPassword(prefs.getString("userkey", null));
		return account;
	}

	/**
	 * Stores the email and password through two separate edit-and-commit calls. A null value is
	 * passed through to the preferences editor as given.
	 */
	public void setAccount(Account account){
		CatfishPreferences prefs = CatfishService.getCatfishPreferences();
		prefs.edit().putString("email", account.getEmail()).commit();
		prefs.edit().putString("userkey", account.getPassword()).commit();
	}

	/**
	 * Sends the account's email and password to AuthManagerV3's account registration.
	 */
	public void accountRegister(Account account,FetchIntegerObjectCallback callback){
		ClientInterface client = new ClientInterface(this, callback);
		AuthManagerV3.ui_registerAccount(mService.getServiceInstance(),
				client, account.getEmail(), account.getPassword());
	}

	/**
	 * Calls AuthManagerV3's upgrade path with the account's email and password, reporting through
	 * a plain Callback.
	 */
	public void accountRegisterExisting(Account account,Callback callback){
		ClientInterface client = new ClientInterface(this, callback);
		AuthManagerV3.ui_upgradeAccount(mService.getServiceInstance(), client, account.getEmail(), account.getPassword());
	}

	/**
	 * Activates the account identified by its email with the verification code. The password is
	 * not sent.
	 */
	public void accountVerify(Account account,String verificationCode,Callback callback){

		ClientInterface client = new ClientInterface(this, callback);
		AuthManagerV3.ui_activateAccount(mService.getServiceInstance(), client, account.getEmail(), verificationCode);
	}

	/**
	 * Passes a null client, so no result is delivered for this update.
	 */
	public void updateStreamThubnailDownload(String fizzlink,int status){
		mService.updateStreamThumbnailDownload(null, fizzlink, status);
	}

	/**
	 * Asks whether the given link's stream has a downloaded thumbnail. The answer arrives through
	 * StreamHasThumbnailCallback.
	 */
	public void getStreamThumbnailDownload(String fizzlink,StreamHasThumbnailCallback callback){
		ClientInterface client = new ClientInterface(this, callback);
		mService.getStreamThumbnailDownload(client, fizzlink);
	}

	/**
	 * Sends the profile JSON and the user name together. The status is set only after the user
	 * name succeeds: clientSetUsername's onSuccess issues setUserStatus on the caller's client. A
	 * user-name error goes straight to callback.onError, and the status is never sent in that
	 * case.
	 */
	public void accountSetProfile(final User profile, final Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);

		final ClientInterface clientSetUsername = new ClientInterface(this, new Callback() {
			@Override
			public void onSuccess() {
				//set status user
				mService.setUserStatus(client, mUser.getId(), profile.getStatus());
			}

			@Override
			public void onError() {
				callback.onError();
			}

		});

		Log.d(TAG, "setUserName userpin = " + mUser.getId() + " username = " + profile.getName());
		CatfishPreferences pref = CatfishService.getCatfishPreferences();

		// org.json drops a key whose value is null, so fields missing from the profile are left
		// out of this object rather than sent as null.
		JSONObject profileData = new JSONObject();

		String name = profile.getName();
		String status = profile.getStatus();
		String statusdate = profile.getStatusdate();
		String gender = profile.getGender();
		String countryCode = profile.getCountry();

		try {
			profileData.put("name", name);
			profileData.put("status", status);
			profileData.put("status_date", statusdate);
			profileData.put("gender", gender);			
			profileData.put("country", countryCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends the profile under getUserPIN, while the user name below uses mUser.getId(). Both
		// come from getUserPIN when the connection was made.
		mService.setProfile(client, CatfishService.getUserPIN(), profileData.toString(), true);
		mService.setUserName(clientSetUsername, mUser.getId(), profile.getName());
		// Writes the "name" key. initUser reads "username", so mUser keeps its old name until
		// something else updates that key.
		pref.edit().putString("name", name).commit();
		// Marks the profile complete right away, without waiting for the results of the calls
		// above.
		AuthManagerV3.ui_setProfileIsComplete(mService.getServiceInstance());
	}


	/**
	 * Logs in with the account's email and password through AuthManagerV3. The outcome arrives
	 * through the integer callback.
	 */
	public void accountLogin(Account account,FetchIntegerObjectCallback callback){
		ClientInterface client = new ClientInterface(this, callback);
		AuthManagerV3.ui_loginAccount(
				mService.getServiceInstance(), client,
				account.getEmail(), account.getPassword());
	}
	
	/**
	 * reset password => register new password
	 */
	public void accountResetPassword(Account account,Callback callback){
		// Starts the reset for the account's email only. The new password and the emailed code are
		// sent later by accountResetPasswordVerify.
		ClientInterface client = new ClientInterface(this, callback);
		mService.resetPassword(client, account.getEmail());
	}

	/**
	 * Sends the email, the new password held in the Account, and the code from the reset email.
	 */
	public void accountResetPasswordVerify(Account account,String emailCode,Callback callback){
		ClientInterface client = new ClientInterface(this, callback);
		mService.resetPasswordActivation(client, account.getEmail(), account.getPassword(),
				emailCode);
	}

	/**
	 * Asks the service to send the activation again for this email and password.
	 */
	public void accountResendVerification(Account account,Callback callback){
		ClientInterface client = new ClientInterface(this, callback);
		mService.resendActivation(client, account.getEmail(), account.getPassword());
	}

	/**
	 * Asks the service for the friend list. The results arrive through UserFetchFriendsCallback.
	 */
	public void userFetchFriends(UserFetchFriendsCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		Log.d(TAG, "fetch friends");
		mService.requestFriendList(client);
	}

	/**
	 * Requests the profile for the current user's own PIN. userFetchFriendProfile below uses the
	 * same service call with another user's id.
	 */
	public void userFetchProfile(UserFetchProfileCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestMyProfile(client, CatfishService.getUserPIN());
	}
	
	public void userFetchFriendProfile(String userId,UserFetchProfileCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestMyProfile(client, userId);
	}
	
	/**
	 * The id is upper-cased with Locale.US, so the result does not depend on the device locale; a
	 * Turkish locale, for example, would map "i" to a dotted capital.
	 */
	public void userFetchNicProfile(String userId,NicProfileCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestNicProfile(client, userId.toUpperCase(Locale.US));
	}
	/**
	 * Requests incoming friend requests. userFetchPendingRequest below asks for the pending list
	 * instead.
	 */
	public void userFetchFriendsRequest(UserFetchFriendsRequestCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestFriendReqList(client);
	}

	/**
	 * Requests every notification the service keeps. The results arrive through
	 * FetchNotificationCallback.
	 */
	public void userFetchNotificationRequest(FetchNotificationCallback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestAllNotification(client);

	}

	public void userFetchPendingRequest(UserFetchPendingRequestCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestPendingReqList(client);
	}

	/**
	 * Requests every contact the service holds. userFetchFriendsLimit further down filters them by
	 * a string.
	 */
	public void userFetchContactList(UserFetchContactListCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestAllContacts(client);
	}

	/**
	 * Requests the blacklisted PINs. The results arrive through UserFetchBlackListCallback.
	 */
	public void userFetchBlackList(UserFetchBlackListCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestBlacklistPin(client);
	}

	/**
	 * Registers the callback to be told when the service's blacklist nickname data is ready. It
	 * does not pass a user id.
	 */
	public void userCheckBlacklist(Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.bindBlacklistNicNameReady(client);
	}
	/**
	 * Sends a friend request from the own PIN with an empty message.
	 */
	public void userRequestAddFriend(String userId,Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);

		mService.requestFriend(client, CatfishService.getUserPIN(), userId, "");
	}

	/**
	 * The sequence passed along identifies the request being accepted.
	 */
	public void userAcceptFriend(String recipient,final Long sequence,AcceptFriendCallback callback) {
		final ClientInterface client =new ClientInterface(this, callback);
		mService.acceptFriend(client, CatfishService.getUserPIN(), recipient, sequence);
	}

	/**
	 * Ignores the request from sender, acting as the own PIN.
	 */
	public void userDeclineFriend(String sender,Callback callback) {
		final ClientInterface client =new ClientInterface(this, callback);
		mService.ignoreFriend(client, CatfishService.getUserPIN(), sender);
	}

	/**
	 * Blacklists by id, and includes the display name and the sequence the caller supplies.
	 */
	public void userBlockFriend(String friendname, String friendid,final Long sequence,
			Callback callback) {
		final ClientInterface client =new ClientInterface(this, callback);
		mService.blackListNic(client, friendid, friendname, sequence);
	}

	/**
	 * Deletes the friendship between the own PIN and friendid.
	 */
	public void userUnfriend(String friendid,Callback callback) {
		final ClientInterface client =new ClientInterface(this, callback);
		mService.deleteFriend(client, CatfishService.getUserPIN(), friendid);
	}

	/**
	 * Removes a pending request for friendid. The outcome arrives through
	 * UserDeletePendingRequestCallback.
	 */
	public void userDeletePendingReq(String friendid,UserDeletePendingRequestCallback callback){
		final ClientInterface client =new ClientInterface(this, callback);
		mService.deletePendingRequest(client, friendid);
	}

	/**
	 * Sends the friend request again with an empty message, like userRequestAddFriend does.
	 */
	public void userResendingReq(String friendid,Callback callback) {
		final ClientInterface client =new ClientInterface(this, callback);

		mService.resendingRequestFriend(client, CatfishService.getUserPIN(), friendid, "");
	}

	/**
	 * Same service call as userBlockFriend, but with no name and the current time in milliseconds
	 * as the sequence.
	 */
	public void userBlockByNIC(String friendid,Callback callback){
		final ClientInterface client =new ClientInterface(this, callback);
		mService.blackListNic(client,friendid,null,System.currentTimeMillis());
	}

	/**
	 * Uses the same pending-request service call as userFetchPendingRequest. Only the callback
	 * type differs.
	 */
	public void userFetchAllSyncContactBradera(UserFetchSyncContactBraderaRequestCallback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.requestPendingReqList(client);
	}

	/**
	 * Removes friendid from the blacklist.
	 */
	public void userUnblock(String friendid,Callback callback){
		final ClientInterface client=new ClientInterface(this,callback);
		mService.removeBlacklistNic(client,friendid);
	}

	/**
	 * Asks the service whether friendid is already a friend. The answer arrives through the plain
	 * callback.
	 */
	public void userCheckIsFriend(String friendid,Callback callback){
		final ClientInterface client=new ClientInterface(this,callback);
		mService.checkIsFriend(client,friendid);
	}

	/**
	 * Before the service connects, this returns without a request, and the callback is never
	 * called.
	 */
	public void updatesFetchRecentNews(UpdatesFetchRecentNews callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		if (mService != null) {
			mService.requestAllRecentUpdates(client);
		}
	}

	/**
	 * Uploads the given file as the profile photo of userid.
	 */
	public void userUploadPhoto(String userid,File photo,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.uploadProfilePhoto(client, userid, photo);
	}

	/**
	 * Passes the limit string to the service's contacts-like query. The value is forwarded
	 * unparsed.
	 */
	public void userFetchFriendsLimit(String limit,UserFetchContactListCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestContactsLike(client, limit);
	}

	/**
	 * Requests the list of friend categories. The results arrive through FetchCategoryCallback.
	 */
	public void FetchCategory(FetchCategoryCallback callback){
		final ClientInterface client=new ClientInterface(this,callback);
		mService.requestGroupFriend(client);
	}
	/**
	 * Requests the categories the user with this id belongs to.
	 */
	public void fetchUserCategories(FetchUserCategoriesCallback callback,String id){
		final ClientInterface client=new ClientInterface(this,callback);
		mService.requestUserCategories(client, id);
	}

	/**
	 * Lists the friends inside one category. The two trailing arguments are passed as null.
	 */
	public void FetchUserOnCategory(int idGroup,FetchUserCategoryCallback callback){
		final ClientInterface client=new ClientInterface(this,callback);
		mService.requestChildGroupFriend(client,idGroup,null,null);
	}

	/**
	 * Category creation and renaming share addNewCategoryGroup, which is told apart by the "add"
	 * or "rename" operation string. Adding passes a null id, because the category does not exist
	 * yet.
	 */
	public void addNewCategory(String name,Callback callback){
		final ClientInterface client=new ClientInterface(this,callback);
		mService.addNewCategoryGroup(client,name,"add",null);
	}

	public void renameCategory(String name,String id,Callback callback){
		final ClientInterface client=new ClientInterface(this,callback);
		mService.addNewCategoryGroup(client,name,"rename",id);
	}

	/**
	 * Deletes the category with this numeric id.
	 */
	public void dropCategory(int id,Callback callback) {
		final ClientInterface client=new ClientInterface(this,callback);
		mService.deleteCategoryGroup(client,id);
	}

	/**
	 * Adds one friend, identified by friendpin, to category idGroup.
	 */
	public void addCategoryOneByOne(int idGroup,int idFriend,String friendpin,Callback callback){

		final ClientInterface client=new ClientInterface(this,callback);

		mService.addToCategoryGroup(client,idGroup,friendpin,null);
	}

	/**
	 * Adds several friends to one category in a single service call.
	 */
	public void addCategoryMultiple(int idGroup,int idFriend,String[] friendpin,Callback callback){
		final ClientInterface client=new ClientInterface(this,callback);

		mService.addMultipleToCategoryGroup(client,idGroup,friendpin);
	}

	/**
	 * Adds one friend to several categories at once.
	 */
	public void addMultipleCategory(int[] idGroup,String friendpin,Callback callback){
		final ClientInterface client=new ClientInterface(this,callback);

		mService.addToMultipleCategoryGroup(client,idGroup,friendpin);
	}

	/**
	 * Removes one friend from one category.
	 */
	public void deleteFromCategoryOneByOne(int categoryid,String friendpin,Callback callback){
		final ClientInterface client=new ClientInterface(this,callback);
		mService.removeFromCategoryGroup(client,categoryid,friendpin);
	}

	/**
	 * Removes several friends from one category in a single call.
	 */
	public void deleteFromCategoryMultiple(int idGroup,String[] friends,Callback callback) {
		final ClientInterface client=new ClientInterface(this,callback);
		mService.removeMultipleFromCategoryGroup(client,idGroup,friends);
	}

	/**
	 * Removes one friend from several categories at once.
	 */
	public void deleteMultipleFriendsFromCategory(int[] idGroup,String friend,Callback callback){
		final ClientInterface client=new ClientInterface(this,callback);
		mService.removeFromMultipleCategoryGroup(client,idGroup,friend);
	}

	/**
	 * Selection for a broadcast is kept in the service. broadcastGetFriends reads it back as an
	 * Object array.
	 */
	public void broadcastSelectFriends(String friendid,Boolean isSelected){
		mService.selectContact(friendid, isSelected);
	}

	public Object[] broadcastGetFriends(){
		return mService.getSelectContactAsArray();
	}

	/**
	 * Sends the same text to every id in friendsId, signed with the own PIN.
	 */
	public void broadcastSendMessage(String[] friendsId, String message, Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.sendBroadcastMessage(client, CatfishService.getUserPIN(), friendsId, message);
	}

	/**
	 * Sends a voice broadcast: the audio file at audioPath along with the text, to every id in
	 * friendsId.
	 */
	public void broadcastSendVoiceMessage(String[] friendsId, String message,String audioPath,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.sendBroadcastVoice(client, CatfishService.getUserPIN(), friendsId, audioPath, message);
	}

	/**
	 * Without a connected service this does nothing, and the callback is never called.
	 */
	public void chatFetchOfficials(UserFetchOfficalsCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		if (mService != null) {
			mService.requestOfficalsList(client);
		}
	}

	/**
	 * Same null guard as chatFetchOfficials.
	 */
	public void chatFetchActiveFriends(PrivateFetchActiveFriendsCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		if (mService != null) {
			mService.requestActiveChatFriendList(client);
		}
	}

	/**
	 * Looks up one friend by id. The result arrives through the plain callback.
	 */
	public void chatFetchFriend(String friendid,Callback callback){
		final ClientInterface client= new ClientInterface(this, callback);
		mService.getFriend(client, friendid);
	}

	/**
	 * Looks up one group by its topic key.
	 */
	public void fetchGroup(String topicKey,Callback callback){
		final ClientInterface client= new ClientInterface(this, callback);
		mService.getGroup(client, topicKey);
	}

	/**
	 * The conversation key is the own id, a colon, and the friend id; for example, own "P1" and
	 * friend "F9" give "P1:F9". The false flag asks for the messages themselves rather than a
	 * count.
	 */
	public void chatFetchMessages(String friendid, PrivateFetchMessagesCallback callback) {
		String convkey = mUser.getId() + ":" + friendid;
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestChatConversation(client, convkey, false, true);
	}

	/**
	 * Same key and call as chatFetchMessages, with the first flag true to request only the count.
	 */
	public void chatFetchMessagesCount(String friendid,PrivateFetchMessagesCountCallback callback){
		String convkey = mUser.getId()+":"+friendid;
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestChatConversation(client, convkey, true, true);
	}

	/**
	 * Marks the conversation read, then clears one of two notification lists. Both calls share the
	 * same client.
	 */
	public void chatNotifyMessageRead(String friendid,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.notifyMessagesRead(client, mUser.getId(), friendid);

		// the official account has its own notification list
		if (friendid.equals("6C3AA8342C")) {
			mService.resetOfficialMessageNotifList(client);
		} else {
			mService.resetChatNotifList(client);
		}
	}

	/**
	 * Deletes the whole conversation between the own id and friendid.
	 */
	public void chatDeleteConversation(String friendid,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.deleteChatConversation(client, mUser.getId(), friendid);
	}

	/**
	 * The request asks the service for all upload and download progress.
	 */
	public void chatFetchProgressUploadDownload(String friendid, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestAllProgressUploadDownload(client);
	}

	/**
	 * Pings the recipient, sent from the own id.
	 */
	public void chatSendBlitz(User recipient,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.pingFriend(client, mUser.getId(), recipient.getId());
	}

	/**
	 * Only the message text is sent, signed with the own id and name.
	 */
	public void chatSendMessage(User recipient,Message message,Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.sendMessage(client, mUser.getId(), recipient.getId(), mUser.getName(), message.getText());
	}

	/**
	 * Sends the text with message type QUOTE.
	 */
	public void chatSendQuote(User recipient,Message message, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.sendMessageWithMessageTipe(client, mUser.getId(), recipient.getId(), mUser.getName(), message.getText(), CatfishRESTAPI.MessageType.QUOTE);
	}

	/**
	 * A dataType of exactly "video" goes through sendVideoChat as a File. Any other string is
	 * passed on as the type for sendCommentedDataChat, together with the binder itself.
	 */
	public void chatSendAttachedMessage(User recipient, Message message, String filePath, String dataType, Context context, Callback callback) {
		ClientInterface client = new ClientInterface(this, callback);
		Log.d(TAG,"send attach file=" +filePath);
		if(dataType.equals("video")){
			mService.sendVideoChat(client, mUser.getId(), recipient.getId(), message.getText(), new File(filePath));
		}else{
			mService.sendCommentedDataChat(client, context, mUser.getId(), recipient.getId(), filePath, message.getText(), mService, dataType);
		}
	}

	/**
	 * Passes the message's sequence so the service can resend that existing message rather than
	 * create a new one.
	 */
	public void chatReSendAttachedMessage(User recipient, Message message, String filePath, String dataType, Context context, Callback callback) {
		ClientInterface client = new ClientInterface(this, callback);
		mService.reSendCommentedDataChat(client, context, mUser.getId(), recipient.getId(), filePath, message.getText(), mService, dataType, message.getSequence());
	}

	/**
	 * Copies the recipients' ids in list order. An empty list sends a zero-length array.
	 */
	public void chatSendContacts(User recipient,List<User> contacts,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		int size=contacts.size();
		String[] contact=new String[size];
		int i=0;
		for(User user:contacts){
			contact[i]=user.getId();
			i++;
		}
		mService.sendContactsTo(client, mUser.getId(), mUser.getName(), recipient.getId(), contact);
	}

	/**
	 * Copies a chat file from originalPath to saveTo.
	 */
	public void chatSaveConferenceFile(String originalPath,String saveTo,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.saveChatFile(client,originalPath,saveTo);
	}

	/**
	 * Uses the same "own:friend" conversation key as chatFetchMessages and names the output
	 * "chat_" plus the friend id; friend "F9", for example, gives "chat_F9".
	 */
	public void chatSaveConferenceMessages(String friendid,String friend_name,String data,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		String convkey = mUser.getId() + ":" + friendid;
		mService.saveChatConversation(client,convkey,data,"chat_"+friendid, friend_name);
	}

	/**
	 * Deletes one message by sequence from the chat with friendid.
	 */
	public void deleteSingleChatMessage(String friendid,long sequence,PrivateFetchMessagesCallback callback) {
		final ClientInterface client= new ClientInterface(this,callback);
		mService.deleteSingleMessage(client,sequence,friendid);
	}

	/**
	 * Resends the message with this sequence, signed with the current user's name.
	 */
	public void resendSingleChatMessage(String friendid,long sequence,String messageText,PrivateFetchMessagesCallback callback) {
		final ClientInterface client= new ClientInterface(this,callback);
		mService.resendSingleMessage(client,sequence,friendid,messageText, mUser.getName());
	}

	/**
	 * Like resendSingleChatMessage, but resends with message type QUOTE.
	 */
	public void resendChatQuote(String friendId, long sequence, String messageText, PrivateFetchMessagesCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.resendChatQuote(client, sequence, friendId, messageText, mUser.getName(), CatfishRESTAPI.MessageType.QUOTE);
	}

	/**
	 * A synchronous query answered directly by the binder, with no callback.
	 */
	public boolean isFriendOnTyping(String friendpin) {
		return mService.isFriendOnTyping(friendpin);
	}

	/**
	 * Replaces the group picture with the file at photopath. The group name and topic key are
	 * passed along.
	 */
	public void groupUploadPhoto(String groupname,String topickey,String photopath,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.changePoolImage(client,mUser.getId(),groupname,topickey,photopath);
	}

	/**
	 * Without a connected service this does nothing.
	 */
	public void userFetchGroups(UserFetchGroupsCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		if (mService != null) {
			mService.requestAllTopic(client);
		}
	}

	/**
	 * Unlike userFetchGroups, this has no null check on mService.
	 */
	public void userFetchPendingGroups(UserFetchGroupsCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestPendingTopic(client);
	}

	/**
	 * Reloads the group's privilege type, acting as the own id.
	 */
	public void refreshGroupPrivilegeType(Group group, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.refreshGroupPrivilegeType(client, mUser.getId(), group.getGroupID());
	}

	/**
	 * Sets the group's privilege type to the given integer.
	 */
	public void groupChangePrivilegeType(Group group, int type, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.changeGroupPrivilegeType(client, mUser.getId(), group.getGroupID(), type);
	}

	public void groupAddMemberPrivilege(Group group, String friendpin, boolean isRemove, UserFetchGroupMembersCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);

		//0 -> remove, 2 -> add
		int i = isRemove ? 0 : 2; 
		mService.setGroupMemberPrivilege(client, mUser.getId(), group.getGroupID(), friendpin, i);
	}

	/**
	 * checkFromServer is passed through to the service, which decides whether to ask the server or
	 * answer locally.
	 */
	public void isMemberAdministrator(String topicKey, boolean checkFromServer, String friendid, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.isMemberAdministrator(client, topicKey, checkFromServer, friendid);
	}

	/**
	 * Reloads the members' privileges for the group.
	 */
	public void groupRefreshPrivilegeMember(Group group, UserFetchGroupMembersCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.refreshGroupMemberPrivilege(client, mUser.getId(), group.getGroupID());
	}

	/**
	 * Fetches without clearing the group notification list.
	 */
	public void groupFetchMessages(Group group,FetchGroupMessagesCallback callback){
		groupFetchMessages(group, callback,false);
	}

	/**
	 * The notification list is cleared after the fetch is issued, on the same client.
	 */
	public void groupFetchMessages(Group group,FetchGroupMessagesCallback callback,boolean resetNotifList){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.requestPoolDiscuss(client, group.getGroupID(),true);

		if (resetNotifList) {
			mService.resetPoolNotifList(client);
		}
	}

	/**
	 * Fetches up to limit messages relative to timestamp, then optionally clears the notification
	 * list.
	 */
	public void groupFetchMessagesWithLimit(Group group, FetchGroupMessagesWithLimitCallback callback, long timestamp, int limit, boolean resetNotifList) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestPoolDiscussWithLimit(client, group.getGroupID(), timestamp, limit, true);

		if (resetNotifList) {
			mService.resetPoolNotifList(client);
		}
	}

	public void groupFetchMessagesWithLimit(Group group, FetchGroupMessagesWithLimitCallback callback, long timestamp, int limit) {
		groupFetchMessagesWithLimit(group, callback, timestamp, limit, false);
	}

	/**
	 * Requests only the message count for the group.
	 */
	public void getgroupMessagesCount(Group group, GroupMessageCountCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestPoolDiscussCount(client, group.getGroupID());
	}

	/**
	 * Same as the Group overload but takes the raw group id.
	 */
	public void groupFetchMessages(String groupid,FetchGroupMessagesCallback callback, boolean resetNotifList) {
		final ClientInterface client= new ClientInterface(this,callback);
		mService.requestPoolDiscuss(client, groupid,true);
		if (resetNotifList) {
			mService.resetPoolNotifList(client);
		}
	}

	/**
	 * Sends plain text to the group as the own id and name.
	 */
	public void groupSendMessage(Group group,Message message,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.sendMessageConverence(client,group.getGroupID(),mUser.getId(),mUser.getName(),message.getText());
	}

	/**
	 * Sends the text with type STIKER_MESSAGE_POOL. sendGroupStickerMsg further down does the same
	 * from a raw group id.
	 */
	public void groupSendStickerMessage(Group group,Message message,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.sendMessageConverenceWType(client,group.getGroupID(),mUser.getId(),mUser.getName(),message.getText(), CatfishRESTAPI.MessageType.STIKER_MESSAGE_POOL);
	}

	/**
	 * Sends the text through the group's quoted-message path.
	 */
	public void groupSendQuotedMessage(Group group, Message message, Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.sendQuotedMessageConverence(client, group.getGroupID(), mUser.getId(), mUser.getName(), message.getText());
	}

	/**
	 * dataType is an ordinal of PoolDataUploadExecutor.PoolDataType, not a string as in chat.
	 * IMAGE goes to sendPoolPhoto, and every other value goes to sendPoolData with the ordinal
	 * itself.
	 */
	public void groupSendAttachedMessage(Group group, Message message, String filePath, int dataType, Callback callback) {
		ClientInterface client = new ClientInterface(this, callback);
		if (dataType == PoolDataUploadExecutor.PoolDataType.IMAGE.ordinal()) {
			mService.sendPoolPhoto(client, mUser.getId(), mUser.getName(), group.getGroupID(), filePath, message.getText());
		} else {
			mService.sendPoolData(client, mUser.getId(), mUser.getName(), group.getGroupID(), filePath, dataType, message.getText());
		}
	}

	/**
	 * Resends using the message's sequence, so the service can target the existing upload.
	 */
	public void groupReSendAttachedMessage(Group group, Message message, String filePath, int dataType, Callback callback) {
		ClientInterface client = new ClientInterface(this, callback);
		mService.reSendPoolData(client, mUser.getId(), mUser.getName(), group.getGroupID(), filePath, dataType, message.getText(), message.getSequence());
	}

	/* data file path is "sequence:byteStart:byteEnd:written[:comment]" */
	@SuppressWarnings("boxing")
	@SuppressLint("NewApi")
	public void groupDownloadConferenceFile(Group group, Message message, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		try {
			String path = message.getDataFilePath();
			// Example: "42:0:2048:1024:nice" gives sequence 42, bytes 0 to 2048, 1024 written and
			// the comment "nice". With only four parts the comment stays "". Only the fifth part
			// is kept as the comment, so text after another colon is not included.
			String[] split = path.split(":");
			long dataSeq = Long.parseLong(split[0], 10);
			int mByteStart = Integer.parseInt(split[1]);
			int mByteEnd = Integer.parseInt(split[2]);
			int mWritten = Integer.parseInt(split[3]);
			String dataComment="";
			if(split.length>4){
				dataComment=split[4];
			}
			// A zero data sequence is logged and no download is started.
			if(dataSeq!=0){
				mService.downloadConferenceFile(client, mUser.getId(), group.getGroupID(), message.getSender().getId(), message.getText(), message.getSequence(), 
						dataSeq, mByteStart, mByteEnd, mWritten,dataComment);
			}
			else {
				Log.d(TAG,"Error! groupDownloadConferenceFile, sequence is ZERO");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies a group file from originalPath to saveTo.
	 */
	public void groupSaveConferenceFile(String originalPath,String saveTo,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.saveConferenceFile(client,originalPath,saveTo);
	}

	/**
	 * Saves the group conversation data under the given title.
	 */
	public void groupSaveConferenceMessages(Group group,String data,String title,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.saveConferenceConversation(client,mUser.getId(),group.getGroupID(),data,title);
	}

	/**
	 * Each member id is prefixed with a colon, so members "U1" and "U2" give ":U1:U2". A group
	 * with no members gives "". The topic is created with no voice file and an empty attachment
	 * path.
	 */
	public void groupCreateTopic(Group group,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		String allRecipients = "";
		for (User user : group.getMembers()) {
			allRecipients = allRecipients + ":" + user.getId();
		}

		String convTitle=group.getName();
		String convMessage=group.getNotes();
		String convPhotoPath=group.getImagePath();
		String convAttachPath= "";
		File convVoiceFile=null;
		Log.d(TAG,"groupCreateTopic: NAME:"+convTitle+", RECIPIENT"+ allRecipients);

		mService.createTopicConverence(client,mUser.getId(),mUser.getName(),allRecipients,
				convTitle,convMessage,convPhotoPath,convVoiceFile,convAttachPath,group.getType());

	}

	//menambah member group
	public void groupInviteConference(Group group,Callback callback){
		// Collects member ids in iteration order into an array sized to the member count.
		final ClientInterface client= new ClientInterface(this,callback);
		int memberCount = group.getMembers().size();
		String[] allRecipients = new String[memberCount];
		int i = 0;
		for (User user : group.getMembers()) {
			allRecipients[i] = user.getId();
			i++;
		}
		mService.inviteConverence(client,mUser.getId(),group.getGroupID(),allRecipients);
	}

	/**
	 * Accepts the group invitation, acting as the own id.
	 */
	public void groupAcceptConference(Group group,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.acceptConverence(client,mUser.getId(),group.getGroupID());
	}

	/**
	 * Drops the group. dropGroup further down uses the same service call with a raw id.
	 */
	public void groupDropConference(Group group,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.dropConverence(client,mUser.getId(),group.getGroupID());
	}

	public void groupClearConferenceMessages(String id,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.clearConferenceMessage(client,mUser.getId(),id);//groupid = topickey
	}

	/**
	 * Leaves the group as the own id. leaveGroup below does the same from a raw id.
	 */
	public void groupLeaveConference(Group group,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.leaveConverence(client,mUser.getId(),group.getGroupID());
	}

	/**
	 * Removes the recipient from the group.
	 */
	public void groupDeleteConferenceMember(Group group,User recipient,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.deleteConverenceMember(client,mUser.getId(),group.getGroupID(),recipient.getId());
	}

	/**
	 * Requests the member list for a raw group id.
	 */
	public void groupFetchConferenceMember(String groupid,UserFetchGroupMembersCallback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.requestConferenceMember(client, groupid);
	}

	/**
	 * Sends the username argument as given, not mUser's name.
	 */
	public void updatePoolTitle(String title,String username,String group_id,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.changePoolTitle(client,mUser.getId(),username,group_id,title);
	}

	/**
	 * Raw-id counterpart of groupDropConference, reporting through OnGroupDeleted.
	 */
	public void dropGroup(String groupid,OnGroupDeleted callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.dropConverence(client,mUser.getId(),groupid);
	}

	/**
	 * Uses deleteConference, a different service call from the drop and leave variants.
	 */
	public void deleteEmptyGroup(String groupid,OnGroupDeleted callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.deleteConference(client,mUser.getId(),groupid);
	}

	public void leaveGroup(String groupid,OnGroupDeleted callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.leaveConverence(client,mUser.getId(),groupid);
	}

	/**
	 * Replaces the group note with the given text.
	 */
	public void groupChangeNote(String note,Group group,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.changePoolMessage(client,mUser.getId(),mUser.getName(),group.getGroupID(),note);
	}

	/**
	 * Promotes the friend within the group.
	 */
	public void groupPromoteFriend(Group group,User friend,Callback callback){
		final ClientInterface client = new ClientInterface(this,callback);
		mService.promoteFriendInPool(client,mUser.getId(), mUser.getName(), group.getGroupID(),friend.getId());
	}

	/**
	 * accessLevel is passed to the service along with the message sequence.
	 */
	public void groupDeleteSingleDiscuss(String convId,long sequence, int accessLevel, Callback callback) {
		final ClientInterface client= new ClientInterface(this,callback);
		mService.clearSingleConferenceMessage(client,mUser.getId(), convId, sequence, accessLevel);
	}

	/**
	 * Resends the message with this sequence, signed with the own name.
	 */
	public void groupResendSingleDiscuss(String convKey,long sequence,String messageText, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.resendSingleConferenceMessage(client, mUser.getId(), convKey, sequence, messageText, mUser.getName());
	}

	/**
	 * Same arguments as groupResendSingleDiscuss, but through the quoted-message resend.
	 */
	public void groupResendQuotedMessage(String convKey,long sequence,String messageText, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.resendQuotedMessageConverence(client, mUser.getId(), convKey, sequence, messageText, mUser.getName());
	}

	/**
	 * Marks the group conversation as read.
	 */
	public void groupSetDiscussAsRead(String convKey, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.setReadPoolDiscuss(client ,convKey);
	}

	public void fizzlinkDownload(Message message, Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		// Both the message's Fizzlink and its sender must be non-null, since their fields are read
		// without checks.
		Fizzlink fizzlink = message.getFizzlink();
		User sender = message.getSender();
		mService.downloadMessageSlinkData(client, message.getSequence(),CatfishService.getUserPIN(), 
				message.getSlink(), fizzlink.getDataSize(), fizzlink.getFilePath(), fizzlink.getFileName(), sender.getId(), message.getTopicKey());

		Log.d(TAG, "download fizzlink with slink: "+message.getSlink()+", file size: "+fizzlink.getDataSize()+", file path: "+fizzlink.getFilePath()
				+", file name: "+fizzlink.getFileName()+", sequence: "+message.getSequence()+ ", sender: "+sender.getId()+", topickey: "+message.getTopicKey());

	}

	public void groupLikeConference(String convKey, long seq, boolean like, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		// The owner is the part of convKey before the first colon; for example, "A1:B2" gives
		// "A1". A key without a colon is used whole.
		String ownerGroup = convKey.split(":")[0];
		if (like) {
			mService.sendPoolResponse(client, convKey, mUser.getId(), mUser.getName(), CatfishRESTAPI.MessageType.LIKE, ownerGroup, seq);
		} else {
			mService.sendPoolResponse(client, convKey, mUser.getId(), mUser.getName(), CatfishRESTAPI.MessageType.UNLIKE, ownerGroup, seq);
		}
	}

	/**
	 * Requests who liked the message with this sequence.
	 */
	public void groupFetchLikeConference(String convKey,long seq,FetchGroupMessageLikesCallback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.requestPoolLikeList(client, convKey, seq);
	}

	/**
	 * Reloads the member list for the conversation.
	 */
	public void groupRefreshMemberList(String convKey,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.refreshMemberList(client,mUser.getId(),convKey);
	}

	/**
	 * Checks friendpin's state in the conversation through checkPromoteNic.
	 */
	public void groupCheckMemberState(String convKey,String friendpin,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.checkPromoteNic(client,friendpin,convKey);
	}

	/**
	 * Updates status and date in the stored profile JSON. The status and the friend notification
	 * are sent even when no profile is stored. If parsing fails, json stays null and only the log
	 * runs; if a put fails after parsing, the partially updated object still goes to
	 * updateProfile.
	 */
	public void userProfileUpdate(User user,String status,String date,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);

		CatfishPreferences pref = CatfishService.getCatfishPreferences();

		JSONObject json = null;
		try {
			String key = pref.getString("profile", "");
			if (!key.isEmpty()){
				json=new JSONObject(key);
				json.put("status", status);
				json.put("status_date", date);
			}
		} catch (JSONException e) {

		}

		if (json != null) {

			updateProfile(client, callback, json, user);

		}else{
			Log.d(TAG, "userProfileUpdate: "+"null json");
		}

		// Runs regardless of whether the profile JSON could be updated.
		mService.setUserStatus(client, CatfishService.getUserPIN(), status);

		mService.notifyFriendsUserstatusUpdate(client, CatfishService.getUserPIN(), user.getName(), status);

	}

	/**
	 * Rebuilds the email array from the first stored entry, whose "email" is replaced, plus a
	 * second entry when newEmail is non-empty. A stored profile without an "email" array throws
	 * after json is parsed, so the unchanged profile still reaches updateProfile.
	 */
	public void userProfileEmailUpdate(User user, String email, String type, String newEmail, String newEmailType, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		CatfishPreferences pref = CatfishService.getCatfishPreferences();

		JSONObject json = null;
		try {
			json = new JSONObject(pref.getString("profile", ""));
			JSONArray newJsonArray = new JSONArray();
			JSONObject emailObj = json.getJSONArray("email").getJSONObject(0);
			emailObj.put("email", email);
			newJsonArray.put(emailObj);
			if (!newEmail.equals("")){
				JSONObject newemailObj = new JSONObject();
				newemailObj.put("email", newEmail);
				newemailObj.put("type", newEmailType);
				newJsonArray.put(newemailObj);
			}
			json.put("email", newJsonArray);
		} catch (JSONException e) {

		}

		if (json != null) {
			updateProfile(client, callback, json, user);

		} else {
			Log.d(TAG, "userProfileEmailUpdate: " + "null json");
		}
	}

	/**
	 * Replaces the whole email list by delegating to userProfileListUpdate under the "email" key.
	 */
	public void userProfileEmailUpdate(User user,List<String> email,Callback callback){
		userProfileListUpdate(user, "email", email, callback);
	}

	/* Replaces the profile's list under field with the given entries, each a JSON object */
	private void userProfileListUpdate(User user,String field,List<String> entries,Callback callback){
		// Each entry must be a JSON object string; for example, ["{\"k\":1}"] turns the field into
		// [{"k":1}]. One unparsable entry throws after the profile is parsed, so updateProfile
		// receives the profile without the field replaced. An empty stored profile leads only to a
		// log.
		final ClientInterface client= new ClientInterface(this,callback);

		CatfishPreferences pref = CatfishService.getCatfishPreferences();
		JSONObject json = null;
		try {
			String key = pref.getString("profile", "");
			if (!key.isEmpty()){
				json=new JSONObject(key);
				JSONArray newJsonArray = new JSONArray();
				for (int i=0; i<entries.size(); i++){
					JSONObject emailJson = new JSONObject(entries.get(i));

					newJsonArray.put(emailJson);
				}
				json.put(field, newJsonArray);
			}
		} catch (JSONException e) {

		}

		if (json != null) {
			updateProfile(client, callback, json, user);

		}else{
			Log.d(TAG, "userProfileListUpdate " + field + ": "+"null json");
		}
	}

	/**
	 * An empty name leaves the stored profile's name unchanged, but setUserName and the friend
	 * notification still receive it.
	 */
	public void userProfileNameUpdate(User user,String name,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);

		CatfishPreferences pref = CatfishService.getCatfishPreferences();

		JSONObject json = null;
		try {
			String key = pref.getString("profile", "");
			if (!key.isEmpty()){
				json=new JSONObject(key);

				if (!name.equals("")) {
					json.put("name", name);
				}
			}
		} catch (JSONException e) {

		}

		if (json != null) {
			// Stored here before updateProfile, which stores the profile again after its own
			// changes.
			pref.edit().putString("profile", json.toString()).commit();
			updateProfile(client, callback, json, user);

		}else{
			Log.d(TAG, "userProfileNameUpdate: "+"null json");
		}

		mService.setUserName(client,mUser.getId(),name);
		mService.notifyFriendsUsernameUpdate(client, mUser.getId(), name);
	}

	/**
	 * Sets "gender" in the stored profile and pushes it. Nothing is sent when no profile is
	 * stored.
	 */
	public void userProfileGenderUpdate(User user,String gender,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);

		CatfishPreferences pref = CatfishService.getCatfishPreferences();

		JSONObject json = null;
		try {
			String key = pref.getString("profile", "");
			if (!key.isEmpty()){
				json=new JSONObject(pref.getString("profile", ""));
				json.put("gender", gender);
			}
		} catch (JSONException e) {

		}

		if (json != null) {
			updateProfile(client, callback, json, user);

		}else{
			Log.d(TAG, "userProfileGenderUpdate: "+"null json");
		}
	}

	/**
	 * Same pattern as the gender update, using the "birthday" key.
	 */
	public void userProfileBirthdayUpdate(User user,String birthday,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);

		CatfishPreferences pref = CatfishService.getCatfishPreferences();

		JSONObject json = null;
		try {
			String key = pref.getString("profile", "");
			if (!key.isEmpty()){
				json=new JSONObject(pref.getString("profile", ""));
				json.put("birthday", birthday);
			}
		} catch (JSONException e) {

		}

		if (json != null) {
			updateProfile(client, callback, json, user);

		}else{
			Log.d(TAG, "userProfileBirthdayUpdate: "+"null json");
		}
	}

	/**
	 * The like is sent for the stored own status sequence, defaulting to 0, whether or not the
	 * profile JSON could be updated.
	 */
	public void userProfileLikeUpdate(User user,int isLike,OnSendLikeCallback callback){
		final ClientInterface client= new ClientInterface(this,callback);

		CatfishPreferences pref = CatfishService.getCatfishPreferences();

		JSONObject json = null;
		try {
			String key = pref.getString("profile", "");
			if (!key.isEmpty()){
				json=new JSONObject(pref.getString("profile", ""));
				json.put("is_like_this_status", isLike);
			}
		} catch (JSONException e) {

		}

		long userstatusseq = pref.getLong("userstatus_seq", 0);
		mService.sendStatusLike(client, CatfishService.getUserPIN(), userstatusseq, isLike);

		if (json != null) {
			updateProfile(client, callback, json, user);

		}else{
			Log.d(TAG, "userProfileLikeUpdate: "+"null json");
		}
	}

	/**
	 * Likes a friend's status by its sequence. The profile is not touched.
	 */
	public void userFriendLikeUpdate(String userid,int isLike,long statusseq, OnSendLikeCallback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.sendStatusLike(client, userid, statusseq, isLike);
	}

	/**
	 * Sets a nickname user name with the given custom id. The result is an integer.
	 */
	public void setNicUserName(String name,int customid,FetchIntegerObjectCallback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.nicSetUserName(client, customid, name);
	}

	/**
	 * Asks, as the own id, for friendpin's user name.
	 */
	public void getUserNameFromNic(String friendpin,FetchStringObjectCallback callback){
		final ClientInterface client = new ClientInterface(this,callback);
		Log.d(TAG, "getUserNameFromNic - id:" +mUser.getId());
		mService.nicGetUserNameFromNic(client, mUser.getId(), friendpin);
	}

	/**
	 * Reverse lookup: gets the id for a user name.
	 */
	public void getNicFromUsername(String name,FetchStringObjectCallback callback) {
		final ClientInterface client = new ClientInterface(this,callback);
		mService.nicGetNicFromUserName(client, mUser.getId(), name);
	}

	/**
	 * Asks what kind of id userid is. The answer arrives as a string.
	 */
	public void checkUserIDType(String userid,FetchStringObjectCallback callback) {
		final ClientInterface client = new ClientInterface(this,callback);
		mService.checkUserIDType(client, mUser.getId(), userid);
	}

	public void checkUserIDPaytren(String customid,FetchStringObjectCallback callback) {
		final ClientInterface client = new ClientInterface(this,callback);
		mService.checkUserIDPaytren(client, mUser.getId(), customid);
	}

	/* isAdd replaces the phone list with the new number instead of updating the first entry */
	public void userProfilePhoneUpdate(User user,String phone,String phone_type, Boolean isAdd,final Callback callback){

		final ClientInterface client= new ClientInterface(this,callback);


		CatfishPreferences pref = CatfishService.getCatfishPreferences();

		JSONObject json = null;
		// Example: stored phones [A, B] with isAdd false become [new, B], because only the first
		// entry is overwritten. With isAdd true, or with no "phone" key, the list becomes just
		// [new]. An empty stored array throws after parsing, so the phones stay unchanged.
		try {
			String key = pref.getString("profile", "");
			if (!key.isEmpty()){
				json=new JSONObject(pref.getString("profile", ""));
				JSONArray phonenumbers;
				if (!json.has("phone") || isAdd){
					phonenumbers = new JSONArray();
					JSONObject phonenmbr = new JSONObject();
					phonenmbr.put("phone", phone);
					phonenmbr.put("phone_type", phone_type);
					phonenumbers.put(phonenmbr);
				}else{
					phonenumbers=json.getJSONArray("phone");
					JSONObject phonenmbr=phonenumbers.getJSONObject(0);
					phonenmbr.put("phone", phone);
					phonenmbr.put("phone_type", phone_type);
					phonenumbers.put(0, phonenmbr);
				}
				json.put("phone", phonenumbers);
			}
		} catch (JSONException e) {

		}

		if (json != null) {
			// Stored here and again inside updateProfile.
			pref.edit().putString("profile", json.toString()).commit();

			updateProfile(client, callback, json,user);

		}else{
			Log.d(TAG, "userProfilePhoneUpdate: "+"null json");
		}
	}

	/* Replaces the phone list with the given entries, each a JSON object with "phone" and "phone_type" */
	public void userProfilePhoneUpdate(User user,List<String> phone,Callback callback){
		userProfileListUpdate(user, "phone", phone, callback);
	}

	/**
	 * The shared end step of every profile edit. It strips "email" and "userkey", fills a missing
	 * "country", stores the result under "profile", sends it, and notifies friends. Every profile
	 * passing through here therefore lacks those two keys when stored and sent.
	 */
	private void updateProfile(ClientInterface client, Callback callback, JSONObject json, User user) {

		CatfishPreferences pref = CatfishService.getCatfishPreferences();
		//Hapus email biar ga ada security flaw
		if(json.has("email")){
			Log.d(TAG, "HAS SECURITY FLAW EMAIL");
			json.remove("email");
		}
		//Hapus userkey biar ga ada security flaw
		if(json.has("userkey")) {
			Log.d(TAG, "HAS SECURITY FLAW USER KEYYYYYYYY");
			json.remove("userkey");
		}


		// The country comes from the SIM's ISO code, upper-cased by Locale; "sg", for example,
		// gives "SG". Without a SIM the fixed default "ID" is used.
		if (!json.has("country")) {
			@SuppressLint("ServiceCast")
			TelephonyManager tm = (TelephonyManager) mAndroidContext
			.getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = "ID";
			if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
				Locale loc = new Locale("", tm.getSimCountryIso());
				countryCode = loc.getCountry();
			}
			try {
				json.put("country", countryCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String profiledata = json.toString();

		Log.d(TAG, "PROFILE: "+profiledata);

		pref.edit().putString("profile", profiledata).commit();

		if(profiledata == null){
			profiledata = json.toString();
		}
		mService.setProfile(client, CatfishService.getUserPIN(), profiledata, true);

		mService.notifyFriendsProfileUpdate(client, CatfishService.getUserPIN(), user.getName(), json.toString());

		// The callback is called directly here, right after the service calls are issued. A null
		// callback is allowed.
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * Sets the display alias for the friend PIN.
	 */
	public void updateFriendAlias(String friend_pin,String new_alias,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		Log.d(TAG , "pin="+friend_pin+" alias="+new_alias);
		mService.setFriendAlias(client, friend_pin, new_alias);
	}

	public void setGroupNotifMute(Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.setPoolMute(client,"topic_key",true);
	}

	/**
	 * Deletion is sent as a status comment with type DELETE_STATUSCOMENT_BYOWNER, carrying the
	 * message and the status sequence.
	 */
	public void deleteStatusComment(String userpin,String message,long status_sequence,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.sendStatusComment(client, CatfishService.getUserPIN(), mUser.getName(), userpin, message, status_sequence, CatfishRESTAPI.MessageType.DELETE_STATUSCOMENT_BYOWNER);
	}
	
	/**
	 * Sent as a status response with a single-space text, the "like" kind and both sequences.
	 * islike chooses between liking and unliking.
	 */
	public void setlikeStatusComment(boolean islike,String userpin, long userstatseq,long statuscommseq,String statuscommpin,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.sendStatusResponse(client, CatfishService.getUserPIN(), mUser.getName(), userpin, " ", "like", userstatseq, statuscommseq,statuscommpin, islike);
	}

	/**
	 * Plain-text status comment with type STATUSCOMMENT.
	 */
	public void sendStatusComment(String userpin,String message,long status_sequence,Callback callback){
		sendStatusComment(userpin, message, status_sequence, CatfishRESTAPI.MessageType.STATUSCOMMENT, callback);
	}

	/**
	 * Same path with type STIKER_MESSAGE_STATUS.
	 */
	public void sendStickerStatusComment(String userpin,String message,long status_sequence,Callback callback){
		sendStatusComment(userpin, message, status_sequence, CatfishRESTAPI.MessageType.STIKER_MESSAGE_STATUS, callback);
	}

	/**
	 * Shared sender: the comment goes to userpin's status with this sequence, signed with the own
	 * id and name.
	 */
	public void sendStatusComment(String userpin,String message,long status_seq,MessageType type,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		Log.d(TAG,"seq send="+status_seq);
		String id = mUser.getId();
		mService.sendStatusComment(client, id, mUser.getName(), userpin, message, status_seq, type);
	}

	/**
	 * Dispatches on the exact type string. "voice", "video" and "photo" upload through their own
	 * broadcast calls; photo always uses the "image_JPEG" type, and video always uses the text
	 * "Video Chat". "contact" is sent as a PROMOTECONTACT comment. Any other string sends nothing.
	 */
	public void sendAttachedComment(String userpin, String message, long user_status_sequence, String type, String filePath, Context context, Callback callback) {
		ClientInterface client = new ClientInterface(this, callback);
		if(type.equals("voice")){
			mService.sendBroadcastVoiceStatus(client, context, mUser.getId(), userpin, filePath, "voice", user_status_sequence, mService);
		}else if(type.equals("photo")){
			String imageType ="image_JPEG";
			mService.sendBroadcastImageStatus(client, context, mUser.getId(), userpin, filePath, message, user_status_sequence, mService, imageType);
		}else if(type.equals("video")){
			mService.sendBroadcastVideoStatus(client, context, mUser.getId(), userpin, filePath, "Video Chat", user_status_sequence, mService);
		}else if(type.equals("contact")){
			mService.sendStatusComment(client, mUser.getId(), mUser.getName(), userpin, message, user_status_sequence, MessageType.PROMOTECONTACT);
		}
	}

	/**
	 * Downloads a comment's attachment, using the comment's sender, owner, object sequence and id.
	 */
	public void downloadBroadcastAttachedComment(Comment comment, Context context, Callback callback) {
		ClientInterface client = new ClientInterface(this, callback);
		mService.downloadBroadcastImageStatus(client, context, mUser.getId(), comment.getSender().getId(), comment.getSender().getName(), 
				comment.getStatusComment(), comment.getObjectSequence(), comment.getSequence(), comment.getOwnerID(), comment.getId(), mService);
	}

	/**
	 * Deletes every comment on that status of userpin.
	 */
	public void clearAllStatusComment(String userpin,long status_seq,FetchStatusComment callback) {
		final ClientInterface client= new ClientInterface(this,callback);
		mService.deleteStatCommConversation(client, userpin, status_seq);
	}

	public void requestStatusComment(long status_sequence,String userid,FetchStatusComment callback){
		final ClientInterface client = new ClientInterface(this,callback);
		Log.d(TAG,"seq request="+status_sequence);
		// Example: user "U7" with status sequence 15 gives the key "sc:U7:15".
		String convkey = "sc:"+userid + ":" + String.valueOf(status_sequence);
		mService.requestStatCommConversation(client, convkey, true);
		// For the own status, prev_notif_like is stored as the current like count plus
		// is_like_my_status, unless that flag is -1. Example: 10 likes with the flag 1 gives 11,
		// and with the flag -1 gives 10. requestUnreadStatusLikeCount reads this value back.
		if(userid.compareTo(CatfishService.getUserPIN()) == 0){
			CatfishPreferences pref = CatfishService.getCatfishPreferences();
			int currentCount = pref.getInt("likestatus", 0);
			int isMeLike = pref.getInt("is_like_my_status", 0);
			if(isMeLike != -1){
				pref.edit().putInt("prev_notif_like", currentCount + isMeLike).commit();
			}else{
				pref.edit().putInt("prev_notif_like", currentCount).commit();
			}
		}
	}

	/**
	 * The unread comment count is computed by the service and arrives through GetCountCallback.
	 */
	public void requestUnreadStatusCommentCount(GetCountCallback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestUnreadStatusCommentCount(client);
	}

	/**
	 * Computed from preferences only and delivered synchronously. Example: likestatus 10,
	 * prev_notif_like 7 and is_like_my_status 1 give 10 - (7 + 1) = 2. With the flag -1 the result
	 * is 10 - 7 = 3.
	 */
	public void requestUnreadStatusLikeCount(GetCountCallback callback) {
		CatfishPreferences pref = CatfishService.getCatfishPreferences();
		int currentCount = pref.getInt("likestatus", 0);
		int readCount = pref.getInt("prev_notif_like", 0);
		int isMeLike = pref.getInt("is_like_my_status", 0);
		Log.d(TAG, "is like my status "+isMeLike);
		if(isMeLike != -1){
			callback.onData(currentCount - (readCount + isMeLike));
		}else{
			callback.onData(currentCount - readCount);
		}
	}

	/**
	 * Always sends 1 as the like value.
	 */
	public void sendStatusLike(String friendId, long statusSeq, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.sendStatusLike(client, friendId, statusSeq, 1);
	}

	/**
	 * ident is joined to userid with no separator; for example, ident "L", user "U1" and sequence
	 * 5 give "LU1:5".
	 */
	public void requestUserLikeList(String ident,long status_seq,String userid,UserFetchStatusLike callback) {
		Log.d(TAG,"requestUserLikeList:"+ident+" "+status_seq+" "+userid);
		final ClientInterface client = new ClientInterface(this,callback);
		String convkey = ident+userid+":"+status_seq;
		mService.requestUserLikeList(client,convkey);
	}

	/**
	 * Posts the image at the Uri's path to the own status, so the own PIN is both sender and
	 * owner.
	 */
	public void shareQrCodeToMyStatus(Context context, Uri uri, String msg, long userstatusseq, String imagetype, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		String userpin=CatfishService.getUserPIN();
		Log.d(TAG,"client="+client+" context="+context+" userpin="+userpin+" uri="+uri.getPath()+" msg="+msg+" service="+mService+" imagettype="+imagetype);
		mService.sendBroadcastImageStatus(client, context, userpin, userpin, uri.getPath(), msg, userstatusseq, mService, imagetype);
	}

	/**
	 * Same as shareQrCodeToMyStatus, but posted to friendPin's status, with a plain file path.
	 */
	public void shareQrCodeToFriendStatus(Context context, String friendPin, String path, String msg, long userstatusseq, String imagetype,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		String userpin = CatfishService.getUserPIN();
		Log.d(TAG,"client="+client+" context="+context+" userpin="+userpin+" uri="+path+" msg="+msg+" service="+mService+" imagettype="+imagetype);
		mService.sendBroadcastImageStatus(client, context, userpin, friendPin, path, msg, userstatusseq, mService, imagetype);
	}

	/**
	 * Same service request as chatFetchProgressUploadDownload, with a ProgressUploadDownload
	 * callback.
	 */
	public void requestProgressUploadDownload(ProgressUploadDownload callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestAllProgressUploadDownload(client);
	}

	/**
	 * Uploads the file at filePath with the caption.
	 */
	@SuppressLint("NewApi")
	public void uploadFizzlink(Callback callback,String filePath,String caption){
		Log.d(TAG,"path="+filePath+" caption="+caption);
		final ClientInterface client = new ClientInterface(this, callback);
		mService.uploadFizzlinkToServer(client, filePath, caption);
	}

	/**
	 * Lists links uploaded earlier.
	 */
	public void getUploadedFizzlink(FizzlinkUploadedList callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestUploadFizzlinkList(client);
	}

	/**
	 * Sends msg to the friend as a chat message with type SHARE_SLINK.
	 */
	public void shareFizzlink(String friendpin,String msg,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.sendMessageWithMessageTipe(client, mUser.getId(), friendpin, mUser.getName(), msg, CatfishRESTAPI.MessageType.SHARE_SLINK);
	}

	/**
	 * These three calls tell the service that friendPin's recent update, its comments or its likes
	 * were opened.
	 */
	public void setRecentUpdateOpen(String friendPin,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.recentUpdateOpen(client, friendPin);
	}

	public void setRecentUpdateOpenComment(String friendPin,Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.recentUpdateOpenComment(client,friendPin);
	}

	public void setRecentUpdateOpenLike(String friendPin,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.recentUpdateOpenLike(client, friendPin);
	}

	/**
	 * Posts msg as a comment on the own status, so the own id is both sender and owner.
	 */
	public void shareFizzlinkToMyStatus(Callback callback, String msg, long statussequence){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.sendStatusComment(client, mUser.getId(), mUser.getName(), mUser.getId(), msg, statussequence, MessageType.SHARE_SLINK_AT_COMMENT);
	}

	/**
	 * Stores the shared message in the local database with the fixed trailing arguments 0 and 0L.
	 */
	public void shareAndSaveFizzlink(Context context, String friendpin, String msg, Callback callback) {

		final ClientInterface client = new ClientInterface(this, callback);
		mService.saveMessageFizzlinkToDb(client, mUser.getId(), friendpin, mUser.getName(), msg, CatfishRESTAPI.MessageType.SHARE_SLINK, context, 0,0L);
	}

	/**
	 * Requests the cached download details for slink.
	 */
	public void requestFizzlinkChace(FizzlinkDownloadDetails callback,String slink){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestSlinkChace(client, slink);
	}

	/**
	 * Link info for the own PIN. getMesageFizzlinkInfo below adds the message sequence and an
	 * isGroup flag.
	 */
	public void getFizzlinkInfo(FizzlinkInfo callback,String slink){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.getSlinkInfo(client, CatfishService.getUserPIN(), slink);
	}

	public void getMesageFizzlinkInfo(FizzlinkInfo callback,long sequence,String slink,boolean isGroup){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.getMessageSlinkInfo(client, sequence, CatfishService.getUserPIN(), slink, isGroup);
	}

	/**
	 * The message type is passed as the ordinal of SHARE_SLINK_AT_POOL, and the message goes to
	 * every group id in the list.
	 */
	public void shareFizzlinkToGroup(ArrayList<String> groupid, String msg, Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.shareMessageToConferences(client, groupid, mUser.getId(), mUser.getName(), msg,CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL.ordinal());
	}

	/**
	 * Like shareFizzlinkToGroup but saved to the database, with the fixed trailing argument 2.
	 */
	public void shareAndSaveFizzlinkToDBGroup(ArrayList<String> groupid, String msg, Context context, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.saveMessageFizzlinkToDbForPool(client, mUser.getId(), mUser.getName(), groupid, msg, CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL.ordinal(), context, 2 );
	}

	/**
	 * Deletes one uploaded link by its object sequence.
	 */
	public void deleteSingleFizzlink(long objSequence,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.deleteSingleUploadFizzlink(client, objSequence);
	}

	/**
	 * Downloads slink's data into filePath/fileName. fileSize is forwarded as given.
	 */
	@SuppressLint("NewApi")
	public void downloadFizzlink(String slink, int fileSize, String filePath, String fileName,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.downloadSlinkData(client, CatfishService.getUserPIN(), slink, fileSize, filePath, fileName);
	}

	/**
	 * Sets the mute flag for the group id. isGroupNotifMute below reads it back.
	 */
	public void groupMuteNotif(String group_id, boolean isMute, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.setPoolMute(client, group_id, isMute);
	}

	public void isGroupNotifMute(String group_id, IsGroupMute callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.isPoolMute(client, group_id);
	}

	/**
	 * Same "own:friend" key as chatFetchMessages, limited to limit messages relative to timestamp.
	 */
	public void chatFetchMessagesWithLimit(String friendid, long timestamp, int limit, PrivateFetchMessagesCallback callback) {
		String convkey = mUser.getId() + ":" + friendid;
		final ClientInterface client = new ClientInterface(this, callback);
		mService.requestChatConvWithLimit(client, convkey, timestamp, limit, true);
	}
	
	/**
	 * Marks friendpin's status comments as unread.
	 */
	public void setUnreadStatusComment(String friendpin,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.setUnreadStatusComment(client, friendpin);
	}

	/**
	 * Logs in through PinManagerV2 rather than AuthManagerV3, with the account's email and
	 * password.
	 */
	public void paytrenLogin(Account account, PaytrenLoginCallback callback) {
		final ClientInterface client = new ClientInterface(this,callback);
		PinManagerV2.ui_loginAccount(mService.getServiceInstance(), client,	account.getEmail(), account.getPassword());
	}

	/**
	 * These service checks take only a client and report through the callback.
	 */
	public void tryRefetchAllUncompleteData(Callback callback){
		final ClientInterface client= new ClientInterface(this,callback);
		mService.fixUncompleteData(client);
	}
	
	public void checkUncompleteProfile(Callback callback) {
		final ClientInterface client= new ClientInterface(this,callback);
		mService.checkUncompleteProfile(client);
	}
	
	public void sessionCheck(Callback callback) {
		final ClientInterface client= new ClientInterface(this,callback);
		mService.sessionCheck(client);
	}
	
	public void eventDialogRegularCheck(Callback callback) {
		final ClientInterface client= new ClientInterface(this,callback);
		mService.eventDialogRegularCheck(client);
	}
	
	public void fetchDialogEvent(FetchEventDialogCallback callback) {
		final ClientInterface client= new ClientInterface(this,callback);
		mService.eventDialogGetEvent(client);
	}
	
	public void fizzlinkCheckBackup(Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.fizzlinkCheckBackup(client);
	}

	/**
	 * Drafts are stored by the service per friend id. getChatDraft returns the stored text as a
	 * string.
	 */
	public void setChatDraft(String friendid, String chat, Callback callback) {
		ClientInterface client = new ClientInterface(this, callback);
		mService.setChatDraft(client, friendid, chat);
	}
	
	public void getChatDraft(String friendid, FetchStringObjectCallback callback) {
		ClientInterface client = new ClientInterface(this, callback);
		mService.getChatDraft(client, friendid);
	}

	/**
	 * Group drafts are stored per group id, separately from chat drafts.
	 */
	public void setGroupConvDraft(String groupid, String chat, Callback callback) { 
		ClientInterface client = new ClientInterface(this, callback);
		mService.setGroupConvDraft(client, groupid, chat);
	}
	
	public void getGroupConvDraft(String groupid, FetchStringObjectCallback callback){
		ClientInterface client = new ClientInterface(this, callback);
		mService.getGroupConvDraft(client, groupid);
	}
	
	/**
	 * Fetches a link preview and caches it locally. getLinkPreviewData below reads a preview out
	 * of userpin's updates data instead.
	 */
	public void getAndCachingLocalLinkPreview(String url,FetchLinkPreviewCallback callback){
		ClientInterface client = new ClientInterface(this, callback);
		mService.getAndCachingLocalLinkPreview(client, url);
	}

	public void getLinkPreviewData(String userpin,String url,FetchLinkPreviewCallback callback){
		ClientInterface client = new ClientInterface(this,callback);
		mService.fetchLinkPreviewFromUpdatesData(client, userpin, url);
	}

	/**
	 * Sends msg to friendpin with type STIKER_MESSAGE.
	 */
	public void sendStickerMsg (Callback callback,String friendpin, String msg) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.sendMessageWithMessageTipe(client, mUser.getId(), friendpin, mUser.getName(), msg, CatfishRESTAPI.MessageType.STIKER_MESSAGE);
	}

	/**
	 * Passes the connector's id, token, user key and email to the static link call.
	 */
	public void linkFacebook(FacebookConnect fbConn,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		FacebookConnect.linkFacebook(mService.getServiceInstance(), client, fbConn.getFbId(), fbConn.getFbToken(), fbConn.getUserKey(), fbConn.getEmail());
		Log.d(TAG,fbConn.getFbId());
	}

	/*Facebook integration : unlink the linking*/
	public void unlinkFacebook(FacebookConnect fbConn, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		// Same arguments as linkFacebook, sent to the unlink call.
		FacebookConnect.unlinkFacebook(mService.getServiceInstance(), client, fbConn.getFbId(), fbConn.getFbToken(), fbConn.getUserKey(), fbConn.getEmail());
		Log.d(TAG, "Unlink" + fbConn.getFbId() + fbConn.getEmail());

	}

	public void syncFacebook(FacebookConnect fbConn, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		// Syncs using the connector's session, nickname and list of friend ids.
		FacebookConnect.SyncFacebook(mService.getServiceInstance(), client, fbConn.getSession(), fbConn.getNic(), fbConn.getFriendsFbId());
		Log.d(TAG, "Facebook sync bisa loo");
	}

	public void isConnectedtoFacebook(FacebookConnect fbConn,Callback callback){
		final ClientInterface client = new ClientInterface(this, callback);
		Log.d(TAG,"Facebook coba Connected " + fbConn.getNic());
		Log.d(TAG, "asdasd " + mService.getServiceContext());
		// Checks the link state for the connector's nickname and session.
		FacebookConnect.isConnected(mService.getServiceInstance(), client, fbConn.getNic(), fbConn.getSession());
	}

	/*Sends every e-mail of the users for the contact sync, with this account's pin and session*/
	public void syncEmailContact(List<User> user,Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		List<String> emails = new ArrayList<String>();
		// Users whose email list is null are skipped. All other addresses go into one flat list in
		// user order. The call is still made when the list is empty.
		for (User u : user)
			if (u.getEmails() != null)
				for (Email email : u.getEmails())
					emails.add(email.getEmail());
		FacebookConnect.syncContactWithEmail(mService.getServiceInstance(), client, CatfishService.getUserPIN(), CatfishService.getUserSession(), emails);
		Log.d(TAG, "syncEmailContact");
	}

	public void syncEmailContact(List<String> user, String nic, String session, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		// Takes the nickname and session from the caller rather than from CatfishService.
		FacebookConnect.syncContactWithEmail(mService.getServiceInstance(), client, nic, session, user);
		Log.d(TAG, "syncEmailContact:" + user);
	}

	/**
	 * Asks whether any contacts are waiting to be synced.
	 */
	public void hasContactToSync(Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		Log.d(TAG, "~~~ "+"hasContactToSync"+" ~~~");
		mService.requestContactToSync(client);
	}

	/**
	 * Raw-id counterpart of groupSendStickerMessage, with the same message type.
	 */
	public void sendGroupStickerMsg(String groupId, String msg, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		Log.d(TAG, "msg:" + msg);
		mService.sendMessageConverenceWType(client, groupId, mUser.getId(), mUser.getName(), msg, CatfishRESTAPI.MessageType.STIKER_MESSAGE_POOL);
	}

	/**
	 * Sends a friend request with msg through the service's alternate friend-request call.
	 */
	public void paytrenAddFriend(AddFriendCallback callback,String friendpin, String msg){
		final ClientInterface client = new ClientInterface(this, callback);
		mService.paytrenRequestFriend(client, mUser.getId(), friendpin, msg);
	}

	/**
	 * Same call as sendStickerStatusComment.
	 */
	public void sendStickerToComment(String userpin, String msg, long status_sequence, Callback callback) {
		final ClientInterface client = new ClientInterface(this, callback);
		mService.sendStatusComment(client, mUser.getId(), mUser.getName(), userpin, msg, status_sequence, MessageType.STIKER_MESSAGE_STATUS);
	}

	/**
	 * Requests the partner id for userpin. The result arrives through FetchIDMitraCallback.
	 */
	public void getPaytrenIDMitra(String userpin,FetchIDMitraCallback callback) {
		final ClientInterface client = new ClientInterface(this,callback);
		Log.d(TAG,"usrpin:"+userpin);
		mService.paytrenRequestIDMitra(client, userpin);
	}

	/**
	 * Compares with the arguments swapped, so lists sort in descending id order; compare("A", "B")
	 * is "B".compareTo("A"), which is positive, so "A" sorts after "B". A null id throws
	 * NullPointerException.
	 */
	public static class CompareUserId implements Comparator<User> {
		public int compare(User lhs, User rhs) {
			return rhs.getId().compareTo(lhs.getId());
		}
		/**
		 * Two comparators are equal only when they are the same object.
		 */
		public boolean equals(Object object) {
			return (this == object);
		}		
	}
}
