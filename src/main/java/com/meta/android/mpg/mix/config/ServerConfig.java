package com.meta.android.mpg.mix.config;

/**
 * Address of the SDK's server: a base URL ending in "/", read from the system property
 * "mpg.server". Release and test builds use the same address.
 */
public class ServerConfig {

    public static ServerConfig getInstance() {
        return Holder.INSTANCE;
    }

    private ServerConfig() {
    }

    private String getHost() {
        return System.getProperty("mpg.server", "");
    }

    /**
     * Both hosts read the property on every call, so a change to it shows at once.
     */
    public String getReleaseHost() {
        return getHost();
    }

    public String getTestHost() {
        return getHost();
    }

    /**
     * The host must already end in "/"; no separator is added before the path.
     */
    public String getEventUrl() {
        return getHost() + "event/v1/report";
    }

    private static class Holder {
        private static final ServerConfig INSTANCE = new ServerConfig();
    }
}
