/*
 * Registers the client with the service's DeviceIdNPinRegistered and Registration callbacks, and
 * unBind removes both, in the same order, only after bind has finished.
 */
package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class SignalBinderRegistration extends SignalBinder {
    @Override
    public void bind(ICatfishUIBinder mService, ClientInterface mClient) {
        mService.bindDeviceIdNPinRegisteredCallBack(mClient);
        mService.bindRegistrationCallback(mClient);
        setBound(true);
    }

    @Override
    public void unBind(ICatfishUIBinder mService, ClientInterface mClient) {
        if(isBound()) {
            mService.unBindDeviceIdNPinRegisteredCallBack(mClient);
            mService.unBindRegistrationCallback(mClient);
        }
    }
}
