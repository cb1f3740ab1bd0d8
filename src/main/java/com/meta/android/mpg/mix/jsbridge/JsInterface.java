/*
 * Exposes methods to JavaScript running in a WebView, and most of them answer with a JSON string
 * of code, msg and data built by buildResult. Calls arrive either directly through the annotated
 * methods or through exec. exec parses a JsRequest and looks the method up by name in a map filled
 * by reflection over this class's declared methods. When the request names an asyncCallback, the
 * invocation runs on the TaskExecutor's worker executor, and the result reaches the page on its
 * main executor through JsCallbackHelper. Navigation, payment and text-dialog requests go to the
 * WebViewNavigator, and window events go through EventDispatcher with the page URL in a Bundle.
 */
package com.meta.android.mpg.mix.jsbridge;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.lifecycle2.ActivityLifecycleManager;
import com.meta.android.mpg.mix.analytics2.EventBuilder;
import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.bean.PayOrder;
import com.meta.android.mpg.mix.bean.MemberParam;
import com.meta.android.mpg.mix.host.HostAppProvider;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.params.CommonParams;
import com.meta.android.mpg.mix.realname.RealNameDialogFragment;
import com.meta.android.mpg.mix.realnameinfo.RealNameInfo;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.ClipboardUtils;
import com.meta.android.mpg.mix.util2.JsonUtils;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.MainThread;
import com.meta.android.mpg.mix.util2.PrefsUtils;
import com.meta.android.mpg.mix.util2.StringUtils;
import com.meta.android.mpg.mix.util2.TaskExecutor;
import com.meta.android.mpg.mix.util2.UrlOpener;
import com.meta.android.mpg.mix.webview.JsCallbackHelper;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 提供给 JavaScript 的接口
 */
public class JsInterface {

    /**
     * Page whose current URL is attached to dispatched events and which receives async results; it
     * is set once in the constructor.
     */
    private WebView webView;
    /**
     * May be null: goBack, goDetail, openNewWeb and showTextTipsDialog skip the call in that case.
     */
    private WebViewNavigator navigator;
    /**
     * Keys are plain method names, so overloaded methods would share one entry, and which one is
     * kept would depend on the order getDeclaredMethods returns them.
     */
    private Map<String, Method> methodMap = new HashMap<>();

    /**
     * Supplies the worker executor for async exec calls and the main executor that delivers their
     * callbacks.
     */
    private TaskExecutor executor;

    public JsInterface(WebView webView, WebViewNavigator navigator) {
        this.webView = webView;
        this.navigator = navigator;

        // The map is filled at construction, so the first exec call does not pay for the
        // reflection scan.
        executor = new TaskExecutor();
        cacheMethods();
    }

    /**
     * Looks up request.method in methodMap and invokes it on this instance with request.params as
     * the argument list. An empty name, a lookup miss, a reflection failure or an exception thrown
     * by the target all give the code 502 error JSON. A void target gives null here, and a
     * non-String return fails the cast and also ends as the error JSON.
     */
    private String invokeMethod(JsRequest request) {

        String methodName = request.method;
        Object[] args = request.params;

        // A missing argument array becomes an empty one so no-argument methods still work; a wrong
        // count or wrong types make invoke throw, which the catch below turns into the error
        // result.
        if (args == null) {
            args = new Object[0];
        }

        if (StringUtils.isEmpty(methodName)) {
            return errorResult();
        }

        // Refills the map if it is empty; the constructor normally fills it already.
        if (methodMap.isEmpty()) {
            cacheMethods();
        }

        try {
            Method method = methodMap.get(methodName);
            if (method != null) {
                // For example, a request whose method is getUserUUID and which has no params calls
                // getUserUUID() and returns its success JSON unchanged.
                return (String) method.invoke(JsInterface.this, args);
            }

        } catch (Exception e) {
            Logger.e(new Object[] { "MetaXJsInterface", "反射出错了.....", e });
        }

        return errorResult();
    }


