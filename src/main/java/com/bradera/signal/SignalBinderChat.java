/*
 * Registers a client with eleven service callbacks for pings, new messages, delivery status,
 * upload start, images, voice chat, friend profile updates, fizzlink downloads and uploads, data
 * files and typing, and removes them on unBind.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

/**
 * Binding that can be used in Chatting Activity
 */
public class SignalBinderChat extends SignalBinder {
    @Override
    public void bind(ICatfishUIBinder mService, ClientInterface mClient) {
        mService.bindPingReceivedCallback(mClient);
        mService.bindHasNewMessageCallBack(mClient);
        mService.bindDeliveryStatusUpdateCallback(mClient);
        mService.bindUploadStartSendingCallback(mClient);
        mService.bindImageReceivedCallback(mClient);
        mService.bindVoiceChatReceivedCallback(mClient);
        mService.bindFriendProfileUpdate(mClient);
        mService.bindDownloadFizzlink(mClient);
        mService.bindDataFileReceivedCallback(mClient);
        mService.bindOnTypingCallBack(mClient);
        mService.bindFizzlinkUploadCallBack(mClient);
        // The flag is set only after every registration returns, so if one call throws, a later
        // unBind skips removal entirely, even for callbacks already registered.
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        // Guarding on the flag lets unBind be called from teardown even when bind was never
        // invoked, and then it makes no service removal calls.
        if(isBound()) {
            mService.unBindPingReceivedCallback(mClient);
            mService.unBindDownloadFizzlink(mClient);
            mService.unBindHasNewMessageCallBack(mClient);
            mService.unBindDeliveryStatusUpdateCallback(mClient);
            mService.unBindUploadStartSendingCallback(mClient);
            mService.unBindImageReceivedCallback(mClient);
            mService.unBindVoiceChatReceivedCallback(mClient);
            mService.unBindFriendProfileUpdate(mClient);
            mService.unBindDataFileReceivedCallback(mClient);
            mService.unBindCommentOnStatusCallback(mClient);
            mService.unBindOnTypingCallBack(mClient);
            mService.unBindFizzlinkUploadCallBack(mClient);
        }
    }

}
