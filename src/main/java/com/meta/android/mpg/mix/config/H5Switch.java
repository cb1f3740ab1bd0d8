package com.meta.android.mpg.mix.config;

/**
 * Whether the server's H5 link config is loaded after init.
 */
public class H5Switch {
    /**
     * Starts true and has no setter, so the config is always loaded.
     */
    private boolean enabled = true;

    public static H5Switch getInstance() {
        return Holder.INSTANCE;
    }

    private H5Switch() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    private static class Holder {
        private static final H5Switch INSTANCE = new H5Switch();
    }
}