    /**
     * Registers every method declared on this class under its simple name, including private
     * helpers and the result builders, and forces accessibility on so reflection can call the
     * non-public ones.
     */
    private void cacheMethods() {
        Method[] declaredMethods = JsInterface.class.getDeclaredMethods();
        Method.setAccessible(declaredMethods, true);

        for (Method m : declaredMethods) {
            methodMap.put(m.getName(), m);
        }

    }

    public String errorResult() {
        return buildResult(502, "error", null);
    }

    /**
     * Passing null as data makes org.json's put remove the key. For example, errorResult() gives
     * an object with code 502 and msg "error" and no data key.
     */
    public <T> String buildResult(int code, String msg, T data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg);
            result.put("data", data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonResult = result.toString();
        Logger.i(new Object[] { "MetaXJsInterface", "result=" + jsonResult });

        return jsonResult;
    }


    public <T> String successResult(T data) {
        return buildResult(200, "success", data);
    }


    public String emptySuccessResult() {
        return successResult(null);
    }


    /**
     * WebView.getUrl must be called on the main thread, so the URL is read inside the posted task.
     * Success is returned at once, before event 1007 is dispatched.
     */
    @JavascriptInterface
    public String closeActivity() {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_URL", webView.getUrl());
                EventDispatcher.getInstance().dispatch(1007, bundle);
            }
        });

        return emptySuccessResult();
    }


    /**
     * Unlike the other event senders, this one dispatches 1002 on the calling bridge thread and
     * sends no payload.
     */
    @JavascriptInterface
    public String closeFloatBallMenu() {
        EventDispatcher.getInstance().dispatch(1002);
        return emptySuccessResult();
    }

    /**
     * The copy is posted to the main thread, so the returned success only means it was scheduled.
     */
    @JavascriptInterface
    public String copyTextToClipboard(final String text) {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                ClipboardUtils.copy(text);
            }
        });

        return emptySuccessResult();
    }


    /**
     * Returns 501 for empty or unparsable input. When asyncCallback is set it returns 302 at once,
     * and the real result arrives later under that callback name; otherwise it returns the invoked
     * method's own result.
     */
    @JavascriptInterface
    public String exec(final String params) {
        Logger.d(new Object[] { "MetaXJsInterface", params });

        if (StringUtils.isEmpty(params)) {
            return buildResult(501, "current parameter is empty", null);
        }

        final JsRequest request = JsRequest.parse(params);
        // parse returns null only for malformed JSON; a missing method field becomes an empty
        // string, which this check also rejects.
        if (request == null || StringUtils.isEmpty(request.method)) {
            return buildResult(501, "parameter parse error", null);
        }

        // optString gives an empty string when asyncCallback is absent, which selects the
        // synchronous path.
        if (!StringUtils.isEmpty(request.asyncCallback)) {
            // 异步处理

            executor.getWorkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The reflective call runs off the bridge thread; the result then hops to the
                    // main executor because the callback touches the WebView.
                    final String resultJson = invokeMethod(request);

                    executor.getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            JsCallbackHelper.callJs(webView, request.asyncCallback, resultJson);
                        }
                    });
                }
            });
            return buildResult(302, "async", null);

        } else {
            // 同步调用
            return invokeMethod(request);
        }
    }


    /**
     * 渠道名称
     */
    @JavascriptInterface
    public String getAppChannel() {
        return successResult("intermodal");
    }

    @JavascriptInterface
    public String getAppVersionCode() {
        int versionCode = HostAppProvider.get().getVersionCode();
        // For example, a host version code of 2500000 is reported as 3000000, while 3100000 passes
        // through unchanged.
        if (versionCode < 3000000) {
            // 版本号最低返回 3000000
            versionCode = 3000000;
        }
        return successResult(versionCode);
    }


    @JavascriptInterface
    public String getAppVersionName() {
        return successResult(HostAppProvider.get().getVersionName());
    }


    /**
     * Starts from CommonParams and, only when the session has a uuid, adds uuid and the game token
     * under Authorization. The map is serialized and placed as a string inside data, so the page
     * has to parse data a second time.
     */
    @JavascriptInterface
    public String getBaseParams() {
        Map<String, String> baseParams = CommonParams.build();

        SessionManager sessionManager = SessionManager.getInstance();
        AccountInfo account = sessionManager.getAccount();
        if (!StringUtils.isEmpty(account.uuid)) {
            baseParams.put("uuid", account.uuid);
            baseParams.put("Authorization", AccountManager.getInstance().getGameToken(account.uuid));

        }

        JSONObject jsonObject = new JSONObject(baseParams);
        return successResult(jsonObject.toString());
    }


    /**
     * Returns the stored preference string itself, or an empty string when the key is absent, not
     * the code/msg/data envelope; saveValue writes under the same key.
     */
    @JavascriptInterface
    public String getCacheValue(String name) {
        return PrefsUtils.getString(AppContext.get(), name, "");

    }


    @JavascriptInterface
    public String getLeCoinsPrice() {
        return successResult("");
    }

    @JavascriptInterface
    public String getSvipDesc() {
        String desc = "";
        // Either a missing svip block or a null description gives an empty string.
        InitConfig.VipConfig vipConfig = SdkCore.getInstance().getInitConfig().svip;
        if (vipConfig != null) {
            desc = vipConfig.descOfPrivileges;
            if (desc == null) {
                desc = "";
            }
        }
        return successResult(desc);
    }


    /**
     * Adds the game token under token and sends the account map as a JSON string in data. Unlike
     * getBaseParams, the token is added even when uuid is empty.
     */
    @JavascriptInterface
    public String getUserInfo() {
        SessionManager sessionManager = SessionManager.getInstance();
        AccountInfo account = sessionManager.getAccount();

        Map<String, Object> map = account.toMap();
        map.put("token", AccountManager.getInstance().getGameToken(account.uuid));

        String json = JsonUtils.toJson(map);
        return successResult(json);
    }


    @JavascriptInterface
    public String getUserUUID() {
        SessionManager sessionManager = SessionManager.getInstance();
        return successResult(sessionManager.getAccount().uuid);
    }


    /**
     * Returns true at once; whether the WebView actually went back reaches the page later through
     * the goBackResult callback fired by the navigator.
     */
    @JavascriptInterface
    public String goBack() {
        if(navigator != null) {
            navigator.goBack();
        }
        return successResult(true);
    }


    @JavascriptInterface
    public String goDetail(String packageName) {
        // An empty or null package name gives the 502 error without touching the navigator.
        if (TextUtils.isEmpty(packageName)) {
            return errorResult();
        }

        if(navigator != null) {
            navigator.goDetail(packageName);
        }

        return emptySuccessResult();
    }


    @JavascriptInterface
    public String isGameInstall(String packageName, String classPath) {
        return successResult(true);
    }


    @JavascriptInterface
    public String isInstalledAliPay() {
        return successResult(true);
    }


    @JavascriptInterface
    public String isInstalledWX() {
        boolean wechatInstalled = UrlOpener.isWeChatInstalled(AppContext.get());
        return successResult(wechatInstalled);
    }


    @JavascriptInterface
    public String isLeCoinRechargeOpen() {
        return successResult(0);
    }


    @JavascriptInterface
    public String isVirtualEnv() {
        // Reports HostEnvironmentProvider's isInsideCache flag; openNewWeb uses the same flag to
        // choose how a URL is opened.
        boolean virtual = HostEnvironmentProvider.get().isInsideCache();
        return successResult(virtual);
    }

    @JavascriptInterface
    public String nativeAnalytics(String packageName, String centralCode, String params) {
        if (packageName.isEmpty()) {
            return errorResult();
        }
        // The event code is the packageName argument; params, when non-empty, is parsed as a JSON
        // object into extra event parameters.
        EventBuilder event = EventBuilder.create(packageName);
        if (!params.isEmpty()) {
            // The anonymous TypeToken subclass keeps the generic Map<String, Object> type at
            // runtime, so the parser builds a map.
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            event.addParams((Map) JsonUtils.fromJson(params, type));
        }
        event.send();
        return successResult(true);
    }


    /**
     * The navigator appends a source parameter and picks the opener; nothing is reported back if
     * no activity is alive.
     */
    @JavascriptInterface
    public String openNewWeb(String title, String url) {
        if(navigator != null) {
            navigator.openNewWeb(title, url);
        }

        return emptySuccessResult();
    }


    /**
     * Returns nothing to JS; the value can be read later through getCacheValue with the same key.
     */
    @JavascriptInterface
    public void saveValue(String key, String value) {
        PrefsUtils.putString(AppContext.get(), key, value);
    }


    @JavascriptInterface
    public void sendStatsEvent(Map<String, String> params) {
        // A null map or one without kind sends nothing.
        if (params == null || !params.containsKey("kind")) {
            return;
        }
        // Removing kind mutates the caller's map and keeps kind out of the parameters added below.
        String code = params.remove("kind");
        EventBuilder event = EventBuilder.create(code);
        if (!params.isEmpty()) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                event.addParam(entry.getKey(), entry.getValue());
            }
        }
        event.send();
    }


    @JavascriptInterface
    public String setNativeTitleShow(final Object value) {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                boolean isVisible = true;
                try {
                    // Only a case-insensitive "true" shows the title bar: "TRUE" gives true, while
                    // "1" or a null value (text "null") gives false.
                    isVisible = Boolean.parseBoolean(String.valueOf(value));
                } catch (Exception e) {
                    // ignored
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_SHOW_TITLE_LAYOUT", isVisible);
                bundle.putString("EXTRA_URL", webView.getUrl());
                // Event 1006 carries the visibility flag together with the URL of this page.
                EventDispatcher.getInstance().dispatch(1006, bundle);
            }
        });


        return emptySuccessResult();
    }

    @JavascriptInterface
    public String showRealNameAuthDialog(final int type, String json) {
        // The dialog needs a current activity; without one, nothing is shown but success is still
        // returned.
        final Activity rootActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (rootActivity != null) {
            RealNameInfo info = JsonUtils.fromJson(json, RealNameInfo.class);
            // When fromJson returns null, the dialog still opens, with an empty name and ID number
            // and no error popup map.
            final String name = info != null ? info.name : "";
            final String idNumber = info != null ? info.idNumber : "";
            final Map errorPopUI = info != null ? info.errorPopUi : null;
            // The bridge calls in on its own thread; the dialog is shown on the main thread.
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    RealNameDialogFragment.show(rootActivity.getFragmentManager(), type, name, idNumber, errorPopUI);
                }
            });
        }
        return emptySuccessResult();
    }


    @JavascriptInterface
    public String showTextTipsDialog(String text) {
        if(navigator != null) {
            navigator.showTextDialog(text);
        }
        return emptySuccessResult();
    }


    /**
     * Returns 502 "params error" when the JSON does not produce an order. Otherwise it starts the
     * payment and returns success at once; the outcome arrives later through the paysuccess
     * callback.
     */
    @JavascriptInterface
    public String startCommonPay(String json) {
        PayOrder payOrder = JsonUtils.fromJson(json, PayOrder.class);
        if (payOrder == null) {
            return buildResult(502, "params error", null);
        }
        navigator.startCommonPay(payOrder);
        return emptySuccessResult();
    }

    @JavascriptInterface
    public String startPay(int payChannel, String productCode, int price, String productName, String memberType,
                         String happyCoin, String sceneCode, String cpExtra) {
        MemberParam params = new MemberParam();
        params.payChannel = payChannel;
        params.productCode = productCode;
        params.price = price;
        params.productCount = 1;
        params.productName = productName;
        params.memberType = memberType;
        params.happyCoin = happyCoin;
        // An empty or null scene code falls back to "150"; productCount is always 1 for this path.
        params.sceneCode = TextUtils.isEmpty(sceneCode) ? "150" : sceneCode;
        params.cpExtra = cpExtra;

        navigator.startPay(params);
        return emptySuccessResult();
    }


    /**
     * A Toast must be created on a looper thread, so the call is posted to the main handler;
     * nothing is returned to JS.
     */
    @JavascriptInterface
    public void toast(final String text) {
        MainThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
