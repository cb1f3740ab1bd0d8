package com.meta.android.mpg.mix.host;

/**
 * make API for provisioning implementation instances of host behavior.
 *
 */
public final class HostAppProvider {

    /**
     * return an instance of {@link HostApp}.
     */
    public static HostApp get() {
        return ReflectiveHostApp.getInstance();
    }

}
