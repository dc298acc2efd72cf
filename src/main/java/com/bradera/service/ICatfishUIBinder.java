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
 * This is a plain Java interface, so every member is implicitly public whether or not it says so.
 * Almost every operation returns void, so a caller cannot read a result from the call itself. The
 * ui argument is the only caller-side object handed over.
 */
public interface ICatfishUIBinder {
    /**
     * Each unbind method here has a matching bind method declared further down, 46 of each. Keep
     * the pairs in step: a new bind without its unbind leaves no declared way to detach that ui.
     */
    public void unBindHasNewFriendCallback(ICatfishClientInterface ui);
    public void unBindHasUserActivityUpdateCallBack(ICatfishClientInterface ui);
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
    public void unBindAudioReceivedCallback(ICatfishClientInterface ui);

    public void checkIsFriend(ICatfishClientInterface ui, String pin);
    public void isThisFriend(ICatfishClientInterface ui, String pin, int mode);
    /**
     * Together with the two lines after it and the bind groups further down, these are the
     * counterparts of the unbind methods above.
     */
    public void bindAudioReceivedCallback(ICatfishClientInterface ui);
    public void bindBlacklistNicNameReady(ICatfishClientInterface ui);
    public void bindNicMsgRecipientNameReady(ICatfishClientInterface ui);
    public void deleteSingleUploadFizzlink(ICatfishClientInterface ui, long sequence);
    public void requestStatCommConversation(ICatfishClientInterface ui, String statusKey);
    /**
     * Overload with an explicit isReplyComment. The version above leaves that choice to the
     * implementation.
     */
    public void requestStatCommConversation(ICatfishClientInterface ui, String statusKey, boolean isReplyComment );
    public void deleteFriend(ICatfishClientInterface ui, String pin, String User);
    /**
     * In an implementation that keeps the int parameter name MessageType, that name obscures the
     * imported enum inside the method, so an unqualified MessageType.X there refers to the int and
     * does not compile. Write CatfishRESTAPI.MessageType in such bodies. The same applies to
     * downloadSlinkData, downloadConferenceFile, sendPoolData, getSlink and reSendPoolData.
     */
    public void downloadMessageSlinkData(ICatfishClientInterface ui, long sequence, String Pin, String userkey, int MessageType, String slink, String FilePath, String object_Owner, String messageKey);
    public void downloadSlinkData(ICatfishClientInterface ui, String slink, String userkey, int MessageType, String filepath, String messageKey);
    public void getSlinkInfo(ICatfishClientInterface ui, String slink, String userkey);
    public void downloadConferenceFile(ICatfishClientInterface ui, String Conference_Key, String userkey, String slink ,String mFilePath, long sequence, long objectSequence, int MessageType, int startMarker, int width, String messageKey);
    public void requestSlinkChace(ICatfishClientInterface ui, String slink);
    public void updateUserStatus(ICatfishClientInterface ui, String userkey, String userStatus);
    public void fizzlinkCheckBackup(ICatfishClientInterface ui);
    /**
     * Asks by pin only, while selectContact takes a key that may be a pin or a topic key. A topic
     * key can be queried here only by passing it in the pin argument.
     */
    public boolean isContactSelected(String pin);
    public void getChatDraft(ICatfishClientInterface ui, String pin);
    public void getChatMultimedia(ICatfishClientInterface ui);
    public void pingFriend(ICatfishClientInterface ui, String pin, String user);
    public void notifyWriting(ICatfishClientInterface ui, String pin, String userKey);
    public void nicGetNicFromUserName(ICatfishClientInterface ui, String username, String userkey);
    public void nicSetUserName(ICatfishClientInterface ui, int nic_type, String nic_value);
    public void nicGetUserNameFromNic(ICatfishClientInterface ui, String nic_value, String nic_user_key);
    public void blackListNic(ICatfishClientInterface ui, String nic, String userKey, long sequence);
    public void deleteNicMessage(ICatfishClientInterface ui, String nic);
    public void getUserProfileInfo(ICatfishClientInterface ui, String user_key, String pin);
    public void deleteObjCommConversation(ICatfishClientInterface ui, String statusKey, long sequence);
    public void requestUserCategories(ICatfishClientInterface ui, String user_key);
    public void refreshAllCategoryContact(ICatfishClientInterface ui);
    public void resendQuotedMessageConverence(ICatfishClientInterface ui, String conversation_key, String userKey, long sequence, String newMsg, String oldMsg);
    public void resendSingleConferenceMessage(ICatfishClientInterface ui, String conference_key, String userKey, long sequence, String messageKey, String message);
    public void requestDeleteAllMessage(ICatfishClientInterface ui, long sequence, String pin);
    public void setFriendlist(ICatfishClientInterface ui, String user_key);
    public void setProfileManualByUser(ICatfishClientInterface ui, String user_key, String profile, boolean notify);
    public void requestActiveChatFriendList(ICatfishClientInterface ui);
    public void uploadFizzlinkToServer(ICatfishClientInterface ui, String fileName, String data);
    public void requestChildGroupFriend(ICatfishClientInterface ui, long sequence, String pin, String userKey);
    public void requestUnreadStatusCommentCount(ICatfishClientInterface ui);
    public void sessionCheck(ICatfishClientInterface ui);
    public void removeBlacklistNic(ICatfishClientInterface ui, String nic);
    public void requestBlacklistPin(ICatfishClientInterface ui);
    public void clearContactSelection();
    public void checkUserIDType(ICatfishClientInterface ui, String user_key, String userid);
    public void requestAllContacts(ICatfishClientInterface ui);
    public void requestContactsLike(ICatfishClientInterface ui, String name);
    public void requestPoolLikeList(ICatfishClientInterface ui, String recent_key, long sequence);
    public void requestUpdateAllFriend(ICatfishClientInterface ui, String user);
    public void requestUpdateFriendProfile(ICatfishClientInterface ui, String pin, String userKey);
    public void requestFriendAlias(ICatfishClientInterface ui, CatfishMessageObject Object);
    public void requestUserLikeList(ICatfishClientInterface ui, String user);
    public void setFriendAlias(ICatfishClientInterface ui, String pin, String alias);
    public void resetFriendAlias(ICatfishClientInterface ui, String pin);
    public void requestOfficalsList(ICatfishClientInterface ui);
    public void ignoreAllFriend(ICatfishClientInterface ui);
    public void changePoolImage(ICatfishClientInterface ui, String pool_key, String userkey, String pin, String string);
    public void changePoolAttachFile(ICatfishClientInterface ui, String pool_key, String userkey, String pin, String string);
    public void changePoolTitle(ICatfishClientInterface ui, String pool_key, String userkey, String pin, String string);
    public void changePoolMessage(ICatfishClientInterface ui, String pool_key, String userkey, String pin, String string);
    public void requestAllTopic(ICatfishClientInterface ui);
    /**
     * Overload with an explicit topicExist flag. The version above leaves it to the
     * implementation.
     */
    public void requestAllTopic(ICatfishClientInterface ui, boolean topicExist);
    public void requestPendingTopic(ICatfishClientInterface ui);
    public void acceptConverence(ICatfishClientInterface ui, String conversation_key, String userKey);
    public void dropConverence(ICatfishClientInterface ui, String conversation_key, String userKey);
    public void checkAndUpdateFriendlist(ICatfishClientInterface ui, String user_key);
    public void eventDialogGetEvent(ICatfishClientInterface ui);
    public void eventDialogRegularCheck(ICatfishClientInterface ui);
    public void requestAllNotification(ICatfishClientInterface ui);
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
     * i and max are passed through unchecked by this declaration.
     */
    public void updateProgresBar(ICatfishClientInterface ui, int i, int max);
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
    public void handleNotification(Intent i);
    /**
     * Takes only the notification id. The caller must pass the same int that the notification was
     * posted under.
     */
    public void cancelNotification(int notifiationId);
    public void resetOfficialMessageNotifList(ICatfishClientInterface ui);
    public void resetPoolNotifList(ICatfishClientInterface ui);
    public void resetChatNotifList(ICatfishClientInterface ui);
    public void acceptFriend(ICatfishClientInterface ui,String pin, String message, long sequence);
    public void ignoreFriend(ICatfishClientInterface ui,String pin, String message);
    public void acceptAllFriend(ICatfishClientInterface ui);
    public void requestNicMessage(ICatfishClientInterface ui);
    public void requestNicMessageConv(ICatfishClientInterface ui, String key);
    /**
     * Same as the next overload without isReplyComment, which leaves that choice to the
     * implementation. CatfishRESTAPI.MessageType is the same type as the imported MessageType.
     */
    public void sendStatusComment(ICatfishClientInterface ui, String statusKey, String status, String messageKey, String message, long sequence, CatfishRESTAPI.MessageType type);
    public void sendStatusComment(ICatfishClientInterface ui, String statusKey, String status, String messageKey, String message, long sequence, CatfishRESTAPI.MessageType type, boolean isReplyComment);
    public void sendStatusLike(ICatfishClientInterface ui, String messageKey, long sequence, int mode);
    public void registerPhoneNumber(ICatfishClientInterface ui,String String, String phone);
    public void checkPromoteNic(ICatfishClientInterface ui,String nic_value, String user_key);
    public void requestFriendProfile(ICatfishClientInterface ui,String pin);
    public void resetTemptDrawable();
    public void requestGroupFriend(ICatfishClientInterface ui);
    public void getGroup(ICatfishClientInterface ui, String conversation_key);
    public void leaveConverence(ICatfishClientInterface ui, String Conversation_key, String userKey);
    public void changeUserKey(ICatfishClientInterface ui, String currentKey, String newKey, String pin);
    public void requestAllRecentUpdates(ICatfishClientInterface ui);
    public void fetchLinkPreviewFromUpdatesData(ICatfishClientInterface ui, String key, String url);
    public void requestAllGallery(ICatfishClientInterface ui);
    public void removeAllGallery(ICatfishClientInterface ui);
    public void recentUpdateOpenComment(ICatfishClientInterface ui, String Key);
    public void recentUpdateOpenLike(ICatfishClientInterface ui, String Key);
    public void recentUpdateOpen(ICatfishClientInterface ui, String Key);
    /**
     * The binder is passed in as an argument besides being the object the call is made on. The
     * implementation receives it explicitly and does not have to use this.
     */
    public void sendBroadcastVideoStatus(ICatfishClientInterface ui, Context c, String userKey, String pin, String filePath, String messageKey, long sequence, ICatfishUIBinder binder);
    public void sendBroadcastVoiceStatus(ICatfishClientInterface ui, Context c, String userKey, String pin, String filePath, String messageKey, long sequence, ICatfishUIBinder binder);
    public void sendBroadcastImageStatus(ICatfishClientInterface ui, Context c, String userKey, String pin, String filePath, String messageKey, long sequence, ICatfishUIBinder binder, String textMessage );
    public void sendCommentedDataChat(ICatfishClientInterface ui, Context c, String userKey, String pin, String filePath, String messageKey, ICatfishUIBinder binder, String textMessage);
    public void reSendCommentedDataChat(ICatfishClientInterface ui, Context c, String userKey, String pin, String filePath, String messageKey, ICatfishUIBinder binder, String textMessage, long sequence);
    public void sendBcastToFriendlist(ICatfishClientInterface ui, String userKey, String pin, int messageType, String message, String messageKey, long sequence, long objectSequence, String filePath);
    public void requestLastTimeStamp(ICatfishClientInterface ui);
    public void fixUncompleteData(ICatfishClientInterface ui);
    public void setGroupMemberPrivilege(ICatfishClientInterface ui, String conversation_key, String user_key, String pin, int privilege);
    public void changeGroupPrivilegeType(ICatfishClientInterface ui, String conversation_key, String user_key, int privilege);
    public void refreshGroupMemberPrivilege(ICatfishClientInterface ui, String conversation_key, String user_key);
    public void refreshGroupPrivilegeType(ICatfishClientInterface ui, String conversation_key, String user_key);
    public void refreshMemberList(ICatfishClientInterface ui, String conversation_key, String user_key);
    public void setProfile(ICatfishClientInterface ui,String pin, String profile, boolean notify );
    public boolean isFriendOnTyping(String pin);
    /**
     * Takes an explicit binder argument like the broadcast status senders above.
     */
    public void downloadBroadcastImageStatus(ICatfishClientInterface ui, Context c, String Pin, String userkey, String imageID, String imageThumbID, long sequence, long objectSequence, String objectowner, String filePath, ICatfishUIBinder binder);
    public void setUserName(ICatfishClientInterface ui,String pin, String username);
    public void checkUserIDPaytren(ICatfishClientInterface ui, String user_id, String user_key);
    public void paytrenRequestFriend(ICatfishClientInterface ui, String user_id, String user_key, String user_id_paytren);
    public void paytrenRequestIDMitra(ICatfishClientInterface ui, String user_key);
    public void setMessagesAsRead(ICatfishClientInterface ui,String conference_key, String user_key );
    public void requestChatConvWithLimit(ICatfishClientInterface ui, String conference_key, long sequence, int pageSize);
    /**
     * Adds newestFirst to the paged request. The version above leaves the order to the
     * implementation.
     */
    public void requestChatConvWithLimit(ICatfishClientInterface ui, String conference_key, long sequence, int pageSize, boolean newestFirst);
    /**
     * The two requestChatConversation overloads take pin and newestFirst in different positions.
     * Only the longer one takes isRefresh, so the shorter leaves that choice to the
     * implementation.
     */
    public void requestChatConversation(ICatfishClientInterface ui,String pin, boolean newestFirst, boolean isRefresh );
    public void requestChatConversation(ICatfishClientInterface ui, boolean newestFirst, String pin);
    public void saveChatConversation(ICatfishClientInterface ui, String pin, String userKey, String message, String messageKey);
    public void setChatDraft(ICatfishClientInterface ui,String pin, String draft);
    public void setGroupConvDraft(ICatfishClientInterface ui,String pin, String draft);
    public void getGroupConvDraft(ICatfishClientInterface ui,String pin);
    public void resetPasswordActivation(ICatfishClientInterface ui,String email,String deviceid, String password);
    public void registerEmailCobrandExisting(ICatfishClientInterface ui,String email, String deviceid, String cobrandcode);
    public void registerEmailCobrand(ICatfishClientInterface ui,String email, String deviceid, String cobrandcode);
    public void getFriendNameFromServer(ICatfishClientInterface ui,String pin, String userKey, long sequence, String messageKey);
    public void sendMessage(ICatfishClientInterface ui, String pin, String userkey, String message, String messagekey);
    public void sendMessageWithMessageTipe(ICatfishClientInterface ui, String pin, String userkey, String message, String messagekey, MessageType type);
    public void resendSingleMessage(ICatfishClientInterface ui,long sequence, String pin, String userkey, String message);
    public void resendingRequestFriend(ICatfishClientInterface ui,String pin, String userkey, String messageKey);
    public void pingServer(ICatfishClientInterface ui);
    public void requestSingleMessage(ICatfishClientInterface ui, String messageKey);
    public void requestUploadFizzlinkList(ICatfishClientInterface ui);
    public void checkUncompleteProfile(ICatfishClientInterface ui);
    public void requestSingleDiscus(ICatfishClientInterface ui, String messageKey);
    public void sendContactsTo(ICatfishClientInterface ui,String pin, String userkey, String messageKey, String[] contacts);
    public void getFriend(ICatfishClientInterface ui,String pin);
    public void sendMessageConverence(ICatfishClientInterface ui, String conference_key, String key, String messageKey, String message);
    public void sendQuotedMessageConverence(ICatfishClientInterface ui, String conference_key, String user_key, String messageKey, String message);
    public void getMessageSlinkInfo(ICatfishClientInterface ui, long sequence, String pin, String slink, boolean comment);

