package com.bradera.service;
import android.os.Binder;
import com.bradera.service.uidbexec.CUIBCASTDeliveryStatusUpdater;
import com.bradera.service.uidbexec.CUIDBBlacklistNic;
import com.bradera.service.uidbexec.CUIDBGetBlacklistNicExecutor;
import com.bradera.service.uidbexec.CUIDBGetObjectConvExecutor;
import com.bradera.service.uidbexec.CUIDBGetStatCommConvExecutor;
import com.bradera.service.uidbexec.CUIDBGetUserLikeListExecutor;
import com.bradera.service.uidbexec.CUIDBRemoveBlacklistNic;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.service.uidbexec.CUIGetSlinkChaceDBExecutor;
import com.bradera.service.uiresponse.CUIResponseExecutor;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

/**
 * CatfishUIBinder implements the binder InterfaceBinder provided
 * by the catfish service itself into the local service provider
 * mechanism so it can be retrieved by bound clients.
 *
 */
public class CatfishUIBinder extends Binder implements ICatfishUIBinder {
    private static final String TAG = CatfishUIBinder.class.getSimpleName();

    /**
     * Every method below dereferences this field without a null check, so it must hold the running
     * service before any binder method is called.
     */
    private CatfishService catfish_service = null;

    /**
     * Runnable queued on the database handler by setFriendAlias and resetFriendAlias. The client
     * is told only when storage reports success; on failure nothing is posted back.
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

        @Override
        public void run() {
            // A fresh storage object is created per run rather than kept, so the runnable holds no
            // storage state between posts.
            FriendListDataStorage fds = new FriendListDataStorage(mService);

            if (fds.setFriendAlias(mFriendPin, mFriendAlias, mUseAlias) == true) {
                CUIInvokeOnSetFriendAlias response =
                        new CUIInvokeOnSetFriendAlias(
                                mIfClient, mFriendPin, mFriendAlias, mUseAlias);
                // The storage write runs on the database handler, but the client callback is
                // handed to the main handler.
                mService.postToMainHandler(response);
            }
        }  // end run
    }  // end class

    /**
     * Marks a friend's status comments as read. The outcome is only logged; no callback reaches
     * the client either way.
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

            if (fds.updateFriendStatCommRead(mFriendPin) == true) {
                Log.d(TAG, "~~~ Success CUISetUnreadStatusComment");
            }
            else {
                Log.d(TAG, "~~~ Error CUISetUnreadStatusComment");
            }
        }  // end run
    }

    /**
     * Each upload method passes its own type code to P2PUploadExecutor: photo 1, audio 2, video 3,
     * voice chat 4, file 5. Keep them distinct when adding a type. Only the photo variant carries
     * the transparent flag.
     */
    public void sharePhotoImage(ICatfishClientInterface iface,
                                String sender, String recipient, File uploadphoto,
                                boolean transparent ) {

        // All P2P uploads go to the service handler with the same second argument, 2.
        catfish_service.postToServiceHandler(new P2PUploadExecutor(catfish_service,
                    CatfishService.getCurrentServerHost(), sender, recipient,
                    1,
                    uploadphoto, transparent), 2);
    }


    /**
     * shareVideo
     */
    public void shareVideo(ICatfishClientInterface iface,
                           String sender, String recipient, File uploadvideo) {

        catfish_service.postToServiceHandler(new P2PUploadExecutor(catfish_service,
                CatfishService.getCurrentServerHost(), sender, recipient,
                3,
                uploadvideo), 2);
    }  // end shareVideo


    /**
     * shareAudio
     */
    public void shareAudio(ICatfishClientInterface iface,
                           String sender, String recipient, File uploadaudio) {

        catfish_service.postToServiceHandler(new P2PUploadExecutor(catfish_service,
                CatfishService.getCurrentServerHost(), sender, recipient,
                2,
                uploadaudio), 2);
    }  // end shareAudio


    /**
     * sendVoiceChat
     */
    public void sendVoiceChat(ICatfishClientInterface iface,
                              String sender, String recipient, File voicefile) {

        catfish_service.postToServiceHandler( new P2PUploadExecutor(catfish_service,
                 CatfishService.getCurrentServerHost(),
                 sender, recipient, 4,
                 voicefile), 2);

    }  // end sendVoiceChat


    /**
     * shareFile
     */
    public void shareFile(ICatfishClientInterface iface,
                          String sender, String recipient, File shareFile) {

        catfish_service.postToServiceHandler(new P2PUploadExecutor(catfish_service,
                CatfishService.getCurrentServerHost(), sender,
                recipient, 5,
                shareFile), 2);
    }  // end shareFile


    /**
     * sendVideoChat
     */
    public void sendVideoChat(ICatfishClientInterface iface,
                              String sender, String recipient, String caption, File videofile) {

        // Unlike the other media uploads, video chat is queued on the database handler. Its path
        // is read here, so videofile must not be null.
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

        // The pooled message is not recycled here; it is handed over to the executor with the
        // request.
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = sender;
        msg.recipient = recipient;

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



    public void checkAndUpdateFriendlist(ICatfishClientInterface iface, String sender) {
        catfish_service.postToServiceHandler(new FriendListUpdateExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(), sender));
    }  // end checkAndUpdateFriendlist


