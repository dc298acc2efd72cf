/*
 * Registers a single client with 42 service callbacks at once, covering chat, group, status,
 * profile, friend, device registration, theme, upload and download events, and removes the same 42
 * on unBind. Both methods pass the same client to every call, and the inherited bound flag, set
 * only after the last registration, gates unBind. It does not bind the pool data file,
 * registration, contact email or updates-incoming callbacks used by the group, registration, sync,
 * profile and update binders, so a screen needing those must combine it with one of them.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

/**
 * The ultimate binding that binds Any Element with Any needed signal.
 * Use at Your own risk. This should only be used at Activity which has UI that can receive all kind event.
 * Please be aware of memory leak
 * to produce a limited functionality bind must you prefer to use other optimized bind and
 * create your own when you thought it proper.
 */
public class SignalBinderGeneral extends SignalBinder {
    @Override
    public void bind(ICatfishUIBinder mService, ClientInterface mClient) {
        mService.bindAudioReceivedCallback(mClient);
        mService.bindBCASTResponseCallback(mClient);
        // Blacklist nickname-ready is also the only callback of SignalBinderBlacklist, and several
        // others here appear in the chat, group and comment binders, so pairing this binder with
        // one of those on the same client makes the same registration call twice.
        mService.bindBlacklistNicNameReady(mClient);
        mService.bindCommentOnStatusCallback(mClient);
        mService.bindDataFileReceivedCallback(mClient);
        mService.bindDeletedTopicConverenceCallBack(mClient);
        mService.bindDeliveryStatusUpdateCallback(mClient);
        mService.bindDeviceIdNPinRegisteredCallBack(mClient);
        mService.bindDownloadPool(mClient);
        mService.bindDownloadStatus(mClient);
        mService.bindFizzlinkUploadCallBack(mClient);
        mService.bindFriendProfileUpdate(mClient);
        mService.bindHasNewFriendCallback(mClient);
        mService.bindHasNewMessageCallBack(mClient);
        mService.bindHasNewMessageConverenceCallBack(mClient);
        mService.bindHasNewNicMessageCallBack(mClient);
        mService.bindHasNewObjectCommentCallBack(mClient);
        mService.bindHasNewTopicConverenceCallBack(mClient);
        mService.bindHasTheme(mClient);
        mService.bindHasUserActivityUpdateCallBack(mClient);
        mService.bindImageReceivedCallback(mClient);
        mService.bindMainViewFriendProfileUpdate(mClient);
        mService.bindNewFriendAddedCallback(mClient);
        mService.bindNewServerMessageCallBack(mClient);
        mService.bindNicMsgRecipientNameReady(mClient);
        mService.bindOnDeletedByFriendCallback(mClient);
        mService.bindOnTypingCallBack(mClient);
        mService.bindPingReceivedCallback(mClient);
        mService.bindRegisterDeviceIdCallBack(mClient);
        mService.bindResponseNetralOnStatusCallback(mClient);
        mService.bindResponseOnStatusCallback(mClient);
        mService.bindResponsePoolCallBack(mClient);
        mService.bindRestoreFromServerCallBack(mClient);
        mService.bindUpdatedTopicMemberCallBack(mClient);
        mService.bindUploadChat(mClient);
        mService.bindUploadFizzlink(mClient);
        mService.bindUploadPool(mClient);
        mService.bindDownloadFizzlink(mClient);
        mService.bindUploadStartSendingCallback(mClient);
        mService.bindUploadStatus(mClient);
        mService.bindVoiceChatReceivedCallback(mClient);
        // Group deletion is also bound by SignalBinderGroup; it comes last here and last in
        // unBind, which keeps the two lists aligned position by position.
        mService.bindHasGroupDeleteCallBack(mClient);
        // Because the flag is set only here, a throw from any of the 42 calls above leaves the
        // earlier registrations in place while unBind later makes no removal calls at all.
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        // Removal mirrors bind one-for-one in the same order, so a callback added to bind needs
        // its removal at the same position here; the service spells two removal methods,
        // unbindHasNewNicMessageCallBack and unbindHasNewObjectCommentCallBack, with a lowercase
        // b.
        if (isBound()) {
            mService.unBindAudioReceivedCallback(mClient);
            mService.unBindBCASTResponseCallback(mClient);
            mService.unBindBlacklistNicNameReady(mClient);
            mService.unBindCommentOnStatusCallback(mClient);
            mService.unBindDataFileReceivedCallback(mClient);
            mService.unBindDeletedTopicConverenceCallBack(mClient);
            mService.unBindDeliveryStatusUpdateCallback(mClient);
            mService.unBindDeviceIdNPinRegisteredCallBack(mClient);
            mService.unBindDownloadPool(mClient);
            mService.unBindDownloadStatus(mClient);
            mService.unBindFizzlinkUploadCallBack(mClient);
            mService.unBindFriendProfileUpdate(mClient);
            mService.unBindHasNewFriendCallback(mClient);
            mService.unBindHasNewMessageCallBack(mClient);
            mService.unBindHasNewMessageConverenceCallBack(mClient);
            mService.unbindHasNewNicMessageCallBack(mClient);
            mService.unbindHasNewObjectCommentCallBack(mClient);
            mService.unBindHasNewTopicConverenceCallBack(mClient);
            mService.unBindHasTheme(mClient);
            mService.unBindHasUserActivityUpdateCallBack(mClient);
            mService.unBindImageReceivedCallback(mClient);
            mService.unBindMainViewFriendProfileUpdate(mClient);
            mService.unBindNewFriendAddedCallback(mClient);
            mService.unBindNewServerMessageCallBack(mClient);
            mService.unBindNicMsgRecipientNameReady(mClient);
            mService.unBindOnDeletedByFriendCallback(mClient);
            mService.unBindOnTypingCallBack(mClient);
            mService.unBindPingReceivedCallback(mClient);
            mService.unBindRegisterDeviceIdCallBack(mClient);
            mService.unBindResponseNetralOnStatusCallback(mClient);
            mService.unBindResponseOnStatusCallback(mClient);
            mService.unBindResponsePoolCallBack(mClient);
            mService.unBindRestoreFromServerCallBack(mClient);
            mService.unBindUpdatedTopicMemberCallBack(mClient);
            mService.unBindUploadChat(mClient);
            mService.unBindUploadFizzlink(mClient);
            mService.unBindUploadPool(mClient);
            mService.unBindDownloadFizzlink(mClient);
            mService.unBindUploadStartSendingCallback(mClient);
            mService.unBindUploadStatus(mClient);
            mService.unBindVoiceChatReceivedCallback(mClient);
            mService.unBindHasGroupDeleteCallBack(mClient);

        }
    }
}