    public void sendMessageConverenceWType(ICatfishClientInterface ui, String conference_key, String user_key, String messageKey, String message, MessageType Type);

    public void sendPoolData(ICatfishClientInterface ui, String pool_key, String userKey, String pin, String message, int MessageType, String filePath);
    public void sendPoolPhoto(ICatfishClientInterface ui, String pool_key, String userKey, String pin, String message, String filePath);
    public void setReadPoolDiscuss(ICatfishClientInterface ui, String key);
    public void sendStatusResponse(ICatfishClientInterface ui, String status_key, String messageKey, String userKey, String pin, String message, long sequence, long object_sequence, String object_owner, boolean isCommented);
    public void registerEmailExclusive(ICatfishClientInterface ui,String email, String deviceid, String code);
    public void getSlink(ICatfishClientInterface ui, Context c, String conference_key, long sequence, String user_key, String slink, int MessageType, String objectOwner, String messageKey, long objectsequence, long length);
    public void deleteConference(ICatfishClientInterface ui, String conference_key, String user_key);
    public void clearConferenceMessage(ICatfishClientInterface ui, String key, String conference_key);
    public void clearAllConferenceMessage(ICatfishClientInterface ui, String key);
    public void clearSingleConferenceMessage(ICatfishClientInterface ui, String key, String Conference_Key, long seq, int discusType);
    public void deleteConverenceMember(ICatfishClientInterface ui, String key, String member, String pin);
    public void deleteAllRecentUpdates(ICatfishClientInterface ui);
    public void updateFriendRequesterProfile(ICatfishClientInterface ui, String pin);
    public void sendPoolResponse(ICatfishClientInterface ui, String messageKey, String userkey, String pin, MessageType Type, String message, long sequence);

