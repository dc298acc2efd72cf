/*
 * Declares the API that UI screens call on the messaging service, as one interface plus one nested
 * record type. Almost every method takes the calling ICatfishClientInterface first, then plain
 * values such as pins, keys, paths, sequences or files. Most methods return void, so whatever the
 * caller learns arrives by some route other than the return value. Every unBind or unbind method
 * takes only the client and has a bind counterpart with the same event name. A smaller group takes
 * no client and answers directly: contact selection, a stored Drawable, the service Context and
 * instance, typing state, and a long from getUniqueMonotonic.
 */
package com.bradera.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.bradera.service.CatfishRESTAPI.MessageType;
import com.bradera.sticker.IStickerClientInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every method here is implicitly public and abstract, and none has a default body. Any
 * implementing class must therefore provide all of them, and adding a declaration breaks every
 * implementer until it is written there too.
 */
public interface ICatfishUIBinder {
    /**
     * Each unbind declaration in this block takes only the client and matches a bind declaration
     * further down. Java names are case-sensitive, so mixed spellings such as unBind, unbind,
     * CallBack and Callback must be matched exactly when calling or implementing them.
     */
    public void unBindHasNewFriendCallback(ICatfishClientInterface ui);
    public void unBindHasUserActivityUpdateCallBack(ICatfishClientInterface ui);
    /**
     * Spelled unbind with a lowercase b, as are the two after it, while most of their neighbours
     * use unBind. An implementation written as unBindUpdatesIncomingCallBack would be a separate
     * method and leave this one unimplemented.
     */
    public void unbindUpdatesIncomingCallBack(ICatfishClientInterface ui);
    public void unbindHasNewObjectCommentCallBack(ICatfishClientInterface ui);
    public void unbindHasNewNicMessageCallBack(ICatfishClientInterface ui);
    public void unBindHasGroupDeleteCallBack(ICatfishClientInterface ui);
    public void unBindHasTheme(ICatfishClientInterface ui);
    public void unBindMainViewFriendProfileUpdate(ICatfishClientInterface ui);
    public void unBindFriendProfileUpdate(ICatfishClientInterface ui);
    public void unBindHasNewMessageConverenceCallBack(ICatfishClientInterface ui);
    public void unBindDeletedTopicConverenceCallBack(ICatfishClientInterface ui);
    public void unBindUpdatedTopicMemberCallBack(ICatfishClientInterface ui);
    public void unBindHasNewTopicConverenceCallBack(ICatfishClientInterface ui);
    public void unBindHasNewMessageCallBack(ICatfishClientInterface ui);
    public void unBindDeviceIdNPinRegisteredCallBack(ICatfishClientInterface ui);
    public void unBindImageReceivedCallback(ICatfishClientInterface ui);
    public void unBindVoiceChatReceivedCallback(ICatfishClientInterface ui);
    public void unBindDataFileReceivedCallback(ICatfishClientInterface ui);
    public void unBindPingReceivedCallback(ICatfishClientInterface ui);
    public void unBindNewFriendAddedCallback(ICatfishClientInterface ui);
    public void unBindOnTypingCallBack(ICatfishClientInterface ui);
    public void unBindBCASTResponseCallback(ICatfishClientInterface ui);
    public void unBindPoolDataFileReceivedCallback(ICatfishClientInterface ui);
    public void unBindDeliveryStatusUpdateCallback(ICatfishClientInterface ui);
    public void unBindBlacklistNicNameReady(ICatfishClientInterface ui);
    public void unBindNicMsgRecipientNameReady(ICatfishClientInterface ui);
    public void unBindCommentOnStatusCallback(ICatfishClientInterface ui);
    public void unBindResponseOnStatusCallback(ICatfishClientInterface ui);
    public void unBindResponseNetralOnStatusCallback(ICatfishClientInterface ui);
    public void unBindResponsePoolCallBack(ICatfishClientInterface ui);
    public void unBindNewServerMessageCallBack(ICatfishClientInterface ui);
    public void unBindRestoreFromServerCallBack(ICatfishClientInterface ui);
    public void unBindUploadChat(ICatfishClientInterface ui);
    public void unBindRegistrationCallback(ICatfishClientInterface ui);
    public void unBindOnDeletedByFriendCallback(ICatfishClientInterface ui);
    public void unBindUploadStatus(ICatfishClientInterface ui);
    public void unBindUploadPool(ICatfishClientInterface ui);
    public void unBindUploadFizzlink(ICatfishClientInterface ui);
    public void unBindUploadStartSendingCallback(ICatfishClientInterface ui);
    public void unBindDownloadStatus(ICatfishClientInterface ui);
    public void unBindDownloadPool(ICatfishClientInterface ui);
    public void unBindDownloadFizzlink(ICatfishClientInterface ui);
    public void unBindFizzlinkUploadCallBack(ICatfishClientInterface ui);
    public void unBindFromContactEmail(ICatfishClientInterface ui);
    public void unBindRegisterDeviceIdCallBack(ICatfishClientInterface ui);
    /**
     * Its bind counterpart, bindAudioReceivedCallback, is declared just below this block rather
     * than among the other bind methods. Searching the bind block alone will not find it.
     */
    public void unBindAudioReceivedCallback(ICatfishClientInterface ui);

