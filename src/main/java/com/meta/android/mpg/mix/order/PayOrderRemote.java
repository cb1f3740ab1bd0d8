/*
 * Each method builds a path under order/v1 with ApiPathBuilder and sends it through the shared
 * HttpClient. The callback's type argument tells HttpCallback which ResponseResult to parse the
 * body into. Order creation and the channel request use postJson, the lookups use get, and the
 * paid check uses post. No state is kept between calls, so the methods may be called in any order.
 * The exception is fetchChannelParam, which needs an order that one of the create calls has
 * already returned.
 */
package com.meta.android.mpg.mix.order;

import com.meta.android.mpg.mix.bean.PayOrderBean;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.coupon2.CouponList;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.order2.ChannelParam;
import com.meta.android.mpg.mix.params.ApiPathBuilder;
import com.meta.android.mpg.mix.pay.OrderStatus;
import com.meta.android.mpg.mix.pay.PayPollConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The order server's requests that PayOrderApi turns into results: orders, channel params,
 * coupons, pay ways, the poll config and the paid checks.
 */
class PayOrderRemote {

    /** An H5 (member or le-coin recharge) order. */
    void createOrder(Map<String, Object> params, HttpCallback<ResponseResult<PayOrderBean>> callback) {
        // This call and createPayOrder differ only in their path; the caller builds the whole
        // parameter map.
        HttpClient.getInstance().postJson(ApiPathBuilder.build("order/v1/order/create"), params, callback);
    }

    /** A game product order, with the coupon applied. */
    void createPayOrder(Map<String, Object> params, HttpCallback<ResponseResult<PayOrderBean>> callback) {
        HttpClient.getInstance().postJson(ApiPathBuilder.build("order/v1/pay/create"), params, callback);
    }

    /**
     * The order must not be null, because its orderCode is read here; channel is sent as the
     * number the caller chose.
     */
    void fetchChannelParam(int channel, PayOrderBean order, HttpCallback<ResponseResult<ChannelParam>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", order.orderCode);
        params.put("channel", channel);
        HttpClient.getInstance().postJson(ApiPathBuilder.build("order/v1/pay/channel"), params, callback);
    }

    void fetchCoupons(HttpCallback<ResponseResult<CouponList>> callback) {
        // Sends an empty parameter map, so the request carries no query values of its own.
        HttpClient.getInstance().get(ApiPathBuilder.build("order/v1/coupon/list"), new HashMap<String, Object>(), callback);
    }

    void refreshPayWays(HttpCallback<ResponseResult<List<Integer>>> callback) {
        // The result is parsed as a list of integers, one for each pay way the server offers.
        HttpClient.getInstance().get(ApiPathBuilder.build("order/v1/pay/ways"), new HashMap<String, Object>(), callback);
    }

    void fetchPayConfig(HttpCallback<ResponseResult<PayPollConfig>> callback) {
        HttpClient.getInstance().get(ApiPathBuilder.build("order/v1/pay/config"), new HashMap<String, Object>(), callback);
    }

    void fetchOrderInfo(String orderCode, HttpCallback<ResponseResult<OrderStatus>> callback) {
        HttpClient.getInstance().get(ApiPathBuilder.build("order/v1/order/info"), orderParams(orderCode), callback);
    }

    void checkOrderPaid(String orderCode, HttpCallback<ResponseResult<Boolean>> callback) {
        // Sends the same single orderCode parameter as fetchOrderInfo, but with post instead of
        // get; the answer is parsed as a Boolean.
        HttpClient.getInstance().post(ApiPathBuilder.build("order/v1/order/paid"), orderParams(orderCode), callback);
    }

    private static Map<String, Object> orderParams(String orderCode) {
        // A new map on each call holds only orderCode; a null code is stored as null, since
        // HashMap allows null values.
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", orderCode);
        return params;
    }
}
