package com.meta.android.mpg.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltevia.module.platform.ch233.Ch233SDK;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.backend.AccountRoutes;
import com.meta.android.mpg.backend.BackendServer;
import com.meta.android.mpg.common.MetaApi;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.util2.ViewRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Test support: the stand-in backend server, the game's Activity with Ch233SDK joined to it as the
 * game shell joins it, and a pump that runs the main looper while background threads work.
 */
public final class TestEnv {
    public static final String APP_KEY = "test-app-key";
    /** An adult's ID number, its check digit right. */
    public static final String ADULT_ID = "110101199001011237";
    /**
     * Static, so each smsLogin in this JVM gets a new phone number and with it a new account,
     * across tests too.
     */
    private static int phones;

    private static final List<ActivityController<Activity>> SHELLS = new ArrayList<>();

    private TestEnv() {
    }

    /** The stand-in server; starting it points the SDK's server setting at it. */
    public static BackendServer server() {
        return BackendServer.get();
    }

    /** The game shell's part: an Activity, a Ch233SDK on it, and a JS callback that records. */
    public static final class Shell {
        public final Activity activity;
        public final Ch233SDK sdk = new Ch233SDK();
        /** Each CallBackToJS as {type, code}. */
        public final List<int[]> js = new ArrayList<>();

        Shell(Activity activity) {
            this.activity = activity;
            // Both fields are set before any readMethod call, which relies on them.
            sdk.mactivity = activity;
            // The data argument is dropped; only type and code are recorded.
            sdk.m_JsCAll = (type, code, data) -> js.add(new int[]{type, code});
        }

        /** One JS call, then the main looper runs for a while. */
        public Shell call(int code, String data) {
            sdk.readMethod(code, data);
            pump(300);
            return this;
        }
    }

    /**
     * A new shell. The SDK keeps its panels in static fields, which outlive a test under
     * Robolectric; the activities of earlier shells are destroyed first, which closes them.
     */
    public static Shell shell() {
        // The server is started before the activity and SDK exist, so the SDK's server setting
        // already points at it.
        server();
        destroyShells();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        SHELLS.add(controller);
        return new Shell(controller.get());
    }