    public void getStreamThumbnailDownload(ICatfishClientInterface ui, String url);
    public void sendVoiceChat(ICatfishClientInterface ui, String user_key, String pin, File file);
    public void sendVideoChat(ICatfishClientInterface ui, String user_key, String pin, String messageKey, File file);
    public void requestConferenceMember(ICatfishClientInterface ui, String conference_key);
    public void requestSearchConferenceMember(ICatfishClientInterface ui, String conference_key, String name);
    public void getConverenceMember(ICatfishClientInterface ui, String conference_key, String user_key);
    /**
     * The type here is a plain int, while saveMessageFizzlinkToDb below takes the MessageType
     * enum. Values are not interchangeable without a conversion.
     */
    public void saveMessageFizzlinkToDbForPool(ICatfishClientInterface ui, String postId, String pin, ArrayList<String> ans, String messageText, int type, Context c, int fizzlinkType);
    public void saveMessageFizzlinkToDb(ICatfishClientInterface ui, String messageKey, String pin, String fizzlink, String messageText, MessageType Type, Context c, int fizzlinkType, long sequence);
    public void requestPendingReqList(ICatfishClientInterface ui);
    public void createTopicConverence(ICatfishClientInterface ui, String topicName, String topicKey, String message, String user_key, String algorithm, String imagePath, File imageFile, String imageType, int permission);
    public void addToCategoryGroup(ICatfishClientInterface ui,int category_id, String user, String user_key);
    /**
     * The category ids come as an array. Its length sets how many categories one call covers.
     */
    public void addToMultipleCategoryGroup(ICatfishClientInterface ui,int[] category_id, String user);
    public void addMultipleToCategoryGroup(ICatfishClientInterface ui, int category_id, String[] users);
    public void removeFromCategoryGroup(ICatfishClientInterface ui,int category_id, String user_key);
    public void removeFromMultipleCategoryGroup(ICatfishClientInterface ui,int[] category_id, String user);
    public void removeMultipleFromCategoryGroup(ICatfishClientInterface ui, int category_id, String[] users);
    public void moveToCategoryGroup(ICatfishClientInterface ui,int Cat_from, int Cat_to, String user);
    /**
     * cat_from and cat_to are separate ints. Passing the same value for both is not rejected by
     * this declaration.
     */
    public void moveMultipleFriendToCategoryGroup(ICatfishClientInterface ui, int cat_from, int cat_to, ArrayList<String> pins);
    /**
     * Seq is an int here, while the other sequence parameters in this interface are long. A long
     * sequence must be narrowed to pass it, and values outside the int range change on the way.
     */
    public void deleteMultipleFriend(ICatfishClientInterface ui, String pin, ArrayList<String> pins, int Seq);
    public void deleteCategoryGroup(ICatfishClientInterface ui, int id);

