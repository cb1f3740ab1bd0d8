/*
 * Presenter contract for the coupon dialog: holds the coupon list and the selected id, and
 * refreshes the coupons from the server.
 */
package com.meta.android.mpg.mix.coupon;

import com.meta.android.mpg.foundation.mvp.MvpContract;
import com.meta.android.mpg.mix.coupon2.Coupon;

import java.util.List;

interface CouponPresenter extends MvpContract {

    String getSelectedId();

    void setSelectedId(String selectedId);

    void setCoupons(String selectedId, List<Coupon> coupons);

    List<Coupon> getCoupons();

    void refreshCoupons();
}
