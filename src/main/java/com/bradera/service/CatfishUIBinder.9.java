package com.bradera.service;
import android.os.Binder;
import com.bradera.util.Log;
import java.util.ArrayList;

public class CatfishUIBinder extends Binder implements ICatfishUIBinder {
	static private final String TAG = CatfishUIBinder.class.getSimpleName(); 
	private CatfishService catfish_service = null;
	
	/**
	 * Steps passed to RestoreFriendsProfileExecutor while friends are restored one list entry at a
	 * time.
	 */
	enum RestoreFriendsServiceOP {
		RESTOREFRIENDSSERVICEOP_REQUEST_UPDATEFRDPROFILE,
		RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERACTIVITY,
		RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERDATAPROFILE,
	}
	
	/**
	 * Runs on whichever thread executes it and reads the enclosing binder's catfish_service, so
	 * that field must be set before run() or the storage and the post both fail.
	 */
	class RestoreFriendsProfileDatabaseExecutor implements Runnable {
		private ICatfishClientInterface mClientInterface = null;
		private String svr = null;
		private String mUserpin = null;
		private CatfishMessageObject cmo = null;
		private ArrayList<CatfishMessageObject> messages = null;
		private int index = 0;
		private int message_count = 0;
		
		/**
		 * Starts at the first entry (index 0). The list must be non-null, because its size is read
		 * here, and message_count is fixed at this size even if the list changes later.
		 */
		public RestoreFriendsProfileDatabaseExecutor(
				ICatfishClientInterface aClient, 
				String svr, 
				String userpin, 
				ArrayList<CatfishMessageObject> messages){
			this.svr = svr;
			mClientInterface = aClient;
			this.message_count = messages.size();
			this.messages = messages;
			mUserpin = userpin;
		}
		
		/**
		 * Same as above, but starts at the given entry, which must be within 0..size-1 when run()
		 * executes.
		 */
		public RestoreFriendsProfileDatabaseExecutor(
				ICatfishClientInterface aClient, 
				String svr, 
				String userpin, 
				ArrayList<CatfishMessageObject> messages, int index){
			this.svr = svr;
			mClientInterface = aClient;
			this.message_count = messages.size();
			this.messages = messages;
			mUserpin = userpin;
			this.index = index; 
		}
		
		@Override
		public void run() {
			// A new storage helper is created on every run, so nothing is cached between entries.
			FriendListDataStorage fds = new FriendListDataStorage(catfish_service);
			// Throws IndexOutOfBoundsException for an empty list or an index past the end.
			cmo = messages.get(index);
			// store the friend locally if not yet known
			if(!fds.isPinAFriend(cmo.userpin)){
				// This changes the object held in the shared list, so the follow-up step sees
				// senderpin equal to userpin whether or not the friend was new.
				cmo.senderpin = cmo.userpin;
				fds.addNewFriend(cmo);
			}
			
			// The profile-update step is queued for every entry, known friend or not, and gets the
			// same list and index so it works on the same entry.
			catfish_service.postToServiceHandler(
					new RestoreFriendsProfileExecutor(mClientInterface, svr, mUserpin, messages, index,
							RestoreFriendsServiceOP.RESTOREFRIENDSSERVICEOP_REQUEST_UPDATEFRDPROFILE));
			// clear
			cmo = null;
		}
	}

	public static enum ServiceERRORCode {
		NOERROR,
		SERVICEUNKNOWN,
		MESSAGENULL,
		SERVICEUNHANDLED,
		ALLREADY_A_FRIEND,
		MEMBER_NOT_ADMIN
	}

