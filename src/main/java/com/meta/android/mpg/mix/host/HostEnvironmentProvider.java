package com.meta.android.mpg.mix.host;

/**
 * make API for provisioning implementation instances of host environment behavior.
 */
public class HostEnvironmentProvider {

    /**
     * return an instance of {@link HostEnvironment}.
     */
    public static HostEnvironment get() {
        return HostEnvironmentImpl.getInstance();
    }
}
