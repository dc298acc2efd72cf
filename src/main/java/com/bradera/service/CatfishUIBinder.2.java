package com.bradera.service;

import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Environment;
import com.bradera.service.uidbexec.CUIDBGetAllFriendExecutor;
import com.bradera.service.uidbexec.CUIDBGetChatConvExecutor;
import com.bradera.service.uidbexec.CUIDBGetChatConvWithLimitExecutor;
import com.bradera.service.uidbexec.CUIDBGetFriendExecutor;
import com.bradera.service.uidbexec.CUIDBGetGroupExecutor;
import com.bradera.service.uidbexec.CUIDBNotifyMessageReadExecutor;
import com.bradera.service.uidbexec.CUIDBSendPINGFriendExecutor;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.service.uidbexec.CUIGetFriendProfileDBExecutor;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.service.uisvcexec.GetUserActivityExecutor;
import com.bradera.service.uisvcexec.GetUserDataProfileExecutor;
import com.bradera.service.uisvcexec.UpdateFriendProfileExecutor;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

import java.io.File;

/**
 * Binder handed to UI clients. Each method fills a pooled CatfishMessageObject and posts an
 * executor to the service's DB or service handler, then returns before that work runs. Executors
 * given clibinder report back through it.
 */
public class CatfishUIBinder extends Binder implements ICatfishUIBinder 
{
	private final static String TAG = CatfishUIBinder.class.getSimpleName();
	private CatfishService catfish_service = null;

	
	@Override
	public void pingFriend(ICatfishClientInterface clibinder, String userpin, String recipient) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		// A null message marks this request as a ping.
		cmobj.message = null; // NULL for PING

