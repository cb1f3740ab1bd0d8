/*
 * Reports connectivity, network type, SIM operator and a local IP address. Every method except
 * getLocalIpAddress reaches system services through AppContext.get(), so AppContext.init must run
 * first; before that the context is null and these calls throw.
 */
package com.meta.android.mpg.mix.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The current network, read from the app context's system services.
 */
public class NetworkInfo {

    /**
     * The platform type is written with its full package because this class's own name hides it.
     */
    private static android.net.NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        android.net.NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", "other" or "none".
     */
    public static String getNetworkState() {
        android.net.NetworkInfo info = active();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any other connected type, such as ethernet or a VPN, maps to "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The SIM's operator code (MCC+MNC).
     */
    public static String getTelOperator() {
        // Gives the MCC and MNC as one string: three digits of country code followed by two or
        // three digits of network code.
        return telephony().getSimOperator();
    }

    public static String getTelOperatorName() {
        return telephony().getSimOperatorName();
    }

    /**
     * The first address of a non-loopback interface, IPv4 or IPv6 as asked; null when none.
     */
    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Interfaces and addresses are scanned in the order the platform lists them,
                    // and the first match is returned; with useIPv4 false every non-IPv4 address
                    // qualifies, so an IPv6 link-local address can be the answer.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is logged and ends in null, the same as finding
            // no matching address.
            Logger.w("getLocalIpAddress", e);
        }
        return null;
    }
}