    public void requestContactsCategoryLike(ICatfishClientInterface ui, String name, long sequence, String pin, String messageKey);

    public void sendSVGEmotion(ICatfishClientInterface ui, String userkey, String pin, String message, String messageKey, String emotion);

    /**
     * One of the few calls here that returns a value directly, without a ui argument.
     */
    public long getUniqueMonotonic();

    public void saveChatFile(ICatfishClientInterface ui, String conversationKey, String converenceLog);
    public void saveConferenceFile(ICatfishClientInterface ui, String conversationKey, String converenceLog);
    public void saveConferenceConversation(ICatfishClientInterface ui, String conference_key, String userKey, String message, String messageKey);
    public void setStatCommAsRead(ICatfishClientInterface ui, String recentKey);

    public void sendObjectComment(ICatfishClientInterface ui, String pin, String userKey, String objectKey, String message, long sequence, String messageKey, MessageType type, int fileType, String owner, long objectsequence);
    public void setUnreadStatusComment(ICatfishClientInterface ui, String messageKey);
    public void requestObjCommConversation(ICatfishClientInterface ui, String key);
    public void requestAllProgressUploadDownload(ICatfishClientInterface ui);
    public void reSendPoolData(ICatfishClientInterface ui, String recentKey, String userKey, String pin, String message, int MessageType, String filePath,  long sequence);
    public void getUserActivity(ICatfishClientInterface ui, String user_key, String pin);
    public void setUserStatus(ICatfishClientInterface ui, String userKey, String status);
    public void setActivity(ICatfishClientInterface ui, String userkey, String pin, String status);
    public void shareDataToPools(ICatfishClientInterface ui, String postID, String userKey, ArrayList<String> pin, String message, int messageType, String filePath);
    public void resendChatQuote(ICatfishClientInterface ui, long sequence, String pin, String userKey, String slink, MessageType type);
    public void inviteConverence(ICatfishClientInterface ui, String key, String user_key, String[] pin);
    public void requestFriendReqList(ICatfishClientInterface ui);
    public void shareMessageToConferences(ICatfishClientInterface ui, ArrayList<String> key, String userkey, String message, String messageKey, int messageType);
    /**
     * This call and isContactSelected, clearContactSelection, getSelectContactAsArray and
     * getSelectContactIterator take no ui. The selection they share lives in the implementation,
     * not with any one caller.
     */
    public void selectContact(String pinOrTopic_key, boolean select);
    public void shareFile(ICatfishClientInterface ui, String pin, String user_key, File file);
    public void shareAudio(ICatfishClientInterface ui, String pin, String user_key, File file);
    public void sharePhotoImage(ICatfishClientInterface ui, String pin, String user_key, File file, boolean thumb);
    public void shareVideo(ICatfishClientInterface ui, String pin, String user_key, File file);
    public void updateStickerAutoPlay(ICatfishClientInterface ui, String uriSticker, MessageType type);
    public void updateStickerAutoPlayPool(ICatfishClientInterface ui, String uriSticker, MessageType type);
    public void stickerDownload(IStickerClientInterface stickerUi, Context c, String stickerId);
    public void stickerDownloadStickerPackage(ICatfishClientInterface ui, Context c, String packageId, String url);
    public void syncContactFromEmail(ICatfishClientInterface ui, List<String> email);

