/*
 * Wraps the order server's endpoints used by the payment flow. Most calls go through
 * PayOrderRemote, and the rest post directly with HttpClient to paths built once when the class
 * loads. Each method is asynchronous and reports through a Callback, mostly via the inherited
 * dispatchError and dispatchResult. A few unpack the response themselves where the payload needs a
 * check. refreshPayWays also stores the filtered pay-way list in PayChannelState and reuses it on
 * later calls.
 */
package com.meta.android.mpg.mix.order;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.pay.OrderStatus;
import com.meta.android.mpg.mix.bean.PayOrderBean;
import com.meta.android.mpg.mix.pay.PayPollConfig;
import com.meta.android.mpg.mix.bean.DefaultDispatcher;
import com.meta.android.mpg.mix.bean.MemberParam;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.coupon2.Coupon;
import com.meta.android.mpg.mix.coupon2.CouponList;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.order2.ChannelParam;
import com.meta.android.mpg.mix.params.ApiPathBuilder;
import com.meta.android.mpg.mix.util2.SdkInfo;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOrderApi extends DefaultDispatcher {
    private static final String signPath = ApiPathBuilder.build("order/v1/compat/generate/sign");
    private static final String queryPayPath = ApiPathBuilder.build("order/v1/pay/query");
    private static final String realNameCheckPath;
    /**
     * Each PayOrderApi owns its own PayOrderRemote. PaymentManager holds a single PayOrderApi.
     */
    private PayOrderRemote remote = new PayOrderRemote();

    static {
        // the cancel-order path is built but not kept
        ApiPathBuilder.build("combine/order/v1/compat/cancelorder");
        realNameCheckPath = ApiPathBuilder.build("order/v1/realname/check");
    }

    /**
     * Asks for the channel-specific parameters of an already created order for the given pay way.
     * PaymentManager passes them to the PayChannel it starts.
     */
    public void fetchChannelParam(int channel, PayOrderBean order, Callback<ChannelParam> callback) {
        remote.fetchChannelParam(channel, order, new HttpCallback<ResponseResult<ChannelParam>>() {
            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ResponseResult<ChannelParam> resp) {
                dispatchResult(callback, resp);
            }
        });
    }

    public void fetchCoupons(Callback<List<Coupon>> callback) {
        remote.fetchCoupons(new HttpCallback<ResponseResult<CouponList>>() {
            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ResponseResult<CouponList> couponListResponseResult) {
                // A null response or null data is passed on as a null coupons list, as is a missing
                // list, so the caller always hears back.
                if (callback != null) {
                    callback.onSuccess(couponListResponseResult == null || couponListResponseResult.data == null
                            ? null : couponListResponseResult.data.coupons);
                }
            }
        });
    }

    /**
     * Builds the member order request from MemberParam. amount, payAmount and productPrice all
     * carry request.price, because no coupon is applied on this path.
     */
    public void createOrder(final MemberParam request, Callback<PayOrderBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("amount", request.price);
        params.put("productCode", request.productCode);
        params.put("productName", request.productName);
        params.put("count", request.productCount);
        params.put("payAmount", request.price);
        // The nonce joins the product code and the current millisecond time, e.g. code "vip" at
        // 123 ms gives "vip123".
        params.put("nonce", request.productCode + System.currentTimeMillis());
        params.put("appKey", SdkCore.getInstance().getAppId());
        // Here the extra data goes under attachJson, while createPayOrder sends it as cpExtra.
        params.put("attachJson", request.cpExtra);
        params.put("productPrice", request.price);
        params.put("sdkVersion", SdkInfo.getSdkVersion());
        // The scene code comes from the request, unlike createPayOrder, which fixes it.
        params.put("sceneCode", request.sceneCode);
        remote.createOrder(params, new HttpCallback<ResponseResult<PayOrderBean>>() {
            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ResponseResult<PayOrderBean> resp) {
                dispatchResult(callback, resp);
            }
        });
    }

    public void createPayOrder(PayInfo payInfo, Coupon coupon, Callback<PayOrderBean> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("amount", payInfo.getPrice());
        param.put("productCode", payInfo.getProductCode());
        param.put("productName", payInfo.getProductName());
        param.put("count", payInfo.getProductCount());
        param.put("cpOrderId", payInfo.getCpOrderId());
        // payAmount is the price after the coupon is applied. amount and productPrice stay at the
        // undiscounted price.
        param.put("payAmount", PayChannelUtils.calcPayPrice(payInfo.getPrice(), coupon));
        // Unlike createOrder, the nonce here is only the millisecond time, sent as a number rather
        // than a string.
        param.put("nonce", System.currentTimeMillis());
        param.put("appKey", SdkCore.getInstance().getAppId());
        param.put("cpExtra", payInfo.getCpExtra());
        // couponCode is sent only when a coupon is chosen. Without one, calcPayPrice receives
        // null.
        if (coupon != null) {
            param.put("couponCode", coupon.couponId);
        }
        param.put("productPrice", payInfo.getPrice());
        param.put("sdkVersion", SdkInfo.getSdkVersion());
        // The scene code is fixed for this path, whatever the PayInfo holds.
        param.put("sceneCode", "100");
        remote.createPayOrder(param, new HttpCallback<ResponseResult<PayOrderBean>>() {
            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ResponseResult<PayOrderBean> resp) {
                dispatchResult(callback, resp);
            }
        });
    }


    /**
     * Posts straight to the query path instead of going through PayOrderRemote.
     * responseResult.data is handed on as it is, without looking at the result code.
     */
    public void queryPayStatus(String orderCode, Callback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", orderCode);
        HttpClient.getInstance().post(queryPayPath, params, new HttpCallback<ResponseResult<Boolean>>() {
            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onSuccess(ResponseResult<Boolean> responseResult) {
                if (callback != null) {
                    callback.onSuccess(responseResult.data);
                }
            }
        });
    }

    /**
     * Real-name verification. Success is reported as true, so callers only need to know that
     * onSuccess was reached.
     */
    public void checkRealName(String name, String idCard, Callback<Boolean> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("realName", name);
        param.put("cardNo", idCard);
        HttpClient.getInstance().post(realNameCheckPath, param, new HttpCallback<ResponseResult<Boolean>>() {
            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onSuccess(ResponseResult<Boolean> resp) {
                // Success is reported only when data is true. Any other result, including false,
                // goes through onFailure with the server's code and message. If data is null,
                // unboxing it throws. When callback is null, the else branch still runs and
                // onFailure then does nothing.
                if (callback != null && resp.data) {
                    callback.onSuccess(true);
                } else {
                    onFailure(resp.code, resp.message);
                }
            }
        });
    }

    /**
     * Posts the map with an empty header map and hands the raw ResponseResult to the caller, which
     * must judge the result code itself. PaymentManager.signPayParams does that.
     */
    public void signPayParams(Map<String, Object> map, HttpCallback<ResponseResult<Map<String, String>>> callback) {
        Map<String, String> headers = new HashMap<>();
        HttpClient.getInstance().post(signPath, headers, map, callback);
    }

    /**
     * Loads the polling configuration for payment status and forwards it through the standard
     * dispatch.
     */
    public void fetchPayConfig(Callback<PayPollConfig> callback) {
        remote.fetchPayConfig(new HttpCallback<ResponseResult<PayPollConfig>>() {
            @Override
            public void onFailure(int code, String message) {
                dispatchError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<PayPollConfig> resp) {
                dispatchResult(callback, resp);
            }
        });
    }

    /**
     * Loads the status of one order by its code.
     */
    public void fetchOrderInfo(String orderCode, Callback<OrderStatus> callback) {
        remote.fetchOrderInfo(orderCode, new HttpCallback<ResponseResult<OrderStatus>>() {
            @Override
            public void onFailure(int code, String msg) {
                dispatchError(callback, code, msg);
            }

            @Override
            public void onSuccess(ResponseResult<OrderStatus> resp) {
                dispatchResult(callback, resp);
            }
        });
    }

    /**
     * Serves the cached list whenever it is non-empty. Otherwise it fetches, filters through
     * PayChannelUtils.filterSupportedTypes and caches the result. For example, if the server
     * returns [32, 99] and the filter keeps 32, the cache becomes [32] and the caller receives
     * that same list object, not a copy.
     */
    public void refreshPayWays(Callback<List<Integer>> callback) {
        if (!PayChannelState.getInstance().supportedTypes.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(PayChannelState.getInstance().supportedTypes);
            }
            return;
        }
        remote.refreshPayWays(new HttpCallback<ResponseResult<List<Integer>>>() {
            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            @Override
            public void onSuccess(ResponseResult<List<Integer>> resp) {
                // A missing or empty server list fails with 1001 and leaves the cache untouched,
                // so the next call tries the server again.
                if (resp == null || resp.data == null || resp.data.isEmpty()) {
                    if (callback != null) {
                        callback.onFailure(1001, "not support pay way");
                    }
                    return;
                }

                // The list is cleared before the new types are added so that a repeated fetch
                // cannot duplicate entries.
                PayChannelState.getInstance().supportedTypes.clear();
                PayChannelState.getInstance().supportedTypes.addAll(PayChannelUtils.filterSupportedTypes(resp.data));
                if (!PayChannelState.getInstance().supportedTypes.isEmpty()) {
                    if (callback != null) {
                        callback.onSuccess(PayChannelState.getInstance().supportedTypes);
                    }
                } else {
                    // Every type was filtered out. The cache is now empty, so the next call
                    // fetches again.
                    if (callback != null) {
                        callback.onFailure(1001, "not support pay way");
                    }
                }
            }
        });
    }

    /**
     * Asks whether the order with this code has been paid.
     */
    public void checkOrderPaid(String orderCode, Callback<Boolean> callback) {
        remote.checkOrderPaid(orderCode, new HttpCallback<ResponseResult<Boolean>>() {
            @Override
            public void onFailure(int code, String message) {
                dispatchError(callback, code, message);
            }

            @Override
            public void onSuccess(ResponseResult<Boolean> ds) {
                dispatchResult(callback, ds);
            }
        });
    }
}
