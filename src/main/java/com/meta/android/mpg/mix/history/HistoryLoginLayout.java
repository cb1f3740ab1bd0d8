/*
 * The view side of the history login screen. initViews wires three controls: the login button asks
 * the presenter to log in with the selected history account, the account row opens the account
 * popup, and other-login opens the login panel. The popup is built the first time it opens, at the
 * history layout's measured size. Its events go to the presenter, which calls back through
 * showAccount, showAccounts, onLoginSuccess and onLoginFailed. An empty account list closes the
 * popup and falls back to the login form. A successful login dismisses this view and reports to
 * loginCallback.
 */
package com.meta.android.mpg.mix.history;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.login.LoginCallback;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseView;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.login.LoginPanelManager;
import com.meta.android.mpg.mix.model.AccountItem;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.ImageLoader;

import java.util.List;

public class HistoryLoginLayout extends BaseView<HistoryLoginPresenter> implements HistoryLoginView {
    private TextView loginButton;
    private TextView otherLoginButton;
    private LoadingView loadingView;
    private View historyLoginLayout;
    TextView nickNameView;
    ImageView avatarView;
    View historyAccountLayout;
    private HistoryAccountPopup accountPopup;
    /**
     * Set by the caller. It is passed on to the login panel and invoked after a history login
     * succeeds; while null, no result is reported.
     */
    public LoginCallback loginCallback;

    public HistoryLoginLayout(Activity activity) {
        super(activity);
    }



    private void showAccountPopup() {
        if (accountPopup == null) {
            // The size is taken from the measured layout when the popup is first built, so later
            // size changes of that layout do not resize it.
            accountPopup = new HistoryAccountPopup(activity, historyLoginLayout.getMeasuredWidth(), historyLoginLayout.getMeasuredHeight());
            accountPopup.setListener(new HistoryAccountPopup.PopupListener() {
                @Override
                public void onAddAccount() {
                    IntermodalEvents.reportHistoryLoginClick("弹窗添加账号点击");
                    showLoginPanel(true);
                }

                @Override
                public void onAccountSelected(AccountItem account) {
                    IntermodalEvents.reportHistoryLoginClick("弹窗选中账号点击");
                    // The presenter stores the account and redraws this view's header through
                    // showAccount.
                    presenter.setSelectedAccount(account);
                }

                @Override
                public void onAccountDelete(AccountItem account) {
                    IntermodalEvents.reportHistoryLoginClick("弹窗删除账号点击");
                    // The presenter removes the record and then calls showAccounts with the
                    // reloaded history.
                    presenter.logoutAccount(account);
                }
            });

        }
        // Each opening reads the history again, so the popup reflects the latest saved records.
        accountPopup.showAt(historyLoginLayout, presenter.getHistoryAccounts());
    }

    private void showLoginPanel(boolean otherLogin) {
        LoginPanelManager.getInstance().showLoginPanel(activity, otherLogin, false, loginCallback);
        // This view closes once the login panel has been asked to show.
        dismiss();
    }

    @Override
    public void showLoginForm() {
        showLoginPanel(false);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }


    @Override
    public void showAccount(AccountItem item) {
        // item must be non-null. The tag is cleared when the account is not commonly used, so a
        // previous account's tag does not linger.
        ImageLoader.load(avatarView, item.avatarUrl);
        nickNameView.setText(item.nickName);
        nickNameView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, item.commonlyUsed ? ResUtils.loadDrawable("mpg_icon_common_used_tag") : null, null
        );
    }

    /**
     * This asks the presenter to load the first history account into the header, or to show the
     * login form when there is none. It does not start a login.
     */
    public void login() {
        presenter.loginSelected();
    }

    @Override
    protected HistoryLoginPresenter createPresenter() {
        return new HistoryLoginPresenter(this);
    }

    @Override
    public void onLoginFailed(int
                                      code, String msg) {
        showToast(msg);
    }

    @Override
    public void showAccounts(List<AccountItem> accounts) {
        // accounts must be non-null. When the list is empty, the popup is closed and the login
        // form replaces this view.
        if (accounts.isEmpty()) {
            if (accountPopup != null) {
                accountPopup.dismiss();
            }
            showLoginForm();
        } else {
            // The header shows the first entry, but the presenter's selected account is not
            // changed here.
            showAccount(accounts.get(0));
            if (accountPopup != null) {
                accountPopup.updateAccounts(accounts);
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        dismiss();
        if (loginCallback != null){
            // The literal "4" is the result passed to the caller's callback.
            loginCallback.onResult("4");
        }
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_view_login_history");
    }

    @Override
    public void initViews() {
        historyLoginLayout = rootView.findViewById(ResUtils.getViewId("ll_history_login_layout"));
        loadingView = rootView.findViewById(ResUtils.getViewId("loadingView"));
        historyAccountLayout = rootView.findViewById(ResUtils.getViewId("ll_history_account"));
        avatarView = rootView.findViewById(ResUtils.getViewId("iv_avatar"));
        nickNameView = rootView.findViewById(ResUtils.getViewId("tv_nick_name"));
        loginButton = rootView.findViewById(ResUtils.getViewId("btn_login"));
        otherLoginButton = rootView.findViewById(ResUtils.getViewId("btn_other_login"));
        loginButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                IntermodalEvents.reportHistoryLoginClick("登录按钮点击");
                presenter.loginWithHistory();
            }
        });
        historyAccountLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                IntermodalEvents.reportHistoryLoginClick("展示所有账号弹窗");
                showAccountPopup();
            }
        });
        otherLoginButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                IntermodalEvents.reportHistoryLoginClick("其他账号登录");
                showLoginPanel(true);
            }
        });
    }

    @Override
    public int getPopupWidth() {
        int screenWidth = DisplayUtils.getScreenWidth(AppContext.getContext());
        // The width is the smaller of 80% of the screen and 340dp. A 1080px screen at density 3
        // gives min(864, 1020) = 864. A 1440px screen at density 3 gives min(1152, 1020) = 1020.
        int maxWidth = (int) (screenWidth * 0.8);
        return Math.min(maxWidth, DisplayUtils.dpToPx(activity, 340));
    }


}
