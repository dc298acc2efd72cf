/*
 * Acts as the in-process binder that UI clients use to reach CatfishService. Most methods copy
 * their arguments into a CatfishMessageObject, or pass them straight to an executor, and post a
 * runnable to one of the service's queues: the database handler, its high-priority form, the
 * service handler, the runnable service queue or the main handler. The call returns at once, and
 * results come back later through the ICatfishClientInterface that was passed in. The bind and
 * unBind pairs add or remove a client under a fixed action string in the service, which is how
 * event callbacks are routed to clients. Several methods post a delete, accept or check task and
 * then a send or fetch task in a fixed order. Nested runnables handle alias writes and a
 * friend-restore chain that moves through a list one entry at a time, switching between the
 * database and service queues.
 */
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
import android.content.SharedPreferences;
import android.os.Environment;
import com.bradera.service.uidbexec.CUIDBGetAllFriendExecutor;
import com.bradera.service.uidbexec.CUIDBGetChatConvExecutor;
import com.bradera.service.uidbexec.CUIDBGetChatConvWithLimitExecutor;
import com.bradera.service.uidbexec.CUIDBGetFriendExecutor;
import com.bradera.service.uidbexec.CUIDBGetGroupExecutor;
import com.bradera.service.uidbexec.CUIDBNotifyMessageReadExecutor;
import com.bradera.service.uidbexec.CUIDBSendPINGFriendExecutor;
import com.bradera.service.uidbexec.CUIGetFriendProfileDBExecutor;
import com.bradera.service.uisvcexec.GetUserActivityExecutor;
import com.bradera.service.uisvcexec.GetUserDataProfileExecutor;
import com.bradera.service.uisvcexec.UpdateFriendProfileExecutor;
import com.bradera.setting.CatfishPreferences;
import java.io.File;
import com.bradera.service.uidbexec.CUIBCASTDeliveryStatusUpdater;
import com.bradera.service.uidbexec.CUIDBBlacklistNic;
import com.bradera.service.uidbexec.CUIDBGetBlacklistNicExecutor;
import com.bradera.service.uidbexec.CUIDBGetObjectConvExecutor;
import com.bradera.service.uidbexec.CUIDBGetStatCommConvExecutor;
import com.bradera.service.uidbexec.CUIDBGetUserLikeListExecutor;
import com.bradera.service.uidbexec.CUIDBRemoveBlacklistNic;
import com.bradera.service.uidbexec.CUIGetSlinkChaceDBExecutor;
import com.bradera.service.uiresponse.CUIResponseExecutor;
import java.util.Iterator;
import java.util.Locale;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.pool.PoolServiceExecutor;
import java.util.ArrayList;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import android.graphics.drawable.Drawable;
import com.bradera.service.uidbexec.CUIDBIsThisFriendExecutor;
import com.bradera.service.uidbexec.CUIDBPoolAddRecipient;
import com.bradera.pool.PoolPrivilegeExecutor;
import com.bradera.service.uidbexec.CUIDBGetActiveChatExecutor;
import com.bradera.service.uidbexec.CUIDBGetOfficials;
import com.bradera.service.uidbexec.CUIDBStreamThumbUpdate;
import com.bradera.service.uidbexec.CUIDBUpdateOpen;
import com.bradera.sticker.IStickerClientInterface;
import com.bradera.backup.FizzlinkInfoBackupManager;
import com.bradera.backup.LocalBackup;
import com.bradera.backup.UncompleteDataHandlerManager;
import com.bradera.eventdialog.EventDialogManager;
import com.bradera.linkpreview.SelfLinkPreviewChecker;
import com.bradera.service.uidbexec.CUIDBRequestContactToSync;
import java.util.List;

/**
 * CatfishUIBinder implements the binder InterfaceBinder provided
 * by the catfish service itself into the local service provider
 * mechanism so it can be retrieved by bound clients.
 *
 */
/**
 * The actual implementation of the interface {@link ICatfishUIBinder}.
 */
public class CatfishUIBinder extends Binder implements ICatfishUIBinder {
    /**
     * Log tag for this class. Because it is static, the static nested runnables below also use it.
     */
    private static final String TAG = CatfishUIBinder.class.getSimpleName();


	/**
	 * The service that every request is forwarded to. The no-argument constructor leaves it null,
	 * and most methods dereference it directly. requestAllFriendPinFromServerFromService is the
	 * only method here that assigns it after construction.
	 */
	private CatfishService catfish_service = null;

    public static final String PREFERENCE_NAME = "com.bradera.preference";
    public static final String LAST_DOWNLOAD_THEMELIST = "last_download_theme";

	/**
	 * Builds a binder with no service attached. Before any forwarding method runs, the service
	 * must be supplied, for example through requestAllFriendPinFromServerFromService.
	 */
	public CatfishUIBinder() {
        super();
	}

	/**
	 * Normal constructor: every later call is forwarded to svc.
	 */
	public CatfishUIBinder(CatfishService svc) {
		this.catfish_service = svc;
	}

    /**
     * Passes every transaction to Binder unchanged. No interface method is decoded from a Parcel
     * here, so clients reach the methods below by calling this object directly.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = super.onTransact(code, data, reply, flags);
        return handled;
    }

    /**
     * Gives the UI the same sequence source that the send methods below use for message sequence
     * numbers.
     */
    @Override
    public long getUniqueMonotonic() {
        return CatfishRESTAPI.uniqueMonotonicSequence();
    }

    @Override
    public void cancelNotification(int notif_id) {
        catfish_service.cancelNotification(notif_id);
    }

