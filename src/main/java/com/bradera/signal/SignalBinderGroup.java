/*
 * Registers a client for nine group-related callbacks, among them pool uploads and downloads,
 * fizzlink downloads, pool data files, converence messages, deleted topics, pool responses, group
 * deletion and topic member updates; unBind removes the same nine in the same order.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class SignalBinderGroup extends SignalBinder {
    @Override
    public void bind(ICatfishUIBinder mService, ClientInterface mClient) {
        mService.bindUploadPool(mClient);
        mService.bindDownloadPool(mClient);
        mService.bindDownloadFizzlink(mClient);
        // The pool data file callback is registered by this binder but not by SignalBinderGeneral.
        mService.bindPoolDataFileReceivedCallback(mClient);
        mService.bindHasNewMessageConverenceCallBack(mClient);
        mService.bindDeletedTopicConverenceCallBack(mClient);
        mService.bindResponsePoolCallBack(mClient);
        mService.bindHasGroupDeleteCallBack(mClient);
        mService.bindUpdatedTopicMemberCallBack(mClient);
        // The flag is set only after all nine calls return, so a failed bind leaves unBind with
        // nothing to do.
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        if(isBound()) {
            mService.unBindUploadPool(mClient);
            mService.unBindDownloadPool(mClient);
            mService.unBindDownloadFizzlink(mClient);
            mService.unBindPoolDataFileReceivedCallback(mClient);
            mService.unBindHasNewMessageConverenceCallBack(mClient);
            mService.unBindDeletedTopicConverenceCallBack(mClient);
            mService.unBindResponsePoolCallBack(mClient);
            mService.unBindHasGroupDeleteCallBack(mClient);
            mService.unBindUpdatedTopicMemberCallBack(mClient);
        }
    }
}
