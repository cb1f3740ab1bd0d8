package com.meta.android.mpg.mix.paydispatch;

import android.text.TextUtils;

import com.meta.android.mpg.mix.analytics.Analytics;
import com.meta.android.mpg.mix.analytics.AnalyticsEvent;
import com.meta.android.mpg.mix.order.PayChannelUtils;
import com.meta.android.mpg.mix.recharge.LeCoinInfo;
import com.meta.android.mpg.mix.recharge.UserInfoBean;
import com.meta.android.mpg.mix.coupon2.Coupon;
import com.meta.android.mpg.mix.bean.PayOrder;

/**
 * Static helpers that each build one analytics event, attach its parameters and send it at once. A
 * null bean argument only drops the keys read from it; the event itself is always sent.
 */
public class PayEventReporter {
    public static void reportChooseCouponPageShow() {
        Analytics.newEvent("event_intermodal_sdk_choose_coupon_page_show").send();
    }

    public static void reportPayChannelClick(int curPayChannelType) {
        Analytics.newEvent("event_intermodal_sdk_pay_channel_click").put("pay_type", curPayChannelType).send();
    }

    /**
     * Sent when the user leaves the pay panel. The pay_type and pay_price keys are always present;
     * the coin, user and coupon keys appear only when the matching argument is non-null.
     */
    public static void reportPayOut(int payChannelType, int needPayPrice, LeCoinInfo coinInfo, UserInfoBean userInfoBean, Coupon bestCoupon) {
        AnalyticsEvent payOutEvent = Analytics.newEvent("event_intermodal_sdk_pay_out");
        payOutEvent.put("pay_type", payChannelType);
        payOutEvent.put("pay_price", needPayPrice);
        if (coinInfo != null) {
            payOutEvent.put("remaining_le_coins_new", coinInfo.remainingLeCoins);
            payOutEvent.put("remaining_le_coin_account_new", coinInfo.leCoinBaseNum);
            payOutEvent.put("remaining_gift_account_new", coinInfo.leCoinAwardNum);
        }
        if (userInfoBean != null) {
            payOutEvent.put("leprice", userInfoBean.payAmount);
        }
        // The le coin determination needs both the coin balance and the user info, so it is
        // skipped unless both are non-null. A null bestCoupon still reaches calcActualPayPrice
        // here.
        if (!(coinInfo == null || userInfoBean == null)) {
            int actuallyNeedPayPrice = PayChannelUtils.calcActualPayPrice(needPayPrice, userInfoBean, bestCoupon);
            long remainingLeCoins = coinInfo == null ? 0 : coinInfo.remainingLeCoins;
            // 1 when the remaining le coins cover the price, otherwise 2
            int payType = 2;
            // Both conditions are needed. With a zero balance, a price of 0 would otherwise count
            // as covered. For example, price 0 and balance 0 gives 2, while price 50 and balance
            // 80 gives 1.
            if (actuallyNeedPayPrice <= remainingLeCoins && remainingLeCoins > 0) {
                payType = 1;
            }
            payOutEvent.put("determination_of_le_coin", payType);
        }
        if (bestCoupon != null) {
            // The discount is computed from the full needPayPrice, not from the coupon-adjusted
            // price used above.
            payOutEvent.put("voucherquota", PayChannelUtils.calcDiscount(needPayPrice, bestCoupon));
            payOutEvent.put("instantiation_id", bestCoupon.startValidTime);
        }
        payOutEvent.send();
    }

    public static void reportPayPanelClick(String areaType) {
        Analytics.newEvent("event_intermodal_sdk_pay_panel_click").put("area", areaType).send();
    }

    public static void reportPayInvoke(String channelOrderId, int needPayPrice) {
        Analytics.newEvent("event_intermodal_sdk_pay_invoke").put("pay_order_id", channelOrderId).put("pay_price", needPayPrice).send();
    }

