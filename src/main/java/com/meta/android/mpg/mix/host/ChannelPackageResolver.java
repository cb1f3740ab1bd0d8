package com.meta.android.mpg.mix.host;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.Logger;
import com.meta.android.mpg.mix.util2.StringUtils;

final class ChannelPackageResolver {
    private static final String TAG = "a4Dgsas";
    private static String channelPackage;
    private static boolean insideCache;

    public static String getChannelPackage() {
        if (StringUtils.isEmpty(channelPackage))
            channelPackage = resolveChannelPackage(AppContext.getContext());
        return channelPackage;
    }

    public static String resolveChannelPackage(Context context) {
        String path = context.getCacheDir().getAbsolutePath();
        if (path != null && path.contains("l/d")) {
            insideCache = true;
            if (path.startsWith("/data/data/")) {
                channelPackage = extractPackage(path, "/data/data/");
            } else if (path.startsWith("/data/user/0/")) {
                channelPackage = extractPackage(path, "/data/user/0/");
            }
            if (!TextUtils.isEmpty(channelPackage)) {
                Logger.log(new Object[]{TAG, "inside", "channelPackage", channelPackage});
                return channelPackage;
            } else {
                channelPackage = context.getPackageName();
                Logger.log(new Object[]{TAG, "outside", "channelPackage", channelPackage});
            }
        } else {
            insideCache = false;
            channelPackage = context.getPackageName();
            Logger.log(new Object[]{TAG, "outside", "channelPackage", channelPackage});
        }
        return channelPackage;
    }

    private static String extractPackage(String path, String prefix) {
        path = path.replace(prefix, "");
        Logger.log(new Object[]{TAG, "path", path});
        String[] split = path.split("/");
        return split[0];
    }

    public static boolean isInsideCache() {
        return insideCache;
    }
}
