/*
 * Registers one client for the blacklist nickname-ready callback on the given service, and removes
 * it on unBind only when bind has finished first.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

/**
 * Binding for the blacklist nickname ready callback
 */
public class SignalBinderBlacklist extends SignalBinder {

    @Override
    public void bind(ICatfishUIBinder mService, ClientInterface mClient) {
        mService.bindBlacklistNicNameReady(mClient);
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        if(isBound()) {
            mService.unBindBlacklistNicNameReady(mClient);
        }
    }
}
