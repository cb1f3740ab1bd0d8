/*
 * Collects device, app-version and session fields into one flat map and posts it as JSON to a
 * fixed device upload path, once per call to upload. The single instance is created on first use
 * of getInstance through the holder class. When the host environment reports isInsideCache, upload
 * returns before any field is read.
 */
package com.meta.android.mpg.mix.session;

import android.os.Build;

import com.meta.android.mpg.mix.host.HostAppProvider;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.params.ApiPathBuilder;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DeviceUtils;
import com.meta.android.mpg.mix.util2.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoUploader {

    /**
     * The path is built once, when the class is loaded, and reused for every upload.
     */
    private static final String uploadPath = ApiPathBuilder.build("user/v1/device/upload");

    public static DeviceInfoUploader getInstance() {
        return InstanceHolder.instance;
    }

    public void upload() {
        // No device info is sent from inside the host app.
        if (HostEnvironmentProvider.get().isInsideCache()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("androidId", DeviceUtils.getAndroidId(AppContext.getContext()));
        params.put("appversioncode", HostAppProvider.get().getVersionCode());
        params.put("appversionname", HostAppProvider.get().getVersionName());
        params.put("devicebrand", Build.BRAND);
        params.put("devicemanufacturer", Build.MANUFACTURER);
        params.put("devicemodel", Build.MODEL);
        // Brand and model are joined with no separator, so brand "X" with model "Y1" gives "XY1".
        params.put("devicename", Build.BRAND + Build.MODEL);
        params.put("imei", DeviceUtils.getImei(AppContext.getContext()));
        params.put("installationid", DeviceUtils.getInstallId(AppContext.getContext()));
        // Only the md5 hash of the unique id is sent, not the raw id.
        params.put("onlyid", StringUtils.md5(DeviceUtils.getDeviceUniqueId(AppContext.getContext())));
        // A fixed literal, not the package name of the running app.
        params.put("packagename", "com.meta.box");
        params.put("systemversion", DeviceUtils.getSystemVersion());
        // getUuid reads the in-memory account without the reload that getAccount does, so this can
        // be empty if no account has been loaded yet.
        params.put("uuid", SessionManager.getInstance().getUuid());
        params.put("wifi", DeviceUtils.getWifiInfo(AppContext.getContext()));
        // A null callback means the response and any failure are not handled here.
        HttpClient.getInstance().postJson(uploadPath, params, null);
    }

    private static class InstanceHolder {
        public final static DeviceInfoUploader instance = new DeviceInfoUploader();
    }
}
