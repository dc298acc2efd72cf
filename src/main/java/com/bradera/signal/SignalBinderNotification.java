/*
 * Registers the client for four callbacks, new friends, new topic converence events, comments on
 * status and responses on status, and unBind removes those four only when bind has completed.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class SignalBinderNotification extends SignalBinder {
    @Override
    public void bind(ICatfishUIBinder mService, ClientInterface mClient) {
        mService.bindHasNewFriendCallback(mClient);
        mService.bindHasNewTopicConverenceCallBack(mClient);
        mService.bindCommentOnStatusCallback(mClient);
        mService.bindResponseOnStatusCallback(mClient);
        // Set after the four calls, so a failed bind leaves unBind making no calls.
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        if(isBound()) {
            mService.unBindHasNewFriendCallback(mClient);
            mService.unBindHasNewTopicConverenceCallBack(mClient);
            mService.unBindCommentOnStatusCallback(mClient);
            mService.unBindResponseOnStatusCallback(mClient);
        }
    }
}
