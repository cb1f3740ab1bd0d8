/*
 * Base for fragments that own a presenter and time each visit: the page name marks entry on every
 * resume and exit on every pause with the shared page time tracker. The presenter's loading and
 * error calls go to the bound status view, and until a view is bound (or after binding null) they
 * do nothing, while toasts still show.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.mix.analytics2.PageTimeTracker;
import com.meta.android.mpg.mix.util2.ToastUtils;

/**
 * Fragment driven by a presenter, created in onCreate. A bound LoadStatusView shows the loading
 * and error states over the content.
 */
public abstract class BaseMvpFragment<P extends MvpContract> extends Fragment implements MvpView {
    protected P presenter;
    private LoadStatusView loadStatusView;

    protected abstract P createPresenter();

    public abstract String getPageName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with markPageExit in onPause, both under the name getPageName returns at that
        // moment.
        PageTimeTracker.getInstance().markPageEnter(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTimeTracker.getInstance().markPageExit(getPageName());
    }

    /**
     * Binding null clears an earlier view, so later loading, error and content calls become
     * no-ops; the retry listener is set only on a non-null view.
     */
    protected void bindLoadStatusView(LoadStatusView view, LoadStatusView.OnRetryListener listener) {
        loadStatusView = view;
        if (view != null) {
            view.setOnRetryListener(listener);
        }
    }

    public void showContent() {
        if (loadStatusView != null) {
            loadStatusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        if (loadStatusView != null) {
            loadStatusView.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        // Hides the whole status view, so an error shown in it is hidden as well, not only the
        // spinner.
        showContent();
    }

    @Override
    public void showError(String msg) {
        if (loadStatusView != null) {
            loadStatusView.showError(msg);
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }
}