		// Every ping gets a fresh sequence from uniqueMonotonicSequence().
		cmobj.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		
		catfish_service.postToDBHandler(
				new CUIDBSendPINGFriendExecutor(this,clibinder, cmobj));		
	}

	@Override
	public void sendSVGEmotion(ICatfishClientInterface clibinder, String userpin,
			String recipient, String message, String repokey, String filename) {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.e(TAG,"DBCAST RECEIVE: " + "media not mounted in is state: " + state + ":DROP !!!" );
			return;
		}
		
		final String mParentPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
				"/Android/data/com.obbenex.paytrenmessenger/tempelan";
		
		// filename may contain subdirectories, so the parent to create is the directory that holds
		// the final file, not always mParentPath.
		File newf = new File(mParentPath + "/" + filename);
		File parent =  newf.getParentFile();
		if (!parent.exists() && !parent.mkdirs()) {
			Log.e(TAG,"DBCAST RECEIVE: " + "Path to file could not be created." );
			return;
		}
		
		// The pooled object is obtained only after the storage and directory checks, so the early
		// returns leave nothing to recycle. Those returns also send no callback to clibinder.
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		
		// File.length() is 0 when the file does not exist, so a missing file is sent with size
		// "0".
		int size = (int) (new File(mParentPath + "/" + filename)).length(); 
		
		String json_message = "{ \"svgemoticon\": { \"kode\":\"" + message + "\", \"repokey\":\"" + repokey
				+ "\", \"filename\":\"" + filename + "\", \"size\":\"" + size + "\" } }";
		cmobj.message = json_message;
		
		cmobj.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		cmobj.messagetype = CatfishRESTAPI.MessageType.SVG_EMOTICONS;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.SEND_SVGEMOTION));
	}
	
	
	@Override
	public void setUserName(ICatfishClientInterface clibinder, String userpin, String username) {		
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = null;
		cmobj.message = username;
		
		CatfishPreferences sp = CatfishService.getCatfishPreferences();
		// Read the stored name before it is overwritten below, so the DB executor gets the
		// previous name in old_username. It is empty when none was ever stored.
		String old_username = sp.getString("username", "");
		
		cmobj.old_username = old_username;

		/* first, set in local database */
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj.getRefCopy(), DatabaseRequestOP.CONF_USERNAMECHAGED));	
		
		/* now buffer this on the service handler */	
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,clibinder, CatfishService.getCurrentServerHost(), cmobj.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_SETUSERNAME));
		
		// The new name is committed only after both requests are posted, so the old value read
		// above stays consistent with what they carry.
		SharedPreferences.Editor spe = sp.edit();
		spe.putString("username", username); spe.commit();
		
		cmobj.recycle();		
	}

	@Override
	public void setUserStatus(ICatfishClientInterface clibinder, String userpin, String userstatus) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = null;
		cmobj.message = userstatus;
		
		CatfishPreferences sp = CatfishService.getCatfishPreferences();
		
		long userstatusseq = CatfishRESTAPI.uniqueMonotonicSequence();
		cmobj.sequence = userstatusseq;
		// Keep the sequence of the status being replaced, read before it is overwritten below. It
		// is 0 when no status was ever stored.
		cmobj.object_sequence = sp.getLong("userstatus_seq", 0);
		
		SharedPreferences.Editor spe = sp.edit();
		// Status and its new sequence are committed together, before the DB request is posted.
		spe.putString("userstatus", userstatus); spe.putLong("userstatus_seq", userstatusseq); spe.commit();
		
		/* set in local database, delete the previous status */
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.SETUSERSTATUS_DELETEOLDSTATUS));
	}

	@Override
	public void updateUserStatus(ICatfishClientInterface clibinder, String userpin, String userstatus) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = null;
		cmobj.message = userstatus;
		
		CatfishPreferences sp = CatfishService.getCatfishPreferences();
		// Reuses the sequence saved by setUserStatus instead of creating a new one, so this update
		// refers to that status. It is 0 if no status has been set.
		cmobj.sequence = sp.getLong("userstatus_seq", 0);

		catfish_service.postToServiceHandler(
					new CUIServiceExecutor(this,clibinder, CatfishService.getCurrentServerHost(), cmobj, ServiceOP.SERVICEOP_UICLIENT_SETUSERSTATUS));		
	}
	
	@Override
	public void getFriendNameFromServer(ICatfishClientInterface clibinder, String senderpin, String recipient, long timestamp, String message) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.senderpin = senderpin;
		cmobj.recipient = recipient;
		// The timestamp travels in the sequence field.
		cmobj.sequence = timestamp;
		cmobj.message = message;

		Log.d(TAG, "----get recipientname post to server---");

		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,clibinder, CatfishService.getCurrentServerHost(),cmobj, ServiceOP.SERVICEOP_UICLIENT_GETNICRECIPIENTNAME));
	}
	
	@Override
	public void notifyWriting(ICatfishClientInterface clibinder, String userpin, String recipient) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		// A null message marks this as a writing notification.
		cmobj.message = null; // NULL for WRITING
		
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,clibinder, CatfishService.getCurrentServerHost(),cmobj, ServiceOP.SERVICEOP_UICLIENT_NOTIFYWRITING));		
	}
	
	@Override
	public void resendingRequestFriend(ICatfishClientInterface clibinder, String userpin, String recipient, String message) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		cmobj.message = message;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.RESENDINGADDREQ));

		// The DB request is posted first, then the profile request for the same recipient.
		requestUpdateNicProfile(clibinder,cmobj.recipient);
	}
	
	@Override
	public void requestFriend(ICatfishClientInterface clibinder, String userpin, String recipient, String message) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		cmobj.message = message;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.ADDPENDINGREQ));

		// The DB request is posted first, then the profile request for the same recipient.
		requestNicProfile(clibinder,cmobj.recipient);
	}
	
	@Override
	public void paytrenRequestFriend(ICatfishClientInterface clibinder,
			String userpin, String recipient, String message) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		cmobj.message = message;
	
		// Uses a fixed host instead of CatfishService.getCurrentServerHost(), unlike the other
		// service requests.
		catfish_service.postToServiceHandler(
					new CUIServiceExecutor(this,clibinder, "203.0.113.3:8000",cmobj, ServiceOP.SERVICEOP_UICLIENT_REQUESTFRIEND_GET_INFO_CUSTOM_ID));
	}
	
	@Override
	public void paytrenRequestIDMitra(ICatfishClientInterface clibinder,
			String userpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
	
		// Same fixed host as paytrenRequestFriend.
		catfish_service.postToServiceHandler(
					new CUIServiceExecutor(this,clibinder, "203.0.113.3:8000",cmobj, ServiceOP.SERVICEOP_UICLIENT_REQUEST_IDMITRA_USING_NIC));
	}
	
	@Override
	public void acceptFriend(ICatfishClientInterface clibinder, String userpin, String recipient, long timestamp) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		cmobj.message = null;
		// The timestamp travels in the sequence field.
		cmobj.sequence = timestamp;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.ACCEPT_FRIEND_PARTIAL));	
	}

	@Override
	public void acceptAllFriend(ICatfishClientInterface clibinder) {
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, DatabaseRequestOP.ACCEPT_ALL_FRIEND));
	}
	
	@Override
	public void ignoreFriend(ICatfishClientInterface clibinder, String userpin, String sender) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.senderpin = sender;
		cmobj.message = null;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.IGNORE_FRIEND));		
	}
	
	@Override
	public void ignoreAllFriend(ICatfishClientInterface clibinder) {
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, DatabaseRequestOP.IGNORE_ALL_FRIEND));
	}
	
	@Override
	public void deleteFriend(ICatfishClientInterface clibinder, String userpin, String friendpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = friendpin;
		cmobj.message = null;
		// The key is userpin + ":" + friendpin, e.g. user "111" and friend "222" give "111:222".
		// Swapping the arguments gives a different key.
		cmobj.conversation_key = userpin + ":" + friendpin;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.DELETE_FRIEND));
	}
	
	@Override
	public void notifyFriendsUserstatusUpdate(ICatfishClientInterface clibinder, String userpin, String username, String userstatus) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.userstatus = userstatus;
		cmobj.username = username;
		
		CatfishPreferences sp = CatfishService.getCatfishPreferences();
		// Sends the sequence of the currently stored status, or 0 if none is stored.
		long userstatusseq = sp.getLong("userstatus_seq", 0);
		cmobj.sequence = userstatusseq;

		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.NOTIFYFRD_STATUSUPDATE));	
	}

	@Override
	public void notifyFriendsUsernameUpdate(ICatfishClientInterface clibinder, String userpin, String username) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.username = username;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.NOTIFYFRD_NAMEUPDATE));	
	}
	
	@Override
	public void notifyFriendsProfileUpdate(ICatfishClientInterface clibinder, String userpin, String username, String profile) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.username = username;
		cmobj.data_json = profile;

		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.NOTIFYFRD_PROFILEUPDATE));	
	}
	
	@Override
	public void notifyMessagesRead(ICatfishClientInterface clibinder, String userpin, String friendpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = friendpin;
		cmobj.message = null;
		
		// This executor receives neither this binder nor clibinder, so no result goes back to the
		// client.
		catfish_service.postToDBHandler(
				new CUIDBNotifyMessageReadExecutor(cmobj));
	}

	@Override
	public void setMessagesAsRead(ICatfishClientInterface clibinder, String userpin, String friendpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = friendpin;
		cmobj.message = null;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.SET_MESSAGES_AS_READ));	
	}
	
	@Override
	public void setStatCommAsRead(ICatfishClientInterface clibinder, String ownerpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		// Only the owner pin is set. The executor gets no user or recipient.
		cmobj.object_owner = ownerpin;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.SET_STATCOMM_AS_READ));	
	}
	
	/**
	 * usePriority picks the high-priority DB queue; otherwise the request joins the normal queue.
	 */
	@Override
	public void requestFriendList(ICatfishClientInterface clibinder, boolean usePriority) {
		if (usePriority)
			catfish_service.postHighPrioToDBHandler(new CUIDBGetAllFriendExecutor(clibinder));
		else				
			catfish_service.postToDBHandler(new CUIDBGetAllFriendExecutor(clibinder));
	}
	
	@Override
	public void requestFriendList(ICatfishClientInterface clibinder) {
		requestFriendList(clibinder,false);
	}
	
	@Override
	public void requestFriendListWithLimits(ICatfishClientInterface clibinder) {
		// The true argument selects the limited variant of the friend list query.
		catfish_service.postToDBHandler(new CUIDBGetAllFriendExecutor(clibinder,true));
	}

	@Override
	public void getFriend(ICatfishClientInterface clibinder, String friendpin) {
		catfish_service.postToDBHandler(new CUIDBGetFriendExecutor(clibinder,friendpin));
	}

	@Override
	public void getGroup(ICatfishClientInterface clibinder, String groupKey) {
		catfish_service.postToDBHandler(new CUIDBGetGroupExecutor(clibinder,groupKey));
	}
	
	@Override
	public void requestPendingReqList(ICatfishClientInterface clibinder) {
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, DatabaseRequestOP.GET_ALL_PENDINGREQ));			
	}
	
	@Override
	public void requestFriendReqList(ICatfishClientInterface clibinder) {
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, DatabaseRequestOP.GET_ALL_FRIENDREQ));			
	}
	
	@Override
	public void requestFriendProfile(ICatfishClientInterface clibinder, String friendpin) {
		// A null friendpin is ignored, and the client gets no callback.
		if (friendpin == null)
			return;
		catfish_service.postToDBHandler(
				new CUIGetFriendProfileDBExecutor(this,clibinder, friendpin,DatabaseRequestOP.GET_FRIEND_PROFILEINFO_DB));
	}
	
	@Override
	public void deletePendingRequest(ICatfishClientInterface clibinder, String recipient) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		// Only recipient identifies the pending request; userpin is left null.
		cmobj.userpin = null;
		cmobj.recipient = recipient;
		cmobj.message = null;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.DELETEPENDINGREQ));	
	}
	
	@Override
	public void requestChatConversation(ICatfishClientInterface clibinder, String conversation_key, boolean isNeedCount, boolean usePriority) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.conversation_key = conversation_key;
		cmobj.is_need_count = isNeedCount;
		
		if (usePriority)
			catfish_service.postHighPrioToDBHandler(
					new CUIDBGetChatConvExecutor(clibinder, cmobj));	
		else
			catfish_service.postToDBHandler(
					new CUIDBGetChatConvExecutor(clibinder, cmobj));	
	}
	
	@Override
	public void requestChatConversation(ICatfishClientInterface clibinder, boolean isNeedCount, String conversation_key) {
		requestChatConversation(clibinder,conversation_key,isNeedCount,false);
	}

	@Override
	public void requestChatConvWithLimit(ICatfishClientInterface clibinder, String conversation_key, long timestamp, int limit, boolean usePriority) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.conversation_key = conversation_key;
		cmobj.timestamp = timestamp;
		// timestamp and limit are passed to the executor unchanged; no range check is done here.
		cmobj.limit = limit;
		
		if (usePriority)
			catfish_service.postHighPrioToDBHandler(
					new CUIDBGetChatConvWithLimitExecutor(clibinder, cmobj));			
		else catfish_service.postToDBHandler(
				new CUIDBGetChatConvWithLimitExecutor(clibinder, cmobj));
	}

	@Override
	public void requestChatConvWithLimit(ICatfishClientInterface clibinder, String conversation_key, long timestamp, int limit) {
		requestChatConvWithLimit(clibinder,conversation_key,timestamp,limit,false);		
	}

	@Override
	public void deleteChatConversation(ICatfishClientInterface clibinder, String userpin, String friendpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		// Same "userpin:friendpin" key format as deleteFriend.
		cmobj.conversation_key = userpin + ":" + friendpin;
		cmobj.recipient = friendpin;
				
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.DELETE_CONVERSATION));				
	}
	
	@Override
	public void requestAllRecentUpdates(ICatfishClientInterface clibinder) {
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, DatabaseRequestOP.GET_ALL_RECENTUPDATES));
	}
	
	@Override
	public void deleteAllRecentUpdates(ICatfishClientInterface clibinder) {
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, DatabaseRequestOP.DELETE_ALL_RECENTUPDATES));
	}

	@Override
	public void requestUpdateFriendProfile(ICatfishClientInterface clibinder, String userpin, String friendpin) {
		Log.e(TAG,"request friend update");
		// Three separate requests are posted in this order, each with its own executor.
		catfish_service.postToServiceHandler(
				new UpdateFriendProfileExecutor(this,catfish_service, CatfishService.getCurrentServerHost(), clibinder,userpin, friendpin));	

		catfish_service.postToServiceHandler(
				new GetUserActivityExecutor(this,catfish_service, CatfishService.getCurrentServerHost(), clibinder,userpin, friendpin));	

		catfish_service.postToServiceHandler(
				new GetUserDataProfileExecutor(this,catfish_service, CatfishService.getCurrentServerHost(), clibinder,userpin, friendpin));
	}

	@Override
	public void uploadProfilePhoto(ICatfishClientInterface clibinder, String userpin, File inputFile) {
		
		catfish_service.postToServiceHandler(
	   			new PPFUploadExecutor(catfish_service, CatfishService.getCurrentServerHost(), userpin, inputFile),
	   			2);
	   	
	}
	
}