    /** Destroys the activities of the shells made so far, as the game does when it closes. */
    public static void destroyShells() {
        for (ActivityController<Activity> controller : SHELLS) {
            try {
                // Pause, stop, destroy follow the lifecycle order. A controller the test already
                // destroyed throws, which is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // destroyed by the test itself
            }
        }
        SHELLS.clear();
        // The destroy work queued on the main looper runs now, so the panels are closed before the
        // next activity is built.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A shell whose SDK has been started with code 1, as the game starts it. */
    public static Shell started() {
        Shell shell = shell();
        shell.sdk.readMethod(1, APP_KEY);
        pump(1500);
        return shell;
    }

    /** Starts the SDK as a game does with MetaApi.initMetaSdk, and waits for its success. */
    public static void init() {
        server();
        // A one-element holder, because the callback cannot assign a local. Null means no answer
        // yet, "" means success, anything else is the failure's code and message.
        String[] result = new String[1];
        MetaApi.initMetaSdk(RuntimeEnvironment.getApplication(), APP_KEY, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                result[0] = "";
            }

            @Override
            public void onInitializeFail(int code, String msg) {
                result[0] = code + " " + msg;
            }
        });
        // The waitFor result is ignored: on timeout result[0] stays null and the assertion below
        // fails with "SDK init".
        waitFor(() -> result[0] != null, 20000);
        assertEquals("SDK init", "", result[0]);
    }

    /** The game's login callback: the user it was given last, or the failure code. */
    public static final class Game implements LoginResultCallback {
        public UserInfo user;
        public Integer failCode;

        @Override
        public void loginSuccess(UserInfo userInfo) {
            user = userInfo;
        }

        @Override
        public void loginFail(int code, String msg) {
            failCode = code;
        }
    }

    /** The game asks for a login on its activity. */
    public static Game login(Activity activity) {
        Game game = new Game();
        MetaApi.login(activity, game);
        pump(300);
        return game;
    }

    /** Asks for an SMS code on the shown code view and returns the one the server sent. */
    public static String sendCode(String phone) {
        EditText number = find("et_phone_number");
        // A disabled field is left as it is.
        if (number.isEnabled()) {
            number.setText(phone);
        }
        click(find("btn_get_verify_code"));
        // Waits both for the server to have sent a code and for the button to show its countdown.
        // The countdown means the request was finished on the device side as well.
        assertTrue("code sent, count down", waitFor(() -> AccountRoutes.smsCode(phone) != null
                && ((TextView) find("btn_get_verify_code")).getText().toString().endsWith("秒后重新获取"), 20000));
        return AccountRoutes.smsCode(phone);
    }

    /** Logs a new phone in on the shown login panel; the real-name dialog then asks. */
    public static void smsLogin() {
        // 135 plus 8 zero-padded digits gives 11 digits, for example 13500000001 on the first
        // call.
        smsLogin(String.format("135%08d", ++phones));
        assertTrue("real-name dialog", waitFor(() -> find("etIdentifyRealName") != null, 20000));
    }

    /** Logs this phone in on the shown login panel: its SMS code, the agreement ticked, login tapped. */
    public static void smsLogin(String phone) {
        ((EditText) find("et_verify_code")).setText(sendCode(phone));
        // The agreement must be ticked before the login tap.
        click(find("iv_agreement_check"));
        click(find("tv_perform"));
    }

    /** Fills the shown real-name dialog in and taps to verify. */
    public static void submitRealName(String name, String id) {
        ((EditText) find("etIdentifyRealName")).setText(name);
        ((EditText) find("etIdentifyNumber")).setText(id);
        click(find("tvStartIdentifyCertification"));
        pump(300);
    }

    /** Verifies the player in the shown real-name dialog and closes the dialog that tells it passed. */
    public static void passRealName(String name, String id) {
        submitRealName(name, id);
        assertTrue("real-name passed", waitFor(() -> findText("恭喜您已通过实名认证") != null, 20000));
        click(find("btn_dlg_positive"));
    }

    /**
     * Runs the main looper for about this long, 10 ms of its clock a step, sleeping a little
     * between steps so that background threads (HTTP) get on.
     */
    public static void pump(long millis) {
        // do/while runs at least one step, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds; false if it didn't within the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // A condition that already holds returns true even with a timeout of 0.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private static void step() {
        // The looper's clock moves 10 ms each step while real time moves by the 5 ms sleep plus
        // work. For example, pump(300) can run up to 60 steps, about 600 ms of looper time, so
        // delayed posts fire sooner than on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** The root views of the windows shown now (the Activity, overlays, dialogs). */
    public static List<View> windows() {
        List<View> views = ViewRegistry.getViews();
        // A null registry is treated as no windows.
        return views != null ? views : new ArrayList<View>();
    }

    /** The first view in any window with this id name, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(String idName) {
        for (View root : windows()) {
            // getIdentifier gives 0 for an unknown name; the name is resolved in each root's own
            // package.
            int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            // Views not shown are skipped, so a panel that is closed but still attached is not
            // found.
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        return null;
    }

    /** The first shown TextView in any window whose text contains this, or null. */
    public static TextView findText(String text) {
        for (View root : windows()) {
            TextView view = first(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The first shown view under this one, itself included, that matches; or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T first(View view, Predicate<View> match) {
        // isShown is false for a hidden ancestor too, so a whole hidden subtree is skipped at its
        // top.
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a view as a user does, after the click throttle's 300 ms window has passed. */
    public static void click(View view) {
        try {
            // 320 ms leaves a 20 ms margin over the throttle window. Every click therefore costs
            // at least 520 ms with the pump.
            Thread.sleep(320);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        pump(200);
    }
}