    /**
     * Returns the service itself as the Context. Anything built from it follows the service's
     * lifetime, not an activity's.
     */
    @Override
    public Context getServiceContext() {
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
     * Registers client under an action string in the service. The matching unBind method must pass
     * the identical string, because that string is the only key the service can match on. Every
     * bind/unBind pair in this class follows this pattern, each with its own string.
     */
    @Override
    public void bindHasNewMessageCallBack(ICatfishClientInterface client) {
        // The string must be identical, character for character, in bindHasNewMessageCallBack and
        // unBindHasNewMessageCallBack.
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
        // The key here differs from the other friend-profile action only by its MAINVIEW part (see
        // bindMainViewFriendProfileUpdate). Keep the spelling exactly as it is in both methods of
        // this pair.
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

    /**
     * Uses the same action string as bindUploadFizzlink further down, so both methods register a
     * client for the same key.
     */
    @Override
    public void bindFizzlinkUploadCallBack(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.FIZZLINKUPLOAD", client);
    }

    @Override
    public void unBindFizzlinkUploadCallBack(ICatfishClientInterface client) {
        catfish_service.unBindCallBackToAction("com.bradera.action.FIZZLINKUPLOAD",client);
    }

    /**
     * After registering, logs the tag the client reports. client must not be null here, or the log
     * line throws.
     */
    @Override
    public void bindBlacklistNicNameReady(ICatfishClientInterface client) {
        catfish_service.bindCallBackToAction("com.bradera.action.BLACKLISTNICNAMEREADY", client);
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

    /**
     * Pings the host that is current when this is called. No message object is built because the
     * ping carries no payload.
     */
    @Override
    public void pingServer(ICatfishClientInterface callback_if) {
        ServiceOP serviceop = ServiceOP.SERVICEOP_UICLIENT_PINGSERVER;

        // Runs on the service handler, not the database queue: a ping touches no local storage.
        this.catfish_service.postToServiceHandler( new
                        CUIServiceExecutor(this, callback_if, CatfishService.getCurrentServerHost(), serviceop));
    }

    /**
     * Builds a plain chat message and hands it to the database queue; the executor takes over from
     * there. messagetype is not set, so it keeps whatever obtain() leaves in it.
     */
    @Override
    public void sendMessage(ICatfishClientInterface client, String userpin, String recipient, String username, String message) {
        CatfishMessageObject obj_msg = CatfishMessageObject.obtain();

        obj_msg.userpin = userpin;
        obj_msg.recipient = recipient;
        obj_msg.message = message;
        // A new sequence is drawn at call time, so the order of two quick calls is fixed before
        // either task runs.
        obj_msg.sequence = CatfishRESTAPI.uniqueMonotonicSequence();

        obj_msg.username = username;
        Log.d(TAG, "-- sendMessage to db executor");
        this.catfish_service.postToDBHandler(new CUIDBSendMessageExecutor(this, client, obj_msg));
    }

    /**
     * Same as sendMessage, but records the message type. For sticker messages it also lifts the
     * sticker size out of the JSON payload.
     */
    @Override
    public void sendMessageWithMessageTipe(ICatfishClientInterface client, String userpin, String recipient, String username, String message, CatfishRESTAPI.MessageType messageType) {
        CatfishMessageObject obj_msg = CatfishMessageObject.obtain();

        obj_msg.userpin = userpin;
        obj_msg.recipient = recipient;
        obj_msg.message = message;
        obj_msg.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        obj_msg.username = username;
        obj_msg.messagetype = messageType;
        if (messageType == CatfishRESTAPI.MessageType.STIKER_MESSAGE) {
            // sticker size travels inside the JSON payload; move it into the message object
            try {
                JSONObject jsonObject = new JSONObject(message);
                // Example: {"id":"s1","stickerHeight":120,"stickerWidth":90} leaves stickerheight
                // 120, stickerwidth 90 and message {"id":"s1"}. If a key is missing, remove
                // returns null and toString throws NullPointerException, which the JSONException
                // catch does not handle. A non-numeric value throws NumberFormatException in the
                // same way.
                obj_msg.stickerheight = Integer.parseInt(jsonObject.remove("stickerHeight").toString());
                obj_msg.stickerwidth = Integer.parseInt(jsonObject.remove("stickerWidth").toString());
                // Re-serialises the payload without the two size keys, so those keys travel only
                // in the object's fields.
                obj_msg.message = jsonObject.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This line is also reached after a JSONException. In that case message keeps the raw
        // string and the sticker sizes are not set.
        this.catfish_service.postToDBHandler(new CUIDBSendMessageWTypeExecutor(this, client, obj_msg));
    }

    /**
     * Builds one broadcast message with a single sequence for all recipients. The executor fans it
     * out to the recipients.
     */
    @Override
    public void sendBroadcastMessage(ICatfishClientInterface client, String userpin, String[] arr_recipient, String message) {
        CatfishMessageObject obj_msg = CatfishMessageObject.obtain();

        obj_msg.messagetype = CatfishRESTAPI.MessageType.BCASTMESSAGE;
        obj_msg.userpin = userpin;
        // The array is stored as a reference, not copied, so any later change by the caller is
        // seen when the executor runs.
        obj_msg.recipients = arr_recipient;
        obj_msg.message = message;
        obj_msg.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        this.catfish_service.postToDBHandler(new CUIDBSendBCASTExecutor(this, client, obj_msg));
    }

    /**
     * No message object is built. The raw arguments go to VoiceBcastUploadExecutor on the database
     * queue, and the service acts as its context.
     */
    @Override
    public void sendBroadcastVoice(ICatfishClientInterface client, String userpin, String[] arr_recipient, String voiceurl, String message) {
        this.catfish_service.postToDBHandler(new VoiceBcastUploadExecutor(this.catfish_service,
                CatfishService.getCurrentServerHost(), userpin, arr_recipient, voiceurl, message));
    }


    /**
     * Image status upload. The type string tipe is passed through unchanged; the video and voice
     * variants below fix it to "video" and "voice".
     */
    @Override
    public void sendBroadcastImageStatus(ICatfishClientInterface client, Context contex,String userpin, String receipient, String imageuri, String message,
                                         long objectsequence,ICatfishUIBinder mservicebinder,String tipe) {
        // The binder given as mservicebinder is passed on, not this binder, so the caller chooses
        // which binder the upload reports through.
        this.catfish_service.postToDBHandler(new StatusDataBcastUploadExecutor(this.catfish_service, client, contex, CatfishService.getCurrentServerHost(), userpin, receipient, imageuri, message, objectsequence,mservicebinder, tipe));
    }

    @Override
    public void sendBroadcastVideoStatus(ICatfishClientInterface client, Context contex,String userpin, String receipient, String imageuri, String message,
                                         long objectsequence,ICatfishUIBinder mservicebinder) {
        // Same executor as the image variant, with the type fixed to "video".
        this.catfish_service.postToDBHandler(new StatusDataBcastUploadExecutor(this.catfish_service, client, contex, CatfishService.getCurrentServerHost(), userpin, receipient, imageuri, message, objectsequence, mservicebinder, "video"));
    }

    /**
     * Status-object download. Posts a progress-0 broadcast first, then queues the download itself.
     */
    @Override
    public void downloadBroadcastImageStatus(ICatfishClientInterface client, Context contex,String urlobjectstatus, String userpinobj, String bondobjekid, String broadcastobjekid, long objsequence, long msgsequence, String broadcastuserpin,String idrecord,ICatfishUIBinder mservicebinder) {
        // Sent on LocalBroadcastManager before the download is queued, so a listener for this
        // action sees progress 0 for idrecord before any later progress arrives.
        Intent breakIntent = new Intent("com.bradera.intents.action.DOWNLOAD_STATUS");
        breakIntent.putExtra("progress", 0);
        breakIntent.putExtra("idRecord", idrecord);
        LocalBroadcastManager.getInstance(this.catfish_service).sendBroadcast(breakIntent);
        // The executor takes broadcastobjekid before bondobjekid, and msgsequence before
        // objsequence: the reverse of this method's parameter order. Keep that mapping if either
        // side changes. The second argument, 2, matches the one the other transfer methods here
        // pass.
        this.catfish_service.postRunnableToService(new StatusDataBcastDLoadExecutor(this.catfish_service,
                CatfishService.getCurrentServerHost(), urlobjectstatus,userpinobj,broadcastobjekid,bondobjekid,msgsequence,objsequence,broadcastuserpin,idrecord),2);
    }

    @Override
    public void sendBroadcastVoiceStatus(ICatfishClientInterface client, Context contex,String userpin, String receipient, String imageuri, String message,
                                         long objectsequence,ICatfishUIBinder mservicebinder) {
        // Same executor as the image variant, with the type fixed to "voice".
        this.catfish_service.postToDBHandler(new StatusDataBcastUploadExecutor(this.catfish_service, client,contex, CatfishService.getCurrentServerHost(), userpin, receipient, imageuri, message, objectsequence,mservicebinder, "voice"));
    }

    /**
     * Chat attachment upload with a caption. The binder passed as commentinsert goes to the
     * executor.
     */
    @Override
    public void sendCommentedDataChat(ICatfishClientInterface client, Context contex, String userpin, String recipient, String filetobeupload, String message,ICatfishUIBinder commentinsert,String tipe) {
        this.catfish_service.postToDBHandler(new ChatDataUploadExecutor(this.catfish_service, client, contex, CatfishService.getCurrentServerHost(), userpin, recipient, filetobeupload, message,commentinsert,tipe));
    }

    /**
     * Re-uploads a chat attachment. First it queues deletion of the stored copy with the given
     * sequence, then the same upload that sendCommentedDataChat performs. Both go to the same
     * database queue, and the delete is posted first.
     */
    @Override
    public void reSendCommentedDataChat(ICatfishClientInterface client, Context contex, String userpin, String recipient, String filetobeupload, String message,ICatfishUIBinder commentinsert,String tipe,long sequence) {
        // drop the previous copy of the message before uploading it again
        CatfishMessageObject messageObject = CatfishMessageObject.obtain();
        messageObject.sequence = sequence;
        // Conversation key is the logged-in PIN, a colon and the recipient. Example: own PIN AB12
        // and recipient CD34 give AB12:CD34.
        messageObject.conversation_key = CatfishService.getUserPIN() + ":" + recipient;
        // The recipient also goes into userpin, as deleteSingleMessage does for the same
        // operation.
        messageObject.userpin = recipient;
        this.catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, messageObject,
                DatabaseRequestOP.DELETE_SINGGLE_MESSAGE));
        this.catfish_service.postToDBHandler(new ChatDataUploadExecutor(this.catfish_service, client, contex, CatfishService.getCurrentServerHost(), userpin, recipient, filetobeupload, message,commentinsert,tipe));
    }


	
	/**
	 * Sends a ping to one friend through its own database executor. This differs from
	 * notifyWriting, which goes straight to the service handler.
	 */
	@Override
	public void pingFriend(ICatfishClientInterface clibinder, String userpin, String recipient) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		cmobj.message = null; // NULL for PING

		cmobj.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		
		// The sequence drawn just above identifies the ping the same way it identifies a message.
		catfish_service.postToDBHandler(
				new CUIDBSendPINGFriendExecutor(this,clibinder, cmobj));		
	}

	/**
	 * Sends an SVG emoticon as a JSON message. The emoticon file is looked up under a fixed folder
	 * on external storage so its size can be reported.
	 */
	@Override
	public void sendSVGEmotion(ICatfishClientInterface clibinder, String userpin,
			String recipient, String message, String repokey, String filename) {
		// Returns with only a log line when external storage is not mounted. The client gets no
		// callback in that case.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.e(TAG,"DBCAST RECEIVE: " + "media not mounted in is state: " + state + ":DROP !!!" );
			return;
		}
		
		// Fixed folder under external storage where emoticon files are expected.
		final String mParentPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
				"/Android/data/com.obbenex.paytrenmessenger/tempelan";
		
		// filename may contain sub-folders. The parent is taken from the joined path, so it is the
		// deepest folder of that path.
		File newf = new File(mParentPath + "/" + filename);
		File parent =  newf.getParentFile();
		// Creates the folder if it is missing. If it neither exists nor can be created, the send
		// is dropped with only a log line.
		if (!parent.exists() && !parent.mkdirs()) {
			Log.e(TAG,"DBCAST RECEIVE: " + "Path to file could not be created." );
			return;
		}
		
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		
		// Length in bytes, cast to int. A file that does not exist gives 0, so the message is
		// still sent with size 0.
		int size = (int) (new File(mParentPath + "/" + filename)).length(); 
		
		// Values are inserted as they are, without escaping, so a quote or backslash in any of
		// them produces invalid JSON. Example: code smile, key r1, file a.svg of 2048 bytes gives
		// {"svgemoticon": {"kode":"smile","repokey":"r1","filename":"a.svg","size":"2048"}}, with
		// the size as a string.
		String json_message = "{ \"svgemoticon\": { \"kode\":\"" + message + "\", \"repokey\":\"" + repokey
				+ "\", \"filename\":\"" + filename + "\", \"size\":\"" + size + "\" } }";
		cmobj.message = json_message;
		
		cmobj.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		// The message type marks this as an emoticon for the database executor, which receives
		// SEND_SVGEMOTION as its operation.
		cmobj.messagetype = CatfishRESTAPI.MessageType.SVG_EMOTICONS;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.SEND_SVGEMOTION));
	}
	
	
	/**
	 * Changes the user's name in three places: the local database (told both the old and the new
	 * name), the server via the service handler, and the stored preference. Each queued task gets
	 * its own object from getRefCopy.
	 */
	@Override
	public void setUserName(ICatfishClientInterface clibinder, String userpin, String username) {		
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = null;
		cmobj.message = username;
		
		CatfishPreferences sp = CatfishService.getCatfishPreferences();
		// Must be read before the commit below. Otherwise old_username would already equal the new
		// name.
		String old_username = sp.getString("username", "");
		
		cmobj.old_username = old_username;

		/* first, set in local database */
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj.getRefCopy(), DatabaseRequestOP.CONF_USERNAMECHAGED));	
		
		/* now buffer this on the service handler */	
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,clibinder, CatfishService.getCurrentServerHost(), cmobj.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_SETUSERNAME));
		
		// The preference is written on the caller's thread after both tasks are queued, so the
		// next call reads this name as the old one.
		SharedPreferences.Editor spe = sp.edit();
		spe.putString("username", username); spe.commit();
		
		// Only this local instance is recycled. The two executors hold the objects that getRefCopy
		// returned.
		cmobj.recycle();		
	}

	/**
	 * Saves a new status locally. It draws a fresh sequence and keeps the previous one, so the
	 * database task can delete the old status. Nothing is sent to the server here;
	 * updateUserStatus does that.
	 */
	@Override
	public void setUserStatus(ICatfishClientInterface clibinder, String userpin, String userstatus) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = null;
		cmobj.message = userstatus;
		
		CatfishPreferences sp = CatfishService.getCatfishPreferences();
		
		// Example: stored userstatus_seq 500 and a new sequence 812 give object_sequence 500 and
		// sequence 812, and the preference becomes 812. On the first call the previous sequence
		// defaults to 0.
		long userstatusseq = CatfishRESTAPI.uniqueMonotonicSequence();
		cmobj.sequence = userstatusseq;
		cmobj.object_sequence = sp.getLong("userstatus_seq", 0);
		
		SharedPreferences.Editor spe = sp.edit();
		// Committed before the database task is posted. An overlapping call therefore reads this
		// sequence as its previous one.
		spe.putString("userstatus", userstatus); spe.putLong("userstatus_seq", userstatusseq); spe.commit();
		
		/* set in local database, delete the previous status */
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.SETUSERSTATUS_DELETEOLDSTATUS));
	}

	/**
	 * Sends the status to the server without drawing a new sequence.
	 */
	@Override
	public void updateUserStatus(ICatfishClientInterface clibinder, String userpin, String userstatus) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = null;
		cmobj.message = userstatus;
		
		CatfishPreferences sp = CatfishService.getCatfishPreferences();
		// Reuses the sequence that setUserStatus stored, so setUserStatus should run first.
		// Otherwise the default 0 is sent.
		cmobj.sequence = sp.getLong("userstatus_seq", 0);

		catfish_service.postToServiceHandler(
					new CUIServiceExecutor(this,clibinder, CatfishService.getCurrentServerHost(), cmobj, ServiceOP.SERVICEOP_UICLIENT_SETUSERSTATUS));		
	}
	
	/**
	 * Asks the server for a recipient's name. The caller's timestamp travels in the sequence
	 * field.
	 */
	@Override
	public void getFriendNameFromServer(ICatfishClientInterface clibinder, String senderpin, String recipient, long timestamp, String message) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.senderpin = senderpin;
		cmobj.recipient = recipient;
		// The timestamp is carried as the sequence; no new sequence is drawn.
		cmobj.sequence = timestamp;
		cmobj.message = message;

		Log.d(TAG, "----get recipientname post to server---");

		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,clibinder, CatfishService.getCurrentServerHost(),cmobj, ServiceOP.SERVICEOP_UICLIENT_GETNICRECIPIENTNAME));
	}
	
	/**
	 * Typing signal. It goes straight to the service handler with a null message and is not
	 * recorded in the database.
	 */
	@Override
	public void notifyWriting(ICatfishClientInterface clibinder, String userpin, String recipient) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		cmobj.message = null; // NULL for WRITING
		
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,clibinder, CatfishService.getCurrentServerHost(),cmobj, ServiceOP.SERVICEOP_UICLIENT_NOTIFYWRITING));		
	}
	
	/**
	 * Stores a re-sent friend request, then queues a refresh of the recipient's profile with the
	 * UPDATE operation rather than the plain lookup that requestFriend uses.
	 */
	@Override
	public void resendingRequestFriend(ICatfishClientInterface clibinder, String userpin, String recipient, String message) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		cmobj.message = message;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.RESENDINGADDREQ));

		// Reads recipient from the object that is already queued. Both calls post to the database
		// queue, so the refresh is posted after the request.
		requestUpdateNicProfile(clibinder,cmobj.recipient);
	}
	
	/**
	 * Stores a new pending friend request, then queues a plain profile lookup for the recipient.
	 */
	@Override
	public void requestFriend(ICatfishClientInterface clibinder, String userpin, String recipient, String message) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		cmobj.message = message;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.ADDPENDINGREQ));

		// The plain lookup (NIC_PROFILE), compared with NIC_PROFILE_UPDATE in
		// resendingRequestFriend.
		requestNicProfile(clibinder,cmobj.recipient);
	}
	
	/**
	 * Friend request resolved through a custom id. It goes only to the service handler, with no
	 * local record.
	 */
	@Override
	public void paytrenRequestFriend(ICatfishClientInterface clibinder,
			String userpin, String recipient, String message) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		cmobj.message = message;
	
		// The host is a fixed literal rather than getCurrentServerHost, so a server switch does
		// not affect this call. The same literal appears in the method below and in
		// activatePaytren.
		catfish_service.postToServiceHandler(
					new CUIServiceExecutor(this,clibinder, "203.0.113.3:8000",cmobj, ServiceOP.SERVICEOP_UICLIENT_REQUESTFRIEND_GET_INFO_CUSTOM_ID));
	}
	
	@Override
	public void paytrenRequestIDMitra(ICatfishClientInterface clibinder,
			String userpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
	
		catfish_service.postToServiceHandler(
					new CUIServiceExecutor(this,clibinder, "203.0.113.3:8000",cmobj, ServiceOP.SERVICEOP_UICLIENT_REQUEST_IDMITRA_USING_NIC));
	}
	
	/**
	 * Accepts one friend request. The request's timestamp is carried as the sequence, and the
	 * operation is the partial accept.
	 */
	@Override
	public void acceptFriend(ICatfishClientInterface clibinder, String userpin, String recipient, long timestamp) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = recipient;
		cmobj.message = null;
		cmobj.sequence = timestamp;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.ACCEPT_FRIEND_PARTIAL));	
	}

	/**
	 * Accepts all pending requests. No message object is needed, so the constructor without one is
	 * used.
	 */
	@Override
	public void acceptAllFriend(ICatfishClientInterface clibinder) {
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, DatabaseRequestOP.ACCEPT_ALL_FRIEND));
	}
	
	/**
	 * Ignores one request. The requester goes into senderpin, not recipient as in acceptFriend.
	 */
	@Override
	public void ignoreFriend(ICatfishClientInterface clibinder, String userpin, String sender) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.senderpin = sender;
		cmobj.message = null;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.IGNORE_FRIEND));		
	}
	
	/**
	 * Ignores all pending requests; no message object is needed.
	 */
	@Override
	public void ignoreAllFriend(ICatfishClientInterface clibinder) {
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, DatabaseRequestOP.IGNORE_ALL_FRIEND));
	}
	
	/**
	 * Deletes a friend. The conversation key is built in the same userpin:friendpin form that
	 * deleteChatConversation uses, so the executor can find the chat with that friend.
	 */
	@Override
	public void deleteFriend(ICatfishClientInterface clibinder, String userpin, String friendpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = friendpin;
		cmobj.message = null;
		// Example: AB12 and CD34 give AB12:CD34.
		cmobj.conversation_key = userpin + ":" + friendpin;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.DELETE_FRIEND));
	}
	
	/**
	 * Tells friends about a status change. The sequence comes from the stored userstatus_seq, so
	 * it matches the value setUserStatus last saved (0 if it never ran).
	 */
	@Override
	public void notifyFriendsUserstatusUpdate(ICatfishClientInterface clibinder, String userpin, String username, String userstatus) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.userstatus = userstatus;
		cmobj.username = username;
		
		CatfishPreferences sp = CatfishService.getCatfishPreferences();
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
	
	/**
	 * The profile string rides in data_json, alongside the user's PIN and name.
	 */
	@Override
	public void notifyFriendsProfileUpdate(ICatfishClientInterface clibinder, String userpin, String username, String profile) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.username = username;
		cmobj.data_json = profile;

		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.NOTIFYFRD_PROFILEUPDATE));	
	}
	
	/**
	 * Marks a conversation as read for the friend. The executor gets only the message object and
	 * not clibinder, so no callback follows.
	 */
	@Override
	public void notifyMessagesRead(ICatfishClientInterface clibinder, String userpin, String friendpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = friendpin;
		cmobj.message = null;
		
		catfish_service.postToDBHandler(
				new CUIDBNotifyMessageReadExecutor(cmobj));
	}

	/**
	 * Marks a conversation's messages read in the local database through the generic executor.
	 */
	@Override
	public void setMessagesAsRead(ICatfishClientInterface clibinder, String userpin, String friendpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = userpin;
		cmobj.recipient = friendpin;
		cmobj.message = null;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.SET_MESSAGES_AS_READ));	
	}
	
	/**
	 * The owner PIN goes into object_owner; that is the only field set.
	 */
	@Override
	public void setStatCommAsRead(ICatfishClientInterface clibinder, String ownerpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.object_owner = ownerpin;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.SET_STATCOMM_AS_READ));	
	}
	
	/**
	 * usePriority picks the high-priority database queue, so the list can be served ahead of
	 * normal-queue work.
	 */
	@Override
	public void requestFriendList(ICatfishClientInterface clibinder, boolean usePriority) {
		if (usePriority)
			catfish_service.postHighPrioToDBHandler(new CUIDBGetAllFriendExecutor(clibinder));
		else				
			catfish_service.postToDBHandler(new CUIDBGetAllFriendExecutor(clibinder));
	}
	
	/**
	 * Convenience overload that always uses the normal queue.
	 */
	@Override
	public void requestFriendList(ICatfishClientInterface clibinder) {
		requestFriendList(clibinder,false);
	}
	
	/**
	 * Passes true to the executor, and it applies limits; no priority option is offered here.
	 */
	@Override
	public void requestFriendListWithLimits(ICatfishClientInterface clibinder) {
		catfish_service.postToDBHandler(new CUIDBGetAllFriendExecutor(clibinder,true));
	}

	/**
	 * Single-friend lookup by PIN on the normal queue.
	 */
	@Override
	public void getFriend(ICatfishClientInterface clibinder, String friendpin) {
		catfish_service.postToDBHandler(new CUIDBGetFriendExecutor(clibinder,friendpin));
	}

	@Override
	public void getGroup(ICatfishClientInterface clibinder, String groupKey) {
		catfish_service.postToDBHandler(new CUIDBGetGroupExecutor(clibinder,groupKey));
	}
	
	/**
	 * Lists the friend requests this user has sent that are still pending.
	 */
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
	
	/**
	 * A null PIN returns at once with no callback, so callers must not wait for a reply in that
	 * case.
	 */
	@Override
	public void requestFriendProfile(ICatfishClientInterface clibinder, String friendpin) {
		if (friendpin == null)
			return;
		catfish_service.postToDBHandler(
				new CUIGetFriendProfileDBExecutor(this,clibinder, friendpin,DatabaseRequestOP.GET_FRIEND_PROFILEINFO_DB));
	}
	
	/**
	 * Cancels an outgoing request. userpin is set to null; only the recipient identifies the
	 * request.
	 */
	@Override
	public void deletePendingRequest(ICatfishClientInterface clibinder, String recipient) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.userpin = null;
		cmobj.recipient = recipient;
		cmobj.message = null;
		
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder,cmobj, DatabaseRequestOP.DELETEPENDINGREQ));	
	}
	
	/**
	 * Loads one conversation. isNeedCount travels in the object; usePriority picks the queue as in
	 * requestFriendList.
	 */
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
	
	/**
	 * Overload with the flag before the key. It delegates to the normal-queue form.
	 */
	@Override
	public void requestChatConversation(ICatfishClientInterface clibinder, boolean isNeedCount, String conversation_key) {
		requestChatConversation(clibinder,conversation_key,isNeedCount,false);
	}

	/**
	 * Loads a bounded page of a conversation. timestamp and limit are handed to the executor,
	 * which uses them for the page.
	 */
	@Override
	public void requestChatConvWithLimit(ICatfishClientInterface clibinder, String conversation_key, long timestamp, int limit, boolean usePriority) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.conversation_key = conversation_key;
		cmobj.timestamp = timestamp;
		// The page size travels in the object's limit field.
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

	/**
	 * Deletes a whole chat. The key uses the same userpin:friendpin form as deleteFriend, and the
	 * friend PIN is also set as recipient.
	 */
	@Override
	public void deleteChatConversation(ICatfishClientInterface clibinder, String userpin, String friendpin) {
		CatfishMessageObject cmobj = CatfishMessageObject.obtain();
		cmobj.conversation_key = userpin + ":" + friendpin;
		cmobj.recipient = friendpin;
				
		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this,clibinder, cmobj, DatabaseRequestOP.DELETE_CONVERSATION));				
	}
	
	/**
	 * Reads all recent updates through the generic executor; no message object.
	 */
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

	/**
	 * Posts three separate service tasks, in this order: friend profile, friend activity, friend
	 * data profile. Each task reads the current server host when it is built.
	 */
	@Override
	public void requestUpdateFriendProfile(ICatfishClientInterface clibinder, String userpin, String friendpin) {
		Log.e(TAG,"request friend update");
		catfish_service.postToServiceHandler(
				new UpdateFriendProfileExecutor(this,catfish_service, CatfishService.getCurrentServerHost(), clibinder,userpin, friendpin));	

		catfish_service.postToServiceHandler(
				new GetUserActivityExecutor(this,catfish_service, CatfishService.getCurrentServerHost(), clibinder,userpin, friendpin));	

		catfish_service.postToServiceHandler(
				new GetUserDataProfileExecutor(this,catfish_service, CatfishService.getCurrentServerHost(), clibinder,userpin, friendpin));
	}

	/**
	 * Uploads the profile photo on the service handler with second argument 2, as the other file
	 * transfers do.
	 */
	@Override
	public void uploadProfilePhoto(ICatfishClientInterface clibinder, String userpin, File inputFile) {
		
		catfish_service.postToServiceHandler(
	   			new PPFUploadExecutor(catfish_service, CatfishService.getCurrentServerHost(), userpin, inputFile),
	   			2);
	   	
	}
	
    /**
     * Runnable posted to the database queue by setFriendAlias (usealias 1) and resetFriendAlias
     * (null alias, 0). It writes the alias and, only on success, forwards the result to the client
     * on the main handler. A failed write produces no callback.
     */
    public static class CUISetFriendAlias implements Runnable {

        private final CatfishService mService;
        private final ICatfishClientInterface mIfClient;
        private final String mFriendPin;
        private final String mFriendAlias;
        private int mUseAlias;

        public CUISetFriendAlias(CatfishService svc, ICatfishClientInterface iface,
                                 String friendpin, String friendalias, int usealias) {
            mService = svc;
            mFriendPin = friendpin;
            mFriendAlias = friendalias;
            mIfClient = iface;
            mUseAlias = usealias;
        }

        /**
         * Runs on whatever queue it was posted to; here that is the database handler.
         */
        @Override
        public void run() {
            FriendListDataStorage fds = new FriendListDataStorage(mService);

            // Only a true return leads to a client callback, so a client waiting for the result
            // hears nothing on failure.
            if (fds.setFriendAlias(mFriendPin, mFriendAlias, mUseAlias) == true) {
                CUIInvokeOnSetFriendAlias response =
                        new CUIInvokeOnSetFriendAlias(
                                mIfClient, mFriendPin, mFriendAlias, mUseAlias);
                // Sent through the main handler so the client callback does not run on the storage
                // thread.
                mService.postToMainHandler(response);
            }
        }  // end run
    }  // end class

    /**
     * Runnable that clears a friend's unread status-comment mark. It only logs the result; no
     * client callback is made.
     */
    public static class CUISetUnreadStatusComment implements Runnable {
        private final CatfishService mService;
        private final ICatfishClientInterface mIfClient;
        private final String mFriendPin;

        public CUISetUnreadStatusComment(CatfishService svc, ICatfishClientInterface iface,
                                         String friendpin) {
            mService = svc;
            mFriendPin = friendpin;
            mIfClient = iface;
        }

        @Override
        public void run() {
            FriendListDataStorage fds = new FriendListDataStorage(mService);

            // The success or failure of the update only decides which line is logged.
            if (fds.updateFriendStatCommRead(mFriendPin) == true) {
                Log.d(TAG, "~~~ Success CUISetUnreadStatusComment");
            }
            else {
                Log.d(TAG, "~~~ Error CUISetUnreadStatusComment");
            }
        }  // end run
    }

    /**
     * Sends a photo to one recipient as a direct stream upload. transparent is passed only in this
     * variant, not in the video, audio, voice and file variants below.
     */
    public void sharePhotoImage(ICatfishClientInterface iface,
                                String sender, String recipient, File uploadphoto,
                                boolean transparent ) {

        // Posted with second argument 2, like the other file transfers here.
        catfish_service.postToServiceHandler(new P2PUploadExecutor(catfish_service,
                    CatfishService.getCurrentServerHost(), sender, recipient,
                    CatfishRESTAPI.P2P_STREAM_PHOTO,
                    uploadphoto, transparent), 2);
    }


    /**
     * shareVideo
     */
    public void shareVideo(ICatfishClientInterface iface,
                           String sender, String recipient, File uploadvideo) {

        // Same executor as sharePhotoImage, with the video stream type and no transparency flag.
        catfish_service.postToServiceHandler(new P2PUploadExecutor(catfish_service,
                CatfishService.getCurrentServerHost(), sender, recipient,
                CatfishRESTAPI.P2P_STREAM_VIDEO,
                uploadvideo), 2);
    }  // end shareVideo


    /**
     * shareAudio
     */
    public void shareAudio(ICatfishClientInterface iface,
                           String sender, String recipient, File uploadaudio) {

        catfish_service.postToServiceHandler(new P2PUploadExecutor(catfish_service,
                CatfishService.getCurrentServerHost(), sender, recipient,
                CatfishRESTAPI.P2P_STREAM_AUDIO,
                uploadaudio), 2);
    }  // end shareAudio


    /**
     * sendVoiceChat
     */
    public void sendVoiceChat(ICatfishClientInterface iface,
                              String sender, String recipient, File voicefile) {

        // Voice note as a direct stream; the stream type is the only difference from shareAudio.
        catfish_service.postToServiceHandler( new P2PUploadExecutor(catfish_service,
                 CatfishService.getCurrentServerHost(),
                 sender, recipient, CatfishRESTAPI.P2P_STREAM_VOICE,
                 voicefile), 2);

    }  // end sendVoiceChat


    /**
     * shareFile
     */
    public void shareFile(ICatfishClientInterface iface,
                          String sender, String recipient, File shareFile) {

        // Generic data file through the same direct-stream executor.
        catfish_service.postToServiceHandler(new P2PUploadExecutor(catfish_service,
                CatfishService.getCurrentServerHost(), sender,
                recipient, CatfishRESTAPI.P2P_STREAM_DATA,
                shareFile), 2);
    }  // end shareFile


    /**
     * sendVideoChat
     */
    public void sendVideoChat(ICatfishClientInterface iface,
                              String sender, String recipient, String caption, File videofile) {

        // Unlike shareVideo, this goes through the chat-data upload on the database queue. The
        // service is the context, this binder is the comment-insert binder and the type is
        // "video". A null videofile throws at getAbsolutePath before anything is posted.
        catfish_service.postToDBHandler(new ChatDataUploadExecutor(catfish_service, iface,
                catfish_service, CatfishService.getCurrentServerHost(),
                sender, recipient, videofile.getAbsolutePath(),
                caption, this, "video"));
    }

    /**
     * getUserProfileInfo
     */
    public void getUserProfileInfo(ICatfishClientInterface iface,
                                   String sender, String recipient) {

        // Requests a user's profile information from the server: sender in userpin, the looked-up
        // PIN in recipient.
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = sender;
        msg.recipient = recipient;

        // Profile information comes straight from the server; nothing is read from the database
        // first.
        catfish_service.postToServiceHandler(new CUIServiceExecutor(this, iface,
                CatfishService.getCurrentServerHost(), msg,
                ServiceOP.SERVICEOP_UICLIENT_GETPFIINFO));
    }  // end getUserProfileInfo

    /**
     * getUserActivity
     */
    public void getUserActivity(ICatfishClientInterface iface,
                                   String sender, String recipient) {

        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = sender;
        msg.recipient = recipient;

        catfish_service.postToServiceHandler(new CUIServiceExecutor(this, iface,
                CatfishService.getCurrentServerHost(), msg,
                ServiceOP.SERVICEOP_UICLIENT_GETUSERACTIVITY));
    }  // end getUserActivity



    /**
     * The friend-list check runs on the service handler, while setFriendlist below runs on the
     * database queue.
     */
    public void checkAndUpdateFriendlist(ICatfishClientInterface iface, String sender) {
        catfish_service.postToServiceHandler(new FriendListUpdateExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(), sender));
    }  // end checkAndUpdateFriendlist


    /**
     * Conversation key and message type are the only fields the autoplay update receives.
     */
    public void updateStickerAutoPlay(ICatfishClientInterface iface, String convkey, CatfishRESTAPI.MessageType messagetype) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = convkey;
        msg.messagetype = messagetype;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface, msg, DatabaseRequestOP.UPDATE_STICKER_AUTOPLAY));
    }


    /**
     * setFriendlist
     * This method will trigger the establishment of the friend list.
     */
    public void setFriendlist(ICatfishClientInterface iface, final String sender) {
        // Establishes the friend list, started from the database queue.
        catfish_service.postToDBHandler(new FriendListSetExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(),
                sender));
    }  // end setFriendlist


    /**
     * All arguments go unchanged to FriendListBcast on the service handler; no message object is
     * built.
     */
    public void sendBcastToFriendlist(ICatfishClientInterface iface, String userpin, String username,
                                      int tipemessage, String recipight, String message, long timestamp, long targetsequence, String targetrecipight) {

        catfish_service.postToServiceHandler(new FriendListBcast(iface, catfish_service,
                CatfishService.getCurrentServerHost(), userpin, username, tipemessage, recipight,
                message, timestamp, targetsequence, targetrecipight));

    }  // end sendBcastToFriendlist


    /**
     * Comment on a shared object. Every argument goes to SendObjectCommentExecutor on the database
     * queue.
     */
    public void sendObjectComment(ICatfishClientInterface iface, String sender, String recipient, String groupname,
                                  String message, long objectsequence, String objectowner, CatfishRESTAPI.MessageType messagetype, int communicationStyle,
                                  String publiserPin, long publiserSequence) {
        catfish_service.postToDBHandler(new SendObjectCommentExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(),
                sender, recipient, groupname, message, objectsequence, objectowner, messagetype, communicationStyle,
                publiserPin, publiserSequence));
    }  // end sendObjectComment

    /**
     * Status comment with the executor's default resend behaviour.
     */
    public void sendStatusComment(ICatfishClientInterface iface, String sender, String recipient, String statusowner,
                                  String message, long statussequence, CatfishRESTAPI.MessageType messagetype) {
        catfish_service.postToDBHandler(new SendStatusCommentExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(),
                sender, recipient, statusowner, message, statussequence, messagetype));
    }


    /**
     * Same as the overload above, but passes bresend explicitly.
     */
    public void sendStatusComment(ICatfishClientInterface iface, String sender, String recipient, String statusowner,
                                  String message, long statussequence, CatfishRESTAPI.MessageType messagetype, boolean bresend) {
        catfish_service.postToDBHandler(new SendStatusCommentExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(),
                sender, recipient, statusowner, message, statussequence, messagetype, bresend));
    }

    /**
     * Reply to a comment on a status, identified by the status and comment sequences.
     */
    public void sendStatusResponse(ICatfishClientInterface iface, String sender, String recipient, String statusowner,
                                   String message, String messagetype, long statussequence, long commentsequence, String commentPin, boolean withAssignment) {
        catfish_service.postToDBHandler(new SendStatusResponseExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(),
                sender, recipient, statusowner, message, messagetype, statussequence, commentsequence, commentPin, withAssignment));
    } // end sendStatusResponse

    /**
     * requestStatCommConversation
     */
    public void requestStatCommConversation(ICatfishClientInterface iface, String convkey, boolean priority) {
        // Only the conversation key is set. priority picks the queue, as the other request methods
        // do.
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = convkey;

        if (priority) {
            catfish_service.postHighPrioToDBHandler(new CUIDBGetStatCommConvExecutor(iface, msg));
        } else {
            catfish_service.postToDBHandler(new CUIDBGetStatCommConvExecutor(iface, msg));
        }
    }  // end requestStatCommConversation


    /**
     * requestStatCommConversation
     */
    public void requestStatCommConversation(ICatfishClientInterface iface, String convkey) {
        // Normal-queue form.
        requestStatCommConversation(iface, convkey, false);
    }


    /**
     * Deletes the status-comment thread for one status.
     */
    public void deleteStatCommConversation(ICatfishClientInterface iface, String owner, long statussequence) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        // Key format is sc:owner:sequence. Example: owner AB12 and sequence 777 give sc:AB12:777,
        // the same form saveMessageFizzlinkToDb builds for source 1.
        msg.conversation_key = "sc:" + owner + ":" + String.valueOf(statussequence);

        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface, msg,
                DatabaseRequestOP.DELETE_STATCOMM_CONVERSATION));
    }  // end deleteStatCommConversation

    /**
     * requestObjCommConversation
     */
    public void requestObjCommConversation(ICatfishClientInterface iface, String convkey) {
        // Loads an object-comment thread by key on the normal queue.
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = convkey;
        Log.d(TAG, "Request object Conversation uibinder: " + convkey);
        catfish_service.postToDBHandler(new CUIDBGetObjectConvExecutor(iface, msg));

    }  // end requestObjCommConversation

    public void deleteObjCommConversation(ICatfishClientInterface iface, String owner, long statussequence) {

    }

    /**
     * Lists blacklisted PINs from the database.
     */
    public void requestBlacklistPin(ICatfishClientInterface iface) {
        catfish_service.postToDBHandler(new CUIDBGetBlacklistNicExecutor(iface));
    }

    /**
     * Blacklists a PIN. If no name is known, it also asks the server for one.
     */
    public void blackListNic(ICatfishClientInterface iface, String pin, String nic, long seq) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        // Upper-cased with Locale.US so the result does not depend on the device locale. A null
        // pin throws here, before anything is queued.
        msg.userpin = pin.toUpperCase(Locale.US);
        msg.username = nic;
        msg.rcvtimestamp = seq;
        // The database task gets its own copy, so the fields set below for the server request
        // happen after that copy is taken.
        catfish_service.postToDBHandler(new CUIDBBlacklistNic(iface, msg.getRefCopy()));
        // A null nic means the name is unknown, so the server is asked for it.
        if (msg.username==null){
            msg.senderpin = CatfishService.getUserPIN();
            msg.recipient = pin.toUpperCase(Locale.US);
            // seq is also used as the request sequence. Example: pin ab12, nic null and seq 9
            // store AB12 with no name, then ask the server with recipient AB12 and sequence 9.
            msg.sequence = seq;
            Log.d(TAG,"sequence:" + msg.sequence);
            catfish_service.postToServiceHandler(
                    new CUIServiceExecutor(this, iface,
                            CatfishService.getCurrentServerHost(), msg.getRefCopy(),
                            ServiceOP.SERVICEOP_UICLIENT_GETBLACKLISTRECIPIENTNAME));
        }
        // Only the local instance is recycled; each posted task holds a copy.
        msg.recycle();
    }

    /**
     * Removes a PIN from the blacklist in the database.
     */
    public void removeBlacklistNic(ICatfishClientInterface iface, String pin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        // The PIN is passed exactly as given, without the upper-casing that blackListNic applies.
        msg.userpin = pin;
        catfish_service.postToDBHandler(new CUIDBRemoveBlacklistNic(iface,msg));

    }

    /**
     * sendContactsTo
     */
    public void sendContactsTo(ICatfishClientInterface iface, String sender, String recipient, String caption, String[] pchar) {
        // Sends contact entries to a recipient; pchar goes unchanged to the executor.
        catfish_service.postToDBHandler(new SendContactsExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(), sender, recipient, caption, pchar));

    } // end sendContactsTo


    /**
     * Looks up the local cache entry for an slink.
     */
    public void requestSlinkChace(ICatfishClientInterface iface, String slink) {
        catfish_service.postToDBHandler(new CUIGetSlinkChaceDBExecutor(iface, slink));
    }

    /**
     * Lists all user groups from the database.
     */
    public void requestAllUsergroups(ICatfishClientInterface iface) {
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                DatabaseRequestOP.GET_ALL_USERGROUPS));
    }


    /**
     * Lists all contacts from the database.
     */
    public void requestAllContacts(ICatfishClientInterface iface) {
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                DatabaseRequestOP.GET_ALL_CONTACTS));
    }


    /**
     * The key for the like list is carried in conversation_key.
     */
    public void requestUserLikeList(ICatfishClientInterface iface, String convkeyseperti) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = convkeyseperti;
        catfish_service.postToDBHandler(new CUIDBGetUserLikeListExecutor(iface, msg));
    }

    /**
     * The search text is carried in conversation_key, which the contacts-like operation reads.
     */
    public void requestContactsLike(ICatfishClientInterface iface, String like) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = like;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                msg, DatabaseRequestOP.GET_CONTACTS_LIKE));
    }

    /**
     * Field reuse for this operation: conversation_key holds the search text, groupid the
     * category, message the group name and datafile_path the group photo path.
     */
    public void requestContactsCategoryLike(ICatfishClientInterface iface, String like, long category, String allusergroupname, String allusergroupphotopath) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = like;
        msg.groupid = category;
        msg.message = allusergroupname;
        msg.datafile_path = allusergroupphotopath;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                msg, DatabaseRequestOP.GET_CONTACTS_CATEGORY_LIKE));
    }

    /**
     * usealias 1 marks the alias as active.
     */
    public void setFriendAlias(ICatfishClientInterface iface, String friendpin, String friendalias) {
        catfish_service.postToDBHandler(new CUISetFriendAlias(catfish_service, iface,
                friendpin, friendalias,
                1));
    }


    /**
     * A null alias with usealias 0 clears it, through the same runnable.
     */
    public void resetFriendAlias(ICatfishClientInterface iface, String friendpin) {
        catfish_service.postToDBHandler(new CUISetFriendAlias(catfish_service, iface,
                friendpin, null,
                0));
    }

    /**
     * Queues the unread-status-comment update for one friend.
     */
    public void setUnreadStatusComment(ICatfishClientInterface iface, String friendpin) {
        catfish_service.postToDBHandler(new CUISetUnreadStatusComment(catfish_service, iface, friendpin));
    }


    /**
     * The selection set lives on the service, so every binder and client shares it. Removing first
     * means selecting an already-selected PIN still leaves one entry, and deselecting an absent
     * PIN does nothing.
     */
    public void selectContact(String picontact, boolean select) {
        catfish_service.mContactSelection.remove(picontact);

        if (select == true) {
            catfish_service.mContactSelection.add(picontact);
        }
    }

    /**
     * Reads the shared set directly on the caller's thread.
     */
    public boolean isContactSelected(String picontact) {
        return catfish_service.mContactSelection.contains(picontact);
    }

    public void clearContactSelection() {
        catfish_service.mContactSelection.clear();
    }

    /**
     * The iterator walks the service's live collection, not a snapshot.
     */
    public Iterator getSelectContactIterator() {
        return catfish_service.mContactSelection.iterator();
    }

    /**
     * toArray returns a new array, so later selection changes do not affect it.
     */
    public Object[] getSelectContactAsArray() {
        return catfish_service.mContactSelection.toArray();
    }


    /**
     * postResponse will send a response to the main client
     * interface. This is done via the main handler. It is not
     * done directly and it will be executed in async.
     */
    private void postResponse(CUIResponseExecutor response) {
        catfish_service.postToMainHandler(response);
    }


    /**
     * postUpdateBCASTDeliveryStatus will enter a task into the
     * database thread to update the delivery status of a
     * single message. This request is done in async.
     */
    private void postUpdateBCASTDeliveryStatus(ICatfishClientInterface iface,
                                               CatfishMessageObject msg,
                                               CatfishRESTAPI.MessageDeliveryStatus deliverystatus) {

        // Sets the status on the caller's object before posting, so the caller's msg is changed as
        // well.
        msg.deliverystatus = deliverystatus;

        catfish_service.postToDBHandler(new CUIBCASTDeliveryStatusUpdater(this, iface, msg));
    }  // postUpdateBCASTDeliveryStatus

    /**
     * Saves the user's own profile JSON. When publish is true, rdcounter is set to 1 as the signal
     * to publish; otherwise it keeps its value from obtain().
     */
    public void setProfile(ICatfishClientInterface iface, String pin, String data, boolean publish){
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        msg.data_json = data;
        if (publish){
            msg.rdcounter=1;}
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                msg, DatabaseRequestOP.SAVE_PROFILE));
    }

    /**
     * Saves a profile the user edited by hand, under its own operation.
     */
    public void setProfileManualByUser(ICatfishClientInterface iface, String pin, String data, boolean publish){
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        msg.data_json = data;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                msg, DatabaseRequestOP.SAVE_PROFILE_BYUSER));
    }

    /**
     * The op string rides in otherData next to the activity JSON.
     */
    public void setActivity(ICatfishClientInterface iface, String pin, String data, String op){
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        msg.data_json = data;
        msg.otherData = op;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                msg, DatabaseRequestOP.SAVE_USER_ACTIVITY));
    }

	


    /**
     * Get data profile.
     *
     * @param userpin the userpin
     * @param pintogetprofile the pintogetprofile
     * @param uiif the uiif
     */
    @Override
    public void getDataProfile( ICatfishClientInterface uiif, String userpin, String pintogetprofile ) {
        // Fetches another user's data profile from the server on the service handler.
        Log.d(TAG, "getDataProfile");
        catfish_service.postToServiceHandler(new GetUserDataProfileExecutor( this
                , catfish_service, CatfishService.getCurrentServerHost(), uiif, userpin, pintogetprofile ));
    }

    @Override
    public void requestMyProfile( ICatfishClientInterface uiif, String userpin ) {
        // Only the PIN is set; the database executor returns the stored profile.
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.userpin = userpin;
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.GET_MY_PROFILE ));

    }


    /**
     * Bind has new topic converence call back.
     *
     * @param uiif the uiif
     */
    @Override
    public void bindHasNewTopicConverenceCallBack(ICatfishClientInterface uiif) {
		// Adds the client to the key for a new group topic arriving;
		// unBindHasNewTopicConverenceCallBack removes it.
		catfish_service.bindCallBackToAction( "com.bradera.action.NEWTOPICRECEIVE", uiif);
	}

    @Override
    public void unBindHasNewTopicConverenceCallBack(ICatfishClientInterface uiif) {
        catfish_service.unBindCallBackToAction( "com.bradera.action.NEWTOPICRECEIVE", uiif);
    }

    /**
     * Bind has new message converence call back.
     *
     * @param uiif the uiif
     */
    @Override
    public void bindHasNewMessageConverenceCallBack(ICatfishClientInterface uiif) {
		catfish_service.bindCallBackToAction( "com.bradera.action.NEWMESSAGEPOOLRECEIVE", uiif);
	}

    @Override
    public void unBindHasNewMessageConverenceCallBack(ICatfishClientInterface uiif) {
        catfish_service.unBindCallBackToAction( "com.bradera.action.NEWMESSAGEPOOLRECEIVE", uiif);
    }

    /**
     * Bind response pool call back.
     *
     * @param uiif the uiif
     */
    @Override
    public void bindResponsePoolCallBack(ICatfishClientInterface uiif) {
    	catfish_service.bindCallBackToAction( "com.bradera.action.RESPONSEPOOLMESSAGERECEIVE", uiif);
    }

    @Override
    public void unBindResponsePoolCallBack(ICatfishClientInterface uiif) {
        catfish_service.unBindCallBackToAction( "com.bradera.action.RESPONSEPOOLMESSAGERECEIVE", uiif);
    }

    /**
     * Creates a group topic locally, and the database executor takes it from there.
     */
    @Override
    public void createTopicConverence(ICatfishClientInterface uiif, String userpin, String username,
            String recpstring, String title, String message, String imagesource, File sourcefile,
            String media_path, int mediatype) {
        // Fields used: recipients as one string, title, a new sequence, the message, the image
        // path, the media path in datafile_path and the media type in type.
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.userpin = userpin;
        coro.username = username;
        coro.recipient = recpstring;
        coro.title = title;
        coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        coro.message = message;
        coro.image_path = imagesource;
        coro.datafile_path = media_path;
        coro.type = mediatype;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.CREATE_TOPIC_CONV ));
    }

    /**
     * Plain text message to a group topic, with a new sequence.
     */
    @Override
    public void sendMessageConverence(ICatfishClientInterface uiif, String topic_key, String senderpin,
            String sendername, String message) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.userpin = senderpin;
        coro.username = sendername;
        coro.topic_key = topic_key;
        coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        coro.message = message;
        // Fixed to MESSAGE; sendMessageConverenceWType lets the caller choose the type.
        coro.messagetype = CatfishRESTAPI.MessageType.MESSAGE;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.SEND_CONV_MESSAGE ));
    }

    /**
     * Share message to conferences.
     *
     * @param ui_if the interface
     * @param topic_keys the topic_key
     * @param userpin the userpin
     * @param username the username
     * @param message the message
     */
    @Override
    public void shareMessageToConferences(ICatfishClientInterface ui_if, ArrayList<String> topic_keys,
            String userpin, String username, String message, int message_type) {
        // message_type is compared with enum ordinals. Only the two values checked here do
        // anything; any other type, or an empty list, queues nothing.
        if(message_type == CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL.ordinal()) {
            // Each topic gets its own object and its own sequence, posted in list order.
            for(String topic_key: topic_keys) {
                CatfishMessageObject coro = CatfishMessageObject.obtain();
                coro.userpin = userpin;
                coro.username = username;
                coro.topic_key = topic_key;
                coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
                coro.message = message;
                coro.messagetype = CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL;
                catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, ui_if, coro, DatabaseRequestOP.SEND_POOL_SLINK));
            }
        }else if(message_type == CatfishRESTAPI.MessageType.CONFRC_MESSAGE.ordinal()) {
            // A group-message type is stored as a plain MESSAGE through SEND_CONV_MESSAGE.
            for(String topic_key: topic_keys) {
                CatfishMessageObject coro = CatfishMessageObject.obtain();
                coro.userpin = userpin;
                coro.username = username;
                coro.topic_key = topic_key;
                coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
                coro.message = message;
                coro.messagetype = CatfishRESTAPI.MessageType.MESSAGE;
                catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, ui_if, coro, DatabaseRequestOP.SEND_CONV_MESSAGE));
            }
        }

    }

    /**
     * Sends a typed message to a group topic. Pool stickers have their size lifted out of the
     * payload, the same way sendMessageWithMessageTipe does it.
     */
    @Override
    public void sendMessageConverenceWType(ICatfishClientInterface uiif, String topic_key, String senderpin,
            String sendername, String message, CatfishRESTAPI.MessageType messagetype) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.userpin = senderpin;
        coro.username = sendername;
        coro.topic_key = topic_key;
        coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        coro.message = message;
        coro.messagetype = messagetype;

        if(CatfishRESTAPI.MessageType.STIKER_MESSAGE_POOL == messagetype) {
            try {
                JSONObject messageObj = new JSONObject(message);
                // Same extraction and the same failure cases as in sendMessageWithMessageTipe: a
                // missing key throws NullPointerException, which is not caught here.
                coro.stickerheight = Integer.parseInt(messageObj.remove("stickerHeight").toString());
                coro.stickerwidth = Integer.parseInt(messageObj.remove("stickerWidth").toString());
                coro.message = messageObj.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Also reached after a JSONException, with message left as the raw string.
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.SEND_CONV_MESSAGE ));
    }

    /**
     * Quoted reply in a group; only the QUOTE type differs from sendMessageConverence.
     */
    @Override
    public void sendQuotedMessageConverence(ICatfishClientInterface uiif, String topic_key,
            String senderpin, String sendername, String message) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.userpin = senderpin;
        coro.username = sendername;
        coro.message = message;
        coro.topic_key = topic_key;
        coro.messagetype = CatfishRESTAPI.MessageType.QUOTE;
        coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.SEND_CONV_MESSAGE ));
    }

    /**
     * Invites PINs into a topic. It goes straight to the service handler through
     * PoolServiceExecutor, with no database step.
     */
    @Override
    public void inviteConverence(ICatfishClientInterface uiif, String userpin, String topic_key,
            String[] pinstoinvite) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.userpin = userpin;
        coro.topic_key = topic_key;
        coro.recipients = pinstoinvite;
        // topic_key must have the form owner:sequence. Example: AB12:1700 gives owner AB12 and
        // sequence 1700. A key without a colon throws ArrayIndexOutOfBoundsException, and a
        // non-numeric second part throws NumberFormatException, both before anything is posted.
        coro.object_owner = topic_key.split(":")[0];
        coro.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        catfish_service.postToServiceHandler(new PoolServiceExecutor(CatfishService.getCurrentServerHost() , PoolServiceExecutor.ACTIONSERVICE_INVITEFRIEND, catfish_service ,userpin, coro));
    }

    /**
     * Lists all topics; isHigherPrio picks the high-priority database queue.
     */
    @Override
    public void requestAllTopic(ICatfishClientInterface intf, boolean isHigherPrio) {
        if(isHigherPrio) {
            catfish_service.postHighPrioToDBHandler(new CUIDatabaseRequestExecutor(this, intf, DatabaseRequestOP.GET_ALL_TOPICS));
        } else {
            catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor( this, intf, DatabaseRequestOP.GET_ALL_TOPICS ));
        }

    }

    @Override
    public void requestAllTopic( ICatfishClientInterface uiif ) {
        requestAllTopic(uiif, false);
    }


    @Override
    public void requestPendingTopic(ICatfishClientInterface uiif) {
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor ( this, uiif, DatabaseRequestOP.GET_PENDING_TOPICS ));
    }

    @Override
    public void requestAllNotification(ICatfishClientInterface uiif) {
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor ( this, uiif, DatabaseRequestOP.GET_ALL_NOTIFICATION ));
    }

    /**
     * Loads a topic's messages; the flag picks the queue as above.
     */
    @Override
    public void requestPoolDiscuss(ICatfishClientInterface uiif, String topic_key, boolean isHigherPrio) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;

        if(isHigherPrio){
            catfish_service.postHighPrioToDBHandler( new CUIDatabaseRequestExecutor(this, uiif, coro, DatabaseRequestOP.GET_POOL_DISCUSS));
        } else {
            catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.GET_POOL_DISCUSS ));

        }

    }

    @Override
    public void requestPoolDiscuss(ICatfishClientInterface uiif, String topic_key) {
        requestPoolDiscuss(uiif, topic_key, false);
    }

    /**
     * Normal-queue form.
     */
    @Override
    public void requestPoolDiscussWithLimit( ICatfishClientInterface uiif, String topic_key, long timestamp, int limit ) {
        requestPoolDiscussWithLimit(uiif, topic_key, timestamp, limit, false);

    }

    /**
     * Paged form: timestamp and limit are handed to the executor, which uses them for the page.
     */
    @Override
    public void requestPoolDiscussWithLimit( ICatfishClientInterface uiif, String topic_key, long timestamp, int limit, boolean isHigherPrio ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.timestamp = timestamp;
        coro.limit = limit;

        if(isHigherPrio) {
            catfish_service.postHighPrioToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.GET_POOL_DISCUSS_WITH_LIMIT ));

        }else {
            catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.GET_POOL_DISCUSS_WITH_LIMIT ));
        }
    }

    /**
     * Counts the messages of a topic.
     */
    @Override
    public void requestPoolDiscussCount( ICatfishClientInterface uiif, String topic_key ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.GET_POOL_DISCUSS_COUNT ));
    }

    /**
     * Marks a topic's messages read.
     */
    @Override
    public void setReadPoolDiscuss( ICatfishClientInterface uiif, String topic_key ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.SET_POOL_DISCUSS_AS_READ ));
    }

    @Override
    public void requestConferenceMember(ICatfishClientInterface uiif, String topic_key) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.GET_CONFERENCE_MEMBER ));
    }

    /**
     * The search text travels in message.
     */
    @Override
    public void requestSearchConferenceMember( ICatfishClientInterface uiif, String topic_key, String key) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.message = key;
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.SEARCH_CONFERENCE_MEMBER ));
    }

    /**
     * The message sequence identifies which message's likes to load.
     */
    @Override
    public void requestPoolLikeList( ICatfishClientInterface uiif, String topic_key, long message_sequence ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.sequence = message_sequence;
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.GET_POOL_LIKE_LIST ));
    }

    /**
     * Drops a topic locally. The owner and sequence are parsed from the key exactly as in
     * inviteConverence, with the same exceptions for a bad key.
     */
    @Override
    public void dropConverence(ICatfishClientInterface uiif, String userpin, String topic_key ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        coro.object_owner = topic_key.split(":")[0];
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.DROP_CONFERENCE ));
    }

    /**
     * Leaves a topic; key parsing is the same as in dropConverence.
     */
    @Override
    public void leaveConverence(ICatfishClientInterface uiif, String userpin, String topic_key ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        coro.object_owner = topic_key.split(":")[0];
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.LEAVE_CONFERENCE ));
    }

    /**
     * Deletes a topic; key parsing is the same as in dropConverence.
     */
    @Override
    public void deleteConference(ICatfishClientInterface uiif, String userpin, String topic_key) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        coro.object_owner = topic_key.split(":")[0];
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.DELETE_CONFERENCE ));
    }

    /**
     * Uses the same CLEAR_CONFERENCE operation as the single-message clear below; here only the
     * topic and user are set.
     */
    @Override
    public void clearConferenceMessage(ICatfishClientInterface uiif, String userpin, String topic_key) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.CLEAR_CONFERENCE ));
    }

    /**
     * Clears one message locally. If the caller is an administrator, it also broadcasts an
     * admin-delete notice to the group.
     */
    @Override
    public void clearSingleConferenceMessage(ICatfishClientInterface uiif, String userpin,
            String topic_key, long msgSequence, int admin_level) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.sequence = msgSequence;
        // The local delete is queued before any admin notice.
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.CLEAR_CONFERENCE ));

        // Compared with the administrator constant; any other level skips the notice.
        if(admin_level == PoolPrivilegeExecutor.GROUP_PRIVILEGE_ADMINISTRATOR) {
            JSONObject jsonObj;
            String messageString = "";
            try {
                jsonObj = new JSONObject();
                // Example: sequence 42 gives
                // {"message_type":"admin_delete_message","sequence":42}. If put threw,
                // messageString would stay empty and the empty string would still be sent.
                jsonObj.put("message_type","admin_delete_message");
                jsonObj.put("sequence", msgSequence);
                messageString = jsonObj.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent with the sender name "Admin" and the general-purpose group type, through the
            // same typed send as sendMessageConverenceWType.
            sendMessageConverenceWType(uiif, topic_key, userpin, "Admin", messageString, CatfishRESTAPI.MessageType.GROUP_GENERAL_PURPOSE_MESSAGE );
        }
    }

    /**
     * Re-sends a group message: queues removal of the old message by sequence, then a fresh send
     * with a new sequence.
     */
    @Override
    public void resendSingleConferenceMessage(ICatfishClientInterface uiif, String userpin,
            String topic_key, long msgSequence, String message, String username) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.sequence = msgSequence;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.CLEAR_CONFERENCE ));

        // The second message is built with new and is separate from the first.
        coro = new CatfishMessageObject();
        // The sender is the logged-in PIN from the service, not the userpin argument.
        coro.userpin = CatfishService.getUserPIN();
        coro.username = username;
        coro.topic_key = topic_key;
        coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        coro.message = message;
        coro.messagetype = CatfishRESTAPI.MessageType.MESSAGE;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.SEND_CONV_MESSAGE ));
    }

    /**
     * Same delete-then-send pair as resendSingleConferenceMessage, for quoted replies.
     */
    @Override
    public void resendQuotedMessageConverence(ICatfishClientInterface uiif, String userpin,
            String topic_key, long msgSequence, String message, String username) {

        CatfishMessageObject coro;

        coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.sequence = msgSequence;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.CLEAR_CONFERENCE ));

        coro = CatfishMessageObject.obtain();
        // The sender again comes from the service's PIN rather than the argument.
        coro.userpin = CatfishService.getUserPIN();
        coro.username = username;
        coro.message = message;
        coro.topic_key = topic_key;
        coro.messagetype = CatfishRESTAPI.MessageType.QUOTE;
        coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.SEND_CONV_MESSAGE ));
    }

    /**
     * File upload to one topic through PoolDataUploadExecutor on the database queue.
     */
    @Override
    public void sendPoolData(ICatfishClientInterface uiif, String userpin, String username,
            String topic_key, String path, int type, String message) {
        catfish_service.postToDBHandler(
                new PoolDataUploadExecutor(uiif, catfish_service, CatfishService.getCurrentServerHost(), userpin, username, topic_key, path, type, message));
    }

    /**
     * Re-upload: the old message is cleared by sequence before the same upload as sendPoolData.
     */
    @Override
    public void reSendPoolData(ICatfishClientInterface uiif, String userpin, String username,
            String topic_key, String path, int type, String message, long sequence) {

        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.sequence = sequence;
        // Posted first, so the clear is queued ahead of the new upload.
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.CLEAR_CONFERENCE ));

        catfish_service.postToDBHandler(
                new PoolDataUploadExecutor(uiif, catfish_service, CatfishService.getCurrentServerHost(), userpin, username, topic_key, path, type, message));
    }

    /**
     * One upload per topic, all reading the same file path. An empty list posts nothing.
     */
    @Override
    public void shareDataToPools(ICatfishClientInterface uiif, String userpin, String username,   ArrayList<String> topic_keys,
            String path, int type, String message) {

        for( String topic_key: topic_keys ){

            PoolDataUploadExecutor dataUpload = new PoolDataUploadExecutor(uiif, catfish_service, CatfishService.getCurrentServerHost(),
                    userpin, username, topic_key, path, type, message);


            catfish_service.postToDBHandler(dataUpload);

        }

    }

    /**
     * Removes a member from a topic. The key is parsed as in dropConverence, and the member's PIN
     * travels in senderpin.
     */
    @Override
    public void deleteConverenceMember(ICatfishClientInterface uiif, String userpin,
            String topic_key, String pintodelete) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        coro.object_owner = topic_key.split(":")[0];
        // senderpin carries the member to delete, not the sender.
        coro.senderpin = pintodelete;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.DELETE_CONFERENCE_MEMBER ));
    }

    @Override
    public void getConverenceMember(ICatfishClientInterface uiif, String userpin, String topic_key) {
    }

    /**
     * Registers for topic-deleted events.
     */
    @Override
    public void bindDeletedTopicConverenceCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.TOPICPOOLDELETED", iux);
    }

    @Override
    public void unBindDeletedTopicConverenceCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.TOPICPOOLDELETED", iux);
    }

    /**
     * Registers for member-list changes.
     */
    @Override
    public void bindUpdatedTopicMemberCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.TOPICMEMBERUPDATED", iux);

    }

    @Override
    public void unBindUpdatedTopicMemberCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.TOPICMEMBERUPDATED", iux);

    }

    /**
     * Registers for messages sent by the server.
     */
    @Override
    public void bindNewServerMessageCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.NEWSERVERMESSAGERECEIVED", iux);
    }

    @Override
    public void unBindNewServerMessageCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.NEWSERVERMESSAGERECEIVED", iux);
    }

    /**
     * Registers for the event that device id and PIN are registered.
     */
    @Override
    public void bindDeviceIdNPinRegisteredCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.DEVICEIDREGISTERED", iux);
    }

    @Override
    public void unBindDeviceIdNPinRegisteredCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.DEVICEIDREGISTERED", iux);
    }

    /**
     * Registers for the device-id registration request event.
     */
    @Override
    public void bindRegisterDeviceIdCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.REGISTERDEVICEID", iux);
    }

    @Override
    public void unBindRegisterDeviceIdCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.REGISTERDEVICEID", iux);
    }

    /**
     * Registers for restore-from-server events.
     */
    @Override
    public void bindRestoreFromServerCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.RESTOREFROMSERVER", iux);
    }

    @Override
    public void unBindRestoreFromServerCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.RESTOREFROMSERVER", iux);
    }

    /**
     * Queues a byte-range download of a group file. The message's sequence, the data sequence, the
     * byte start and end, and the bytes already written all go to the database executor.
     */
    @Override
    public void downloadConferenceFile(ICatfishClientInterface client, String pin,
                                       String topicKey, String senderPin, String msgData, long msgSeq, long seq, int byteStart, int byteEnd, int bytewritten, String message) {
        CatfishMessageObject cmo = new CatfishMessageObject();
        cmo.topic_key = topicKey;
        cmo.senderpin = senderPin;
        cmo.message = msgData;
        // msgSeq is the message sequence, and seq below is stored separately as data_sequence.
        cmo.sequence = msgSeq;
        cmo.data_sequence = seq;
        // Byte range and bytes already written let the executor continue a partial download.
        cmo.bytestart = byteStart;
        cmo.byteend = byteEnd;
        cmo.bytewritten = bytewritten;
        // The message argument lands in data_comment, while msgData is stored as message.
        cmo.data_comment = message;
        Log.d(TAG, "Download conference file bytestart = " + cmo.bytestart + " byteend = " + cmo.byteend + " bytewritten = " + cmo.bytewritten);
        Log.d(TAG, "message:" + msgData + "\n datacomment:" + message);
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.DOWNLOAD_CONFERENCE_DATA));
    }

    /**
     * Accepts a group invitation. It queues the database accept, then a fetch of members and a
     * fetch of messages on the service queue, each with its own copy of the message.
     */
    @Override
    public void acceptConverence(ICatfishClientInterface client, String pin, String topicKey) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.topic_key = topicKey;
        msg.userpin = pin;
        // Same owner:sequence key parsing as dropConverence; a bad key throws before anything is
        // posted.
        msg.object_sequence = Long.parseLong(topicKey.split(":")[1]);
        msg.object_owner = topicKey.split(":")[0];
        //excute db
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg.getRefCopy(), DatabaseRequestOP.ACCEPT_CONFERENCE));
        //excute service
        catfish_service.postRunnableToService(new PoolServiceExecutor(CatfishService.getCurrentServerHost(), PoolServiceExecutor.ACTIONSERVICE_GETMEMBER, catfish_service, pin, msg.getRefCopy()));
        // Queued after the DB accept and the ACTIONSERVICE_GETMEMBER request, in that order.
        catfish_service.postRunnableToService(new PoolServiceExecutor(CatfishService.getCurrentServerHost(), PoolServiceExecutor.ACTIONSERVICE_GETMESSAGE, catfish_service, pin, msg.getRefCopy()));
        // The three posted tasks keep their copies; only this local object is recycled.
        msg.recycle();
    }

    /**
     * Copies a group file to a chosen folder. The copy runs on the database queue, and errors are
     * only printed, with no callback.
     */
    @Override
    public void saveConferenceFile(ICatfishClientInterface client, final String oriPath, final String saveTo) {
        catfish_service.postToDBHandler(new Runnable() {
            @Override
            public void run() {
                File file = new File(oriPath);
                // Drops the first 13 characters of the source name. Example:
                // ABCDEFGHIJKLMreport.pdf is saved as report.pdf. A name shorter than 13
                // characters makes substring throw StringIndexOutOfBoundsException, which neither
                // catch handles.
                File fileSaved = new File(saveTo + "/" + file.getName().substring(13));
                try {
                    copyFile(file, fileSaved);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies a chat file on the database queue, keeping its name; errors are only printed.
     */
    @Override
    public void saveChatFile(ICatfishClientInterface client, final String oriPath, final String saveTo) {
        catfish_service.postToDBHandler(new Runnable() {
            @Override
            public void run() {
                File file = new File(oriPath);
                // The target keeps the source file name, and an existing file of that name is
                // overwritten.
                File fileSaved = new File(saveTo + "/" + file.getName());
                try {
                    copyFile(file, fileSaved);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Copies from into to, closing both streams. */
    private static void copyFile(File from, File to) throws IOException {
        // A missing source throws FileNotFoundException here, before any output file is created.
        InputStream input = new FileInputStream(from);
        try {
            // Opened inside the outer try, so the input stream is closed even if the output cannot
            // be opened.
            OutputStream output = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((bytesRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
            } finally {
                // Closed in finally, so a write error still releases the output file.
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Saves a topic's conversation to datapath under title.
     */
    @Override
    public void saveConferenceConversation(ICatfishClientInterface client, String userpin, String topicKey, String datapath, String title) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.topic_key = topicKey;
        msg.userpin = userpin;
        msg.datafile_path = datapath;
        msg.title = title;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.SAVE_CONFERENCE));
    }

    /**
     * Clears every topic's messages; userpin is not put into any object.
     */
    @Override
    public void clearAllConferenceMessage(ICatfishClientInterface client, String userpin) {
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, DatabaseRequestOP.CLEAR_ALL_CONFERENCE));
    }

    /**
     * Promotes a member in a topic. The friend's PIN travels in message; owner and sequence are
     * parsed from the key as elsewhere.
     */
    @Override
    public void promoteFriendInPool(ICatfishClientInterface client, String userpin, String username, String topicKey, String friendpin) {
        CatfishMessageObject cmo = new CatfishMessageObject();
        cmo.userpin = userpin;
        cmo.topic_key = topicKey;
        cmo.message = friendpin;
        cmo.username = username;
        cmo.object_sequence = Long.parseLong(topicKey.split(":")[1]);
        cmo.object_owner = topicKey.split(":")[0];
        // A new sequence identifies the promotion as its own event.
        cmo.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        //excute db
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.PROMOTE_FRIEND_IN_CONFERENCE));
    }

    /**
     * Refreshes the member list from the server on the service handler, with no database step.
     */
    @Override
    public void refreshMemberList(ICatfishClientInterface client, String userpin, String topicKey) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = userpin;
        msg.topic_key = topicKey;
        msg.object_sequence = Long.parseLong(topicKey.split(":")[1]);
        msg.object_owner = topicKey.split(":")[0];
        catfish_service.postToServiceHandler(new PoolServiceExecutor(CatfishService.getCurrentServerHost(), PoolServiceExecutor.ACTIONSERVICE_REFRESHMEMBER, catfish_service, msg.userpin, msg));

    }

    /**
     * Exports one chat to datapath. The friend's name travels in sendername.
     */
    @Override
    public void saveChatConversation(ICatfishClientInterface client, String convKey, String datapath, String title, String friendname) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = convKey;
        msg.datafile_path = datapath;
        msg.title = title;
        msg.sendername = friendname;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.SAVE_CHAT));
    }

    /**
     * Shares a photo in a topic. The caption travels in message, and the key is parsed as in
     * dropConverence.
     */
    @Override
    public void sendPoolPhoto(ICatfishClientInterface client, String userpin, String username, String topicKey, String datapath, String caption) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.topic_key = topicKey;
        msg.userpin = userpin;
        msg.username = username;
        msg.object_sequence = Long.parseLong(topicKey.split(":")[1]);
        msg.object_owner = topicKey.split(":")[0];
        msg.datafile_path = datapath;
        msg.message = caption;//set photo caption as "message"
        //excute db
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.SHARE_PHOTO_IN_CONFERENCE));
    }

    /**
     * Deletes all messages older than or tied to a time given in sequence. The type string picks
     * the operation.
     */
    @Override
    public void requestDeleteAllMessage(ICatfishClientInterface client, long timeMilis, String type) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.sequence = timeMilis;
        DatabaseRequestOP op;
        // Only "chat" selects chat deletion. Any other value, including a misspelling, deletes
        // status comments instead, and a null type throws NullPointerException.
        if (type.equals("chat")) op = DatabaseRequestOP.DELETE_ALL_CHAT;
        else op = DatabaseRequestOP.DELETE_ALL_STATUSCOM;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, op));
    }

    /**
     * Deletes one chat message. The key is the logged-in PIN and pin joined by a colon, and pin is
     * also set as userpin.
     */
    @Override
    public void deleteSingleMessage(ICatfishClientInterface client, long sequence, String pin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.sequence = sequence;
        msg.conversation_key = CatfishService.getUserPIN() + ":" + pin;
        msg.userpin = pin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(
                this, client, msg, DatabaseRequestOP.DELETE_SINGGLE_MESSAGE));
    }

    /**
     * Re-sends a chat message: the old copy is deleted by sequence, then the text is sent again as
     * a new message.
     */
    @Override
    public void resendSingleMessage(ICatfishClientInterface client, long sequence, String pin, String messageTxt, String senderName) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.sequence = sequence;
        msg.conversation_key = CatfishService.getUserPIN() + ":" + pin;
        msg.userpin = pin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(
                this, client, msg, DatabaseRequestOP.DELETE_SINGGLE_MESSAGE));

        // A second object is made with new, independent of the delete request above.
        CatfishMessageObject msg1 = new CatfishMessageObject();
        msg1.userpin = CatfishService.getUserPIN();
        msg1.recipient = pin;
        // A fresh sequence, so the re-sent message is ordered as new, not in the old one's place.
        msg1.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        msg1.message = messageTxt;
        msg1.username = senderName;
        Log.d(TAG, "-- sendMessage to db executor");
        catfish_service.postToDBHandler(new CUIDBSendMessageExecutor(this, client, msg1));
    }

    /**
     * Same delete-then-send pair as resendSingleMessage, but through the typed send with the given
     * quote type.
     */
    @Override
    public void resendChatQuote(ICatfishClientInterface client, long sequence, String pin, String messageTxt, String senderName, CatfishRESTAPI.MessageType quote) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.sequence = sequence;
        msg.conversation_key = CatfishService.getUserPIN() + ":" + pin;
        msg.userpin = pin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(
                this, client, msg, DatabaseRequestOP.DELETE_SINGGLE_MESSAGE));

        CatfishMessageObject msg1 = new CatfishMessageObject();
        msg1.userpin = CatfishService.getUserPIN();
        msg1.recipient = pin;
        msg1.message = messageTxt;
        msg1.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        msg1.messagetype = quote;
        msg1.username = senderName;
        catfish_service.postToDBHandler(new CUIDBSendMessageWTypeExecutor(this, client, msg1));
    }

    /**
     * Like on a status. All arguments go to StatusLikeExecutor on the database queue.
     */
    @Override
    public void sendStatusLike(ICatfishClientInterface client, String pin, long sequnce, int messagetype) {
        //post to db
        catfish_service.postToDBHandler(new StatusLikeExecutor(client, catfish_service, CatfishService.getCurrentServerHost(), pin, sequnce, messagetype));
    }

    /**
     * Reaction to a group message. The target message is referenced as owner:sequence in message.
     */
    @Override
    public void sendPoolResponse(ICatfishClientInterface client, String topickey, String userpin, String poolname, CatfishRESTAPI.MessageType responsetype, String messageowner, long messageseq) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.topic_key = topickey;
        msg.userpin = userpin;
        msg.username = poolname;
        msg.object_sequence = Long.parseLong(topickey.split(":")[1]);
        msg.object_owner = topickey.split(":")[0];
        msg.messagetype = responsetype;
        // Example: owner CD34 and sequence 55 give CD34:55.
        msg.message = messageowner + ":" + String.valueOf(messageseq);
        msg.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        //excute db
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.SEND_POOL_RESPONSE));
    }

    /**
     * Loads sub-groups of a contact group. The parent name travels in message and the category in
     * datafile_path.
     */
    @Override
    public void requestChildGroupFriend(ICatfishClientInterface client, final long groupid, final String parentname, String category) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = groupid;
        msg.message = parentname;
        msg.datafile_path = category;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.GET_CHILD_GROUP_CONTACT));
    }

    /**
     * Lists the top-level contact groups.
     */
    @Override
    public void requestGroupFriend(ICatfishClientInterface client) {
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, DatabaseRequestOP.GET_GROUP_CONTACT));
    }

    /**
     * Lists the categories belonging to one PIN.
     */
    @Override
    public void requestUserCategories(ICatfishClientInterface client, String pin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.GET_USER_CATEGORIES));
    }

    /**
     * Creates a category: name in groupname, the add string in data_json and the id in groupdesc.
     */
    @Override
    public void addNewCategoryGroup(ICatfishClientInterface client, String name, String add, String id) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupname = name;
        msg.data_json = add;
        msg.groupdesc = id;
        //excute db
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.ADD_CATEGORY));
    }

    /**
     * Adds one friend to a category: PIN as recipient, name as recipientname.
     */
    @Override
    public void addToCategoryGroup(final ICatfishClientInterface client, final int idgroupDestination, final String friendpin, String friendName) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = idgroupDestination;
        msg.recipient = friendpin;
        msg.recipientname = friendName;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.ADD_TO_CATEGORY));
    }

    /**
     * Adds several friends to one category; the PIN array is stored as given, without a copy.
     */
    @Override
    public void addMultipleToCategoryGroup(ICatfishClientInterface client, int idgroupDestination, String[] friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = idgroupDestination;
        msg.recipients = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.ADD_MULTIPLE_TO_CATEGORY));
    }

    /**
     * Adds one friend to several categories. Here the friend's PIN goes into userpin, not
     * recipient.
     */
    @Override
    public void addToMultipleCategoryGroup(ICatfishClientInterface client, int[] idgroupDestination, String friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupids = idgroupDestination;
        msg.userpin = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.ADD_TO_MULTIPLE_CATEGORY));
    }

    /**
     * Deletes a category by id.
     */
    @Override
    public void deleteCategoryGroup(ICatfishClientInterface client, int id) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = id;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.DELETE_CATEGORY));
    }

    /**
     * Moves a friend between categories.
     */
    @Override
    public void moveToCategoryGroup(ICatfishClientInterface client, int idgroupDestination
            , int idTabel, String friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = idgroupDestination;
        // The table id travels in grouptimestamp, the same reuse as in
        // moveMultipleFriendToCategoryGroup.
        msg.grouptimestamp = idTabel;
        msg.recipient = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.MOVE_TO_CATEGORY));
    }

    /**
     * Removes one friend from a category. The PIN is in userpin, unlike addToCategoryGroup, which
     * uses recipient.
     */
    @Override
    public void removeFromCategoryGroup(ICatfishClientInterface client, int categoryid, String friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = categoryid;
        msg.userpin = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.REMOVE_FROM_CATEGORY));
    }

    /**
     * Removes several friends from one category.
     */
    @Override
    public void removeMultipleFromCategoryGroup(ICatfishClientInterface client, int categoryid, String[] friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = categoryid;
        msg.recipients = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.REMOVE_MULTIPLE_FROM_CATEGORY));
    }

    /**
     * Removes one friend from several categories; the PIN again goes into userpin.
     */
    @Override
    public void removeFromMultipleCategoryGroup(ICatfishClientInterface client, int[] categoryids, String friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupids = categoryids;
        msg.userpin = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.REMOVE_FROM_MULTIPLE_CATEGORY));
    }

    /**
     * Loads stored server messages.
     */
    @Override
    public void requestServerMessage(ICatfishClientInterface client) {
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, DatabaseRequestOP.GET_SERVER_MESSAGE));
    }

    /**
     * Asks the server for every friend PIN, with no database step.
     */
    @Override
    public void restoreAllFriendPinFromServer(ICatfishClientInterface client, String pin) {
        //no DB is required, execute to service
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        catfish_service.postToServiceHandler(new CUIServiceExecutor(this, client, CatfishService.getCurrentServerHost(), msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_REQUEST_ALL_FRIENDPIN));
        // The service task holds its own copy, so the local object can be recycled at once.
        msg.recycle();
    }

	/**
	 * Queues a check of the user's own data profile on the database queue, then the friend-PIN
	 * request on the service handler. Each task gets its own copy.
	 */
	@Override
	public void requestAllFriendPinFromServer(ICatfishClientInterface clientInterface, final String userpin) {
		CatfishMessageObject MO = CatfishMessageObject.obtain();

		MO.userpin = userpin;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, MO.getRefCopy(),
				DatabaseRequestOP.CEK_OUR_DATAPROFILE));
		CUIServiceExecutor exec = new CUIServiceExecutor(this, clientInterface, catfish_service.getCurrentServerHost(),
				MO.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_REQUEST_ALL_FRIENDPIN);

		catfish_service.postToServiceHandler(exec);

		MO.recycle();
	}

	/**
	 * Same two tasks as requestAllFriendPinFromServer, but it first attaches the given service to
	 * this binder. That makes it usable on a binder built with the no-argument constructor. The
	 * service request is posted before the database check.
	 */
	public void requestAllFriendPinFromServerFromService(CatfishService service,
			ICatfishClientInterface clientInterface, final String userpin) {
		CatfishMessageObject MO = CatfishMessageObject.obtain();

		MO.userpin = userpin;
		// Replaces whatever service this binder held; every later call on this binder goes to the
		// new one.
		this.catfish_service = service;

		// run exec request from service friend pin
		CUIServiceExecutor exec = new CUIServiceExecutor(this, clientInterface, catfish_service.getCurrentServerHost(),
				MO.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_REQUEST_ALL_FRIENDPIN);

		catfish_service.postToServiceHandler(exec);

		// run exec data profile
		CUIDatabaseRequestExecutor download_data_profile = new CUIDatabaseRequestExecutor(this, clientInterface,
				MO.getRefCopy(), DatabaseRequestOP.CEK_OUR_DATAPROFILE);

		catfish_service.postToDBHandler(download_data_profile);

		MO.recycle();
	}

	/**
	 * Registers this device for a PIN. The password field is filled with the device id, the same
	 * value PinManager gets as its device argument.
	 */
	@Override
	public void registerDeviceId(final ICatfishClientInterface clientInterface, final String userPin, String userName,
			String userPassword) {
		// user name and password

		CatfishMessageObject cmo = new CatfishMessageObject();
		cmo.username = userName;
		cmo.password = catfish_service.getDeviceId_2(); // masukin device 2 ke password

		// Runs on the service handler through PinManager with the register operation.
		catfish_service.postToServiceHandler(new PinManager(catfish_service,
				PinManager.PinServiceOperation.REGISTER_PIN_DEVICEID, catfish_service.getDeviceId_2(), userPin, cmo));
	}

	/**
	 * Restores an account by device id, PIN, name and the real password.
	 */
	@Override
	public void restoreFromServer(ICatfishClientInterface clientInterface, final String userPin, String userName,
			String userPassword) {

		CatfishMessageObject cmo = new CatfishMessageObject();
		cmo.username = userName;
		cmo.password = userPassword; // restore pakek password

		// Same PinManager path as registerDeviceId, with the get-PIN-from-device-id operation.
		catfish_service.postToServiceHandler(new PinManager(catfish_service,
				PinManager.PinServiceOperation.GETPINFROMDEVID, catfish_service.getDeviceId_2(), userPin, cmo));

	}

	/**
	 * Changes the user key: the hashed PIN goes in longpin, the old password in password and the
	 * new password in message. The user's PIN comes from the service.
	 */
	@Override
	public void changeUserKey(ICatfishClientInterface clientInterface, String sha512_pin, String oldPassword,
			String newPassword) {
		CatfishMessageObject cmo = new CatfishMessageObject();
		cmo.longpin = sha512_pin;
		cmo.password = oldPassword;
		cmo.message = newPassword;

		catfish_service.postToServiceHandler(new PinManager(catfish_service,
				PinManager.PinServiceOperation.CHANGE_USER_KEY, catfish_service.getDeviceId_2(),
				catfish_service.getUserPIN(), cmo));

	}

	@Override
	public void updateProgresBar(ICatfishClientInterface clientInterface, int id, int percentage) {

	}

	/**
	 * Checks friendship for a PIN. The PIN travels in senderpin and postype in binarytype.
	 */
	@Override
	public void isThisFriend(ICatfishClientInterface clientInterface, String userpin, int postype) {
		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.senderpin = userpin;
		mo.binarytype = postype;

		catfish_service.postToDBHandler(new CUIDBIsThisFriendExecutor(clientInterface, mo));
	}

	/**
	 * A null message object is passed, so the operation must not need one.
	 */
	@Override
	public void requestLastTimeStamp(ICatfishClientInterface clientInterface) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, null,
				DatabaseRequestOP.GET_LAST_TIMESTAMP));
	}

	/**
	 * Deletes the stored chat background, or the pool background when deleteType is "pool".
	 * Deletion happens only if storage is mounted and the parent folder exists or could be
	 * created; if either check fails, only a log line is written.
	 */
	@Override
	public void deleteWalpaperChat(String deleteType) {
		boolean proses = true;
		String mDataPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/com.obbenex.paytrenmessenger/bg/background.jpg";

		// Any value other than "pool" targets the chat background. A null deleteType throws
		// NullPointerException here.
		if (deleteType.compareTo("pool") == 0) {
			mDataPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/com.obbenex.paytrenmessenger/bg/pool_background.jpg";
		}

		File mDataFile = new File(mDataPath);
		final String state = Environment.getExternalStorageState();

		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.e(TAG, "SVG Emoticon Adapter: media not mounted in is state: " + state + ":DROP !!!");
			proses = false;
		}

		File directory = mDataFile.getParentFile();

		// Runs even when the media check above failed; the flag is only read at the delete step.
		if (!directory.exists() && !directory.mkdirs()) {
			Log.e(TAG, "SVG Emoticon Adapter: Path to file could not be created.");
			proses = false;
		}

		// delete's boolean result is not checked, so a missing file is not reported.
		if (proses) {
			mDataFile.delete();
		}

	}

	/**
	 * The drawable is held statically on CatfishService, so every binder and client shares one
	 * slot.
	 */
	@Override
	public Drawable getTemptDrawable() {
		return CatfishService.getStoredDrawable();
	}

	/**
	 * Overwrites the shared slot.
	 */
	@Override
	public void storeTemptDrawable(Drawable drawable) {
		CatfishService.setStoredDrawable(drawable);
	}

	@Override
	public void resetTemptDrawable() {
		CatfishService.resetStoredDrawable();
	}

	@Override
	public void requestSingleDiscus(ICatfishClientInterface client, String tempKey) {
		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.topic_key = tempKey;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, mo,
				DatabaseRequestOP.GET_SINGLE_DISCUSS));
	}

	@Override
	public void requestSingleMessage(ICatfishClientInterface client, String tempKey) {
		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.conversation_key = tempKey;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, mo,
				DatabaseRequestOP.GET_SINGLE_MESSAGE));
	}

	/**
	 * Reads the service's static typing list directly on the caller's thread; no task is queued.
	 */
	@Override
	public boolean isFriendOnTyping(String userpin) {
		return CatfishService.mFriendOnTypingList.contains(userpin);
	}

	@Override
	public void requestAllMultimediaDataInPool(ICatfishClientInterface clientInterface) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface,
				DatabaseRequestOP.GET_ALL_MULTIMEDIA_DATA_POOL));

	}

	@Override
	public void getChatMultimedia(ICatfishClientInterface client) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client,
				DatabaseRequestOP.GET_CHAT_MULTIMEDIA));

	}

	// ===========================================================================================
	// Function : multiple action friend
	// execute to the database action
	// ===========================================================================================

	@Override
	public void deleteMultipleFriend(ICatfishClientInterface clientInterface, String mUserPin,
			ArrayList<String> friendpin, int grouptable) {

		// Deletes several friends at once: the list travels in otherData and the group table in
		// groupid.
		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.userpin = mUserPin;
		mo.message = null;
		// The list object itself is stored, so changes the caller makes before the task runs are
		// seen.
		mo.otherData = friendpin;
		mo.groupid = grouptable;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, mo,
				DatabaseRequestOP.MULTIPLE_DELETE_FRIEND));
	}

	/**
	 * Moves several friends into a category in one database task.
	 */
	@Override
	public void moveMultipleFriendToCategoryGroup(ICatfishClientInterface clientInterface, int destinationGroup,
			int tableId, ArrayList<String> friendpin) {

		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.groupid = destinationGroup;
		// the table id travels in the grouptimestamp field
		mo.grouptimestamp = tableId;

		mo.otherData = friendpin;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, mo,
				DatabaseRequestOP.MULTIPLE_MOVE_FRIEND));
	}

	@Override
	public void requestAllGallery(ICatfishClientInterface clientInterface) {
	}

	@Override
	public void removeAllGallery(ICatfishClientInterface clientInterface) {
	}

	/**
	 * Queues a message to a PIN-addressed recipient, stored through SEND_NIC_MESSAGE.
	 */
	@Override
	public void sendNicMessage(ICatfishClientInterface clientInterface, String mUserPIN, String recipient, String senderpin,
			String message) {
		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		msobj.userpin = mUserPIN;
		// Upper-cased with Locale.US, as blackListNic does. A null recipient throws here.
		msobj.recipient = recipient.toUpperCase(Locale.US);
		msobj.message = message;
		msobj.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		// The third string, named senderpin, is stored as the username.
		msobj.username = senderpin;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.SEND_NIC_MESSAGE));
	}

	/**
	 * Lists stored NIC messages.
	 */
	@Override
	public void requestNicMessage(ICatfishClientInterface clientInterface){
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface,
				DatabaseRequestOP.GET_NIC_MESSAGE));
	}

	/**
	 * The conversation key CK picks which NIC conversation to load.
	 */
	@Override
	public void requestNicMessageConv(ICatfishClientInterface clientInterface, String CK){
		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		msobj.conversation_key = CK;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.GET_NIC_MESSAGE_CONV));
	}

	/**
	 * The note key to delete travels in conversation_key.
	 */
	@Override
	public void deleteNicMessage(ICatfishClientInterface clientInterface, String nNICNote){
		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		msobj.conversation_key = nNICNote;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.DELETE_NIC_MESSAGE));
	}

	/**
	 * Changes a topic's image: queues the upload, then a recipient update of kind PHOTO, both on
	 * the database queue.
	 */
	@Override
	public void changePoolImage(ICatfishClientInterface clientInterface, String userPin, String groupTopicId,
			String groupName, String image_path) {

		// In the upload constructor the topic id sits where sendPoolData puts the user name, and
		// the group name where it puts the topic key. The message object below mirrors that
		// mapping.
		catfish_service.postToDBHandler(new PoolDataUploadExecutor(clientInterface, catfish_service,
				catfish_service.getCurrentServerHost(), userPin, groupTopicId, groupName, image_path,
				PoolDataUploadExecutor.PoolDataType.TOPIC_IMAGE.ordinal(), null));

		// Same field reuse as noted in changePoolTitle: group id as username, group name as
		// topic_key.
		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.userpin = userPin;
		mo.username = groupTopicId;
		mo.topic_key = groupName;
		mo.image_path = image_path;

		// PHOTO tells the recipient executor that the image changed.
		catfish_service.postToDBHandler(new CUIDBPoolAddRecipient(clientInterface, mo,
				CUIDBPoolAddRecipient.PoolRecipient.PHOTO));

	}

	/**
	 * Downloads slink data to mFilePath/fileName. It runs on the runnable service queue with
	 * second argument 2, like the other transfers.
	 */
	@Override
	public void downloadSlinkData(ICatfishClientInterface clientInterface, String userpin, String slink, int size,
			String mFilePath, String fileName) {

		Log.d(TAG, "GET SLINK DATA FROM SERVER");
		SlinkDataDownloadExecutor dde = new SlinkDataDownloadExecutor(catfish_service, catfish_service.getCurrentServerHost(),
				userpin, slink, clientInterface, size, mFilePath, fileName, true);

		catfish_service.postRunnableToService(dde, 2);
	}

	/**
	 * Same as downloadSlinkData, but also carries the message sequence, sender and topic key, so
	 * the download can be tied to one message.
	 */
	@Override
	public void downloadMessageSlinkData(ICatfishClientInterface clientInterface, long sequence, String userpin,
			String slink, int size, String mFilePath, String fileName, String senderpin, String topickey) {

		Log.d(TAG, "GET SLINK DATA FROM SERVER");
		MessageSlinkDataDownloadExecutor dde = new MessageSlinkDataDownloadExecutor(catfish_service,
				catfish_service.getCurrentServerHost(), userpin, slink, clientInterface, size, mFilePath, fileName, true,
				sequence, senderpin, topickey);

		catfish_service.postRunnableToService(dde, 2);
	}

	/**
	 * Changes a topic's attachment; the upload type is TOPIC_ATTACH.
	 */
	@Override
	public void changePoolAttachFile(ICatfishClientInterface clientInterface, String userPin, String groupID,
			String groupName, String filepath) {
		catfish_service.postToDBHandler(new PoolDataUploadExecutor(clientInterface, catfish_service,
				catfish_service.getCurrentServerHost(), userPin, groupID, groupName, filepath,
				PoolDataUploadExecutor.PoolDataType.TOPIC_ATTACH.ordinal(), null));
	}

	/**
	 * A new sequence marks the title change as its own event, typed NEW_POOL_TITLE.
	 */
	@Override
	public void changePoolTitle(ICatfishClientInterface clientInterface, String mUserPIN, String groupID,
			String groupName, String message) {

		// userpin : mUserPIN;
		// username : groupID;
		// topicKey : groupName

		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		msobj.userpin = mUserPIN;
		msobj.username = groupID;
		msobj.topic_key = groupName;
		msobj.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		msobj.message = message;
		msobj.messagetype = CatfishRESTAPI.MessageType.NEW_POOL_TITLE;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.CHANGE_POOL_TITLE));

	}

	/**
	 * Changes a topic's description. The same object goes to both tasks below, not two copies.
	 */
	@Override
	public void changePoolMessage(ICatfishClientInterface clientInterface, String mUserPIN, String groupID,
			String groupName, String message) {
		// userpin : mUserPIN;
		// username : groupID;
		// topicKey : groupName

		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		msobj.userpin = mUserPIN;
		msobj.username = groupID;
		msobj.topic_key = groupName;
		msobj.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		msobj.message = message;
		msobj.messagetype = CatfishRESTAPI.MessageType.NEW_POOL_TOPIC_MESSAGE;

		// Stores the new description.
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.CHANGE_POOL_TOPIC_MESSAGE));

		// Receives the very same msobj as the task above, so neither task may recycle it while the
		// other still needs it.
		catfish_service.postToDBHandler(new CUIDBPoolAddRecipient(clientInterface, msobj,
				CUIDBPoolAddRecipient.PoolRecipient.DESC));
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// BIND UNBIND FIZZLINK DOWNLOAD AND UPLOAD ACTION
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////
	// bind action
	// /////////////////////////////////////
	@Override
	public void bindUploadFizzlink(ICatfishClientInterface clientInterface) {
		// Same action string as bindFizzlinkUploadCallBack.
		this.catfish_service.bindCallBackToAction("com.bradera.action.FIZZLINKUPLOAD", clientInterface);
	}

	@Override
	public void bindUploadPool(ICatfishClientInterface clientInterface) {
		// Upload and download actions below use keys without the action prefix; match them exactly
		// in the unbind methods.
		this.catfish_service.bindCallBackToAction("com.bradera.UPLOAD_POOL", clientInterface);
	}

	@Override
	public void bindUploadStatus(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.UPLOAD_STATUS",
				clientInterface);
	}

	@Override
	public void bindUploadChat(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.UPLOAD_CHAT", clientInterface);
	}
	
	@Override
	public void bindDownloadPool(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.DOWNLOAD_POOL",
				clientInterface);
	}

	@Override
	public void bindDownloadFizzlink(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.action.FIZZLINKDOWNLOAD",
				clientInterface);
	}

	@Override
	public void bindDownloadStatus(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.DOWNLOAD_STATUS",
				clientInterface);
	}

	/**
	 * Registers for contact-sync events; unBindFromContactEmail uses the same key.
	 */
	@Override
	public void bindFromContactEmail(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.action.SYNCFROMCONTACT", clientInterface);
	}

	// //////////////////////////////////////
	// unbind action
	// /////////////////////////////////////
	@Override
	public void unBindDownloadFizzlink(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.action.FIZZLINKDOWNLOAD",
				clientInterface);
	}

	@Override
	public void unBindUploadPool(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.UPLOAD_POOL", clientInterface);
	}

	@Override
	public void unBindUploadStatus(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.UPLOAD_STATUS",
				clientInterface);
	}

	@Override
	public void unBindUploadChat(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.UPLOAD_CHAT", clientInterface);
	}

	@Override
	public void unBindDownloadPool(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.DOWNLOAD_POOL",
				clientInterface);
	}

	@Override
	public void unBindDownloadStatus(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.DOWNLOAD_STATUS",
				clientInterface);
	}

	@Override
	public void unBindUploadFizzlink(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.action.FIZZLINKUPLOAD", clientInterface);
	}

	@Override
	public void unBindFromContactEmail(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.action.SYNCFROMCONTACT", clientInterface);
	}

	/**
	 * Called directly on the service on the caller's thread, not queued.
	 */
	@Override
	public void requestAllProgressUploadDownload(ICatfishClientInterface clientInterface) {
		this.catfish_service.requestAllProgressUploadDownload(clientInterface);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// GET SLINK FILE INFO DATA
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void getSlinkInfo(ICatfishClientInterface clientInterface, String userPin, String slink) {

		// Fetches slink file information on the runnable service queue with second argument 2.
		SlinkFileInfoDownloadExecutor sfier = new SlinkFileInfoDownloadExecutor(catfish_service,
				catfish_service.getCurrentServerHost(), userPin, slink, clientInterface);

		catfish_service.postRunnableToService(sfier, 2);
	}

	@Override
	public void getMessageSlinkInfo(ICatfishClientInterface clientInterface, long sequence, String userPin,
			String slinkcode, boolean isGroup) {

		// Message-bound variant: it takes the sequence and the group flag, with false passed as
		// the fourth argument.
		SlinkFileInfoExecutor sfier = new SlinkFileInfoExecutor(catfish_service, sequence,
				catfish_service.getCurrentServerHost(), slinkcode, false, isGroup);

		catfish_service.postRunnableToService(sfier, 2);
	}

	/**
	 * Lists pending Fizzlink uploads from the database.
	 */
	@Override
	public void requestUploadFizzlinkList(ICatfishClientInterface clientInterface) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface,
				DatabaseRequestOP.UPLOAD_FIZZLINK_LIST));
	}

	/**
	 * Uploads a file with a message through FizzlinkUploadExecutor on the database queue.
	 */
	@Override
	public void uploadFizzlinkToServer(ICatfishClientInterface clientInterface, String file_path, String message) {
		catfish_service.postToDBHandler(new FizzlinkUploadExecutor(catfish_service, clientInterface, catfish_service
				.getCurrentServerHost(), file_path, message));

	}

	/**
	 * Deletes one upload entry by its object sequence.
	 */
	@Override
	public void deleteSingleUploadFizzlink(ICatfishClientInterface clientInterface, long object_sequence) {
		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		msobj.object_sequence = object_sequence;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.DELETE_SINGLE_FIZZLINK));

	}


	/**
	 * Stores a received Fizzlink message, then queues fetching its linked data. The conversation
	 * key depends on source: 0 means a chat, 1 means a status-comment thread, and any other value
	 * leaves the key null.
	 */
	@Override
	public void saveMessageFizzlinkToDb(ICatfishClientInterface catfish_client, String userpin, String recipient, String sender, String message, CatfishRESTAPI.MessageType messagetype, Context context, int source, long statususerSequence) {
		CatfishMessageObject msg=new CatfishMessageObject();
		msg.userpin=userpin;
		msg.recipient=recipient;
		msg.message=message;
		msg.sequence=CatfishRESTAPI.uniqueMonotonicSequence();
		msg.username=sender;
		msg.messagetype=messagetype;
		// source and the status sequence are stored with the message and reused below to build the
		// key.
		msg.source = source;
		msg.object_sequence = statususerSequence;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, 
								DatabaseRequestOP.STORE_FIZZLINK_FROM_RECIPIENT));
		Log.e(TAG,"message content:"+message);
		// Example: source 0, userpin AB12 and recipient CD34 give AB12:CD34. Source 1, recipient
		// CD34 and sequence 900 give sc:CD34:900.
		String convkey = null;
		if(source == 0){
			convkey=userpin+":"+recipient;
		} else if (source == 1){
			convkey="sc:" + recipient + ":" + String.valueOf(statususerSequence);
		}
		// Reads objowner, objsequence and datapath from the message JSON. If objsequence is
		// missing, getSlinkFromJson returns null and Long.parseLong throws NumberFormatException,
		// after the store task is already queued. recipient is passed as imageThumbnailMessage,
		// and msg.sequence as sequenceDB.
		getSlink(catfish_client, context, getSlinkFromJson(message,"objowner"), Long.parseLong(getSlinkFromJson(message,"objsequence")), getSlinkFromJson(message,"datapath"), message, source, recipient,convkey,msg.sequence,statususerSequence);
	}
	

	/**
	 * Passes all arguments to the get-slink executor on the database queue.
	 */
	@Override
	public void getSlink(ICatfishClientInterface catfish_client, Context context, String objowner, long objsequence, String datapath, String message, int source,String imageThumbnailMessage, String convkey, long sequenceDB,long statussequence) {
		catfish_service.postToDBHandler(new BraderaGetSlinkExecutor(catfish_service,catfish_client,context, CatfishService.getCurrentServerHost(), objowner, objsequence, datapath,message,source,imageThumbnailMessage, convkey, sequenceDB,statussequence));		
	}


	/**
	 * Returns one string field of the JSON in isi, or null. The key "data" is special: it prefers
	 * imagepath and falls back to datapath.
	 */
	public String getSlinkFromJson(String isi,String what){
		String slink=null;
		try {
			JSONObject jsonSlink= new JSONObject(isi);
			// Example: {"imagepath":"a.jpg","datapath":"b.dat"} gives a.jpg for "data" and b.dat
			// for "datapath". A key that is absent gives null.
			if(what.compareTo("data")==0){
				if (jsonSlink.has("imagepath")){
					slink=(jsonSlink.getString("imagepath"));
				} else if (jsonSlink.has("datapath")){
					slink=(jsonSlink.getString("datapath"));
				}

			}else {
				// Any other key is read directly when present, and the value is logged.
				if (jsonSlink.has(what)){
					slink=(jsonSlink.getString(what));
					Log.e(TAG, "slink:@"+what+"@ datae:"+slink);
				}	
			}
		} catch (Exception e) {
			// Catches every exception, including invalid or null JSON, so callers only see a null
			// result.
			Log.e(TAG, "Error: "+e.toString());
		}
		return slink;
	}	

	/**
	 * Rebuilds all contact groups in one database task.
	 */
	@Override
	public void refreshAllCategoryContact(ICatfishClientInterface catfish_client) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, DatabaseRequestOP.REFRESH_ALL_GROUP_CONTACT));
		
	}

	
	/**
	 * Pool variant of saveMessageFizzlinkToDb. It acts only for the SHARE_SLINK_AT_POOL type; any
	 * other type does nothing.
	 */
	@Override
	public void saveMessageFizzlinkToDbForPool(ICatfishClientInterface catfish_client, String senderpin, String sendername, ArrayList<String> topic_keys, String message, int messagetype, Context context, int source) {
		if(messagetype == CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL.ordinal()){
			Log.d(TAG,"message"+message);
			// A message that already carries an slink is shared through shareMessageToConferences;
			// otherwise the data is fetched per topic.
			String slink=getSlinkFromJson(message,"slink");
			if (slink != null){
				// That path stores each topic's copy with SEND_POOL_SLINK instead of the
				// STORE_FIZZLINK_FROM_RECIPIENT used below.
				shareMessageToConferences(catfish_client, topic_keys, senderpin, sendername, message, messagetype);
			} else {
				//send to all pools
				for (String topic_key:topic_keys){
					// Each topic gets its own object and a new sequence, which is then passed as
					// sequenceDB.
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
					// The topic key is the conversation key here, the thumbnail argument is null
					// and the status sequence is 0. A missing objsequence throws as in
					// saveMessageFizzlinkToDb, and topics after the failing one are not processed.
					getSlink(catfish_client, context, getSlinkFromJson(message,"objowner"),Long.parseLong(getSlinkFromJson(message,"objsequence")), getSlinkFromJson(message,"datapath"), message, source,null,topic_key,msg.sequence,0);
				}
			}
		}	
	}

	
	/**
	 * Stores the mute flag for a topic.
	 */
	@Override
	public void setPoolMute(ICatfishClientInterface catfish_client, String topicKey, boolean isMute) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = topicKey;
		msg.isMute = isMute;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, 
								DatabaseRequestOP.POOL_SET_MUTE));		
	}

	
	/**
	 * Asks the database whether a topic is muted; the answer comes back through the client.
	 */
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

	/**
	 * Plain NIC profile lookup for one PIN.
	 */
	@Override
	public void requestNicProfile(ICatfishClientInterface catfish_client, String pin) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.userpin = pin;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, DatabaseRequestOP.NIC_PROFILE));
	}
	
	/**
	 * Same as requestNicProfile, but with the update operation. It is used after friend requests
	 * are re-sent and after a requester's profile is refreshed.
	 */
	public void requestUpdateNicProfile(ICatfishClientInterface catfish_client, String pin){
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.userpin = pin;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, DatabaseRequestOP.NIC_PROFILE_UPDATE));
	}

	/**
	 * The sender PIN is carried in topic_key for the pool autoplay update.
	 */
	@Override
	public void updateStickerAutoPlayPool(ICatfishClientInterface catfish_client, String senderpin, CatfishRESTAPI.MessageType messageType) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = senderpin;
		msg.messagetype = messageType;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, DatabaseRequestOP.UPDATE_STICKER_AUTOPLAYPOOL));
	}

	/**
	 * Refreshes a requester's profile from the server, then queues the NIC profile update in the
	 * database.
	 */
	@Override
	public void updateFriendRequesterProfile(ICatfishClientInterface catfish_client, String requesterPin) {
		// This obtain overload takes the PIN directly.
		CatfishMessageObject msg = CatfishMessageObject.obtain(requesterPin);
		catfish_service.postToServiceHandler(new CUIServiceExecutor(this, catfish_client, CatfishService.getCurrentServerHost(), msg, ServiceOP.SERVICEOP_UICLIENT_UPDATEREQUESTERPROFILE));
		requestUpdateNicProfile(catfish_client, requesterPin);
	}

	/**
	 * Checks friendship; the PIN travels as recipient.
	 */
	@Override
	public void checkIsFriend(ICatfishClientInterface catfish_client, String friendPin) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.recipient = friendPin;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, DatabaseRequestOP.CHECK_IS_FRIEND));
	}

	/**
	 * The chat room id travels in topic_key.
	 */
	@Override
	public void checkPromoteNic(ICatfishClientInterface catfish_client, String friendPin, String chatRoomId) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.recipient = friendPin;
		msg.topic_key = chatRoomId;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg, DatabaseRequestOP.CHECK_PROMOTE_NIC));
	}

	/**
	 * Refreshes every friend in one database task.
	 */
	@Override
	public void requestUpdateAllFriend(ICatfishClientInterface catfish_client, String userpin) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, DatabaseRequestOP.UPDATE_ALL_FRIENDS));
	}
	
	/**
	 * The three reset methods call the service directly on the caller's thread; nothing is queued.
	 */
	@Override
	public void resetChatNotifList(ICatfishClientInterface catfish_client) {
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

	/**
	 * The caller's object is handed over as it is, without a copy, so changes the caller makes
	 * later are seen by the task.
	 */
	@Override
	public void requestFriendAlias(ICatfishClientInterface catfish_client, CatfishMessageObject cmo) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, cmo, DatabaseRequestOP.GET_FRIEND_ALIAS));
	}

	/**
	 * Registers a phone number with the current server host.
	 */
	@Override
	public void registerPhoneNumber(ICatfishClientInterface ccclient, String phoneNo, String pin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.phoneNumber=phoneNo;
		msg.userpin=pin;
		catfish_service.postToServiceHandler(new CUIServiceExecutor(this,ccclient, CatfishService.getCurrentServerHost(),msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_REGISTERPHONENUMBER));
		msg.recycle();
	}

	/**
	 * The registration calls from here on use the registration server instead of the current
	 * message host. Each posts a copy from getRefCopy and recycles its local object.
	 */
	@Override
	public void registerEmailExclusive(ICatfishClientInterface ccclient, String emailReg, String userkey, String imei) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = emailReg;
		msg.password = userkey;
		msg.imei = imei;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,ccclient, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_REG_EXCLUSIVE));
		msg.recycle();
	}

	/**
	 * Same fields as registerEmailExclusive; only the operation differs.
	 */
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

    /**
     * Registration for an existing account; the fields match registerEmailExclusive.
     */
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

	/**
	 * Activation: emailCode goes into email and userkey into code.
	 */
	@Override
	public void activateUser(ICatfishClientInterface ccclient, String emailCode, String userkey) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = emailCode;
		msg.code = userkey;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,ccclient, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_ACTIVATION));
		msg.recycle();
	}

	/**
	 * Registration check with the same fields as registerEmailExclusive.
	 */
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

	/**
	 * The argument named imei is stored in the nic field here, not in imei.
	 */
	@Override
	public void updateNic(ICatfishClientInterface ccclient, String emailReg, String userkey, String imei) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = emailReg;
		msg.password = userkey;
		msg.nic = imei;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,ccclient, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_UPDATE_NIC));
		msg.recycle();
	}

	/**
	 * userkey is stored as the email to reset.
	 */
	@Override
	public void resetPassword(ICatfishClientInterface catfish_client, String userkey) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = userkey;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,catfish_client, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_RESET_PASSWORD));
		msg.recycle();
	}

	/**
	 * emailCode goes into email, userkey into password and newPassword into email_code.
	 */
	@Override
	public void resetPasswordActivation(ICatfishClientInterface catfish_client, String emailCode, String userkey, String newPassword) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.email = emailCode;
		msg.password = userkey;
		msg.email_code = newPassword;
		catfish_service.postToServiceHandler(
				new CUIServiceExecutor(this,catfish_client, CatfishService.getRegistrationServer(),
						msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_EMAIL_RESET_PASSWORD_ACTIVATION));
		msg.recycle();
	}

    /**
     * Resends the activation mail for email and password.
     */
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

	/**
	 * Lists friends with active chats.
	 */
	@Override
	public void requestActiveChatFriendList(ICatfishClientInterface catfish_client) {
		catfish_service.postToDBHandler(new CUIDBGetActiveChatExecutor(catfish_client));
	}

	/**
	 * Lists official accounts.
	 */
	@Override
	public void requestOfficalsList(ICatfishClientInterface catfish_client) {
		catfish_service.postToDBHandler(new CUIDBGetOfficials(catfish_client));
	}

	/**
	 * Updates a stream thumbnail's download status through postRunnableToDbThread rather than
	 * postToDBHandler.
	 */
	@Override
	public void updateStreamThumbnailDownload(ICatfishClientInterface catfish_client, String slink, int status) {
		CUIDBStreamThumbUpdate cmsg=new CUIDBStreamThumbUpdate(catfish_client,slink,status);
		catfish_service.postRunnableToDbThread(cmsg);	
	}

	/**
	 * Requests a stream thumbnail with a null host and second argument 1, through the service
	 * executor.
	 */
	@Override
	public void getStreamThumbnailDownload(ICatfishClientInterface catfish_client, String slink) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.slink=slink;
        catfish_service.postToServiceHandler(new CUIServiceExecutor(this,catfish_client, null, msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_STREAM_GET_THUMBNAIL),1);
	}

	/**
	 * Counts unread status comments.
	 */
	@Override
	public void requestUnreadStatusCommentCount(ICatfishClientInterface catfish_client) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, DatabaseRequestOP.GET_UNREAD_STATUS_COMMENT_COUNT));
	}

	// recent actions: 1 = open chat, 2 = status comment, 3 = status like
	@Override
	public void recentUpdateOpen(ICatfishClientInterface catfish_client, String userPin) {
		// 1 marks the chat as opened, as listed in the comment above.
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

	/**
	 * Registers for incoming-updates events.
	 */
	@Override
	public void bindUpdatesIncomingCallBack(ICatfishClientInterface catfish_client) {
		catfish_service.bindCallBackToAction("com.bradera.action.HASUPDATES",catfish_client);
	}
	@Override
	public void unbindUpdatesIncomingCallBack(ICatfishClientInterface catfish_client) {
		catfish_service.unBindCallBackToAction("com.bradera.action.HASUPDATES",catfish_client);			
	}
	/**
	 * Registers for registration events.
	 */
	@Override
	public void bindRegistrationCallback(ICatfishClientInterface catfish_client) {
		catfish_service.bindCallBackToAction("com.bradera.action.UIREGISTRATION",catfish_client);
	}

	@Override
	public void unBindRegistrationCallback(ICatfishClientInterface catfish_client) {
		catfish_service.unBindCallBackToAction("com.bradera.action.UIREGISTRATION",catfish_client);
	}

	/**
	 * Fetches a topic's privilege type from the server; changeGroupPrivilegeType changes it
	 * locally.
	 */
	@Override
	public void refreshGroupPrivilegeType(ICatfishClientInterface catfish_client, String userpin, String topicKey) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = topicKey;
		msg.userpin = userpin;
		catfish_service.postToServiceHandler(new PoolPrivilegeExecutor(catfish_service, CatfishService.getCurrentServerHost(),  catfish_client, msg, PoolPrivilegeExecutor.ACTION_TYPE_GET_GROUP_TYPE));
	}

	/**
	 * The new privilege key is carried in the type field.
	 */
	@Override
	public void changeGroupPrivilegeType(ICatfishClientInterface catfish_client, String userpin, String topicKey, int privilegeKey) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = topicKey;
		msg.userpin = userpin;
		msg.type = privilegeKey;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg,
				DatabaseRequestOP.POOL_CHANGE_TYPE));

	}

	/**
	 * Sets one member's privilege level. The member goes in recipient and the level in type.
	 */
	@Override
	public void setGroupMemberPrivilege(ICatfishClientInterface catfish_client, String userpin, String topicKey,
										String friendpin, int privilegeLevel) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.topic_key = topicKey;
		msg.userpin = userpin;
		msg.recipient = friendpin;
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
						catfish_client, msg, PoolPrivilegeExecutor.ACTION_TYPE_GET_ALL_PRIV));
	}

	/**
	 * Always checks admin rights in the database. When checkFromServer is true, it also asks the
	 * server.
	 */
	@Override
	public void isMemberAdministrator(ICatfishClientInterface catfish_client, String topicKey, boolean checkFromServer, String member) {
		CatfishMessageObject msg = CatfishMessageObject.obtain();
		msg.recipient = member;
		msg.topic_key = topicKey;
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, catfish_client, msg,
				DatabaseRequestOP.IS_MEMBER_ADMIN));
		// The same msg goes to both tasks, not a copy, and the server check is posted with second
		// argument 1.
		if (checkFromServer){
			catfish_service.postToServiceHandler(
					new PoolPrivilegeExecutor(catfish_service, CatfishService.getCurrentServerHost(),
							catfish_client, msg, PoolPrivilegeExecutor.ACTION_TYPE_GET_PRIV_ID), 1);
		}
	}

	@Override
	public void nicSetUserName(ICatfishClientInterface callback, int requestcode, String nic)
	{
		// The new name travels in username.
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.username = nic;

		// Only request codes 2 and 5 are mapped. Any other code reaches the executor as ACTION_TYPE_UNKNOWN.
		int ServiceOp = NicUsernameExecutor.ACTION_TYPE_UNKNOWN;

		// map the request code to the executor operation
		if(requestcode == 2) ServiceOp = NicUsernameExecutor.ACTION_TYPE_SET_USERNAME;
		if(requestcode == 5) ServiceOp = NicUsernameExecutor.ACTION_TYPE_SET_USERNAME_WITH_PHONE_NUMBER;

		catfish_service.postToServiceHandler(
				new	NicUsernameExecutor(catfish_service, catfish_service.getCurrentServerHost(), callback, cmo, ServiceOp),
				1);
	}

	/**
	 * Looks up a user name from a NIC; the NIC travels as recipient.
	 */
	@Override
	public void nicGetUserNameFromNic(ICatfishClientInterface callback, String userpin, String nic)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.userpin = userpin;
		cmo.recipient = nic;

		catfish_service.postToServiceHandler(
				new	NicUsernameExecutor(catfish_service, catfish_service.getCurrentServerHost(), callback, cmo, NicUsernameExecutor.ACTION_TYPE_GET_USERNAME),
				1);
	}

	/**
	 * The reverse lookup: the user name travels as recipientname.
	 */
	@Override
	public void nicGetNicFromUserName(ICatfishClientInterface callback, String userpin, String username)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.userpin = userpin;
		cmo.recipientname = username;

		catfish_service.postToServiceHandler(
				new	NicUsernameExecutor(catfish_service, catfish_service.getCurrentServerHost(), callback, cmo, NicUsernameExecutor.ACTION_TYPE_GET_NIC),
				1);
	}

	/**
	 * Activation against a fixed host literal, as in the friend-request methods above. The user id
	 * goes in username.
	 */
	@Override
	public void activatePaytren(ICatfishClientInterface callback, String userid, String pass)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.password = pass;
		cmo.username = userid;

		catfish_service.postToServiceHandler(
				new	CUIServiceExecutor(this, callback, "203.0.113.3:8000", cmo.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_ACTIVATION_PAYTREN));

		cmo.recycle(); //pair with obtain()
	}

	/**
	 * This method and the next differ only in the action constant passed to NicUsernameExecutor.
	 */
	@Override
	public void checkUserIDType(ICatfishClientInterface callback, String userpin, String userid)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.userpin = userpin;
		cmo.recipientname = userid;

		catfish_service.postToServiceHandler(
				new	NicUsernameExecutor(catfish_service, catfish_service.getCurrentServerHost(), callback, cmo, NicUsernameExecutor.ACTION_TYPE_CHECK_ID),
				1);
	}

	@Override
	public void checkUserIDPaytren(ICatfishClientInterface callback, String userpin, String userid)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.userpin = userpin;
		cmo.recipientname = userid;

		catfish_service.postToServiceHandler(
				new	NicUsernameExecutor(catfish_service, catfish_service.getCurrentServerHost(), callback, cmo, NicUsernameExecutor.ACTION_TYPE_CHECK_IDPAYTREN),
				1);
	}

	/**
	 * Regular session check on the service handler with second argument 1.
	 */
	@Override
	public void sessionCheck(ICatfishClientInterface callback)
	{
		catfish_service.postToServiceHandler(
				new SessionCheckManager(catfish_service, catfish_service.getCurrentServerHost(), callback, SessionCheckManager.ACTION_REGULAR_CHECK),
				1);
	}

	/**
	 * Event-dialog check and fetch run on the database queue, with no message object.
	 */
	@Override
	public void eventDialogRegularCheck(ICatfishClientInterface callback)
	{
		catfish_service.postToDBHandler(
				new EventDialogManager(catfish_service, catfish_service.getCurrentServerHost(), callback, null, EventDialogManager.ACTION_REGULAR_CHECK));
	}

	@Override
	public void eventDialogGetEvent(ICatfishClientInterface callback)
	{
		catfish_service.postToDBHandler(
				new EventDialogManager(catfish_service, catfish_service.getCurrentServerHost(), callback, null, EventDialogManager.ACTION_DB_GET_AVAILABLE_EVENT));
	}

	/**
	 * Stores a chat draft: recipient plus the draft text in message.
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

	/**
	 * Reads the draft stored for a recipient.
	 */
	@Override
	public void getChatDraft(ICatfishClientInterface client, String recipient)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.recipient = recipient;

		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.GET_CHAT_DRAFT));
	}

	/**
	 * Group drafts are keyed by topic_key instead of recipient.
	 */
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

	/**
	 * Restores all Fizzlink information from the server on the service handler.
	 */
	@Override
	public void fizzlinkCheckBackup(ICatfishClientInterface client)
	{
		catfish_service.postToServiceHandler(
				new FizzlinkInfoBackupManager(catfish_service, catfish_service.getCurrentServerHost(), client, null, FizzlinkInfoBackupManager.ACTION_TYPE_RESTORE_ALL));
	}

	/**
	 * Both data checks below run on the database queue and receive this binder along with the
	 * client.
	 */
	@Override
	public void fixUncompleteData(ICatfishClientInterface client)
	{
		catfish_service.postToDBHandler(
				new UncompleteDataHandlerManager(this, catfish_service, client, null, UncompleteDataHandlerManager.ACTION_TYPE_CHECK_UNCOMPLETE_DATA));
	}

	@Override
	public void checkUncompleteProfile(ICatfishClientInterface client)
	{
		catfish_service.postToDBHandler(
				new UncompleteDataHandlerManager(this, catfish_service, client, null, UncompleteDataHandlerManager.ACTION_TYPE_CHECK_EMPTY_PROFILE));
	}

	/**
	 * The URL travels in first_url for the local preview lookup.
	 */
	@Override
	public void getAndCachingLocalLinkPreview(ICatfishClientInterface client, String src_url)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.first_url = src_url;

		catfish_service.postToDBHandler(
				new SelfLinkPreviewChecker(client, catfish_service, cmo, SelfLinkPreviewChecker.ACTION_TYPE_LOCAL_PREVIEW));
	}

	/**
	 * Reads a link preview from stored updates data for a user and a URL.
	 */
	@Override
	public void fetchLinkPreviewFromUpdatesData(ICatfishClientInterface client, String userpin, String src_url)
	{
		CatfishMessageObject cmo = CatfishMessageObject.obtain();
		cmo.senderpin = userpin;
		cmo.first_url = src_url;

		catfish_service.postToDBHandler(
				new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.GET_LINK_PREVIEW_FROM_UPDATES_DATA));
	}

	/**
	 * Only sets the service's contact-sync signal to true and logs; no task is queued here.
	 */
	@Override
	public void syncContactFromEmail(ICatfishClientInterface client, List<String> account) {
		catfish_service.signalHasContactToSync(true);
		Log.d(TAG, "~~~syncContactFromEmail~~~");
	}

	/**
	 * type 1 is the only field set on the request.
	 */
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
	 * One step of the friend-restore chain, run on the service queue. For one friend it fetches
	 * the profile, then the activity, then the data profile, each step posting the next. After the
	 * last step the index advances and the next friend starts through
	 * RestoreFriendsProfileDatabaseExecutor. setRestAPI must be called before run, because run
	 * uses catfishRestAPI without a null check.
	 */
	class RestoreFriendsProfileExecutor implements Runnable, IDropableRunnable
	{
	    /**
	     * Counts calls to incraseScheduleNum.
	     */
	    public int scheduleNum = 0;
	    /**
	     * Creation time in milliseconds, returned by getAge.
	     */
	    private long liveAge = 0;
	    private ICatfishClientInterface mClientInterface = null;
	    /**
	     * The host used for every request in this step. A failure replaces it with getServerHost
	     * before the step is rescheduled.
	     */
	    private String svr = null;
	    private String mUserpin = null;
	    /**
	     * New for each step, so the fields one step sets are not seen by the next step's object.
	     */
	    private CatfishMessageObject msg = null;
	    private ArrayList<CatfishMessageObject> messages = null;
	    private int index = 0;
	    private int message_count = 0;
	    /**
	     * Supplied through setRestAPI; null until then.
	     */
	    private CatfishRESTAPI catfishRestAPI = null;
	    /**
	     * Which of the three stages this instance performs.
	     */
	    private RestoreFriendsServiceOP mOperation = null;

	    public RestoreFriendsProfileExecutor(ICatfishClientInterface client, String service, String userpin, ArrayList<CatfishMessageObject> messages_, int index_, RestoreFriendsServiceOP operation)
	    {
	        liveAge = System.currentTimeMillis();
	        svr = service;
	        mClientInterface = client;

	        // A snapshot of the list size; entries added later are not counted.
	        message_count = messages_.size();

	        messages = messages_;
	        mOperation = operation;
	        mUserpin = userpin;
	        index = index_;


	        //create new cmo
	        msg = new CatfishMessageObject();
	        msg.userpin = mUserpin;
	        // Each list entry's userpin is the friend to restore. An index at or past the list
	        // size throws here.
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

	        // Each case handles its own failure by rescheduling this instance with the same stage
	        // and index.
	        switch (mOperation)
	        {
	            // Profile stage: on success it may queue a photo download and a profile update,
	            // then moves on to the activity stage.
	            case RESTOREFRIENDSSERVICEOP_REQUEST_UPDATEFRDPROFILE:
	                Log.d(TAG, " --- RESTOREFRIENDSSERVICEOP_REQUEST_UPDATEFRDPROFILE --- ");

	                Log.d(TAG, "Get Friend (" + msg.recipient + ") profile");

	                // Throws NullPointerException if setRestAPI was not called first.
	                result = catfishRestAPI.getUserProfileInfo(svr, msg.userpin, msg.recipient);

	                Log.d(TAG, "SERVICEOP_REQUEST_UPDATEFRDPROFILE result: " + result);

	                if(result.hasSuccess())
	                {
	                    // get photo profile
	                    if(result.photoavailable)
	                    {
	                        Log.d(TAG, "----Photo Available: Get The Photo");
	                        // The photo download is queued on its own with second argument 2; a
	                        // download failure is only logged, and the chain continues.
	                        catfish_service.postToServiceHandler(
	                                new PPFDownloadExecutor(catfish_service, svr,  msg.userpin, msg.recipient)
	                                {
	                                    // Keeps the base failure handling and adds a log line
	                                    // naming the friend.
	                                    @Override
	                                    public void onDownloadPhotoFail()
	                                    {
	                                        super.onDownloadPhotoFail();
	                                        Log.d(TAG, "Friend (" + RestoreFriendsProfileExecutor.this.msg.recipient + "): Fail When Get Photo");
	                                    }
	                                }, 2);
	                    }else
	                    {
	                        Log.d(TAG, "Friend (" + msg.recipient + "): No Photo Available");
	                    }

	                    // Copied into msg before the name check, so the database update carries
	                    // it.
	                    msg.object_sequence = result.object_sequence;
	                    //step 2 : update friend profile information
	                    Log.d(TAG,"--- RESTOREFRIENDSSERVICEOP_REQUEST_UPDATEFRDPROFILE ---," +
	                            "uname=" + result.username + ";");
	                    if(result.username != null)
	                    {


	                        // A name is stored only if it is non-empty and not a single space.
	                        // Example: an empty string logs zero length, a single space is skipped
	                        // without a log line, and Ana is stored together with the status.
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
	                    // The server reports this friend as unknown, so the friend is removed
	                    // locally and the chain skips this friend's remaining stages.
	                    Log.e(TAG, "Please Check, Server tell that Photo is not FOUND");

	                    // The removal runs later on the database queue and reads msg.recipient
	                    // when it runs.
	                    catfish_service.postToDBHandler(
	                            new Runnable()
	                            {

	                                @Override
	                                public void run()
	                                {
	                                    final CatfishDataStorage ds = new CatfishDataStorage(catfish_service);
	                                    CatfishMessageObject cmo = new CatfishMessageObject();
	                                    cmo.userpin = mUserpin;
	                                    cmo.recipient = msg.recipient;
	                                    ds.deleteRecipientFromFriend(cmo);
	                                }
	                            });
	                    
	                    // check whether this is the end of item or not
	                    index ++;
	                    // Moves on to the next friend, or finishes when this was the last.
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

	                    // Cleans up the result before leaving this branch, which does not reach
	                    // the activity stage.
	                    result.cleaningup();
	                    break;

	                }else if(result.hasFailure())
	                {

	                    // Failure path: it reschedules this same instance instead of moving on.
	                    Log.d(TAG, "----GET FRIEND PROFILE:" + msg.recipient + " FAIL: Reschedule!!!---");
	                    // Just do the reschedule
	                    svr = catfish_service.getServerHost();
	                    // Cleans up the failed result before rescheduling, so the retry runs with
	                    // a fresh request.
	                    result.cleaningup();

	                    // The retry keeps the stage, index and message of this run.
	                    catfish_service.scheduleRunnableToService(this);
	                    break;
	                }else if(!result.hasSuccess())
	                {
	                    // Reached when none of the three states matched. After logging, control
	                    // falls through to the activity stage, as on success.
	                    Log.e(TAG,"Please Check, Server tell that something wrong in our parameter");
	                    result.cleaningup();
	                }
	                // The next stage is a new instance with the same index, on the service
	                // handler.
	                catfish_service.postToServiceHandler(
	                        new RestoreFriendsProfileExecutor(mClientInterface, svr, mUserpin, messages, index, RestoreFriendsServiceOP.RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERACTIVITY));
	                break;

	            // Activity stage: it saves the friend's activity if there is one, then moves to
	            // the data-profile stage.
	            case RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERACTIVITY:
	                Log.d(TAG, "----GET USER ACTIVITY---");

	                // Also needs catfishRestAPI set before run.
	                result = catfishRestAPI.getUserActivity(svr, msg.userpin, msg.recipient);

	                if(result.hasSuccess())
	                {
	                    Log.e(TAG,"Saving useractivity to db, friendpin:" + result.userpin + " data:" + result.data_json);
	                    // senderpin, rcvtimestamp and message are filled from the result for the
	                    // save.
	                    msg.senderpin =  result.userpin;
	                    msg.rcvtimestamp = result.timestamp;
	                    msg.message = result.data_json;

	                    // The queued database task holds this msg; no later step of the chain
	                    // changes it.
	                    catfish_service.postToDBHandler(
	                            new CUIDatabaseRequestExecutor(CatfishUIBinder.this, mClientInterface, msg, DatabaseRequestOP.SAVE_DOWNLOADED_USER_ACTIVITY));
	                }else if(result.hasNotFound())
	                {
	                    // no activity to save
	                }else if(result.hasFailure())
	                {
	                    // On failure the host is refreshed and this instance rescheduled; the
	                    // data-profile stage is not queued.
	                    svr = catfish_service.getServerHost();
	                    catfish_service.scheduleRunnableToService(this);
	                    result.cleaningup();
	                    break;

	                }else
	                {
	                    Log.e(TAG,"Please Check, Server tell that something wrong in our parameter");
	                }
	                // Runs for success, not found and unmatched results; the failure branch has
	                // already cleaned up and left.
	                result.cleaningup();

	                // Not found also continues, so a friend with no activity still gets the
	                // data-profile stage.
	                catfish_service.postToServiceHandler(
	                        new RestoreFriendsProfileExecutor(mClientInterface, svr, mUserpin, messages, index, RestoreFriendsServiceOP.RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERDATAPROFILE));

	                break;

	            // Last stage for one friend: it saves the data profile, then advances to the next
	            // friend.
	            case RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERDATAPROFILE:
	                Log.d(TAG, "---- RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERDATAPROFILE---");

	                // Also needs catfishRestAPI set before run.
	                result = catfishRestAPI.getUserDataProfile(svr, msg.userpin, msg.recipient);

	                if(result.hasSuccess())
	                {
	                    Log.d(TAG, "----GET USER DATA PROFILE---" + result.data_json + " " + result.toString());
	                    Log.e(TAG,"Saving data profile to db, friendpin:" + result.userpin + " data:" + result.data_json);
	                    msg.senderpin =  result.userpin;
	                    msg.rcvtimestamp = result.timestamp;
	                    msg.message = result.data_json;

	                    // Saved under SAVE_DATA_PROFILE, unlike the activity stage, which uses
	                    // SAVE_DOWNLOADED_USER_ACTIVITY.
	                    catfish_service.postToDBHandler(
	                            new CUIDatabaseRequestExecutor(CatfishUIBinder.this, mClientInterface, msg, DatabaseRequestOP.SAVE_DATA_PROFILE));

	                }else if(result.hasNotFound())
	                {
	                    Log.d(TAG, "----GET USER DATA PROFILE: " + result.userpin + " NOT FOUND ----");
	                }else if(result.hasFailure())
	                {
	                    // Failure reschedules this stage with a refreshed host and does not
	                    // advance the index.
	                    svr = catfish_service.getServerHost();
	                    catfish_service.scheduleRunnableToService(this);
	                    result.cleaningup();
	                    break;

	                }else
	                {
	                    Log.e(TAG,"Please Check, Server tell that something wrong in our parameter");
	                }
	                result.cleaningup();

	                // Called with false once for every friend that finishes this stage.
	                catfish_service.signalDeviceIdNPinRegistered(false);
	                index ++;
	                // While friends remain, the next one starts with its database step.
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

	    /**
	     * Must run before run; the code that schedules this runnable is expected to provide the
	     * API.
	     */
	    @Override
	    public void setRestAPI(CatfishRESTAPI restapi)
	    {
	        catfishRestAPI = restapi;
	    }

	}
	
	/**
	 * The three stages, in the order the chain runs them for each friend.
	 */
	enum RestoreFriendsServiceOP {
		RESTOREFRIENDSSERVICEOP_REQUEST_UPDATEFRDPROFILE,
		RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERACTIVITY,
		RESTOREFRIENDSSERVICEOP_UICLIENT_GETUSERDATAPROFILE,
	}
	
	/**
	 * Database step that starts each friend's restore: it adds the friend locally if unknown, then
	 * posts the profile stage for the same index. An empty list throws at the first get.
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
		 * Starts at index 0, the first friend in the list.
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
			FriendListDataStorage fds = new FriendListDataStorage(catfish_service);
			// The list entry itself is used; changes made to it here stay in the shared list.
			cmo = messages.get(index);
			// store the friend locally if not yet known
			if(!fds.isPinAFriend(cmo.userpin)){
				// senderpin is set from userpin before the add, and the entry keeps that change.
				cmo.senderpin = cmo.userpin;
				fds.addNewFriend(cmo);
			}
			
			// The chain always continues to the profile stage, whether or not the friend was newly
			// added.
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

	/**
	 * Operation codes given to CUIServiceExecutor; each server-bound method above picks one.
	 */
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
	
	/**
	 * Operation codes given to the database executors together with a message object. Methods
	 * above pick one and fill only the fields that operation reads.
	 */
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
	 * Carries a successful alias write back to the client. CUISetFriendAlias posts it to the main
	 * handler.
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
			// A client that reports itself finished gets no callback, and the result is dropped.
			if(!mIfClient.isFinish())
				mIfClient.onSetFriendAlias(mFriendPin, mFriendAlias, mUseAlias);
		}
	}
	
}
