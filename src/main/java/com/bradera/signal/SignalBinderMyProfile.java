/*
 * Registers the client for nine callbacks covering status upload and download, new messages,
 * friend profile updates, comments and responses on status, fizzlink uploads and incoming updates,
 * and unBind removes the same nine in the same order.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

/**
 * Binding that can be used in the own profile Activity
 */
public class SignalBinderMyProfile extends SignalBinder {
    @Override
    public void bind(ICatfishUIBinder mService, ClientInterface mClient) {
        mService.bindUploadStatus(mClient);
        mService.bindDownloadStatus(mClient);
        mService.bindHasNewMessageCallBack(mClient);
        mService.bindFriendProfileUpdate(mClient);
        mService.bindCommentOnStatusCallback(mClient);
        mService.bindResponseOnStatusCallback(mClient);
        mService.bindResponseNetralOnStatusCallback(mClient);
        mService.bindFizzlinkUploadCallBack(mClient);
        // Apart from this updates-incoming callback, the list is identical to SignalBinderComment,
        // which binds the other eight in the same order.
        mService.bindUpdatesIncomingCallBack(mClient);
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        if(isBound()) {
            mService.unBindUploadStatus(mClient);
            mService.unBindDownloadStatus(mClient);
            mService.unBindHasNewMessageCallBack(mClient);
            mService.unBindFriendProfileUpdate(mClient);
            mService.unBindCommentOnStatusCallback(mClient);
            mService.unBindResponseOnStatusCallback(mClient);
            mService.unBindResponseNetralOnStatusCallback(mClient);
            mService.unBindFizzlinkUploadCallBack(mClient);
            // The service spells this removal method with a lowercase b.
            mService.unbindUpdatesIncomingCallBack(mClient);
        }
    }

}
