package com.meta.android.mpg.mix.guard;

/**
 * Whether the saved session may still be used: once the server has refused its token the player
 * must log in again, until a new account is saved.
 */
public class SessionGuard {
    /**
     * Volatile, so a change made on one thread is seen by the others without locking; starts as
     * false.
     */
    private volatile boolean loginRequired;

    private SessionGuard() {
    }

    public static SessionGuard getInstance() {
        return Holder.INSTANCE;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    private static class Holder {
        private static final SessionGuard INSTANCE = new SessionGuard();
    }
}
