/*
 * Holds the coupon list and the selected id for the dialog, and keeps each coupon's selected flag
 * consistent with that id. Initial data arrives through setCoupons, and refreshCoupons replaces
 * the list with fetched, filtered data. Both paths go through applyCoupons, which pushes the
 * result to the view.
 */
package com.meta.android.mpg.mix.coupon;

import android.text.TextUtils;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.coupon2.Coupon;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.order.PayChannelUtils;
import com.meta.android.mpg.mix.order.PayOrderApi;

import java.util.ArrayList;
import java.util.List;

public class CouponPresenterImpl extends BasePresenter<CouponView> implements CouponPresenter {

    /**
     * Source of fetched coupons used by refreshCoupons.
     */
    private PayOrderApi repository = new PayOrderApi();
    private List<Coupon> coupons = new ArrayList<>();
    /**
     * Survives refreshes, so a coupon selected before a fetch is marked again if its id is still
     * in the new list.
     */
    private String selectedId;

    public CouponPresenterImpl(CouponView couponView) {
        super(couponView);
    }

    @Override
    public String getSelectedId() {
        return selectedId;
    }

    @Override
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void setCoupons(String selectedId, List<Coupon> coupons) {
        // The id is stored before applyCoupons runs, because that method marks coupons against it.
        this.selectedId = selectedId;
        applyCoupons(coupons);
    }

    @Override
    public List<Coupon> getCoupons() {
        return coupons;
    }

    @Override
    public void refreshCoupons() {
        // On failure only the loading state ends, and the current list and selection stay as they
        // were.
        showLoading();
        repository.fetchCoupons(new Callback<List<Coupon>>() {
            @Override
            public void onFailure(int code, String msg) {
                hideLoading();
            }

            @Override
            public void onSuccess(List<Coupon> data) {
                hideLoading();
                // Fetched coupons pass through PayChannelUtils.filterAvailableRules before they
                // replace the list.
                data = PayChannelUtils.filterAvailableRules(data);
                applyCoupons(data);
            }
        });
    }

    /**
     * Copies into the existing list rather than replacing it, so callers holding getCoupons() see
     * the new contents. A null input gives an empty list; data may be that list itself, so it is
     * copied before the list is cleared.
     */
    private void applyCoupons(List<Coupon> data) {
        data = data == null ? null : new ArrayList<>(data);
        coupons.clear();
        if (data != null) {
            coupons.addAll(data);
        }
        // Resets every flag, so exactly the coupons whose id equals a non-empty selectedId end up
        // selected. For example, selectedId "a" with ids a and b marks a and unmarks b.
        for (Coupon coupon : coupons) {
            boolean isSelected = false;
            if (!TextUtils.isEmpty(selectedId)) {
                if (selectedId.equals(coupon.couponId)) {
                    isSelected = true;
                }
            }
            coupon.selected = isSelected;
        }
        // Pushes the list only while a view is attached.
        if (view != null) {
            view.showCoupons(coupons);
        }
    }
}
