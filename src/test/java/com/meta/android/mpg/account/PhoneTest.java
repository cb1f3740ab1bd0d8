/*
 * Checks the phone-binding flows: registerAndBind edits the game's config on the backend to
 * require a bound phone, logs in a freshly registered account, passes real-name and, given a
 * phone, finishes the bind dialog with that phone's SMS code. The tests then change the bound
 * phone in two code steps, reset a forgotten password through the bound phone, let a fixed-phone
 * code view ask again after its countdown, and switch account from the bind dialog. The config
 * object is changed in place and kept between tests, so resetConfig sets both keys back to 0 after
 * each one.
 */
package com.meta.android.mpg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.backend.AccountRoutes;
import com.meta.android.mpg.backend.InitRoutes;
import com.meta.android.mpg.mix.bindphone.BindPhoneDialog;
import com.meta.android.mpg.mix.model.RequestParams;
import com.meta.android.mpg.mix.util2.SessionHelper;
import com.meta.android.mpg.testing.TestEnv;
import com.meta.android.mpg.testing.TestEnv.Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest extends AccountTestBase {
    /**
     * Account name from the latest register call; the password-reset test types it into the
     * account field.
     */
    private String account;

    /** The game's config asks for a bound phone; a registered account then binds one after login. */
    private Game registerAndBind(String password, String phone, int loginType) {
        // The config JsonObject is changed in place, so the login that follows reads needBindPhone
        // and loginType from it.
        JsonObject game = InitRoutes.game(TestEnv.APP_KEY);
        game.addProperty("needBindPhone", 1);
        game.addProperty("loginType", loginType);
        Game player = login();
        account = register(password);
        passRealName();
        waitFor("bind dialog", () -> find("sms_code_view") != null);
        // With a null phone the bind dialog is left open for the caller, as the switch-account
        // test needs.
        if (phone != null) {
            type("et_verify_code", TestEnv.sendCode(phone));
            tap("tv_next");
            waitFor("bound, game told", () -> player.user != null);
            assertEquals(phone, AccountRoutes.phoneOf(player.user.uuid));
        }
        return player;
    }

    @After
    public void resetConfig() {
        // Runs after every test, also a failed one, so no later test inherits the bind requirement
        // or a changed loginType.
        InitRoutes.game(TestEnv.APP_KEY).addProperty("needBindPhone", 0);
        InitRoutes.game(TestEnv.APP_KEY).addProperty("loginType", 0);
    }

    @Test
    public void phoneBoundAfterLoginIsChangedWithTheOldPhonesCodeThenTheNewOnes() {
        Game player = registerAndBind("secret1", "13700000001", 0);

        BindPhoneDialog.show(activity.getFragmentManager(), true, "user_center");
        TestEnv.pump(300);
        // The current phone shows masked, with its first three and last four digits kept, and this
        // first step takes a code sent to that old phone.
        assertEquals("137****0001", text("et_phone_number"));
        type("et_verify_code", TestEnv.sendCode("13700000001"));
        tap("tv_next");
        // The phone field turning editable marks the step for the new phone.
        waitFor("new phone step", () -> view("et_phone_number").isEnabled());
        type("et_verify_code", TestEnv.sendCode("13700000002"));
        tap("tv_next");
        waitFor("new phone bound", () -> "13700000002".equals(AccountRoutes.phoneOf(player.user.uuid)));
        assertNull(find("sms_code_view"));
    }

    @Test
    public void forgottenPasswordIsSetAgainThroughTheBoundPhone() {
        Game player = registerAndBind("secret1", "13600000001", 0);
        String uuid = player.user.uuid;

        // Without the session, the next login opens the panel, where the reset flow is reached
        // from the account form.
        SessionHelper.clear();
        Game next = login();
        tap("btn_other_login");
        tap("tv_bottom_left");
        // tv_bottom_right starts the reset; the account typed next leads to a code step for that
        // account's bound phone, shown masked.
        tap("tv_bottom_right");
        type("et_account_name", account);
        tap("tv_next");
        waitFor("code step", () -> find("sms_code_view") != null);
        assertEquals("136****0001", text("et_phone_number"));
        type("et_verify_code", TestEnv.sendCode("13600000001"));
        tap("tv_next");
        waitFor("password step", () -> "确定".equals(text("tv_next")));
        type("et_password", "secret9");
        tap("tv_next");
        // The code view closing marks the new password as saved; the old password is then tried
        // and must be refused.
        waitFor("password set", () -> find("sms_code_view") == null);

        type("et_account_name", account);
        type("et_password", "secret1");
        tap("iv_agreement_check");
        tap("tv_perform");
        waitFor("old password refused", () -> "账号或密码错误".equals(toast()));
        type("et_password", "secret9");
        tap("tv_perform");
        awaitLogin(next);
        assertEquals(uuid, next.user.uuid);
    }

    /** A fixed phone shown in another form than its 11 digits may ask again once the count ends. */
    @Test
    public void fixedPhoneAsksForACodeAgainAfterTheCountdown() {
        // Builds a bare Activity and the code view by hand, with no login panel, so only the
        // view's own countdown is under test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestEnv.init();
        SmsVerifyCodeView codeView = new SmsVerifyCodeView(activity);
        activity.setContentView(codeView);
        codeView.setVerifyCodeType(RequestParams.LOGIN);
        codeView.setFixedPhone("13600000003", "尾号0003");
        TestEnv.sendCode("13600000003");
        // Moving the main looper's clock 61 seconds ahead lets the countdown begun by the sent
        // code finish, so the button shows its retry label and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text("btn_get_verify_code"));
        assertTrue(view("btn_get_verify_code").isEnabled());
    }

    @Test
    public void switchingAccountFromTheBindDialogLogsTheGameInAsTheOther() {
        // loginType 2 with no phone leaves the bind dialog open, and its switch-account link is
        // used instead of binding.
        Game player = registerAndBind("secret1", null, 2);
        tap("tvSwitchAccount");
        tap("btn_other_login");
        smsLogin(player, "13600000002");
        // The game's user is now the account of the new phone, not the registered one.
        assertEquals("13600000002", AccountRoutes.phoneOf(player.user.uuid));
    }
}