    public void resetPassword(ICatfishClientInterface ui, String email);
    public void activatePaytren(ICatfishClientInterface ui, String userID, String userKey);
    public void deleteStatCommConversation(ICatfishClientInterface ui, String statusKey, long sequence);
    public void deleteChatConversation(ICatfishClientInterface ui, String userKey, String pin);
    public void deleteSingleMessage(ICatfishClientInterface ui, long sequence, String pin);
    /**
     * Takes no ui and returns nothing, so no outcome can be reported back through this call.
     */
    public void deleteWalpaperChat(String pin);
    /**
     * storeTemptDrawable, getTemptDrawable and resetTemptDrawable operate on Drawable state held
     * in the implementation with no ui or key. Callers cannot tell from this interface whose
     * drawable they get back.
     */
    public void storeTemptDrawable(Drawable c);
    public Drawable getTemptDrawable();
    /**
     * Returns the service's Context without a ui argument. Its lifetime follows the service, not
     * the caller.
     */
    public Context getServiceContext();
    public void addNewCategoryGroup(ICatfishClientInterface ui, String userkey, String name, String key);


    /**
     * Elements come back typed as Object, so callers must cast them. The element type is set by
     * whatever was passed to selectContact.
     */
    Object[] getSelectContactAsArray();

    public void getDataProfile(ICatfishClientInterface ui, String key, String imageProfileUrl);

