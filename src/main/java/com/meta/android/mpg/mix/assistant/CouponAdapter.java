/*
 * Holds the welfare items for the assistant coupon list, starting from an empty list. It registers
 * three row delegates, each given the same click listener, on the generic base adapter. The two
 * setters pass display flags on to those delegates.
 */
package com.meta.android.mpg.mix.assistant;

import android.content.Context;
import android.view.View;

import com.meta.android.mpg.mix.DgfDGg.GenericAdapter;
import com.meta.android.mpg.mix.welfare.WelfareItem;

import java.util.ArrayList;

/**
 * 优惠券代金券
 * 根据接口返回的优惠券类型展示不同的分配器
 *
 */
public class CouponAdapter extends GenericAdapter<WelfareItem> {

    private InfoDelegate linkDelegate;
    private AssistantCouponItem couponItemDelegate;
    private CouponDelegate couponDelegate;

    public CouponAdapter(Context context, OnItemClickListener listener) {
        super(context, new ArrayList<WelfareItem>());
        linkDelegate = new InfoDelegate(listener);
        couponItemDelegate = new AssistantCouponItem(listener);
        couponDelegate = new CouponDelegate(listener);
        addDelegate(linkDelegate);
        addDelegate(couponItemDelegate);
        addDelegate(couponDelegate);
    }

    /**
     * Link delegate has no compact mode, so only the other two are updated.
     */
    public void setCompactMode(boolean compactMode) {
        couponItemDelegate.setCompact(compactMode);
        couponDelegate.setCompactMode(compactMode);
    }

    /**
     * Unlike setCompactMode, the title flag reaches all three delegates. CouponDelegate still
     * hides the title row unless the item's own showTitle is also true.
     */
    public void setShowTitle(boolean showTitle) {
        linkDelegate.setTitleEnabled(showTitle);
        couponItemDelegate.setTitleEnabled(showTitle);
        couponDelegate.setShowTitle(showTitle);
    }

    /**
     * Receives the tapped view and the item bound to it; CouponDelegate sends both whole-row taps
     * and action-button taps here.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, WelfareItem item);
    }
}