    /**
     * Despite the check wording, nothing is returned, so whether friendPin is a friend cannot be
     * read from the result of this call.
     */
    public void checkIsFriend(ICatfishClientInterface ui, String friendPin);
    /**
     * Also returns void. The pin to test is a String and postype is a plain int, so any int the
     * caller passes compiles.
     */
    public void isThisFriend(ICatfishClientInterface ui, String userpin, int postype);
    public void bindAudioReceivedCallback(ICatfishClientInterface ui);
    /**
     * These two bind methods sit outside the main bind block. Their counterparts,
     * unBindBlacklistNicNameReady and unBindNicMsgRecipientNameReady, are in the unbind block
     * above.
     */
    public void bindBlacklistNicNameReady(ICatfishClientInterface ui);
    public void bindNicMsgRecipientNameReady(ICatfishClientInterface ui);
    /**
     * Identifies the item by a long sequence alone, with no pin or path, so the caller must
     * already hold that sequence.
     */
    public void deleteSingleUploadFizzlink(ICatfishClientInterface ui, long object_sequence);
    public void requestStatCommConversation(ICatfishClientInterface ui, String convkey);
    /**
     * Overload with an explicit priority. The version above leaves that choice to the
     * implementation.
     */
    public void requestStatCommConversation(ICatfishClientInterface ui, String convkey, boolean priority );
    /**
     * Both pins are Strings, so swapping userpin and friendpin still compiles. Argument order is
     * the only thing that tells them apart, as in most of the multi-String methods in this
     * interface.
     */
    public void deleteFriend(ICatfishClientInterface ui, String userpin, String friendpin);
    /**
     * size is an int, so the largest value it can carry is 2147483647 bytes, about 2 GiB. The long
     * sequence comes right after the client, ahead of userpin, and mFilePath and fileName are
     * passed as separate Strings.
     */
    public void downloadMessageSlinkData(ICatfishClientInterface ui, long sequence, String userpin, String slink, int size, String mFilePath, String fileName, String senderpin, String topickey);
    public void downloadSlinkData(ICatfishClientInterface ui, String userpin, String slink, int size, String mFilePath, String fileName);
    public void getSlinkInfo(ICatfishClientInterface ui, String userPin, String slink);
    /**
     * byteStart, byteEnd and bytewritten are ints, which caps each offset at 2147483647. msgSeq
     * and seq are adjacent longs, so exchanging them compiles without any error.
     */
    public void downloadConferenceFile(ICatfishClientInterface ui, String pin, String topicKey, String senderPin ,String msgData, long msgSeq, long seq, int byteStart, int byteEnd, int bytewritten, String message);
    public void requestSlinkChace(ICatfishClientInterface ui, String slink);
    public void updateUserStatus(ICatfishClientInterface ui, String userpin, String userstatus);
    public void fizzlinkCheckBackup(ICatfishClientInterface ui);
    /**
     * Returns a boolean directly and takes no client. It belongs with selectContact (a contact
     * String and a flag), clearContactSelection (no arguments), getSelectContactAsArray and
     * getSelectContactIterator.
     */
    public boolean isContactSelected(String picontact);
    public void getChatDraft(ICatfishClientInterface ui, String recipient);
    public void getChatMultimedia(ICatfishClientInterface ui);
    public void pingFriend(ICatfishClientInterface ui, String userpin, String recipient);
    public void notifyWriting(ICatfishClientInterface ui, String userpin, String recipient);
    public void nicGetNicFromUserName(ICatfishClientInterface ui, String userpin, String username);
    /**
     * requestcode is an int passed with the nic. Unlike nicGetNicFromUserName and
     * nicGetUserNameFromNic around it, this method takes no userpin.
     */
    public void nicSetUserName(ICatfishClientInterface ui, int requestcode, String nic);
    public void nicGetUserNameFromNic(ICatfishClientInterface ui, String userpin, String nic);
    /**
     * seq is a long passed with the pin and nic, whereas removeBlacklistNic further down takes
     * only a pin.
     */
    public void blackListNic(ICatfishClientInterface ui, String pin, String nic, long seq);
    public void deleteNicMessage(ICatfishClientInterface ui, String nNICNote);
    public void getUserProfileInfo(ICatfishClientInterface ui, String sender, String recipient);
    public void deleteObjCommConversation(ICatfishClientInterface ui, String owner, long statussequence);
    public void requestUserCategories(ICatfishClientInterface ui, String pin);
    public void refreshAllCategoryContact(ICatfishClientInterface ui);
    public void resendQuotedMessageConverence(ICatfishClientInterface ui, String userpin, String topic_key, long msgSequence, String message, String username);
    public void resendSingleConferenceMessage(ICatfishClientInterface ui, String userpin, String topic_key, long msgSequence, String message, String username);
    /**
     * timeMilis is a long and type is a free String, so any text compiles as the type.
     */
    public void requestDeleteAllMessage(ICatfishClientInterface ui, long timeMilis, String type);
    public void setFriendlist(ICatfishClientInterface ui, String sender);
    /**
     * Has exactly the same parameter types and order as setProfile further down. Only the method
     * name decides which one runs, and a call to the wrong one compiles without complaint.
     */
    public void setProfileManualByUser(ICatfishClientInterface ui, String pin, String data, boolean publish);
    public void requestActiveChatFriendList(ICatfishClientInterface ui);
    public void uploadFizzlinkToServer(ICatfishClientInterface ui, String file_path, String message);
    public void requestChildGroupFriend(ICatfishClientInterface ui, long groupid, String parentname, String category);
    public void requestUnreadStatusCommentCount(ICatfishClientInterface ui);
    public void sessionCheck(ICatfishClientInterface ui);
    public void removeBlacklistNic(ICatfishClientInterface ui, String pin);
    public void requestBlacklistPin(ICatfishClientInterface ui);
    /**
     * Takes no client and returns nothing. It is the reset member of the contact selection methods
     * listed with isContactSelected.
     */
    public void clearContactSelection();
    public void checkUserIDType(ICatfishClientInterface ui, String userpin, String userid);
    public void requestAllContacts(ICatfishClientInterface ui);
    public void requestContactsLike(ICatfishClientInterface ui, String like);
    public void requestPoolLikeList(ICatfishClientInterface ui, String topic_key, long message_sequence);
    public void requestUpdateAllFriend(ICatfishClientInterface ui, String userpin);
    public void requestUpdateFriendProfile(ICatfishClientInterface ui, String userpin, String friendpin);
    /**
     * The only request here that takes a CatfishMessageObject instead of pins or keys, so callers
     * need such an object in hand.
     */
    public void requestFriendAlias(ICatfishClientInterface ui, CatfishMessageObject cmo);
    public void requestUserLikeList(ICatfishClientInterface ui, String convkeyseperti);
    public void setFriendAlias(ICatfishClientInterface ui, String friendpin, String friendalias);
    public void resetFriendAlias(ICatfishClientInterface ui, String friendpin);
    public void requestOfficalsList(ICatfishClientInterface ui);
    public void ignoreAllFriend(ICatfishClientInterface ui);
    /**
     * Each changePool method takes the client and four Strings. The group identifier is named
     * groupTopicId here and groupID in the other three, but it sits in the same position after the
     * user pin in all four.
     */
    public void changePoolImage(ICatfishClientInterface ui, String userPin, String groupTopicId, String groupName, String image_path);
    public void changePoolAttachFile(ICatfishClientInterface ui, String userPin, String groupID, String groupName, String filepath);
    public void changePoolTitle(ICatfishClientInterface ui, String mUserPIN, String groupID, String groupName, String message);
    public void changePoolMessage(ICatfishClientInterface ui, String mUserPIN, String groupID, String groupName, String message);
    public void requestAllTopic(ICatfishClientInterface ui);
    /**
     * Overload with an explicit isHigherPrio flag. The version above leaves it to the
     * implementation.
     */
    public void requestAllTopic(ICatfishClientInterface ui, boolean isHigherPrio);
    public void requestPendingTopic(ICatfishClientInterface ui);
    public void acceptConverence(ICatfishClientInterface ui, String pin, String topicKey);
    public void dropConverence(ICatfishClientInterface ui, String userpin, String topic_key);
    public void checkAndUpdateFriendlist(ICatfishClientInterface ui, String sender);
    public void eventDialogGetEvent(ICatfishClientInterface ui);
    public void eventDialogRegularCheck(ICatfishClientInterface ui);
    public void requestAllNotification(ICatfishClientInterface ui);
    /**
     * The bind declarations start here and match the unbind block at the top. Each takes only the
     * client.
     */
    public void bindHasNewMessageCallBack(ICatfishClientInterface ui);
    public void bindRegisterDeviceIdCallBack(ICatfishClientInterface ui);
    public void bindFromContactEmail(ICatfishClientInterface ui);
    public void bindBCASTResponseCallback(ICatfishClientInterface ui);
    public void bindUploadStartSendingCallback(ICatfishClientInterface ui);
    public void bindCommentOnStatusCallback(ICatfishClientInterface ui);
    public void bindResponseOnStatusCallback(ICatfishClientInterface ui);
    public void bindResponseNetralOnStatusCallback(ICatfishClientInterface ui);
    public void bindResponsePoolCallBack(ICatfishClientInterface ui);
    public void bindNewServerMessageCallBack(ICatfishClientInterface ui);
    public void bindRestoreFromServerCallBack(ICatfishClientInterface ui);
    public void bindUploadChat(ICatfishClientInterface ui);
    /**
     * id and percentage are passed through unchecked by this declaration.
     */
    public void updateProgresBar(ICatfishClientInterface ui, int id, int percentage);
    public void bindRegistrationCallback(ICatfishClientInterface ui);
    public void bindOnDeletedByFriendCallback(ICatfishClientInterface ui);
    public void bindUploadStatus(ICatfishClientInterface ui);
    public void bindUploadPool(ICatfishClientInterface ui);
    public void bindDownloadStatus(ICatfishClientInterface ui);
    public void bindDownloadPool(ICatfishClientInterface ui);
    public void bindDownloadFizzlink(ICatfishClientInterface ui);
    public void bindUploadFizzlink(ICatfishClientInterface ui);
    public void bindFizzlinkUploadCallBack(ICatfishClientInterface ui);
    public void bindOnTypingCallBack(ICatfishClientInterface ui);
    public void bindPoolDataFileReceivedCallback(ICatfishClientInterface ui);
    public void bindDataFileReceivedCallback(ICatfishClientInterface ui);
    public void bindDeliveryStatusUpdateCallback(ICatfishClientInterface ui);
    public void bindNewFriendAddedCallback(ICatfishClientInterface ui);
    public void bindVoiceChatReceivedCallback(ICatfishClientInterface ui);
    public void bindImageReceivedCallback(ICatfishClientInterface ui);
    public void bindDeviceIdNPinRegisteredCallBack(ICatfishClientInterface ui);
    public void bindPingReceivedCallback(ICatfishClientInterface ui);
    public void bindHasNewMessageConverenceCallBack(ICatfishClientInterface ui);
    public void bindDeletedTopicConverenceCallBack(ICatfishClientInterface ui);
    public void bindUpdatedTopicMemberCallBack(ICatfishClientInterface ui);
    public void bindHasNewTopicConverenceCallBack(ICatfishClientInterface ui);
    public void bindHasGroupDeleteCallBack(ICatfishClientInterface ui);
    public void bindHasTheme(ICatfishClientInterface ui);
    public void bindMainViewFriendProfileUpdate(ICatfishClientInterface ui);
    public void bindFriendProfileUpdate(ICatfishClientInterface ui);
    public void bindHasUserActivityUpdateCallBack(ICatfishClientInterface ui);
    public void bindUpdatesIncomingCallBack(ICatfishClientInterface ui);
    public void bindHasNewObjectCommentCallBack(ICatfishClientInterface ui);
    public void bindHasNewNicMessageCallBack(ICatfishClientInterface ui);
    public void bindHasNewFriendCallback(ICatfishClientInterface ui);
    /**
     * Takes an Android Intent and no client, so code holding only an Intent can call it.
     */
    public void handleNotification(Intent intent);
    /**
     * notif_id is an int and the only argument; no client is passed.
     */
    public void cancelNotification(int notif_id);
    public void resetOfficialMessageNotifList(ICatfishClientInterface ui);
    public void resetPoolNotifList(ICatfishClientInterface ui);
    public void resetChatNotifList(ICatfishClientInterface ui);
    /**
     * timestamp is a long, and userpin and recipient are both Strings, so their order must be
     * kept.
     */
    public void acceptFriend(ICatfishClientInterface ui,String userpin, String recipient, long timestamp);
    public void ignoreFriend(ICatfishClientInterface ui,String userpin, String sender);
    public void acceptAllFriend(ICatfishClientInterface ui);
    public void requestNicMessage(ICatfishClientInterface ui);
    public void requestNicMessageConv(ICatfishClientInterface ui, String CK);
    /**
     * Same as the next overload without bresend, which leaves that choice to the
     * implementation. CatfishRESTAPI.MessageType is the same type as the imported MessageType.
     */
    public void sendStatusComment(ICatfishClientInterface ui, String sender, String recipient, String statusowner, String message, long statussequence, CatfishRESTAPI.MessageType messagetype);
    public void sendStatusComment(ICatfishClientInterface ui, String sender, String recipient, String statusowner, String message, long statussequence, CatfishRESTAPI.MessageType messagetype, boolean bresend);
    /**
     * The message type is an int here. sendStatusComment takes a CatfishRESTAPI.MessageType and
     * sendStatusResponse takes a String, so each method needs the form its own signature declares.
     */
    public void sendStatusLike(ICatfishClientInterface ui, String pin, long sequnce, int messagetype);
    public void registerPhoneNumber(ICatfishClientInterface ui,String phoneNo, String pin);
    public void checkPromoteNic(ICatfishClientInterface ui,String friendPin, String chatRoomId);
    public void requestFriendProfile(ICatfishClientInterface ui,String friendpin);
    /**
     * One of three Drawable methods without a client. storeTemptDrawable takes a Drawable,
     * getTemptDrawable returns one, and this one takes and returns nothing.
     */
    public void resetTemptDrawable();
    public void requestGroupFriend(ICatfishClientInterface ui);
    public void getGroup(ICatfishClientInterface ui, String groupKey);
    public void leaveConverence(ICatfishClientInterface ui, String userpin, String topic_key);
    /**
     * The three Strings after the client all have the same type, so exchanging oldPassword and
     * newPassword compiles.
     */
    public void changeUserKey(ICatfishClientInterface ui, String sha512_pin, String oldPassword, String newPassword);
    public void requestAllRecentUpdates(ICatfishClientInterface ui);
    public void fetchLinkPreviewFromUpdatesData(ICatfishClientInterface ui, String userpin, String src_url);
    public void requestAllGallery(ICatfishClientInterface ui);
    public void removeAllGallery(ICatfishClientInterface ui);
    public void recentUpdateOpenComment(ICatfishClientInterface ui, String userPin);
    public void recentUpdateOpenLike(ICatfishClientInterface ui, String userPin);
    public void recentUpdateOpen(ICatfishClientInterface ui, String userPin);
    /**
     * Besides the client, it takes an Android Context and an ICatfishUIBinder, so an
     * implementation receives a binder as an argument as well as being one. The voice variant
     * below has the same parameter list, and the image variant adds a trailing String tipe.
     */
    public void sendBroadcastVideoStatus(ICatfishClientInterface ui, Context contex, String userpin, String receipient, String imageuri, String message, long objectsequence, ICatfishUIBinder mservicebinder);
    public void sendBroadcastVoiceStatus(ICatfishClientInterface ui, Context contex, String userpin, String receipient, String imageuri, String message, long objectsequence, ICatfishUIBinder mservicebinder);
    public void sendBroadcastImageStatus(ICatfishClientInterface ui, Context contex, String userpin, String receipient, String imageuri, String message, long objectsequence, ICatfishUIBinder mservicebinder, String tipe );
    /**
     * commentinsert is typed ICatfishUIBinder, like mservicebinder in the broadcast methods.
     * reSendCommentedDataChat below has the same parameters plus a trailing long sequence.
     */
    public void sendCommentedDataChat(ICatfishClientInterface ui, Context contex, String userpin, String recipient, String filetobeupload, String message, ICatfishUIBinder commentinsert, String tipe);
    public void reSendCommentedDataChat(ICatfishClientInterface ui, Context contex, String userpin, String recipient, String filetobeupload, String message, ICatfishUIBinder commentinsert, String tipe, long sequence);
    /**
     * tipemessage is an int, timestamp and targetsequence are longs, and recipight and
     * targetrecipight are separate Strings in different positions.
     */
    public void sendBcastToFriendlist(ICatfishClientInterface ui, String userpin, String username, int tipemessage, String recipight, String message, long timestamp, long targetsequence, String targetrecipight);
    public void requestLastTimeStamp(ICatfishClientInterface ui);
    public void fixUncompleteData(ICatfishClientInterface ui);
    /**
     * privilegeLevel is a plain int. changeGroupPrivilegeType below takes a separate int named
     * privilegeKey.
     */
    public void setGroupMemberPrivilege(ICatfishClientInterface ui, String userpin, String topicKey, String friendpin, int privilegeLevel);
    public void changeGroupPrivilegeType(ICatfishClientInterface ui, String userpin, String topicKey, int privilegeKey);
    public void refreshGroupMemberPrivilege(ICatfishClientInterface ui, String userpin, String topicKey);
    public void refreshGroupPrivilegeType(ICatfishClientInterface ui, String userpin, String topicKey);
    public void refreshMemberList(ICatfishClientInterface ui, String userpin, String topicKey);
    public void setProfile(ICatfishClientInterface ui,String pin, String data, boolean publish );
    /**
     * Returns a boolean directly and takes only userpin, with no client.
     */
    public boolean isFriendOnTyping(String userpin);
    /**
     * Mixes String identifiers with two adjacent longs, objsequence and msgsequence, whose order
     * the compiler cannot check. It also takes a Context and an ICatfishUIBinder, like the
     * broadcast send methods.
     */
    public void downloadBroadcastImageStatus(ICatfishClientInterface ui, Context contex, String urlobjectstatus, String userpinobj, String bondobjekid, String broadcastobjekid, long objsequence, long msgsequence, String broadcastuserpin, String idrecord, ICatfishUIBinder mservicebinder);
    public void setUserName(ICatfishClientInterface ui,String userpin, String username);
    public void checkUserIDPaytren(ICatfishClientInterface ui, String userpin, String userid);
    public void paytrenRequestFriend(ICatfishClientInterface ui, String userpin, String recipient, String message);
    public void paytrenRequestIDMitra(ICatfishClientInterface ui, String userpin);
    public void setMessagesAsRead(ICatfishClientInterface ui,String userpin, String friendpin );
    public void requestChatConvWithLimit(ICatfishClientInterface ui, String conversation_key, long timestamp, int limit);
    /**
     * Adds usePriority to the paged request. The version above leaves the order to the
     * implementation.
     */
    public void requestChatConvWithLimit(ICatfishClientInterface ui, String conversation_key, long timestamp, int limit, boolean usePriority);
    /**
     * The two requestChatConversation overloads take conversation_key and isNeedCount in different
     * positions. Only the longer one takes usePriority, so the shorter leaves that choice to the
     * implementation.
     */
    public void requestChatConversation(ICatfishClientInterface ui,String conversation_key, boolean isNeedCount, boolean usePriority );
    /**
     * The String and boolean come in the opposite order from the overload above. A call such as
     * requestChatConversation(ui, key, true) matches neither overload and fails to compile, while
     * requestChatConversation(ui, true, key) selects this one.
     */
    public void requestChatConversation(ICatfishClientInterface ui, boolean isNeedCount, String conversation_key);
    public void saveChatConversation(ICatfishClientInterface ui, String convKey, String datapath, String title, String friendname);
    public void setChatDraft(ICatfishClientInterface ui,String recipient, String draft);
    public void setGroupConvDraft(ICatfishClientInterface ui,String topic_key, String draft);
    public void getGroupConvDraft(ICatfishClientInterface ui,String topic_key);
    public void resetPasswordActivation(ICatfishClientInterface ui,String emailCode,String userkey, String newPassword);
    public void registerEmailCobrandExisting(ICatfishClientInterface ui,String emailReg, String userkey, String imei);
    public void registerEmailCobrand(ICatfishClientInterface ui,String emailReg, String userkey, String imei);
    public void getFriendNameFromServer(ICatfishClientInterface ui,String senderpin, String recipient, long timestamp, String message);
    /**
     * Takes no message type. sendMessageWithMessageTipe below has the same parameters plus a
     * trailing MessageType.
     */
    public void sendMessage(ICatfishClientInterface ui, String userpin, String recipient, String username, String message);
    public void sendMessageWithMessageTipe(ICatfishClientInterface ui, String userpin, String recipient, String username, String message, MessageType messageType);
    public void resendSingleMessage(ICatfishClientInterface ui,long sequence, String pin, String messageTxt, String senderName);
    public void resendingRequestFriend(ICatfishClientInterface ui,String userpin, String recipient, String message);
    public void pingServer(ICatfishClientInterface ui);
    public void requestSingleMessage(ICatfishClientInterface ui, String tempKey);
    public void requestUploadFizzlinkList(ICatfishClientInterface ui);
    public void checkUncompleteProfile(ICatfishClientInterface ui);
    public void requestSingleDiscus(ICatfishClientInterface ui, String tempKey);
    /**
     * The contacts are passed as a String array that the caller builds, after the caption.
     */
    public void sendContactsTo(ICatfishClientInterface ui,String sender, String recipient, String caption, String[] pchar);
    public void getFriend(ICatfishClientInterface ui,String friendpin);
    public void sendMessageConverence(ICatfishClientInterface ui, String topic_key, String senderpin, String sendername, String message);
    public void sendQuotedMessageConverence(ICatfishClientInterface ui, String topic_key, String senderpin, String sendername, String message);
    public void getMessageSlinkInfo(ICatfishClientInterface ui, long sequence, String userPin, String slinkcode, boolean isGroup);

