package com.meta.android.mpg.foundation.mvp;

/**
 * Presenter bound to one view; the common calls are forwarded to the view while it is set.
 */
public abstract class BasePresenter<V extends MvpView> {
    /**
     * Each forwarding call checks this, so calls made while no view is set are dropped.
     */
    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    protected void showLoading() {
        if (view != null) {
            view.showLoading();
        }
    }

    protected void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }

    protected void showToast(String msg) {
        if (view != null) {
            view.showToast(msg);
        }
    }

    protected void showError(String msg) {
        if (view != null) {
            view.showError(msg);
        }
    }
}
