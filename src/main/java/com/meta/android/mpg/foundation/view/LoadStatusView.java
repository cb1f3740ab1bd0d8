/*
 * Builds its spinner, message and retry button in code as a centered vertical stack, with no
 * layout resource. The error flag, set by showError and cleared by showLoading, decides whether
 * taps on the background reach onReloadClick, while the retry button forwards to onRetryClick
 * whenever a listener is set. The view never hides itself; callers set it GONE to show the content
 * again.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading or error state shown over a page. In the error state the retry button calls
 * onRetryClick and a tap anywhere else calls onReloadClick.
 */
public class LoadStatusView extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView messageView;
    private final TextView retryButton;
    private OnRetryListener listener;
    /**
     * True from showError until the next showLoading; only then does a background tap trigger a
     * reload.
     */
    private boolean error;

    public LoadStatusView(Context context) {
        this(context, null);
    }

    public LoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#606060"));
        retryButton = new TextView(context);
        retryButton.setText("重试");
        retryButton.setTextColor(Color.WHITE);
        retryButton.setBackgroundColor(Color.parseColor("#FF7222"));
        // 8 dp in px for this screen, e.g. 24 px at density 3; the button then gets 72 px on each
        // side and 24 px above and below.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        retryButton.setPadding(padding * 3, padding, padding * 3, padding);
        content.addView(progressBar);
        content.addView(messageView);
        content.addView(retryButton);
        // Only the stack is wrap-sized and centered; the frame around it can still cover the page
        // and catch background taps.
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetryClick();
                }
            }
        });
        // Setting a click listener makes the frame clickable, so in both states it takes touches
        // meant for the content beneath, though only the error state acts on them.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (error && listener != null) {
                    listener.onReloadClick();
                }
            }
        });
        // Starts in the loading look, with only the spinner showing until showError.
        messageView.setVisibility(GONE);
        retryButton.setVisibility(GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        // Cleared first so that background taps stop triggering reloads as soon as loading
        // resumes.
        error = false;
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
        retryButton.setVisibility(GONE);
    }

    /**
     * A null or empty message shows the default failure text.
     */
    public void showError(String message) {
        error = true;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageView.setText(TextUtils.isEmpty(message) ? "加载失败，请检查网络后重试" : message);
        messageView.setVisibility(VISIBLE);
        retryButton.setVisibility(VISIBLE);
    }

    public interface OnRetryListener {
        void onReloadClick();

        void onRetryClick();
    }
}