    /**
     * Same parameters as sendMessageConverence plus a trailing MessageType.
     */
    public void sendMessageConverenceWType(ICatfishClientInterface ui, String topic_key, String senderpin, String sendername, String message, MessageType messagetype);

    public void sendPoolData(ICatfishClientInterface ui, String userpin, String username, String topic_key, String path, int type, String message);
    public void sendPoolPhoto(ICatfishClientInterface ui, String userpin, String username, String topicKey, String datapath, String caption);
    public void setReadPoolDiscuss(ICatfishClientInterface ui, String topic_key);
    /**
     * messagetype is a String here and sits between message and the two long sequences.
     * withAssignment is a boolean at the end.
     */
    public void sendStatusResponse(ICatfishClientInterface ui, String sender, String recipient, String statusowner, String message, String messagetype, long statussequence, long commentsequence, String commentPin, boolean withAssignment);
    public void registerEmailExclusive(ICatfishClientInterface ui,String emailReg, String userkey, String imei);
    /**
     * Takes a Context and nine values after it. objsequence, sequenceDB and statussequence are
     * longs in separate positions, and source is an int.
     */
    public void getSlink(ICatfishClientInterface ui, Context context, String objowner, long objsequence, String datapath, String message, int source, String imageThumbnailMessage, String convkey, long sequenceDB, long statussequence);
    public void deleteConference(ICatfishClientInterface ui, String userpin, String topic_key);
    public void clearConferenceMessage(ICatfishClientInterface ui, String userpin, String topic_key);
    public void clearAllConferenceMessage(ICatfishClientInterface ui, String userpin);
    /**
     * admin_level is an int supplied by the caller together with the message sequence.
     */
    public void clearSingleConferenceMessage(ICatfishClientInterface ui, String userpin, String topic_key, long msgSequence, int admin_level);
    public void deleteConverenceMember(ICatfishClientInterface ui, String userpin, String topic_key, String pintodelete);
    public void deleteAllRecentUpdates(ICatfishClientInterface ui);
    public void updateFriendRequesterProfile(ICatfishClientInterface ui, String requesterPin);
    public void sendPoolResponse(ICatfishClientInterface ui, String topickey, String userpin, String poolname, MessageType responsetype, String messageowner, long messageseq);

