/*
 * Builds one analytics event as a flat map and posts it as JSON to the configured event URL. The
 * map gets the kind first, then common fields (time, random id, app, device, location, network),
 * then the caller's fields, so a caller key with the same name replaces a common one. If the post
 * fails, the finished map goes to EventReporter.saveEvent to be stored for a later upload.
 */
package com.meta.android.mpg.mix.analytics;

import android.app.Application;
import android.os.Build;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.http.HttpEngine;
import com.meta.android.mpg.mix.http.HttpEngineFactory;
import com.meta.android.mpg.mix.http.RequestBody;
import com.meta.android.mpg.mix.http.Response;
import com.meta.android.mpg.mix.http.ResponseCallback;
import com.meta.android.mpg.mix.host.HostAppProvider;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.config.ServerConfig;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DeviceUtils;
import com.meta.android.mpg.mix.util2.LocationUtils;
import com.meta.android.mpg.mix.util2.NetworkInfo;
import com.meta.android.mpg.mix.util2.NumberFormatUtils;
import com.meta.android.mpg.mix.util2.SdkInfo;
import com.meta.android.mpg.mix.util2.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DefaultEventSender extends BaseEventSender {

    private void addAppFields(Map<String, Object> event) {
        event.put("app_key", StringUtils.emptyIfNull(SdkCore.getInstance().getAppId()));
        event.put("sdk_version_name", StringUtils.emptyIfNull(SdkInfo.getVersionName()));
        event.put("sdk_version_code", StringUtils.emptyIfNull(String.valueOf(SdkInfo.getVersionCode())));
        event.put("game_package", StringUtils.emptyIfNull(SdkCore.getInstance().getPackageName()));
        event.put("gameid", NumberFormatUtils.format(SdkCore.getInstance().getInitConfig().gameId));
        event.put("selfpackagename", StringUtils.emptyIfNull(HostEnvironmentProvider.get().getChannelPackage()));
    }

    private void addNetworkFields(Map<String, Object> event) {
        event.put("network_state", StringUtils.emptyIfNull(NetworkInfo.getNetworkState()));
        event.put("tel_operator", StringUtils.emptyIfNull(NetworkInfo.getTelOperator()));
        event.put("tel_operator_name", StringUtils.emptyIfNull(NetworkInfo.getTelOperatorName()));
        event.put("local_ip_address", StringUtils.emptyIfNull(NetworkInfo.getLocalIpAddress(true)));
    }

    private void addDeviceFields(Map<String, Object> event) {
        Application app = AppContext.getApplication();
        // onlyId and android_id both take the value of getDeviceUniqueId.
        event.put("onlyId", StringUtils.emptyIfNull(DeviceUtils.getDeviceUniqueId(app)));
        event.put("imei", StringUtils.emptyIfNull(DeviceUtils.getImei(app)));
        event.put("android_id", StringUtils.emptyIfNull(DeviceUtils.getDeviceUniqueId(app)));
        // Unlike its neighbours, oaid is stored as returned, without emptyIfNull.
        event.put("oaid", DeviceUtils.getOaid(app));
        event.put("device_brand", StringUtils.emptyIfNull(Build.BRAND));
        event.put("device_product", StringUtils.emptyIfNull(Build.PRODUCT));
        event.put("device_model", StringUtils.emptyIfNull(Build.MODEL));
        // The host version code is stored as a number, not as a string like the SDK version code.
        event.put("appversioncode", HostAppProvider.get().getVersionCode());
        event.put("appversionname", StringUtils.emptyIfNull(HostAppProvider.get().getVersionName()));
        event.put("device_sys", "android");
    }

    private void addLocationFields(Map<String, Object> event) {
        Application app = AppContext.getApplication();
        String longitude = LocationUtils.getLongitude(app);
        String latitude = LocationUtils.getLatitude(app);
        // Missing coordinates are sent as empty strings, not omitted.
        event.put("local_lon", longitude != null ? longitude : "");
        event.put("local_lat", latitude != null ? latitude : "");
    }

    private void addCommonFields(Map<String, Object> event) {
        event.put("local_timestamp", System.currentTimeMillis());
        // The random id is made once here, so a stored and resent event keeps the same id.
        event.put("kind_event_id", UUID.randomUUID().toString());
        addAppFields(event);
        addDeviceFields(event);
        addLocationFields(event);
        addNetworkFields(event);
    }

    @Override
    public void send(String kind, Map<String, Object> fields) {
        final Map<String, Object> event = new LinkedHashMap<>();
        event.put("kind", kind);
        addCommonFields(event);
        // Caller fields win on clashes; e.g. a caller entry named kind replaces the kind argument.
        event.putAll(fields);
        // A single event is wrapped as {"log": event}, while the stored-event upload sends a list
        // under the same key.
        final Map<String, Object> body = new HashMap<>(1);
        body.put("log", event);
        HttpEngine sender = HttpEngineFactory.create(AppContext.getApplication(), 2);
        sender.request(ServerConfig.getInstance().getEventUrl(), "POST", RequestHeaders.getHeaders(), new RequestBody() {
            @Override
            public String getContent() {
                // The JSON is built only when the engine asks for the body.
                return new JSONObject(body).toString();
            }
        }, new ResponseCallback() {
            // Any response counts as delivered; nothing in it is checked.
            @Override
            public void onResponse(Response response) {
            }

            @Override
            public void onFailure(Exception e) {
                // The full map, including its timestamp and id, is handed over for storage and a
                // later upload.
                EventReporter.getInstance().saveEvent(event);
            }
        });

    }
}
