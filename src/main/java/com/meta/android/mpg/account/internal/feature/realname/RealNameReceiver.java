/*
 * Listens for a per-app broadcast announcing a real-name result. When the notice names the
 * logged-in user with a positive age, it hands the result to the listener, re-dispatches it as an
 * in-process event and unregisters itself. register creates, registers and marks the receiver.
 * unregister checks the registered flag, so the self-unregister in onReceive and a later call from
 * the owner do not unregister twice.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.StringUtils;

/**
 * META内容平台实名验证刷新广播
 */
public class RealNameReceiver extends BroadcastReceiver {

    private final RealNameListener listener;
    private boolean registered;

    public interface RealNameListener {
        void onRealNameVerified(String userId, int age);
    }

    public RealNameReceiver(RealNameListener realNameListener) {
        this.listener = realNameListener;
    }

    public static RealNameReceiver register(Context context,
                                            RealNameReceiver.RealNameListener realNameListener) {
        // The action is built from the host context's package name, whereas RealNameNotifier
        // builds its action from the SDK core's package name and a different suffix.
        String metaRealName = context.getPackageName() + "_META_REAL_NAME_NOTIFY";
        RealNameReceiver receiver = new RealNameReceiver(realNameListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Inside the host app the notice comes from this same app, so no other app may send it.
            context.registerReceiver(receiver, new IntentFilter(metaRealName), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(metaRealName));
        }
        receiver.registered = true;

        return receiver;
    }

    /**
     * Stops listening; a receiver that already heard its notice is left as it is.
     */
    public void unregister(Context context) {
        // Without this guard, a second unregisterReceiver call for the same receiver would throw
        // IllegalArgumentException.
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("realname receiver====" + intent);
        if (intent == null) {
            return;
        }
        // uid:最新实名用户ID
        // age:最新年龄（未实名为0）
        String uuid = intent.getStringExtra("uid");
        int age = intent.getIntExtra("age", 0);
        String loginUuid = SessionManager.getInstance().getUuid();
        // All three must hold: a non-empty uid, equal to the current session uid, and an age above
        // 0 (0 is also the default when the extra is absent). Any other notice is ignored and the
        // receiver stays registered; for example, a uid for another account keeps it waiting.
        if (!StringUtils.isEmpty(uuid) && uuid.equals(loginUuid) && age > 0) {
            if (listener != null) {
                listener.onRealNameVerified(uuid, age);
            }

            RealNameNotifier.dispatchRealNameEvent(uuid, age);

            // Unregistering after the first matching notice means later broadcasts are not heard,
            // and the flag turns the owner's own later unregister into a no-op.
            unregister(context);
        }
    }
}