    public void getStreamThumbnailDownload(ICatfishClientInterface ui, String slink);
    public void sendVoiceChat(ICatfishClientInterface ui, String sender, String recipient, File voicefile);
    public void sendVideoChat(ICatfishClientInterface ui, String sender, String recipient, String caption, File videofile);
    public void requestConferenceMember(ICatfishClientInterface ui, String topic_key);
    public void requestSearchConferenceMember(ICatfishClientInterface ui, String topic_key, String key);
    public void getConverenceMember(ICatfishClientInterface ui, String userpin, String topic_key);
    /**
     * Takes many topic keys as an ArrayList and the message type as an int.
     * saveMessageFizzlinkToDb below takes one recipient and a MessageType instead. A List that is
     * not an ArrayList must be copied into one before calling.
     */
    public void saveMessageFizzlinkToDbForPool(ICatfishClientInterface ui, String senderpin, String sendername, ArrayList<String> topic_keys, String message, int messagetype, Context context, int source);
    public void saveMessageFizzlinkToDb(ICatfishClientInterface ui, String userpin, String recipient, String sender, String message, MessageType messagetype, Context context, int source, long statususerSequence);
    public void requestPendingReqList(ICatfishClientInterface ui);
    /**
     * recpstring is a single String rather than an array. The media is given both as a File and as
     * a media_path String, with an int mediatype.
     */
    public void createTopicConverence(ICatfishClientInterface ui, String userpin, String username, String recpstring, String title, String message, String imagesource, File sourcefile, String media_path, int mediatype);
    /**
     * Some category methods have easily confused names. addToMultipleCategoryGroup takes many
     * group ids and one friend, while addMultipleToCategoryGroup takes one group id and many
     * friends. removeFromMultipleCategoryGroup and removeMultipleFromCategoryGroup split the same
     * way.
     */
    public void addToCategoryGroup(ICatfishClientInterface ui,int idgroupDestination, String friendpin, String friendName);
    public void addToMultipleCategoryGroup(ICatfishClientInterface ui,int[] idgroupDestination, String friendpin);
    public void addMultipleToCategoryGroup(ICatfishClientInterface ui, int idgroupDestination, String[] friendpin);
    public void removeFromCategoryGroup(ICatfishClientInterface ui,int categoryid, String friendpin);
    public void removeFromMultipleCategoryGroup(ICatfishClientInterface ui,int[] categoryids, String friendpin);
    public void removeMultipleFromCategoryGroup(ICatfishClientInterface ui, int categoryid, String[] friendpin);
    /**
     * Takes two int ids and one pin; the multi-friend form below takes an ArrayList of pins
     * instead.
     */
    public void moveToCategoryGroup(ICatfishClientInterface ui,int idgroupDestination, int idTabel, String friendpin);
    /**
     * destinationGroup and tableId are separate ints. Passing the same value for both is not rejected by
     * this declaration.
     */
    public void moveMultipleFriendToCategoryGroup(ICatfishClientInterface ui, int destinationGroup, int tableId, ArrayList<String> friendpin);
    /**
     * Takes its pins as an ArrayList, plus a separate mUserPin and an int grouptable.
     */
    public void deleteMultipleFriend(ICatfishClientInterface ui, String mUserPin, ArrayList<String> friendpin, int grouptable);
    /**
     * Category ids are ints here and in the add, remove and move methods.
     * requestContactsCategoryLike takes its category as a long, and addNewCategoryGroup takes its
     * id as a String.
     */
    public void deleteCategoryGroup(ICatfishClientInterface ui, int id);

