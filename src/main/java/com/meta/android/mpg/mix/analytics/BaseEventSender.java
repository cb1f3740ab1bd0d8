/*
 * Base for analytics senders: subclasses implement send, and getCommonParams builds the fields
 * shared by every event from SdkCore, SdkInfo and the host environment, for the subclass to merge
 * into each event's data.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.util2.NumberFormatUtils;
import com.meta.android.mpg.mix.util2.SdkInfo;
import com.meta.android.mpg.mix.util2.StringUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEventSender {

    public abstract void send(String eventName, Map<String, Object> data);

    /**
     * Returns a new HashMap on each call, so a caller may add to it freely; the four string fields
     * pass through nullToEmpty, while internal and gameid are stored exactly as their getters
     * return them.
     */
    protected Map<String, Object> getCommonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("app_key", StringUtils.nullToEmpty(SdkCore.getInstance().getAppId()));
        params.put("sdk_version_name", StringUtils.nullToEmpty(SdkInfo.getVersionName()));
        params.put("sdk_version_code", StringUtils.nullToEmpty(String.valueOf(SdkInfo.getVersionCode())));
        params.put("game_package", StringUtils.nullToEmpty(SdkCore.getInstance().getPackageName()));
        params.put("internal", HostEnvironmentProvider.get().isInsideCache());
        params.put("gameid", NumberFormatUtils.format(SdkCore.getInstance().getInitConfig().gameId));
        return params;
    }
}
