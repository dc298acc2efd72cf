package com.bradera.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import com.bradera.service.uidbexec.CUIDBSendBCASTExecutor;
import com.bradera.service.uidbexec.CUIDBSendMessageExecutor;
import com.bradera.service.uidbexec.CUIDBSendMessageWTypeExecutor;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method forwards to catfish_service. With the no-argument constructor that field stays
 * null, and any forwarding call throws NullPointerException.
 */
public class CatfishUIBinder extends Binder implements ICatfishUIBinder {
    private static final String TAG = CatfishUIBinder.class.getSimpleName();


	private CatfishService catfish_service = null;

    public static final String PREFERENCE_NAME = "com.bradera.preference";
    public static final String LAST_DOWNLOAD_THEMELIST = "last_download_theme";

	public CatfishUIBinder() {
        super();
	}

	public CatfishUIBinder(CatfishService svc) {
		this.catfish_service = svc;
	}

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only the base Binder transaction codes are answered here. None of the interface methods
        // below is reachable through transact(); callers must hold this object and call it
        // directly.
        boolean handled = super.onTransact(code, data, reply, flags);
        return handled;
    }

    @Override
    public long getUniqueMonotonic() {
        // The value comes straight from CatfishRESTAPI, the same source used for message sequences
        // in this class.
        return CatfishRESTAPI.uniqueMonotonicSequence();
    }

    @Override
    public void cancelNotification(int notif_id) {
        catfish_service.cancelNotification(notif_id);
    }

    @Override
    public Context getServiceContext() {
        // The service is handed out as a Context. It is null when this binder was built with the
        // no-argument constructor.
        return this.catfish_service;
    }

    @Override
    public CatfishService getServiceInstance() {
        return catfish_service;
    }

    @Override
    public void handleNotification(Intent intent) {
         catfish_service.handleNotification(intent);
    }

    /**
     * Each bind/unbind pair below shares one action string as its only common key, including the
     * "CATISFH" spellings. Both strings in a pair must be changed together, character for
     * character.
     */
    @Override
    public void bindHasNewMessageCallBack(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASNEWMESSAGE",client);
    }

    @Override
    public void unBindHasNewMessageCallBack(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASNEWMESSAGE", client);
    }

    @Override
    public void bindHasGroupDeleteCallBack(ICatfishClientInterface clientInterface) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASGROUP_DELETE",clientInterface);
    }

    @Override
    public void unBindHasGroupDeleteCallBack(ICatfishClientInterface clientInterface) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASGROUP_DELETE",clientInterface);
    }

    @Override
    public void bindDeliveryStatusUpdateCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.DELIVERYSTATUS_UPDATED",client);
    }

    @Override
    public void unBindDeliveryStatusUpdateCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.DELIVERYSTATUS_UPDATED",client);
    }

    @Override
    public void bindPingReceivedCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASPING",client);
    }

    @Override
    public void unBindPingReceivedCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASPING",client);
    }

    @Override
    public void bindHasNewFriendCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASNEWFRIEND",client);
    }

    @Override
    public void unBindHasNewFriendCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASNEWFRIEND",client);
    }

    @Override
    public void bindNewFriendAddedCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.CATFISH_ACTION_NEWFRIENDADDED",client);
    }

    @Override
    public void unBindNewFriendAddedCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.CATFISH_ACTION_NEWFRIENDADDED",client);
    }

    @Override
    public void bindOnDeletedByFriendCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.DELETEBYFRD",client);
    }

    @Override
    public void unBindOnDeletedByFriendCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.DELETEBYFRD",client);
    }

    @Override
    public void bindFriendProfileUpdate(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.CATISFH_ACTION_FRDPFI_UPDATE",client);
    }

    @Override
    public void unBindFriendProfileUpdate(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.CATISFH_ACTION_FRDPFI_UPDATE",client);
    }

    @Override
    public void bindMainViewFriendProfileUpdate(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.CATISFH_ACTION_MAINVIEW_FRDPFI_UPDATE",client);
    }

    @Override
    public void unBindMainViewFriendProfileUpdate(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.CATISFH_ACTION_MAINVIEW_FRDPFI_UPDATE",client);
    }

    @Override
    public void bindUploadStartSendingCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.CATFISH_ACTION_UPLOAD_START_SENDING",client);
    }

    @Override
    public void unBindUploadStartSendingCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.CATFISH_ACTION_UPLOAD_START_SENDING", client);
    }

    @Override
    public void bindImageReceivedCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.CATISFH_ACTION_IMAGEFILE_RECEIVED",client);
    }

    @Override
    public void unBindImageReceivedCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.CATISFH_ACTION_IMAGEFILE_RECEIVED",client);
    }

    @Override
    public void bindVoiceChatReceivedCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.CATISFH_ACTION_VOICECHAT_RECEIVED",client);
    }

    @Override
    public void unBindVoiceChatReceivedCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.CATISFH_ACTION_VOICECHAT_RECEIVED",client);
    }

    @Override
    public void bindDataFileReceivedCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.CATISFH_ACTION_DATAFILE_RECEIVED",client);
    }

    @Override
    public void unBindDataFileReceivedCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.CATISFH_ACTION_DATAFILE_RECEIVED", client);
    }

    @Override
    public void bindPoolDataFileReceivedCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.CATISFH_ACTION_POOL_DATAFILE_RECEIVED",client);
    }

    @Override
    public void unBindPoolDataFileReceivedCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.CATISFH_ACTION_POOL_DATAFILE_RECEIVED", client);
    }

    @Override
    public void bindAudioReceivedCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.CATISFH_ACTION_AUDIOFILE_RECEIVED",client);
    }

    @Override
    public void unBindAudioReceivedCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.CATISFH_ACTION_AUDIOFILE_RECEIVED",client);
    }

    @Override
    public void bindBCASTResponseCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.CATFISH_ACTION_BCASTRESPONSE",client);
    }

    @Override
    public void unBindBCASTResponseCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.CATFISH_ACTION_BCASTRESPONSE", client);
    }

    @Override
    public void bindCommentOnStatusCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASCOMMENT_ONSTATUS",client);
    }

    @Override
    public void unBindCommentOnStatusCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASCOMMENT_ONSTATUS",client);
    }

    @Override
    public void bindResponseOnStatusCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASRESPONSE_ONCOMENT",client);
    }

    @Override
    public void unBindResponseOnStatusCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASRESPONSE_ONCOMENT", client);
    }

    @Override
    public void bindResponseNetralOnStatusCallback(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASRESPONSENETRAL_ONCOMENT",client);
    }

    @Override
    public void unBindResponseNetralOnStatusCallback(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASRESPONSENETRAL_ONCOMENT",client);
    }

    @Override
    public void bindOnTypingCallBack(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASONTYPINGSIGNAL",client);
    }

    @Override
    public void unBindOnTypingCallBack(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASONTYPINGSIGNAL",client);
    }

    @Override
    public void bindHasNewNicMessageCallBack(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASNEWNICMESSAGE", client);
    }

    @Override
    public void unbindHasNewNicMessageCallBack(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASNEWNICMESSAGE", client);
    }

    @Override
    public void bindHasNewObjectCommentCallBack(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASNEWOBJECTCOMMENT", client);
    }

    @Override
    public void unbindHasNewObjectCommentCallBack(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASNEWOBJECTCOMMENT", client);
    }

    @Override
    public void bindHasUserActivityUpdateCallBack(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASUSERACTIVITYUPDATE", client);
    }

    @Override
    public void unBindHasUserActivityUpdateCallBack(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASUSERACTIVITYUPDATE", client);
    }

    @Override
    public void bindFizzlinkUploadCallBack(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.FIZZLINKUPLOAD", client);
    }

    @Override
    public void unBindFizzlinkUploadCallBack(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.FIZZLINKUPLOAD",client);
    }

    @Override
    public void bindBlacklistNicNameReady(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.BLACKLISTNICNAMEREADY", client);
        // The log line runs after the registration, so it reads the client's tag action only once
        // the client is already bound.
        Log.d(TAG, "client interface tag action bindBlacklistNicNameReady: " + client.getTagAction());
    }

    @Override
    public void unBindBlacklistNicNameReady(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.BLACKLISTNICNAMEREADY",client);
    }

    @Override
    public void bindHasTheme(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.HASNEWTHEME", client);
    }

    @Override
    public void unBindHasTheme(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.HASNEWTHEME", client);
    }

    @Override
    public void bindNicMsgRecipientNameReady(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.NICMSGRECIPIENTNAMEREADY", client);
    }

    @Override
    public void unBindNicMsgRecipientNameReady(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.NICMSGRECIPIENTNAMEREADY", client);
    }

    @Override
    public void pingServer(ICatfishClientInterface callback_if) {
        ServiceOP serviceop = ServiceOP.SERVICEOP_UICLIENT_PINGSERVER;

        // The server host is read when the job is posted, not when it runs. A host change after
        // this call does not reach the queued ping.
        this.catfish_service.postToServiceHandler( new
                        CUIServiceExecutor(this, callback_if, CatfishService.getCurrentServerHost(), serviceop));
    }

    @Override
    public void sendMessage(ICatfishClientInterface client, String userpin, String recipient, String username, String message) {
        CatfishMessageObject obj_msg = CatfishMessageObject.obtain();

        obj_msg.userpin = userpin;
        obj_msg.recipient = recipient;
        obj_msg.message = message;
        // The sequence is taken on the calling thread before the job is queued. Its order follows
        // the order of sendMessage calls, not the order in which the DB executor runs them.
        obj_msg.sequence = CatfishRESTAPI.uniqueMonotonicSequence();

        obj_msg.username = username;
        Log.d(TAG, "-- sendMessage to db executor");
        this.catfish_service.postToDBHandler(new CUIDBSendMessageExecutor(this, client, obj_msg));
    }

    @Override
    public void sendMessageWithMessageTipe(ICatfishClientInterface client, String userpin, String recipient, String username, String message, CatfishRESTAPI.MessageType messageType) {
        CatfishMessageObject obj_msg = CatfishMessageObject.obtain();

        obj_msg.userpin = userpin;
        obj_msg.recipient = recipient;
        obj_msg.message = message;
        // As in sendMessage, the sequence is fixed here before posting, and the caller's message
        // type is kept as given.
        obj_msg.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        obj_msg.username = username;
        obj_msg.messagetype = messageType;
        if (messageType == CatfishRESTAPI.MessageType.STIKER_MESSAGE) {
            // sticker size travels inside the JSON payload; move it into the message object
            try {
                JSONObject jsonObject = new JSONObject(message);
                // Both stickerHeight and stickerWidth must be present with integer values. Only
                // JSONException is caught, and that can only come from the constructor on line
                // 374. A missing key or a non-integer value throws out of this method before
                // anything is queued. For example,
                // {"id":"a","stickerHeight":120,"stickerWidth":80} gives height 120, width 80 and
                // message {"id":"a"}, but a value of 120.0 makes parseInt fail on "120.0".
                obj_msg.stickerheight = Integer.parseInt(jsonObject.remove("stickerHeight").toString());
                obj_msg.stickerwidth = Integer.parseInt(jsonObject.remove("stickerWidth").toString());
                // The payload is rewritten without the two size keys, so the queued message no
                // longer carries them in its JSON.
                obj_msg.message = jsonObject.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.catfish_service.postToDBHandler(new CUIDBSendMessageWTypeExecutor(this, client, obj_msg));
    }

    @Override
    public void sendBroadcastMessage(ICatfishClientInterface client, String userpin, String[] arr_recipient, String message) {
        CatfishMessageObject obj_msg = CatfishMessageObject.obtain();

        // Broadcast messages use the recipients array and carry no username. The single recipient
        // field is left as obtain() returned it.
        obj_msg.messagetype = CatfishRESTAPI.MessageType.BCASTMESSAGE;
        obj_msg.userpin = userpin;
        obj_msg.recipients = arr_recipient;
        obj_msg.message = message;
        obj_msg.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        this.catfish_service.postToDBHandler(new CUIDBSendBCASTExecutor(this, client, obj_msg));
    }

    @Override
    public void sendBroadcastVoice(ICatfishClientInterface client, String userpin, String[] arr_recipient, String voiceurl, String message) {
        // The upload executor is built with the service rather than this binder, and it receives
        // the host as read at post time.
        this.catfish_service.postToDBHandler(new VoiceBcastUploadExecutor(this.catfish_service,
                CatfishService.getCurrentServerHost(), userpin, arr_recipient, voiceurl, message));
    }


    @Override
    public void sendBroadcastImageStatus(ICatfishClientInterface client, Context contex,String userpin, String receipient, String imageuri, String message,
                                         long objectsequence,ICatfishUIBinder mservicebinder,String tipe) {
        this.catfish_service.postToDBHandler(new StatusDataBcastUploadExecutor(this.catfish_service, client, contex, CatfishService.getCurrentServerHost(), userpin, receipient, imageuri, message, objectsequence,mservicebinder, tipe));
    }

    @Override
    public void sendBroadcastVideoStatus(ICatfishClientInterface client, Context contex,String userpin, String receipient, String imageuri, String message,
                                         long objectsequence,ICatfishUIBinder mservicebinder) {
        // This differs from the image status upload only in the fixed type "video". The voice
        // variant on line 430 passes "voice" the same way.
        this.catfish_service.postToDBHandler(new StatusDataBcastUploadExecutor(this.catfish_service, client, contex, CatfishService.getCurrentServerHost(), userpin, receipient, imageuri, message, objectsequence, mservicebinder, "video"));
    }

    @Override
    public void downloadBroadcastImageStatus(ICatfishClientInterface client, Context contex,String urlobjectstatus, String userpinobj, String bondobjekid, String broadcastobjekid, long objsequence, long msgsequence, String broadcastuserpin,String idrecord,ICatfishUIBinder mservicebinder) {
        // The progress-0 broadcast for this idRecord goes out before the download job is posted,
        // so listeners see the reset before any progress from the executor.
        Intent breakIntent = new Intent("com.bradera.intents.action.DOWNLOAD_STATUS");
        breakIntent.putExtra("progress", 0);
        breakIntent.putExtra("idRecord", idrecord);
        LocalBroadcastManager.getInstance(this.catfish_service).sendBroadcast(breakIntent);
        // The executor takes broadcastobjekid before bondobjekid and msgsequence before
        // objsequence, which is the reverse of this method's parameter order. The swapped pairs
        // share a type, so the compiler will not catch a mix-up. The trailing 2 is passed through
        // unchanged.
        this.catfish_service.postRunnableToService(new StatusDataBcastDLoadExecutor(this.catfish_service,
                CatfishService.getCurrentServerHost(), urlobjectstatus,userpinobj,broadcastobjekid,bondobjekid,msgsequence,objsequence,broadcastuserpin,idrecord),2);
    }

    @Override
    public void sendBroadcastVoiceStatus(ICatfishClientInterface client, Context contex,String userpin, String receipient, String imageuri, String message,
                                         long objectsequence,ICatfishUIBinder mservicebinder) {
        this.catfish_service.postToDBHandler(new StatusDataBcastUploadExecutor(this.catfish_service, client,contex, CatfishService.getCurrentServerHost(), userpin, receipient, imageuri, message, objectsequence,mservicebinder, "voice"));
    }

    @Override
    public void sendCommentedDataChat(ICatfishClientInterface client, Context contex, String userpin, String recipient, String filetobeupload, String message,ICatfishUIBinder commentinsert,String tipe) {
        this.catfish_service.postToDBHandler(new ChatDataUploadExecutor(this.catfish_service, client, contex, CatfishService.getCurrentServerHost(), userpin, recipient, filetobeupload, message,commentinsert,tipe));
    }

    @Override
    public void reSendCommentedDataChat(ICatfishClientInterface client, Context contex, String userpin, String recipient, String filetobeupload, String message,ICatfishUIBinder commentinsert,String tipe,long sequence) {
        // drop the previous copy of the message before uploading it again
        CatfishMessageObject messageObject = CatfishMessageObject.obtain();
        messageObject.sequence = sequence;
        // The key is formed as own PIN, colon, recipient. It has to match the key the stored
        // message was saved under, or the delete finds nothing.
        messageObject.conversation_key = CatfishService.getUserPIN() + ":" + recipient;
        messageObject.userpin = recipient;
        this.catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, messageObject,
                DatabaseRequestOP.DELETE_SINGGLE_MESSAGE));
        // Posting the upload after the delete keeps the two jobs in that order in the DB handler
        // queue.
        this.catfish_service.postToDBHandler(new ChatDataUploadExecutor(this.catfish_service, client, contex, CatfishService.getCurrentServerHost(), userpin, recipient, filetobeupload, message,commentinsert,tipe));
    }

}