    /**
     * Uses the same key set as reportPayOut without the coin determination, and adds coupon_id
     * when a coupon is present.
     */
    public static void reportLeCoinPaymentSuccess(String orderId, int needPayPrice, LeCoinInfo coinInfo, UserInfoBean userInfoBean, Coupon bestCoupon) {
        AnalyticsEvent paySuccessEvent = Analytics.newEvent("event_intermodal_sdk_le_coin_payment_success");
        paySuccessEvent.put("pay_order_id", orderId);
        paySuccessEvent.put("pay_price", needPayPrice);
        if (coinInfo != null) {
            paySuccessEvent.put("remaining_le_coins_new", coinInfo.remainingLeCoins);
            paySuccessEvent.put("remaining_le_coin_account_new", coinInfo.leCoinBaseNum);
            paySuccessEvent.put("remaining_gift_account_new", coinInfo.leCoinAwardNum);
        }
        if (userInfoBean != null) {
            paySuccessEvent.put("leprice", userInfoBean.payAmount);
        }
        if (bestCoupon != null) {
            paySuccessEvent.put("voucherquota", PayChannelUtils.calcDiscount(needPayPrice, bestCoupon));
            paySuccessEvent.put("instantiation_id", bestCoupon.startValidTime);
            paySuccessEvent.put("coupon_id", bestCoupon.baseCouponId);
        }
        paySuccessEvent.send();
    }

    /**
     * Unlike the ad-free failure event, the reason key is always attached, even when the bean
     * arguments are null.
     */
    public static void reportLeCoinPaymentFailed(String orderId, int needPayPrice, LeCoinInfo coinInfo, UserInfoBean userInfoBean, Coupon bestCoupon, String failReason) {
        AnalyticsEvent payFailedEvent = Analytics.newEvent("event_intermodal_sdk_le_coin_payment_failed");
        payFailedEvent.put("pay_order_id", orderId);
        payFailedEvent.put("pay_price", needPayPrice);
        payFailedEvent.put("reason", failReason);
        if (coinInfo != null) {
            payFailedEvent.put("remaining_le_coins_new", coinInfo.remainingLeCoins);
            payFailedEvent.put("remaining_le_coin_account_new", coinInfo.leCoinBaseNum);
            payFailedEvent.put("remaining_gift_account_new", coinInfo.leCoinAwardNum);
        }
        if (userInfoBean != null) {
            payFailedEvent.put("leprice", userInfoBean.payAmount);
        }
        if (bestCoupon != null) {
            payFailedEvent.put("voucherquota", PayChannelUtils.calcDiscount(needPayPrice, bestCoupon));
            payFailedEvent.put("instantiation_id", bestCoupon.startValidTime);
            payFailedEvent.put("coupon_id", bestCoupon.baseCouponId);
        }
        payFailedEvent.send();
    }

    /**
     * Empty or null grade, paramLong1 and happyCoin are left out rather than sent blank. The
     * price, members_pay_type and source keys are sent whenever payOrder is non-null.
     */
    public static void reportAdFreePaySuccess(String channelOrderId, PayOrder payOrder) {
        AnalyticsEvent adFreePaySuccess = Analytics.newEvent("event_ad_free_privilege_pay_success").put("orderId", channelOrderId);
        if (payOrder != null) {
            adFreePaySuccess.put("price", payOrder.price);
            if (!TextUtils.isEmpty(payOrder.grade)) {
                adFreePaySuccess.put("grade", payOrder.grade);
            }
            if (!TextUtils.isEmpty(payOrder.paramLong1)) {
                adFreePaySuccess.put("membercenter_type", payOrder.paramLong1);
            }
            if (!TextUtils.isEmpty(payOrder.happyCoin)) {
                adFreePaySuccess.put("happy_coin", payOrder.happyCoin);
            }
            adFreePaySuccess.put("members_pay_type", payOrder.payType);
            adFreePaySuccess.put("source", "外部安装sdk支付");
        }
        adFreePaySuccess.send();
    }

