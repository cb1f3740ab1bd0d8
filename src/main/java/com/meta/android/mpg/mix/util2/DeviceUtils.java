package com.meta.android.mpg.mix.util2;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identifiers from the platform; an id the platform withholds gives "".
 */
public class DeviceUtils {

    public static String getAndroidId(Context context) {
        return StringUtils.nullToEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Since Android 10 only privileged apps may read the IMEI, so this is "" for an ordinary app.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE this throws a SecurityException, which the catch below
            // turns into "".
            return StringUtils.nullToEmpty(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random id made on first use and kept in the SDK's preferences.
     */
    public static synchronized String getInstallId(Context context) {
        // The method is synchronized, so two first calls can't each store a different UUID. The
        // "installation_id" key must stay the same, or every install gets a new id.
        String id = SpUtils.getString(context, "installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            SpUtils.putString(context, "installation_id", id);
        }
        return id;
    }

    /**
     * The Android id, or the install id where there is none.
     */
    public static String getDeviceUniqueId(Context context) {
        String androidId = getAndroidId(context);
        // An empty Android id falls back to the install id.
        return TextUtils.isEmpty(androidId) ? getInstallId(context) : androidId;
    }

    /**
     * The vendor OAID services (the Binder clients in mix.oaid, mix.openid, mix.deviceid, mix.DsD)
     * are reached only through a bind intent that nothing here names, so the OAID is not
     * available: null.
     */
    public static String getOaid(Context context) {
        return null;
    }

    public static String getWifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The SSID comes in double quotes when it decodes as UTF-8. Without location
            // permission it may read "<unknown ssid>" rather than "".
            return StringUtils.nullToEmpty(wm.getConnectionInfo().getSSID());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        // The release name, e.g. "13", not the API level.
        return Build.VERSION.RELEASE;
    }
}
