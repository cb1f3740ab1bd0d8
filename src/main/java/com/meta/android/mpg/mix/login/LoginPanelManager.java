/*
 * Keeps at most one login panel and one history-account panel on screen through a lazily created
 * process-wide singleton. Each show method checks its panel field, reports a show event, then
 * builds and shows a new panel. The panel's dismiss callback sets that field back to null, so the
 * next show request creates a fresh panel. showLogin is the entry point that chooses between the
 * two panels, based on the saved accounts and the quickLogin flag.
 */
package com.meta.android.mpg.mix.login;

import android.app.Activity;
import android.view.View;

import com.meta.android.mpg.account.internal.feature.login.LoginCallback;
import com.meta.android.mpg.mix.analytics2.IntermodalEvents;
import com.meta.android.mpg.mix.db.AccountDao;
import com.meta.android.mpg.mix.history.HistoryLoginLayout;
import com.meta.android.mpg.mix.overlay.BaseOverlay;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.Logger;

public class LoginPanelManager {
    /**
     * volatile lets the double-checked locking in getInstance publish the fully built instance to
     * other threads.
     */
    private static volatile LoginPanelManager instance;
    private LoginPanelView loginPanel;
    private HistoryLoginLayout historyPanel;
    /**
     * Attached to each login panel as it is created, so that dismissing the panel reopens the way
     * for showLoginPanel.
     */
    private final BaseOverlay.DismissCallback loginPanelCloseListener = new BaseOverlay.DismissCallback() {
        @Override
        public void onDismissed() {
            LoginPanelManager.this.loginPanel = null;
        }

    };

    private final BaseOverlay.DismissCallback historyPanelCloseListener = new BaseOverlay.DismissCallback() {
        @Override
        public void onDismissed() {
            LoginPanelManager.this.historyPanel = null;
        }

    };

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two racing threads from each building one.
     */
    public static LoginPanelManager getInstance() {
        if (instance == null) {
            synchronized (LoginPanelManager.class) {
                if (instance == null) {
                    instance = new LoginPanelManager();
                }
            }
        }
        return instance;
    }

    /**
     * The dismiss callback is attached before show(), so a dismissal at any point clears
     * historyPanel; login() runs only after the panel is showing.
     */
    private void createHistoryPanel(Activity activity, LoginCallback loginCallback) {
        this.historyPanel = new HistoryLoginLayout(activity);
        this.historyPanel.setDismissCallback(this.historyPanelCloseListener);
        this.historyPanel.loginCallback = loginCallback;
        this.historyPanel.show();
        this.historyPanel.login();
    }

    /**
     * refresh reloads the login layout after the panel is shown; showBack only toggles the back
     * button, which the view wires to open the history panel.
     */
    private void createLoginPanel(Activity activity, boolean showBack, boolean refresh, LoginCallback loginCallback) {
        this.loginPanel = new LoginPanelView(activity);
        this.loginPanel.loginCallback = loginCallback;
        this.loginPanel.backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
        this.loginPanel.setDismissCallback(this.loginPanelCloseListener);
        this.loginPanel.show();
        if (refresh) {
            this.loginPanel.refreshLoginLayout();
        }
    }

    public void showHistoryPanel(Activity activity, LoginCallback loginCallback) {
        if (this.historyPanel == null) {
            IntermodalEvents.reportOutsideInstallLoginDialogShow("历史账号登录页");
            createHistoryPanel(activity, loginCallback);
        } else {
            Logger.debug("history login view panel has been showed");
        }
    }

    public void showLogin(Activity activity, boolean quickLogin, LoginCallback loginCallback) {
        // With accounts saved on this device, a non-quick login offers them in the history panel
        // instead of the login panel.
        if (!AccountDao.getInstance(AppContext.getContext()).getAccounts().isEmpty() && !quickLogin) {
            showHistoryPanel(activity, loginCallback);
        } else {
            // quickLogin is passed on as the refresh flag, and the back button stays hidden on
            // this path.
            showLoginPanel(activity, false, quickLogin, loginCallback);
        }
    }

    /**
     * A second call while a panel is open only logs, so the new activity and callback are dropped
     * and the open panel keeps its own.
     */
    public void showLoginPanel(Activity activity, boolean showBack, boolean refresh, LoginCallback loginCallback) {
        if (this.loginPanel == null) {
            IntermodalEvents.reportOutsideInstallLoginDialogShow("手机账号登录页");
            createLoginPanel(activity, showBack, refresh, loginCallback);
        } else {
            Logger.debug("login view panel has been showed");
        }
    }
}
