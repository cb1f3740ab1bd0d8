package com.meta.android.mpg.mix.host;

import android.content.Context;

/**
 * the implementation of {@link HostEnvironment}.
 */
final class HostEnvironmentImpl implements HostEnvironment {

    public static HostEnvironmentImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void init(Context context) {
        HostInstallChecker.check(context);
        ChannelPackageResolver.resolveChannelPackage(context);
    }

    @Override
    public boolean isInsideCache() {
        return ChannelPackageResolver.isInsideCache();
    }

    @Override
    public boolean isHostAppInstalled() {
        return HostInstallChecker.isHostAppInstalled();
    }

    @Override
    public String getChannelPackage() {
        return ChannelPackageResolver.getChannelPackage();
    }

    private static class InstanceHolder {
        private static final HostEnvironmentImpl instance = new HostEnvironmentImpl();
    }
}
