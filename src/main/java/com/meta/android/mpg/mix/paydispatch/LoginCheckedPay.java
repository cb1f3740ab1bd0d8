/*
 * Decorates a PayChannel with two gates, checked in order: the SDK must be initialized, then a
 * user must be logged in. pay is forwarded to the wrapped channel only when both pass. onPayBack
 * is forwarded whenever a delegate exists.
 */
package com.meta.android.mpg.mix.paydispatch;

import android.app.Activity;

import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.paycallback.PayCallback;
import com.meta.android.mpg.mix.init.SdkInitFacade;
import com.meta.android.mpg.payment.model.PayInfo;

class LoginCheckedPay implements PayChannel {

    private final PayChannel delegate;

    private LoginCheckedPay(PayChannel api) {
        this.delegate = api;
    }

    public static PayChannel wrap(PayChannel api) {
        return new LoginCheckedPay(api);
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback callback) {
        // A rejection goes through the callback, code 6 for no init and 11 for no login. With
        // PayDispatcher's wrapper this also ends the paying state.
        if (!SdkInitFacade.getInitializer().isInitialized()) {
            if (callback != null) {
                callback.onResult(6, "initialization fail");
            }
        } else if (!SessionManager.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.onResult(11, "No login, please call 'login' method at first.");
            }
        } else {
            if (delegate != null) {
                delegate.pay(activity, payInfo, callback);
            }
        }
    }

    @Override
    public void onPayBack(boolean isCallBack, boolean isVvd, String vvd) {
        if (delegate != null) {
            delegate.onPayBack(isCallBack, isVvd, vvd);
        }
    }
}
