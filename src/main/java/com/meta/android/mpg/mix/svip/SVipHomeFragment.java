/*
 * Shows the super-VIP home page inside a parent fragment: a membership card with the user name,
 * VIP state and recharge progress, and below it a welfare list with load and error states.
 * onViewCreated wires the listeners and then asks the presenter for VIP status and welfare data.
 * Results are applied through onVipUpdated, which redraws the card from the session's real-name
 * info and the SDK init config, and through showWelfares, which switches between content and
 * error. Claiming a welfare opens one of two child dialogs depending on whether the account is
 * adult.
 */
package com.meta.android.mpg.mix.svip;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.assistant.feature.welfare.home.GameWelfareLayout;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpFragment;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.gamemenu.AccountMenuDialogFragment;
import com.meta.android.mpg.mix.model.UserInfo;
import com.meta.android.mpg.mix.page.ParentFragmentListener;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.SpanTextBuilder;
import com.meta.android.mpg.mix.welfare.WelfareGroup;
import com.meta.android.mpg.mix.welfare.WelfareItem;

import java.util.List;

public class SVipHomeFragment extends BaseMvpFragment<SVipHomePresenter> implements SVipHomeView {

    public RelativeLayout introduceLayout;

    public LinearLayout svipLayout;
    private RelativeLayout progressLayout;
    public TextView userNameView;
    private TextView vipDescView;

    public ProgressBar progressBar;

    public TextView progressText;

    /**
     * Set in onCreate only when the parent fragment implements ParentFragmentListener; otherwise
     * it stays null and a tap on the introduction only reports the click.
     */
    private ParentFragmentListener parentListener;
    private LoadStatusView loadStatusView;
    private GameWelfareLayout welfareLayout;

    @Override
    protected SVipHomePresenter createPresenter() {
        // Binds the presenter to this fragment as its SVipHomeView.
        return new SVipHomePresenterImpl(this);
    }