	public static enum ServiceOP {
		SERVICEOP_UNKNOWN,
		SERVICEOP_UICLIENT_PINGSERVER,
		SERVICEOP_UICLIENT_SENDMESSAGE,
		SERVICEOP_UICLIENT_SENDBCASTMESSAGE,
		SERVICEOP_UICLIENT_GETPROFILE,
		SERVICEOP_UICLIENT_GETMESSAGE,
		SERVICEOP_UICLIENT_PINGFRIEND,
		SERVICEOP_UICLIENT_SETUSERNAME,
		SERVICEOP_UICLIENT_SETUSERSTATUS,
		SERVICEOP_UICLIENT_NOTIFYWRITING,
		SERVICEOP_UICLIENT_REQUESTFRIEND_GETPROFILE,
		SERVICEOP_UICLIENT_REQUESTFRIEND,
		SERVICEOP_UICLIENT_ACCEPTFRIEND,
		SERVICEOP_UICLIENT_ACCFRD_GETPHOTO,
		SERVICEOP_UICLIENT_GETPFIINFO,
		SERVICEOP_UICLIENT_USRGRPCREATE,
		SERVICEOP_UICLIENT_USRGRPDELETE,
		SERVICEOP_UICLIENT_USRGRPINVITE,
		SERVICEOP_UICLIENT_USRGRPJOIN,
		SERVICEOP_NOTIFYFRDS_STATUSUPDATE,
		SERVICEOP_DELETE_FRIEND,
		SERVICEOP_MESSAGES_READ,
		SERVICEOP_REQUEST_UPDATEFRDPROFILE,
		SERVICEOP_REQUEST_FRIENDPROFILE,
		SERVICEOP_REQUEST_MULTIPLEFRIENDPROFILE,
		SERVICEOP_UICLIENT_CREATE_TOPIC_CONV,
		SERVICEOP_UICLIENT_SEND_MESSAGE_CONV,
		SERVICEOP_UICLIENT_DROP_TOPIC_CONV,
		SERVICEOP_UICLIENT_LEAVE_TOPIC_CONV,
		SERVICEOP_UICLIENT_DEL_CONF_MEMBER,
		SERVICEOP_UICLIENT_PROMOTE_FRIEND_IN_CONFRC,
		SERVICEOP_UICLIENT_SEND_POOL_RESPONSE,
		SERVICEOP_NOTIFYFRDS_NAMEUPDATE,
		SERVICEOP_UICLIENT_REQUEST_ALL_FRIENDPIN,
		SERVICEOP_UICLIENT_SENDLONGMESSAGE,
		SERVICEOP_UICLIENT_SENDMESSAGE_WITH_TIPE,
		SERVICEOP_UICLIENT_SENDMESSAGE_WITH_TIPE_CONVKEY,
		SERVICEOP_NOTIFYFRDS_PROFILEUPDATE,
		SERVICEOP_UICLIENT_SETUSERPROFILE,
		SERVICEOP_UICLIENT_USER_ACTIVITY,
		SERVICEOP_NOTIFYFRDS_USERACTIVITYUPDATE,
		SERVICEOP_UICLIENT_GETUSERDATAPROFILE,
		SERVICEOP_UICLIENT_GETUSERACTIVITY,
		SERVICEOP_UICLIENT_GETNICRECIPIENTNAME,
		SERVICEOP_UICLIENT_GETBLACKLISTRECIPIENTNAME,
		SERVICEOP_NIC_PROFILE_DOWNLOAD,
		SERVICEOP_UICLIENT_UPDATEREQUESTERPROFILE,
		SERVICEOP_UICLIENT_GETADVIEW,
		SERVICEOP_UICLIENT_ADCLICK,
		SERVICEOP_UICLIENT_REGISTERPHONENUMBER,
		SERVICEOP_UICLIENT_EMAIL_REG_EXCLUSIVE,
		SERVICEOP_UICLIENT_EMAIL_REG_COBRAND,
		SERVICEOP_UICLIENT_RESEND_ACTIVATION,
		SERVICEOP_UICLIENT_EMAIL_ACTIVATION,
		SERVICEOP_UICLIENT_EMAIL_REG_CHECK,
		SERVICEOP_UICLIENT_EMAIL_RESET_PASSWORD,
		SERVICEOP_UICLIENT_EMAIL_RESET_PASSWORD_ACTIVATION,
		SERVICEOP_UICLIENT_UPDATE_NIC,
		SERVICEOP_UICLIENT_EMAIL_REG_EXISTING,
		SERVICEOP_UICLIENT_GETAPPS,
		SERVICEOP_UICLIENT_VERIFYAPPS,
		SERVICEOP_UICLIENT_STREAM_GET_THUMBNAIL,
		SERVICEOP_UICLIENT_ACTIVATION_PAYTREN,
		SERVICEOP_UICLIENT_REGISTER_COBRANDING_CUSTOM,
		SERVICEOP_UICLIENT_REQUESTFRIEND_GET_INFO_CUSTOM_ID,
		SERVICEOP_UICLIENT_REQUEST_IDMITRA_USING_NIC
	
	}
	
