package com.meta.android.mpg.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.mix.db.AccountDao;
import com.meta.android.mpg.mix.login.LoginPanelManager;
import com.meta.android.mpg.mix.model.AccountItem;
import com.meta.android.mpg.mix.overlay.BaseOverlay;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.SessionHelper;
import com.meta.android.mpg.testing.TestEnv;
import com.meta.android.mpg.testing.TestEnv.Game;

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
    /**
     * Null until the first login() of a test; JUnit makes a new instance for each test, so each
     * test starts its own activity.
     */
    Activity activity;

    /**
     * Leaves no open panel, session or saved account to the next test: the panels are the SDK's
     * singletons and their activity is never destroyed by a test.
     */
    @After
    public void closePanels() throws Exception {
        // The panels are read through reflection by these field names, which must match
        // LoginPanelManager's.
        for (String name : new String[]{"loginPanel", "historyPanel"}) {
            Field field = LoginPanelManager.class.getDeclaredField(name);
            field.setAccessible(true);
            BaseOverlay panel = (BaseOverlay) field.get(LoginPanelManager.getInstance());
            if (panel != null) {
                panel.dismiss();
            }
        }
        // Cleared so the next test's first login counts as a new start.
        SessionHelper.clear();
        // With no context yet, the account store is not opened at all.
        if (AppContext.getContext() != null) {
            for (AccountItem item : AccountDao.getInstance(AppContext.getContext()).getAccounts()) {
                AccountDao.getInstance(AppContext.getContext()).deleteAccount(item.userId);
            }
        }
    }

    /**
     * The game asks for a login; a new start of the game is one with no session of this run. The
     * first ask of a test starts the game's activity and the SDK.
     */
    Game login() {
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            TestEnv.init();
            // Cleared after init so the first ask of a test starts with no session, whatever init
            // left.
            SessionHelper.clear();
        }
        return TestEnv.login(activity);
    }

    /** A shown view with this id, looked for from the topmost window down. */
    static View find(String id) {
        List<View> windows = TestEnv.windows();
        // Walks from the last window down, so a dialog's view wins over one with the same id
        // beneath it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            int resId = root.getResources().getIdentifier(id, "id", root.getContext().getPackageName());
            // An unknown id name gives 0; the check then matches no view rather than one whose id
            // happens to be 0.
            View view = TestEnv.first(root, v -> resId != 0 && v.getId() == resId);
            if (view != null) {
                return view;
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
        // Gives up after 20 s; the latest toast goes into the failure message to show what the SDK
        // said.
        assertTrue(what + " (toast: " + toast() + ")", TestEnv.waitFor(condition, 20000));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in on the shown login panel with a new phone's SMS code, the agreement ticked. */
    static void smsLogin(Game game, String phone) {
        TestEnv.smsLogin(phone);
        awaitLogin(game);
    }

    /** Registers a random account on the shown login panel; returns its name. */
    static String register(String password) {
        tap("tv_tab_register");
        tap("tv_random_account");
        // The random name is filled later; the "mpg" prefix tells a filled field from an empty
        // one.
        waitFor("random account filled", () -> text("et_account_name").startsWith("mpg"));
        String account = text("et_account_name");
        type("et_password", password);
        tap("iv_agreement_check");
        tap("tv_perform");
        return account;
    }

    /** Waits for the game to hear the login, passing the real-name dialog if it asks. */
    static void awaitLogin(Game game) {
        // Any of three things ends the wait: the game heard a user, heard a failure, or the
        // real-name dialog came first.
        waitFor("login or real-name", () -> game.user != null || game.failCode != null || find("etIdentifyRealName") != null);
        assertNull("login failed", game.failCode);
        // No user yet means the real-name dialog ended the wait.
        if (game.user == null) {
            passRealName();
            waitFor("game told of login", () -> game.user != null);
        }
    }

    /** Verifies the logged-in player in the real-name dialog, as an adult. */
    static void passRealName() {
        waitFor("real-name dialog", () -> find("etIdentifyRealName") != null);
        TestEnv.passRealName("张三", TestEnv.ADULT_ID);
    }
}