    @Override
    public String getPageName() {
        return "SVipHomeFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getParentFragment() instanceof ParentFragmentListener) {
            parentListener = (ParentFragmentListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every child view are resolved by resource name through ResUtils, and the
        // casts assume the widget types declared in that layout.
        View view = inflater.inflate(ResUtils.getLayoutId("mpg_game_assistant_fragment_vip"), container, false);
        introduceLayout = (RelativeLayout) ResUtils.findView(view, "rl_parent_introduce");
        svipLayout = (LinearLayout) ResUtils.findView(view, "ll_parent_svip");
        progressLayout = (RelativeLayout) ResUtils.findView(view, "rl_parent_progress");
        userNameView = (TextView) ResUtils.findView(view, "tv_user_name");
        vipDescView = (TextView) ResUtils.findView(view, "tv_vip_desc");
        progressBar = (ProgressBar) ResUtils.findView(view, "pb_svip");
        progressText = (TextView) ResUtils.findView(view, "tv_progress");

        welfareLayout = (GameWelfareLayout) ResUtils.findView(view, "game_welfare_layout");
        // Marks the welfare list as being shown from the VIP page.
        welfareLayout.setFromVipWelfare(true);
        loadStatusView = (LoadStatusView) ResUtils.findView(view, "loading_view");
        introduceLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                IntermodalEvents.reportSvipIntroClick();
                if (parentListener != null) {
                    // The page code 100 and a null argument are handed to the parent, which
                    // performs the switch.
                    parentListener.onSwitchPage(100, null);
                }
            }
        });
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntermodalEvents.reportSvipPageShow();
        // Both retry and reload re-request only welfare data; VIP status is not fetched again from
        // here.
        bindLoadStatusView(loadStatusView, new LoadStatusView.OnRetryListener() {
            @Override
            public void onRetryClick() {
                presenter.requestData();
            }
            
            @Override
            public void onReloadClick() {
                presenter.requestData();
            }
        });

        welfareLayout.setOnActionCallback(new GameWelfareLayout.WelfareActionListener() {
            @Override
            public void onWelfareView(WelfareItem welfareItem) {

            }

            @Override
            public void onWelfareClaim(WelfareItem welfareItem) {
                // One claim action leads to two dialogs: adult accounts get the jump dialog with
                // their VIP code, and all others get the guide dialog.
                IntermodalEvents.reportSvipReceiveClick();

                if (AccountManager.getInstance().isAdult()) {
                    showVipJumpDialog();
                } else {
                    showVipGuideDialog();
                }
            }
        });

        // Called last, so the load status view and welfare callbacks are bound before any data is
        // requested.
        loadVipData();
    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        // Hides the welfare list so it is not shown alongside the error state from the base class.
        welfareLayout.setVisibility(View.GONE);
    }

    @Override
    public void showWelfares(List<WelfareGroup> groups) {
        // A null or empty list is treated as an error with a placeholder message, but the groups
        // are still handed to the welfare layout below in either case.
        if (groups == null || groups.isEmpty()) {
            showError("专属福利正在路上");
        } else {
            showContent();
            welfareLayout.setVisibility(View.VISIBLE);
        }
        if (welfareLayout != null) {
            welfareLayout.setWelfareData(groups);
        }
    }

    private void showVipJumpDialog() {
        SVipJumpDialogFragment fragment = SVipJumpDialogFragment.newInstance();
        fragment.show(getChildFragmentManager(), "SVipJumpDialogFragment");
    }

    private void showVipGuideDialog() {
        SVipGuideDialogFragment fragment = SVipGuideDialogFragment.newInstance();
        fragment.show(getChildFragmentManager(), "SVipGuideDialogFragment");
    }

    private void loadVipData() {
        // VIP status is requested before welfare data; the two results are applied separately by
        // onVipUpdated and showWelfares.
        presenter.requestVipStatus();
        presenter.requestData();
    }

    public static SVipHomeFragment newInstance() {
        return new SVipHomeFragment();
    }

    @Override
    public void onVipUpdated(boolean isSuccess) {
        // The card is redrawn whether or not the update succeeded; only a success also asks a
        // parent AccountMenuDialogFragment to refresh its menu.
        refreshVipStatus();
        if (isSuccess) {
            if (getParentFragment() instanceof AccountMenuDialogFragment) {
                ((AccountMenuDialogFragment) getParentFragment()).refreshMenu();
            }
        }
    }

    private void refreshVipStatus() {
        // A null result is handled below as a non-VIP user with zero recharged.
        UserInfo userInfo = SessionManager.getInstance().getRealNameInfo();

        userNameView.setText(SessionManager.getInstance().getAccount().username);

        if (userInfo != null && userInfo.isVip) {
            svipLayout.setBackgroundResource(ResUtils.getDrawableId("mpg_shape_fef4dd_corner_8"));
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResUtils.getDrawableId("mpg_icon_vip"), 0);

            vipDescView.setText(ResUtils.getString("mpg_svip_member_alread_desc"));
            vipDescView.setTextColor(Color.parseColor("#B0772B"));

            progressLayout.setVisibility(View.GONE);
        } else {

            svipLayout.setBackgroundResource(ResUtils.getDrawableId("mpg_shape_f5f5f5_corner_8"));
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResUtils.getDrawableId("mpg_icon_vip_gray"), 0);

            progressLayout.setVisibility(View.VISIBLE);
            vipDescView.setTextColor(Color.parseColor("#999999"));

            InitConfig config = SdkCore.getInstance().getInitConfig();
            InitConfig.VipConfig vipConfig = config.svip;
            // A missing svip config gives a threshold of 0, which skips the progress update
            // further down.
            int threshHold = vipConfig == null ? 0 : vipConfig.threshold;

            int cur = userInfo == null ? 0 : userInfo.rechargeAmount;

            // With a threshold of 0 the hint still builds and shows a remaining amount of 0.
            vipDescView.setText(buildRechargeHint(threshHold, cur));

            // Guards the division. With no threshold, the progress text and bar keep whatever they
            // showed before. For example, cur 1234 and threshold 5000 show "12/50", and integer
            // division gives a progress of 123400 / 5000 = 24.
            if (threshHold > 0 ) {
                progressText.setText(cur / 100 + "/" + threshHold / 100);
                progressBar.setProgress(cur * 100 / threshHold);
            } else {
                Logger.warn("threshHold less or equal 0");
            }
        }
    }

    public static CharSequence buildRechargeHint(int threshHold, int cur) {
        // The remaining amount from formatRemainingCount sits between the fixed leading and
        // trailing text, and setColor follows that middle segment.
        return new SpanTextBuilder.Builder()
                .append("再充值 ")
                .append(formatRemainingCount(threshHold, cur))
                .setColor("#FFAE2D")
                .append(" 元即可获得金钻特权")
                .build();
    }

    /**
     * The shortfall is divided by 100 and rounded up, so any partial unit counts as a whole one.
     * For example, threshold 5000 and cur 1234 give 3766 / 100 = 37.66, which is shown as "38".
     * Meeting or passing the threshold, including a threshold of 0, gives "0".
     */
    public static String formatRemainingCount(int threshHold, int cur) {
        String count = null;
        if (cur >= threshHold) {
            count = "0";
        } else {
            Double remaining = Math.ceil((threshHold - cur) * 1.0 / 100);
            count = String.valueOf(remaining.intValue());
        }
        return count;
    }

}
