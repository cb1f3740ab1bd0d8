/*
 * Drives real-name verification through the SDK as a game meets it, asserting on shown views,
 * dispatched event codes, broadcasts and SessionManager. setUp registers an event recorder on the
 * shared EventDispatcher, starts the SDK, builds the host activity and clears any session. Most
 * tests then call login(), which logs a new phone in by SMS and leaves the real-name dialog open;
 * verified() completes it. id() builds valid ID numbers for a chosen birth date, so a test picks
 * the player's age. setClock() shifts the default time zone, and tearDown restores it, unregisters
 * the recorder and destroys the activity.
 */
package com.meta.android.mpg.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.realname.RealNameReceiver;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.order.PayErrorHandler;
import com.meta.android.mpg.mix.realname2.RealNameFragment;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util2.SessionHelper;
import com.meta.android.mpg.testing.TestEnv;
import com.meta.android.mpg.testing.TestEnv.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Real-name verification from login and from a pay error, the recharge re-check, the info page,
 * the under-age play-time limit and the host's notice, each from where the program opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * Every verification uses this one name, so the recharge re-check and the info page have a
     * known name to compare and show.
     */
    private static final String NAME = "张三丰";

    /**
     * Codes of every event dispatched while a test runs, filled by recorder from setUp until
     * tearDown.
     */
    private final List<Integer> events = new ArrayList<>();
    private final EventListener recorder = event -> events.add(event.getCode());
    /**
     * Captured per test instance before any setClock call changes the default zone, so tearDown
     * can put the real zone back for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<Activity> host;
    private Activity activity;

    @Before
    public void setUp() {
        // Registered before TestEnv.init, so events dispatched while the SDK starts are recorded
        // too.
        EventDispatcher.getInstance().register(recorder);
        TestEnv.init();
        // the game's activity, shown after the SDK started; no session of this run
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        SessionHelper.clear();
    }

    @After
    public void tearDown() {
        EventDispatcher.getInstance().unregister(recorder);
        TimeZone.setDefault(zone);
        // the panels and dialogs left open go with their activity
        host.pause().stop().destroy();
    }

    @Test
    public void loginOfAnUnverifiedAccountAsksForRealNameThenSucceeds() {
        // The game's callback has no user yet: the login waits on the real-name dialog that
        // smsLogin left open.
        Game game = login();
        assertNull(game.user);
        assertNotNull(TestEnv.findText("实名认证"));
        // Opened from login, the dialog has no close button but offers a switch of account; the
        // pay-error test checks the reverse.
        assertNull(TestEnv.find("iv_dialog_close"));
        assertNotNull(TestEnv.find("tvSwitchAccount"));

        // the server checks the ID's check digit
        String id = id(LocalDate.now().minusYears(30));
        // Replaces the right check digit: '0' becomes '1', and any other character, 'X' included,
        // becomes '0', so the number always fails the check.
        TestEnv.submitRealName(NAME, id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0'));
        assertTrue(TestEnv.waitFor(() -> TestEnv.findText("身份证号码校验失败") != null, 5000));
        TestEnv.click(TestEnv.find("btn_dlg_positive"));

        TestEnv.submitRealName(NAME, id);
        assertTrue(TestEnv.waitFor(() -> TestEnv.findText("恭喜您已通过实名认证") != null, 5000));
        // Passing verification dispatches event 1001 and records an adult age for an ID born 30
        // years ago.
        assertTrue(events.contains(1001));
        assertTrue(SessionManager.getInstance().getRealNameInfo().adult);
        // The update broadcast's action is the package name with a fixed suffix.
        String update = activity.getPackageName() + "_META_REAL_NAME_UPDATE";
        assertTrue(Shadows.shadowOf(activity.getApplication()).getBroadcastIntents()
                .stream().anyMatch(intent -> update.equals(intent.getAction())));
        // Closing the success dialog is the step that completes the login, so only then does
        // game.user arrive.
        TestEnv.click(TestEnv.find("btn_dlg_positive"));
        assertTrue(TestEnv.waitFor(() -> game.user != null, 5000));
        assertEquals(SessionManager.getInstance().getUuid(), game.user.uuid);
        assertNull(TestEnv.find("etIdentifyRealName"));
    }

    @Test
    public void payErrorOpensTheDialogWhichRefusesBadInputAndClosesWith1100() {
        // A pay error with this code shows its message as a prompt first; that prompt's positive
        // button opens the verification dialog.
        PayErrorHandler.handle(activity, 22300, "充值前请先完成实名认证");
        TestEnv.pump(300);
        assertNotNull(TestEnv.findText("充值前请先完成实名认证"));
        TestEnv.click(TestEnv.find("btn_dlg_positive"));
        assertNotNull(TestEnv.findText("充值前需先完成实名认证"));
        assertNull(TestEnv.find("tvSwitchAccount"));
        // Requests made so far, so the check below skips them and looks only at requests from the
        // three bad submissions.
        int requests = TestEnv.server().received.size();

        TestEnv.submitRealName("", "");
        assertEquals("请输入姓名和身份证号码", ShadowToast.getTextOfLatestToast());
        // A one-character name is refused on the device even with a valid ID.
        TestEnv.submitRealName("张", id(LocalDate.now().minusYears(30)));
        assertEquals("请输入2至15个字的真实姓名", ShadowToast.getTextOfLatestToast());
        // A 14-digit number is refused on the device before it reaches the server.
        TestEnv.submitRealName(NAME, "11010119900101");
        assertEquals("请输入15至18位的身份证号码", ShadowToast.getTextOfLatestToast());
        assertFalse(TestEnv.server().received.stream().skip(requests).anyMatch(r -> r.path.contains("realname")));

        // Closing this dialog dispatches event 1100 and removes it.
        TestEnv.click(TestEnv.find("iv_dialog_close"));
        assertTrue(events.contains(1100));
        assertNull(TestEnv.find("etIdentifyRealName"));
    }

    @Test
    public void rechargeRecheckAcceptsOnlyTheVerifiedIdentity() {
        String id = verified(login(), id(LocalDate.now().minusYears(25)));
        // This code opens the recharge re-check, which takes the same two fields as the first
        // verification.
        PayErrorHandler.handle(activity, 12001, "检测到账号风险，请确认实名信息");
        TestEnv.pump(300);
        assertNotNull(TestEnv.findText("充值提示"));
        assertNotNull(TestEnv.findText("检测到账号风险"));
        TestEnv.submitRealName(NAME, id.substring(0, 14));
        assertEquals("请输入15至18位的身份证号码", ShadowToast.getTextOfLatestToast());

        // The right ID with a different name is refused by the server; the retry button shows the
        // form again.
        TestEnv.submitRealName("李四", id);
        assertTrue(TestEnv.waitFor(() -> TestEnv.findText("实名信息与账号认证信息不一致") != null, 5000));
        TestEnv.click(TestEnv.findText("重新认证"));
        TestEnv.submitRealName(NAME, id);
        assertTrue(TestEnv.waitFor(() -> TestEnv.findText("实名信息确认成功") != null, 5000));
        TestEnv.click(TestEnv.find("btn_dlg_positive"));
        assertNull(TestEnv.findText("充值提示"));
    }

    @Test
    public void infoPageShowsTheVerifiedNameAndMaskedCardNumber() {
        String id = verified(login(), id(LocalDate.now().minusYears(40)));
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, RealNameFragment.newInstance()).commitAllowingStateLoss();
        assertTrue(TestEnv.waitFor(() -> TestEnv.findText(NAME) != null, 5000));
        TextView cardNo = TestEnv.find("tv_card_no");
        // The masked number keeps the first 4 and last 4 characters with 10 asterisks between, so
        // an 18-character ID gives 4 + 10 + 4 = 18 characters.
        assertEquals(id.substring(0, 4) + "**********" + id.substring(14), cardNo.getText().toString());
    }

    @Test
    public void underAgePlayerOutsideTheAllowedHoursMaySwitchAccountOrQuit() {
        // Monday 10:00 lies outside the allowed hours, so a 12-year-old's login stops at the limit
        // notice.
        setClock(DayOfWeek.MONDAY, 10, 0);
        Game game = login();
        TestEnv.passRealName(NAME, id(LocalDate.now().minusYears(12)));
        assertTrue(TestEnv.waitFor(() -> TestEnv.find("tv_quit_game") != null, 5000));
        assertNotNull(TestEnv.findText("周五、周六、周日和法定节假日每日20时至21时"));
        assertNull(game.user);

        // the rule: Friday to Sunday, 20:00 to 21:00 only
        SessionManager session = SessionManager.getInstance();
        assertTrue(session.isTimeLimitReached());
        setClock(DayOfWeek.FRIDAY, 20, 30);
        // Friday 20:30 lies inside the window; Sunday 21:00 does not, so the window's end is
        // exclusive.
        assertFalse(session.isTimeLimitReached());
        setClock(DayOfWeek.SUNDAY, 21, 0);
        assertTrue(session.isTimeLimitReached());
        setClock(DayOfWeek.THURSDAY, 20, 30);
        assertTrue(session.isTimeLimitReached());

        TestEnv.click(TestEnv.find("tv_quit_game"));
        // Quitting fails the game's login with code 19 and leaves no session uuid; a null uuid is
        // read as "".
        assertEquals(Integer.valueOf(19), game.failCode);
        assertEquals("", session.getUuid() == null ? "" : session.getUuid());

        // the switch opens the login panels (the saved accounts first); another account logs in
        TestEnv.click(TestEnv.find("tv_switch_account"));
        assertNull(TestEnv.find("tv_quit_game"));
        TestEnv.click(TestEnv.find("btn_other_login"));
        TestEnv.smsLogin();
        verified(game, id(LocalDate.now().minusYears(20)));
        assertFalse(session.isTimeLimitReached());
    }

    @Test
    public void hostNoticeReachesOnlyTheLoggedInUserWithAnAge() {
        // The account stays unverified: the real-name dialog is left open, yet the session counts
        // as logged in.
        login();
        String uid = SessionManager.getInstance().getUuid();
        List<String> heard = new ArrayList<>();
        List<Bundle> notices = new ArrayList<>();
        // Event 1003 carries a Bundle whose age the test checks.
        EventListener notice = event -> {
            if (event.getCode() == 1003) {
                notices.add((Bundle) event.getData());
            }
        };
        EventDispatcher.getInstance().register(notice);
        try {
            RealNameReceiver.register(activity, (userId, age) -> heard.add(userId + ":" + age));
            // A different uid and an age of 0 both pass unheard, by the receiver's callback and by
            // the event alike.
            hostNotifies(uid + "-other", 20);
            hostNotifies(uid, 0);
            assertTrue(heard.isEmpty());
            assertTrue(notices.isEmpty());

            hostNotifies(uid, 20);
            assertEquals(1, heard.size());
            assertEquals(uid + ":20", heard.get(0));
            assertEquals(20, notices.get(0).getInt("age"));
            assertTrue(SessionManager.getInstance().isLogin());

            // heard once: the receiver is gone after the match
            hostNotifies(uid, 20);
            assertEquals(1, heard.size());
        } finally {
            // Unregistered even when an assertion fails, so no later test adds to this test's
            // list.
            EventDispatcher.getInstance().unregister(notice);
        }
    }

    /**
     * Sends what the host sends: an action built from the package name and a fixed suffix, with
     * uid and age as extras; the pump lets the receiver run on the main looper.
     */
    private void hostNotifies(String uid, int age) {
        Intent intent = new Intent(activity.getPackageName() + "_META_REAL_NAME_NOTIFY");
        intent.putExtra("uid", uid);
        intent.putExtra("age", age);
        activity.sendBroadcast(intent);
        TestEnv.pump(100);
    }

    /** A new account logged in by SMS on the panel the game's login opens. */
    private Game login() {
        // TestEnv.smsLogin waits until the real-name dialog is shown, so callers can submit to it
        // at once.
        Game game = TestEnv.login(activity);
        TestEnv.smsLogin();
        return game;
    }

    /** Verifies the logged-in account with this ID through the login's dialog; returns the ID. */
    private String verified(Game game, String id) {
        // The game's user arriving proves that closing the success dialog finished the login.
        TestEnv.passRealName(NAME, id);
        assertTrue(TestEnv.waitFor(() -> game.user != null, 5000));
        return id;
    }

    /** An 18-digit ID number of someone born on that day, with its GB 11643 check digit. */
    private static String id(LocalDate birth) {
        // 17 digits: a 6-digit region, the birth date as yyyyMMdd, and a 3-digit sequence.
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The weighted sum mod 11 picks the check character: remainder 0 gives '1', 2 gives 'X',
        // 10 gives '2'.
        return body + "10X98765432".charAt(sum % 11);
    }

    /**
     * The device's local time made that weekday and hour now, through its time zone (named UTC, so
     * that dates stay the server's).
     */
    private static void setClock(DayOfWeek day, int hour, int minute) {
        // Now is taken in UTC, not in the default zone, so one setClock call does not shift the
        // base of the next.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // nextOrSame keeps today when today is that weekday, even if the wanted hour has passed;
        // seconds stay those of now.
        ZonedDateTime wanted = now.with(TemporalAdjusters.nextOrSame(day)).withHour(hour).withMinute(minute);
        // The gap becomes the zone's raw offset, negative when the wanted time is earlier: for now
        // Monday 15:00 and wanted Monday 10:00 it is -5 h, so the local clock reads 10:00. Gaps
        // stay under 7 days, within int range.
        long offset = java.time.Duration.between(now.toLocalDateTime(), wanted.toLocalDateTime()).toMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "UTC"));
    }
}
