package com.bradera.service;

import android.os.Binder;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.pool.PoolServiceExecutor;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.service.uisvcexec.GetUserDataProfileExecutor;
import com.bradera.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call fills a pooled CatfishMessageObject, wraps it in an executor and posts it to one of
 * the service's handlers. It returns at once without waiting for the result. The client interface
 * is handed to the executor.
 */
public class CatfishUIBinder extends Binder implements ICatfishUIBinder{
	
	private static final String TAG = CatfishUIBinder.class.getSimpleName();
	/**
	 * Every method dereferences this field, so it must be set before any binder call arrives.
	 */
	private CatfishService catfish_service = null;


    /**
     * Get data profile.
     *
     * @param userpin the userpin
     * @param pintogetprofile the pintogetprofile
     * @param uiif the uiif
     */
    @Override
    public void getDataProfile( ICatfishClientInterface uiif, String userpin, String pintogetprofile ) {
        Log.d(TAG, "getDataProfile");
        // Profile lookups go to the service handler with the current server host, not to the DB
        // handler.
        catfish_service.postToServiceHandler(new GetUserDataProfileExecutor( this
                , catfish_service, CatfishService.getCurrentServerHost(), uiif, userpin, pintogetprofile ));
    }

    @Override
    public void requestMyProfile( ICatfishClientInterface uiif, String userpin ) {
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
		// The unbind call must pass the same action string, or the callback stays registered.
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

    @Override
    public void createTopicConverence(ICatfishClientInterface uiif, String userpin, String username,
            String recpstring, String title, String message, String imagesource, File sourcefile,
            String media_path, int mediatype) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.userpin = userpin;
        coro.username = username;
        coro.recipient = recpstring;
        coro.title = title;
        // The sequence is generated here, at request time, so it reflects call order rather than
        // the order the handler runs the work.
        coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        coro.message = message;
        coro.image_path = imagesource;
        coro.datafile_path = media_path;
        coro.type = mediatype;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.CREATE_TOPIC_CONV ));
    }

    @Override
    public void sendMessageConverence(ICatfishClientInterface uiif, String topic_key, String senderpin,
            String sendername, String message) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.userpin = senderpin;
        coro.username = sendername;
        coro.topic_key = topic_key;
        coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        coro.message = message;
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
        // message_type is matched against enum ordinals, so the caller must pass ordinal() values.
        // Any other type falls through both branches and nothing is sent. An empty topic_keys list
        // also sends nothing.
        if(message_type == CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL.ordinal()) {
            for(String topic_key: topic_keys) {
                // Each topic gets its own pooled object and its own fresh sequence, so the copies
                // never share an identity.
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
            // A conference share is stored as a plain MESSAGE, not as CONFRC_MESSAGE, and goes
            // through the same SEND_CONV_MESSAGE op as sendMessageConverence.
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

        // Only sticker messages are reshaped. Their JSON must carry stickerHeight and stickerWidth
        // as values that parse as ints. Both keys are removed, so the stored message holds only
        // the remaining fields, and the sizes travel in separate fields.
        if(CatfishRESTAPI.MessageType.STIKER_MESSAGE_POOL == messagetype) {
            try {
                JSONObject messageObj = new JSONObject(message);
                coro.stickerheight = Integer.parseInt(messageObj.remove("stickerHeight").toString());
                coro.stickerwidth = Integer.parseInt(messageObj.remove("stickerWidth").toString());
                coro.message = messageObj.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.SEND_CONV_MESSAGE ));
    }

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

    @Override
    public void inviteConverence(ICatfishClientInterface uiif, String userpin, String topic_key,
            String[] pinstoinvite) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.userpin = userpin;
        coro.topic_key = topic_key;
        coro.recipients = pinstoinvite;
        // topic_key must have the form "owner:sequence". The part before the first colon becomes
        // the owner and the second part must parse as a long. A key with no colon throws
        // ArrayIndexOutOfBoundsException, and a non-numeric second part throws
        // NumberFormatException. Both are thrown on the caller's thread, before anything is
        // posted.
        coro.object_owner = topic_key.split(":")[0];
        coro.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        // Invitations go to the service handler rather than the DB handler, along with the current
        // server host.
        catfish_service.postToServiceHandler(new PoolServiceExecutor(CatfishService.getCurrentServerHost() , 2, catfish_service ,userpin, coro));
    }

    @Override
    public void requestAllTopic(ICatfishClientInterface intf, boolean isHigherPrio) {
        // isHigherPrio only picks the queue. The request itself is identical either way.
        if(isHigherPrio) {
            catfish_service.postHighPrioToDBHandler(new CUIDatabaseRequestExecutor(this, intf, DatabaseRequestOP.GET_ALL_TOPICS));
        } else {
            catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor( this, intf, DatabaseRequestOP.GET_ALL_TOPICS ));
        }

    }

    @Override
    public void requestAllTopic( ICatfishClientInterface uiif ) {
        // The short form always uses normal priority.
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
        // The short form always uses normal priority.
        requestPoolDiscuss(uiif, topic_key, false);
    }

    @Override
    public void requestPoolDiscussWithLimit( ICatfishClientInterface uiif, String topic_key, long timestamp, int limit ) {
        // The short form always uses normal priority.
        requestPoolDiscussWithLimit(uiif, topic_key, timestamp, limit, false);

    }

    @Override
    public void requestPoolDiscussWithLimit( ICatfishClientInterface uiif, String topic_key, long timestamp, int limit, boolean isHigherPrio ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        // timestamp and limit travel with the request so the DB side can page through the
        // discussion.
        coro.timestamp = timestamp;
        coro.limit = limit;

        if(isHigherPrio) {
            catfish_service.postHighPrioToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.GET_POOL_DISCUSS_WITH_LIMIT ));

        }else {
            catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.GET_POOL_DISCUSS_WITH_LIMIT ));
        }
    }

    @Override
    public void requestPoolDiscussCount( ICatfishClientInterface uiif, String topic_key ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.GET_POOL_DISCUSS_COUNT ));
    }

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

    @Override
    public void requestSearchConferenceMember( ICatfishClientInterface uiif, String topic_key, String key) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        // The search key travels in the message field.
        coro.message = key;
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.SEARCH_CONFERENCE_MEMBER ));
    }

    @Override
    public void requestPoolLikeList( ICatfishClientInterface uiif, String topic_key, long message_sequence ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        // Here sequence names an existing message whose likes are wanted; it is not a new
        // sequence.
        coro.sequence = message_sequence;
        catfish_service.postToDBHandler( new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.GET_POOL_LIKE_LIST ));
    }

    @Override
    public void dropConverence(ICatfishClientInterface uiif, String userpin, String topic_key ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        // Same "owner:sequence" split as in inviteConverence, so a key like "1234:56" gives owner
        // "1234" and sequence 56. A badly formed key throws here and nothing is queued.
        coro.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        coro.object_owner = topic_key.split(":")[0];
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.DROP_CONFERENCE ));
    }

    @Override
    public void leaveConverence(ICatfishClientInterface uiif, String userpin, String topic_key ) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        coro.object_owner = topic_key.split(":")[0];
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.LEAVE_CONFERENCE ));
    }

    @Override
    public void deleteConference(ICatfishClientInterface uiif, String userpin, String topic_key) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        coro.object_owner = topic_key.split(":")[0];
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.DELETE_CONFERENCE ));
    }

    @Override
    public void clearConferenceMessage(ICatfishClientInterface uiif, String userpin, String topic_key) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.CLEAR_CONFERENCE ));
    }

    @Override
    public void clearSingleConferenceMessage(ICatfishClientInterface uiif, String userpin,
            String topic_key, long msgSequence, int admin_level) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.sequence = msgSequence;
        // This is the same op used to clear the whole conference. Here the sequence of the message
        // to remove is also set.
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.CLEAR_CONFERENCE ));

        // At admin level 2 the single-message delete is also announced to the group. A
        // general-purpose message named "Admin" carries
        // {"message_type":"admin_delete_message","sequence":<msgSequence>}. Other levels only
        // delete locally.
        if(admin_level == 2) {
            JSONObject jsonObj;
            String messageString = "";
            try {
                jsonObj = new JSONObject();
                jsonObj.put("message_type","admin_delete_message");
                jsonObj.put("sequence", msgSequence);
                messageString = jsonObj.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendMessageConverenceWType(uiif, topic_key, userpin, "Admin", messageString, CatfishRESTAPI.MessageType.GROUP_GENERAL_PURPOSE_MESSAGE );
        }
    }

    @Override
    public void resendSingleConferenceMessage(ICatfishClientInterface uiif, String userpin,
            String topic_key, long msgSequence, String message, String username) {
        // A resend is a delete plus a new send. The old copy is cleared by its sequence, then the
        // text is posted again with a fresh sequence. Both go to the DB handler in that order.
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.sequence = msgSequence;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.CLEAR_CONFERENCE ));

        coro = new CatfishMessageObject();
        // The new copy's sender is the service's current user PIN, not the userpin argument. That
        // argument only selects the old copy to clear.
        coro.userpin = CatfishService.getUserPIN();
        coro.username = username;
        coro.topic_key = topic_key;
        coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        coro.message = message;
        coro.messagetype = CatfishRESTAPI.MessageType.MESSAGE;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor( this, uiif, coro, DatabaseRequestOP.SEND_CONV_MESSAGE ));
    }

    @Override
    public void resendQuotedMessageConverence(ICatfishClientInterface uiif, String userpin,
            String topic_key, long msgSequence, String message, String username) {

        CatfishMessageObject coro;

        coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.sequence = msgSequence;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.CLEAR_CONFERENCE ));

        // Same delete-then-send pattern as resendSingleConferenceMessage, but the new copy is sent
        // as a QUOTE.
        coro = CatfishMessageObject.obtain();
        coro.userpin = CatfishService.getUserPIN();
        coro.username = username;
        coro.message = message;
        coro.topic_key = topic_key;
        coro.messagetype = CatfishRESTAPI.MessageType.QUOTE;
        coro.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.SEND_CONV_MESSAGE ));
    }

    @Override
    public void sendPoolData(ICatfishClientInterface uiif, String userpin, String username,
            String topic_key, String path, int type, String message) {
        catfish_service.postToDBHandler(
                new PoolDataUploadExecutor(uiif, catfish_service, CatfishService.getCurrentServerHost(), userpin, username, topic_key, path, type, message));
    }

    @Override
    public void reSendPoolData(ICatfishClientInterface uiif, String userpin, String username,
            String topic_key, String path, int type, String message, long sequence) {

        // The failed upload is cleared by its sequence first, then the data is uploaded again by a
        // new PoolDataUploadExecutor.
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.sequence = sequence;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.CLEAR_CONFERENCE ));

        catfish_service.postToDBHandler(
                new PoolDataUploadExecutor(uiif, catfish_service, CatfishService.getCurrentServerHost(), userpin, username, topic_key, path, type, message));
    }

    @Override
    public void shareDataToPools(ICatfishClientInterface uiif, String userpin, String username,   ArrayList<String> topic_keys,
            String path, int type, String message) {

        // Each topic gets its own upload executor for the same path, all on the DB handler. An
        // empty list uploads nothing.
        for( String topic_key: topic_keys ){

            PoolDataUploadExecutor dataUpload = new PoolDataUploadExecutor(uiif, catfish_service, CatfishService.getCurrentServerHost(),
                    userpin, username, topic_key, path, type, message);


            catfish_service.postToDBHandler(dataUpload);

        }

    }

    @Override
    public void deleteConverenceMember(ICatfishClientInterface uiif, String userpin,
            String topic_key, String pintodelete) {
        CatfishMessageObject coro = CatfishMessageObject.obtain();
        coro.topic_key = topic_key;
        coro.userpin = userpin;
        coro.object_sequence = Long.parseLong(topic_key.split(":")[1]);
        coro.object_owner = topic_key.split(":")[0];
        // senderpin carries the PIN of the member to remove, not the sender.
        coro.senderpin = pintodelete;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor ( this, uiif, coro, DatabaseRequestOP.DELETE_CONFERENCE_MEMBER ));
    }

    @Override
    public void getConverenceMember(ICatfishClientInterface uiif, String userpin, String topic_key) {
    }
}
