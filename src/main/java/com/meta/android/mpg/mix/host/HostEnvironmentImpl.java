package com.meta.android.mpg.mix.host;

import android.content.Context;

/**
 * the implementation of {@link HostEnvironment}.
 */
final class HostEnvironmentImpl implements HostEnvironment {
    private boolean guest;
    private boolean forceLogin;
    private boolean realNameRequired;
    private boolean ready;
    private boolean enabled;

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

    @Override
    public boolean isGuest() {
        return guest;
    }

    @Override
    public boolean isForceLogin() {
        return forceLogin;
    }

    @Override
    public boolean isRealNameRequired() {
        return realNameRequired;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    private static class InstanceHolder {
        private static final HostEnvironmentImpl instance = new HostEnvironmentImpl();
    }
}
