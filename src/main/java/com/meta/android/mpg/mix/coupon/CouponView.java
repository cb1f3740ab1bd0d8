/*
 * View side of the coupon dialog; it receives the list to display.
 */
package com.meta.android.mpg.mix.coupon;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.coupon2.Coupon;

import java.util.List;

interface CouponView extends MvpView {

    void showCoupons(List<Coupon> coupons);
}
