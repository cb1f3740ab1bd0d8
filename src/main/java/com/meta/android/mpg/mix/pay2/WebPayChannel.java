package com.meta.android.mpg.mix.pay2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meta.android.mpg.mix.order2.ChannelParam;
import com.meta.android.mpg.mix.bean.Callback;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleCallbacks;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;
import com.meta.android.mpg.mix.order.PaymentManager;
import com.meta.android.mpg.mix.util2.Logger;

import java.util.HashMap;
import java.util.Map;

class WebPayChannel implements PayChannel {
    private static final String TAG = "sg4s4";

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run either gives up once retryCount has reached 3, reporting code 8, or increments
     * retryCount and queries again.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("执行轮询——" + retryCount);
            // Trace: the first query after resume is unpaid at retryCount 0, so the poll is posted
            // with 0 ms delay; runs then go 0→1, 1→2, 2→3 with delays 400, 800 and 1200 ms, giving
            // four queries before this branch fails.
            if (retryCount >= 3) {
                if (callback != null) {
                    callback.onResult(false, 8, "支付失败或支付中");
                }
                stopPolling();
                return;
            }
            retryCount++;
            queryOrder();
        }
    };
    /**
     * A new WebView is created for each payment and is not attached to any layout in this class.
     */
    private WebView webView;
    private PayResultListener callback;
    private int retryCount;
    private String orderNo;

    private WebPayChannel() {
    }

    private void openPayPage(final Activity activity, String url, final String referer, String orderNo) {
        // Reset for each payment so a previous payment's count does not shorten this one's
        // polling.
        this.orderNo = orderNo;
        this.retryCount = 0;
        webView = new WebView(activity);

        Logger.log(TAG, new Object[]{"startPay", url, referer, orderNo});

        WebSettings webSettings = webView.getSettings();

        //设置编码
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                         // Forwards the request-based overload to the String
                                         // overload so both receive the same handling.
                                         return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         Logger.log(TAG, new Object[]{url});
                                         // The weixin pay link goes to whatever app handles it
                                         // through ACTION_VIEW; resumeCallback then starts the
                                         // status query when the activity resumes.
                                         if (url.startsWith("weixin://wap/pay?")) {
                                             //如果url是微信支付跳转链接,跳转到微信支付
                                             Intent intent = new Intent();
                                             intent.setAction(Intent.ACTION_VIEW);
                                             intent.setData(Uri.parse(url));

                                             activity.startActivity(intent);
                                             ActivityLifecycleManager.getInstance().addListener(resumeCallback);
                                             return true;
                                         } else {
                                             // Other URLs are loaded here, with true returned, so
                                             // that each navigation carries the Referer header
                                             // again.
                                             Map<String, String> map = new HashMap<>(1);
                                             map.put("Referer", referer);
                                             view.loadUrl(url, map);
                                             return true;
                                         }
                                     }
                                 }

        );
        Map<String, String> map = new HashMap<>(1);
        map.put("Referer", referer);
        webView.loadUrl(url, map);

    }

    //从微信回来之后，进行订单查询
    private void queryOrder() {
        Logger.debug("执行订单查询操作_" + retryCount);
        // onFailure reports code 8 and schedules nothing, so polling ends there, though retryCount
        // is not reset until the next payment or stop.
        PaymentManager.getInstance().queryPayStatus(orderNo, new Callback<Boolean>() {

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onResult(false, 8, errorMsg);
                }
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    if (callback != null) {
                        callback.onResult(true, 0, "支付成功");
                    }
                    stopPolling();
                } else {
                    // Not paid yet: poll again after a delay that grows with retryCount.
                    schedulePoll();
                }
            }
        });

    }

    /**
     * Called on success, on giving up and by stop; it resets the counter and drops any pending
     * run.
     */
    private void stopPolling() {
        retryCount = 0;
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Registered only when the weixin link is opened; it queries once on the next resume it
     * receives and then unregisters itself, so later resumes start no extra queries.
     */
    private final ActivityLifecycleCallbacks resumeCallback = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            Logger.log(TAG, new Object[]{"come back"});
            queryOrder();
            ActivityLifecycleManager.getInstance().removeListener(resumeCallback);
        }

    };

    public static WebPayChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final WebPayChannel INSTANCE = new WebPayChannel();
    }

    private void schedulePoll() {
        // e.g. retryCount 2 gives an 800 ms delay, while the first scheduling, at retryCount 0,
        // runs at once.
        int delay = retryCount * 400;
        Logger.debug("开始轮询次数--" + retryCount + "," + delay);
        handler.postDelayed(pollRunnable, delay);

    }

    @Override
    public void stop() {
        // Cancels a pending poll, but a query already sent to PaymentManager can still report
        // through callback.
        stopPolling();
    }

    @Override
    public void pay(Activity activity, ChannelParam payInfo, PayResultListener listener) {
        callback = listener;
        // wxPayInfo must be non-null; orderCode becomes the orderNo that later queries use.
        openPayPage(activity, payInfo.wxPayInfo.payUrl, payInfo.wxPayInfo.refer, payInfo.orderCode);
    }
}
