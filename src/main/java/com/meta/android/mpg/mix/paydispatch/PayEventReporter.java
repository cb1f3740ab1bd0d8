/*
 * Static helpers that each build one analytics event with EventReporter.newEvent, attach
 * parameters through addParam and send it at once; nothing is stored between calls. The pay-out
 * and le coin result events share a parameter group: coin balances, the recharge price and coupon
 * values, each group added only when its object is non-null, with the coupon discount taken from
 * PayChannelUtils.calcDiscount. The ad-free privilege events read their values from a PayOrder and
 * leave out empty string fields. The generic pay, success and fail events pass their already
 * formatted strings straight through.
 */
package com.meta.android.mpg.mix.paydispatch;

import android.text.TextUtils;

import com.meta.android.mpg.mix.analytics2.EventReporter;
import com.meta.android.mpg.mix.analytics2.EventBuilder;
import com.meta.android.mpg.mix.order.PayChannelUtils;
import com.meta.android.mpg.mix.recharge.LeCoinInfo;
import com.meta.android.mpg.mix.recharge.ProductInfo;
import com.meta.android.mpg.mix.coupon2.Coupon;
import com.meta.android.mpg.mix.bean.PayOrder;

public class PayEventReporter {
    public static void reportChooseCouponPageShow() {
        EventReporter.newEvent("event_intermodal_sdk_choose_coupon_page_show").send();
    }

    /**
     * pay_type is the int channel type here, while reportPay, reportPaySuccess and reportPayFail
     * send pay_type as a String.
     */
    public static void reportPayChannelClick(int curPayChannelType) {
        EventReporter.newEvent("event_intermodal_sdk_pay_channel_click").addParam("pay_type", curPayChannelType).send();
    }

    /**
     * pay_price is the needPayPrice passed in, before any coupon. Only determination_of_le_coin
     * uses the amount after PayChannelUtils.calcPayAmount applies the recharge info and coupon.
     */
    public static void reportPayOut(int payChannelType, int needPayPrice, LeCoinInfo coinInfo, ProductInfo rechargeInfo, Coupon bestCoupon) {
        EventBuilder payOutEvent = EventReporter.newEvent("event_intermodal_sdk_pay_out");
        payOutEvent.addParam("pay_type", payChannelType);
        payOutEvent.addParam("pay_price", needPayPrice);
        if (coinInfo != null) {
            payOutEvent.addParam("remaining_le_coins_new", coinInfo.balance);
            payOutEvent.addParam("remaining_le_coin_account_new", coinInfo.leCoinBaseNum);
            payOutEvent.addParam("remaining_gift_account_new", coinInfo.leCoinAwardNum);
        }
        if (rechargeInfo != null) {
            payOutEvent.addParam("leprice", rechargeInfo.payAmount);
        }
        // The le coin determination needs both the coin balance and the recharge info, so it is
        // skipped unless both are non-null. A null bestCoupon still reaches calcPayAmount
        // here.
        if (!(coinInfo == null || rechargeInfo == null)) {
            int actuallyNeedPayPrice = PayChannelUtils.calcPayAmount(needPayPrice, rechargeInfo, bestCoupon);
            long remainingLeCoins = coinInfo == null ? 0 : coinInfo.balance;
            // 1 when the remaining le coins cover the price, otherwise 2
            int payType = 2;
            // The balance must also be positive. Price 600 with balance 1000 gives 1. Price 1200
            // with balance 1000 gives 2. Price 0 with balance 0 also gives 2, because of the
            // second condition.
            if (actuallyNeedPayPrice <= remainingLeCoins && remainingLeCoins > 0) {
                payType = 1;
            }
            payOutEvent.addParam("determination_of_le_coin", payType);
        }
        // voucherquota is the discount worked out from the original needPayPrice, and
        // instantiation_id carries the coupon's startValidTime field.
        if (bestCoupon != null) {
            payOutEvent.addParam("voucherquota", PayChannelUtils.calcDiscount(needPayPrice, bestCoupon));
            payOutEvent.addParam("instantiation_id", bestCoupon.startValidTime);
        }
        payOutEvent.send();
    }

    public static void reportPayPanelClick(String areaType) {
        EventReporter.newEvent("event_intermodal_sdk_pay_panel_click").addParam("area", areaType).send();
    }

    public static void reportPayInvoke(String channelOrderId, int needPayPrice) {
        EventReporter.newEvent("event_intermodal_sdk_pay_invoke").addParam("pay_order_id", channelOrderId).addParam("pay_price", needPayPrice).send();
    }

