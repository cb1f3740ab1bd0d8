/*
 * Shows a web page or an inline HTML snippet in a rounded WebView under a title bar. The bar's
 * height, background, back button and corner shape depend on an integer source type read from the
 * arguments. Setup runs through onCreate, which reads the arguments and reports analytics, and
 * then onViewCreated, which sets up the views, title and WebView clients and starts the first
 * load. The page clients switch between a loading/error view and the WebView, and events 1006 and
 * 1007 let the current page show or hide the title bar or trigger Back. Per-URL title choices are
 * remembered and reapplied when that page finishes loading again.
 */
package com.meta.android.mpg.web;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.RoundedWebView;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.analytics2.PageTimeTracker;
import com.meta.android.mpg.mix.event.Event;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.page.ParentFragmentListener;
import com.meta.android.mpg.mix.jsbridge.WebViewNavigator;
import com.meta.android.mpg.mix.jsbridge.JsInterface;
import com.meta.android.mpg.mix.Ds4.MenuType;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.MainThread;
import com.meta.android.mpg.mix.util2.NetworkInfo;
import com.meta.android.mpg.mix.webview.DownloadClient;
import com.meta.android.mpg.mix.webview.FileChooserClient;
import com.meta.android.mpg.mix.webview.JsCallbackHelper;
import com.meta.android.mpg.mix.webview.SdkWebViewClient;
import com.meta.android.mpg.mix.webview.WebViewUtils;

import java.util.HashMap;

public class WebFragment extends Fragment implements EventListener {

    /**
     * Kept so that onActivityResult can hand file-chooser results back to it.
     */
    private FileChooserClient chromeClient;
    /**
     * Source type: 1 comes from the three-argument newInstance, 2 or 3 from MpgWebActivity, and 4
     * from newInstanceForKind. It decides the title height, styling, Back handling and analytics.
     */
    private int fromType = 1;
    private FrameLayout webParent;
    private  RoundedWebView webView; // 带圆角的WebView
    private  CommonTitleLayout titleLayout;
    private  String url;
    /**
     * Returns 42dp for source type 1 and 50dp for any other type; a hidden title bar uses height 0
     * instead.
     */
    private int getTitleHeight() {
        return DisplayUtils.dp2px(this.getActivity(), this.fromType == 1 ? 42.0F : 50.0F);
    }

    private String content;
    private String menuTitle;
    private String menuType;
    private LoadStatusView loadStatusView;
    private ParentFragmentListener parentCallback;
    /**
     * Set when a load fails and cleared when the next page starts, so late progress or finish
     * callbacks do not hide the error view.
     */
    private boolean loadError;
    /**
     * A single shared instance, so retryLoad can cancel a pending post before posting it again.
     */
    private Runnable showErrorRunnable;
    private WebViewNavigator navigator;
    /**
     * Maps a page URL to whether its title bar was last asked to be shown. The map is created on
     * first use and dropped in onDestroyView.
     */
    private  HashMap<String, Boolean> urlTitleFlags; // 针对不同URL保存标题栏显隐状态
    public WebFragment() {
        // Matches the default used by readArguments, so menuType is never null when
        // refreshIfNeeded compares it.
        this.menuType = MenuType.H5.getType();
        this.loadError = false;
        this.showErrorRunnable = new Runnable() {
            @Override
            public void run() {
                WebFragment.this.showErrorView();
            }
        };
    }

    public static WebFragment newInstance(String url, String title, String menuType) {
        return newInstance(url, null, title, 1, menuType);
    }

    public static WebFragment newInstance(String url, String content, String title, int fromType) {
        return newInstance(url, content, title, fromType, null);
    }

