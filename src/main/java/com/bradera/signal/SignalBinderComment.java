/*
 * Registers a client for eight service callbacks covering status upload and download, new
 * messages, friend profile updates, comments and responses on status, and fizzlink uploads, and
 * removes the same eight on unBind.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class SignalBinderComment extends SignalBinder {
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
        // Setting the flag last means a throw in any earlier bind call leaves unBind doing
        // nothing.
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        // Removal lists the same callbacks in the same order as bind, so adding one to bind needs
        // a matching call here.
        if(isBound()) {
            mService.unBindUploadStatus(mClient);
            mService.unBindDownloadStatus(mClient);
            mService.unBindHasNewMessageCallBack(mClient);
            mService.unBindFriendProfileUpdate(mClient);
            mService.unBindCommentOnStatusCallback(mClient);
            mService.unBindResponseOnStatusCallback(mClient);
            mService.unBindResponseNetralOnStatusCallback(mClient);
            mService.unBindFizzlinkUploadCallBack(mClient);
        }
    }
}
