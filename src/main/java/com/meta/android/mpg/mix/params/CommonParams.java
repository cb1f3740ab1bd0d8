/*
 * Builds a new mutable map of request parameters on every call, taken from the SDK core, the host
 * environment, version lookups and the device. Version codes and the SDK version are turned into
 * strings. The device unique id is passed through StringUtils.encode before it is stored. One
 * host-environment flag sets two entries: outside the cache, selfPackageName is a fixed package
 * name and env is "system"; inside it, selfPackageName is the channel package and env is
 * "virtual". gameId is added only when the init config exists and its gameId is non-empty.
 */
package com.meta.android.mpg.mix.params;

import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.host.HostAppProvider;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DeviceUtils;
import com.meta.android.mpg.mix.util2.SdkInfo;
import com.meta.android.mpg.mix.util2.StringUtils;
import com.meta.android.mpg.mix.util2.VersionUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    public static Map<String, String> build() {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", SdkCore.getInstance().getAppId());
        String gamePkgName = SdkCore.getInstance().getPackageName();
        String selfPkgName = HostEnvironmentProvider.get().getChannelPackage();
        params.put("gamePackageName", gamePkgName);
        params.put("selfPackageName", !HostEnvironmentProvider.get().isInsideCache() ? "com.meta.box" : selfPkgName);
        params.put("appVersionCode", String.valueOf(HostAppProvider.get().getVersionCode()));
        // The game's version code is looked up by the package name read from SdkCore, not by the
        // host's package name.
        params.put("gameVersionCode", String.valueOf(VersionUtils.getVersionCode(gamePkgName)));
        params.put("sdkVersion", String.valueOf(SdkInfo.getVersion()));
        params.put("onlyId", StringUtils.encode(DeviceUtils.getDeviceUniqueId(AppContext.getContext())));
        params.put("env", HostEnvironmentProvider.get().isInsideCache() ? "virtual" : "system");
        InitConfig initConfig = SdkCore.getInstance().getInitConfig();
        if (initConfig != null && !StringUtils.isEmpty(initConfig.gameId)) {
            params.put("gameId", initConfig.gameId);
        }
        return params;
    }
}