    /**
     * Empty strings are left out of the bundle, so readArguments treats them as missing and
     * applies its own defaults: a null URL, an empty title and content, and the H5 menu type.
     */
    private static WebFragment newInstance(String url, String content, String title, int fromType, String menuType) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            args.putString("extra_url", url);
        }

        if (!TextUtils.isEmpty(title)) {
            args.putString("extra_menu_title", title);
        }

        if (!TextUtils.isEmpty(content)) {
            args.putString("EXTRA_CONTENT", content);
        }

        if (!TextUtils.isEmpty(menuType)) {
            args.putString("EXTRA_MENU_TYPE", menuType);
        }

        args.putInt("EXTRA_TYPE_FROM", fromType);
        fragment.setArguments(args);
        return fragment;
    }

    private String wrapHtml(String content) {
        // Only content without the exact tag <body> is wrapped. For example, "<p>Hi</p>" becomes a
        // full UTF-8 page with a device-width viewport and that paragraph as its body, while a
        // complete document passes through unchanged.
        if (!TextUtils.isEmpty(content) && !content.contains("<body>")) {
            content = String.format("<!DOCTYPE html><html lang=\"en\"><head>    <meta charset=\"UTF-8\">    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">    <title>Document</title></head><body>%s</body></html>", content);
        }

        return content;
    }

    /**
     * 动态更新WebView的圆角
     * @param height 标题栏高度
     */
    private void updateWebViewCorners(int height) {
        int radius = DisplayUtils.dp2px(getActivity(), 14f); // 14dp圆角
        // With a 14dp radius, source type 4 with a visible title gives a top of 0 and a bottom of
        // 14dp, so the page joins the title bar. A hidden title (height 0) gives 14dp on both
        // edges, and types 2 and 3 get 0 on both.
        int top = height == 0 ? radius : 0;
        top = isOverlayStyle() ? 0 : top;
        int bottom = isOverlayStyle() ? 0 : radius;
        // 设置WebView圆角
        webView.setRadius(top, bottom); // 有标题时顶部为0，无标题时14dp
    }

    /**
     * 应用标题栏布局参数
     * @param height 标题栏高度
     * @param hideTitleLayout WebView容器是否不留出标题栏的位置
     */
    private void applyTitleLayout(int height, boolean hideTitleLayout) {
        // 更新标题栏高度
        FrameLayout.LayoutParams titleLp = (FrameLayout.LayoutParams)titleLayout.getLayoutParams();
        titleLp.height = height;
        titleLayout.setLayoutParams(titleLp);
        // 更新WebView容器的外边距
        FrameLayout.LayoutParams wvLp = (FrameLayout.LayoutParams)webParent.getLayoutParams();
        // When hideTitleLayout is true, the page container starts at the top and the title bar
        // lies over it. Otherwise the container is pushed down by exactly the title height, which
        // is 0 when the bar is hidden.
        wvLp.topMargin = hideTitleLayout ? 0 : height;
        webParent.setLayoutParams(wvLp);
        updateWebViewCorners(height);
    }
    /**
     * 根据URL保存标题栏可见状态
     * @param url URL
     * @param show 是否显示标题栏
     */
    private void putUrlTitleFlag(String url, boolean show) {
        if (urlTitleFlags == null) {
            urlTitleFlags = new HashMap<>();
        }
        // A later call for the same URL overwrites the earlier choice.
        urlTitleFlags.put(url, show);
    }

    private void initWebView() {
        WebViewUtils.setup(this.webView);
        this.chromeClient = new FileChooserClient(WebFragment.this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The WebView is revealed once the page is 80% loaded rather than waiting for the
                // finish callback, unless this load has already failed.
                if (newProgress >= 80 && !WebFragment.this.loadError) {
                    WebFragment.this.showWebView();
                }

            }
        };

        this.webView.setWebChromeClient(this.chromeClient);
        SdkWebViewClient webViewClient = new SdkWebViewClient(new SdkWebViewClient.Callback() {
            @Override
            public void onPageLoadStarted(String url) {
                WebFragment.this.loadError = false;
                WebFragment.this.showLoading();
            }

            @Override
            public void onPageLoadFinished(String url) {
                // 根据URL动态设置标题栏状态
                updateTitleVisibility(shouldShowTitle(url));
                if (!WebFragment.this.loadError) {
                    WebFragment.this.showWebView();
                }

            }

            @Override
            public void onPageLoadFailed(String failingUrl) {
                WebFragment.this.loadError = true;
                WebFragment.this.showErrorView();
            }
        });
        this.webView.setWebViewClient(webViewClient);
        this.webView.setDownloadListener(new DownloadClient());
        this.navigator = new WebViewNavigator(this.getActivity(), this.webView);
        // Exposes a JavaScript object named MetaX to pages, backed by the navigator built just
        // above.
        this.webView.addJavascriptInterface(new JsInterface(this.webView, this.navigator), "MetaX");
    }

    private void loadContent() {
        // Inline content takes precedence over the URL when both are set. It is loaded with a null
        // base URL, and unlike the URL branch this path does not show the loading view.
        if (!TextUtils.isEmpty(this.content)) {
            Logger.d(new Object[]{"content:%s", this.content});
            this.webView.loadDataWithBaseURL(null, this.wrapHtml(this.content), "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(this.url)) {
            Logger.d(new Object[]{"url:%s", this.url});
            this.webView.loadUrl(this.url);
            this.loadStatusView.showLoading();
        } else {
            Logger.d(new Object[]{"content和url都为空"});
        }

    }

    private void showWebView() {
        this.webView.setVisibility(View.VISIBLE);
        this.loadStatusView.setVisibility(View.GONE);
    }

    private void initViews() {
        this.titleLayout = this.getView().findViewById(ResUtils.getId("title_layout"));
        this.titleLayout.setActionCallback(new CommonTitleLayout.ActionCallback() {
            @Override
            public void onBackClick() {
                WebFragment.this.handleBack();
            }

            @Override
            public void onCloseClick() {
            }
        });
        this.loadStatusView = this.getView().findViewById(ResUtils.getId("load_status_view"));
        this.webView = this.getView().findViewById(ResUtils.getId(this.getView().getContext(), "wv_webview"));
        this.webParent = this.getView().findViewById(ResUtils.getId("fL_parent_web"));
    }

    private void retryLoad() {
        // Cancels any error display still pending from an earlier offline retry, so repeated taps
        // do not stack posts.
        MainThread.getHandler().removeCallbacks(this.showErrorRunnable);
        boolean networkAvailable = NetworkInfo.isNetworkAvailable();
        this.showLoading();
        if (networkAvailable) {
            this.webView.loadUrl(this.url);
        } else {
            // When offline, the loading view shows briefly and the error view returns after 200ms,
            // so the tap still gives visible feedback.
            MainThread.getHandler().postDelayed(this.showErrorRunnable, 200L);
        }

    }

    private void clearUrlFlags() {
        if (urlTitleFlags != null) {
            urlTitleFlags.clear();
            urlTitleFlags = null;
        }
    }

    private void handleBack() {
        // Back first walks the WebView history. When there is none, MpgWebActivity is finished;
        // otherwise source type 1 dispatches event 1002, and source type 4 asks a listening parent
        // fragment to switch to page 100. Any other case does nothing.
        if (!this.goBack()) {
            if (this.getActivity() instanceof MpgWebActivity) {
                this.getActivity().finish();
            } else if (this.fromType == 1) {
                EventDispatcher.getInstance().dispatch(1002);
            } else if (this.fromType == 4 && this.parentCallback != null) {
                this.parentCallback.onSwitchPage(100, null);
            }

        }
    }

    private boolean isOverlayStyle() {
        // Types 2 and 3 use the plain white title background and a WebView without rounded
        // corners.
        return this.fromType == 2 || this.fromType == 3;
    }

    private boolean isImmersive() {
        // Only type 3 lets the page run under the title bar.
        return this.fromType == 3;
    }

    private void setupTitle() {
        this.titleLayout.setTitle(this.menuTitle);
        this.titleLayout.setBackgroundResource(
                ResUtils.getDrawable(this.isOverlayStyle() ? "mpg_shape_white" : "mpg_shape_white_top_corner_14"));
        // The back button is hidden only for source type 1.
        this.titleLayout.setBackBtnVisible(this.fromType != 1);
        applyTitleLayout(getTitleHeight(),this.isImmersive());
    }

    public static WebFragment newInstanceForKind(String url, String content, String title) {
        return newInstance(url, content, title, 4, null);
    }

    private void refreshIfNeeded() {
        // Pages of the LECOIN menu type reload each time the fragment resumes.
        if (this.menuType.equals(MenuType.LECOIN.getType())) {
            this.webView.reload();
        }

    }

    /**
     * 判断当前URL是否应该显示标题栏
     * @param url 当前URL，可为null
     * @return 是否显示，默认true
     */
    private boolean shouldShowTitle(String url) {
        // Empty and non-http(s) URLs always show the title bar, and so does any page with no
        // stored choice.
        if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) { // 无效URL默认显示
            return true;
        }
        // 优先取记录值
        if (urlTitleFlags != null && urlTitleFlags.containsKey(url)) {
            return urlTitleFlags.get(url);
        }
        return true; // 没有记录时默认显示
    }

    private void trackMenuType() {
        if (this.fromType == 1) {
            IntermodalEvents.reportBoxWebShow(this.menuTitle);
        } else if (this.fromType == 3) {
            IntermodalEvents.reportCustomerServiceCenterShow();
        }

    }

    private void showErrorView() {
        this.loadStatusView.showError(null);
        this.loadStatusView.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.GONE);
    }

    private void showLoading() {
        this.loadStatusView.showLoading();
        this.loadStatusView.setVisibility(View.VISIBLE);
    }

    private void readArguments() {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.url = arguments.getString("extra_url");
            this.menuTitle = arguments.getString("extra_menu_title", "");
            this.content = arguments.getString("EXTRA_CONTENT", "");
            // getInt falls back to 0 when the key is missing, but every newInstance path stores
            // it.
            this.fromType = arguments.getInt("EXTRA_TYPE_FROM");
            this.menuType = arguments.getString("EXTRA_MENU_TYPE", MenuType.H5.getType());
        }

    }

    @Override
    public void onEvent(Event event) {
        int id = event.getCode();
        Object data = event.getData();
        Logger.d(new Object[]{"webFragment event id:" + id});
        // Events 1001 and 1100 both call the page's realNameAuthCallBack function; 1100 passes the
        // argument close.
        if (id == 1001 && this.webView != null) {
            JsCallbackHelper.callJs(this.webView, "realNameAuthCallBack");
        }

        if (id == 1006) {
            if (data != null && data instanceof Bundle) {
                Bundle bundle = (Bundle)data;
                boolean show = bundle.getBoolean("EXTRA_SHOW_TITLE_LAYOUT",true);
                String url = bundle.getString("EXTRA_URL");

                // A 1006 request is ignored unless its URL equals the page now shown, so an event
                // meant for another page cannot change this title bar.
                if (TextUtils.isEmpty(url) || !TextUtils.equals(url, this.webView.getUrl())
                ) {
                    return;
                }
                // 记录当前URL的标题栏状态
                if (webView != null) {
                    // Storing the choice lets onPageLoadFinished restore it when this URL loads
                    // again.
                    putUrlTitleFlag(webView.getUrl(), show);
                }
                updateTitleVisibility(
                        show
                );
            }
        } else if (id == 1007) {
            if (data != null && data instanceof Bundle) {
                Bundle bundle = (Bundle)data;
                String url = bundle.getString("EXTRA_URL");
                // Event 1007 acts as a Back press, under the same URL match.
                if (TextUtils.isEmpty(url) || !TextUtils.equals(url, this.webView.getUrl())) {
                    return;
                }

                this.handleBack();
            }
        } else if (id == 1100) {
            JsCallbackHelper.callJs(this.webView, "realNameAuthCallBack", "close");
        }

    }

    /**
     * 更新标题栏显示状态
     * @param show 是否显示
     */
    public void updateTitleVisibility(boolean show) {
        if (titleLayout != null) {
             // Hiding sets the title height to 0, which in turn gives the WebView a rounded top
             // for source types 1 and 4.
             applyTitleLayout(show ? getTitleHeight() : 0, isImmersive());
        }
    }

    public boolean goBack() {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(new Object[]{"WebFragment", "onActivityresult......."});
        if (this.chromeClient != null) {
            // Forwarded so the file chooser opened by the chrome client receives the picked file.
            this.chromeClient.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a parent fragment that implements ParentFragmentListener receives the source type 4
        // Back handling.
        if (this.getParentFragment() instanceof ParentFragmentListener) {
            this.parentCallback = (ParentFragmentListener)this.getParentFragment();
        }

        // Arguments must be read first, because the tracking uses fromType and menuTitle.
        this.readArguments();
        this.trackMenuType();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These registrations pair with the unregister calls in onDestroyView, so events arrive
        // only while the view exists.
        EventDispatcher.getInstance().register(1001, this);
        EventDispatcher.getInstance().register(1006, this);
        EventDispatcher.getInstance().register(1007, this);
        EventDispatcher.getInstance().register(1100, this);
        return inflater.inflate(ResUtils.getLayout("mpg_assistant_fragment_free_skin"), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(new Object[]{"WebFragment", "onDestroy......." + this.url});
    }

    @Override
    public void onDestroyView() {
        // The title flags belong to this view's page history and are dropped with it.
        this.clearUrlFlags();
        EventDispatcher.getInstance().unregister(1001, this);
        EventDispatcher.getInstance().unregister(1006, this);
        EventDispatcher.getInstance().unregister(1007, this);
        EventDispatcher.getInstance().unregister(1100, this);
        // Destroyed only after the listeners are removed, so no later event handler reaches a
        // destroyed WebView.
        WebViewUtils.destroy(this.webView);
        Logger.i(new Object[]{"WebFragment", "onDestroyView.......", this.webView, this.url});
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        WebViewUtils.pause(this.webView);
        super.onPause();
        Logger.i(new Object[]{"WebFragment", "onPause.......", this.webView, this.url});
        // Page time is tracked under the menu title, matching the markPageEnter call in onResume.
        PageTimeTracker.getInstance().markPageExit(this.menuTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtils.resume(this.webView);
        PageTimeTracker.getInstance().markPageEnter(this.menuTitle);
        Logger.i(new Object[]{"WebFragment", "onResume.......", this.webView, this.url});
        this.refreshIfNeeded();


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before setupTitle and initWebView, which use titleLayout,
        // webParent and webView.
        this.initViews();
        this.setupTitle();
        this.loadStatusView.setOnRetryListener(new LoadStatusView.OnRetryListener() {
            @Override
            public void onReloadClick() {
                // Reload loads the URL straight away, while retry first checks the network.
                WebFragment.this.webView.loadUrl(WebFragment.this.url);
            }

            @Override
            public void onRetryClick() {
                WebFragment.this.retryLoad();
            }
        });
        this.initWebView();
        // Clients are attached before the first load so that its start, progress and failure
        // callbacks are seen.
        this.loadContent();

    }
}