    /**
     * Carries the same coin, recharge and coupon parameters as reportPayOut, but has no
     * determination_of_le_coin and adds coupon_id when a coupon is present.
     */
    public static void reportLeCoinPaymentSuccess(String orderId, int needPayPrice, LeCoinInfo coinInfo, ProductInfo rechargeInfo, Coupon bestCoupon) {
        EventBuilder paySuccessEvent = EventReporter.newEvent("event_intermodal_sdk_le_coin_payment_success");
        paySuccessEvent.addParam("pay_order_id", orderId);
        paySuccessEvent.addParam("pay_price", needPayPrice);
        if (coinInfo != null) {
            paySuccessEvent.addParam("remaining_le_coins_new", coinInfo.balance);
            paySuccessEvent.addParam("remaining_le_coin_account_new", coinInfo.leCoinBaseNum);
            paySuccessEvent.addParam("remaining_gift_account_new", coinInfo.leCoinAwardNum);
        }
        if (rechargeInfo != null) {
            paySuccessEvent.addParam("leprice", rechargeInfo.payAmount);
        }
        if (bestCoupon != null) {
            paySuccessEvent.addParam("voucherquota", PayChannelUtils.calcDiscount(needPayPrice, bestCoupon));
            paySuccessEvent.addParam("instantiation_id", bestCoupon.startValidTime);
            paySuccessEvent.addParam("coupon_id", bestCoupon.baseCouponId);
        }
        paySuccessEvent.send();
    }

    public static void reportLeCoinPaymentFailed(String orderId, int needPayPrice, LeCoinInfo coinInfo, ProductInfo rechargeInfo, Coupon bestCoupon, String failReason) {
        EventBuilder payFailedEvent = EventReporter.newEvent("event_intermodal_sdk_le_coin_payment_failed");
        payFailedEvent.addParam("pay_order_id", orderId);
        payFailedEvent.addParam("pay_price", needPayPrice);
        // reason is added before the optional groups, whatever the other arguments are.
        payFailedEvent.addParam("reason", failReason);
        if (coinInfo != null) {
            payFailedEvent.addParam("remaining_le_coins_new", coinInfo.balance);
            payFailedEvent.addParam("remaining_le_coin_account_new", coinInfo.leCoinBaseNum);
            payFailedEvent.addParam("remaining_gift_account_new", coinInfo.leCoinAwardNum);
        }
        if (rechargeInfo != null) {
            payFailedEvent.addParam("leprice", rechargeInfo.payAmount);
        }
        if (bestCoupon != null) {
            payFailedEvent.addParam("voucherquota", PayChannelUtils.calcDiscount(needPayPrice, bestCoupon));
            payFailedEvent.addParam("instantiation_id", bestCoupon.startValidTime);
            payFailedEvent.addParam("coupon_id", bestCoupon.baseCouponId);
        }
        payFailedEvent.send();
    }

    public static void reportAdFreePaySuccess(String channelOrderId, PayOrder payOrder) {
        // orderId is attached when the event is created, so with a null payOrder the event carries
        // only orderId.
        EventBuilder adFreePaySuccess = EventReporter.newEvent("event_ad_free_privilege_pay_success").addParam("orderId", channelOrderId);
        if (payOrder != null) {
            adFreePaySuccess.addParam("price", payOrder.price);
            // TextUtils.isEmpty is true for both null and "", so grade, paramLong1 and happyCoin
            // are dropped in either case. price and payType are added whenever payOrder is
            // non-null.
            if (!TextUtils.isEmpty(payOrder.grade)) {
                adFreePaySuccess.addParam("grade", payOrder.grade);
            }
            if (!TextUtils.isEmpty(payOrder.paramLong1)) {
                adFreePaySuccess.addParam("membercenter_type", payOrder.paramLong1);
            }
            if (!TextUtils.isEmpty(payOrder.happyCoin)) {
                adFreePaySuccess.addParam("happy_coin", payOrder.happyCoin);
            }
            adFreePaySuccess.addParam("members_pay_type", payOrder.payType);
            // The same fixed source label is sent by all three ad-free events.
            adFreePaySuccess.addParam("source", "外部安装sdk支付");
        }
        adFreePaySuccess.send();
    }