    /**
     * category is a long, so an int category id from the other methods widens to it automatically.
     */
    public void requestContactsCategoryLike(ICatfishClientInterface ui, String like, long category, String allusergroupname, String allusergroupphotopath);

    public void sendSVGEmotion(ICatfishClientInterface ui, String userpin, String recipient, String message, String repokey, String filename);

    /**
     * Takes no client and returns a long directly; no other declaration here constrains its value.
     */
    public long getUniqueMonotonic();

    public void saveChatFile(ICatfishClientInterface ui, String oriPath, String saveTo);
    public void saveConferenceFile(ICatfishClientInterface ui, String oriPath, String saveTo);
    public void saveConferenceConversation(ICatfishClientInterface ui, String userpin, String topicKey, String datapath, String title);
    public void setStatCommAsRead(ICatfishClientInterface ui, String ownerpin);

    public void sendObjectComment(ICatfishClientInterface ui, String sender, String recipient, String groupname, String message, long objectsequence, String objectowner, MessageType messagetype, int communicationStyle, String publiserPin, long publiserSequence);
    public void setUnreadStatusComment(ICatfishClientInterface ui, String friendpin);
    public void requestObjCommConversation(ICatfishClientInterface ui, String convkey);
    public void requestAllProgressUploadDownload(ICatfishClientInterface ui);
    public void reSendPoolData(ICatfishClientInterface ui, String userpin, String username, String topic_key, String path, int type, String message,  long sequence);
    public void getUserActivity(ICatfishClientInterface ui, String sender, String recipient);
    public void setUserStatus(ICatfishClientInterface ui, String userpin, String userstatus);
    public void setActivity(ICatfishClientInterface ui, String pin, String data, String op);
    /**
     * userpin and username come before the ArrayList of topic keys here, whereas
     * shareMessageToConferences puts the topic keys first.
     */
    public void shareDataToPools(ICatfishClientInterface ui, String userpin, String username, ArrayList<String> topic_keys, String path, int type, String message);
    public void resendChatQuote(ICatfishClientInterface ui, long sequence, String pin, String messageTxt, String senderName, MessageType quote);
    public void inviteConverence(ICatfishClientInterface ui, String userpin, String topic_key, String[] pinstoinvite);
    public void requestFriendReqList(ICatfishClientInterface ui);
    /**
     * The message type is an int here, the same form sendPoolData and shareDataToPools use for
     * their type.
     */
    public void shareMessageToConferences(ICatfishClientInterface ui, ArrayList<String> topic_keys, String userpin, String username, String message, int message_type);
    public void selectContact(String picontact, boolean select);
    public void shareFile(ICatfishClientInterface ui, String sender, String recipient, File shareFile);
    public void shareAudio(ICatfishClientInterface ui, String sender, String recipient, File uploadaudio);
    /**
     * The only share method with a boolean, transparent, which follows the File.
     */
    public void sharePhotoImage(ICatfishClientInterface ui, String sender, String recipient, File uploadphoto, boolean transparent);
    public void shareVideo(ICatfishClientInterface ui, String sender, String recipient, File uploadvideo);
    public void updateStickerAutoPlay(ICatfishClientInterface ui, String convkey, MessageType messagetype);
    public void updateStickerAutoPlayPool(ICatfishClientInterface ui, String senderpin, MessageType messageType);
    /**
     * Takes an IStickerClientInterface instead of an ICatfishClientInterface, so a UI client of
     * the usual type cannot be passed here. The package variant below does take
     * ICatfishClientInterface.
     */
    public void stickerDownload(IStickerClientInterface catfish_client, Context context, String stickerId);
    public void stickerDownloadStickerPackage(ICatfishClientInterface ui, Context context, String stickerPackageId, String stickerPackageName);
    /**
     * Takes a List<String>, so any List implementation works, unlike the methods that require an
     * ArrayList.
     */
    public void syncContactFromEmail(ICatfishClientInterface ui, List<String> account);

