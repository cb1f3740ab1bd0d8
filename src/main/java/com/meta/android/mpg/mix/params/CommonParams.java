package com.meta.android.mpg.mix.params;

import com.meta.android.mpg.mix.callback2.MetaModuleProvider;
import com.meta.android.mpg.mix.bean.InitConfig;
import com.meta.android.mpg.mix.config.AppInfo;
import com.meta.android.mpg.mix.game.GameRegistry;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DeviceUtils;
import com.meta.android.mpg.mix.util2.SdkInfo;
import com.meta.android.mpg.mix.util2.StringUtils;
import com.meta.android.mpg.mix.util2.VersionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the fresh map of shared request parameters. Each call reads the registries anew, so
 * values follow the current game and environment.
 */
public class CommonParams {
    public static Map<String, String> build() {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", GameRegistry.getInstance().getAppKey());
        String gamePkgName = GameRegistry.getInstance().getPackageName();
        String selfPkgName = MetaModuleProvider.getInstance().getSelfPackageName();
        params.put("gamePackageName", gamePkgName);
        // When not virtual, a fixed package name is sent in place of the real self package name.
        params.put("selfPackageName", !MetaModuleProvider.getInstance().isVirtual() ? "com.meta.box" : selfPkgName);
        params.put("appVersionCode", String.valueOf(AppInfo.getInstance().getVersionCode()));
        params.put("gameVersionCode", String.valueOf(VersionUtils.getVersionCode(gamePkgName)));
        params.put("sdkVersion", String.valueOf(SdkInfo.getVersion()));
        params.put("onlyId", StringUtils.encode(DeviceUtils.getDeviceUniqueId(AppContext.getContext())));
        params.put("env", MetaModuleProvider.getInstance().isVirtual() ? "virtual" : "system");
        InitConfig initConfig = GameRegistry.getInstance().getInitConfig();
        // gameId is left out of the map when there is no init config or its id is empty. It is
        // never sent as blank.
        if (initConfig != null && !StringUtils.isEmpty(initConfig.gameId)) {
            params.put("gameId", initConfig.gameId);
        }
        return params;
    }
}
