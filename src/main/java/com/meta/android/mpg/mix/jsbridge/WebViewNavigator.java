/*
 * Carries out the navigation, payment and dialog requests JsInterface forwards, holding the
 * activity weakly and checking it before use. Payments go to PaymentManager. After a pay success
 * the order is polled with RechargeStatusPoller; when that poll succeeds, event 3010 is dispatched
 * and the page's paysuccess callback gets 0. Failures send -1 and let PayErrorHandler react on the
 * current activity. WebView and dialog work is posted to the main thread.
 */
package com.meta.android.mpg.mix.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;
import com.meta.android.mpg.mix.bean.PayOrder;
import com.meta.android.mpg.mix.bean.MemberParam;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.dialog.CommonDialogFragment;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.order.PayErrorHandler;
import com.meta.android.mpg.mix.order.PaymentManager;
import com.meta.android.mpg.mix.order.RechargeStatusPoller;
import com.meta.android.mpg.mix.pay2.PayChannel;
import com.meta.android.mpg.mix.paydispatch.PayEventReporter;
import com.meta.android.mpg.mix.gamemenu.UrlParamAppender;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.MainThread;
import com.meta.android.mpg.mix.util2.PageLauncher;
import com.meta.android.mpg.mix.webview.JsCallbackHelper;
import com.meta.android.mpg.web.MpgWebActivity;

import java.lang.ref.WeakReference;

/**
 * JS 调用的页面跳转、支付与提示弹窗处理
 */
public class WebViewNavigator {

    /**
     * Weak, so this object does not keep a closed activity alive; goDetail, openNewWeb and
     * showTextDialog return quietly once the activity is cleared.
     */
    private WeakReference<Activity> activityRef;
    private WebView webView;

    public WebViewNavigator(Activity activity, WebView webView) {
        activityRef = new WeakReference<>(activity);
        this.webView = webView;
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Checks history and navigates on the main thread, then tells the page through goBackResult:
     * "success" after going back, "failed" when there was no history.
     */
    public void goBack() {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if(webView.canGoBack()) {
                    webView.goBack();
                    JsCallbackHelper.callJs(webView, "goBackResult", "success");
                } else {
                    JsCallbackHelper.callJs(webView, "goBackResult", "failed");
                }
            }
        });
    }


    /**
     * Converts the order to a MemberParam and reports each step as an ad-free pay event. The extra
     * string from onExtraUpdated is stored on the order so the failure report can include it.
     */
    public void startCommonPay(final PayOrder order) {
        PaymentManager.getInstance().pay(order.toMemberParam(), new PaymentManager.PayCallback() {
            @Override
            public void onExtraUpdated(PayChannel channel, String extra) {
                order.extra = extra;
                PayEventReporter.reportAdFreePayViewShow(extra, order);
            }

            @Override
            public void onPaySuccess(String orderId, int productPrice) {
                PayEventReporter.reportAdFreePaySuccess(orderId, order);
                // The pay success alone does not notify the page; only the poller's onSuccess
                // dispatches 3010 and calls paysuccess with 0.
                new RechargeStatusPoller().poll(orderId, new RechargeStatusPoller.Callback() {
                    @Override
                    public void onSuccess() {
                        EventDispatcher.getInstance().dispatch(3010);
                        JsCallbackHelper.callJs(webView, "paysuccess", 0);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                // For example, code 4 with message "timeout" is reported as
                // "code:4,message:timeout".
                PayEventReporter.reportAdFreePayFailed(order.extra, order, "code:" + code + ",message:" + message);
                JsCallbackHelper.callJs(webView, "paysuccess", -1);
                // Uses the foreground activity from ActivityLifecycleManager rather than
                // activityRef; no handling happens when none is current.
                Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                if (activity != null) {
                    PayErrorHandler.handle(activity, code, message);
                }
            }

        });
    }

    /**
     * Same success and failure flow as startCommonPay for a ready MemberParam, but it reports a
     * recharge result instead of ad-free events and does nothing on extra updates.
     */
    public void startPay(final MemberParam payParams) {
        Logger.i(new Object[] { "startPay=", payParams });
        PaymentManager.getInstance().pay(payParams, new PaymentManager.PayCallback() {
            @Override
            public void onExtraUpdated(PayChannel channel, String extra) {

            }

            @Override
            public void onPaySuccess(String orderId, int statusCode) {

                PayEventReporter.reportLeCoinRechargeResult(true, "");
                new RechargeStatusPoller().poll(orderId, new RechargeStatusPoller.Callback() {
                    @Override
                    public void onSuccess() {
                        EventDispatcher.getInstance().dispatch(3010);
                        JsCallbackHelper.callJs(webView, "paysuccess", 0);
                    }
                });

            }

            @Override
            public void onFailure(int code, String message) {

                PayEventReporter.reportLeCoinRechargeResult(false, "code:" + code + ",message:" + message);
                JsCallbackHelper.callJs(webView, "paysuccess", -1);
                Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                if (activity != null) {
                    PayErrorHandler.handle(activity, code, message);
                }
            }
        });
    }

    public void goDetail(String packageName) {
        if (activityRef != null && activityRef.get() != null) {
            PageLauncher.openDetail(activityRef.get(), packageName);
        }
    }

    /**
     * Appends a source parameter to the URL. It then opens the URL with PageLauncher.openUrl when
     * the host reports isInsideCache, or in a new MpgWebActivity with the title otherwise.
     */
    public void openNewWeb(String title, String url) {
        if (getActivity() == null) {
            return;
        }
        url = UrlParamAppender.appendSource(url);
        if (HostEnvironmentProvider.get().isInsideCache()) {
            PageLauncher.openUrl(getActivity(), url);
        } else {
            MpgWebActivity.start(getActivity(), url, title);
        }
    }


    /**
     * Shows a dialog titled 提示 with a single 确定 button. The activity check runs on the main thread
     * right before the dialog is shown.
     */
    public void showTextDialog(final String text) {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if (activityRef != null && activityRef.get() != null) {
                    CommonDialogFragment.builder()
                            .setTitle("提示")
                            .setPositiveButton("确定", true)
                            .setNegativeButton(null, false)
                            .setMessage(text)
                            .show(activityRef.get().getFragmentManager());
                }
            }
        });
    }
}
