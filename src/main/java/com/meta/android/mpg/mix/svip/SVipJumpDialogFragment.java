/*
 * Dialog that shows the user's VIP code from the session's real-name info; the close button
 * dismisses it. The copy button copies the code to the clipboard and shows a toast. Half a second
 * later it opens a QQ chat with the number from the SDK init config.
 */
package com.meta.android.mpg.mix.svip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.dialog.BaseDialogFragment;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.model.UserInfo;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util2.ClipboardUtils;
import com.meta.android.mpg.mix.util2.MainThread;
import com.meta.android.mpg.mix.util2.QqUtils;
import com.meta.android.mpg.mix.util2.ToastUtils;

public class SVipJumpDialogFragment extends BaseDialogFragment {

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_account_dialog_svip_jump");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported in onCreate, so it fires once per fragment instance rather than on each view
        // creation.
        IntermodalEvents.reportSvipRemindPageShow();
    }

    @Override
    protected void onViewReady() {
        TextView vipCodeView = getView().findViewById(ResUtils.getViewId("tv_svip_code"));

        UserInfo userInfo = SessionManager.getInstance().getRealNameInfo();
        // When there is no user info, the code view is left empty.
        vipCodeView.setText(userInfo == null ? "" : userInfo.vipCode);

        getView().findViewById(ResUtils.getViewId("tv_copy")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                IntermodalEvents.reportAddExclusiveServiceQqClick();
                copyVipCode();
            }
        });

        getView().findViewById(ResUtils.getViewId("iv_close")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
    }

    private void copyVipCode() {
        InitConfig cfg = SdkCore.getInstance().getInitConfig();

        // Declared final so the delayed Runnable below can capture it.
        final InitConfig.VipConfig vipConfig = cfg.svip;
        UserInfo userInfo = SessionManager.getInstance().getRealNameInfo();
        // Any missing piece (no svip config, an empty QQ number, no user info or an empty code)
        // makes the click do nothing: no copy, no toast and no chat.
        if (vipConfig == null || TextUtils.isEmpty(vipConfig.qq) || userInfo == null || TextUtils.isEmpty(userInfo.vipCode)) {
            return;
        }

        ClipboardUtils.copy(getActivity(), userInfo.vipCode);
        ToastUtils.show("您的专属VIP码已复制成功");

        // The chat opens 500 ms later through the main-thread handler. The check inside skips it
        // if the dialog was detached or lost its activity in the meantime.
        MainThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getActivity() != null) {
                    QqUtils.openQqChat(getActivity(), vipConfig.qq);
                }
            }
        }, 500);
    }

    @Override
    protected int getWidth() {
        // The dialog width is fixed at 310 dp, converted to pixels.
        return dpToPx(310);
    }

    @Override
    protected String getPageName() {
        return "SVipJumpDialogFragment";
    }

    @Override
    protected void onFirstCreated() {

    }

    public static SVipJumpDialogFragment newInstance() {
        return new SVipJumpDialogFragment();
    }
}
