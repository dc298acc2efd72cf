/*
 * Registers the client only for the fizzlink download callback and removes it on unBind, which
 * makes no call unless bind has already run to completion.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

/**
 * Binding that can be used for Fizzlink Activity
 */
public class SignalBinderFizzlink extends SignalBinder {
    @Override
    public void bind(ICatfishUIBinder mService, ClientInterface mClient) {
        mService.bindDownloadFizzlink(mClient);
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        if(isBound()) {
            mService.unBindDownloadFizzlink(mClient);
        }
    }
}
