/*
 * Singleton that drives a payment from the pay-way check through order creation to the payment
 * channel. The Activity overload of pay loads the pay ways and opens the order panel, first
 * loading recharge info when pay way 32 is offered. The MemberParam overload and takeOrder create
 * an order, fetch channel parameters for it and start the PayChannel registered for the chosen pay
 * way on the current activity. PayCallback outcomes go through notifyError and notifyPayParam,
 * both of which skip a null callback.
 */
package com.meta.android.mpg.mix.order;

import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.mix.bean.PayOrderBean;
import com.meta.android.mpg.mix.bean.MemberParam;
import com.meta.android.mpg.mix.bean.ResponseResult;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.coupon2.Coupon;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;
import com.meta.android.mpg.mix.net.HttpCallback;
import com.meta.android.mpg.mix.order2.ChannelParam;
import com.meta.android.mpg.mix.orderflow.PayFlow;
import com.meta.android.mpg.mix.pay2.PayChannel;
import com.meta.android.mpg.mix.pay2.PayChannelRegistry;
import com.meta.android.mpg.mix.pay2.PayResultListener;
import com.meta.android.mpg.mix.paypanel.OrderPanelView;
import com.meta.android.mpg.mix.recharge.ProductInfo;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.List;
import java.util.Map;

public class PaymentManager {
    private final PayOrderApi payOrderApi = new PayOrderApi();
    private final PayFlow payFlow = new PayFlow();

    private PaymentManager() {
    }


    public static PaymentManager getInstance() {
        return PaymentManager.SingletonHolder.instance;
    }

