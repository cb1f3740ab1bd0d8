package com.meta.android.mpg.mix.app;

/**
 * Settings of the app build: which server host to use and how the session is sent.
 */
public class AppInfo {
    /**
     * Picks ServerConfig's test host instead of the release host.
     */
    private boolean testEnv = false;
    /**
     * Sends the game token as "Authorization" instead of the "sessionId" header.
     */
    private boolean authorization = false;

    /**
     * Both flags start false and have no setter, so the release host and the sessionId header are
     * always used.
     */
    public static AppInfo getInstance() {
        return Holder.INSTANCE;
    }

    private AppInfo() {
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    public boolean useAuthorization() {
        return authorization;
    }

    private static class Holder {
        private static final AppInfo INSTANCE = new AppInfo();
    }
}
