package com.meta.android.mpg.backend;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server part: the web pages the SDK opens in MpgWebActivity, under page/. They are the
 * agreement pages that the init config links to (page/protocol/*.html) and page/bridge.html, a page
 * that drives the MetaX JS bridge and shows what each call gives back. Pages are kept in memory by
 * path; a page marked down answers 503 until it is marked up again, as a server that is down does.
 */
public final class WebRoutes {
    static final String PREFIX = "page/";
    /** Path → the whole HTML page. */
    private static final Map<String, String> PAGES = new ConcurrentHashMap<>();
    private static final Set<String> DOWN = ConcurrentHashMap.newKeySet();

    private WebRoutes() {
    }

    static void install(BackendServer server) {
        PAGES.put("page/protocol/user.html", page("用户协议",
                "<p>欢迎使用本游戏。登录即表示您同意本协议。</p>"));
        PAGES.put("page/protocol/game-privacy.html", page("游戏隐私政策",
                "<p>本游戏只收集提供服务所需的信息。</p>"));
        PAGES.put("page/protocol/sdk-privacy.html", page("隐私政策",
                "<p>SDK 为登录、实名认证和支付收集必要的信息。</p>"));
        PAGES.put("page/bridge.html", page("MetaX", BRIDGE));
        server.raw(PREFIX, exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            String html = PAGES.get(path);
            if (html == null) {
                BackendServer.send(exchange, 404, "text/plain", "no such page: " + path);
            } else if (DOWN.contains(path)) {
                BackendServer.send(exchange, 503, "text/plain", "page down: " + path);
            } else {
                BackendServer.send(exchange, 200, "text/html; charset=utf-8", html);
            }
        });
    }

    /** The page's URL on this server. */
    public static String url(String path) {
        return BackendServer.get().host() + path;
    }

    /** Marks a page down (it answers 503) or up again. */
    public static void setDown(String path, boolean down) {
        if (down) {
            DOWN.add(path);
        } else {
            DOWN.remove(path);
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** Calls each kind of MetaX method and the callbacks the SDK calls back in the page. */
    private static final String BRIDGE = "<p>uuid: <span id=\"uuid\"></span></p>"
            + "<p>version: <span id=\"version\"></span></p>"
            + "<p>user: <span id=\"user\"></span></p>"
            + "<p>back: <span id=\"back\"></span> pay: <span id=\"pay\"></span>"
            + " realname: <span id=\"realname\"></span></p>"
            + "<button onclick=\"MetaX.setNativeTitleShow(false)\">隐藏标题</button>"
            + "<button onclick=\"MetaX.openNewWeb('用户协议', location.origin + '/page/protocol/user.html')\">用户协议</button>"
            + "<button onclick=\"MetaX.goBack()\">后退</button>"
            + "<button onclick=\"MetaX.copyTextToClipboard(document.getElementById('uuid').textContent)\">复制</button>"
            + "<button onclick=\"MetaX.startPay(1, 'coin_60', 600, '60乐币', '', '', '', '')\">支付</button>"
            + "<button onclick=\"MetaX.showRealNameAuthDialog(1, '{}')\">实名认证</button>"
            + "<button onclick=\"MetaX.closeActivity()\">关闭</button>"
            + "<script>"
            + "function show(id, r) { document.getElementById(id).textContent = r; }"
            + "function data(r) { return JSON.parse(r).data; }"
            + "function goBackResult(r) { show('back', r); }"
            + "function paysuccess(r) { show('pay', r); }"
            + "function realNameAuthCallBack(r) { show('realname', r || 'ok'); }"
            + "function onUser(r) { show('user', data(r)); }"
            + "show('uuid', data(MetaX.getUserUUID()));"
            + "show('version', data(MetaX.getAppVersionCode()));"
            + "MetaX.exec(JSON.stringify({method: 'getUserInfo', param: [], asyncCallback: 'onUser'}));"
            + "</script>";
}