    public void resetPassword(ICatfishClientInterface ui, String userkey);
    public void activatePaytren(ICatfishClientInterface ui, String userid, String pass);
    public void deleteStatCommConversation(ICatfishClientInterface ui, String owner, long statussequence);
    public void deleteChatConversation(ICatfishClientInterface ui, String userpin, String friendpin);
    public void deleteSingleMessage(ICatfishClientInterface ui, long sequence, String pin);
    /**
     * Takes no client, only a String deleteType, and returns nothing.
     */
    public void deleteWalpaperChat(String deleteType);
    public void storeTemptDrawable(Drawable drawable);
    public Drawable getTemptDrawable();
    /**
     * Returns an Android Context with no client argument. getServiceInstance further down returns
     * the concrete CatfishService type.
     */
    public Context getServiceContext();
    /**
     * All three values after the client are Strings, including id, although the other category
     * methods use int ids.
     */
    public void addNewCategoryGroup(ICatfishClientInterface ui, String name, String add, String id);


    /**
     * Declared without public but public all the same, as every interface method is. It returns a
     * plain Object[], so the caller must cast each element.
     */
    Object[] getSelectContactAsArray();

    public void getDataProfile(ICatfishClientInterface ui, String userpin, String pintogetprofile);

    public void requestPoolDiscuss(ICatfishClientInterface ui, String topic_key);

