package com.meta.android.mpg.foundation.mvp;

/**
 * View side of a screen: the calls every presenter may make on its view.
 */
public interface MvpView {
    void showLoading();

    void hideLoading();

    void showToast(String msg);

    /**
     * Implementations here either toast the message or show it in a LoadStatusView.
     */
    void showError(String msg);
}