    public void updateStickerAutoPlay(ICatfishClientInterface iface, String convkey, CatfishRESTAPI.MessageType messagetype) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = convkey;
        msg.messagetype = messagetype;
        // Posted to the database handler with no server host; only the conversation key and
        // message type are carried.
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface, msg, DatabaseRequestOP.UPDATE_STICKER_AUTOPLAY));
    }


    /**
     * setFriendlist
     * This method will trigger the establishment of the friend list.
     */
    public void setFriendlist(ICatfishClientInterface iface, final String sender) {
        catfish_service.postToDBHandler(new FriendListSetExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(),
                sender));
    }  // end setFriendlist


    public void sendBcastToFriendlist(ICatfishClientInterface iface, String userpin, String username,
                                      int tipemessage, String recipight, String message, long timestamp, long targetsequence, String targetrecipight) {

        catfish_service.postToServiceHandler(new FriendListBcast(iface, catfish_service,
                CatfishService.getCurrentServerHost(), userpin, username, tipemessage, recipight,
                message, timestamp, targetsequence, targetrecipight));

    }  // end sendBcastToFriendlist


    public void sendObjectComment(ICatfishClientInterface iface, String sender, String recipient, String groupname,
                                  String message, long objectsequence, String objectowner, CatfishRESTAPI.MessageType messagetype, int communicationStyle,
                                  String publiserPin, long publiserSequence) {
        catfish_service.postToDBHandler(new SendObjectCommentExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(),
                sender, recipient, groupname, message, objectsequence, objectowner, messagetype, communicationStyle,
                publiserPin, publiserSequence));
    }  // end sendObjectComment

    public void sendStatusComment(ICatfishClientInterface iface, String sender, String recipient, String statusowner,
                                  String message, long statussequence, CatfishRESTAPI.MessageType messagetype) {
        // This overload leaves out the resend flag; the one below passes bresend through.
        catfish_service.postToDBHandler(new SendStatusCommentExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(),
                sender, recipient, statusowner, message, statussequence, messagetype));
    }


    public void sendStatusComment(ICatfishClientInterface iface, String sender, String recipient, String statusowner,
                                  String message, long statussequence, CatfishRESTAPI.MessageType messagetype, boolean bresend) {
        catfish_service.postToDBHandler(new SendStatusCommentExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(),
                sender, recipient, statusowner, message, statussequence, messagetype, bresend));
    }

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
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = convkey;

        // With priority, the read goes to the high-priority database queue and can overtake normal
        // requests already queued.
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
        // Defaults to the normal database queue.
        requestStatCommConversation(iface, convkey, false);
    }


    public void deleteStatCommConversation(ICatfishClientInterface iface, String owner, long statussequence) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        // Builds the status-comment conversation key. For example, owner "ABC" and sequence 42
        // give "sc:ABC:42".
        msg.conversation_key = "sc:" + owner + ":" + String.valueOf(statussequence);

        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface, msg,
                DatabaseRequestOP.DELETE_STATCOMM_CONVERSATION));
    }  // end deleteStatCommConversation

    /**
     * requestObjCommConversation
     */
    public void requestObjCommConversation(ICatfishClientInterface iface, String convkey) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = convkey;
        Log.d(TAG, "Request object Conversation uibinder: " + convkey);
        catfish_service.postToDBHandler(new CUIDBGetObjectConvExecutor(iface, msg));

    }  // end requestObjCommConversation

    public void deleteObjCommConversation(ICatfishClientInterface iface, String owner, long statussequence) {

    }

    public void requestBlacklistPin(ICatfishClientInterface iface) {
        catfish_service.postToDBHandler(new CUIDBGetBlacklistNicExecutor(iface));
    }

    public void blackListNic(ICatfishClientInterface iface, String pin, String nic, long seq) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        // Uppercasing with Locale.US keeps the stored pin independent of the device locale. A null
        // pin throws here, before anything is queued.
        msg.userpin = pin.toUpperCase(Locale.US);
        msg.username = nic;
        // The same seq is stored as rcvtimestamp for the database entry and, below, as sequence
        // for the server request.
        msg.rcvtimestamp = seq;
        // The database task receives getRefCopy() of msg, taken before the fields below are filled
        // in. The original msg is recycled at the end of this method.
        catfish_service.postToDBHandler(new CUIDBBlacklistNic(iface, msg.getRefCopy()));
        // When no nic was supplied, the recipient's name is also requested from the server.
        if (msg.username==null){
            msg.senderpin = CatfishService.getUserPIN();
            msg.recipient = pin.toUpperCase(Locale.US);
            msg.sequence = seq;
            Log.d(TAG,"sequence:" + msg.sequence);
            catfish_service.postToServiceHandler(
                    new CUIServiceExecutor(this, iface,
                            CatfishService.getCurrentServerHost(), msg.getRefCopy(),
                            ServiceOP.SERVICEOP_UICLIENT_GETBLACKLISTRECIPIENTNAME));
        }
        // Recycled only after both executors have taken their getRefCopy() results.
        msg.recycle();
    }

    public void removeBlacklistNic(ICatfishClientInterface iface, String pin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        catfish_service.postToDBHandler(new CUIDBRemoveBlacklistNic(iface,msg));

    }

    /**
     * sendContactsTo
     */
    public void sendContactsTo(ICatfishClientInterface iface, String sender, String recipient, String caption, String[] pchar) {
        catfish_service.postToDBHandler(new SendContactsExecutor(iface, catfish_service,
                CatfishService.getCurrentServerHost(), sender, recipient, caption, pchar));

    } // end sendContactsTo


    public void requestSlinkChace(ICatfishClientInterface iface, String slink) {
        catfish_service.postToDBHandler(new CUIGetSlinkChaceDBExecutor(iface, slink));
    }

    public void requestAllUsergroups(ICatfishClientInterface iface) {
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                DatabaseRequestOP.GET_ALL_USERGROUPS));
    }


    public void requestAllContacts(ICatfishClientInterface iface) {
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                DatabaseRequestOP.GET_ALL_CONTACTS));
    }


    public void requestUserLikeList(ICatfishClientInterface iface, String convkeyseperti) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = convkeyseperti;
        catfish_service.postToDBHandler(new CUIDBGetUserLikeListExecutor(iface, msg));
    }

    public void requestContactsLike(ICatfishClientInterface iface, String like) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = like;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                msg, DatabaseRequestOP.GET_CONTACTS_LIKE));
    }

    public void requestContactsCategoryLike(ICatfishClientInterface iface, String like, long category, String allusergroupname, String allusergroupphotopath) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        // The search filter travels in conversation_key. The group name and photo path reuse the
        // message and datafile_path fields.
        msg.conversation_key = like;
        msg.groupid = category;
        msg.message = allusergroupname;
        msg.datafile_path = allusergroupphotopath;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                msg, DatabaseRequestOP.GET_CONTACTS_CATEGORY_LIKE));
    }

    public void setFriendAlias(ICatfishClientInterface iface, String friendpin, String friendalias) {
        // usealias 1 applies the given alias; resetFriendAlias passes a null alias with 0.
        catfish_service.postToDBHandler(new CUISetFriendAlias(catfish_service, iface,
                friendpin, friendalias,
                1));
    }


    public void resetFriendAlias(ICatfishClientInterface iface, String friendpin) {
        catfish_service.postToDBHandler(new CUISetFriendAlias(catfish_service, iface,
                friendpin, null,
                0));
    }

    public void setUnreadStatusComment(ICatfishClientInterface iface, String friendpin) {
        catfish_service.postToDBHandler(new CUISetUnreadStatusComment(catfish_service, iface, friendpin));
    }


    /**
     * Unlike the request methods, the selection methods touch the service's collection directly on
     * the calling thread instead of posting to a handler.
     */
    public void selectContact(String picontact, boolean select) {
        // Removing first means repeated selects leave a single entry even if the collection allows
        // duplicates. A false select just deselects.
        catfish_service.mContactSelection.remove(picontact);

        if (select == true) {
            catfish_service.mContactSelection.add(picontact);
        }
    }

    public boolean isContactSelected(String picontact) {
        return catfish_service.mContactSelection.contains(picontact);
    }

    public void clearContactSelection() {
        catfish_service.mContactSelection.clear();
    }

    /**
     * Iterates the service's collection itself, not a snapshot. Changes to the selection are
     * visible through it.
     */
    public Iterator getSelectContactIterator() {
        return catfish_service.mContactSelection.iterator();
    }

    public Object[] getSelectContactAsArray() {
        // Per the Collection contract, toArray returns a new array, so callers can hold it while
        // the selection changes.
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

        // The caller's msg is changed in place before it is queued. The caller should not reuse or
        // recycle it afterwards.
        msg.deliverystatus = deliverystatus;

        catfish_service.postToDBHandler(new CUIBCASTDeliveryStatusUpdater(this, iface, msg));
    }  // postUpdateBCASTDeliveryStatus

    public void setProfile(ICatfishClientInterface iface, String pin, String data, boolean publish){
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        msg.data_json = data;
        // rdcounter is set to 1 only when publishing; otherwise it keeps whatever value obtain()
        // gives it.
        if (publish){
            msg.rdcounter=1;}
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                msg, DatabaseRequestOP.SAVE_PROFILE));
    }

    public void setProfileManualByUser(ICatfishClientInterface iface, String pin, String data, boolean publish){
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        msg.data_json = data;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                msg, DatabaseRequestOP.SAVE_PROFILE_BYUSER));
    }

    public void setActivity(ICatfishClientInterface iface, String pin, String data, String op){
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        msg.data_json = data;
        // The activity operation string travels in otherData.
        msg.otherData = op;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, iface,
                msg, DatabaseRequestOP.SAVE_USER_ACTIVITY));
    }

}  // end class CatfishUIBinder
