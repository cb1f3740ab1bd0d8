/*
 * Gives coordinates as text from the platform's cached last known fixes, without requesting any
 * location updates.
 */
package com.meta.android.mpg.mix.util2;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known location of any enabled provider; null without one or without the permission.
 */
public class LocationUtils {

    private static Location lastKnown(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Enabled providers are tried in the order LocationManager lists them, and the first
            // one with a cached fix wins, even if another provider holds a newer fix.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission, getLastKnownLocation throws SecurityException; it is
            // logged here and the result is null.
            Logger.w("no location permission");
        }
        return null;
    }

    public static String getLongitude(Context context) {
        // Each getter looks up the fix on its own, so a longitude and latitude read in two calls
        // can come from different fixes.
        Location location = lastKnown(context);
        return location == null ? null : String.valueOf(location.getLongitude());
    }

    public static String getLatitude(Context context) {
        Location location = lastKnown(context);
        return location == null ? null : String.valueOf(location.getLatitude());
    }
}
