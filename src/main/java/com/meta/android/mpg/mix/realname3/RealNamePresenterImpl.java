/*
 * Checks the name and ID number typed into the real-name dialog and, if they pass, asks
 * PaymentManager to verify them, then routes the outcome back to the view. Loading is shown before
 * the request and hidden on success and on failure alike.
 */
package com.meta.android.mpg.mix.realname3;

import android.text.TextUtils;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.order.PaymentManager;

public class RealNamePresenterImpl extends BasePresenter<RealNameView> implements RealNameContract {

    public RealNamePresenterImpl(RealNameView view) {
        super(view);
    }

    public void submit(String name,
                       String cardNumber) {
        // Checks run in order and stop at the first failure, each with its own error. For example,
        // a one-character name with an empty number reports the missing-input error, not the
        // length error.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cardNumber)) {
            showError(ResUtils.getString("mpg_error_name_no_input"));
            return;
        }
        if (name.length() < 2 || name.length() > 15) {
            showError(ResUtils.getString("mpg_error_name_too_short"));
            return;
        }
        // Only the length of the number is checked, 15 to 18 inclusive, not its characters.
        if (cardNumber.length() < 15 || cardNumber.length() > 18) {
            showError(ResUtils.getString("mpg_error_no_too_short"));
            return;
        }

        showLoading();

        IntermodalEvents.reportRealNameAuthentication(null);

        PaymentManager.getInstance().verifyRealName(name, cardNumber, new Callback<Boolean>() {

            @Override
            public void onFailure(int code, String msg) {
                hideLoading();

                if (view != null) {
                    // The failure message is shown as-is in the reauthentication prompt, and the
                    // code is not used.
                    view.showReauthenticationDialog(msg);
                }
            }

            @Override
            public void onSuccess(Boolean isNeedToConsume) {
                hideLoading();

                if (view != null) {
                    view.showVerifySuccess(isNeedToConsume);
                }
            }
        });
    }
}
