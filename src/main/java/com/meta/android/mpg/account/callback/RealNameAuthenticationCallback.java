package com.meta.android.mpg.account.callback;

import com.meta.android.mpg.account.model.RealNameResult;

/**
 * Told the outcome of one real-name verification, on the main thread.
 */
public interface RealNameAuthenticationCallback {
    /**
     * Called once per realNameAuth call, whether the server passed or refused it.
     */
    void realNameAuthenticationResult(RealNameResult realNameResult);
}
