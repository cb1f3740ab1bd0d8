package com.meltevia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltevia.module.platform.ch233.Ch233SDK;
import com.meta.android.mpg.backend.BackendServer;
import com.meta.android.mpg.mix.util2.ViewRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The example: does the game shell's part and no more. It starts the stand-in backend server
 * (which points the SDK's server setting at it), opens an Activity, creates Ch233SDK with that
 * Activity and a JS callback that prints each CallBackToJS, then passes each "code:data" of the
 * system property "calls" to readMethod in turn, letting the main looper run between them, and
 * prints the texts on screen after each call, then what the server received. Run it with the
 * README's command, e.g. -Dcalls="1:demo-key 3".
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    @Test
    public void run() {
        BackendServer server = BackendServer.get();
        System.out.println("stand-in server: " + server.host());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ch233SDK sdk = new Ch233SDK();
        // Set directly, as the shell does, before any readMethod call.
        sdk.mactivity = activity;
        sdk.m_JsCAll = (type, code, data) -> System.out.println("CallBackToJS(" + type + ", " + code + ", " + data + ")");
        // Split on whitespace; the default "" gives one empty token, which is skipped. "1:demo-key
        // 3" gives (1, "demo-key") and (3, "").
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (call.isEmpty()) {
                continue;
            }
            int colon = call.indexOf(':');
            // Only the first colon splits, so "1:a:b" has data "a:b". A token without a colon is
            // the code alone; a non-number throws and ends the run.
            int code = Integer.parseInt(colon < 0 ? call : call.substring(0, colon));
            String data = colon < 0 ? "" : call.substring(colon + 1);
            System.out.println("> readMethod(" + code + ", \"" + data + "\")");
            // code -1 ends the process with System.exit(0): the example reports it instead of dying
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    throw new SecurityException("System.exit(" + status + ")");
                }

                // Every other permission is allowed, so only exit is intercepted.
                @Override
                public void checkPermission(java.security.Permission permission) {
                }
            });
            try {
                sdk.readMethod(code, data);
            } catch (SecurityException exit) {
                System.out.println("  " + exit.getMessage() + ", activity finishing: " + activity.isFinishing());
                // Once exit is called the activity is finishing, so the remaining calls are
                // skipped.
                break;
            } finally {
                // Cleared after each call, so exits outside readMethod are not intercepted.
                System.setSecurityManager(null);
            }
            // 300 rounds of 10 ms looper time (3 s simulated) plus 5 ms real sleeps (about 1.5 s)
            // let posted work and background threads settle before the screen is read.
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                sleep();
            }
            printScreen();
        }
        // what reached the stand-in server, e.g. the init config, logins and the SDK's events
        Map<String, Integer> paths = new TreeMap<>();
        // Locked because the server's threads add to the list as requests arrive.
        synchronized (server.received) {
            for (BackendServer.Request request : server.received) {
                // Counts per path; TreeMap sorts them, giving e.g. {/a=1, /b=2}.
                paths.merge(request.path, 1, Integer::sum);
            }
        }
        System.out.println("server received: " + paths);
    }

    private static void printScreen() {
        List<View> windows = ViewRegistry.getViews();
        for (View root : windows) {
            if (root.isShown()) {
                StringBuilder texts = new StringBuilder();
                collect(root, texts);
                System.out.println("  window " + root.getClass().getSimpleName() + ":" + texts);
            }
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText shows its hint in brackets, e.g. "[password]"; a null hint gives
            // "[null]".
            if (text.length() == 0 && view instanceof EditText) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text != null && text.length() > 0) {
                texts.append(" | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }
}
