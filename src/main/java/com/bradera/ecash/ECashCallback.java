package com.bradera.ecash;

import com.bradera.ecash.api.Result;

/**
 * executeAsync calls onResult for any result and onFailed when none exists; registerDevice calls
 * onVerified, or onFailed when registration fails.
 */
public interface ECashCallback
{
  public void onVerified();
  public void onResult(Result<?> Result);
  public void onFailed();
}
