package com.bradera.service;
import android.os.Binder;
import com.bradera.pool.PoolServiceExecutor;
import com.bradera.service.uidbexec.CUIDBSendMessageExecutor;
import com.bradera.service.uidbexec.CUIDBSendMessageWTypeExecutor;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Binder handed to UI clients. Each call packs its arguments into a CatfishMessageObject and
 * queues an executor on the service's DB or service handler, then returns without waiting. The
 * client is passed along to that executor.
 */
public class CatfishUIBinder extends Binder implements ICatfishUIBinder {

    private static final String TAG = CatfishUIBinder.class.getSimpleName();

    /**
     * Every method dereferences this, so it must be set before any binder call arrives.
     */
    private CatfishService catfish_service = null;

    @Override
    public void bindDeletedTopicConverenceCallBack(ICatfishClientInterface iux) {
        // Callbacks are keyed by action string, so bind and unbind must use exactly the same
        // string for a callback to be removed.
        catfish_service.bindCallBackToAction("com.bradera.action.TOPICPOOLDELETED", iux);
    }

    @Override
    public void unBindDeletedTopicConverenceCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.TOPICPOOLDELETED", iux);
    }

    @Override
    public void bindUpdatedTopicMemberCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.TOPICMEMBERUPDATED", iux);

    }

    @Override
    public void unBindUpdatedTopicMemberCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.TOPICMEMBERUPDATED", iux);

    }

    @Override
    public void bindNewServerMessageCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.NEWSERVERMESSAGERECEIVED", iux);
    }

    @Override
    public void unBindNewServerMessageCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.NEWSERVERMESSAGERECEIVED", iux);
    }

    @Override
    public void bindDeviceIdNPinRegisteredCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.DEVICEIDREGISTERED", iux);
    }

    @Override
    public void unBindDeviceIdNPinRegisteredCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.DEVICEIDREGISTERED", iux);
    }

    @Override
    public void bindRegisterDeviceIdCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.REGISTERDEVICEID", iux);
    }

    @Override
    public void unBindRegisterDeviceIdCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.REGISTERDEVICEID", iux);
    }

    @Override
    public void bindRestoreFromServerCallBack(ICatfishClientInterface iux) {
        catfish_service.bindCallBackToAction("com.bradera.action.RESTOREFROMSERVER", iux);
    }

    @Override
    public void unBindRestoreFromServerCallBack(ICatfishClientInterface iux) {
        catfish_service.unBindCallBackToAction("com.bradera.action.RESTOREFROMSERVER", iux);
    }

    @Override
    public void downloadConferenceFile(ICatfishClientInterface client, String pin,
                                       String topicKey, String senderPin, String msgData, long msgSeq, long seq, int byteStart, int byteEnd, int bytewritten, String message) {
        CatfishMessageObject cmo = new CatfishMessageObject();
        cmo.topic_key = topicKey;
        cmo.senderpin = senderPin;
        cmo.message = msgData;
        cmo.sequence = msgSeq;
        cmo.data_sequence = seq;
        cmo.bytestart = byteStart;
        cmo.byteend = byteEnd;
        cmo.bytewritten = bytewritten;
        cmo.data_comment = message;
        Log.d(TAG, "Download conference file bytestart = " + cmo.bytestart + " byteend = " + cmo.byteend + " bytewritten = " + cmo.bytewritten);
        Log.d(TAG, "message:" + msgData + "\n datacomment:" + message);
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.DOWNLOAD_CONFERENCE_DATA));
    }

    @Override
    public void acceptConverence(ICatfishClientInterface client, String pin, String topicKey) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.topic_key = topicKey;
        msg.userpin = pin;
        // topicKey must have the form "owner:sequence", for example "abc:42", which gives owner
        // "abc" and sequence 42. A key without ':' or with a non-numeric second part throws here,
        // before anything is queued. Text after a second ':' is ignored.
        msg.object_sequence = Long.parseLong(topicKey.split(":")[1]);
        msg.object_owner = topicKey.split(":")[0];
        //excute db
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg.getRefCopy(), DatabaseRequestOP.ACCEPT_CONFERENCE));
        //excute service
        catfish_service.postRunnableToService(new PoolServiceExecutor(CatfishService.getCurrentServerHost(), 4, catfish_service, pin, msg.getRefCopy()));
        // Queued after the DB accept and the op 4 request, in that order.
        catfish_service.postRunnableToService(new PoolServiceExecutor(CatfishService.getCurrentServerHost(), 0, catfish_service, pin, msg.getRefCopy()));
        // Only reached if all three posts return normally. msg must not be used after this.
        msg.recycle();
    }

    @Override
    public void saveConferenceFile(ICatfishClientInterface client, final String oriPath, final String saveTo) {
        // The copy runs as a queued task, so this call returns before any bytes are written.
        catfish_service.postToDBHandler(new Runnable() {
            @Override
            public void run() {
                File file = new File(oriPath);
                // Drops the first 13 characters of the stored file name, so
                // "1234567890123photo.jpg" is saved as "photo.jpg". A name shorter than 13
                // characters throws StringIndexOutOfBoundsException inside the runnable, and the
                // catches below do not handle it.
                File fileSaved = new File(saveTo + "/" + file.getName().substring(13));
                try {
                    InputStream input = new FileInputStream(file);
                    OutputStream output = new FileOutputStream(fileSaved);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // read returns -1 at end of stream, which ends the loop. Only the bytesRead
                    // count from each read is written, so a short last block is not padded.
                    while ((bytesRead = input.read(buffer)) > 0) {
                        output.write(buffer, 0, bytesRead);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void saveChatFile(ICatfishClientInterface client, final String oriPath, final String saveTo) {
        catfish_service.postToDBHandler(new Runnable() {
            @Override
            public void run() {
                File file = new File(oriPath);
                // Unlike saveConferenceFile, the file keeps its full original name.
                File fileSaved = new File(saveTo + "/" + file.getName());
                try {
                    InputStream input = new FileInputStream(file);
                    OutputStream output = new FileOutputStream(fileSaved);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = input.read(buffer)) > 0) {
                        output.write(buffer, 0, bytesRead);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void saveConferenceConversation(ICatfishClientInterface client, String userpin, String topicKey, String datapath, String title) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.topic_key = topicKey;
        msg.userpin = userpin;
        msg.datafile_path = datapath;
        msg.title = title;
        // msg is handed to the executor as is and not recycled here.
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.SAVE_CONFERENCE));
    }

    @Override
    public void clearAllConferenceMessage(ICatfishClientInterface client, String userpin) {
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, DatabaseRequestOP.CLEAR_ALL_CONFERENCE));
    }

    @Override
    public void promoteFriendInPool(ICatfishClientInterface client, String userpin, String username, String topicKey, String friendpin) {
        CatfishMessageObject cmo = new CatfishMessageObject();
        cmo.userpin = userpin;
        cmo.topic_key = topicKey;
        // The promoted friend's pin travels in the message field.
        cmo.message = friendpin;
        cmo.username = username;
        // Same "owner:sequence" split as in acceptConverence. A malformed topicKey throws before
        // the request is queued.
        cmo.object_sequence = Long.parseLong(topicKey.split(":")[1]);
        cmo.object_owner = topicKey.split(":")[0];
        cmo.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        //excute db
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, cmo, DatabaseRequestOP.PROMOTE_FRIEND_IN_CONFERENCE));
    }

    @Override
    public void refreshMemberList(ICatfishClientInterface client, String userpin, String topicKey) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = userpin;
        msg.topic_key = topicKey;
        msg.object_sequence = Long.parseLong(topicKey.split(":")[1]);
        msg.object_owner = topicKey.split(":")[0];
        // Goes straight to the service handler with op 6, with no DB step. msg itself is passed
        // rather than a copy.
        catfish_service.postToServiceHandler(new PoolServiceExecutor(CatfishService.getCurrentServerHost(), 6, catfish_service, msg.userpin, msg));

    }

    @Override
    public void saveChatConversation(ICatfishClientInterface client, String convKey, String datapath, String title, String friendname) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.conversation_key = convKey;
        msg.datafile_path = datapath;
        msg.title = title;
        msg.sendername = friendname;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.SAVE_CHAT));
    }

    @Override
    public void sendPoolPhoto(ICatfishClientInterface client, String userpin, String username, String topicKey, String datapath, String caption) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.topic_key = topicKey;
        msg.userpin = userpin;
        msg.username = username;
        msg.object_sequence = Long.parseLong(topicKey.split(":")[1]);
        msg.object_owner = topicKey.split(":")[0];
        msg.datafile_path = datapath;
        // The caption travels in the message field, and the photo path in datafile_path.
        msg.message = caption;//set photo caption as "message"
        //excute db
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.SHARE_PHOTO_IN_CONFERENCE));
    }

    @Override
    public void requestDeleteAllMessage(ICatfishClientInterface client, long timeMilis, String type) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        // The cut-off time travels in the sequence field.
        msg.sequence = timeMilis;
        DatabaseRequestOP op;
        // Only the exact, case-sensitive string "chat" selects chat deletion. Any other value
        // selects DELETE_ALL_STATUSCOM, and a null type throws.
        if (type.equals("chat")) op = DatabaseRequestOP.DELETE_ALL_CHAT;
        else op = DatabaseRequestOP.DELETE_ALL_STATUSCOM;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, op));
    }

    @Override
    public void deleteSingleMessage(ICatfishClientInterface client, long sequence, String pin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.sequence = sequence;
        // The conversation key is own PIN + ":" + peer pin, so own PIN "A1" and peer "B2" give
        // "A1:B2".
        msg.conversation_key = CatfishService.getUserPIN() + ":" + pin;
        msg.userpin = pin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(
                this, client, msg, DatabaseRequestOP.DELETE_SINGGLE_MESSAGE));
    }

    @Override
    public void resendSingleMessage(ICatfishClientInterface client, long sequence, String pin, String messageTxt, String senderName) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.sequence = sequence;
        msg.conversation_key = CatfishService.getUserPIN() + ":" + pin;
        msg.userpin = pin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(
                this, client, msg, DatabaseRequestOP.DELETE_SINGGLE_MESSAGE));

        // A new object is created rather than obtained, because msg is still owned by the delete
        // executor.
        CatfishMessageObject msg1 = new CatfishMessageObject();
        msg1.userpin = CatfishService.getUserPIN();
        msg1.recipient = pin;
        // The resent message gets a new sequence from uniqueMonotonicSequence rather than reusing
        // the old one.
        msg1.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        msg1.message = messageTxt;
        msg1.username = senderName;
        Log.d(TAG, "-- sendMessage to db executor");
        catfish_service.postToDBHandler(new CUIDBSendMessageExecutor(this, client, msg1));
    }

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
        // Same as resendSingleMessage, but the message type is carried along, so the type-aware
        // send executor is used.
        msg1.messagetype = quote;
        msg1.username = senderName;
        catfish_service.postToDBHandler(new CUIDBSendMessageWTypeExecutor(this, client, msg1));
    }

    @Override
    public void sendStatusLike(ICatfishClientInterface client, String pin, long sequnce, int messagetype) {
        //post to db
        catfish_service.postToDBHandler(new StatusLikeExecutor(client, catfish_service, CatfishService.getCurrentServerHost(), pin, sequnce, messagetype));
    }

    @Override
    public void sendPoolResponse(ICatfishClientInterface client, String topickey, String userpin, String poolname, CatfishRESTAPI.MessageType responsetype, String messageowner, long messageseq) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.topic_key = topickey;
        msg.userpin = userpin;
        // The pool name travels in the username field.
        msg.username = poolname;
        msg.object_sequence = Long.parseLong(topickey.split(":")[1]);
        msg.object_owner = topickey.split(":")[0];
        msg.messagetype = responsetype;
        // Identifies the message being responded to as "owner:seq", so owner "abc" and seq 42 give
        // "abc:42".
        msg.message = messageowner + ":" + String.valueOf(messageseq);
        msg.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
        //excute db
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.SEND_POOL_RESPONSE));
    }

    @Override
    public void requestChildGroupFriend(ICatfishClientInterface client, final long groupid, final String parentname, String category) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = groupid;
        // parentname travels in message and category in datafile_path.
        msg.message = parentname;
        msg.datafile_path = category;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.GET_CHILD_GROUP_CONTACT));
    }

    @Override
    public void requestGroupFriend(ICatfishClientInterface client) {
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, DatabaseRequestOP.GET_GROUP_CONTACT));
    }

    @Override
    public void requestUserCategories(ICatfishClientInterface client, String pin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.GET_USER_CATEGORIES));
    }

    @Override
    public void addNewCategoryGroup(ICatfishClientInterface client, String name, String add, String id) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupname = name;
        // add travels in data_json and id in groupdesc.
        msg.data_json = add;
        msg.groupdesc = id;
        //excute db
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.ADD_CATEGORY));
    }

    @Override
    public void addToCategoryGroup(final ICatfishClientInterface client, final int idgroupDestination, final String friendpin, String friendName) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        // The int group id is widened into the long groupid field.
        msg.groupid = idgroupDestination;
        msg.recipient = friendpin;
        msg.recipientname = friendName;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.ADD_TO_CATEGORY));
    }

    @Override
    public void addMultipleToCategoryGroup(ICatfishClientInterface client, int idgroupDestination, String[] friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = idgroupDestination;
        // The pin array is stored as given. Changes made to it by the caller after this call may
        // be seen by the executor.
        msg.recipients = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.ADD_MULTIPLE_TO_CATEGORY));
    }

    @Override
    public void addToMultipleCategoryGroup(ICatfishClientInterface client, int[] idgroupDestination, String friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupids = idgroupDestination;
        // In the multiple-category operations, the single friend pin goes in userpin, not
        // recipient.
        msg.userpin = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.ADD_TO_MULTIPLE_CATEGORY));
    }

    @Override
    public void deleteCategoryGroup(ICatfishClientInterface client, int id) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = id;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.DELETE_CATEGORY));
    }

    @Override
    public void moveToCategoryGroup(ICatfishClientInterface client, int idgroupDestination
            , int idTabel, String friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = idgroupDestination;
        // idTabel travels in grouptimestamp.
        msg.grouptimestamp = idTabel;
        msg.recipient = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.MOVE_TO_CATEGORY));
    }

    @Override
    public void removeFromCategoryGroup(ICatfishClientInterface client, int categoryid, String friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = categoryid;
        msg.userpin = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.REMOVE_FROM_CATEGORY));
    }

    @Override
    public void removeMultipleFromCategoryGroup(ICatfishClientInterface client, int categoryid, String[] friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupid = categoryid;
        msg.recipients = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.REMOVE_MULTIPLE_FROM_CATEGORY));
    }

    @Override
    public void removeFromMultipleCategoryGroup(ICatfishClientInterface client, int[] categoryids, String friendpin) {
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.groupids = categoryids;
        msg.userpin = friendpin;
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, msg, DatabaseRequestOP.REMOVE_FROM_MULTIPLE_CATEGORY));
    }

    @Override
    public void requestServerMessage(ICatfishClientInterface client) {
        catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, DatabaseRequestOP.GET_SERVER_MESSAGE));
    }

    @Override
    public void restoreAllFriendPinFromServer(ICatfishClientInterface client, String pin) {
        //no DB is required, execute to service
        CatfishMessageObject msg = CatfishMessageObject.obtain();
        msg.userpin = pin;
        // Same pattern as acceptConverence: the executor gets getRefCopy() because msg is recycled
        // right after posting.
        catfish_service.postToServiceHandler(new CUIServiceExecutor(this, client, CatfishService.getCurrentServerHost(), msg.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_REQUEST_ALL_FRIENDPIN));
        msg.recycle();
    }
}
