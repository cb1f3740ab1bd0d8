package com.meta.android.mpg.web;

import static com.meta.android.mpg.testing.TestEnv.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.login.ui.login.view.AgreementHelper;
import com.meta.android.mpg.backend.WebRoutes;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.Ds4.MenuType;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.jsbridge.JsInterface;
import com.meta.android.mpg.mix.page.ParentFragmentListener;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.testing.TestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opening pages in MpgWebActivity as its callers do, their loading and error states, Back, and
 * WebFragment inside the floating-ball menu. Robolectric's WebView fetches nothing: {@link #load}
 * does the WebView's part against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Static and shared with JsBridgeTest, so both classes' pages are destroyed by closeOpened.
     */
    private static final List<ActivityController<MpgWebActivity>> OPENED = new ArrayList<>();

    /** Opens the MpgWebActivity that the last start(...) on this activity asked for. */
    static Activity openStarted(Activity from) {
        // Takes the intent off the queue, so each start is opened once; it must name
        // MpgWebActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MpgWebActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity to resumed with the caller's intent, as the system would start
        // it.
        ActivityController<MpgWebActivity> controller = Robolectric.buildActivity(MpgWebActivity.class, intent).setup();
        OPENED.add(controller);
        // Lets the page's posted work run before the test reads its views.
        pump(50);
        return controller.get();
    }

    /** Destroys the pages a test opened, so that no later test finds their windows. */
    @After
    public void closePages() {
        closeOpened();
    }

    static void closeOpened() {
        for (ActivityController<MpgWebActivity> controller : OPENED) {
            // Destroying the activities also removes their windows, which TestEnv's view search
            // would otherwise still find.
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    static Activity open(Activity from, String url, String title) {
        MpgWebActivity.start(from, url, title);
        return openStarted(from);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(View root, String id) {
        // Ids come from ResUtils by name, not from R, as the SDK's own layouts use them.
        return (T) root.findViewById(ResUtils.getId(id));
    }

    static <T extends View> T view(Activity activity, String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    static WebView webView(Activity page) {
        return view(page, "wv_webview");
    }

    /** The MetaX object the page reaches. */
    static JsInterface bridge(WebView webView) {
        // The object the SDK registered on the WebView under this name.
        return (JsInterface) shadowOf(webView).getJavascriptInterface("MetaX");
    }

    /**
     * The WebView's part for the URL it was last told to load: a history entry, the page fetched
     * from the server, and start, a failed answer and finish reported to the page's client.
     */
    static String load(WebView webView) throws IOException {
        ShadowWebView shadow = shadowOf(webView);
        final String url = shadow.getLastLoadedUrl();
        WebHistoryItem current = webView.copyBackForwardList().getCurrentItem();
        // A history entry is pushed only when the URL is not already the current one, so loading
        // the same URL again after Retry adds no duplicate.
        if (current == null || !url.equals(current.getUrl())) {
            shadow.pushEntryToHistory(url);
        }
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(webView, url, null);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        String body;
        // A status of 400 or more is read from the error stream, where the body of a failed answer
        // is.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (status >= 400) {
            // A main-frame GET with no redirect, gesture or headers.
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() {
                    return Uri.parse(url);
                }

                public boolean isForMainFrame() {
                    return true;
                }

                public boolean isRedirect() {
                    return false;
                }

                public boolean hasGesture() {
                    return false;
                }

                public String getMethod() {
                    return "GET";
                }

                public Map<String, String> getRequestHeaders() {
                    return new HashMap<>();
                }
            };
            // Reported with the server's status and the reason "failed".
            client.onReceivedHttpError(webView, request,
                    new WebResourceResponse("text/plain", "utf-8", status, "failed", null, null));
        }
        // Finish is reported after a failed answer too, as a WebView does.
        client.onPageFinished(webView, url);
        pump(50);
        return body;
    }

    /** The shown TextView under this view whose text is this. */
    static TextView text(View view, String text) {
        // Matches whole text, unlike TestEnv.findText, which matches a part.
        return TestEnv.first(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    private static int topMargin(Activity page) {
        // The web container's top margin shows whether the page starts under the title bar.
        return ((FrameLayout.LayoutParams) view(page, "fL_parent_web").getLayoutParams()).topMargin;
    }

    @Test
    public void agreementLinkOpensTheProtocolPageFromTheServer() throws Exception {
        TestEnv.Shell shell = TestEnv.started();
        // Clicks the span found at the first character of the user-agreement label, as a tap on
        // that link would.
        Spanned agreement = (Spanned) AgreementHelper.buildAgreementText(shell.activity);
        int start = agreement.toString().indexOf("《用户协议》");
        agreement.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(new View(shell.activity));

        Activity page = openStarted(shell.activity);
        WebView webView = webView(page);
        assertEquals(WebRoutes.url("page/protocol/user.html"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) view(page, "tv_title")).getText().toString());
        // A normal page starts 50 dp down, under the title bar.
        assertEquals(DisplayUtils.dp2px(page, 50), topMargin(page));
        View status = view(page, "load_status_view");
        // The status view stays shown until load reports the page finished, then gives way to the
        // WebView.
        assertTrue(status.isShown());

        assertTrue(load(webView).contains("登录即表示您同意本协议"));
        assertFalse(status.isShown());
        assertTrue(webView.isShown());
    }

    @Test
    public void customerServiceOpensUnderItsTitleBar() {
        TestEnv.Shell shell = TestEnv.started();
        MpgWebActivity.start(shell.activity);
        Activity page = openStarted(shell.activity);

        assertEquals("客服中心", ((TextView) view(page, "tv_title")).getText().toString());
        assertEquals("https://customer.service.example/", shadowOf(webView(page)).getLastLoadedUrl());
        // Customer service is immersive: its page starts at the top, under the title bar.
        assertEquals(0, topMargin(page));
    }

    @Test
    public void pageThatFailsShowsTheErrorAndRetryLoadsIt() throws Exception {
        TestEnv.Shell shell = TestEnv.started();
        String path = "page/protocol/game-privacy.html";
        // Makes the server fail this path; finally restores it so later tests get the page.
        WebRoutes.setDown(path, true);
        try {
            Activity page = open(shell.activity, WebRoutes.url(path), "游戏隐私政策");
            WebView webView = webView(page);
            load(webView);
            View status = view(page, "load_status_view");
            // A failed load leaves the status view with its retry text and hides the WebView.
            assertNotNull(text(status, "重试"));
            assertFalse(webView.isShown());

            WebRoutes.setDown(path, false);
            // After Retry the status view shows again without the retry text until the reload
            // finishes.
            TestEnv.click(text(status, "重试"));
            assertTrue(status.isShown());
            assertEquals(null, text(status, "重试"));
            assertTrue(load(webView).contains("游戏隐私政策"));
            assertTrue(webView.isShown());
            assertFalse(status.isShown());
        } finally {
            WebRoutes.setDown(path, false);
        }
    }

    @Test
    public void backWalksThePageHistoryThenCloses() throws Exception {
        TestEnv.Shell shell = TestEnv.started();
        String first = WebRoutes.url("page/protocol/user.html?case=back");
        Activity page = open(shell.activity, first, "用户协议");
        WebView webView = webView(page);
        load(webView);
        webView.loadUrl(WebRoutes.url("page/protocol/sdk-privacy.html?case=back"));
        load(webView);

        // System Back steps back through the page history while there is one, without finishing.
        page.onBackPressed();
        assertEquals(first, webView.getUrl());
        assertFalse(page.isFinishing());

        // With the history at its first page, the title bar's back icon finishes the activity.
        TestEnv.click(view(page, "iv_back"));
        assertTrue(page.isFinishing());
    }

    /** The floating-ball menu's part: a parent page that the web page asks to switch back. */
    public static class MenuHost extends Fragment implements ParentFragmentListener {
        /**
         * Page numbers the web page asked the parent to switch to.
         */
        final List<Integer> pages = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getActivity());
            // The container id that the kind page is added to below.
            frame.setId(0x7f0f0001);
            return frame;
        }

        @Override
        public void onSwitchPage(int page, Bundle extras) {
            pages.add(page);
        }
    }

    @Test
    public void menuPagesCloseThroughTheMenu() {
        TestEnv.Shell shell = TestEnv.started();
        // A coin page in the menu has no back icon.
        WebFragment lecoin = WebFragment.newInstance(WebRoutes.url("page/bridge.html?case=menu"), "乐币",
                MenuType.LECOIN.getType());
        shell.activity.getFragmentManager().beginTransaction().add(android.R.id.content, lecoin).commitNow();
        WebView webView = view(lecoin.getView(), "wv_webview");
        assertFalse(view(lecoin.getView(), "iv_back").isShown());
        // The coin page is reloaded each time it shows again.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        final List<Integer> events = new ArrayList<>();
        EventListener listener = event -> events.add(event.getCode());
        // Listens to event 1002 only, registered just around the close call.
        EventDispatcher.getInstance().register(1002, listener);
        try {
            bridge(webView).closeActivity();
            pump(50);
        } finally {
            EventDispatcher.getInstance().unregister(1002, listener);
        }
        // Closing a menu page dispatches one event instead of finishing the activity.
        assertEquals(1, events.size());

        MenuHost host = new MenuHost();
        shell.activity.getFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        // A kind page inside a parent that implements ParentFragmentListener.
        WebFragment kind = WebFragment.newInstanceForKind(WebRoutes.url("page/bridge.html?case=kind"), null, "福利");
        host.getChildFragmentManager().beginTransaction().add(0x7f0f0001, kind).commitNow();
        bridge(view(kind.getView(), "wv_webview")).closeActivity();
        pump(50);
        // Its close asks the parent to switch to page 100.
        assertEquals(List.of(100), host.pages);
        // Removes both fragments so no later test finds their views.
        shell.activity.getFragmentManager().beginTransaction().remove(lecoin).remove(host).commitNow();
    }
}
