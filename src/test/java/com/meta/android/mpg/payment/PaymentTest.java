/*
 * Plays the game's side of payment. setUp logs a phone account in once, then each test calls
 * PayDispatcher.pay with a PayInfo on a fresh activity, drives the pay panel through TestEnv
 * clicks and pumps, and reads the result codes the pay callback collects. PayRoutes shapes the
 * backend's pay ways, coupons, balances, refusals and paid orders, and reset restores them before
 * and after each test. Helpers swap backend routes, read private fields by reflection and count
 * backend requests to follow the SDK's status polling.
 */
package com.meta.android.mpg.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.meta.android.mpg.backend.BackendServer;
import com.meta.android.mpg.backend.PayRoutes;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.mix.D4.EventDispatcher;
import com.meta.android.mpg.mix.coupon.CouponDialogFragment;
import com.meta.android.mpg.mix.coupon.CouponPresenterImpl;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.jsbridge.JsInterface;
import com.meta.android.mpg.mix.jsbridge.WebViewNavigator;
import com.meta.android.mpg.mix.order.PayChannelState;
import com.meta.android.mpg.mix.order.RechargeStatusPoller;
import com.meta.android.mpg.mix.pay2.PayChannelRegistry;
import com.meta.android.mpg.mix.paydispatch.PayDispatcher;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.payment.model.PayInfo;
import com.meta.android.mpg.testing.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's pay call from PayDispatcher on its activity after login: the guards, the pay panel,
 * coupons, each channel (unpaid unless the test pays), le-coins, the H5 pay with its polling,
 * cancel, and the server's real-name refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Every pay result code in arrival order; last() reads the newest, and openPanel clears the
     * list so that code belongs to the current pay.
     */
    private final List<Integer> codes = new ArrayList<>();
    private ActivityController<Activity> host;
    private Activity activity;
    /**
     * The logged-in user's id, which PayRoutes keys coupons, balances and refusals on.
     */
    private String uuid;

    @Before
    public void setUp() {
        TestEnv.init();
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        // The session lasts across tests in the process, so the phone login runs only when no user
        // is logged in yet.
        if (!SessionManager.getInstance().isLoggedIn()) {
            logIn();
        }
        uuid = SessionManager.getInstance().getUuid();
        reset();
    }

    /** Unpaid providers, the server's plain rules, and no pay ways kept by the SDK. */
    private void reset() {
        PayTask.setPaid(false);
        // Offers pay ways 1, 2 and 32, removes this user's coupons and lifts any refusal; uuid
        // must already be set.
        PayRoutes.setPayWays(1, 2, 32);
        PayRoutes.clearCoupons(uuid);
        PayRoutes.refuse(uuid, 0, null);
        // the SDK keeps the pay ways of its first answer for the process
        PayChannelState.getInstance().supportedTypes.clear();
    }

    @After
    public void tearDown() {
        reset();
        // reset runs before the activity is destroyed, so pay ways or refusals changed by a test
        // do not carry into the next one.
        host.pause().stop().destroy();
    }

    @Test
    public void guardsAnswerTheirCodes() throws Exception {
        // This PayInfo has no cp order id and the next is priced 0; each is expected to end with
        // code 8.
        pay(new PayInfo().setProductCode("gem").setProductName("钻石").setPrice(600));
        assertEquals(8, last());
        pay(product(0));
        assertEquals(8, last());

        // The init flag is read by reflection from the initializer SdkInitFacade returns and set
        // false to expect code 6; finally restores it so later pays are not refused.
        Field initialized = Class.forName("com.meta.android.mpg.mix.init.InitManager").getDeclaredField("initialized");
        initialized.setAccessible(true);
        java.util.concurrent.atomic.AtomicBoolean flag = (java.util.concurrent.atomic.AtomicBoolean)
                initialized.get(com.meta.android.mpg.mix.init.SdkInitFacade.getInitializer());
        flag.set(false);
        try {
            pay(product(600));
            assertEquals(6, last());
        } finally {
            flag.set(true);
        }

        // With the session cleared, the pay is expected to end with 11 and open no panel.
        com.meta.android.mpg.mix.util2.SessionHelper.clear();
        pay(product(600));
        assertEquals(11, last());
        assertNull(TestEnv.find("ll_pay_channel"));
    }

    @Test
    public void panelShowsTheProductPricesChannelsAndCouponRowAndCancelGivesTen() {
        openPanel(600);
        assertEquals("钻石x60", ((TextView) TestEnv.find("tv_product_name")).getText().toString());
        LinearLayout channels = TestEnv.find("ll_pay_channel");
        // Pay ways 1, 2 and 32 from reset give three channel rows.
        assertEquals(3, channels.getChildCount());
        assertNotNull(TestEnv.findText("支付宝"));
        assertNotNull(TestEnv.findText("乐币支付"));
        // A price of 600 is shown as 6, both in the real-price field and on the pay button.
        assertEquals("6", text("tv_pay_real_price"));
        assertEquals("支付宝支付 ¥6", text("tv_pay_btn"));
        assertEquals("暂无可用优惠券", text("tv_coupon"));
        assertNotNull(TestEnv.find("btn_pay_service"));

        // a second pay while this one is open is refused
        pay(product(600));
        assertEquals(12, last());

        // Closing asks for confirmation; its cancel button ends the pay with 10 and removes the
        // panel.
        TestEnv.click(TestEnv.find("iv_dialog_close"));
        TestEnv.click(TestEnv.find("tv_cancel_button"));
        assertEquals(10, last());
        assertNull(TestEnv.find("ll_pay_channel"));
    }

    @Test
    public void bestCouponIsTakenAndChoosingAnotherChangesThePriceSent() {
        // From a price of 600, the panel starts on the first coupon: 600 less 100 is 500, shown as
        // 5 next to the origin price 6.
        PayRoutes.addCoupon(uuid, 1, 100, "立减券");
        PayRoutes.addCoupon(uuid, 2, 8, "八折券");
        openPanel(600);
        assertEquals("5", text("tv_pay_real_price"));
        assertEquals("6", text("tv_pay_origin_price"));
        assertEquals("立减1元", text("tv_coupon"));

        TestEnv.click(TestEnv.find("tv_coupon"));
        ListView list = TestEnv.find("lv_coupon");
        assertEquals(2, list.getAdapter().getCount());
        // Picking row 1, the second coupon, gives 600 × 0.8 = 480, shown as 4.8.
        list.performItemClick(null, 1, 1);
        TestEnv.pump(200);
        assertEquals("4.8", text("tv_pay_real_price"));
        assertEquals("8折", text("tv_coupon"));

        payNow();
        assertEquals(8, last());
        // The order request carries the discounted 480 as payAmount and the full 600 as amount.
        BackendServer.Request order = lastRequest("order/v1/pay/create");
        assertEquals("480", order.param("payAmount"));
        assertEquals("600", order.param("amount"));
    }

    @Test
    public void couponDialogTakesItsDefaultHeightAndKeepsItsCouponsWhenGivenItsOwnList() throws Exception {
        // a negative height is not stored, so the dialog falls back to its default height
        CouponDialogFragment.show(activity.getFragmentManager(), 600, new ArrayList<>(), null, false, -1,
                (noCoupon, coupons, coupon) -> { });
        TestEnv.pump(300);
        CouponDialogFragment dialog = (CouponDialogFragment) activity.getFragmentManager().findFragmentByTag("CouponDialogFragment");
        int height = dialog.getDialog().getWindow().getAttributes().height;
        dialog.dismiss();
        TestEnv.pump(200);
        // Asserted only after dismissing, so a failure leaves no dialog open for the rest of the
        // test.
        assertEquals(CouponDialogFragment.DEFAULT_HEIGHT, height);

        PayRoutes.addCoupon(uuid, 1, 100, "立减券");
        PayRoutes.addCoupon(uuid, 2, 8, "八折券");
        openPanel(600);
        TestEnv.click(TestEnv.find("tv_coupon"));
        dialog = (CouponDialogFragment) activity.getFragmentManager().findFragmentByTag("CouponDialogFragment");
        // presenter is a private field of BaseMvpDialogFragment, read by reflection to reach the
        // coupon list.
        Field field = BaseMvpDialogFragment.class.getDeclaredField("presenter");
        field.setAccessible(true);
        CouponPresenterImpl presenter = (CouponPresenterImpl) field.get(dialog);
        // the dialog's own list given back with another pick
        presenter.setCoupons(presenter.getCoupons().get(1).couponId, presenter.getCoupons());
        // The size is read before the panel closes; the asserts wait until after closePanel, so a
        // failure leaves no panel behind.
        int kept = presenter.getCoupons().size();
        TestEnv.click(TestEnv.find("img_coupon_quit"));
        closePanel();
        assertEquals(2, kept);
        assertTrue(presenter.getCoupons().get(1).selected);
    }

    @Test
    public void couponRowIsShownWhenTheServerSendsNoCouponData() throws Exception {
        // code 200 with no data
        BackendServer.Route list = swapRoute("order/v1/coupon/list", request -> null);
        try {
            // codes is cleared here because pay() is called directly rather than through
            // openPanel.
            codes.clear();
            pay(product(600));
            boolean shown = TestEnv.waitFor(() -> TestEnv.findText("暂无可用优惠券") != null, 5000);
            // The panel is closed before asserting, so a failed check does not leave it open.
            closePanel();
            assertTrue(shown);
        } finally {
            TestEnv.server().route("order/v1/coupon/list", list);
        }
    }

    @Test
    public void leCoinPanelDoesNotShowTheLastProductsPriceWhenPricingFails() throws Exception {
        PayRoutes.setPayWays(32);
        openPanel(600);
        // With only pay way 32 offered, the 600 price shows as 600 coins.
        assertEquals("600乐币", text("tv_pay_real_price"));
        closePanel();

        // The calc route now fails with 500; the previous route is kept so finally can put it
        // back.
        BackendServer.Route calc = swapRoute("order/v1/lecoin/calc", request -> {
            throw new BackendServer.Failure(500, "busy");
        });
        try {
            openPanel(1200);
            // Read before closing, since closing removes the view; 1200 must show, not the 600
            // left from the earlier panel.
            String price = text("tv_pay_real_price");
            closePanel();
            assertEquals("1200乐币", price);
        } finally {
            TestEnv.server().route("order/v1/lecoin/calc", calc);
        }
    }

    @Test
    public void pollerStartedAgainAsksFiveTimesAgain() {
        openPanel(600);
        payNow();
        assertEquals(8, last());
        String order = PayRoutes.lastOrder();
        // one poller started twice on an unpaid order asks five times each time
        RechargeStatusPoller poller = new RechargeStatusPoller();
        for (int session = 0; session < 2; session++) {
            // Counted afresh for each run, so each poll() must add exactly five paid-status
            // requests within 15 s.
            int before = count("order/v1/order/paid");
            poller.poll(order, () -> { });
            assertTrue(TestEnv.waitFor(() -> count("order/v1/order/paid") == before + 5, 15000));
        }
    }

    @Test
    public void alipayIsUnpaidUntilTheTestPays() {
        openPanel(600);
        payNow();
        assertEquals(8, last());
        // The order string handed to PayTask carries the backend's order number as out_trade_no.
        assertTrue(PayTask.lastOrder.contains("out_trade_no=" + PayRoutes.lastOrder()));

        // With PayTask set to paid, the same flow ends with 0.
        PayTask.setPaid(true);
        openPanel(600);
        payNow();
        assertEquals(0, last());
    }

    @Test
    public void wechatPayIsCheckedWithTheServerOnReturn() throws Exception {
        Intent weixin = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.tencent.mm";
        app.activityInfo.name = "WXEntry";
        // Registers an app for view intents on that scheme, so the package manager resolves it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(weixin, app);
        PayRoutes.setPayWays(2, 1);

        for (boolean paid : new boolean[]{false, true}) {
            openPanel(600);
            assertEquals("微信支付 ¥6", text("tv_pay_btn"));
            payNow();
            // The channel's page comes from its private webView field, and the URL it last loaded
            // is fetched again over HTTP to read its HTML.
            WebView page = (WebView) field(PayChannelRegistry.getChannel(2), "webView");
            String url = shadowOf(page).getLastLoadedUrl();
            String html;
            try (InputStream in = new URL(url).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The redirect the page would follow is the single-quoted wap/pay URL in its HTML.
            Matcher redirect = Pattern.compile("'(weixin://wap/pay\\?[^']+)'").matcher(html);
            assertTrue(redirect.find());
            // Handing the redirect to the WebViewClient acts as the page navigating, which must
            // start an activity for that URL's scheme.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect.group(1));
            assertEquals("weixin", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
            if (paid) {
                PayRoutes.markPaid(PayRoutes.lastOrder());
            }
            // Pausing and resuming the host acts as a return to the game; the SDK then checks the
            // order, giving 0 when it was marked paid and 8 otherwise.
            host.pause().resume();
                        assertEquals(paid ? 0 : 8, last());
        }
    }

    @Test
    public void simulatedChannelPaysAsTheCodeHasItWhenTheServerOffersIt() {
        // Only pay way 16 is offered, and its pay ends with 0 without PayTask being set to paid.
        PayRoutes.setPayWays(16);
        openPanel(600);
        assertEquals("模拟支付 ¥6", text("tv_pay_btn"));
        payNow();
        assertEquals(0, last());
    }

    @Test
    public void leCoinPayIsConfirmedAndTakesTheCoinsAndTooFewOpenRecharge() {
        // 10 le-coins a yuan: 6 yuan are 60 coins, which 100 coins (fewer than 600 fen) cover
        com.google.gson.JsonObject leCoin = new com.google.gson.JsonObject();
        leCoin.addProperty("rate", 10);
        TestEnv.server();
        com.meta.android.mpg.backend.InitRoutes.game(TestEnv.APP_KEY).add("leCoin", leCoin);
        try {
            // the SDK is started again, which fetches the game's config again
            TestEnv.init();
            PayRoutes.setPayWays(32);
            // Credits the difference, so the balance is exactly 100 whatever earlier tests left.
            PayRoutes.credit(uuid, 100 - PayRoutes.balance(uuid));
            openPanel(600);
            assertEquals("60乐币", text("tv_pay_real_price"));
            assertEquals("乐币支付 60乐币", text("tv_pay_btn"));
            payNow();
            assertEquals("60乐币", text("tv_lecoin_amount"));
            assertEquals("乐币余额：100", text("tv_pay_balance"));
            TestEnv.click(TestEnv.find("tv_lecoin_pay_sure"));
            assertEquals(0, last());
            // 100 coins less the 60 paid leaves 40.
            assertEquals(40, PayRoutes.balance(uuid));

            openPanel(600);
            // 40 coins no longer cover 60, so the button turns to recharge, and paying opens the
            // web activity instead of the confirm dialog.
            assertEquals("乐币不足，去充值", text("tv_pay_btn"));
            payNow();
            assertNull(TestEnv.find("tv_lecoin_pay_sure"));
            Intent recharge = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals("com.meta.android.mpg.web.MpgWebActivity", recharge.getComponent().getClassName());
            // back from recharging, the panel shows again and takes the new balance
            host.pause().resume();
            // Adds 100 coins, then event 3010 makes the panel reload; the wait below expects the
            // 60-coin pay text again.
            PayRoutes.credit(uuid, 100);
            EventDispatcher.getInstance().dispatch(3010);
            assertTrue(TestEnv.waitFor(() -> TestEnv.findText("乐币支付 60乐币") != null, 5000));
            TestEnv.click(TestEnv.find("iv_dialog_close"));
            TestEnv.click(TestEnv.find("tv_cancel_button"));
            assertEquals(10, last());
        } finally {
            // finally drops leCoin from the game's backend config.
            com.meta.android.mpg.backend.InitRoutes.game(TestEnv.APP_KEY).remove("leCoin");
        }
    }

    @Test
    public void pagePayHearsPaysuccessOnlyWhenPollingFindsTheOrderPaid() {
        // Collects the code of every event dispatched while the recorder is registered.
        List<Integer> events = new ArrayList<>();
        EventListener recorder = event -> events.add(event.getCode());
        EventDispatcher.getInstance().register(recorder);
        WebView webView = new WebView(activity);
        // A page's JS bridge on a fresh WebView, with no pay panel involved.
        JsInterface page = new JsInterface(webView, new WebViewNavigator(activity, webView));
        PayTask.setPaid(true);
        try {
            // Counted first, so only this pay's status polls are counted; up to 40 s is allowed
            // for the five polls.
            int before = count("order/v1/order/paid");
            page.startPay(1, "coin_60", 600, "60乐币", "", "60", "", "");
            // the poller asks five times, then gives up without telling the page it paid
            assertTrue(TestEnv.waitFor(() -> count("order/v1/order/paid") == before + 5, 40000));
            TestEnv.pump(1500);
            // String.valueOf turns a null last script into text, so a page that was given no
            // script also passes.
            assertTrue(!String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("paysuccess(0)"));

            // paid by the provider once the poller has started
            int polls = count("order/v1/pay/config");
            page.startPay(1, "coin_60", 600, "60乐币", "", "60", "", "");
            assertTrue(TestEnv.waitFor(() -> count("order/v1/pay/config") > polls, 5000));
            PayRoutes.markPaid(PayRoutes.lastOrder());
            // Polling then finds the order paid, evaluates paysuccess(0) on the page and
            // dispatches event 3010.
            assertTrue(TestEnv.waitFor(() -> "paysuccess(0)".equals(shadowOf(webView).getLastEvaluatedJavascript()), 8000));
            assertTrue(events.contains(3010));
        } finally {
            // Unregistered in finally, so the recorder does not collect events from later tests.
            EventDispatcher.getInstance().unregister(recorder);
        }
    }

    @Test
    public void serverRealNameRefusalsOpenTheRealNameScreens() {
        // Refusal 22300 with its message ends the pay with 8; the message dialog's positive button
        // opens the real-name form.
        PayRoutes.refuse(uuid, 22300, "充值前请先完成实名认证");
        openPanel(600);
        payNow();
        assertEquals(8, last());
        assertNotNull(TestEnv.findText("充值前请先完成实名认证"));
        TestEnv.click(TestEnv.find("btn_dlg_positive"));
        assertNotNull(TestEnv.find("etIdentifyRealName"));
        TestEnv.click(TestEnv.find("iv_dialog_close"));

        // Refusal 12001 shows a different dialog, with its own title and the message text.
        PayRoutes.refuse(uuid, 12001, "本月充值已达上限，请确认实名信息");
        openPanel(600);
        payNow();
        assertNotNull(TestEnv.findText("充值提示"));
        assertNotNull(TestEnv.findText("本月充值已达上限"));
    }

    // --- the game's part ---

    private static PayInfo product(int price) {
        // nanoTime makes each cp order id differ between calls.
        return new PayInfo().setProductCode("gem60").setProductName("钻石x60").setPrice(price)
                .setCpOrderId("cp" + System.nanoTime());
    }

    private void pay(PayInfo info) {
        // Result codes go into codes; the 300 ms pump lets guards answer and views appear.
        PayDispatcher.getInstance().pay(activity, info, (code, message) -> codes.add(code));
        TestEnv.pump(300);
    }

    private int last() {
        // Fails with "no pay result" if no code arrives within 8 s, otherwise returns the newest.
        assertTrue("no pay result", TestEnv.waitFor(() -> !codes.isEmpty(), 8000));
        return codes.get(codes.size() - 1);
    }

    private void openPanel(int price) {
        codes.clear();
        pay(product(price));
        // The pay button can exist before its text is set, so the wait also needs non-empty text.
        assertTrue("no pay panel", TestEnv.waitFor(() -> TestEnv.find("tv_pay_btn") != null
                && ((TextView) TestEnv.find("tv_pay_btn")).length() > 0, 5000));
        TestEnv.pump(300);
    }

    private void closePanel() {
        // Closing asks for confirmation, and the cancel button then ends the pay with code 10.
        TestEnv.click(TestEnv.find("iv_dialog_close"));
        TestEnv.click(TestEnv.find("tv_cancel_button"));
        assertEquals(10, last());
    }

    private void payNow() {
        TestEnv.click(TestEnv.find("rl_parent_pay"));
        TestEnv.pump(500);
    }

    private static String text(String id) {
        TextView view = TestEnv.find(id);
        assertNotNull("no view " + id, view);
        return view.getText().toString();
    }

    private static int count(String path) {
        // Backend threads add to received, so it is read under its own lock.
        synchronized (TestEnv.server().received) {
            return (int) TestEnv.server().received.stream().filter(r -> r.path.equals(path)).count();
        }
    }

    /**
     * Scans every request to the path and keeps the last; null when none matched.
     */
    private static BackendServer.Request lastRequest(String path) {
        BackendServer.Request found = null;
        synchronized (TestEnv.server().received) {
            for (BackendServer.Request request : TestEnv.server().received) {
                if (request.path.equals(path)) {
                    found = request;
                }
            }
        }
        return found;
    }

    /** Answers the path with the route given; returns the route it had, for the test to put back. */
    @SuppressWarnings("unchecked")
    private static BackendServer.Route swapRoute(String path, BackendServer.Route route) throws Exception {
        // Map.put returns the route the path had before, or null if it had none.
        return ((Map<String, BackendServer.Route>) field(TestEnv.server(), "routes")).put(path, route);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so the field must be declared
        // there, not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A new phone account logged in on the login panel and verified as an adult. */
    private void logIn() {
        TestEnv.Game game = TestEnv.login(activity);
        TestEnv.smsLogin();
        TestEnv.passRealName("王小明", TestEnv.ADULT_ID);
        // The game object gets its user only after SMS login and the real-name check both pass; 5
        // s is allowed.
        assertTrue(TestEnv.waitFor(() -> game.user != null, 5000));
    }
}
