/*
 * Registers the client only for the service's FromContactEmail callback and removes it on unBind,
 * which makes no call unless bind has completed.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class SignalBinderSync extends SignalBinder {

    @Override
    public void bind(ICatfishUIBinder mService, ClientInterface mClient) {
        mService.bindFromContactEmail(mClient);
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        if(isBound()) {
            mService.unBindFromContactEmail(mClient);
        }
    }

}