    public void requestPoolDiscuss(ICatfishClientInterface ui, String key);

    /**
     * Adds newestFirst. The overload above leaves the order to the implementation.
     */
    public void requestPoolDiscuss(ICatfishClientInterface ui, String key, boolean newestFirst);

    public void requestPoolDiscussWithLimit(ICatfishClientInterface ui,  String key, long sequence, int limit);

    /**
     * Paged variant with an explicit order. limit and sequence are passed on unchecked by this
     * declaration.
     */
    public void requestPoolDiscussWithLimit(ICatfishClientInterface ui,  String key, long sequence, int limit, boolean newestFirst);

    public void requestPoolDiscussCount(ICatfishClientInterface ui, String key);

    public void requestAllFriendPinFromServer(ICatfishClientInterface ui, String userKey);

    public void restoreAllFriendPinFromServer(ICatfishClientInterface ui, String userKey);

    public void restoreFromServer(ICatfishClientInterface ui, String userKey, String pin, String deviceId);

    /**
     * Returns the concrete service class rather than an interface, so callers holding it are tied
     * to CatfishService directly.
     */
    public CatfishService getServiceInstance();

    /**
     * A raw Iterator gives no compile-time element type. Casts on next() are checked only at run
     * time.
     */
    public Iterator getSelectContactIterator();