	public enum DatabaseRequestOP {
		UNKNOWN,
		GET_ALL_FRIENDLIST,
		GET_ALL_FRIENDLIST_WITH_LIMITS,
		GET_ALL_ACTIVE_FRIENDLIST,
		GET_ALL_OFFICIALS,
		GET_ALL_PENDINGREQ,
		GET_ALL_FRIENDREQ,
		GET_ALL_NOTIFICATION,
		GET_ALL_RECENTUPDATES,
		GET_CONVERSATION,
		GET_STATCOMM_CONVERSATION,
		CHECK_IS_FRIEND,
		ADDPENDINGREQ,
		UPDATE_PENDINGREQ,
		DROP_PENDINGREQ,
		PINGFRIEND,
		IGNORE_FRIEND,
		ACCEPT_FRIEND_PARTIAL,
		ACCEPT_FRIEND_COMMIT,
		SENDMESSAGE,
		SENDBCASTMESSAGE,
		SENDBCASTVOICE,
		DELETE_CONVERSATION,
		DELETE_STATCOMM_CONVERSATION,
		DELETEPENDINGREQ,
		DELETE_ALL_RECENTUPDATES,
		DELETE_ALL_CHAT,
		DELETE_ALL_STATUSCOM,
		DELETE_FRIEND,
		NOTIFYFRD_STATUSUPDATE,
		NOTIFYFRD_MESSAGES_READ,
		UPDATE_FRIENDPROFILE,
		NOTIFYFRD_NAMEUPDATE,
		USERGROUP_CREATE,
		USERGROUP_DELETE,
		USERGROUP_JOIN,
		GET_ALL_USERGROUPS,
		GET_ALL_CONTACTS,
		GET_CONTACTS_LIKE,
		GET_CONTACTS_CATEGORY_LIKE,
		SETUSERSTATUS_DELETEOLDSTATUS,
		SET_MESSAGES_AS_READ,
		SET_STATCOMM_AS_READ,
		CREATE_TOPIC_CONV,
		SEND_CONV_MESSAGE,
		SEND_POOL_SLINK,
		GET_SINGLE_TOPICS,
		GET_ALL_TOPICS,
		GET_POOL_DISCUSS,
		GET_POOL_DISCUSS_WITH_LIMIT,
		GET_POOL_DISCUSS_COUNT,
		DROP_CONFERENCE,
		LEAVE_CONFERENCE,
		DELETE_CONFERENCE,
		CONF_USERNAMECHAGED,
		GET_CONFERENCE_MEMBER,
		SEARCH_CONFERENCE_MEMBER,
		CLEAR_CONFERENCE,
		DELETE_CONFERENCE_MEMBER,
		DELETE_INVALID_TOPIC,
		DOWNLOAD_CONFERENCE_DATA,
		ACCEPT_CONFERENCE,
		SAVE_CONFERENCE,
		CLEAR_ALL_CONFERENCE,
		PROMOTE_FRIEND_IN_CONFERENCE,
		SHARE_PHOTO_IN_CONFERENCE,
		SEND_POOL_RESPONSE,
		GET_POOL_LIKE_LIST,
		UPDATEPOOLSTATUSTOSENT,
		POOL_SET_MUTE,
		POOL_IS_MUTE,
		POOL_SET_ADMIN,
		POOL_CHANGE_TYPE,
		IS_MEMBER_ADMIN,
		CHECK_PROMOTE_NIC,
		GET_MY_PROFILE,
		SAVE_PROFILE,
		GET_USER_LIKE_LIST,
		IS_THIS_FRIEND,
		SAVE_CHAT,
		DELETE_SINGGLE_MESSAGE,
		REFRESH_ALL_GROUP_CONTACT,
		GET_CHILD_GROUP_CONTACT,
		GET_GROUP_CONTACT,
		ADD_CATEGORY,
		DELETE_CATEGORY,
		MOVE_TO_CATEGORY,
		ADD_TO_CATEGORY,
		ADD_MULTIPLE_TO_CATEGORY,
		ADD_TO_MULTIPLE_CATEGORY,
		REMOVE_FROM_CATEGORY,
		REMOVE_MULTIPLE_FROM_CATEGORY,
		REMOVE_FROM_MULTIPLE_CATEGORY,
		SET_POOL_DISCUSS_AS_READ,
		GET_SERVER_MESSAGE,
		REQUEST_ALL_FRIENDPIN_FROM_SERVER,
		AFTERSENDLONGMESSAGE,
		SEND_SVGEMOTION,
		DISABLE_STATUS_BUTTON,
		GET_FRIEND_ALIAS,
		NIC_PROFILE,
		STORE_NIC_PROFILE_CACHE,
		NIC_PROFILE_UPDATE,
		UPDATE_PROGRESS_DOWNLOAD_STATUS_COMMENT,
		UPDATE_PROGRESS_DOWNLOAD_POOL,
		UPDATE_PROGRESS_UPLOAD_STATUS_COMMENT,
		UPDATE_PROGRESS_UPLOAD_POOL,
		UPDATE_PROGRESS_UPLOAD_CHAT,
		GET_ALL_GALLERY_PHOTO,
		GET_ALL_GALLERY_VOICE,
		GET_ALL_GALLERY_VIDEO,
		GET_ALL_GALLERY_OTHER,
		GET_ALL_GALLERY_TIME,
		GET_ALL_GALLERY_POOL,
		GET_ALL_GALLERY_STATUS,
		GET_ALL_GALLERY_PRIVATE_MESSAGE,
		GET_ALL_GALLERY_POOL_TIME,
		GET_ALL_GALLERY_STATUS_TIME,
		GET_ALL_GALLERY_PRIVATE_MESSAGE_TIME,
		GET_ALL_GALLERY_TO_SELECTED,
		GET_ALL_GALLERY_POOL_TO_SELECTED,
		GET_ALL_GALLERY_PRIVATE_MESSAGE_TO_SELECTED,
		GET_ALL_GALLERY_STATUS_COMMENT_TO_SELECTED,
		GET_ALL_GALLERY_BY_TIME,
		GET_ALL_GALLERY_BY_POOL,
		GET_ALL_GALLERY_BY_STATUS,
		GET_ALL_GALLERY_BY_PRIVATE_MESSAGE,
		GET_ALL_GALLERY_BY_STATUS_TIME,
		GET_ALL_GALLERY_BY_PRIVATE_MESSAGE_TIME,
		GET_ALL_GALLERY_BY_POOL_TIME,
		REMOVE_GALLERY,
		REMOVE_ALL_GALLERY,
		GET_SINGLE_DISCUSS,
		GET_SINGLE_MESSAGE,
		GET_ALL_MULTIMEDIA_DATA_POOL,
		GET_CHAT_MULTIMEDIA,
		MULTIPLE_DELETE_FRIEND,
		MULTIPLE_MOVE_FRIEND,
		SEND_NIC_MESSAGE,
		GET_NIC_MESSAGE,
		DELETE_NIC_MESSAGE,
		NOTIFYFRD_PROFILEUPDATE,
		SAVE_USER_ACTIVITY,
		NOTIFYFRD_USERACTIVITYUPDATE,
		SAVE_DATA_PROFILE,
		SAVE_DOWNLOADED_USER_ACTIVITY,
		CEK_OUR_DATAPROFILE,
		SENDMESSAGE_WITHTIPE,
		CHANGE_POOL_TITLE,
		CHANGE_POOL_TOPIC_MESSAGE,
		IGNORE_ALL_FRIEND,
		ACCEPT_ALL_FRIEND,
		SAVE_PROFILE_BYUSER,
		UPLOAD_FIZZLINK_LIST,
		DELETE_SINGLE_FIZZLINK,
		STORE_FIZZLINK_FROM_RECIPIENT,
		GET_LAST_TIMESTAMP,
		GET_FRIEND_PROFILEINFO_DB,
		UPDATE_RECIPIENTNAME_NICMSG,
		RESENDINGADDREQ,
		UPDATE_RECIPIENTNAME_BLACKLISTNIC,
		GET_NIC_MESSAGE_CONV,
		UPDATE_STICKER_AUTOPLAY,
		UPDATE_STICKER_AUTOPLAYPOOL,
		UPDATE_FRIEND_REQUESTER_PROFILE,
		UPDATE_ALL_FRIENDS,
		UPDATE_STATUS_FRIENDS,
		UPDATE_PHOTO_FRIENDS,
		UPDATE_FRIEND_PHOTOUPDATE_MARK,
		UPDATE_FRIEND_STATUSUPDATE_MARK,
		GET_PENDING_TOPICS,
		GET_UNREAD_STATUS_COMMENT_COUNT,
		GET_USER_CATEGORIES, 
		GET_EVENT_DIALOG, 
		SET_CHAT_DRAFT,
		GET_CHAT_DRAFT,
		SET_GROUP_CONV_DRAFT,
		GET_GROUP_CONV_DRAFT,
		GET_CONTACT_TO_SYNC,
		GET_LINK_PREVIEW_FROM_UPDATES_DATA
	}
	
