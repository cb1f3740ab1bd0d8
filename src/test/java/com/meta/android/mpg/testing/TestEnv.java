package com.meta.android.mpg.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltevia.module.platform.ch233.Ch233SDK;
import com.meta.android.mpg.backend.BackendServer;
import com.meta.android.mpg.mix.util2.ViewRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support: the stand-in backend server, the game's Activity with Ch233SDK joined to it as the
 * game shell joins it, and a pump that runs the main looper while background threads work.
 */
public final class TestEnv {
    public static final String APP_KEY = "test-app-key";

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
            sdk.mactivity = activity;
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
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // destroyed by the test itself
            }
        }
        SHELLS.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A shell whose SDK has been started with code 1, as the game starts it. */
    public static Shell started() {
        Shell shell = shell();
        shell.sdk.readMethod(1, APP_KEY);
        pump(1500);
        return shell;
    }

    /**
     * Runs the main looper for about this long, 10 ms of its clock a step, sleeping a little
     * between steps so that background threads (HTTP) get on.
     */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds; false if it didn't within the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The root views of the windows shown now (the Activity, overlays, dialogs). */
    public static List<View> windows() {
        List<View> views = ViewRegistry.getViews();
        return views != null ? views : new ArrayList<View>();
    }

    /** The first view in any window with this id name, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(String idName) {
        for (View root : windows()) {
            int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        return null;
    }

    /** The first shown TextView in any window whose text contains this, or null. */
    public static TextView findText(String text) {
        for (View root : windows()) {
            TextView view = findText(root, text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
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
            Thread.sleep(320);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        pump(200);
    }
}