    public static void reportAdFreePayFailed(String channelOrderId, PayOrder payOrder, String failReason) {
        AnalyticsEvent adFreePayFailed = Analytics.newEvent("event_ad_free_privilege_pay_failed").put("orderId", channelOrderId);
        if (payOrder != null) {
            adFreePayFailed.put("price", payOrder.price);
            if (!TextUtils.isEmpty(payOrder.grade)) {
                adFreePayFailed.put("grade", payOrder.grade);
            }
            if (!TextUtils.isEmpty(payOrder.paramLong1)) {
                adFreePayFailed.put("membercenter_type", payOrder.paramLong1);
            }
            if (!TextUtils.isEmpty(payOrder.happyCoin)) {
                adFreePayFailed.put("happy_coin", payOrder.happyCoin);
            }
            adFreePayFailed.put("members_pay_type", payOrder.payType);
            // The reason is inside the payOrder check, so a failure with a null payOrder is sent
            // without any reason key.
            adFreePayFailed.put("source", "外部安装sdk支付");
            adFreePayFailed.put("reason", failReason);
        }
        adFreePayFailed.send();
    }

    /**
     * Prices and order ids here are passed as strings, unlike the int prices in the le coin
     * events.
     */
    public static void reportPay(String payType, String orderId, String originTotalPrice, String instantiationId) {
        Analytics.newEvent("event_intermodal_sdk_pay").put("pay_type", payType).put("pay_order_id", orderId).put("pay_price", originTotalPrice).put("instantiation_id", instantiationId).send();
    }

    public static void reportPaySuccess(String payType, String orderId, String originTotalPrice, String instantiationId, int voucherQuota, int payFrom) {
        Analytics.newEvent("event_intermodal_sdk_pay_success").put("pay_type", payType).put("pay_order_id", orderId).put("pay_price", originTotalPrice).put("instantiation_id", instantiationId).put("voucherQuota", voucherQuota).put("pay_from", payFrom).send();
    }

    public static void reportPayFail(String payType, String orderId, String originTotalPrice, String instantiationId, int voucherQuota, int errCode, String errMsg, int payFrom) {
        Analytics.newEvent("event_intermodal_sdk_pay_fail").put("pay_type", payType).put("pay_order_id", orderId).put("pay_price", originTotalPrice).put("instantiation_id", instantiationId).put("pay_from", payFrom).put("voucherQuota", voucherQuota).put("err_code", errCode).put("err_msg", errMsg).send();
    }

    public static void reportLeCoinRechargeResult(boolean success, String result) {
        // The reason key is sent for success as well as failure.
        Analytics.newEvent("event_intermodal_sdk_le_coin_recharge_result").put("result", success ? "success" : "fail").put("reason", result).send();
    }

    public static void reportPayPanelShow() {
        Analytics.newEvent("event_intermodal_sdk_pay_panel_show").send();
    }

    public static void reportDontUseCouponClick() {
        Analytics.newEvent("event_intermodal_sdk_dont_use_coupon_button_click").send();
    }

    public static void reportAdFreePayViewShow(String channelOrderId, PayOrder payOrder) {
        AnalyticsEvent adFreePayViewShow = Analytics.newEvent("event_show_ad_free_privilege_pay_view").put("orderId", channelOrderId);
        if (payOrder != null) {
            adFreePayViewShow.put("price", payOrder.price);
            if (!TextUtils.isEmpty(payOrder.grade)) {
                adFreePayViewShow.put("grade", payOrder.grade);
            }
            if (!TextUtils.isEmpty(payOrder.paramLong1)) {
                adFreePayViewShow.put("membercenter_type", payOrder.paramLong1);
            }
            if (!TextUtils.isEmpty(payOrder.happyCoin)) {
                adFreePayViewShow.put("happy_coin", payOrder.happyCoin);
            }
            adFreePayViewShow.put("members_pay_type", payOrder.payType);
            adFreePayViewShow.put("source", "外部安装sdk支付");
        }
        adFreePayViewShow.send();
    }
}
