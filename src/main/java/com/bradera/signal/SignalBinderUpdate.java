/*
 * Registers the client only for incoming updates and removes that registration on unBind, which
 * calls the service's unbindUpdatesIncomingCallBack, spelled with a lowercase b.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class SignalBinderUpdate extends SignalBinder {

    @Override
    public void bind(ICatfishUIBinder mService, ClientInterface mClient) {
        mService.bindUpdatesIncomingCallBack(mClient);
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        if(isBound()) {
            mService.unbindUpdatesIncomingCallBack(mClient);
        }
    }
}
