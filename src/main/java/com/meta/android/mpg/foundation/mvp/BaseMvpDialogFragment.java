package com.meta.android.mpg.foundation.mvp;

import android.os.Bundle;
import android.view.ViewGroup;

import com.meta.android.mpg.mix.dialog.BaseDialogFragment;
import com.meta.android.mpg.mix.dialog.ProgressDialog;
import com.meta.android.mpg.mix.util2.ToastUtils;

/**
 * Dialog fragment driven by a presenter. The presenter is created in onCreate before the subclass
 * body runs; initViews runs each time the view is created and initData once per instance.
 */
public abstract class BaseMvpDialogFragment<P extends MvpContract> extends BaseDialogFragment implements MvpView {
    protected P presenter;
    private ProgressDialog loadingDialog;

    protected abstract P createPresenter();

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * True (the default) hides the system bars while the dialog shows.
     */
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * The tag the dialog is shown under; it is also its page name.
     */
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    protected boolean isDialogCancelable() {
        return true;
    }

    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Height in px; 0 or less keeps the layout's own height.
     */
    protected int getDialogHeight() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(isDialogCancelable());
        // The presenter is null until this line, so subclass code that runs before onCreate must
        // not use it.
        presenter = createPresenter();
    }

    @Override
    protected String getPageName() {
        return getFragmentTag();
    }

    @Override
    protected boolean shouldHideSystemUi() {
        return isFullScreen();
    }

    @Override
    protected int getWidth() {
        return getDialogWidth();
    }

    @Override
    protected int getLayoutHeight() {
        int height = getDialogHeight();
        // A zero or negative height, the default, becomes WRAP_CONTENT; for example 0 gives
        // WRAP_CONTENT and 600 stays 600 px.
        return height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onViewReady() {
        initViews();
    }

    @Override
    protected void onFirstCreated() {
        initData();
    }

    @Override
    public void showLoading() {
        // Any dialog already showing is dismissed first, so repeated calls never leave an earlier
        // one on screen.
        hideLoading();
        // With no attached activity nothing is shown and loadingDialog stays null.
        if (getActivity() != null) {
            loadingDialog = new ProgressDialog(getActivity(), null);
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that a second hideLoading does nothing.
            loadingDialog = null;
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showError(String msg) {
        // Errors appear as toasts because this dialog has no error state of its own.
        showToast(msg);
    }
}
