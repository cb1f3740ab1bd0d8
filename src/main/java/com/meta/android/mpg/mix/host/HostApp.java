package com.meta.android.mpg.mix.host;

import android.content.Context;

/**
 * this interface aims to reach the host app and provide several utils methods.
 */
public interface HostApp {
    /**
     * get the host app's context.
     *
     * @return return the host app's context if found; null if not running inside the host's cache or not found.
     */
    Context getContext();

    /**
     * get the host app's version code.
     *
     * @return return version code; return 9999999 if not running inside the host's cache.
     */
    int getVersionCode();

    /**
     * attempt to make host switch to home page.
     *
     * @return return true if the request was made; vice versa.
     */
    boolean goHome();

    /**
     * attempt to ask host to refresh user info.
     *
     * @return return true if the request was made; vice versa.
     */
    boolean refreshUserInfo();

    /**
     * attempt to ask host to make a user login. with a specified package name
     * to identify application to jump.
     *
     * @return return having started attempt if true; vice versa.
     */
    boolean login();

    /**
     * get the host app's version name.
     *
     * @return return version name; return "99.99.99.99" if not running inside the host's cache.
     */
    String getVersionName();
}
