/*
 * Popup panel with a login tab and a register tab, each of which hands user input to a
 * LoginPresenter. The presenter answers through the LoginPanelCallback methods, and a success
 * dismisses the panel and passes a type string to loginCallback. The register layout comes from a
 * ViewStub and is inflated only on the first switch to the register tab. initViews must bind the
 * views before the login layout and click listeners are set up, because both read the bound
 * fields.
 */
package com.meta.android.mpg.mix.login;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.login.LoginCallback;
import com.meta.android.mpg.account.internal.feature.login.ui.login.view.LoginLayout;
import com.meta.android.mpg.account.internal.feature.login.ui.login.view.RegisterLayout;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseView;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.click.ClickListener;

class LoginPanelView extends BaseView<LoginPresenter>
        implements LoginPanelCallback {
    private LoginLayout loginLayout;
    private RegisterLayout registerLayout;
    private ViewStub registerStub;
    private TextView loginTab, registerTab;
    private LoadingView loadingView;
    /**
     * Public so that LoginPanelManager can show or hide it right after construction.
     */
    public ImageView backButton;
    /**
     * Assigned by the manager after construction; it may still be null, which finishWithResult
     * checks.
     */
    public LoginCallback loginCallback;
    /**
     * 0 selects the login tab and 1 the register tab; the panel opens on the login tab.
     */
    private int currentTab = 0;

    public LoginPanelView(Activity activity) {
        super(activity);
    }

    /**
     * A ViewStub can be inflated only once, so the null check makes inflation and callback wiring
     * happen on the first call only; later calls only toggle visibility.
     */
    private void showRegisterLayout() {
        loginLayout.setVisibility(View.GONE);
        if (registerLayout == null) {
            registerLayout = (RegisterLayout) registerStub.inflate();
            registerLayout.setRegisterLayoutCallBack(new RegisterLayout.RegisterCallback() {
                @Override
                public void onRandomAccountClick() {
                    presenter.generateAccount();
                }

                @Override
                public void onRegister(String account, String password) {
                    presenter.register(account, password);
                }
            });
        }
        registerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayout("mpg_account_view_login_v2");
    }

    @Override
    public void initViews() {
        bindViews();
        setupLoginLayout();
        bindClickListeners();
    }

    @Override
    protected void onHostResumed() {

    }

    /**
     * The registered account is ignored, and the caller always receives the fixed result string
     * "6".
     */
    @Override
    public void onRegisterSuccess(String account) {
        finishWithResult("6");
    }

    @Override
    protected void onPause() {

    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * This does nothing while the register layout has never been inflated, so a generated account
     * is dropped if the register tab was never opened.
     */
    @Override
    public void fillAccount(String account) {
        if (registerLayout != null && account != null) {
            registerLayout.setAccountEtText(account);
        }
    }

    public void refreshLoginLayout() {
        if (loginLayout != null) {
            loginLayout.refresh();
        }
    }

    @Override
    public void onLoginSuccess(String type) {
        finishWithResult(type);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected int getPanelHeight() {
        // Fixed panel height returned to BaseView; the unit is whatever BaseView expects.
        return 544;
    }

    private void bindViews() {
        loginTab = rootView.findViewById(ResUtils.getId("tv_tab_login"));
        registerTab = rootView.findViewById(ResUtils.getId("tv_tab_register"));
        loadingView = rootView.findViewById(ResUtils.getId("loadingView"));
        backButton = rootView.findViewById(ResUtils.getId("iv_back"));
        loginLayout = rootView.findViewById(ResUtils.getId("login_layout"));
        registerStub = rootView.findViewById(ResUtils.getId("vs_register_layout"));

    }

    private void setupLoginLayout() {
        loginLayout.setOwnActivity(getActivity());
        loginLayout.setLoginLayoutCallBack(new LoginLayout.LoginCallback() {
            @Override
            public void onPasswordLogin(String account, String password) {
                presenter.login(account, password);
            }

            @Override
            public void onSmsLogin(String phone, String code) {
                presenter.loginWithSms(phone, code);
            }

            @Override
            public void onFocusChanged(View v, boolean hasFocus) {

            }
        });
    }

    private void bindClickListeners() {
        loginTab.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Clicking the tab that is already active does nothing: no event is reported and
                // the tab is not switched.
                if (isLoginTab()) return;
                switchTab(0);
                IntermodalEvents.reportLoginPanelClick("登录tab");

            }
        });

        registerTab.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (isRegisterTab()) return;
                IntermodalEvents.reportLoginPanelClick("注册tab");
                switchTab(1);
            }
        });

        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                IntermodalEvents.reportLoginPanelClick("返回按钮的点击");
                // The back button hands off to the history panel before dismissing this one; the
                // manager's dismiss callback then clears its login-panel field.
                LoginPanelManager.getInstance().showHistoryPanel(activity, loginCallback);
                dismiss();
            }
        });
    }

    /**
     * The panel is dismissed before the caller is notified, so the callback runs after the
     * manager's field is already null.
     */
    private void finishWithResult(String type) {
        dismiss();
        if (loginCallback != null) {
            loginCallback.onResult(type);
        }
    }

    private void updateTabStyle() {
        // The active tab gets 20sp text, the underline drawable and dark text, while the inactive
        // tab gets 16sp, no drawable (resource id 0) and grey text.
        boolean isLogin = isLoginTab();

        // 更新登录选项卡样式
        loginTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, isLogin ? 20 : 16);
        loginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, isLogin ? ResUtils.getDrawable("mpg_shape_ff7222_round") : 0);
        loginTab.setTextColor(Color.parseColor(isLogin ? "#1c1c1c" : "#606060"));

        // 更新注册选项卡样式
        registerTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, isLogin ? 16 : 20);
        registerTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, isLogin ? 0 : ResUtils.getDrawable("mpg_shape_ff7222_round"));
        registerTab.setTextColor(Color.parseColor(isLogin ? "#606060" : "#1c1c1c"));
    }

    private boolean isLoginTab() {
        return currentTab == 0;
    }

    private boolean isRegisterTab() {
        return currentTab == 1;
    }

    /**
     * currentTab is set first because updateTabStyle and the visibility branch both read it; the
     * register layout is hidden only if it has been inflated.
     */
    private void switchTab(int index) {
        this.currentTab = index;
        updateTabStyle();
        if (isLoginTab()) {
            loginLayout.setVisibility(View.VISIBLE);
            if (this.registerLayout != null) {
                this.registerLayout.setVisibility(View.GONE);
            }
        } else {
            showRegisterLayout();
        }
    }

    @Override
    public int getPopupWidth() {
        int windowWidth = DisplayUtils.getScreenWidth(AppContext.getContext());
        // The width is 90% of the screen, capped at 340dp: if the screen is 1080px and 340dp
        // converts to 1020px, the result is 972; at 1440px the 1296 is capped to 1020.
        int popWidth = (int) (windowWidth * 0.9);
        int windowMaxWidth = DisplayUtils.dpToPx(activity, 340.0F);
        return popWidth > windowMaxWidth ? windowMaxWidth : popWidth;
    }
}