	/* enum untuk StringMessage long*/
	public enum LongMessageOperation {
		CREATEJSONMESSAGE_POOL,
		CONCATEJSONMESSAGE,
		CREATEJSONMESSAGE_CHAT,
		CREATEJSONMESSAGE_POOL_SENDVIADS,
		CREATEJSONMESSAGE_CHAT_SENDVIADS
	}

	/**
	 * Callback step that is posted to the main handler after an alias was stored.
	 */
	public static class CUIInvokeOnSetFriendAlias implements Runnable {
		private final String mFriendPin;
		private final String mFriendAlias;
		private int mUseAlias;
		private final ICatfishClientInterface mIfClient;
		
		public CUIInvokeOnSetFriendAlias(ICatfishClientInterface client, String friendpin, String friendalias, int usealias){
			mFriendPin = friendpin;
			mFriendAlias = friendalias;
			mUseAlias = usealias;
			mIfClient = client;
		}
		
		@Override
		public void run() {
			// The callback is skipped if the client has already finished, so a client that has
			// closed is not called.
			if(!mIfClient.isFinish())
				mIfClient.onSetFriendAlias(mFriendPin, mFriendAlias, mUseAlias);
		}
	}
	
	/**
	 * Stores a friend's alias on the thread that runs it. The client is told only through the main
	 * handler.
	 */
	public static class CUISetFriendAlias implements Runnable {
		private final CatfishService mService;
		private final String mFriendPin;
		private final String mFriendAlias;
		private final ICatfishClientInterface mIfClient;
		private int mUseAlias;
		
