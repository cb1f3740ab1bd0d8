package com.meta.android.mpg.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.backend.AccountRoutes;
import com.meta.android.mpg.common.MetaApi;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.db.AccountDao;
import com.meta.android.mpg.mix.login.LoginPanelManager;
import com.meta.android.mpg.mix.model.AccountItem;
import com.meta.android.mpg.mix.overlay.BaseOverlay;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.SessionHelper;
import com.meta.android.mpg.testing.TestEnv;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game's part for the account tests: a started SDK with no session of this run, logins the
 * game asks for with its own callback, and a user's typing and tapping on the topmost window.
 */
abstract class AccountTestBase {
    /** The game's login callback: the user it was given last, or the failure code. */
    static final class Game implements LoginResultCallback {
        UserInfo user;
        Integer failCode;

        @Override
        public void loginSuccess(UserInfo userInfo) {
            user = userInfo;
        }

        @Override
        public void loginFail(int code, String msg) {
            failCode = code;
        }
    }

    Activity activity;

    /** The game's activity with the SDK initialised and no session of this run. */
    void start() throws Exception {
        TestEnv.server();
        closePanels();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] done = new boolean[1];
        final String[] failure = new String[1];
        MetaApi.initMetaSdk(activity.getApplication(), TestEnv.APP_KEY, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                done[0] = true;
            }

            @Override
            public void onInitializeFail(int code, String msg) {
                failure[0] = code + " " + msg;
            }
        });
        waitFor("SDK initialised", () -> done[0] || failure[0] != null);
        assertNull("SDK init failed", failure[0]);
        SessionHelper.clear();
    }

    /**
     * Leaves no open panel, session or saved account to later tests: the panels are the SDK's
     * singletons and their activity is never destroyed by a test.
     */
    @After
    public void closePanels() throws Exception {
        for (String name : new String[]{"loginPanel", "historyPanel"}) {
            Field field = LoginPanelManager.class.getDeclaredField(name);
            field.setAccessible(true);
            BaseOverlay panel = (BaseOverlay) field.get(LoginPanelManager.getInstance());
            if (panel != null) {
                panel.dismiss();
            }
        }
        SessionHelper.clear();
        if (AppContext.getContext() != null) {
            for (AccountItem item : AccountDao.getInstance(AppContext.getContext()).getAccounts()) {
                AccountDao.getInstance(AppContext.getContext()).deleteAccount(item.userId);
            }
        }
    }

    /** The game asks for a login; a new start of the game is one with no session of this run. */
    Game login() {
        Game game = new Game();
        MetaApi.login(activity, game);
        TestEnv.pump(300);
        return game;
    }

    /** A shown view with this id, looked for from the topmost window down. */
    static View find(String id) {
        List<View> windows = TestEnv.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            View view = find(root, root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, int resId) {
        if (resId == 0 || !view.isShown()) {
            return null;
        }
        if (view.getId() == resId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), resId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View view(String id) {
        View view = find(id);
        assertNotNull("no view " + id, view);
        return view;
    }

    static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    static void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    static void tap(String id) {
        TestEnv.click(view(id));
    }

    static void waitFor(String what, BooleanSupplier condition) {
        assertTrue(what + " (toast: " + toast() + ")", TestEnv.waitFor(condition, 20000));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks for an SMS code on the shown code view and returns the one the server sent. */
    static String sendCode(String phone) {
        if (view("et_phone_number").isEnabled()) {
            type("et_phone_number", phone);
        }
        tap("btn_get_verify_code");
        waitFor("code sent, count down", () -> AccountRoutes.smsCode(phone) != null && text("btn_get_verify_code").endsWith("秒后重新获取"));
        return AccountRoutes.smsCode(phone);
    }

    /** Logs in on the shown login panel with a new phone's SMS code, the agreement ticked. */
    static void smsLogin(Game game, String phone) {
        type("et_verify_code", sendCode(phone));
        tap("iv_agreement_check");
        tap("tv_perform");
        awaitLogin(game);
    }

    /** Registers a random account on the shown login panel; returns its name. */
    static String register(String password) {
        tap("tv_tab_register");
        tap("tv_random_account");
        waitFor("random account filled", () -> text("et_account_name").startsWith("mpg"));
        String account = text("et_account_name");
        type("et_password", password);
        tap("iv_agreement_check");
        tap("tv_perform");
        return account;
    }

    /** Waits for the game to hear the login, passing the real-name dialog if it asks. */
    static void awaitLogin(Game game) {
        waitFor("login or real-name", () -> game.user != null || game.failCode != null || find("etIdentifyRealName") != null);
        assertNull("login failed", game.failCode);
        if (game.user == null) {
            passRealName();
            waitFor("game told of login", () -> game.user != null);
        }
    }

    /** Verifies the logged-in player in the real-name dialog, as an adult. */
    static void passRealName() {
        waitFor("real-name dialog", () -> find("etIdentifyRealName") != null);
        type("etIdentifyRealName", "张三");
        type("etIdentifyNumber", "110101199001011237");
        tap("tvStartIdentifyCertification");
        waitFor("real-name passed", () -> find("btn_dlg_positive") != null);
        tap("btn_dlg_positive");
    }
}