    public void updateStreamThumbnailDownload(ICatfishClientInterface ui, String key, int progress);

    /**
     * No public modifier, yet still public, as for every member of an interface.
     */
    void updateNic(ICatfishClientInterface ui, String nic, String userKey, String userName);

    void requestMyProfile(ICatfishClientInterface uiClient, String userKey);

    void requestFriendList(ICatfishClientInterface ui);

    /**
     * Overload with an explicit startMarker. The version above leaves it to the implementation.
     */
    void requestFriendList(ICatfishClientInterface ui, boolean startMarker);

    void requestFriendListWithLimits(ICatfishClientInterface ui);

    void requestContactToSync(ICatfishClientInterface uiClient);

    void requestFriend(ICatfishClientInterface uiClient, String pin, String userKey, String message);

    void registerDeviceId(ICatfishClientInterface uiClient, String deviceId, String pin, String userKey);

    void activateUser(ICatfishClientInterface uiClient, String pin, String code);

    void resendActivation(ICatfishClientInterface uiClient, String pin, String code);

    void verifyRegister(ICatfishClientInterface uiClient, String directedTo, String code, String from);

    void requestServerMessage(ICatfishClientInterface uiClient);

    void requestMigrateKey(ICatfishClientInterface uiClient);

    void getAndCachingLocalLinkPreview(ICatfishClientInterface uiClient, String message);

    void notifyFriendsUserstatusUpdate(ICatfishClientInterface uiClient, String targetPin, String userKey, String userStatus);

    void notifyFriendsProfileUpdate(ICatfishClientInterface uiClient, String targetPin, String userKey, String profile);

    void notifyFriendsUsernameUpdate(ICatfishClientInterface uiClient, String userKey, String userName);

    void requestAllMultimediaDataInPool(ICatfishClientInterface uiClient);

    void requestAllUsergroups(ICatfishClientInterface uiClient);

    void uploadProfilePhoto(ICatfishClientInterface uiClient, String nickname, File file);

    void notifyMessagesRead(ICatfishClientInterface uiClient, String targetUserKey, String userKey);

    void requestNicProfile(ICatfishClientInterface uiClient, String nicName);

    void sendNicMessage(ICatfishClientInterface uiClient, String nickName, String user_key, String nic_message, String messageKey);

    void sendBroadcastMessage(ICatfishClientInterface uiClient, String user_key, String[] pins, String message);

    void sendBroadcastVoice(ICatfishClientInterface uiClient, String user_key, String[] pins, String filePath, String messageKey);

    void isMemberAdministrator(ICatfishClientInterface uiClient, String pin, boolean flag, String userKey);

    void promoteFriendInPool(ICatfishClientInterface uiClient, String pin, String userKey, String messageKey, String message);

    void setPoolMute(ICatfishClientInterface uiClient, String key, boolean checked);

    void isPoolMute(ICatfishClientInterface uiClient, String pinOrTopic_key);

    void deletePendingRequest(ICatfishClientInterface uiClient, String pin);

    /**
     * A member class of an interface is implicitly public and static, so DSRecord can be created
     * without any ICatfishUIBinder instance. All fields are public and mutable, and nothing checks
     * them: a record built with the no-argument constructor has null strings and zero for both
     * sequence fields.
     */
    public class DSRecord {
        public String key;
        public String senderpin;
        public String topic_key;
        public String conversation_key;
        public long sequence;
        public String objectowner;
        public long objectsequence;
        public String image_path;
        public String datafile_path;
        public String voicefilepath;
        public String imagethumb_uri;
        public String message;
        public String slink;

        public DSRecord() {
        }

        /**
         * Copies all thirteen fields one by one. A field added to DSRecord must also be copied
         * here, or copies made through this constructor silently leave it at its default. A null
         * argument throws NullPointerException on the first field read. The String fields are
         * shared with the source, which is harmless because String is immutable.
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
            this.slink = mProcessedData.slink;
        }
    }

}