    /**
     * Adds isHigherPrio. The overload above leaves the order to the implementation.
     */
    public void requestPoolDiscuss(ICatfishClientInterface ui, String topic_key, boolean isHigherPrio);

    /**
     * limit is an int and timestamp a long, in the same order as in requestChatConvWithLimit.
     */
    public void requestPoolDiscussWithLimit(ICatfishClientInterface ui,  String topic_key, long timestamp, int limit);

    /**
     * Paged variant with an explicit order. limit and timestamp are passed on unchecked by this
     * declaration.
     */
    public void requestPoolDiscussWithLimit(ICatfishClientInterface ui,  String topic_key, long timestamp, int limit, boolean isHigherPrio);

    public void requestPoolDiscussCount(ICatfishClientInterface ui, String topic_key);

    public void requestAllFriendPinFromServer(ICatfishClientInterface ui, String userpin);

    public void restoreAllFriendPinFromServer(ICatfishClientInterface ui, String pin);

    public void restoreFromServer(ICatfishClientInterface ui, String userPin, String userName, String userPassword);

    /**
     * Returns the concrete CatfishService class rather than an interface, which ties every
     * implementation to that type.
     */
    public CatfishService getServiceInstance();

    /**
     * Returns a raw Iterator, so next() yields Object and the caller casts each element.
     */
    public Iterator getSelectContactIterator();

