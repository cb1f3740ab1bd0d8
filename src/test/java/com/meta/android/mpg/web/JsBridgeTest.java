/*
 * Checks the MetaX bridge methods the way the bridge page calls them, one page per test.
 * openBridge starts MpgWebActivity on the page through WebPageTest's helpers, does the WebView's
 * loading with load(), and takes the JsInterface registered under "MetaX". Since the WebView runs
 * no script, answers are read from the methods' return values and from lastJs(), the last script
 * the SDK evaluated into the page. Pages opened this way are destroyed after each test through
 * WebPageTest.closeOpened.
 */
package com.meta.android.mpg.web;

import static com.meta.android.mpg.testing.TestEnv.pump;
import static com.meta.android.mpg.web.WebPageTest.bridge;
import static com.meta.android.mpg.web.WebPageTest.load;
import static com.meta.android.mpg.web.WebPageTest.open;
import static com.meta.android.mpg.web.WebPageTest.openStarted;
import static com.meta.android.mpg.web.WebPageTest.view;
import static com.meta.android.mpg.web.WebPageTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meta.android.mpg.backend.AnalyticsRoutes;
import com.meta.android.mpg.backend.BackendServer;
import com.meta.android.mpg.backend.WebRoutes;
import com.meta.android.mpg.mix.jsbridge.JsInterface;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.testing.TestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The MetaX methods as the bridge page calls them: what each answers, and what it sends back into
 * the page (Robolectric's WebView runs no JS, so the script the SDK evaluates is what is checked).
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private Activity page;
    private WebView webView;
    private JsInterface metaX;

    private void openBridge(TestEnv.Shell shell, String name) throws Exception {
        page = open(shell.activity, WebRoutes.url("page/bridge.html?case=" + name), "MetaX");
        webView = webView(page);
        load(webView);
        // Taken after load so the interface exists on the loaded page.
        metaX = bridge(webView);
    }

    @After
    public void closePages() {
        WebPageTest.closeOpened();
    }

    private String lastJs() {
        // Only the latest evaluated script is kept, so each check reads it right after the call
        // that produced it.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void execAnswersAtOnceOrThroughTheCallbackAndRejectsBadCalls() throws Exception {
        openBridge(TestEnv.started(), "exec");

        // A call without asyncCallback answers at once with code 200 and the value in data.
        JSONObject sync = new JSONObject(metaX.exec("{\"method\":\"getAppChannel\",\"param\":[]}"));
        assertEquals(200, sync.getInt("code"));
        assertEquals("intermodal", sync.getString("data"));
        // An empty or unparseable request gives 501; a well-formed call to an unknown method gives
        // 502.
        assertEquals(501, new JSONObject(metaX.exec("")).getInt("code"));
        assertEquals(501, new JSONObject(metaX.exec("{not json")).getInt("code"));
        assertEquals(502, new JSONObject(metaX.exec("{\"method\":\"noSuchMethod\"}")).getInt("code"));

        metaX.saveValue("exec_key", "v1");
        // With asyncCallback, exec answers 302 at once and later evaluates the named function with
        // the value as a JSON string.
        String async = metaX.exec("{\"method\":\"getCacheValue\",\"param\":[\"exec_key\"],\"asyncCallback\":\"onValue\"}");
        assertEquals(302, new JSONObject(async).getInt("code"));
        assertTrue(TestEnv.waitFor(() -> "onValue(\"v1\")".equals(lastJs()), 3000));
    }

    @Test
    public void pageControlsTheTitleBarAndClosesItself() throws Exception {
        openBridge(TestEnv.started(), "title");
        View title = view(page, "title_layout");

        // Takes a boolean or the string "true": hiding sets the title bar's height to 0, showing
        // sets it to 50 dp.
        metaX.setNativeTitleShow(false);
        pump(50);
        assertEquals(0, title.getLayoutParams().height);
        metaX.setNativeTitleShow("true");
        pump(50);
        assertEquals(DisplayUtils.dp2px(page, 50), title.getLayoutParams().height);

        metaX.closeActivity();
        pump(50);
        assertTrue(page.isFinishing());
    }

    @Test
    public void openNewWebAndGoBackAnswerThePage() throws Exception {
        TestEnv.Shell shell = TestEnv.started();
        openBridge(shell, "nav");

        // With no earlier page in the history, goBack tells the page "failed".
        metaX.goBack();
        pump(50);
        assertEquals("goBackResult(\"failed\")", lastJs());

        metaX.openNewWeb("用户协议", WebRoutes.url("page/protocol/user.html"));
        // Peeked first, because openStarted takes the intent off the queue.
        Intent next = shadowOf(page).peekNextStartedActivity();
        Activity newPage = openStarted(page);
        // The SDK appends ?source=sdk to the URL the page gives.
        assertEquals(WebRoutes.url("page/protocol/user.html") + "?source=sdk", next.getStringExtra("extra_string_url"));
        assertEquals("用户协议", ((TextView) view(newPage, "tv_title")).getText().toString());

        // A second page in the same WebView gives it a history entry, so goBack now succeeds and
        // returns to the bridge page.
        webView.loadUrl(WebRoutes.url("page/protocol/sdk-privacy.html?case=nav"));
        load(webView);
        metaX.goBack();
        pump(50);
        assertEquals("goBackResult(\"success\")", lastJs());
        assertEquals(WebRoutes.url("page/bridge.html?case=nav"), webView.getUrl());
    }

    @Test
    public void storageClipboardToastAndParamsAnswerThePage() throws Exception {
        openBridge(TestEnv.started(), "info");

        metaX.saveValue("h5_key", "h5 value");
        assertEquals("h5 value", metaX.getCacheValue("h5_key"));
        // A missing key answers "", not null.
        assertEquals("", metaX.getCacheValue("h5_missing"));

        metaX.copyTextToClipboard("uuid-123");
        pump(50);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("uuid-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        metaX.toast("已复制");
        pump(50);
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // The data field is itself a JSON string, so the answer is parsed twice.
        JSONObject params = new JSONObject(new JSONObject(metaX.getBaseParams()).getString("data"));
        assertEquals(TestEnv.APP_KEY, params.getString("appKey"));
        assertEquals("system", params.getString("env"));
        assertFalse(new JSONObject(metaX.isVirtualEnv()).getBoolean("data"));

        // A page reaches sendStatsEvent(Map) through exec, its JSON object becoming the map.
        metaX.exec("{\"method\":\"sendStatsEvent\",\"param\":[{\"kind\":\"h5_web_click\",\"button\":\"copy\"}]}");
        assertTrue(TestEnv.waitFor(() -> !AnalyticsRoutes.events("h5_web_click").isEmpty(), 5000));
        assertEquals("copy", AnalyticsRoutes.events("h5_web_click").get(0).get("button").getAsString());
    }

    @Test
    public void realNameDialogOpensFromThePageAndItsCloseReachesThePage() throws Exception {
        openBridge(TestEnv.started(), "realname");

        // Type 2 with the two texts as JSON; the dialog is found by its fragment tag.
        metaX.showRealNameAuthDialog(2, "{\"name\":\"请先实名\",\"idNumber\":\"充值需要实名认证\"}");
        pump(300);
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("RealNameDialogFragment");
        assertNotNull(dialog);
        // Closing the dialog tells the page through realNameAuthCallBack with "close".
        TestEnv.click(view(dialog.getDialog().getWindow().getDecorView(), "iv_dialog_close"));
        assertEquals("realNameAuthCallBack(\"close\")", lastJs());
    }

    @Test
    public void startPaySendsThePagesOrderAndTellsThePageItIsUnpaid() throws Exception {
        openBridge(TestEnv.started(), "pay");

        metaX.startPay(1, "coin_60_web", 600, "60乐币", "", "", "", "");
        // The page is told -1 at once; the order request is then looked for among those the server
        // got.
        assertTrue(TestEnv.waitFor(() -> "paysuccess(-1)".equals(lastJs()), 5000));
        BackendServer.Request order = null;
        // The list's lock is held while iterating; the last request with this product code is
        // kept.
        synchronized (TestEnv.server().received) {
            for (BackendServer.Request request : TestEnv.server().received) {
                if ("coin_60_web".equals(request.param("productCode"))) {
                    order = request;
                }
            }
        }
        assertNotNull(order);
        assertEquals("600", order.param("amount"));
        // An order started from a page carries scene code 150.
        assertEquals("150", order.param("sceneCode"));
    }
}
