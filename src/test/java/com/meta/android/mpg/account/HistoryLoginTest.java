package com.meta.android.mpg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.db.AccountDao;
import com.meta.android.mpg.mix.model.AccountItem;
import com.meta.android.mpg.mix.util2.SessionHelper;
import com.meta.android.mpg.testing.TestEnv;
import com.meta.android.mpg.testing.TestEnv.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryLoginTest extends AccountTestBase {

    @Test
    public void savedAccountsAreOfferedOnANewStartToPickAddOrDelete() {
        Game first = login();
        smsLogin(first, "13900000001");
        // Kept to show that later logins reach this same account.
        String uuidA = first.user.uuid;

        // asked again in this run, the session is checked with the server and no panel opens
        Game again = login();
        awaitLogin(again);
        assertEquals(uuidA, again.user.uuid);
        assertNull(find("btn_login"));

        // a new start offers the saved account; another one is added from its popup
        SessionHelper.clear();
        Game second = login();
        assertEquals("用户0001", text("tv_nick_name"));
        tap("ll_history_account");
        tap("btn_add_account");
        assertTrue(view("iv_back").isShown());
        smsLogin(second, "13900000002");

        // the last one comes first; the other is picked in the popup and logged in quickly
        SessionHelper.clear();
        Game third = login();
        assertEquals("用户0002", text("tv_nick_name"));
        tap("ll_history_account");
        ListView list = (ListView) view("list_history_account");
        // Lets the popup lay out its rows; before that getChildAt(1) can be null.
        TestEnv.pump(100);
        // Position 1 is the older account, since the last one to log in comes first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestEnv.pump(200);
        assertEquals("用户0001", text("tv_nick_name"));
        tap("btn_login");
        awaitLogin(third);
        assertEquals(uuidA, third.user.uuid);

        // deleting both records, each after its confirm dialog, leaves the login form
        SessionHelper.clear();
        login();
        tap("ll_history_account");
        tap("btn_delete_record");
        // Two records are saved; left is the count expected after each deletion, 1 then 0.
        for (int left = 1; left >= 0; left--) {
            tap("iv_delete");
            tap("btn_dlg_positive");
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            final int expected = left;
            waitFor("record deleted", () -> AccountDao.getInstance(activity).getAccounts().size() == expected);
        }
        waitFor("login form", () -> find("tv_tab_login") != null);
    }

    @Test
    public void aRefusedTokenMakesTheNextLoginAskThePlayerAgain() {
        Game first = login();
        smsLogin(first, "13900000003");

        // the server refused the session's token (event 4001): no silent check, the panel opens
        EventDispatcher.getInstance().dispatch(4001);
        Game next = login();
        // The panel opened in place of a silent check, so the game has no user yet.
        assertNull(next.user);
        tap("btn_login");
        awaitLogin(next);
        assertEquals(first.user.uuid, next.user.uuid);

        // a saved login the server no longer knows is refused (401): its record goes, the form opens
        SessionHelper.clear();
        // The only record left is this test's account, since closePanels deletes every record
        // after a test.
        AccountItem item = AccountDao.getInstance(activity).getAccounts().get(0);
        item.token = "stale";
        AccountDao.getInstance(activity).saveAccount(item);
        Game stale = login();
        tap("btn_login");
        waitFor("login form", () -> find("tv_tab_login") != null);
        assertTrue(AccountDao.getInstance(activity).getAccounts().isEmpty());
        assertNull(stale.user);
    }
}