    /**
     * Without a current activity this fails with 1099 before any channel is touched. On success,
     * onPaySuccess receives the order code from the channel parameters together with the status of
     * the order as it was when it was created.
     */
    private void payViaChannel(final int payWay, final int status, final ChannelParam param, final PayCallback callback) {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) {
            notifyError(callback, 1099, "current activity is null");
            return;
        }
        // The channel implementation is picked by the numeric pay way from the registry.
        final PayChannel handler = PayChannelRegistry.getChannel(payWay);
        handler.pay(activity, param, new PayResultListener() {
            @Override
            public void onResult(boolean success, int code, String msg) {
                if (success) {
                    PaymentManager.this.notifyPayParam(callback, param.orderCode, status);
                } else {
                    PaymentManager.this.notifyError(callback, code, msg);
                }
            }
        });
        // onExtraUpdated fires right after pay() is started, which may be before onResult arrives.
        if (callback != null) {
            callback.onExtraUpdated(handler, param.orderCode);
        }
    }

    /**
     * orderBean.status is captured here so that the success report carries the created order's
     * status rather than anything from the channel response.
     */
    private void requestChannelParam(final int payWay, PayOrderBean payOrderBean, final PayCallback callback) {
        final PayOrderBean orderBean = payOrderBean;
        payOrderApi.fetchChannelParam(payWay, payOrderBean, new Callback<ChannelParam>() {
            @Override
            public void onSuccess(ChannelParam param) {
                if (param != null) {
                    PaymentManager.this.payViaChannel(payWay, orderBean.status, param, callback);
                } else {
                    PaymentManager.this.notifyError(callback, 1099, "prepare pay channelPayParam is null");
                }

            }

            @Override
            public void onFailure(int code, String error) {
                PaymentManager.this.notifyError(callback, code, error);
            }
        });
    }

    /**
     * A null payChannels list opens nothing and calls no callback.
     */
    private void dispatchByChannels(Activity activity, PayInfo payInfo, com.meta.android.mpg.mix.paycallback.PayCallback payCallback, List<Integer> payChannels) {
        if (payChannels != null) {
            // pay way 32 first loads recharge info before opening the order page
            if (payChannels.contains(32)) {
                payViaChannelGateway(activity, payInfo, payCallback);
            } else {
                // Without pay way 32 the panel opens with null recharge info.
                OrderPanelView.show(activity, payInfo, null, payCallback);
            }
        }
    }

    private void notifyError(PayCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    private void notifyPayParam(PayCallback callback, String payParam, int status) {
        if (callback != null) {
            callback.onPaySuccess(payParam, status);
        }

    }

    /**
     * The panel opens only after PayFlow returns the recharge info, from inside that callback.
     */
    private void payViaChannelGateway(final Activity activity, final PayInfo payInfo, final com.meta.android.mpg.mix.paycallback.PayCallback payCallback) {
        this.payFlow.start(payInfo, new PayFlow.Callback() {
            @Override
            public void onResult(ProductInfo rechargeInfo) {
                OrderPanelView.show(activity, payInfo, rechargeInfo, payCallback);
            }
        });
    }

    /**
     * Public entry for a game payment. Every outcome is passed to the paycallback.PayCallback,
     * either by the order panel or here when the pay ways cannot be loaded.
     */
    public void pay(final Activity activity, final PayInfo payInfo, final com.meta.android.mpg.mix.paycallback.PayCallback payCallback) {
        this.payOrderApi.refreshPayWays(new Callback<List<Integer>>() {
            @Override
            public void onSuccess(List<Integer> payChannels) {
                PaymentManager.this.dispatchByChannels(activity, payInfo, payCallback, payChannels);
            }

            @Override
            public void onFailure(int code, String error) {
                // payCallback is not null-checked here, unlike the PayCallback paths.
                payCallback.onResult(code, error);
            }
        });
    }

    /**
     * Fetches the le-coin balance again and then calls back once.
     */
    public void refreshBalance(PayFlow.Callback callback) {
        this.payFlow.start(callback);
    }

    /**
     * Member purchase: the order is created first, and request.payChannel then picks the channel
     * used for payment.
     */
    public void pay(final MemberParam request, final PayCallback callback) {
        this.payOrderApi.createOrder(request, new Callback<PayOrderBean>() {
            @Override
            public void onSuccess(PayOrderBean payOrderBean) {
                if (payOrderBean != null) {
                    PaymentManager.this.requestChannelParam(request.payChannel, payOrderBean, callback);
                } else {
                    PaymentManager.this.notifyError(callback, 1099, "create self order payOrderBean is null");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                PaymentManager.this.notifyError(callback, code, error);
            }
        });
    }

    /**
     * An order that comes back with a non-empty code and status 0 is reported as success at once,
     * with no channel step. For example, code "A1" with status 0 gives onPaySuccess("A1", 0),
     * while status 1 goes on through requestChannelParam and payViaChannel.
     */
    public void takeOrder(PayInfo payInfo, final int payChannel, Coupon coupon, final PayCallback callback) {
        this.createPayOrder(payInfo, coupon, new Callback<PayOrderBean>() {
            @Override
            public void onFailure(int code, String error) {
                PaymentManager.this.notifyError(callback, code, error);
            }

            @Override
            public void onSuccess(PayOrderBean payOrderBean) {
                if (payOrderBean != null) {
                    if (!TextUtils.isEmpty(payOrderBean.orderCode) && payOrderBean.status == 0) {
                        PaymentManager.this.notifyPayParam(callback, payOrderBean.orderCode, 0);
                    } else {
                        PaymentManager.this.requestChannelParam(payChannel, payOrderBean, callback);
                    }
                } else {
                    PaymentManager.this.notifyError(callback, 1099, "take order payOrderBean is null");
                }

            }
        });
    }

    /**
     * Plain delegation. takeOrder depends on this method for creating the order.
     */
    public void createPayOrder(PayInfo payInfo, Coupon coupon, Callback<PayOrderBean> callback) {
        this.payOrderApi.createPayOrder(payInfo, coupon, callback);
    }

    public void queryPayStatus(String orderCode, Callback<Boolean> callback) {
        this.payOrderApi.queryPayStatus(orderCode, callback);
    }

    public void verifyRealName(String name, String idCard, Callback<Boolean> callback) {
        this.payOrderApi.checkRealName(name, idCard, callback);
    }

    /**
     * Adapts the raw HTTP callback of PayOrderApi.signPayParams to a Callback that receives the
     * signed string map.
     */
    public void signPayParams(Map<String, Object> map, final Callback<Map<String, String>> callback) {
        this.payOrderApi.signPayParams(map, new HttpCallback<ResponseResult<Map<String, String>>>() {
            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onSuccess(ResponseResult<Map<String, String>> mapResponseResult) {
                // With a null callback the response is ignored. Otherwise the result code decides
                // between onSuccess and onFailure, even though the HTTP call itself succeeded.
                if (callback == null) {
                    return;
                }

                if (mapResponseResult.isSuccess()) {
                    callback.onSuccess(mapResponseResult.data);
                } else {
                    callback.onFailure(mapResponseResult.code, mapResponseResult.message);
                }

            }
        });
    }

    /**
     * Holder idiom: instance is built the first time getInstance touches this class, and the JVM's
     * class initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final PaymentManager instance = new PaymentManager();

        private SingletonHolder() {
        }
    }

    /**
     * Exactly one of onFailure or onPaySuccess ends a flow. onExtraUpdated may come earlier, once
     * a channel handler has been started.
     */
    public interface PayCallback {
        void onFailure(int code, String message);

        void onExtraUpdated(PayChannel channel, String payParam);

        void onPaySuccess(String payParam, int status);
    }
}
