/*
 * Callbacks the presenter uses to hand a verification result to the dialog.
 */
package com.meta.android.mpg.mix.realname3;

import com.meta.android.mpg.foundation.mvp.MvpView;

public interface RealNameView extends MvpView {

    void showVerifySuccess(boolean isNeedToCoupon);

    void showReauthenticationDialog(String msg);
}
