/*
 * Callbacks the presenter uses to move the bind dialog forward: the old number was verified, or
 * the binding succeeded.
 */
package com.meta.android.mpg.mix.bindphone;

import com.meta.android.mpg.foundation.mvp.MvpView;

public interface BindPhoneView extends MvpView {
    void onOldPhoneVerified();

    void onBindSuccess();
}
