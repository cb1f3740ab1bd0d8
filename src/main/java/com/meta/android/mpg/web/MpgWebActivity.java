/*
 * Shows one web page inside a portrait activity by placing a WebFragment in its container. The
 * static start methods pack the URL, optional inline HTML content, title and a source type into
 * the launch intent. initFragment reads them back and builds the fragment. Back presses go to the
 * fragment's page history before the activity closes.
 */
package com.meta.android.mpg.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.meta.android.mpg.foundation.internal.ResUtils;

public class MpgWebActivity extends Activity {
    private WebFragment webFragment;

    public static void start(Context context) {
        // This launch passes source type 3, while the other public launches pass 2; WebFragment
        // lays out its title bar and reports analytics differently for the two.
        start(context, "https://customer.service.example/", "", "客服中心", 3);
    }

    public static void start(Context context, String url, String title) {
        // A null content means the extra is left out, so the page loads from the URL.
        start(context, url, null, title);
    }

    public static void start(Context context, String url, String content,
            String title) {
        start(context, url, content, title, 2);
    }

    private static void start(Context context, String url, String content,
            String title, int fromType) {
        if (context != null) {
            // An empty or null URL falls back to the fixed default page, so the intent always
            // carries a URL.
            if (TextUtils.isEmpty(url)) {
                url = "http://webcdn.cdn.example/app/userAgreement/sdk/certification.html";
            }

            Intent intent = new Intent(context, MpgWebActivity.class);
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("extra_string_url", url);
            }

            intent.putExtra("extra_string_title", title);
            if (!TextUtils.isEmpty(content)) {
                intent.putExtra("EXTRA_CONTENT", content);
            }

            intent.putExtra("EXTRA_TYPE_FROM", fromType);
            // Starting an activity from a context that is not an activity, such as the
            // application, requires a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }

    private void initFragment() {
        Intent intent = this.getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("extra_string_url");
            // This is the same default as in start, for intents that reach this activity without
            // the URL extra.
            if (TextUtils.isEmpty(url)) {
                url = "http://webcdn.cdn.example/app/userAgreement/sdk/certification.html";
            }

            String title = intent.getStringExtra("extra_string_title");
            // After a recreation the restored fragment is kept, so Back still walks its history.
            this.webFragment = (WebFragment) this.getFragmentManager().findFragmentByTag("WebviewFragment");
            if (this.webFragment == null) {
                this.webFragment = WebFragment.newInstance(url, intent.
                        getStringExtra("EXTRA_CONTENT"), title, intent.
                        getIntExtra("EXTRA_TYPE_FROM", 2));
                // commitAllowingStateLoss lets the transaction run even after the activity state
                // has been saved, at the cost of losing it if that state is later restored.
                this.getFragmentManager().beginTransaction().replace(
                        ResUtils.getId("fl_container_common"),
                        this.webFragment, "WebviewFragment")
                        .commitAllowingStateLoss();
            }

        }
    }

    protected int getLayoutId() {
        return ResUtils.getLayout(this, "mpg_common_fl_container");
    }

    @Override
    public void onBackPressed() {
        // Back first moves to the previous page in the WebView; the activity closes only when the
        // fragment is missing, not added, or has no history.
        if (webFragment == null || !webFragment.isAdded() ||
                !webFragment.goBack()) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  // 强制竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be in place before initFragment, because the fragment is put into its
        // fl_container_common view.
        this.setContentView(this.getLayoutId());
        this.initFragment();
    }
}
