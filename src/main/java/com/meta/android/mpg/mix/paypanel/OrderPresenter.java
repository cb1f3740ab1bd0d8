/*
 * Runs a payment panel's order flow: it holds the product config, pay info and coupon list, starts
 * an order through PaymentManager, and turns the order callbacks into view updates and event
 * reports. pay() rejects an unavailable channel or a payment already in progress, records payType,
 * clears orderNo, and hands off to startPay. Success and failure both end in handlePayResult,
 * which clears the paying flag, updates the view and reports the outcome. setPayData must run
 * before paying, and coupons come from setCoupons or loadCoupons.
 */
package com.meta.android.mpg.mix.paypanel;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.pay2.PayChannel;
import com.meta.android.mpg.mix.coupon2.Coupon;
import com.meta.android.mpg.mix.order.PayChannelState;
import com.meta.android.mpg.mix.order.PayChannelUtils;
import com.meta.android.mpg.mix.order.PayOrderApi;
import com.meta.android.mpg.mix.order.PaymentManager;
import com.meta.android.mpg.mix.orderflow.PayFlow;
import com.meta.android.mpg.mix.recharge.LeCoinInfo;
import com.meta.android.mpg.mix.recharge.ProductInfo;
import com.meta.android.mpg.mix.paydispatch.PayEventReporter;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.PrefsUtils;
import com.meta.android.mpg.mix.util2.UrlOpener;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderPresenter extends BasePresenter<OrderView> implements PayPanelContract {
    /**
     * Used only by loadCoupons to fetch the coupon list.
     */
    private final PayOrderApi orderApi;

    /**
     * Set by pay and cleared by handlePayResult and cancelPay; while it is true, pay only shows a
     * toast.
     */
    private boolean paying = false;
    /**
     * Set from onExtraUpdated so that cancelPay can stop the running payment.
     */
    PayChannel payHandle;
    private ProductInfo payConfig;

    private PayInfo payInfo;

    public ArrayList<Coupon> coupons;
    public Coupon selectedCoupon;

    /**
     * Cleared by pay() and set when onExtraUpdated fires, so a failure before the order exists is
     * reported with an empty order number.
     */
    private String orderNo = "";
    /**
     * Set by pay; every report method branches on it, and 32 routes to the le-coin reports.
     */
    private int payType;

    public OrderPresenter(OrderView mvpView) {
        super(mvpView);
        orderApi = new PayOrderApi();
        // the instance is not kept
        new PayFlow();
        coupons = new ArrayList<>();
    }

    /**
     * Price falls back to 0 without payInfo; non-32 types send the type and price as strings, the
     * coupon's display name or an empty string, and the discount from calcDiscount truncated to
     * int.
     */
    private void reportSuccess() {
        int price = payInfo != null ? payInfo.getPrice() : 0;
        if (payType == 32) {
            PayEventReporter.reportLeCoinPaymentSuccess(orderNo, price, PayChannelState.getInstance().channelInfo, payConfig, selectedCoupon);
        } else {
            PayEventReporter.reportPaySuccess(String.valueOf(payType),
                    orderNo, String.valueOf(price), selectedCoupon == null ? "" : selectedCoupon.displayName,
                    (int) PayChannelUtils.calcDiscount(price, selectedCoupon), 1);
        }
    }

    /**
     * Returns the first coupon in list order whose isAvailable(price) holds, or null when none
     * applies or the list is empty.
     */
    private Coupon findCoupon(int price, List<Coupon> coupons) {
        Coupon result = null;
        for (Coupon coupon : coupons) {
            if (coupon.isAvailable(price)) {
                result = coupon;
                break;
            }
        }
        return result;
    }

    /**
     * Code 0 is success; on failure the view gets the real code but the report always carries 8.
     * paying is cleared before the view runs refreshPayViews, so that refresh sees the payment as
     * finished.
     */
    private void handlePayResult(int code, String message) {
        paying = false;
        if (code == 0) {
            if (view != null) {
                view.onPaySuccess();
            }
            reportSuccess();
        } else {
            if (view != null) {
                view.showPayResult(code, message);
            }
            reportError(8, message);
        }

        if (view != null) {
            view.refreshPayViews();
        }
    }

    /**
     * true becomes code 0 with message "success", replacing the given text; false becomes code 8
     * and keeps the message, so onPaySuccess with a nonzero amount ends as (0, "success").
     */
    private void handlePayResult(boolean payState, String message) {
        int code;
        if (payState) {
            code = 0;
            message = "success";
        } else {
            code = 8;
        }
        handlePayResult(code, message);
    }

    /**
     * The start report is sent before takeOrder; without payInfo no order is made, and the failure
     * path still clears paying.
     */
    private void startPay(final int payType) {
        if (payInfo != null) {
            reportPayStatus();
            PaymentManager.getInstance()
                    .takeOrder(payInfo, payType, selectedCoupon, new PaymentManager.PayCallback() {
                        @Override
                        public void onExtraUpdated(PayChannel payHandle, String orderNo) {
                            // Order reports from here on carry this number instead of the empty
                            // one set by pay.
                            OrderPresenter.this.orderNo = orderNo;
                            OrderPresenter.this.payHandle = payHandle;
                        }

                        @Override
                        public void onPaySuccess(String message, int amount) {
                            PrefsUtils.putBoolean(AppContext.getContext(), "key_need_refresh_svip", true);
                            // A zero amount passes code 0 with its own fixed message rather than
                            // the "success" text of the boolean overload.
                            if (amount == 0) {
                                handlePayResult(0, "\u652f\u4ed8\u6210\u529f\uff0c\u652f\u4ed80\u5143");
                            } else {
                                handlePayResult(true, "");
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // The view sees the channel's own code, while the report through
                            // handlePayResult uses 8.
                            if (view != null) {
                                view.showPayError(code, message);
                            }
                            handlePayResult(false, message);
                        }
                    });
        } else {
            handlePayResult(false, "\u5f00\u59cb\u521b\u5efa\u8ba2\u5355\uff0c\u652f\u4ed8\u53c2\u6570\u4e3a\u7a7a");
        }
    }

    private void reportPayStatus() {
        int price = payInfo != null ? payInfo.getPrice() : 0;
        PayEventReporter.reportPay(String.valueOf(payType),
                orderNo, String.valueOf(price), selectedCoupon == null ? "" : selectedCoupon.displayName);
    }

    /**
     * Only payType 2 can be refused, when UrlOpener.isWeixinInstalled returns false; every other
     * type passes.
     */
    private boolean isChannelAvailable(int payType) {
        return !(payType == 2 && !UrlOpener.isWeixinInstalled(AppContext.getContext()));
    }

    private void reportError(int code, String message) {
        int price = payInfo != null ? payInfo.getPrice() : 0;
        if (payType == 32) {
            PayEventReporter.reportLeCoinPaymentFailed(orderNo, price, PayChannelState.getInstance().channelInfo, payConfig, selectedCoupon, message);
        } else {
            PayEventReporter.reportPayFail(String.valueOf(payType),
                    orderNo, String.valueOf(price), selectedCoupon == null ? "" : selectedCoupon.displayName,
                    (int) PayChannelUtils.calcDiscount(price, selectedCoupon), code, message, 1);
        }
    }

    /**
     * For 32 no order is started; the view is only told whether the balance covers the price. For
     * example, price 50 with balance 50 is sufficient, but price 0 with balance 0 is not, because
     * balance must be positive. Missing channel info counts as a balance of 0.
     */
    public void payWithBalanceCheck(int payType) {
        if (payType == 32) {
            LeCoinInfo coinInfo = PayChannelState.getInstance().channelInfo;
            long balance = coinInfo == null ? 0 : coinInfo.balance;
            // Both sides in le-coins, as the panel's description compares them.
            int payPrice = PayChannelUtils.calcPayAmount(payInfo.getPrice(), payConfig, selectedCoupon);
            if (payPrice <= balance && balance > 0) {
                if (view != null) {
                    view.showSufficientBalance();
                }
            } else {
                if (view != null) {
                    view.showInsufficientBalance();
                }
            }

        } else {
            pay(payType);
        }
    }

    /**
     * Both references are kept as given and read by every later pay, report and balance check.
     */
    public void setPayData(ProductInfo config, PayInfo payInfo) {
        this.payConfig = config;
        this.payInfo = payInfo;
    }

    /**
     * The list object is refilled rather than replaced, and a null list leaves it empty.
     * selectedCoupon is taken as given, without checking it against the list.
     */
    public void setCoupons(List<Coupon> coupons, Coupon selectedCoupon) {
        this.coupons.clear();
        if (coupons != null) {
            this.coupons.addAll(coupons);
        }
        this.selectedCoupon = selectedCoupon;
    }

    public ProductInfo getPayConfig() {
        return payConfig;
    }

    /**
     * The channel check comes before the in-progress check, so an uninstalled-app toast wins even
     * during a payment.
     */
    public void pay(int payType) {
        if (!isChannelAvailable(payType)) {
            showToast(ResUtils.getString("mpg_not_install_weixin"));
            return;
        }

        if (this.paying) {
            showToast("\u6b63\u5728\u652f\u4ed8\u4e2d,\u8bf7\u7a0d\u540e...");
            return;
        }
        if (view != null) {
            view.showPaying();
        }
        // payType is stored and orderNo cleared before startPay so every report during this
        // payment uses them.
        this.payType = payType;
        this.orderNo = "";
        this.paying = true;
        startPay(payType);
    }

    /**
     * Clears paying so that a new pay can start, and stops the handle from the last onExtraUpdated
     * if there is one. No result callback runs, so the view is not refreshed here.
     */
    public void cancelPay() {
        paying = false;
        if (payHandle != null) {
            payHandle.stop();
        }
    }

    /**
     * Loading is hidden on either outcome. A failure shows no coupon and leaves coupons and
     * selectedCoupon untouched.
     */
    public void loadCoupons(int price) {
        showLoading();
        orderApi.fetchCoupons(new Callback<List<Coupon>>() {
            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                if (view != null) {
                    view.showSelectedCoupon(null);
                }
            }

            @Override
            public void onSuccess(List<Coupon> couponList) {
                hideLoading();
                if (couponList == null) {
                    couponList = new ArrayList<>();
                }
                // Replaces the coupons of an earlier load rather than appending to them.
                coupons.clear();
                if (!couponList.isEmpty()) {
                    // Only rules kept by filterAvailableRules are stored, and findCoupon searches
                    // this filtered list in order.
                    coupons.addAll(PayChannelUtils.filterAvailableRules(couponList));
                    selectedCoupon = findCoupon(price, coupons);
                    if (view == null) {
                        return;
                    }
                    view.showSelectedCoupon(selectedCoupon);
                } else {
                    if (view == null) {
                        return;
                    }
                    view.showSelectedCoupon(null);
                }
            }
        });
    }

    public boolean isPaying() {
        return paying;
    }

    public void registerPayListener() {
        // Only hides loading when the refresh answers; the returned config is not used.
        PaymentManager.getInstance().refreshBalance(new PayFlow.Callback() {
            @Override
            public void onResult(ProductInfo config) {
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }

}
