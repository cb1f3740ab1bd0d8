/*
 * Reads the SVIP threshold from SdkCore's init config and the recharge amount from the session's
 * real-name info. SVipHomeFragment.buildRechargeHint turns the two into the hint text, and the
 * confirm button only closes the dialog. The dialog is 310 dp wide and does nothing on first
 * creation.
 */
package com.meta.android.mpg.mix.svip;

import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.dialog.BaseDialogFragment;
import com.meta.android.mpg.mix.model.UserInfo;
import com.meta.android.mpg.mix.session.SessionManager;

/**
 * Shown to a user who is not an SVIP member yet when claiming an SVIP welfare: how much more to
 * recharge.
 */
public class SVipGuideDialogFragment extends BaseDialogFragment {

    public static SVipGuideDialogFragment newInstance() {
        return new SVipGuideDialogFragment();
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_account_dialog_svip_guide");
    }

    @Override
    protected void onViewReady() {
        // The init config itself must be set before this runs, because its svip field is read
        // without a null check.
        InitConfig.VipConfig svip = SdkCore.getInstance().getInitConfig().svip;
        UserInfo userInfo = SessionManager.getInstance().getRealNameInfo();
        TextView descView = (TextView) ResUtils.findView(getView(), "tv_guide_desc");
        // Each missing piece falls back to 0. With no user info loaded, for example, the hint is
        // built from (threshold, 0), where the recharge amount is counted in fen.
        descView.setText(SVipHomeFragment.buildRechargeHint(svip == null ? 0 : svip.threshold,
                userInfo == null ? 0 : userInfo.rechargeAmount));
        ResUtils.findView(getView(), "tv_confirm").setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getWidth() {
        // 310 dp, turned into pixels by the base class's dpToPx.
        return dpToPx(310);
    }

    @Override
    protected String getPageName() {
        return "SVipGuideDialogFragment";
    }

    /**
     * Left empty; all view setup happens in onViewReady.
     */
    @Override
    protected void onFirstCreated() {
    }
}
