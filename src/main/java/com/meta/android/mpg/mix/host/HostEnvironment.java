package com.meta.android.mpg.mix.host;

import android.content.Context;

/**
 * this interface aims to provide fundamental information about the hosting environment.
 */
public interface HostEnvironment {
    /**
     * do some initial work: check for the host app and resolve the channel package.
     *
     * @param context context used to query packages and the cache directory.
     */
    void init(Context context);

    /**
     * check if the app's cache directory lies inside another package's data directory.
     *
     * @return return true if running inside the host's cache; vice versa.
     */
    boolean isInsideCache();

    /**
     * check if the host app is installed. the check in {@link #init(Context)} runs asynchronously.
     *
     * @return return false if the host app is not installed; vice versa.
     */
    boolean isHostAppInstalled();

    /**
     * get channel package name.
     * @return channel package name.
     */
    String getChannelPackage();

    /**
     * the flags below have no source in the hosting environment yet; each is false.
     *
     * @return return true if the player plays as a guest.
     */
    boolean isGuest();

    /**
     * @return return true if a login is forced before playing.
     */
    boolean isForceLogin();

    /**
     * @return return true if real-name verification must be passed.
     */
    boolean isRealNameRequired();

    /**
     * @return return true if the host has the player's session ready.
     */
    boolean isReady();

    /**
     * @return return true if the host keeps the player's accounts.
     */
    boolean isEnabled();
}
