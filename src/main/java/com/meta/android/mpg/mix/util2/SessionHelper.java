package com.meta.android.mpg.mix.util2;

import com.meta.android.mpg.mix.session.SessionManager;

public class SessionHelper {

    /**
     * Ends the session: the token, then the account.
     */
    public static void clear() {
        SessionManager.getInstance().clearToken();
        SessionManager.getInstance().resetAccount();
    }
}
