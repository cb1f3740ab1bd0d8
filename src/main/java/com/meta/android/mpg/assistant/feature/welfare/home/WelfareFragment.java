/*
 * Hosts the welfare list page. It inflates the page, has WelfarePresenter load the data, and
 * routes the results to GameWelfareLayout, the load status view and dialogs. Claim taps go to
 * presenter.joinWelfare. A captcha dialog's token goes back through joinWelfareWithCaptcha, and a
 * real-name dialog carries parameters built from the presenter's welfare list. Each user action
 * and page show is also reported through IntermodalEvents.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.assistant.feature.welfare.captcha.CaptchaDialog;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpFragment;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.welfare.WelfareJoinData;
import com.meta.android.mpg.mix.welfare.WelfareAward;
import com.meta.android.mpg.mix.welfare.WelfareGroup;
import com.meta.android.mpg.mix.welfare.WelfareItem;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.page.ParentFragmentListener;
import com.meta.android.mpg.mix.realname.RealNameDialogFragment;
import com.meta.android.mpg.mix.util2.ClipboardUtils;
import com.meta.android.mpg.mix.util2.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelfareFragment extends BaseMvpFragment<WelfareContract> implements WelfareView {
    private GameWelfareLayout welfareLayout;

    private LoadStatusView loadStatusView;
    private LoadingView loadingView;
    private RelativeLayout couponLayout;
    private RelativeLayout giftLayout;
    private ParentFragmentListener parentListener;

    public static WelfareFragment newInstance() {
        return new WelfareFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a parent fragment that implements ParentFragmentListener can receive page switch
        // requests; otherwise the two shortcut clicks below only report their event.
        if (getParentFragment() instanceof ParentFragmentListener) {
            parentListener = (ParentFragmentListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResUtils.getLayoutId("mpg_game_assistant_fragment_welfare"), container, false);
        welfareLayout = root.findViewById(ResUtils.getViewId("game_welfare_layout"));
        loadStatusView = root.findViewById(ResUtils.getViewId("load_status_view"));
        loadingView = root.findViewById(ResUtils.getViewId("loading_view"));
        couponLayout = root.findViewById(ResUtils.getViewId("rl_parent_coupon"));
        giftLayout = root.findViewById(ResUtils.getViewId("rl_parent_gift_bg"));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 上报福利领取页 show 事件
        IntermodalEvents.reportWelfareReceivePageShow();
        // Both the reload and the retry action of the status view simply reload the data.
        bindLoadStatusView(loadStatusView, new LoadStatusView.OnRetryListener() {
            @Override
            public void onReloadClick() {
                presenter.reloadData();
            }

            @Override
            public void onRetryClick() {
                presenter.reloadData();
            }
        });
        // 页面区初始化
        welfareLayout.setOnActionCallback(new GameWelfareLayout.WelfareActionListener() {
            @Override
            public void onWelfareClaim(WelfareItem welfare) {
                // 参与福利动作上报
                IntermodalEvents.reportWelfareActionClick(1);
                presenter.joinWelfare(welfare.activityId, welfare.isCouponType());
            }

            @Override
            public void onWelfareView(WelfareItem welfare) {
                // 查看礼包动作上报
                IntermodalEvents.reportWelfareActionClick(2);

                // 复制兑换码
                if (welfare.isCdKeyType() && getActivity() != null) {
                    ClipboardUtils.copy(getActivity(), welfare.goodsValue);
                    showToast("兑换码已经复制，快去使用吧");
                }
                EventDispatcher.getInstance().dispatch(1002);
            }
        });
        // Loading starts only after the action callback is set, so the callback is in place
        // whenever the data arrives.
        presenter.reloadData();

        couponLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // 点击切换代金券
                IntermodalEvents.reportMyWelfareClick("1");
                if (parentListener != null) {
                    parentListener.onSwitchPage(101, null);
                }
            }
        });

        giftLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // 点击切换我的礼包
                IntermodalEvents.reportMyWelfareClick("2");
                if (parentListener != null) {
                    parentListener.onSwitchPage(100, null);
                }
            }
        });
    }


    @Override
    protected WelfareContract createPresenter() {
        return new WelfarePresenter(this);
    }

    @Override
    public String getPageName() {
        return "GameWelfareFragment";
    }

    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        // Hides the list so the status view's error shows in its place. showWelfareList makes the
        // list visible again when data arrives.
        if (welfareLayout != null) {
            welfareLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showWelfareList(List<WelfareGroup> welfareList) {
        // A null or empty list is shown as an error, yet setWelfareData still runs afterwards, so
        // old tabs and items are cleared.
        if (welfareList == null || welfareList.isEmpty()) {
            showError("暂时没有更多福利");
        } else {
            showContent();
            if (welfareLayout != null) {
                welfareLayout.setVisibility(View.VISIBLE);
            }
        }
        if (welfareLayout != null) {
            welfareLayout.setWelfareData(welfareList);
        }
    }

    @Override
    public void showCaptchaDialog(String activityId, boolean isCouponType) {
        CaptchaDialog captchaDialog = new CaptchaDialog();
        captchaDialog.setOnResultListener(new CaptchaDialog.OnResultListener() {
            @Override
            public void onResult(String validateStr) {
                Logger.i("word result:" + validateStr);
                // An empty token sends no join request. activityId and isCouponType come from this
                // call's arguments.
                if (!TextUtils.isEmpty(validateStr)) {
                    presenter.joinWelfareWithCaptcha(activityId, validateStr, isCouponType);
                }
            }
        });
        captchaDialog.show(getFragmentManager(), "GameWelfareFragment");
        IntermodalEvents.reportCaptchaDialogShow();
    }

    @Override
    public void onJoinDataUpdated(WelfareJoinData welfareJoinData, String activityId) {
        if (welfareLayout != null) {
            welfareLayout.updateWelfareJoinData(activityId, welfareJoinData);
        }
    }

    @Override
    public void showRealNameAuth(String activityId) {
        // The params map rides along with the real-name dialog. It is empty when the activity id
        // cannot be found.
        RealNameDialogFragment.show(getChildFragmentManager(), RealNameAuthFrom.FROM_JOIN_WELFARE.getFrom(),
                null, null, buildJoinParams(activityId));
    }

    private WelfareItem findWelfareById(String welfareId) {
        // Searches the presenter's groups rather than the layout and returns the first item whose
        // activityId equals welfareId. A null id or list gives null.
        List<WelfareGroup> welfareList = presenter.getWelfareList();
        if (welfareId != null && welfareList != null && !welfareList.isEmpty()) {
            for (WelfareGroup welfareGroup : welfareList) {
                if (welfareGroup.items != null) {
                    for (WelfareItem welfareItem : welfareGroup.items) {
                        if (welfareId.equals(welfareItem.activityId)) {
                            return welfareItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    // 实名回调里加入额外参数
    private Map<String, Object> buildJoinParams(String welfareId) {
        // Only non-empty values are added. The first award's goodsId is stored as coupon_id for
        // coupon items or prop_id for CD key items, and is left out for other types. For example,
        // a coupon item with activityId a1, actType t and first goodsId g yields activity_id a1,
        // goods_type t and coupon_id g.
        Map<String, Object> params = new HashMap<>();
        WelfareItem welfare = findWelfareById(welfareId);
        if (welfare == null) {
            return params;
        }
        if (!TextUtils.isEmpty(welfare.activityId)) {
            params.put("activity_id", welfare.activityId);
        }
        if (!TextUtils.isEmpty(welfare.actType)) {
            params.put("goods_type", welfare.actType);
        }
        List<WelfareAward> goodsList = welfare.awardList;
        if (goodsList == null || goodsList.isEmpty()) {
            return params;
        }
        WelfareAward goods = goodsList.get(0);
        if (goods == null || TextUtils.isEmpty(goods.goodsId)) {
            return params;
        }
        if (welfare.isCouponType()) {
            params.put("coupon_id", goods.goodsId);
        } else if (welfare.isCdKeyType()) {
            params.put("prop_id", goods.goodsId);
        }
        return params;
    }
}
