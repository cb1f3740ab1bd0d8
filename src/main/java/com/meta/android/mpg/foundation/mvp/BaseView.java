package com.meta.android.mpg.foundation.mvp;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.meta.android.mpg.mix.dialog.ProgressDialog;
import com.meta.android.mpg.mix.overlay.BaseOverlay;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.ToastUtils;

/**
 * Overlay panel driven by a presenter. The presenter is created right after inflation and before
 * initViews, so both are ready when the subclass constructor body runs.
 */
public abstract class BaseView<P extends MvpContract> extends BaseOverlay implements MvpView {
    protected P presenter;
    private ProgressDialog loadingDialog;

    public BaseView(Activity activity) {
        super(activity);
    }

    protected abstract P createPresenter();

    public abstract void initViews();

    public abstract int getPopupWidth();

    /**
     * Height in dp; WRAP_CONTENT keeps the layout's own height.
     */
    protected int getPanelHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onViewInflated() {
        // The presenter comes first because initViews may wire listeners that use it.
        presenter = createPresenter();
        initViews();
    }

    @Override
    public int getWidth() {
        return getPopupWidth();
    }

    @Override
    public int getHeight() {
        int height = getPanelHeight();
        // Positive values are dp and are converted, so 300 becomes 900 px at density 3.
        // WRAP_CONTENT and MATCH_PARENT are negative and pass through unchanged.
        return height > 0 ? DisplayUtils.dpToPx(activity, height) : height;
    }

    /**
     * Focusable, unlike the base overlay, so that the panel's EditTexts get the soft keyboard.
     */
    @Override
    protected int getFlags() {
        return super.getFlags() & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * Hides the panel and its loading dialog; the panel stays attached until dismiss.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
        dismissLoadingDialog();
    }

    @Override
    public void dismiss() {
        // The loading dialog is dismissed first so it never outlives the panel.
        dismissLoadingDialog();
        super.dismiss();
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        dismissLoadingDialog();
        // For a null or finishing activity no dialog is shown and loadingDialog stays null.
        if (activity != null && !activity.isFinishing()) {
            loadingDialog = new ProgressDialog(activity, message);
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    /**
     * Clearing the field makes repeated dismissals do nothing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