    /**
     * status is an int, and slink is the only key passed.
     */
    public void updateStreamThumbnailDownload(ICatfishClientInterface ui, String slink, int status);

    /**
     * From here on, the method declarations drop the public modifier. They are still public and
     * abstract, so implementations must still declare them public.
     */
    void updateNic(ICatfishClientInterface ui, String emailReg, String userkey, String imei);

    /**
     * The client parameter is named uiClient in many of the later methods but has the same type as
     * ui elsewhere.
     */
    void requestMyProfile(ICatfishClientInterface uiClient, String userpin);

    void requestFriendList(ICatfishClientInterface ui);

    /**
     * Overload with an explicit usePriority. The version above leaves it to the implementation.
     */
    void requestFriendList(ICatfishClientInterface ui, boolean usePriority);

    /**
     * Despite the WithLimits name, it takes only the client and no limit values.
     */
    void requestFriendListWithLimits(ICatfishClientInterface ui);

    void requestContactToSync(ICatfishClientInterface uiClient);

    void requestFriend(ICatfishClientInterface uiClient, String userpin, String recipient, String message);

    void registerDeviceId(ICatfishClientInterface uiClient, String userPin, String userName, String userPassword);

    void activateUser(ICatfishClientInterface uiClient, String emailCode, String userkey);

    void resendActivation(ICatfishClientInterface uiClient, String emailCode, String userkey);

    void verifyRegister(ICatfishClientInterface uiClient, String emailReg, String userkey, String imei);

    void requestServerMessage(ICatfishClientInterface uiClient);

    void requestMigrateKey(ICatfishClientInterface uiClient);

    void getAndCachingLocalLinkPreview(ICatfishClientInterface uiClient, String src_url);

    void notifyFriendsUserstatusUpdate(ICatfishClientInterface uiClient, String userpin, String username, String userstatus);

    void notifyFriendsProfileUpdate(ICatfishClientInterface uiClient, String userpin, String username, String profile);

    void notifyFriendsUsernameUpdate(ICatfishClientInterface uiClient, String userpin, String username);

    void requestAllMultimediaDataInPool(ICatfishClientInterface uiClient);

    void requestAllUsergroups(ICatfishClientInterface uiClient);

    void uploadProfilePhoto(ICatfishClientInterface uiClient, String userpin, File inputFile);

    void notifyMessagesRead(ICatfishClientInterface uiClient, String userpin, String friendpin);

    void requestNicProfile(ICatfishClientInterface uiClient, String pin);

    void sendNicMessage(ICatfishClientInterface uiClient, String mUserPIN, String recipient, String senderpin, String message);

    /**
     * Recipients are passed as a String array, and the userpin comes before it.
     */
    void sendBroadcastMessage(ICatfishClientInterface uiClient, String userpin, String[] arr_recipient, String message);

    void sendBroadcastVoice(ICatfishClientInterface uiClient, String userpin, String[] arr_recipient, String voiceurl, String message);

    /**
     * Returns void despite the is prefix. checkFromServer is a boolean the caller sets, and member
     * is passed last.
     */
    void isMemberAdministrator(ICatfishClientInterface uiClient, String topicKey, boolean checkFromServer, String member);

    void promoteFriendInPool(ICatfishClientInterface uiClient, String userpin, String username, String topicKey, String friendpin);

    /**
     * setPoolMute and isPoolMute both return void, so the mute state set here cannot be read back
     * from the return value of isPoolMute.
     */
    void setPoolMute(ICatfishClientInterface uiClient, String topicKey, boolean isMute);

    void isPoolMute(ICatfishClientInterface uiClient, String topicKey);

    void deletePendingRequest(ICatfishClientInterface uiClient, String recipient);

    /**
     * A class declared inside an interface is implicitly public and static. It is created with new
     * ICatfishUIBinder.DSRecord() and holds no reference to any binder.
     */
    public class DSRecord {
        /**
         * Every field is public and mutable, with no synchronization, so a record shared between
         * threads needs coordination outside this class.
         */
        public String key;
        public String senderpin;
        public String topic_key;
        public String conversation_key;
        /**
         * With the no-argument constructor, sequence and objectsequence start at 0 and every
         * String field starts at null.
         */
        public long sequence;
        public String objectowner;
        public long objectsequence;
        public String image_path;
        public String datafile_path;
        public String voicefilepath;
        public String imagethumb_uri;
        public String message;
        public String slink;

        /**
         * Leaves every field at its default value; callers fill them by direct assignment.
         */
        public DSRecord() {
        }

        /**
         * Copies all thirteen fields one by one. Strings are immutable and longs are copied by
         * value, so later assignments to either record's fields do not affect the other. Passing
         * null throws NullPointerException at the first field read.
         */
        public DSRecord(DSRecord mProcessedData) {
            this.key = mProcessedData.key;
            this.senderpin = mProcessedData.senderpin;
            this.topic_key = mProcessedData.topic_key;
            this.conversation_key = mProcessedData.conversation_key;
            this.sequence= mProcessedData.sequence;
            this.objectowner = mProcessedData.objectowner;
            this.objectsequence = mProcessedData.objectsequence;
            this.image_path = mProcessedData.image_path;
            this.datafile_path = mProcessedData.datafile_path;
            this.voicefilepath = mProcessedData.voicefilepath;
            this.imagethumb_uri = mProcessedData.imagethumb_uri;
            this.message = mProcessedData.message;
            // The last field copied. Any field added to DSRecord must also be copied here, or
            // copies will keep it at null or 0.
            this.slink = mProcessedData.slink;
        }
    }

}
