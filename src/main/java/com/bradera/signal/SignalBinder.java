package com.bradera.signal;

import com.bradera.base.ClientInterface;
import com.bradera.service.ICatfishUIBinder;

/**
 * Abstract Binder class to bind a component against an event with a callback
 */
public abstract class SignalBinder {

    /**
     * False until a subclass's bind() has registered every callback; the unBind() implementations
     * make no calls while it is false.
     */
    private boolean mBound;

    public SignalBinder() {
        mBound = false;
    }

    protected boolean isBound() {
        return mBound;
    }

    protected void setBound(boolean bound) {
        mBound = bound;
    }

    public abstract void bind(ICatfishUIBinder mService, ClientInterface mClient);
    public abstract void unBind(ICatfishUIBinder mService, ClientInterface mClient);
}