    public static void reportAdFreePayFailed(String channelOrderId, PayOrder payOrder, String failReason) {
        EventBuilder adFreePayFailed = EventReporter.newEvent("event_ad_free_privilege_pay_failed").addParam("orderId", channelOrderId);
        if (payOrder != null) {
            adFreePayFailed.addParam("price", payOrder.price);
            if (!TextUtils.isEmpty(payOrder.grade)) {
                adFreePayFailed.addParam("grade", payOrder.grade);
            }
            if (!TextUtils.isEmpty(payOrder.paramLong1)) {
                adFreePayFailed.addParam("membercenter_type", payOrder.paramLong1);
            }
            if (!TextUtils.isEmpty(payOrder.happyCoin)) {
                adFreePayFailed.addParam("happy_coin", payOrder.happyCoin);
            }
            adFreePayFailed.addParam("members_pay_type", payOrder.payType);
            adFreePayFailed.addParam("source", "外部安装sdk支付");
            // reason sits inside the payOrder check, so a failure reported with a null payOrder
            // sends no reason at all.
            adFreePayFailed.addParam("reason", failReason);
        }
        adFreePayFailed.send();
    }

    /**
     * All values are Strings and go through unchanged, so the caller must format the price.
     */
    public static void reportPay(String payType, String orderId, String originTotalPrice, String instantiationId) {
        EventReporter.newEvent("event_intermodal_sdk_pay").addParam("pay_type", payType).addParam("pay_order_id", orderId).addParam("pay_price", originTotalPrice).addParam("instantiation_id", instantiationId).send();
    }

    public static void reportPaySuccess(String payType, String orderId, String originTotalPrice, String instantiationId, int voucherQuota, int payFrom) {
        // Compared with reportPay, this adds the int voucherQuota and pay_from; the param key is
        // spelled voucherQuota here but voucherquota in the le coin events.
        EventReporter.newEvent("event_intermodal_sdk_pay_success").addParam("pay_type", payType).addParam("pay_order_id", orderId).addParam("pay_price", originTotalPrice).addParam("instantiation_id", instantiationId).addParam("voucherQuota", voucherQuota).addParam("pay_from", payFrom).send();
    }

    public static void reportPayFail(String payType, String orderId, String originTotalPrice, String instantiationId, int voucherQuota, int errCode, String errMsg, int payFrom) {
        // Compared with reportPaySuccess, this adds err_code and err_msg.
        EventReporter.newEvent("event_intermodal_sdk_pay_fail").addParam("pay_type", payType).addParam("pay_order_id", orderId).addParam("pay_price", originTotalPrice).addParam("instantiation_id", instantiationId).addParam("pay_from", payFrom).addParam("voucherQuota", voucherQuota).addParam("err_code", errCode).addParam("err_msg", errMsg).send();
    }

    public static void reportLeCoinRechargeResult(boolean success, String result) {
        // The boolean becomes the string "success" or "fail", and the free-text result goes under
        // reason in both cases.
        EventReporter.newEvent("event_intermodal_sdk_le_coin_recharge_result").addParam("result", success ? "success" : "fail").addParam("reason", result).send();
    }

    public static void reportPayPanelShow() {
        EventReporter.newEvent("event_intermodal_sdk_pay_panel_show").send();
    }

    public static void reportDontUseCouponClick() {
        EventReporter.newEvent("event_intermodal_sdk_dont_use_coupon_button_click").send();
    }

    public static void reportAdFreePayViewShow(String channelOrderId, PayOrder payOrder) {
        // Sends the same parameters as reportAdFreePaySuccess under the view-show event name, with
        // no reason.
        EventBuilder adFreePayViewShow = EventReporter.newEvent("event_show_ad_free_privilege_pay_view").addParam("orderId", channelOrderId);
        if (payOrder != null) {
            adFreePayViewShow.addParam("price", payOrder.price);
            if (!TextUtils.isEmpty(payOrder.grade)) {
                adFreePayViewShow.addParam("grade", payOrder.grade);
            }
            if (!TextUtils.isEmpty(payOrder.paramLong1)) {
                adFreePayViewShow.addParam("membercenter_type", payOrder.paramLong1);
            }
            if (!TextUtils.isEmpty(payOrder.happyCoin)) {
                adFreePayViewShow.addParam("happy_coin", payOrder.happyCoin);
            }
            adFreePayViewShow.addParam("members_pay_type", payOrder.payType);
            adFreePayViewShow.addParam("source", "外部安装sdk支付");
        }
        adFreePayViewShow.send();
    }
}
