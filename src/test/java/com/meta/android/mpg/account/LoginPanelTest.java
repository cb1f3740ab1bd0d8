/*
 * Drives the login panel as a player would, through helpers inherited from AccountTestBase, and
 * checks each outcome against the backend's AccountRoutes records and SessionManager. One test
 * walks the SMS path: a short number is refused before any code is issued, a sent code disables
 * its button, the agreement must be ticked first, and a wrong code leaves the game without a user.
 * The other registers a random account, clears the session and logs back in through the
 * account-and-password form, where only the registered password succeeds.
 */
package com.meta.android.mpg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.meta.android.mpg.backend.AccountRoutes;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util2.SessionHelper;
import com.meta.android.mpg.testing.TestEnv;
import com.meta.android.mpg.testing.TestEnv.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPanelTest extends AccountTestBase {

    @Test
    public void smsLoginSendsACodeCountsDownAndLogsInOnceTheAgreementIsTicked() {
        Game game = login();
        String phone = "13800001111";

        type("et_phone_number", "1380000");
        tap("btn_get_verify_code");
        assertEquals("请输入正确的手机号码", toast());
        // No code is on record for the seven-digit number, so the panel's check stopped the
        // request before it reached the server.
        assertNull(AccountRoutes.smsCode("1380000"));

        String code = TestEnv.sendCode(phone);
        // Sending a code starts the countdown, during which the button stays disabled.
        assertFalse(view("btn_get_verify_code").isEnabled());
        type("et_verify_code", code);
        tap("tv_perform");
        assertEquals("请先阅读并勾选同意用户协议和隐私政策", toast());

        // the agreement's first link opens the user agreement page
        TextView agreement = (TextView) view("tv_agreement");
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(page.getExtras().toString().contains("page/protocol/user.html"));

        tap("iv_agreement_check");
        // Picks a code that surely differs from the sent one: if the sent code is 123456 the wrong
        // one is 654321, otherwise it is 123456.
        type("et_verify_code", code.equals("123456") ? "654321" : "123456");
        tap("tv_perform");
        waitFor("wrong code refused", () -> "验证码错误".equals(toast()));
        assertNull(game.user);

        type("et_verify_code", code);
        tap("tv_perform");
        awaitLogin(game);
        assertEquals(phone, AccountRoutes.phoneOf(game.user.uuid));
        assertEquals(game.user.uuid, SessionManager.getInstance().getUuid());
        // The login tab being gone shows the panel closed once the login finished.
        assertNull(find("tv_tab_login"));
    }

    @Test
    public void registeredRandomAccountLogsInWithItsPasswordOnly() {
        Game game = login();
        String account = register("secret1");
        awaitLogin(game);
        String uuid = game.user.uuid;

        // Clearing the session makes the next login open the panel instead of checking the saved
        // session silently.
        SessionHelper.clear();
        Game next = login();
        tap("btn_other_login");
        tap("tv_bottom_left");
        type("et_account_name", account);
        type("et_password", "secret2");
        tap("iv_agreement_check");
        tap("tv_perform");
        waitFor("wrong password refused", () -> "账号或密码错误".equals(toast()));
        assertNull(next.user);

        type("et_password", "secret1");
        tap("tv_perform");
        awaitLogin(next);
        assertEquals(uuid, next.user.uuid);
    }
}
