package com.meta.android.mpg.mix.params;

import com.meta.android.mpg.mix.app.AppInfo;
import com.meta.android.mpg.mix.config.ServerConfig;

public class ApiPathBuilder {
    /**
     * Prepends the test or release host to path with no separator; the host ends in "/", so path
     * has no leading slash.
     */
    public static String build(String path) {
        String releaseHost = ServerConfig.getInstance().getReleaseHost();
        String finalHost = AppInfo.getInstance().isTestEnv() ?
                ServerConfig.getInstance().getTestHost() : releaseHost;
        return finalHost + path;
    }
}
