/*
 * Screen callbacks used by OrderPresenter for loading, coupon display, payment progress and
 * outcome, and the le-coin balance check, each invoked only when the view is non-null.
 */
package com.meta.android.mpg.mix.paypanel;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.coupon2.Coupon;

public interface OrderView extends MvpView {

    void hideLoading();

    void showSelectedCoupon(Coupon coupon);

    void refreshPayViews();

    void showPaying();

    void showPayResult(int code, String message);

    void showPayError(int code, String message);

    void onPaySuccess();

    void showInsufficientBalance();

    void showSufficientBalance();
}
