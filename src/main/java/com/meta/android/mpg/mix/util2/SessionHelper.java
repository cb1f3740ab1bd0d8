package com.meta.android.mpg.mix.util2;

import com.meta.android.mpg.mix.analytics2.EffectiveUserTimeTracker;
import com.meta.android.mpg.mix.session.SessionManager;

public class SessionHelper {

    /**
     * Ends the session: the player's effective play time, the token, then the account.
     */
    public static void clear() {
        // The tracker stops while the session's token and account are still set; they are cleared
        // after it.
        EffectiveUserTimeTracker.getInstance().stop();
        SessionManager.getInstance().clearToken();
        SessionManager.getInstance().resetAccount();
    }
}