		public CUISetFriendAlias(CatfishService svc, ICatfishClientInterface client, String friendpin, String friendalias, int usealias){
			mService = svc;
			mFriendPin = friendpin;
			mFriendAlias = friendalias;
			mIfClient = client;
			mUseAlias = usealias;
		}
		
		@Override
		public void run() {
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			boolean result = fds.setFriendAlias(mFriendPin, mFriendAlias, mUseAlias);
			
			// The client is notified only on success. A failed store gives no callback.
			if(result)
				mService.postToMainHandler(
						new CUIInvokeOnSetFriendAlias(mIfClient, mFriendPin, mFriendAlias, mUseAlias));
		}
	}
	
	/**
	 * Marks a friend's status comments as read. The result is only logged, and the client is not
	 * called back either way.
	 */
	public static class CUISetUnreadStatusComment implements Runnable {
		private final CatfishService mService;
		private final String mFriendPin;
		private final ICatfishClientInterface mIfClient;
		
		public CUISetUnreadStatusComment(CatfishService svc, ICatfishClientInterface client, String friendpin){
			mService = svc;
			mFriendPin = friendpin;
			mIfClient = client; 
		}

		@Override
		public void run() {
			FriendListDataStorage fds = new FriendListDataStorage(mService);
			boolean result = fds.updateFriendStatCommRead(mFriendPin);
			
			if(result){
				Log.d(TAG, "~~~ Success CUISetUnreadStatusComment");
			}else{
				Log.d(TAG, "~~~ Error CUISetUnreadStatusComment");
			}
		}
		
	}
}
