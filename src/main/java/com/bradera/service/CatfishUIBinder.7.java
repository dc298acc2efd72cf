package com.bradera.service;

import android.content.Context;
import android.os.Binder;
import com.bradera.pool.PoolPrivilegeExecutor;
import com.bradera.service.uidbexec.CUIDBGetActiveChatExecutor;
import com.bradera.service.uidbexec.CUIDBGetOfficials;
import com.bradera.service.uidbexec.CUIDBStreamThumbUpdate;
import com.bradera.service.uidbexec.CUIDBUpdateOpen;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.sticker.IStickerClientInterface;
import com.bradera.util.Log;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Binder-side entry points for UI clients. Each call fills a CatfishMessageObject and queues an
 * executor on the service's DB or service handler, so results come back later through
 * catfish_client rather than as return values.
 */
public class CatfishUIBinder extends Binder implements ICatfishUIBinder {
	private static final String TAG=CatfishUIBinder.class.getSimpleName();
	private CatfishService catfish_service=null;	

	@Override
	public void saveMessageFizzlinkToDb(ICatfishClientInterface catfish_client, String userpin, String recipient, String sender, String message, CatfishRESTAPI.MessageType messagetype, Context context, int source, long statususerSequence) {
		CatfishMessageObject msg=new CatfishMessageObject();
		msg.userpin=userpin;
		msg.recipient=recipient;
		msg.message=message;
		// This sequence is also handed to getSlink as sequenceDB, which ties the stored row to the
		// slink fetch that follows.
		msg.sequence=CatfishRESTAPI.uniqueMonotonicSequence();
		msg.username=sender;
		msg.messagetype=messagetype;
		msg.source = source;
		msg.object_sequence = statususerSequence;
		// The store request is posted before getSlink posts its own executor to the same DB
		// handler, so the row for msg.sequence is queued first.
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, 
								DatabaseRequestOP.STORE_FIZZLINK_FROM_RECIPIENT));
		Log.e(TAG,"message content:"+message);
		String convkey = null;
		if(source == 0){
			convkey=userpin+":"+recipient;
		} else if (source == 1){
			convkey="sc:" + recipient + ":" + String.valueOf(statususerSequence);
		}
		// convkey depends on source. With source 0, userpin "A1" and recipient "B2" give "A1:B2".
		// With source 1, recipient "B2" and statususerSequence 77 give "sc:B2:77". Any other
		// source leaves it null. The message JSON must carry a numeric "objsequence", or
		// Long.parseLong throws before anything reaches getSlink. recipient is passed in the
		// imageThumbnailMessage slot.
		getSlink(catfish_client, context, getSlinkFromJson(message,"objowner"), Long.parseLong(getSlinkFromJson(message,"objsequence")), getSlinkFromJson(message,"datapath"), message, source, recipient,convkey,msg.sequence,statususerSequence);
	}
	

	@Override
	public void getSlink(ICatfishClientInterface catfish_client, Context context, String objowner, long objsequence, String datapath, String message, int source,String imageThumbnailMessage, String convkey, long sequenceDB,long statussequence) {
		catfish_service.postToDBHandler(new BraderaGetSlinkExecutor(catfish_service,catfish_client,context, CatfishService.getCurrentServerHost(), objowner, objsequence, datapath,message,source,imageThumbnailMessage, convkey, sequenceDB,statussequence));		
	}


	/**
	 * Returns null when the key is absent, when isi is not valid JSON, or on any other exception,
	 * which is logged and swallowed. The special key "data" prefers "imagepath" over "datapath".
	 * For example, {"imagepath":"x","datapath":"y"} gives "x", and {"datapath":"y"} gives "y".
	 */
	public String getSlinkFromJson(String isi,String what){
		String slink=null;
		try {
			JSONObject jsonSlink= new JSONObject(isi);
			if(what.compareTo("data")==0){
				if (jsonSlink.has("imagepath")){
					slink=(jsonSlink.getString("imagepath"));
				} else if (jsonSlink.has("datapath")){
					slink=(jsonSlink.getString("datapath"));
				}

			}else {
				if (jsonSlink.has(what)){
					slink=(jsonSlink.getString(what));
					Log.e(TAG, "slink:@"+what+"@ datae:"+slink);
				}	
			}
		} catch (Exception e) {
			Log.e(TAG, "Error: "+e.toString());
		}
		return slink;
	}	

	@Override
	public void refreshAllCategoryContact(ICatfishClientInterface catfish_client) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, DatabaseRequestOP.REFRESH_ALL_GROUP_CONTACT));
		
	}

	
	@Override
	public void saveMessageFizzlinkToDbForPool(ICatfishClientInterface catfish_client, String senderpin, String sendername, ArrayList<String> topic_keys, String message, int messagetype, Context context, int source) {
		// Only SHARE_SLINK_AT_POOL is handled; every other message type returns without doing
		// anything.
		if(messagetype == CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL.ordinal()){
			Log.d(TAG,"message"+message);
			String slink=getSlinkFromJson(message,"slink");
			// If the message already carries an slink, it goes straight to the conferences.
			// Otherwise each topic is stored and fetched separately below.
			if (slink != null){
				shareMessageToConferences(catfish_client, topic_keys, senderpin, sendername, message, messagetype);
			} else {
				//send to all pools
				for (String topic_key:topic_keys){
					CatfishMessageObject msg=new CatfishMessageObject();
					msg.userpin=senderpin;
					msg.username=sendername;
					msg.topic_key=topic_key;
					msg.sequence=CatfishRESTAPI.uniqueMonotonicSequence();
					msg.message=message;
					msg.messagetype=CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL;
					msg.source = source;
					catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, 
											DatabaseRequestOP.STORE_FIZZLINK_FROM_RECIPIENT));
					// For pool messages the thumbnail argument is null, the topic key stands in
					// for convkey, and statussequence is 0. As above, "objsequence" must parse as
					// a long.
					getSlink(catfish_client, context, getSlinkFromJson(message,"objowner"),Long.parseLong(getSlinkFromJson(message,"objsequence")), getSlinkFromJson(message,"datapath"), message, source,null,topic_key,msg.sequence,0);
				}
			}
		}	
	}

	
	@Override
	public void setPoolMute(ICatfishClientInterface catfish_client, String topicKey, boolean isMute) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = topicKey;
		msg.isMute = isMute;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, 
								DatabaseRequestOP.POOL_SET_MUTE));		
	}

	
	@Override
	public void isPoolMute(ICatfishClientInterface catfish_client, String topicKey) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = topicKey;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, 
								DatabaseRequestOP.POOL_IS_MUTE));
		
	}


	@Override
	public void stickerDownloadStickerPackage(ICatfishClientInterface catfish_client, final Context context, final String stickerPackageId, final String stickerPackageName) {
	}

	@Override
	public void stickerDownload(final IStickerClientInterface catfish_client, final Context context, final String stickerId) {
	}

	@Override
	public void requestNicProfile(ICatfishClientInterface catfish_client, String pin) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.userpin = pin;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, DatabaseRequestOP.NIC_PROFILE));
	}
	
	public void requestUpdateNicProfile(ICatfishClientInterface catfish_client, String pin){
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.userpin = pin;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, DatabaseRequestOP.NIC_PROFILE_UPDATE));
	}

	@Override
	public void updateStickerAutoPlayPool(ICatfishClientInterface catfish_client, String senderpin, CatfishRESTAPI.MessageType messageType) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = senderpin;
		msg.messagetype = messageType;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, DatabaseRequestOP.UPDATE_STICKER_AUTOPLAYPOOL));
	}

	@Override
	public void updateFriendRequesterProfile(ICatfishClientInterface catfish_client, String requesterPin) {
		// The profile update goes to the service handler first. The NIC profile update on the next
		// line is queued separately on the DB handler.
		CatfishMessageObject msg = CatfishMessageObject.obtain(requesterPin);
		catfish_service.postToServiceHandler(new CUIServiceExecutor(this, catfish_client, CatfishService.getCurrentServerHost(), msg, ServiceOP.SERVICEOP_UICLIENT_UPDATEREQUESTERPROFILE));
		requestUpdateNicProfile(catfish_client, requesterPin);
	}

	@Override
	public void checkIsFriend(ICatfishClientInterface catfish_client, String friendPin) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.recipient = friendPin;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, DatabaseRequestOP.CHECK_IS_FRIEND));
	}

	@Override
	public void checkPromoteNic(ICatfishClientInterface catfish_client, String friendPin, String chatRoomId) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.recipient = friendPin;
		msg.topic_key = chatRoomId;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, DatabaseRequestOP.CHECK_PROMOTE_NIC));
	}

	@Override
	public void requestUpdateAllFriend(ICatfishClientInterface catfish_client, String userpin) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, DatabaseRequestOP.UPDATE_ALL_FRIENDS));
	}
	
	@Override
	public void resetChatNotifList(ICatfishClientInterface catfish_client) {
		// These reset calls act on the service directly instead of queuing work, and
		// catfish_client is not used.
		catfish_service.resetArrayForNotifChat();
	}
	@Override
	public void resetOfficialMessageNotifList(ICatfishClientInterface catfish_client) {
		catfish_service.resetArrayForNotifOfficialMessage();
	}

	@Override
	public void resetPoolNotifList(ICatfishClientInterface catfish_client) {
		catfish_service.resetArrayForNotifPool();
	}

	@Override
	public void requestMigrateKey(ICatfishClientInterface catfish_client) {
	}

	@Override
	public void requestFriendAlias(ICatfishClientInterface catfish_client, CatfishMessageObject cmo) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, cmo, DatabaseRequestOP.GET_FRIEND_ALIAS));
	}

	@Override
	public void registerPhoneNumber(ICatfishClientInterface ccclient, String phoneNo, String pin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.phoneNumber=phoneNo;
		msg.userpin=pin;
		// The executor receives getRefCopy() and msg itself is recycled on the next line. Keep the
		// recycle after the post, and don't hand msg itself to the executor.
		catfish_service.postToServiceHandler(new CUIServiceExecutor(this,ccclient, CatfishService.getCurrentServerHost(),msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_REGISTERPHONENUMBER));
		msg.recycle();
	}

	@Override
	public void registerEmailExclusive(ICatfishClientInterface ccclient, String emailReg, String userkey, String imei) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = emailReg;
		msg.password = userkey;
		msg.imei = imei;
		// Registration and account calls go to getRegistrationServer(); the other service calls in
		// this class use getCurrentServerHost().
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,ccclient, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_REG_EXCLUSIVE));
		msg.recycle();
	}

	@Override
	public void registerEmailCobrand(ICatfishClientInterface ccclient, String emailReg, String userkey, String imei) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = emailReg;
		msg.password = userkey;
		msg.imei = imei;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,ccclient, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_REG_COBRAND));
		msg.recycle();
	}

    @Override
    public void registerEmailCobrandExisting(ICatfishClientInterface ccclient, String emailReg, String userkey, String imei) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.email = emailReg;
        msg.password = userkey;
        msg.imei = imei;
        catfish_service.postToServiceHandler(
                new CUIServiceExecutor(this,ccclient, CatfishService.getRegistrationServer(),
                        msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_REG_EXISTING));
        msg.recycle();
    }

	@Override
	public void activateUser(ICatfishClientInterface ccclient, String emailCode, String userkey) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = emailCode;
		// The userkey argument is sent in the code field, while emailCode goes in email.
		msg.code = userkey;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,ccclient, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_ACTIVATION));
		msg.recycle();
	}

	@Override
	public void verifyRegister(ICatfishClientInterface ccclient, String emailReg, String userkey, String imei) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = emailReg;
		msg.password = userkey;
		msg.imei = imei;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,ccclient, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_REG_CHECK));
		msg.recycle();
	}

	@Override
	public void updateNic(ICatfishClientInterface ccclient, String emailReg, String userkey, String imei) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = emailReg;
		msg.password = userkey;
		// The imei argument is sent in the nic field, not in imei.
		msg.nic = imei;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,ccclient, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_UPDATE_NIC));
		msg.recycle();
	}

	@Override
	public void resetPassword(ICatfishClientInterface catfish_client, String userkey) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		// The userkey argument is sent as the email.
		msg.email = userkey;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,catfish_client, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_RESET_PASSWORD));
		msg.recycle();
	}

	@Override
	public void resetPasswordActivation(ICatfishClientInterface catfish_client, String emailCode, String userkey, String newPassword) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = emailCode;
		msg.password = userkey;
		// userkey goes in password and newPassword goes in email_code.
		msg.email_code = newPassword;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,catfish_client, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_RESET_PASSWORD_ACTIVATION));
		msg.recycle();
	}

    @Override
    public void resendActivation(ICatfishClientInterface catfish_client, String emailCode, String userkey) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.email = emailCode;
        msg.password = userkey;
        catfish_service.postToServiceHandler(
                new CUIServiceExecutor(this,catfish_client, CatfishService.getRegistrationServer(),
                        msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_RESEND_ACTIVATION));
        msg.recycle();
    }

	@Override
	public void requestActiveChatFriendList(ICatfishClientInterface catfish_client) {
		catfish_service.postToDBHandler(new CUIDBGetActiveChatExecutor(catfish_client));
	}

	@Override
	public void requestOfficalsList(ICatfishClientInterface catfish_client) {
		catfish_service.postToDBHandler(new CUIDBGetOfficials(catfish_client));
	}

	@Override
	public void updateStreamThumbnailDownload(ICatfishClientInterface catfish_client, String slink, int status) {
		CUIDBStreamThumbUpdate cmsg=new CUIDBStreamThumbUpdate(catfish_client,slink,status);
		// Unlike most calls here, this one runs as a plain runnable on the DB thread, without a
		// CUIDatabaseRequestExecutor.
		catfish_service.postRunnableToDbThread(cmsg);	
	}

	@Override
	public void getStreamThumbnailDownload(ICatfishClientInterface catfish_client, String slink) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.slink=slink;
        // No server host is given here, and the extra argument 1 is passed through to
        // postToServiceHandler unchanged.
        catfish_service.postToServiceHandler(new CUIServiceExecutor(this,catfish_client, null, msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_STREAM_GET_THUMBNAIL),1);
	}

	@Override
	public void requestUnreadStatusCommentCount(ICatfishClientInterface catfish_client) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, DatabaseRequestOP.GET_UNREAD_STATUS_COMMENT_COUNT));
	}

	// recent actions: 1 = open chat, 2 = status comment, 3 = status like
	@Override
	public void recentUpdateOpen(ICatfishClientInterface catfish_client, String userPin) {
		CUIDBUpdateOpen msg=new CUIDBUpdateOpen(userPin,1);
		catfish_service.postRunnableToDbThread(msg);
	}
	@Override
	public void recentUpdateOpenLike(ICatfishClientInterface catfish_client, String userPin) {
		CUIDBUpdateOpen msg=new CUIDBUpdateOpen(userPin,3);
		catfish_service.postRunnableToDbThread(msg);
	}
	
	@Override
	public void recentUpdateOpenComment(ICatfishClientInterface catfish_client, String userPin) {
		CUIDBUpdateOpen msg=new CUIDBUpdateOpen(userPin,2);
		catfish_service.postRunnableToDbThread(msg);
	}

	@Override
	public void bindUpdatesIncomingCallBack(ICatfishClientInterface catfish_client) {
		// Unbinding must use the same action string as binding, or the callback stays registered.
		catfish_service.bindCallBackToAction("com.bradera.action.HASUPDATES",catfish_client);
	}
	@Override
	public void unbindUpdatesIncomingCallBack(ICatfishClientInterface catfish_client) {
		catfish_service.unBindCallBackToAction("com.bradera.action.HASUPDATES",catfish_client);			
	}
	@Override
	public void bindRegistrationCallback(ICatfishClientInterface catfish_client) {
		// This must match the action string in unBindRegistrationCallback.
		catfish_service.bindCallBackToAction("com.bradera.action.UIREGISTRATION",catfish_client);
	}

	@Override
	public void unBindRegistrationCallback(ICatfishClientInterface catfish_client) {
		catfish_service.unBindCallBackToAction("com.bradera.action.UIREGISTRATION",catfish_client);
	}

	@Override
	public void refreshGroupPrivilegeType(ICatfishClientInterface catfish_client, String userpin, String topicKey) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = topicKey;
		msg.userpin = userpin;
		// 5 is passed through to PoolPrivilegeExecutor unchanged; refreshGroupMemberPrivilege and
		// isMemberAdministrator pass 3 and 4.
		catfish_service.postToServiceHandler(new PoolPrivilegeExecutor(catfish_service, CatfishService.getCurrentServerHost(),  catfish_client, msg, 5));
	}

	@Override
	public void changeGroupPrivilegeType(ICatfishClientInterface catfish_client, String userpin, String topicKey, int privilegeKey) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = topicKey;
		msg.userpin = userpin;
		// The privilege key travels in msg.type.
		msg.type = privilegeKey;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg,
				DatabaseRequestOP.POOL_CHANGE_TYPE));

	}

	@Override
	public void setGroupMemberPrivilege(ICatfishClientInterface catfish_client, String userpin, String topicKey,
										String friendpin, int privilegeLevel) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = topicKey;
		msg.userpin = userpin;
		msg.recipient = friendpin;
		// The privilege level travels in msg.type, with the target member in recipient.
		msg.type = privilegeLevel;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg,
				DatabaseRequestOP.POOL_SET_ADMIN));
	}

	@Override
	public void refreshGroupMemberPrivilege(ICatfishClientInterface catfish_client, String userpin, String topicKey) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = topicKey;
		msg.userpin = userpin;
		catfish_service.postToServiceHandler(
				new PoolPrivilegeExecutor(catfish_service, CatfishService.getCurrentServerHost(),
						catfish_client, msg, 3));
	}

	@Override
	public void isMemberAdministrator(ICatfishClientInterface catfish_client, String topicKey, boolean checkFromServer, String member) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.recipient = member;
		msg.topic_key = topicKey;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg,
				DatabaseRequestOP.IS_MEMBER_ADMIN));
		// The same msg instance goes to both the DB executor and the server check, so it is not
		// recycled here. The server check runs only when checkFromServer is true.
		if (checkFromServer){
			catfish_service.postToServiceHandler(
					new PoolPrivilegeExecutor(catfish_service, CatfishService.getCurrentServerHost(),
							catfish_client, msg, 4), 1);
		}
	}

}
